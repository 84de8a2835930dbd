/*
 * Stores the twenty part codes of a total wrist spec and exposes them three ways: by numeric field
 * ID through getField and setField, as text through toString, and as tagged ints in an object
 * archive. The string setters turn text into a code with stringToCodeLocal or stringToCodeUK and
 * then reuse the int setField, so ID checking happens in one place. Saving writes the superclass
 * data and then each code under its own tag, while restoring reads whichever code the current tag
 * names and hands any other tag to the superclass. A new code must be added to every switch here,
 * to getAvailableFields, to clearSpec and to sameSpec.
 */
package com.dranora.ortho.joint.wrist.total;

import com.dranora.archive.ObjectArchiveStream;
import com.dranora.archive.ObjectRestoreStream;
import com.dranora.ortho.manufacturer.ProsthesisSpec;
import com.dranora.util.DebugUtils;

import java.io.IOException;
import java.io.OptionalDataException;

/**
 * Holds twenty integer codes for a total wrist: the radial stem, the radial body, the carpal part
 * and the ulnar part, each with size, length, type, style and surface codes. The value DONT_CARE
 * marks a code as unset throughout this class, so clearSpec, toString and getFieldMeasure must all
 * keep using that same value.
 */
abstract public class WristTotProsthesisSpec extends ProsthesisSpec
{
    // the size code for this wrist
    protected int mRadialStemSizeCode;
    /**
     * No range check is made on any of the twenty codes. setField and the archive restore store
     * whatever int arrives, so inside this class only the value DONT_CARE has a meaning of its
     * own.
     */
    protected int mRadialStemLengthCode;
    protected int mRadialStemTypeCode;
    protected int mRadialStemStyleCode;
    protected int mRadialStemSurfaceCode;

    /**
     * Radial body codes sit between the stem and carpal groups in every list: archive writes,
     * toString output, field IDs 2910 to 2914 and sameSpec.
     */
    protected int mRadialBodySizeCode;
    protected int mRadialBodyLengthCode;
    protected int mRadialBodyTypeCode;
    protected int mRadialBodyStyleCode;
    protected int mRadialBodySurfaceCode;

    /**
     * The carpal length code is named for a stem, but it prints as carpalLen, is archived under
     * the CARPAL_LENGTH tag and is addressed by field ID 2921.
     */
    protected int mCarpalSizeCode;
    protected int mCarpalStemLengthCode;
    protected int mCarpalTypeCode;
    protected int mCarpalStyleCode;
    protected int mCarpalSurfaceCode;

    /**
     * Ulnar codes come last in the archive writes, toString and sameSpec, but before the carpal
     * codes in getField, setField and getAvailableFields.
     */
    protected int mUlnarSizeCode;
    protected int mUlnarLengthCode;
    protected int mUlnarTypeCode;
    protected int mUlnarStyleCode;
    protected int mUlnarSurfaceCode;

    public WristTotProsthesisSpec()
    {
        super();

        // Calling clearSpec here makes every code start as DONT_CARE rather than Java's default 0. A
        // code that is never set then prints as absent and compares equal only to another unset
        // code.
        clearSpec();
    }

    /**
     * Appends only the codes that differ from DONT_CARE. A cleared spec shows just the opening brace,
     * the class name and a colon, while a set code adds a pair such as " carpalSize=3".
     */
    public String toString()
    {
        // The printed labels differ from the field names: radial codes print as radius..., ulnar
        // codes as ulna..., and length, type, style and surface shorten to Len, Typ, Styl and
        // Sfce.
        StringBuilder buff = new StringBuilder();

        buff.append("{");
        buff.append(DebugUtils.getClassName(this));
        buff.append(":");
        // test all the parameters and output only the ones that have been set
        if (mRadialStemSizeCode != DONT_CARE)
        {
            buff.append(" radiusStemSize=");
            buff.append(mRadialStemSizeCode);
        }

        if (mRadialStemLengthCode != DONT_CARE)
        {
            buff.append(" radiusStemLen=");
            buff.append(mRadialStemLengthCode);
        }

        if (mRadialStemTypeCode != DONT_CARE)
        {
            buff.append(" radiusStemTyp=");
            buff.append(mRadialStemTypeCode);
        }

        if (mRadialStemStyleCode != DONT_CARE)
        {
            buff.append(" radiusStemStyl=");
            buff.append(mRadialStemStyleCode);
        }

        if (mRadialStemSurfaceCode != DONT_CARE)
        {
            buff.append(" radiusStemSfce=");
            buff.append(mRadialStemSurfaceCode);
        }

        if (mRadialBodySizeCode != DONT_CARE)
        {
            buff.append(" radiusBodySize=");
            buff.append(mRadialBodySizeCode);
        }

        if (mRadialBodyLengthCode != DONT_CARE)
        {
            buff.append(" radiusBodyLen=");
            buff.append(mRadialBodyLengthCode);
        }

        if (mRadialBodyTypeCode != DONT_CARE)
        {
            buff.append(" radiusBodyTyp=");
            buff.append(mRadialBodyTypeCode);
        }

        if (mRadialBodyStyleCode != DONT_CARE)
        {
            buff.append(" radiusBodyStyl=");
            buff.append(mRadialBodyStyleCode);
        }

        if (mRadialBodySurfaceCode != DONT_CARE)
        {
            buff.append(" radiusBodySfce=");
            buff.append(mRadialBodySurfaceCode);
        }

        if (mCarpalSizeCode != DONT_CARE)
        {
            buff.append(" carpalSize=");
            buff.append(mCarpalSizeCode);
        }

        if (mCarpalStemLengthCode != DONT_CARE)
        {
            buff.append(" carpalLen=");
            buff.append(mCarpalStemLengthCode);
        }

        if (mCarpalTypeCode != DONT_CARE)
        {
            buff.append(" carpalTyp=");
            buff.append(mCarpalTypeCode);
        }

        if (mCarpalStyleCode != DONT_CARE)
        {
            buff.append(" carpalStyl=");
            buff.append(mCarpalStyleCode);
        }

        if (mCarpalSurfaceCode != DONT_CARE)
        {
            buff.append(" carpalSfce=");
            buff.append(mCarpalSurfaceCode);
        }

        if (mUlnarSizeCode != DONT_CARE)
        {
            buff.append(" ulnaSize=");
            buff.append(mUlnarSizeCode);
        }

        if (mUlnarLengthCode != DONT_CARE)
        {
            buff.append(" ulnaLen=");
            buff.append(mUlnarLengthCode);
        }

        if (mUlnarTypeCode != DONT_CARE)
        {
            buff.append(" ulnaTyp=");
            buff.append(mUlnarTypeCode);
        }

        if (mUlnarStyleCode != DONT_CARE)
        {
            buff.append(" ulnaStyl=");
            buff.append(mUlnarStyleCode);
        }

        if (mUlnarSurfaceCode != DONT_CARE)
        {
            buff.append(" ulnaSfce=");
            buff.append(mUlnarSurfaceCode);
        }

        // No closing brace is added. With only carpal size 3 and ulnar size 5 set, the result is
        // the opening brace, the class name and a colon, followed by " carpalSize=3 ulnaSize=5".
        return buff.toString();
    }

    //--------------------------------------------------------------------------
    // RESTORABLE methods

    public void restoreToAction(Object action)
    {
    }

    //--------------------------------------------------------------------------
    // ARCHIVABLE methods

    //---------------------------------------------------------------------
    // a reusable method which dumps out the members of this class to
    // an object archive

    public void saveObjectArchive(ObjectArchiveStream oas) throws IOException, ClassNotFoundException
    {
        // archive this object as a complex object
        oas.writeComplexObject(this, WRISTTOTSPEC_ARC);
    }

    /**
     * Writes the superclass data first, then all twenty codes under their own tags, unset ones
     * included, so a restored spec gets DONT_CARE back from the archive rather than from the
     * constructor. Each tag written here needs a matching case in restoreObjectArchiveData; a tag
     * with no case falls through to the superclass restore.
     */
    public void saveObjectArchiveData(ObjectArchiveStream oas) throws IOException, ClassNotFoundException
    {
        super.saveObjectArchiveData(oas);

        oas.writeInt(mRadialStemSizeCode, WRISTTOTSPEC_RADIUS_STEM_SIZE_ARC);
        oas.writeInt(mRadialStemLengthCode, WRISTTOTSPEC_RADIUS_STEM_LENGTH_ARC);
        oas.writeInt(mRadialStemTypeCode, WRISTTOTSPEC_RADIUS_STEM_TYPE_ARC);
        oas.writeInt(mRadialStemStyleCode, WRISTTOTSPEC_RADIUS_STEM_STYLE_ARC);
        oas.writeInt(mRadialStemSurfaceCode, WRISTTOTSPEC_RADIUS_STEM_SURFACE_ARC);

        oas.writeInt(mRadialBodySizeCode, WRISTTOTSPEC_RADIUS_BODY_SIZE_ARC);
        oas.writeInt(mRadialBodyLengthCode, WRISTTOTSPEC_RADIUS_BODY_LENGTH_ARC);
        oas.writeInt(mRadialBodyTypeCode, WRISTTOTSPEC_RADIUS_BODY_TYPE_ARC);
        oas.writeInt(mRadialBodyStyleCode, WRISTTOTSPEC_RADIUS_BODY_STYLE_ARC);
        oas.writeInt(mRadialBodySurfaceCode, WRISTTOTSPEC_RADIUS_BODY_SURFACE_ARC);

        oas.writeInt(mCarpalSizeCode, WRISTTOTSPEC_CARPAL_SIZE_ARC);
        // The carpal length code goes out under the CARPAL_LENGTH tag, and restore reads that same
        // tag back into mCarpalStemLengthCode.
        oas.writeInt(mCarpalStemLengthCode, WRISTTOTSPEC_CARPAL_LENGTH_ARC);
        oas.writeInt(mCarpalTypeCode, WRISTTOTSPEC_CARPAL_TYPE_ARC);
        oas.writeInt(mCarpalStyleCode, WRISTTOTSPEC_CARPAL_STYLE_ARC);
        oas.writeInt(mCarpalSurfaceCode, WRISTTOTSPEC_CARPAL_SURFACE_ARC);

        oas.writeInt(mUlnarSizeCode, WRISTTOTSPEC_ULNAR_SIZE_ARC);
        oas.writeInt(mUlnarLengthCode, WRISTTOTSPEC_ULNAR_LENGTH_ARC);
        oas.writeInt(mUlnarTypeCode, WRISTTOTSPEC_ULNAR_TYPE_ARC);
        oas.writeInt(mUlnarStyleCode, WRISTTOTSPEC_ULNAR_STYLE_ARC);
        oas.writeInt(mUlnarSurfaceCode, WRISTTOTSPEC_ULNAR_SURFACE_ARC);
    }

    public void restoreObjectArchiveData(ObjectRestoreStream ors)
            throws OptionalDataException, ClassNotFoundException, IOException
    {
        // Handles one archived item per call. getClassID names the tag of the current item, and
        // the matching case reads exactly one int into its field. Codes whose tags never appear
        // keep the value they already had, which is DONT_CARE on a freshly built spec.
        switch (ors.getClassID())
        {
            // get all the data from the wrist spec archive chunk
            case WRISTTOTSPEC_RADIUS_STEM_SIZE_ARC:
                mRadialStemSizeCode = ors.readInt();
                break;
            case WRISTTOTSPEC_RADIUS_STEM_LENGTH_ARC:
                mRadialStemLengthCode = ors.readInt();
                break;
            case WRISTTOTSPEC_RADIUS_STEM_TYPE_ARC:
                mRadialStemTypeCode = ors.readInt();
                break;
            case WRISTTOTSPEC_RADIUS_STEM_STYLE_ARC:
                mRadialStemStyleCode = ors.readInt();
                break;
            case WRISTTOTSPEC_RADIUS_STEM_SURFACE_ARC:
                mRadialStemSurfaceCode = ors.readInt();
                break;

            case WRISTTOTSPEC_RADIUS_BODY_SIZE_ARC:
                mRadialBodySizeCode = ors.readInt();
                break;
            case WRISTTOTSPEC_RADIUS_BODY_LENGTH_ARC:
                mRadialBodyLengthCode = ors.readInt();
                break;
            case WRISTTOTSPEC_RADIUS_BODY_TYPE_ARC:
                mRadialBodyTypeCode = ors.readInt();
                break;
            case WRISTTOTSPEC_RADIUS_BODY_STYLE_ARC:
                mRadialBodyStyleCode = ors.readInt();
                break;
            case WRISTTOTSPEC_RADIUS_BODY_SURFACE_ARC:
                mRadialBodySurfaceCode = ors.readInt();
                break;

            case WRISTTOTSPEC_CARPAL_SIZE_ARC:
                mCarpalSizeCode = ors.readInt();
                break;
            case WRISTTOTSPEC_CARPAL_LENGTH_ARC:
                mCarpalStemLengthCode = ors.readInt();
                break;
            case WRISTTOTSPEC_CARPAL_TYPE_ARC:
                mCarpalTypeCode = ors.readInt();
                break;
            case WRISTTOTSPEC_CARPAL_STYLE_ARC:
                mCarpalStyleCode = ors.readInt();
                break;
            case WRISTTOTSPEC_CARPAL_SURFACE_ARC:
                mCarpalSurfaceCode = ors.readInt();
                break;

            case WRISTTOTSPEC_ULNAR_SIZE_ARC:
                mUlnarSizeCode = ors.readInt();
                break;
            case WRISTTOTSPEC_ULNAR_LENGTH_ARC:
                mUlnarLengthCode = ors.readInt();
                break;
            case WRISTTOTSPEC_ULNAR_TYPE_ARC:
                mUlnarTypeCode = ors.readInt();
                break;
            case WRISTTOTSPEC_ULNAR_STYLE_ARC:
                mUlnarStyleCode = ors.readInt();
                break;
            case WRISTTOTSPEC_ULNAR_SURFACE_ARC:
                mUlnarSurfaceCode = ors.readInt();
                break;

            default:
                // Any tag not listed above is passed to the superclass restore; being the last
                // branch, it needs no break.
                super.restoreObjectArchiveData(ors);
        }
    }

    //--------------------------------------------------------------------------
    // PROSTHESIS SPEC methods

    public void clearSpec() // from ProsthesisSpec
    {
        // Resets all twenty codes. Afterwards getField returns DONT_CARE for every ID, toString
        // prints no pairs, and two cleared specs compare equal in sameSpec.
        mRadialStemSizeCode = DONT_CARE;
        mRadialStemLengthCode = DONT_CARE;
        mRadialStemTypeCode = DONT_CARE;
        mRadialStemStyleCode = DONT_CARE;
        mRadialStemSurfaceCode = DONT_CARE;

        mRadialBodySizeCode = DONT_CARE;
        mRadialBodyLengthCode = DONT_CARE;
        mRadialBodyTypeCode = DONT_CARE;
        mRadialBodyStyleCode = DONT_CARE;
        mRadialBodySurfaceCode = DONT_CARE;

        mCarpalSizeCode = DONT_CARE;
        mCarpalStemLengthCode = DONT_CARE;
        mCarpalTypeCode = DONT_CARE;
        mCarpalStyleCode = DONT_CARE;
        mCarpalSurfaceCode = DONT_CARE;

        mUlnarSizeCode = DONT_CARE;
        mUlnarLengthCode = DONT_CARE;
        mUlnarTypeCode = DONT_CARE;
        mUlnarStyleCode = DONT_CARE;
        mUlnarSurfaceCode = DONT_CARE;
    }

    /**
     * Field IDs are grouped by part: 2900-2904 radial stem, 2910-2914 radial body, 2920-2924
     * carpal, 2930-2934 ulnar. Within each group the order is size, length, type, style, surface.
     * An unset code is returned as DONT_CARE, not as an error; any other ID, such as 2905, throws.
     */
    public int getField(int code) throws IllegalArgumentException // from ProsthesisSpec
    {
        switch (code)
        {
            case 2900:
                return mRadialStemSizeCode;
            case 2901:
                return mRadialStemLengthCode;
            case 2902:
                return mRadialStemTypeCode;
            case 2903:
                return mRadialStemStyleCode;
            case 2904:
                return mRadialStemSurfaceCode;
            case 2910:
                return mRadialBodySizeCode;
            case 2911:
                return mRadialBodyLengthCode;
            case 2912:
                return mRadialBodyTypeCode;
            case 2913:
                return mRadialBodyStyleCode;
            case 2914:
                return mRadialBodySurfaceCode;
            // Ulnar IDs 2930 to 2934 are listed before carpal IDs 2920 to 2924 here, in setField
            // and in getAvailableFields. Case order has no effect on the lookup result.
            case 2930:
                return mUlnarSizeCode;
            case 2931:
                return mUlnarLengthCode;
            case 2932:
                return mUlnarTypeCode;
            case 2933:
                return mUlnarStyleCode;
            case 2934:
                return mUlnarSurfaceCode;
            case 2920:
                return mCarpalSizeCode;
            case 2921:
                return mCarpalStemLengthCode;
            case 2922:
                return mCarpalTypeCode;
            case 2923:
                return mCarpalStyleCode;
            case 2924:
                return mCarpalSurfaceCode;
            default:
                // The unknown ID goes into the message, so code 2905 yields "...got an unknown
                // field ID (2905)".
                throw new IllegalArgumentException("WristTotProsthesisSpec.getField() got an unknown field ID (" + code + ")");
        }
    }

    /**
     * Lists the same twenty IDs that getField and setField accept, in the same order. A new array
     * is built on each call, so a caller that changes it does not affect later callers. Because
     * the method is static it is hidden rather than overridden in subclasses, so the list a caller
     * gets depends on the class named in the call.
     */
    protected static int[] getAvailableFields()
    {
        return new int[]
        {
            2900,
            2901,
            2902,
            2903,
            2904,
            2910,
            2911,
            2912,
            2913,
            2914,
            2930,
            2931,
            2932,
            2933,
            2934,
            2920,
            2921,
            2922,
            2923,
            2924
        };
    }

    /**
     * No code in this spec is a measurement, so every measure ID returns the unset value DONT_CARE.
     * Unlike setFieldMeasure, this never throws.
     */
    public int getFieldMeasure(int measureID) // from ProsthesisSpec
    {
        // The switch has only a default branch, so measureID is never examined: 0, -1 and 2900 all
        // give the same result.
        switch (measureID)
        {
            // NO MEASURABLE FIELDS TO CHECK
            default:
                return DONT_CARE;
        }
    }

    /**
     * There is no range check, so any int is stored. Storing DONT_CARE marks the code as unset again.
     */
    public void setField(int code, int value) throws IllegalArgumentException // from ProsthesisSpec
    {
        // Each ID writes exactly one field, using the same ID-to-field mapping as getField. So
        // setField(id, v) followed by getField(id) returns v for all twenty IDs.
        switch (code)
        {
            case 2900:
                mRadialStemSizeCode = value;
                break;
            case 2901:
                mRadialStemLengthCode = value;
                break;
            case 2902:
                mRadialStemTypeCode = value;
                break;
            case 2903:
                mRadialStemStyleCode = value;
                break;
            case 2904:
                mRadialStemSurfaceCode = value;
                break;
            case 2910:
                mRadialBodySizeCode = value;
                break;
            case 2911:
                mRadialBodyLengthCode = value;
                break;
            case 2912:
                mRadialBodyTypeCode = value;
                break;
            case 2913:
                mRadialBodyStyleCode = value;
                break;
            case 2914:
                mRadialBodySurfaceCode = value;
                break;
            case 2930:
                mUlnarSizeCode = value;
                break;
            case 2931:
                mUlnarLengthCode = value;
                break;
            case 2932:
                mUlnarTypeCode = value;
                break;
            case 2933:
                mUlnarStyleCode = value;
                break;
            case 2934:
                mUlnarSurfaceCode = value;
                break;
            case 2920:
                mCarpalSizeCode = value;
                break;
            case 2921:
                mCarpalStemLengthCode = value;
                break;
            case 2922:
                mCarpalTypeCode = value;
                break;
            case 2923:
                mCarpalStyleCode = value;
                break;
            case 2924:
                mCarpalSurfaceCode = value;
                break;
            // An unknown ID throws before any field is written, so the spec is left unchanged. For
            // example, code 2905 leaves all twenty codes as they were.
            default:
                throw new IllegalArgumentException("WristTotProsthesisSpec.setField() got an unknown field ID (" + code + ")");
        }
    }

    /**
     * Converts the text with stringToCodeLocal for this field and passes the result to the int
     * setField. Any exception from either step, including the unknown-ID one from setField, is
     * rethrown as an IllegalArgumentException with the original as its cause. The message
     * therefore speaks of an illegal value even when the field ID was the problem.
     */
    public void setField(int fieldID, String sCode) throws IllegalArgumentException
    {
        try
        {
            // convert the string to a field code and set the field with it

            setField(fieldID, stringToCodeLocal(fieldID, sCode));
        }
        catch (Exception ex)
        {
            throw new IllegalArgumentException("Can't set field " + fieldID + " to the illegal value: "
                                               + sCode, ex);
        }
    }

    /**
     * Same flow as setField(int, String), but the text is converted with stringToCodeUK. The same
     * wrapping applies, so a bad ID and a bad string give the same message.
     */
    public void setFieldUK(int fieldID, String sCode) throws IllegalArgumentException
    {
        try
        {
            // convert the string to a field code (UK variant) and set the field with it

            setField(fieldID, stringToCodeUK(fieldID, sCode));
        }
        catch (Exception ex)
        {
            throw new IllegalArgumentException("Can't set field " + fieldID + " to the illegal value: "
                                               + sCode, ex);
        }
    }

    /**
     * Every measureID throws because this spec has no measurable fields, and sMeasure is never
     * read.
     */
    public void setFieldMeasure(String sMeasure, int measureID) throws IllegalArgumentException // from ProsthesisSpec
    {
        switch (measureID)
        {
            // NO MEASURABLE FIELDS TO SET
            default:
                throw new IllegalArgumentException("WristTotProsthesisSpec.setFieldMeasure() got an unknown field ID (" + measureID + ")");
        }
    }

    /**
     * The float overload behaves the same way: fMeasure is ignored and any measureID, for example
     * 0, throws.
     */
    public void setFieldMeasure(float fMeasure, int measureID) throws IllegalArgumentException // from ProsthesisSpec
    {
        switch (measureID)
        {
            // NO MEASURABLE FIELDS TO SET
            default:
                throw new IllegalArgumentException("WristTotProsthesisSpec.setFieldMeasure() got an unknown field ID (" + measureID + ")");
        }
    }

    /**
     * The cast is unchecked, so a spec of another type throws ClassCastException, and null throws
     * NullPointerException when the first field is read. All twenty codes must match exactly.
     * DONT_CARE is compared as an ordinary value, so a code left unset in one spec and set to 3 in
     * the other makes the specs differ. Superclass state is not compared here.
     */
    protected boolean sameSpec(ProsthesisSpec rawSPec) // from ProsthesisSpec
    {
        WristTotProsthesisSpec otherSpec = (WristTotProsthesisSpec) rawSPec;

        return (this.mRadialStemSizeCode == otherSpec.mRadialStemSizeCode
                && this.mRadialStemLengthCode == otherSpec.mRadialStemLengthCode
                && this.mRadialStemTypeCode == otherSpec.mRadialStemTypeCode
                && this.mRadialStemStyleCode == otherSpec.mRadialStemStyleCode
                && this.mRadialStemSurfaceCode == otherSpec.mRadialStemSurfaceCode
                && this.mRadialBodySizeCode == otherSpec.mRadialBodySizeCode
                && this.mRadialBodyLengthCode == otherSpec.mRadialBodyLengthCode
                && this.mRadialBodyTypeCode == otherSpec.mRadialBodyTypeCode
                && this.mRadialBodyStyleCode == otherSpec.mRadialBodyStyleCode
                && this.mRadialBodySurfaceCode == otherSpec.mRadialBodySurfaceCode
                && this.mCarpalSizeCode == otherSpec.mCarpalSizeCode
                && this.mCarpalStemLengthCode == otherSpec.mCarpalStemLengthCode
                && this.mCarpalTypeCode == otherSpec.mCarpalTypeCode
                && this.mCarpalStyleCode == otherSpec.mCarpalStyleCode
                && this.mCarpalSurfaceCode == otherSpec.mCarpalSurfaceCode
                && this.mUlnarSizeCode == otherSpec.mUlnarSizeCode
                && this.mUlnarLengthCode == otherSpec.mUlnarLengthCode
                && this.mUlnarTypeCode == otherSpec.mUlnarTypeCode
                && this.mUlnarStyleCode == otherSpec.mUlnarStyleCode
                && this.mUlnarSurfaceCode == otherSpec.mUlnarSurfaceCode);
    }
}
