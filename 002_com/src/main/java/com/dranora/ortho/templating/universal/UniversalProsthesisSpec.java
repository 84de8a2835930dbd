/*
 * Stores a prosthesis specification as a TreeMap from universal field ID to one entry object that
 * holds both the field's coded value and its float measurement. setField and setFieldMeasure
 * create the entry on first use, so a field may have only a value, only a measurement, or both.
 * Display strings are converted to and from codes through a ProsthesisParameterCodec supplied by
 * setCodec. Archiving writes the superclass data and then each entry as a nested object. Restore
 * accepts either those nested entries or flat field values keyed by a field's archive key, and
 * passes unknown keys to the superclass.
 */
package com.dranora.ortho.templating.universal;

import com.dranora.archive.ObjectArchiveStream;
import com.dranora.archive.ObjectRestoreStream;
import com.dranora.gui.fields.NumberParser;
import com.dranora.ortho.archive.DranoRaArchivable;
import com.dranora.ortho.manufacturer.ProsthesisParameterCodec;
import com.dranora.ortho.manufacturer.ProsthesisSpec;
import com.dranora.ortho.templating.universal.structure.UniversalField;
import com.dranora.ortho.templating.universal.structure.UniversalTemplateUtil;

import java.io.IOException;
import java.io.OptionalDataException;
import java.text.ParseException;
import java.util.Map;
import java.util.TreeMap;

/**
 Fully universalized ProsthesisSpec where each specification parameter is stored under its universal fieldID.

 This is handled by the UniversalProsthesisSpecFieldEntry class.
 */
public final class UniversalProsthesisSpec
    extends ProsthesisSpec
    {
    /**
     * Codec that all string/code conversions delegate to; it must be set through setCodec before
     * any of them is called.
     */
    private ProsthesisParameterCodec mCodec;

    protected void setCodec(ProsthesisParameterCodec newCodec)
        {
        mCodec = newCodec;
        }

    /**
     * Converts a stored code back to its display string for the given field.
     */
    public String codeToString(int forField, int theCode)
        {
        return mCodec.codeToString(forField, theCode);
        }

    public int stringToCode(int forField, String theDisplay)
        {
        return mCodec.stringToCode(forField, theDisplay);
        }

    /**
     * Uses the codec's internationalized lookup; setField(int, String) relies on this variant.
     */
    public int stringToCodeLocal(int forField, String theDisplay)
        {
        return mCodec.stringToCodeI18N(forField, theDisplay);
        }

    /**
     * UK-locale lookup, used by setFieldUK.
     */
    public int stringToCodeUK(int fieldID, String theDisplay)
        {
        return mCodec.stringToCodeUK(fieldID, theDisplay);
        }


// ------------------------- Embedded Classes -------------------------

    /**
     Value and measurement of a single universal field.  Archived under class ID 6020001; the measurement is
     archived under 6020002.
     */
    private static class UniversalProsthesisSpecFieldEntry
        implements DranoRaArchivable
        {
        private int mFieldID;
        /**
         * DONT_CARE marks "not set"; getField and getFieldMeasureAsFloat return the same marker for
         * fields with no entry.
         */
        private int mValue = DONT_CARE;
        /**
         * Initial measurement for a new entry; getFieldMeasureAsFloat returns the same -32159.0F
         * for absent fields, so a missing entry and an entry with a value but no measurement read
         * the same.
         */
        private float mMeasurement = -32159.0F;

        private UniversalProsthesisSpecFieldEntry()
            {
            }

        /**
         * Value starts as DONT_CARE, so an entry created only to hold a measurement still reports
         * no value.
         */
        private UniversalProsthesisSpecFieldEntry(int fieldID)
            {
            this();
            mFieldID = fieldID;
            }

        private void setFieldValue(int value)
            {
            mValue = value;
            }

        private int getFieldValue()
            {
            return mValue;
            }

        private int getFieldID()
            {
            return mFieldID;
            }

        private float getFieldMeasurement()
            {
            return mMeasurement;
            }

        private void setFieldMeasurement(float measurementValue)
            {
            mMeasurement = measurementValue;
            }

        public void saveObjectArchive(ObjectArchiveStream s)
                throws IOException, ClassNotFoundException
            {
            s.writeComplexObject(this, UNIVERSALSPEC_ENTRY_ARC);
            }

        public void saveObjectArchiveData(ObjectArchiveStream s)
                throws IOException, ClassNotFoundException
            {
            // the value is keyed by the field's archive key, which identifies the field on restore
            int theUniqueCode = UniversalTemplateUtil.getUniversalField(mFieldID).getArchiveKey();
            s.writeInt(mValue, theUniqueCode);
            // Measurement is written after the value under its own class ID, so restore can tell
            // the two apart by class ID alone.
            s.writeFloat(mMeasurement, UNIVERSALSPEC_ENTRY_FIELD_MMT_ARC);
            }

        public void restoreObjectArchiveData(ObjectRestoreStream s)
                throws OptionalDataException, ClassNotFoundException, IOException
            {
            int theClassID = s.getClassID();
            // Restore is dispatched per class ID: the measurement ID reads a float, and any other
            // ID is treated as a field's archive key.
            if (theClassID==6020002)
                mMeasurement = s.readFloat();
            else
                {
                // A known archive key sets both the field ID and the value, so the field ID is
                // recovered from the key rather than stored separately.
                UniversalField uniField = UniversalTemplateUtil.getUniversalFieldForArchiveKey(theClassID);
                if (uniField!=null)
                    {
                    mFieldID = uniField.getFieldID();
                    mValue = s.readInt();
                    }
                else
                    {
                    // Keys with no matching universal field are skipped so that restore can
                    // continue past them.
                    s.skipObject();
                    }
                }
            }

        public void restoreToAction(Object targetView)
            {
            }

        public boolean equals(Object other)
            {
            if (!(other instanceof UniversalProsthesisSpecFieldEntry))
                return false;
            UniversalProsthesisSpecFieldEntry that = (UniversalProsthesisSpecFieldEntry) other;
            // Float.compare makes two NaN measurements equal and separates 0.0 from -0.0; hashCode
            // uses floatToIntBits to match.
            return mFieldID==that.mFieldID && mValue==that.mValue
                    && Float.compare(mMeasurement, that.mMeasurement)==0;
            }

        public int hashCode()
            {
            // Combines the same three values that equals compares, so entries that are equal also
            // hash alike.
            return 31 * (31 * mFieldID + mValue) + Float.floatToIntBits(mMeasurement);
            }

        }

// ------------------------- Private Data -------------------------

    private final Map<Integer, UniversalProsthesisSpecFieldEntry> mSettings = new TreeMap<Integer, UniversalProsthesisSpecFieldEntry>();

// ------------------------- Construction -------------------------

    public void saveObjectArchive(ObjectArchiveStream s)
            throws IOException, ClassNotFoundException
        {
        s.writeComplexObject(this, UNIVERSALSPEC_ARC);
        }

    public void saveObjectArchiveData(ObjectArchiveStream s)
            throws IOException, ClassNotFoundException
        {
        // Superclass data is written before the entries, and restore falls back to the superclass
        // for any class ID it does not recognize.
        super.saveObjectArchiveData(s);

        // for all the entries, ask them to save themselves to the archive
        for (UniversalProsthesisSpecFieldEntry thisEntry : mSettings.values())
            thisEntry.saveObjectArchive(s);
        }

    public void restoreObjectArchiveData(ObjectRestoreStream s)
            throws OptionalDataException, ClassNotFoundException, IOException
        {
        int theClassID = s.getClassID();
        // Nested-entry form: the entry restores itself and is then stored under the field ID it
        // read from its own data.
        if (theClassID==6020001)
            {
            // restore a universal field, then put into settings map
            UniversalProsthesisSpecFieldEntry theEntry = s.restoreObjectReference(new UniversalProsthesisSpecFieldEntry());
            Integer fieldID = theEntry.getFieldID();
            mSettings.put(fieldID, theEntry);
            }
        else
            {
            // enact this fieldID and value into ourself
            UniversalField uniField = UniversalTemplateUtil.getUniversalFieldForArchiveKey(theClassID);
            // An ID that is neither an entry nor a known field archive key belongs to the
            // superclass.
            if (uniField==null)
                super.restoreObjectArchiveData(s);
            else
                {
                Integer field = uniField.getFieldID();
                // Flat form: the value follows the key directly and goes through setField, so any
                // measurement already stored for that field is kept.
                Integer value = s.readInt();
                setField(field, value);
                }
            }
        }

    public void restoreToAction(Object targetView)
        {
        for (UniversalProsthesisSpecFieldEntry thisEntry : mSettings.values())
            thisEntry.restoreToAction(targetView);
        }

    public void clearSpec()
        {
        // Because values and measurements share entries, this removes both for every field.
        mSettings.clear();
        }

// ------------------------- Measurements -------------------------

    /** @param meas should be valid numeric string or ""
        @param fieldID the field that needs it. */
    public void setFieldMeasure(String meas, int fieldID)
        {
        try
            {
            // Parsing is always UK-formatted, whatever the user locale; for example "12.5" gives
            // 12.5F.
            setFieldMeasure(NumberParser.parseFloatUK(meas), fieldID);
            }
        catch (ParseException ex)
            {
            // Parse failures become IllegalArgumentException with the ParseException as cause, so
            // callers need not handle the checked exception.
            throw new IllegalArgumentException("UniversalProsthesisSpec.setFieldMeasure() got" +
                    " an illegal value (" + meas+ ") in field ID (" + fieldID + ")", ex);
            }
        }

    /**
     @param meas is stored in the default measurement unit
     @param fieldID the relevant field
     */
    public void setFieldMeasure(float meas, int fieldID)
    {
    Integer fieldInteger = fieldID;
        // Existing entries are updated in place; a new entry keeps a DONT_CARE value until
        // setField is called.
        UniversalProsthesisSpecFieldEntry theEntry = mSettings.get(fieldInteger);
        if (theEntry==null)
            {
            theEntry = new UniversalProsthesisSpecFieldEntry(fieldID);
            mSettings.put(fieldInteger, theEntry);
            }
        theEntry.setFieldMeasurement(meas);
    }

    static protected int[] getAvailableFields()
    {
    // Lists every possible universal field, not only the fields present in this spec's map.
    return UniversalTemplateUtil.getAllPossibleFields();
    }

    public int getField(int forField)
        throws  IllegalArgumentException
        {
        // Fields with no entry read as DONT_CARE, the same as an entry whose value was never set.
        UniversalProsthesisSpecFieldEntry theEntry = mSettings.get(forField);
        int val;
        if (theEntry==null)
            val = DONT_CARE;
        else
            val = theEntry.getFieldValue();

        return val;
        }

    public void setField(int forField, int val)
            throws  IllegalArgumentException
        {
        Integer fieldInteger = forField;
        // Creates the entry on first use, keeping the one-entry-per-field rule that the
        // measurement methods also follow.
        UniversalProsthesisSpecFieldEntry theEntry = mSettings.get(fieldInteger);
        if (theEntry==null)
            {
            theEntry = new UniversalProsthesisSpecFieldEntry(forField);
            mSettings.put(fieldInteger, theEntry);
            }
        theEntry.setFieldValue(val);
        }

    public void setField(int forField, String setTo)
            throws IllegalArgumentException
        {
        try
            {
            // Any failure in the local string-to-code lookup is rethrown as
            // IllegalArgumentException naming the field and the rejected text.
            setField(forField, stringToCodeLocal(forField, setTo));
            }
        catch (Exception ex)
            {
            throw new IllegalArgumentException("Can't set field " +forField + " to the illegal value: " + setTo, ex);
            }
        }

    public void setFieldUK(int forField, String setTo)
            throws IllegalArgumentException
        {
        try
            {
            setField(forField, stringToCodeUK(forField, setTo));
            }
        catch (Exception ex)
            {
            // Unlike setField(int, String), this also prints the stack trace before rethrowing.
            ex.printStackTrace();
            throw new IllegalArgumentException("Can't set field " + forField + " to the illegal value: " + setTo, ex);
            }
        }


    public int getFieldMeasure(int forField)
        {
        // The cast truncates toward zero, e.g. 12.7 gives 12 and the unset marker gives DONT_CARE.
        return (int) getFieldMeasureAsFloat(forField);
        }

    /**
     @param forField the relevant field.
     @return the measurement, if it's set.  Otherwise DONT_CARE **/
    public float getFieldMeasureAsFloat(int forField)
        {
        // An absent field returns -32159.0F, the same value a new entry starts with.
        UniversalProsthesisSpecFieldEntry theEntry = mSettings.get(forField);
        float val;
        if (theEntry==null)
            val = -32159.0F;
        else
            val = theEntry.getFieldMeasurement();

        return val;
        }

    /**
     * Compares this and spec, returning true if spec is a UniversalProsthesisSpec with equal settings.
     */
    protected boolean sameSpec(ProsthesisSpec spec)
        {
        boolean returnedStatus = spec instanceof UniversalProsthesisSpec;

        if (returnedStatus)
            {
            UniversalProsthesisSpec typedSpec = (UniversalProsthesisSpec) spec;
            // TreeMap equality needs the same field IDs with equal entries, so the value and
            // measurement of every field must match.
            returnedStatus = mSettings.equals(typedSpec.mSettings);
            }
        return returnedStatus;
        }
    }
