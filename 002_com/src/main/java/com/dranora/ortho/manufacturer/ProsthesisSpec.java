package com.dranora.ortho.manufacturer;

import com.dranora.archive.Archivable;
import com.dranora.archive.ObjectArchiveStream;
import com.dranora.archive.ObjectRestoreStream;
import com.dranora.env.typelists.Orientation;
import com.dranora.env.typelists.XrayView;
import com.dranora.gui.fields.NumberParser;
import com.dranora.ortho.archive.DranoRaArchivable;
import com.dranora.ortho.env.Log;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.templatedb.TemplateConstants;
import com.dranora.templatedb.TemplateLibRecord;

import java.io.IOException;
import java.io.OptionalDataException;
import java.io.Serializable;
import java.text.ParseException;
import java.util.MissingResourceException;

/**
 * Root class used to describe the spec of a prosthesis.  Every prosthesis spec must support these methods;
 * the field access logic (getField, setField etc) resides in the individual prosthesis spec, so subclasses
 * must implement those methods.
 */
@SuppressWarnings("serial")
public abstract class ProsthesisSpec implements Cloneable, TemplateConstants, DranoRaArchivable, Serializable, Archivable {

    //  fields
    private XrayView mXrayView;
    /**
     * 0 means the side is unknown; setBodySide accepts only 0, 3, 4 and 5.
     */
    private int mBodySide;
    private Orientation mBodyOrientation;

    //------------------------------------------------------------------------
    //  constructor
    //------------------------------------------------------------------------

    /**
     * Creates a spec with the x-ray view, body side and body orientation not set.
     */
    public ProsthesisSpec() {
        // These not-set values act as wildcards in viewsMatch.
        mXrayView = XrayView.NOT_SET;
        mBodySide = 0;
        mBodyOrientation = Orientation.NOT_SET;
    }

    //------------------------------------------------------------------------
    // archive action methods specific to type
    //------------------------------------------------------------------------

    public void saveObjectArchiveData(ObjectArchiveStream save) throws IOException, ClassNotFoundException {
        // Each value is written under its own tag. restoreObjectArchiveData switches on the same
        // tags, so the two must stay in step.
        save.writeInt(mBodySide, PRO_SPEC_SIDE_ARC);
        save.writeSimpleObject(mXrayView.getArchiveString(), -200140);
        save.writeSimpleObject(mBodyOrientation.getArchiveString(), -200080);
    }

    //------------------------------------------------------------------------

    public final void restoreObjectArchive(ObjectRestoreStream restore) throws OptionalDataException, ClassNotFoundException, IOException {
        //  no one(?) should be calling this method.
        assert false : "Method should never be called as of Mars - QX";
    }

    //------------------------------------------------------------------------

    public void restoreObjectArchiveData(ObjectRestoreStream restore) throws OptionalDataException, ClassNotFoundException, IOException {
        // Called once per archived item with that item's tag, and handles exactly one tag per
        // call.
        switch (restore.getClassID()) { // Reads data from the archive

            case -200140:

                mXrayView = XrayView.getXrayView(restore.readString());
                break;

            case -200080:

                mBodyOrientation = Orientation.getOrientation(restore.readString());
                break;

            // Integer form of the x-ray view. It is still read, though saveObjectArchiveData
            // writes only the string form under -200140.
            case PRO_SPEC_VIEW_ARC:

                mXrayView = XrayView.getXrayView(restore.readInt());
                break;

            case PRO_SPEC_SIDE_ARC:

                // Read directly, bypassing the range check in setBodySide.
                mBodySide = restore.readInt();
                break;

            default:
                // Unrecognised tags are skipped so they do not stop the restore.
                restore.skipObject();
                break;
        }
    }

    //------------------------------------------------------------------------

    /**
     * Called from Prosthesis after all class methods are set up.  Override in derived spec to do more.
     */
    public void restoreToAction() {
        //  NO OP
    }

    //------------------------------------------------------------------------

    public final void setFieldtoString(int fieldID, String val) {

        // A null value clears the field to DONT_CARE (not set) instead of converting it.
        if (val == null)
            clearField(fieldID);
        else {
            try {
                // Any failure, in conversion or in setField, surfaces as an
                // IllegalArgumentException naming the field and value.
                setField(fieldID, stringToCode(fieldID, val));
            } catch (Exception ex) {
                throw new IllegalArgumentException("ProsthesisSpec.setFieldtoString( fieldID=" + fieldID + ", val=" + val + ") Cannot set this field to that value.");
            }
        }
    }

    //------------------------------------------------------------------------

    /**
     * Setter.
     *
     * @param fieldID the field to set.
     * @param val     the value to set.
     */
    public abstract void setField(int fieldID, int val);

    //------------------------------------------------------------------------

    /**
     * Getter.
     *
     * @param fieldID the field to look at.
     * @return the value at that location.
     * @throws IllegalArgumentException if problems.
     */
    public abstract int getField(int fieldID) throws IllegalArgumentException;

    //------------------------------------------------------------------------

    /**
     * Get the value of the specified field in a human readable format.
     *
     * @param fieldID the parameter to look at.
     * @return the value at that location.
     * @throws IllegalArgumentException if the field does not exist.
     */
    public String getFieldDisplay(int fieldID) throws IllegalArgumentException {
        // Uses the plain codeToString form, not the internationalised one.
        return codeToString(fieldID, getField(fieldID));
    }

    //------------------------------------------------------------------------

    /**
     * Set the specified measure field from a string.
     *
     * @param mea          the data.
     * @param measureField the field to set.
     */
    public abstract void setFieldMeasure(String mea, int measureField);

    //------------------------------------------------------------------------

    /**
     * Set the specified measure field from a float.
     *
     * @param mea          the data.
     * @param measureField the field to set.
     */
    public abstract void setFieldMeasure(float mea, int measureField);

    //------------------------------------------------------------------------

    /**
     * Getter.
     *
     * @param measureID the parameter to look at.
     * @return the value at that location.
     */
    public abstract int getFieldMeasure(int measureID);

    //------------------------------------------------------------------------

    /**
     * Set the given field back to not set.
     */
    public final void clearField(int fieldID) {
        // DONT_CARE is the not-set code shared with the encoders below.
        setField(fieldID, DONT_CARE);
    }

    //------------------------------------------------------------------------
    // misc
    //------------------------------------------------------------------------

    @Override
    public boolean equals(Object o) {
        boolean retVal = false;

        if (o != null && o instanceof ProsthesisSpec) {
            // An exact class match is required, so a subclass instance never equals a parent-class
            // instance even when fields agree. It also lets sameSpec cast safely.
            if (this.getClass().equals(o.getClass())) {
                ProsthesisSpec comp = (ProsthesisSpec) o;
                retVal = sameSpec(comp);
            }
        }

        return retVal;
    }

    @Override
    public int hashCode() {
        // Always throws, so specs must not be used as keys in hash-based collections.
        throw new UnsupportedOperationException("ProsthesisSpec does not support hash codes");
    }

    //------------------------------------------------------------------------

    @Override
    public String toString() {
        StringBuffer buff = new StringBuffer();
        buff.append(this.getClass().getName());
        buff.append(" BodyOrientation:");
        buff.append(mBodyOrientation);
        buff.append(" XrayView:");
        buff.append(mXrayView);

        return buff.toString();
    }

    //------------------------------------------------------------------------

    /**
     * Dispatcher to type safe comparison method.
     *
     * @param comp the spec to compare to.
     * @return true if they are the same.
     */
    protected abstract boolean sameSpec(ProsthesisSpec comp);

    //------------------------------------------------------------------------

    public int getXrayView() {
        return mXrayView.getInt();
    }

    //------------------------------------------------------------------------

    public XrayView getXrayViewObject() {
        return mXrayView;
    }

    //------------------------------------------------------------------------

    public int getBodySide() {
        return mBodySide;
    }

    //------------------------------------------------------------------------

    public Orientation getOrientation() {
        return mBodyOrientation;
    }

    //------------------------------------------------------------------------

    /**
     * Method takes prosthesis spec and check the Side and XrayView between prosthesis.
     *
     * @param comp prosthesis spec to compare with the current one.
     * @return true if prosthesis matches (have the same BodySide and Xray view).
     */
    public boolean viewsMatch(ProsthesisSpec comp) {
        boolean matches = false;

        //  Match possible Body side (0 is unknown) ....
        matches = (comp.getBodySide() == 0) ||
                (this.getBodySide() == 0);

        // Both sides are known, so they must be equal.
        if (matches == false) {
            matches = comp.getBodySide() == this.getBodySide();
        }

        //  body side MATCHES if we got here.
        //  Match possible Orientation ...
        if (matches) {
            // NOT_SET on either spec matches any orientation.
            matches = (comp.getOrientation() == Orientation.NOT_SET) ||
                    (this.getOrientation() == Orientation.NOT_SET) ||
                    comp.getOrientation() == this.getOrientation();
        }

        //  body side MATCHES and body Orientation if we got here.
        //  Now match the xray views.
        if (matches) {
            XrayView compView = comp.getXrayViewObject();
            XrayView thisView = mXrayView;

            // NOT_SET on either spec matches any view. Otherwise the views must be equal, or this
            // view must be the flip of the other.
            if (thisView == XrayView.NOT_SET || compView == XrayView.NOT_SET)
                matches = true;
            else
                matches = thisView == compView || thisView == XrayView.flip(compView);
        }

        return matches;
    }

    //------------------------------------------------------------------------

    public void setParams(TemplateLibRecord libRec) throws IllegalArgumentException {
        // The x-ray view is set before setBodySide can throw, so a bad body side leaves the new
        // view in place.
        setXrayView(XrayView.getXrayView(libRec.getView()));
        setBodySide(libRec.getBodySide());

        //  Orientation may or may not be in the library, we need to be careful here.
        Orientation orient = Orientation.NOT_SET;
        // Only a String value is used; an absent or non-String value leaves the orientation
        // NOT_SET.
        Object val = libRec.get("Orientation");
        if (val != null && val instanceof String) {
            orient = Orientation.getOrientation((String) val);
        }

        setBodyOrientation(orient);
    }

    //------------------------------------------------------------------------

    public void setBodyOrientation(Orientation orient) {
        mBodyOrientation = orient;
    }

    //------------------------------------------------------------------------

    public void setXrayView(int num) throws IllegalArgumentException {
        setXrayView(XrayView.getXrayView(num));
    }

    //------------------------------------------------------------------------

    public void setXrayView(XrayView xv) throws IllegalArgumentException {
        mXrayView = xv;
    }

    //------------------------------------------------------------------------

    public void setBodySide(int bodySide) throws IllegalArgumentException {

        // Any value other than 0, 3, 4 or 5 throws and leaves the current side unchanged.
        if (bodySide == 0 ||
                bodySide == 3 ||
                bodySide == 4 ||
                bodySide == 5) {
            mBodySide = bodySide;
        } else {
            throw new IllegalArgumentException("Illegal bodySide = " + bodySide);
        }
    }

    //------------------------------------------------------------------------

    public abstract void clearSpec();



    public String codeToString(int fieldID, int code) {
        // fieldID is ignored here, and every field is shown as code/10, so 125 gives 12.5.
        if (code == DONT_CARE) {
            return "";
        }
        double value = code / 10.0;
        return NumberParser.asString0_1(value);
    }


    public int stringToCode(int fieldID, String str) {
        // By default every field parses as a one-decimal number. Override this for fields that are
        // not plain numbers.
        return fromFixedOne(str);
    }

    /**
     * Convert from internal encoding to internationalised string code.
     */
    public String codeToStringI18N(int fieldID, int code) {
        String str = null;
        str = codeToString(fieldID, code);

        // A null bundle leaves the plain string untranslated.
        OVResourceBundle res = getResourceBundle();
        if (res != null) {
            boolean okNumber = true;
            try {
                NumberParser.parseFloat(str);
            } catch (ParseException px) {
                okNumber = false;
            }

            // Only non-numeric text is translated. Spaces become underscores to form the bundle
            // key, the reverse of stringToCodeI18N.
            if (okNumber == false) {
                String i18nStr = str.replace(' ', '_');
                try {
                    str = res.getString_strict(i18nStr);
                } catch (MissingResourceException mr) {
                    //  All fine we just return the string rep.
                }
            }
        }

        return str;
    }


    /**
     * Called by stringToCodeI18N after translation; by default it is the same as stringToCode.
     */
    public int stringToCodeLocal(int fieldID, String str) {
        return stringToCode(fieldID, str);
    }

    /**
     * Convert from UK string code to internal encoding.
     */
    public int stringToCodeUK(int fieldID, String str) {
        // By default this is no different from stringToCode.
        return stringToCode(fieldID, str);
    }

    //------------------------------------------------------------------------

    /**
     * Convert from internationalised string code to internal encoding.  This is up to the subclass
     * to implement.   The default is that the stringToCode is implemented, and use
     * this in normal operation.
     *
     * NOTE: the implementation of this should make sure that internationalised strings
     * are unlikely to clash with other values.
     */
    public int stringToCodeI18N(int fieldID, String str) {
        OVResourceBundle res = getResourceBundle();
        if (res != null) {
            // Translated text is mapped back to its bundle key. Text with no key is passed on
            // unchanged.
            String key = res.reverseLookup(str);
            if (key != null) {
                //  These keys use the _ character instead of space so change this back.
                str = key.replace('_', ' ');
            }
        }

        // Goes through stringToCodeLocal, so an override there also applies to translated input.
        return stringToCodeLocal(fieldID, str);
    }

    //------------------------------------------------------------------------

    /**
     * Implemented to assign up the resource bundle for I18N.  This is cast as
     * protected and left empty to allow specs that do not require I18N, the luxury
     * of not requiring resource bundles.
     */
    protected void setResourceBundle(String lang) {
        // NOP
    }

    //------------------------------------------------------------------------

    /**
     * Get the resource bundle to translate strings and ints into i18n names.
     *
     * @return the bundle found, or null.
     */
    protected final OVResourceBundle getResourceBundle() {
        OVResourceBundle res = null;

        Package p = getClass().getPackage();
        if (p != null) {
            p.getName();

            try {
                res = null;
            } catch (Exception ex) {
            }
        }

        return res;
    }

    //------------------------------------------------------------------------

    /**
     * Default method is to return null.  Override this method to check compliance, the
     * result should be a string describing the naughty thing.
     */
    protected String checkCompliance() {
        return null;
    }

    //  additional utility methods.

    protected int parseMeasure(String measData) {
        // Unparsable text is logged and read as 0, so bad input gives 0 rather than throwing or
        // returning not-set.
        float st = parseFloatMeasure(measData);

        if (st == 0.0f) {
            return 0;
        }

        // Rounds half up, not away from zero: "3.25" gives 33 but "-3.25" gives -32.
        return (int) (st * 10 + 0.5f);
    }

    //------------------------------------------------------------------------

    protected final float parseFloatMeasure(String measData) {
        float st = 0;
        try {
            // Uses the UK parser, unlike fromFixedOne.
            st = NumberParser.parseFloatUK(measData);
        } catch (ParseException ex) {
            Log.reportException(ex);
        }
        return st;
    }

    //------------------------------------------------------------------------

    protected String toNLE(int data) {
        // Codes outside the table give "badNLE".
        String retVal = "badNLE";

        switch (data) {
            case 0:
                retVal = "Small";
                break;
            case 17:
                retVal = "Standard";
                break;
            case 32:
                retVal = "Long";
                break;
            case 48:
                retVal = "X-Long";
                break;
            case 64:
                retVal = "XX-Long";
                break;
            case 144:
                retVal = "Unknown";
                break;
        }

        return retVal;
    }

    //------------------------------------------------------------------------

    protected int fromNLE(String val) {
        // Null gives 17, the code toNLE shows as "Standard". "Normal" is accepted as another name
        // for it.
        int retVal = 17;

        if (val == null)
            return retVal;

        if (val.equalsIgnoreCase("Standard") || val.equalsIgnoreCase("Normal")) {
            retVal = 17;
        } else if (val.equalsIgnoreCase("Long")) {
            retVal = 32;
        } else if (val.equalsIgnoreCase("X-Long")) {
            retVal = 48;
        } else if (val.equalsIgnoreCase("XX-Long")) {
            retVal = 64;
        } else {
            // "Small" and "Unknown", which toNLE produces for 0 and 144, are rejected here, so
            // those codes do not round-trip.
            throw new IllegalArgumentException("ProsthesisSpec.fromNLE(" + val + ") unknown code");
        }

        return retVal;
    }

    //------------------------------------------------------------------------

    protected String toSML(int data) {
        String retVal = "badSML";

        switch (data) {
            case 0:
                retVal = "Small";
                break;
            case 1:
                retVal = "Medium";
                break;
            case 2:
                retVal = "Large";
                break;
            case 3:
                retVal = "XLarge";
                break;
            case 9:
            // Both 9 and the not-set code print as empty. fromSML turns empty back into not-set,
            // so 9 does not survive a round trip.
            case DONT_CARE:
                retVal = "";
                break;
        }
        return retVal;
    }

    //------------------------------------------------------------------------

    protected int fromSML(String val) {
        int retVal;

        // Matching is case-sensitive, unlike fromNLE, and a null value throws
        // NullPointerException.
        if (val.equals("Small")) {

            retVal = 0;

        } else if (val.equals("Medium")) {

            retVal = 1;

        } else if (val.equals("Large")) {

            retVal = 2;

        } else if (val.equals("XLarge")) {

            retVal = 3;
        } else if (val.length() == 0) {

            retVal = DONT_CARE;

        } else {
            throw new IllegalArgumentException("ProsthesisSpec.fromSML(" + val + ") unknown code");
        }

        return retVal;
    }

    //------------------------------------------------------------------------
    // protected util methods ....
    //------------------------------------------------------------------------

    /**
     * Parse data value into an int, as 10 times the float value.
     *
     * @param str data as a String.
     * @return class representation.
     */
    protected int fromFixedOne(String str) {
        // Empty text is not set. Otherwise the value is rounded half away from zero, so "3.14"
        // gives 31 and "-3.16" gives -32.
        if (str.length() == 0)
            return DONT_CARE;

        double val;
        try {
            val = NumberParser.parseDouble(str, false);
        } catch (ParseException ex) {
            throw new IllegalArgumentException("A number was expected in a TempateDB field but the following value was found instead: " + str, ex);
        }

        // Values beyond the int range clamp to Integer.MIN_VALUE or Integer.MAX_VALUE in the cast.
        if (val >= 0)
            return (int) (val * 10 + 0.5);
        else
            return (int) (val * 10 - 0.5);
    }

    //------------------------------------------------------------------------

    /**
     * Parse data value into a String, with one decimal place.
     *
     * @param data data as int.
     * @return class representation.
     */
    protected String toFixedOne(int data) {
        String retVal = "";
        if (data == DONT_CARE)
            retVal = "";
        else {
            double value = (double) data / 10.0;
            // Codes hold ten times the value, so 125 becomes 12.5 and is formatted with one
            // decimal place.
            retVal = NumberParser.asString1(value);
        }
        return retVal;
    }


    //------------------------------------------------------------------------

    /**
     * Parse data value into an int, as 100 times the float value.
     *
     * @param str data as a String.
     * @return class representation.
     */
    protected int fromFixedTwo(String str) {
        // Scaled by 100 and rounded half away from zero: "2.5" gives 250 and "-0.125" gives -13.
        if (str.length() == 0)
            return DONT_CARE;

        double val;
        try {
            val = NumberParser.parseDouble(str);
        } catch (ParseException ex) {
            throw new IllegalArgumentException("A number was expected in a TempateDB field but the following value was found instead: " + str, ex);
        }

        if (val >= 0)
            return (int) (val * 100 + 0.5);
        else
            return (int) (val * 100 - 0.5);
    }

    //------------------------------------------------------------------------

    /**
     * Parse data value into a String, with two decimal places.
     *
     * @param data data as int.
     * @return class representation.
     */
    protected String toFixedTwo(int data) {
        String retVal = "";
        if (data == DONT_CARE)
            retVal = "";
        else {
            // Codes hold a hundred times the value, so 250 becomes 2.5 and is formatted with two
            // decimals.
            double value = (double) data / 100.0;
            retVal = NumberParser.asString2(value);
        }
        return retVal;
    }

    //------------------------------------------------------------------------

    /**
     * Parse data value into an int, as 10 times the float value.
     *
     * @param str data as a String.
     * @return class representation.
     */
    protected int fromFixedOneMM(String str) {
        if (str.length() == 0)
            return DONT_CARE;

        // Everything from the first "mm" on is dropped and the rest trimmed, so "12.5 mm" gives
        // 125. Text without "mm" is parsed untrimmed, and the error message quotes the original
        // text.
        String f = str;

        //  remove any "mm" trailer.
        int p = str.indexOf("mm");
        if (p >= 0) {
            f = str.substring(0, p).trim();
        }

        double val;
        try {
            val = NumberParser.parseDouble(f);
        } catch (ParseException ex) {
            throw new IllegalArgumentException("A number of mm was expected in a TempateDB field but the following value was found instead: " + str, ex);
        }

        if (val >= 0)
            return (int) (val * 10 + 0.5);
        else
            return (int) (val * 10 - 0.5);
    }

    //------------------------------------------------------------------------

    /**
     * Parse data value into a String, with a single decimal place and the suffix "mm".
     *
     * @param data data as int.
     * @return class representation.
     */
    protected String toFixedOneMM(int data) {
        String retVal = "";
        if (data == DONT_CARE)
            retVal = "";
        else {
            double value = (double) data / 10.0;
            // A space separates the number and "mm", a form fromFixedOneMM reads back.
            retVal = NumberParser.asString1(value) + " mm";
        }

        return retVal;
    }
}
