package com.dranora.ortho.joint.toe.total;

import com.dranora.archive.ObjectArchiveStream;
import com.dranora.archive.ObjectRestoreStream;
import com.dranora.ortho.manufacturer.ProsthesisSpec;
import com.dranora.util.DebugUtils;

import java.io.IOException;
import java.io.OptionalDataException;

// ***********************************************************************
//
// TOE TOTAL JOINT MANUFACTURER SPECIFIC ROUTINES
//
// This file contains manufacturer-specific routines that are present
// for all implants in this category (Toe TOTALs).
//
// ***********************************************************************
public abstract class ToeTotProsthesisSpec extends ProsthesisSpec {
    //**************************************************************
    //* toe total specification elements
    //* (DONT_CARE marks a code that is not set)
    //**************************************************************
    // toe proximal portion size
    protected int mProximalSizeCode;

    // toe proximal portion length code
    protected int mProximalLengthCode;

    // toe proximal portion type code
    protected int mProximalTypeCode;

    // toe proximal portion style code
    protected int mProximalStyleCode;

    // toe proximal portion surface code
    protected int mProximalSurfaceCode;

    // toe joint portion size
    protected int mJointSizeCode;

    // toe joint portion length code
    protected int mJointLengthCode;

    // toe joint portion type code
    protected int mJointTypeCode;

    // toe joint portion style code
    protected int mJointStyleCode;

    // toe joint portion surface code
    protected int mJointSurfaceCode;

    // toe distal portion size
    protected int mDistalSizeCode;

    // toe distal portion stem length code
    protected int mDistalStemLengthCode;

    // toe distal portion type code
    protected int mDistalTypeCode;

    // toe distal portion style code
    protected int mDistalStyleCode;

    // toe distal portion surface code
    protected int mDistalSurfaceCode;

    //****************************
    //* Constructors
    //****************************
    public ToeTotProsthesisSpec() {
        // Every code starts at DONT_CARE, the not-set marker, so a new spec prints no fields and
        // sameSpec matches it only with another fully unset spec.
        clearSpec();
    } //constructor

    //****************************
    //* String representation
    //****************************
    public String toString() {
        // Only codes that are set are listed, so a spec with nothing set prints as just the class
        // name and a colon inside braces.
        StringBuilder buff = new StringBuilder();
        buff.append("{");
        buff.append(DebugUtils.getClassName(this));
        buff.append(":");
        if (mProximalSizeCode != DONT_CARE) {
            buff.append(" proximalSize=");
            buff.append(mProximalSizeCode);
        }
        if (mProximalLengthCode != DONT_CARE) {
            buff.append(" proximalLen=");
            buff.append(mProximalLengthCode);
        }
        if (mProximalTypeCode != DONT_CARE) {
            buff.append(" proximalTyp=");
            buff.append(mProximalTypeCode);
        }
        if (mProximalStyleCode != DONT_CARE) {
            buff.append(" proximalStyl=");
            buff.append(mProximalStyleCode);
        }
        if (mProximalSurfaceCode != DONT_CARE) {
            buff.append(" proximalSfce=");
            buff.append(mProximalSurfaceCode);
        }
        if (mJointSizeCode != DONT_CARE) {
            buff.append(" jointSize=");
            buff.append(mJointSizeCode);
        }
        if (mJointLengthCode != DONT_CARE) {
            buff.append(" jointLen=");
            buff.append(mJointLengthCode);
        }
        if (mJointTypeCode != DONT_CARE) {
            buff.append(" jointTyp=");
            buff.append(mJointTypeCode);
        }
        if (mJointStyleCode != DONT_CARE) {
            buff.append(" jointStyl=");
            buff.append(mJointStyleCode);
        }
        if (mJointSurfaceCode != DONT_CARE) {
            buff.append(" jointSfce=");
            buff.append(mJointSurfaceCode);
        }
        if (mDistalSizeCode != DONT_CARE) {
            buff.append(" distalSize=");
            buff.append(mDistalSizeCode);
        }
        if (mDistalStemLengthCode != DONT_CARE) {
            buff.append(" distalLen=");
            buff.append(mDistalStemLengthCode);
        }
        if (mDistalTypeCode != DONT_CARE) {
            buff.append(" distalTyp=");
            buff.append(mDistalTypeCode);
        }
        if (mDistalStyleCode != DONT_CARE) {
            buff.append(" distalStyl=");
            buff.append(mDistalStyleCode);
        }
        if (mDistalSurfaceCode != DONT_CARE) {
            buff.append(" distalSfce=");
            buff.append(mDistalSurfaceCode);
        }
        buff.append("}");
        return (buff.toString());
    } //toString

    //**************************************************************
    //* State maintenance routines
    //**************************************************************
    public void restoreToAction(Object newActionSpec) {
    }

    /**
     * 6001000 tags the whole object. The per-field tags below share its 6001 prefix and must stay
     * clear of superclass tags, because restore passes any tag it does not know up to the
     * superclass.
     */
    public void saveObjectArchive(ObjectArchiveStream save) throws IOException, ClassNotFoundException {
        save.writeComplexObject(this, TOESPEC_ARC);
    } //saveObjectArchive

    //***************************************************************
    //* toe total specification archive elements
    //***************************************************************
    public void saveObjectArchiveData(ObjectArchiveStream save) throws IOException, ClassNotFoundException {
        // Superclass data is written first, then one tagged int per code. Each tag is the field ID
        // plus 6001001 minus 3000: 3000 gives 6001001, 3010 gives 6001011 and 3024 gives 6001025.
        // Restore finds values by tag, not position, so every tag written here needs a matching
        // case in restoreObjectArchiveData.
        super.saveObjectArchiveData(save);

        // archive toe proximal portion size
        save.writeInt(mProximalSizeCode, TOESPEC_PROXIMAL_SIZE_ARC);

        // archive toe proximal portion length code
        save.writeInt(mProximalLengthCode, TOESPEC_PROXIMAL_LENGTH_ARC);

        // archive toe proximal portion type code
        save.writeInt(mProximalTypeCode, TOESPEC_PROXIMAL_TYPE_ARC);

        // archive toe proximal portion style code
        save.writeInt(mProximalStyleCode, TOESPEC_PROXIMAL_STYLE_ARC);

        // archive toe proximal portion surface code
        save.writeInt(mProximalSurfaceCode, TOESPEC_PROXIMAL_SURFACE_ARC);

        // archive toe joint portion size
        save.writeInt(mJointSizeCode, TOESPEC_JOINT_SIZE_ARC);

        // archive toe joint portion length code
        save.writeInt(mJointLengthCode, TOESPEC_JOINT_LENGTH_ARC);

        // archive toe joint portion type code
        save.writeInt(mJointTypeCode, TOESPEC_JOINT_TYPE_ARC);

        // archive toe joint portion style code
        save.writeInt(mJointStyleCode, TOESPEC_JOINT_STYLE_ARC);

        // archive toe joint portion surface code
        save.writeInt(mJointSurfaceCode, TOESPEC_JOINT_SURFACE_ARC);

        // archive toe distal portion size
        save.writeInt(mDistalSizeCode, TOESPEC_DISTAL_SIZE_ARC);

        // archive toe distal portion stem length code
        save.writeInt(mDistalStemLengthCode, TOESPEC_DISTAL_LENGTH_ARC);

        // archive toe distal portion type code
        save.writeInt(mDistalTypeCode, TOESPEC_DISTAL_TYPE_ARC);

        // archive toe distal portion style code
        save.writeInt(mDistalStyleCode, TOESPEC_DISTAL_STYLE_ARC);

        // archive toe distal portion surface code
        save.writeInt(mDistalSurfaceCode, TOESPEC_DISTAL_SURFACE_ARC);
    } //save

    //****************************
    //* Restore from archival stream
    //****************************
    public void restoreObjectArchiveData(ObjectRestoreStream restore) throws OptionalDataException, ClassNotFoundException, IOException {
        // Called once per tagged item, and each call sets one code. A code whose tag is absent
        // from the archive keeps whatever value it held before restoring began.
        switch (restore.getClassID()) {
            // restore toe proximal portion size
            case TOESPEC_PROXIMAL_SIZE_ARC:
                mProximalSizeCode = restore.readInt();
                break;

            // restore toe proximal portion length
            case TOESPEC_PROXIMAL_LENGTH_ARC:
                mProximalLengthCode = restore.readInt();
                break;

            // restore toe proximal portion type code
            case TOESPEC_PROXIMAL_TYPE_ARC:
                mProximalTypeCode = restore.readInt();
                break;

            // restore toe proximal portion style code
            case TOESPEC_PROXIMAL_STYLE_ARC:
                mProximalStyleCode = restore.readInt();
                break;

            // restore toe proximal portion surface code
            case TOESPEC_PROXIMAL_SURFACE_ARC:
                mProximalSurfaceCode = restore.readInt();
                break;

            // restore toe joint portion size
            case TOESPEC_JOINT_SIZE_ARC:
                mJointSizeCode = restore.readInt();
                break;

            // restore toe joint portion length
            case TOESPEC_JOINT_LENGTH_ARC:
                mJointLengthCode = restore.readInt();
                break;

            // restore toe joint portion type code
            case TOESPEC_JOINT_TYPE_ARC:
                mJointTypeCode = restore.readInt();
                break;

            // restore toe joint portion style code
            case TOESPEC_JOINT_STYLE_ARC:
                mJointStyleCode = restore.readInt();
                break;

            // restore toe joint portion surface code
            case TOESPEC_JOINT_SURFACE_ARC:
                mJointSurfaceCode = restore.readInt();
                break;

            // restore toe distal portion size
            case TOESPEC_DISTAL_SIZE_ARC:
                mDistalSizeCode = restore.readInt();
                break;

            // restore toe distal portion stem length
            case TOESPEC_DISTAL_LENGTH_ARC:
                mDistalStemLengthCode = restore.readInt();
                break;

            // restore toe distal portion type code
            case TOESPEC_DISTAL_TYPE_ARC:
                mDistalTypeCode = restore.readInt();
                break;

            // restore toe distal portion style code
            case TOESPEC_DISTAL_STYLE_ARC:
                mDistalStyleCode = restore.readInt();
                break;

            // restore toe distal portion surface code
            case TOESPEC_DISTAL_SURFACE_ARC:
                mDistalSurfaceCode = restore.readInt();
                break;

            // Any other tag belongs to the superclass. A new field needs its own case here, or its
            // value is passed upward instead.
            default:
                super.restoreObjectArchiveData(restore);
        } //switch
    } //restore

    //***************************************************************
    //* archive interface complete
    //***************************************************************
    //**************************************************************
    //* Build specification maintenance routines
    //**************************************************************
    public void clearSpec() {
        // Only the fifteen codes declared in this class are reset; inherited state is not touched
        // here.
        mProximalSizeCode = DONT_CARE;    //toe proximal portion size
        mProximalLengthCode = DONT_CARE;     //toe proximal portion length code
        mProximalTypeCode = DONT_CARE;    //toe proximal portion type code
        mProximalStyleCode = DONT_CARE;    //toe proximal portion style code
        mProximalSurfaceCode = DONT_CARE;    //toe proximal portion surface code
        mJointSizeCode = DONT_CARE;    //toe joint portion size
        mJointLengthCode = DONT_CARE;     //toe joint portion length code
        mJointTypeCode = DONT_CARE;    //toe joint portion type code
        mJointStyleCode = DONT_CARE;    //toe joint portion style code
        mJointSurfaceCode = DONT_CARE;    //toe joint portion surface code
        mDistalSizeCode = DONT_CARE;    //toe distal portion size
        mDistalStemLengthCode = DONT_CARE;    //toe distal portion stem length code
        mDistalTypeCode = DONT_CARE;    //toe distal portion type code
        mDistalStyleCode = DONT_CARE;    //toe distal portion style code
        mDistalSurfaceCode = DONT_CARE;    //toe distal portion surface code
    } //clearSpec


    /**
     * Field IDs encode portion and attribute. The tens digit is 0 for proximal, 1 for joint and 2
     * for distal. The units digit is 0 for size, 1 length, 2 type, 3 style and 4 surface. For
     * example, 3013 is the joint style code. An unset code comes back as DONT_CARE.
     */
    public int getField(int fieldID) throws IllegalArgumentException {
        switch (fieldID) {
            // get specification field for toe proximal portion size
            case TOE_PROXIMAL_SIZE_ID:
                return mProximalSizeCode;

            // get specification field for toe proximal portion length
            case TOE_PROXIMAL_LENGTH_ID:
                return mProximalLengthCode;

            // get specification field for toe proximal portion type
            case TOE_PROXIMAL_TYPE_ID:
                return mProximalTypeCode;

            // get specification field for toe proximal portion style
            case TOE_PROXIMAL_STYLE_ID:
                return mProximalStyleCode;

            // get specification field for toe proximal portion surface
            case TOE_PROXIMAL_SURFACE_ID:
                return mProximalSurfaceCode;

            // get specification field for toe joint portion size
            case TOE_JOINT_SIZE_ID:
                return mJointSizeCode;

            // get specification field for toe joint portion length code
            case TOE_JOINT_LENGTH_ID:
                return mJointLengthCode;

            // get specification field for toe joint portion type
            case TOE_JOINT_TYPE_ID:
                return mJointTypeCode;

            // get specification field for toe joint portion style
            case TOE_JOINT_STYLE_ID:
                return mJointStyleCode;

            // get specification field for toe joint portion surface
            case TOE_JOINT_SURFACE_ID:
                return mJointSurfaceCode;

            // get specification field for toe distal portion size
            case TOE_DISTAL_SIZE_ID:
                return mDistalSizeCode;

            // get specification field for toe distal portion stem length code
            case TOE_DISTAL_LENGTH_ID:
                return mDistalStemLengthCode;

            // get specification field for toe distal portion type
            case TOE_DISTAL_TYPE_ID:
                return mDistalTypeCode;

            // get specification field for toe distal portion style
            case TOE_DISTAL_STYLE_ID:
                return mDistalStyleCode;

            // get specification field for toe distal portion surface
            case TOE_DISTAL_SURFACE_ID:
                return mDistalSurfaceCode;

            // IDs between the groups, such as 3005 or 3015, are unknown here and throw.
            default:
                throw new IllegalArgumentException("ToeTotProsthesisSpec.getField() got an unknown field ID (" + fieldID + ")");
        } //switch
    } //getField


    /**
     * Lists the same fifteen IDs that getField and setField accept, in group order. A field added
     * to those switches must also be added here, and the array size raised to match.
     */
    protected static int[] getAvailableFields() {
        int retVal[];

        retVal = new int[15];
        retVal[0] = 3000;
        retVal[1] = 3001;
        retVal[2] = 3002;
        retVal[3] = 3003;
        retVal[4] = 3004;
        retVal[5] = 3010;
        retVal[6] = 3011;
        retVal[7] = 3012;
        retVal[8] = 3013;
        retVal[9] = 3014;
        retVal[10] = 3020;
        retVal[11] = 3021;
        retVal[12] = 3022;
        retVal[13] = 3023;
        retVal[14] = 3024;

        return (retVal);
    } //getAvailableFields


    /**
     * No field in this class has a measurement, so every ID, known or not, returns DONT_CARE and
     * nothing throws.
     */
    public int getFieldMeasure(int fieldID) {
        switch (fieldID) {
            default:
                return (DONT_CARE);
        } //switch
    } //getFieldMeasure


	/**
	 * The code is stored without any range check. Passing DONT_CARE marks the field unset again.
	 */
	public void setField(int fieldID, int code) throws IllegalArgumentException {
		switch (fieldID) {
			// set specification field for toe proximal portion size
			case TOE_PROXIMAL_SIZE_ID:
				mProximalSizeCode = code;
				break;

			// set specification field for toe proximal portion length code
			case TOE_PROXIMAL_LENGTH_ID:
				mProximalLengthCode = code;
				break;

			// set specification field for toe proximal portion type
			case TOE_PROXIMAL_TYPE_ID:
				mProximalTypeCode = code;
				break;

			// set specification field for toe proximal portion style
			case TOE_PROXIMAL_STYLE_ID:
				mProximalStyleCode = code;
				break;

			// set specification field for toe proximal portion surface
			case TOE_PROXIMAL_SURFACE_ID:
				mProximalSurfaceCode = code;
				break;

			// set specification field for toe joint portion size
			case TOE_JOINT_SIZE_ID:
				mJointSizeCode = code;
				break;

			// set specification field for toe joint portion length code
			case TOE_JOINT_LENGTH_ID:
				mJointLengthCode = code;
				break;

			// set specification field for toe joint portion type
			case TOE_JOINT_TYPE_ID:
				mJointTypeCode = code;
				break;

			// set specification field for toe joint portion style
			case TOE_JOINT_STYLE_ID:
				mJointStyleCode = code;
				break;

			// set specification field for toe joint portion surface
			case TOE_JOINT_SURFACE_ID:
				mJointSurfaceCode = code;
				break;

			// set specification field for toe distal portion size
			case TOE_DISTAL_SIZE_ID:
				mDistalSizeCode = code;
				break;

			// set specification field for toe distal portion stem length code
			case TOE_DISTAL_LENGTH_ID:
				mDistalStemLengthCode = code;
				break;

			// set specification field for toe distal portion type
			case TOE_DISTAL_TYPE_ID:
				mDistalTypeCode = code;
				break;

			// set specification field for toe distal portion style
			case TOE_DISTAL_STYLE_ID:
				mDistalStyleCode = code;
				break;

			// set specification field for toe distal portion surface
			case TOE_DISTAL_SURFACE_ID:
				mDistalSurfaceCode = code;
				break;

			default:
				throw new IllegalArgumentException("ToeTotProsthesisSpec.setField() got an unknown field ID (" + fieldID + ")");
		} //switch
	} // setField(int, int)


	public void setField(int fieldID, String val) throws IllegalArgumentException {
		try {
			// Every failure is rethrown as IllegalArgumentException with the original kept as the
			// cause, so callers see one exception type. This covers a conversion error and also
			// the unknown-ID exception from setField itself.
			setField(fieldID, stringToCodeLocal(fieldID, val));
		} catch (Exception ex) {
			throw (new IllegalArgumentException("Can't set field " + fieldID + " to the illegal value: " + val, ex));
		} //try-catch
	} //setField(int, String)


	public void setFieldUK(int fieldID, String val) throws IllegalArgumentException {
		try {
			// Same as setField(int, String) but converts with stringToCodeUK.
			// ToeTotTemplateLib.makeRecord fills specs through this form.
			setField(fieldID, stringToCodeUK(fieldID, val));
		} catch (Exception ex) {
			throw (new IllegalArgumentException("Can't set field " + fieldID + " to the illegal value: " + val, ex));
		} //try-catch
	} //setFieldUK(int, String)


	/**
	 * No field takes a measurement, so this always throws, whatever the ID.
	 */
	public void setFieldMeasure(String val, int fieldID) throws IllegalArgumentException {
        switch (fieldID) {
            default:
                throw new IllegalArgumentException("ToeTotProsthesisSpec.setFieldMeasure() got an unknown field ID (" + fieldID + ")");
        } //switch
    } //setFieldMeasure


    /**
     * Always throws, like the String form.
     */
    public void setFieldMeasure(float val, int fieldID) throws IllegalArgumentException {
        switch (fieldID) {
            default:
                throw new IllegalArgumentException("ToeTotProsthesisSpec.setFieldMeasure() got an unknown field ID (" + fieldID + ")");
        } //switch
    } //setFieldMeasure

    //*****************************************************************
    // see if specifications are the same
    //*****************************************************************
    protected boolean sameSpec(ProsthesisSpec rawSpec) {
        ToeTotProsthesisSpec spec;

        // rawSpec must be a ToeTotProsthesisSpec. Any other type throws ClassCastException, and
        // null throws NullPointerException.
        spec = (ToeTotProsthesisSpec) rawSpec;

        // All fifteen codes must match exactly. Two unset codes compare equal because both hold
        // DONT_CARE. Only state declared in this class is compared.
        if ((mProximalSizeCode != spec.mProximalSizeCode) ||
                (mProximalLengthCode != spec.mProximalLengthCode) ||
                (mProximalTypeCode != spec.mProximalTypeCode) ||
                (mProximalStyleCode != spec.mProximalStyleCode) ||
                (mProximalSurfaceCode != spec.mProximalSurfaceCode) ||
                (mJointSizeCode != spec.mJointSizeCode) ||
                (mJointLengthCode != spec.mJointLengthCode) ||
                (mJointTypeCode != spec.mJointTypeCode) ||
                (mJointStyleCode != spec.mJointStyleCode) ||
                (mJointSurfaceCode != spec.mJointSurfaceCode) ||
                (mDistalSizeCode != spec.mDistalSizeCode) ||
                (mDistalStemLengthCode != spec.mDistalStemLengthCode) ||
                (mDistalTypeCode != spec.mDistalTypeCode) ||
                (mDistalStyleCode != spec.mDistalStyleCode) ||
                (mDistalSurfaceCode != spec.mDistalSurfaceCode))
            return (false);

        return (true);
    } //sameSpec
} //ToeTotProsthesisSpec
