/*
 * Stores the selection settings of a hip prosthesis spec on top of ProsthesisSpec: integer codes
 * picked from lists, integer measures, a neck angle in radians and two float measures. Values come
 * in three ways: through typed setters, through String setters that convert text with
 * stringToCodeLocal, parseMeasure or NumberParser, and through the ID-keyed setField and
 * setFieldUK. getField, getFieldMeasure and the per-field getters read the values back, and the
 * Display getters turn codes into text. saveObjectArchiveData writes the superclass data first and
 * then each field under its own tag. restoreObjectArchiveData is called once per tag, fills the
 * matching field and passes unknown tags to the superclass. clearSpec, run by the constructor,
 * sets the starting values that the getters and sameSpec see until a setter or a restore changes
 * them.
 */
package com.dranora.ortho.manufacturer;

import com.dranora.archive.ObjectArchiveStream;
import com.dranora.archive.ObjectRestoreStream;
import com.dranora.gui.fields.NumberParser;
import com.dranora.ortho.env.Log;

import java.io.IOException;
import java.io.OptionalDataException;
import java.text.ParseException;

/**
 * The HipProsthesisSpec class adds saving/restoring and getting/setting of fields relevant to hip replacements.
 */

public abstract class HipProsthesisSpec extends ProsthesisSpec {
    /**
     * Set from degrees by setNeckAngle(String), which converts to radians first. Read by
     * getNeckLength and archived as a double. sameSpec ignores it.
     */
    protected double mNeckAngle;                // in radians

    /**
     * Each Code field holds an entry chosen for one field ID and starts at DONT_CARE after
     * clearSpec. Its Measure partner is a separate integer that starts at 0. Only the Code fields
     * take part in sameSpec, getField and setField.
     */
    protected int mHeadDiameterCode;
    protected int mHeadDiameterMeasure;
    protected int mHeadLengthCode;
    protected int mHeadLengthMeasure;
    protected int mPlugDiameterCode;
    protected int mPlugDiameterMeasure;
    /**
     * Has no Code partner. It is read only by getPlugGapMeasure and getFieldMeasure(PLUG_GAP_ID),
     * and clearSpec starts it at a nonzero value.
     */
    protected int mPlugGapMeasure;
    protected int mStemDiamCode;
    /**
     * Private and without a dedicated getter. Outside this class it is read only through
     * getFieldMeasure, with STEM_DIAM_ID or SHAFT_DIAM_ID.
     */
    private int mStemDiamMeasure;
    protected int mStemTypeCode;
    protected int mStemStyleCode;
    protected int mStemSurfaceCode;
    /**
     * Private. It is written by setStemAngle and by restore, and read only through
     * getFieldMeasure(STEM_TAPER_ANGLE_ID).
     */
    private int mStemTaperAngle;
    protected int mOffsetCode;
    protected int mOffsetMeasure;
    protected int mStemLengthCode;
    protected int mStemLengthMeasure;
    protected int mShaftDiamCode;
    protected int mShaftTypeCode;
    protected int mShaftStyleCode;
    protected int mShaftSurfaceCode;
    /**
     * The int and float setters store their argument unchanged. The String setter multiplies the
     * parsed number by 10 to reach this unit.
     */
    protected float mStemExtensionMateDepth;      // tenths of mm
    protected int mSleeveMateDepth;
    protected int mShaftLengthCode;
    /**
     * Every ID switch in this class (setField, setFieldUK, getField and the String setter) keys
     * this field by SLEEVE_DIAM_ID. No ID named for the taper is used.
     */
    protected int mSleeveTaperCode;
    protected int mSleeveTaperMeasure;
    /**
     * Readable through getStemTaperMeasure and through getFieldMeasure(SLEEVE_SIZE_ID). It is
     * separate from mStemTaperAngle.
     */
    protected int mStemTaperMeasure;
    protected int mSleeveTypeCode;
    protected int mSleeveStyleCode;
    protected int mSleeveSurfaceCode;
    /**
     * Float so fractional values survive. The String setter uses parseFloatMeasure rather than
     * parseMeasure. getFieldMeasure does not return it, only getInvariantOffsetMeasure does.
     */
    protected float mInvariantOffsetMeasure;
    protected int mShellSizeCode;
    /**
     * Private and without a dedicated getter. It is read back only through
     * getFieldMeasure(SHELL_SIZE_ID).
     */
    private int mShellSizeMeasure;
    protected int mShellProfileCode;
    protected int mShellStyleCode;
    protected int mShellSurfaceCode;

    /**
     * clearSpec is overridable. A subclass override runs here, before the subclass's own field
     * initializers and constructor body.
     */
    public HipProsthesisSpec() {
        clearSpec();
    }

    public void saveObjectArchive(ObjectArchiveStream save) throws IOException, ClassNotFoundException {
        // Wraps the whole object as one archive entry tagged HIPSPEC_ARC.
        save.writeComplexObject(this, HIPSPEC_ARC);
    }

    /**
     * Save custom data from this level to an object archive
     * @param save the output stream
     */
    @Override
    public void saveObjectArchiveData(ObjectArchiveStream save) throws IOException, ClassNotFoundException {
        // Superclass entries are written before this level's. Restore dispatches on each entry's
        // tag, so the order of the writes below need not match the case order there. Each write
        // type must match the read used for the same tag.
        super.saveObjectArchiveData(save);

        save.writeDouble(mNeckAngle, HIPSPEC_NECKANGLE_ARC);

        save.writeInt(mHeadDiameterMeasure, HIPSPEC_HEADDIA_MEAS_ARC);
        save.writeInt(mHeadDiameterCode,    HIPSPEC_HEADDIA_CODE_ARC);
        save.writeInt(mHeadLengthMeasure,   HIPSPEC_HEADLEN_MEAS_ARC);
        save.writeInt(mHeadLengthCode,      HIPSPEC_HEADLEN_CODE_ARC);

        save.writeInt(mStemDiamMeasure,     HIPSPEC_STEMDIA_MEAS_ARC);
        save.writeInt(mStemDiamCode,        HIPSPEC_STEMDIA_CODE_ARC);
        save.writeInt(mStemTypeCode,        HIPSPEC_STEMTYP_CODE_ARC);

        save.writeInt(mStemStyleCode,       HIPSPEC_STEMSTY_CODE_ARC);
        save.writeInt(mStemSurfaceCode,     HIPSPEC_STEMSRF_CODE_ARC);
        save.writeInt(mPlugDiameterMeasure, HIPSPEC_PLUGDIA_MEAS_ARC);
        save.writeInt(mPlugDiameterCode,    HIPSPEC_PLUGDIA_CODE_ARC);
        save.writeInt(mPlugGapMeasure,      HIPSPEC_PLUGGAP_MEAS_ARC);
        save.writeInt(mStemTaperAngle,      HIPSPEC_STEMANGLE_ARC);

        save.writeInt(mOffsetMeasure,       HIPSPEC_STEMOFF_MEAS_ARC);
        save.writeInt(mOffsetCode,          HIPSPEC_STEMOFF_CODE_ARC);

        save.writeInt(mStemLengthMeasure,   HIPSPEC_STEMLEN_MEAS_ARC);
        save.writeInt(mStemLengthCode,      HIPSPEC_STEMLEN_CODE_ARC);

        save.writeInt(mSleeveTaperMeasure,  HIPSPEC_SLEEVETAPER_MEAS_ARC);
        save.writeInt(mStemTaperMeasure,    HIPSPEC_STEMTAPER_MEAS_ARC);
        save.writeInt(mSleeveTaperCode,     HIPSPEC_SLEEVETAPER_CODE_ARC);
        save.writeInt(mSleeveTypeCode,      HIPSPEC_SLEEVETYPE_CODE_ARC);
        save.writeInt(mSleeveStyleCode,     HIPSPEC_SLEEVESTY_CODE_ARC);
        save.writeInt(mSleeveSurfaceCode,   HIPSPEC_SLEEVESRF_CODE_ARC);

        save.writeInt(mShellSizeMeasure,    HIPSPEC_SHELLDIA_MEAS_ARC);
        save.writeInt(mShellSizeCode,       HIPSPEC_SHELLDIA_CODE_ARC);
        save.writeInt(mShellProfileCode,    HIPSPEC_SHELLPROF_CODE_ARC);
        save.writeInt(mShellStyleCode,      HIPSPEC_SHELLSTYLE_CODE_ARC);
        save.writeInt(mShellSurfaceCode,    HIPSPEC_SHELLSURF_CODE_ARC);

        // The two float fields are written with writeFloat. The mate depth always goes out under
        // the _F tag, never under the older int tag.
        save.writeFloat(mInvariantOffsetMeasure, HIPSPEC_INVARIANT_OFFSET_MEAS_ARC);
        save.writeFloat(mStemExtensionMateDepth, HIPSPEC_STEM_EXT_MATE_MEAS_F_ARC);
        save.writeInt(mSleeveMateDepth,     HIPSPEC_SLEEVE_MATE_MEAS_ARC);

        save.writeInt(mShaftDiamCode,       HIPSPEC_STEM_EXT_DIAM_ARC);
        save.writeInt(mShaftTypeCode,       HIPSPEC_STEM_EXT_TYPE_ARC);
        save.writeInt(mShaftStyleCode,      HIPSPEC_STEM_EXT_STYLE_ARC);
        save.writeInt(mShaftSurfaceCode,    HIPSPEC_STEM_EXT_SURFACE_ARC);
        save.writeInt(mShaftLengthCode,     HIPSPEC_STEM_EXT_LENGTH_ARC);
    }

    /**
     * Restore custom data from this level from an object archive
     *
     * @param restore the input stream
     */
    @Override
    public void restoreObjectArchiveData(ObjectRestoreStream restore) throws OptionalDataException, ClassNotFoundException, IOException {
        // Handles one archive entry per call. The current class ID chooses both the field and the
        // read type: double for the neck angle, float for the invariant offset and the _F mate
        // depth, and int for everything else.
        switch (restore.getClassID()) {
            case HIPSPEC_NECKANGLE_ARC: mNeckAngle = restore.readDouble();  break;
            case HIPSPEC_HEADDIA_MEAS_ARC: mHeadDiameterMeasure = restore.readInt();  break;
            case HIPSPEC_HEADDIA_CODE_ARC: mHeadDiameterCode = restore.readInt();  break;
            case HIPSPEC_HEADLEN_MEAS_ARC: mHeadLengthMeasure = restore.readInt();  break;
            case HIPSPEC_HEADLEN_CODE_ARC: mHeadLengthCode = restore.readInt();  break;


            case HIPSPEC_STEMDIA_MEAS_ARC: mStemDiamMeasure = restore.readInt();  break;
            case HIPSPEC_STEMDIA_CODE_ARC: mStemDiamCode = restore.readInt();  break;

            case HIPSPEC_STEMTYP_CODE_ARC: mStemTypeCode = restore.readInt();  break;
            case HIPSPEC_STEMSTY_CODE_ARC: mStemStyleCode = restore.readInt();  break;
            case HIPSPEC_STEMSRF_CODE_ARC: mStemSurfaceCode = restore.readInt();  break;
            case HIPSPEC_PLUGDIA_CODE_ARC: mPlugDiameterCode = restore.readInt();  break;
            case HIPSPEC_PLUGDIA_MEAS_ARC: mPlugDiameterMeasure = restore.readInt();  break;
            case HIPSPEC_PLUGGAP_MEAS_ARC: mPlugGapMeasure = restore.readInt();  break;
            case HIPSPEC_STEMANGLE_ARC: mStemTaperAngle = restore.readInt();  break;

            case HIPSPEC_STEMOFF_CODE_ARC: mOffsetCode = restore.readInt();  break;
            case HIPSPEC_STEMOFF_MEAS_ARC: mOffsetMeasure = restore.readInt();  break;

            case HIPSPEC_STEMLEN_CODE_ARC: mStemLengthCode = restore.readInt();  break;
            case HIPSPEC_STEMLEN_MEAS_ARC: mStemLengthMeasure = restore.readInt();  break;

            case HIPSPEC_SLEEVETAPER_MEAS_ARC: mSleeveTaperMeasure = restore.readInt();  break;
            case HIPSPEC_STEMTAPER_MEAS_ARC: mStemTaperMeasure = restore.readInt();  break;
            case HIPSPEC_SLEEVETAPER_CODE_ARC: mSleeveTaperCode = restore.readInt();  break;
            case HIPSPEC_SLEEVETYPE_CODE_ARC: mSleeveTypeCode = restore.readInt();  break;
            case HIPSPEC_SLEEVESTY_CODE_ARC: mSleeveStyleCode = restore.readInt();  break;
            case HIPSPEC_SLEEVESRF_CODE_ARC: mSleeveSurfaceCode = restore.readInt();  break;

            case HIPSPEC_SHELLDIA_MEAS_ARC: mShellSizeMeasure = restore.readInt();  break;
            case HIPSPEC_SHELLDIA_CODE_ARC: mShellSizeCode = restore.readInt();  break;
            case HIPSPEC_SHELLPROF_CODE_ARC: mShellProfileCode = restore.readInt();  break;
            case HIPSPEC_SHELLSTYLE_CODE_ARC: mShellStyleCode = restore.readInt();  break;
            case HIPSPEC_SHELLSURF_CODE_ARC: mShellSurfaceCode = restore.readInt();  break;

            case HIPSPEC_INVARIANT_OFFSET_MEAS_ARC: mInvariantOffsetMeasure = restore.readFloat();  break;
            // older archives stored the stem extension mate depth as an int
            case HIPSPEC_STEM_EXT_MATE_MEAS_ARC: mStemExtensionMateDepth = restore.readInt();  break;
            // Current archives reach this case, because saveObjectArchiveData writes the float
            // form.
            case HIPSPEC_STEM_EXT_MATE_MEAS_F_ARC: mStemExtensionMateDepth = restore.readFloat();  break;
            case HIPSPEC_SLEEVE_MATE_MEAS_ARC: mSleeveMateDepth = restore.readInt();  break;

            case HIPSPEC_STEM_EXT_DIAM_ARC: mShaftDiamCode = restore.readInt();  break;
            case HIPSPEC_STEM_EXT_TYPE_ARC: mShaftTypeCode = restore.readInt();  break;
            case HIPSPEC_STEM_EXT_STYLE_ARC: mShaftStyleCode = restore.readInt();  break;
            case HIPSPEC_STEM_EXT_SURFACE_ARC: mShaftSurfaceCode = restore.readInt();  break;
            case HIPSPEC_STEM_EXT_LENGTH_ARC: mShaftLengthCode = restore.readInt();  break;
            // Tags not listed here, including those written by super.saveObjectArchiveData, are
            // handed to the superclass to restore.
            default: super.restoreObjectArchiveData(restore);
        }
    }

    public void restoreToAction(Object action) {
    }

    /**
     * Clear values in the prosthesis spec.
     */
	@Override
    public void clearSpec() {
        // DONT_CARE is the value every code field holds after clearing. getField, getFieldMeasure and
        // setFieldUK start from the same value. Measures reset to 0 instead, except the plug gap.
        int cleared = DONT_CARE;
        // With the angle at 0, getNeckLength divides by Math.sin(Math.PI), which is about 1.2e-16
        // rather than exactly 0. Any nonzero offset then yields a very large finite neck length,
        // while a zero offset yields 0.
        mNeckAngle = 0.0;
        mHeadDiameterCode = cleared;
        mHeadLengthCode = cleared;
        mStemDiamCode = cleared;
        mStemTypeCode = cleared;
        mStemStyleCode = cleared;
        mStemSurfaceCode = cleared;
        // mStemTaperAngle is filled by parseMeasure elsewhere but is reset here to the code
        // sentinel rather than to 0. getFieldMeasure(STEM_TAPER_ANGLE_ID) returns DONT_CARE until it is set.
        mStemTaperAngle = cleared;
        mOffsetCode = cleared;
        mStemLengthCode = cleared;
        mSleeveTaperCode = cleared;
        mSleeveTypeCode = cleared;
        mSleeveStyleCode = cleared;
        mSleeveSurfaceCode = cleared;
        mShaftDiamCode = cleared;
        mShaftLengthCode = cleared;
        mShaftTypeCode = cleared;
        mShaftSurfaceCode = cleared;
        mShaftStyleCode = cleared;
        mShellSizeCode = cleared;
        mShellProfileCode = cleared;
        mShellStyleCode = cleared;
        mShellSurfaceCode = cleared;
        mPlugDiameterCode = cleared;

        // Measures reset to 0, so a cleared measure and a cleared code can be told apart when
        // DONT_CARE is not 0.
        mHeadDiameterMeasure = 0;
        mHeadLengthMeasure = 0;
        mStemDiamMeasure = 0;
        mOffsetMeasure = 0;
        mStemLengthMeasure = 0;
        mSleeveTaperMeasure = 0;
        mStemTaperMeasure = 0;
        mShellSizeMeasure = 0;
        mPlugDiameterMeasure = 0;

        // The plug gap starts at 50 rather than 0, so a cleared spec still reports 50 from
        // getFieldMeasure(PLUG_GAP_ID).
        mPlugGapMeasure = 50;
        // The mate depths and the invariant offset also return to zero. None of the three is read
        // by getFieldMeasure.
        mStemExtensionMateDepth = 0;
        mSleeveMateDepth = 0;
        mInvariantOffsetMeasure = 0.0f;
    }

    public void setNeckAngle(double ang) {
        mNeckAngle = ang;
    }

    public void setHeadDiameterCode(int what) {
        mHeadDiameterCode = what;
    }

    /**
     * The head diameter is keyed by SHELL_SOCKET_ID here and in every ID switch. Any exception
     * from the conversion is rethrown as IllegalArgumentException with the original as cause.
     * Because the assignment runs only after the conversion returns, a failure leaves the previous
     * code in place.
     */
    public void setHeadDiameterCode(String what) {
        try {
            mHeadDiameterCode = stringToCodeLocal(SHELL_SOCKET_ID, what);
        } catch (Exception e) {
            throw new IllegalArgumentException("Can't set the Head Diameter to the illegal value: " + what, e);
        }
    }

    public void setHeadDiameterMeasure(int what) {
        mHeadDiameterMeasure = what;
    }

    public void setHeadDiameterMeasure(String what) {
        // Not wrapped like the code setters, so whatever parseMeasure throws reaches the caller
        // unchanged.
        mHeadDiameterMeasure = parseMeasure(what);
    }

    public void setPlugDiameterCode(int what) {
        mPlugDiameterCode = what;
    }

    public void setPlugDiameterCode(String what) {
        try {
            mPlugDiameterCode = stringToCodeLocal(PLUG_DIAM_ID, what);
        } catch (Exception e) {
            throw new IllegalArgumentException("Can't set the Plug Diameter to the illegal value: " + what, e);
        }
    }

    public void setPlugDiameterMeasure(int what) {
        mPlugDiameterMeasure = what;
    }

    public void setPlugDiameterMeasure(String what) {
        mPlugDiameterMeasure = parseMeasure(what);
    }

    public void setPlugGapMeasure(int what) {
        mPlugGapMeasure = what;
    }

    public void setPlugGapMeasure(String what) {
        // Overwrites the nonzero starting value that clearSpec puts in this field.
        mPlugGapMeasure = parseMeasure(what);
    }

    public void setHeadLengthCode(int what) {
        mHeadLengthCode = what;
    }

    public void setHeadLengthCode(String what) {
        try {
            mHeadLengthCode = stringToCodeLocal(HEAD_LENGTH_ID, what);
        } catch (Exception e) {
            throw new IllegalArgumentException("Can't set the Head Length to the illegal value: " + what, e);
        }
    }

    public void setHeadLengthMeasure(int what) {
        mHeadLengthMeasure = what;
    }

    public void setHeadLengthMeasure(String what) {
        mHeadLengthMeasure = parseMeasure(what);
    }

    public void setStemDiamCode(int what) {
        mStemDiamCode = what;
    }
    
    /**
     * Works like setField, but converts the text with stringToCodeUK instead of stringToCodeLocal.
     * It accepts exactly the same 22 field IDs as setField and getField.
     */
    public void setFieldUK(int field_id, String what)
        throws IllegalArgumentException
    {
    
    	int code = DONT_CARE;
        try {
            // The text is converted before the ID is checked. A failed conversion for a valid ID
            // and an unknown ID therefore both surface as the same "Can't set field" exception.
            code = stringToCodeUK(field_id, what);
            switch (field_id)
            {
            case SHELL_SIZE_ID:
            	mShellSizeCode = code;
            	break;
            case SHELL_SOCKET_ID:
            	mHeadDiameterCode = code;
            	break;
            case STEM_DIAM_ID:
            	mStemDiamCode = code;
            	break;
            case STEM_OFFS_ID:
            	mOffsetCode = code;
            	break;
            case HIP_STEM_LENGTH_ID:
            	mStemLengthCode = code;
            	break;
            case STEM_TYPE_ID:
            	mStemTypeCode = code;
            	break;
            case SHELL_PROFILE_ID:
            	mShellProfileCode = code;
            	break;
            case SHELL_STYLE_ID:
            	mShellStyleCode = code;
            	break;
            case SHELL_SURFACE_ID:
            	mShellSurfaceCode = code;
            	break;
            case STEM_SURFACE_ID:
            	mStemSurfaceCode = code;
            	break;
            case STEM_STYLE_ID:
            	mStemStyleCode = code;
            	break;
            case SHAFT_TYPE_ID:
            	mShaftTypeCode = code;
            	break;
            case SHAFT_STYLE_ID:
            	mShaftStyleCode = code;
            	break;
            case SHAFT_SURFACE_ID:
            	mShaftSurfaceCode = code;
            	break;
            case SHAFT_DIAM_ID:
            	mShaftDiamCode = code;
            	break;
            case SHAFT_LENGTH_ID:
            	mShaftLengthCode = code;
            	break;
            case SLEEVE_DIAM_ID:
            	mSleeveTaperCode = code;
            	break;
            case SLEEVE_TYPE_ID:
            	mSleeveTypeCode = code;
            	break;
            case HEAD_LENGTH_ID:
            	mHeadLengthCode = code;
            	break;
            case PLUG_DIAM_ID:
            	mPlugDiameterCode = code;
            	break;
            case SLEEVE_STYLE_ID:
            	mSleeveStyleCode = code;
            	break;
            case SLEEVE_SURFACE_ID:
            	mSleeveSurfaceCode = code;
            	break;
            default:
                // Thrown inside the try, so the catch below rewraps it. Callers see the generic
                // message, with this exception as the cause.
                throw new IllegalArgumentException("Unknown field "+field_id+" with value: " + what);
            }
        } catch (Exception e) {
            throw new IllegalArgumentException("Can't set field "+field_id+" to the illegal value: " + what, e);
        }
    }
    
    /* return a list of the fields that are involved with the shell and head sizes
     */
    protected static int [] getAvailableShellFields()
    {
    	// Builds a new array on each call, so callers may change the returned array without
    	// affecting later calls. The value 2001 appears in this list and in the stem list as well.
    	int [] fields_needed = { 2016, 2015, 
    							2011, 2001,
    							2000 };
    	return fields_needed;
    }
    
    protected static int [] getAvailableStemFields()
    {
    	// Eighteen IDs, also in a new array on each call.
    	int [] fields_needed = { 2002, 2001, 
    		2009, 2104, 2017, 
			2204, 2103, 2206,
			2203, 2100, 2101,
			2207, 2102, 2200,
			2202, 2003, 2018, 2006 
    	};
    	return fields_needed;
    }

    public void setStemDiamCode(String what) {
    	try {
    		// Same pattern as the other code setters: STEM_DIAM_ID selects the list, and on
    		// failure the old code stays.
    		mStemDiamCode = stringToCodeLocal(STEM_DIAM_ID, what);
    	} catch (Exception e) {
    		throw new IllegalArgumentException("Can't set the Stem Diameter to the illegal value: " + what, e);
    	}
    }
    
    public void setStemDiamMeasure(int what) {
        mStemDiamMeasure = what;
    }

    public void setStemDiamMeasure(String what) {
        // Fills the private mStemDiamMeasure, which callers read back through
        // getFieldMeasure(STEM_DIAM_ID).
        mStemDiamMeasure = parseMeasure(what);
    }
    
    public void setShaftDiamCode(int what) {
        mShaftDiamCode = what;
    }
    
    public void setShaftDiamCode(String what) {
        try {
            // SHAFT_DIAM_ID selects the list. The result is kept apart from the stem diameter
            // code.
            mShaftDiamCode = stringToCodeLocal(SHAFT_DIAM_ID, what);
        } catch (Exception e) {
            throw new IllegalArgumentException("Can't set the Shaft Diameter to the illegal value: " + what, e);
        }
    }
    
    public void setShaftLengthCode(int what) {
        mShaftLengthCode = what;
    }
    
    public void setShaftLengthCode(String what) {
        try {
            mShaftLengthCode = stringToCodeLocal(SHAFT_LENGTH_ID, what);
        } catch (Exception e) {
            throw new IllegalArgumentException("Can't set the Shaft Length to the illegal value: " + what, e);
        }
    }
    
    public void setStemAngle(String what) {
        // This stores into mStemTaperAngle, which is read back through getFieldMeasure(STEM_TAPER_ANGLE_ID), not
        // through getStemTaperMeasure.
        mStemTaperAngle = parseMeasure(what);
    }

    public void setStemTypeCode(int what) {
        mStemTypeCode = what;
    }

    public void setStemTypeCode(String what) {
        try {
            mStemTypeCode = stringToCodeLocal(STEM_TYPE_ID, what);
        } catch (Exception e) {
            throw new IllegalArgumentException("Can't set the Stem Type to the illegal value: " + what, e);
        }
    }

    public void setStemStyleCode(int what) {
        mStemStyleCode = what;
    }

    public void setStemStyleCode(String what) {
        try {
            mStemStyleCode = stringToCodeLocal(STEM_STYLE_ID, what);
        } catch (Exception e) {
            throw new IllegalArgumentException("Can't set the Stem Style to the illegal value: " + what, e);
        }
    }

    public void setStemSurfaceCode(int what) {
        mStemSurfaceCode = what;
    }

    public void setStemSurfaceCode(String what) {
        try {
            mStemSurfaceCode = stringToCodeLocal(STEM_SURFACE_ID, what);
        } catch (Exception e) {
            throw new IllegalArgumentException("Can't set the Stem Surface to the illegal value: " + what, e);
        }
    }

    public void setOffsetCode(int what) {
        mOffsetCode = what;
    }

    public void setOffsetCode(String what) {
        try {
            mOffsetCode = stringToCodeLocal(STEM_OFFS_ID, what);
        } catch (Exception e) {
            throw new IllegalArgumentException("Can't set the Stem Offset to the illegal value: " + what, e);
        }
    }

    public void setOffsetMeasure(int what) {
        mOffsetMeasure = what;
    }

    public void setOffsetMeasure(String what) {
        mOffsetMeasure = parseMeasure(what);
    }

    public void setNeckAngle(String degrees) {
        try {
            // The text is taken as degrees in UK number format and stored in radians. For example,
            // "90" becomes about 1.5708 and "120" becomes about 2.0944.
            double angle = Math.toRadians(NumberParser.parseDoubleUK(degrees));
            setNeckAngle(angle);
        } catch (ParseException e) {
            // A parse failure is only reported to the log. No exception reaches the caller and the
            // previous angle stays, unlike the code setters, which throw.
            Log.reportException(e);
        }
    }

    public void setStemLengthCode(int what) {
        mStemLengthCode = what;
    }

    public void setStemLengthCode(String what) {
        try {
            mStemLengthCode = stringToCodeLocal(HIP_STEM_LENGTH_ID, what);
        } catch (Exception e) {
            throw new IllegalArgumentException("Can't set the Stem Length to the illegal value: " + what, e);
        }
    }

    public void setStemLengthMeasure(int what) {
        mStemLengthMeasure = what;
    }
    
    public void setInvariantOffsetMeasure(float what) {
    	mInvariantOffsetMeasure = what;
    }

    public void setStemLengthMeasure(String what) {
        mStemLengthMeasure = parseMeasure(what);
    }
    
    public void setInvariantOffsetMeasure(String what) {
        mInvariantOffsetMeasure = parseFloatMeasure(what);
    }
    


    /**
     * Widens the int to float without the ×10 scaling that the String overload applies.
     */
    public void setStemExtensionMateDepth(int what)
    {
        mStemExtensionMateDepth = what;
    }

    public void setStemExtensionMateDepth(float what)
    {
        mStemExtensionMateDepth = what;
    }

    public void setStemExtensionMateDepth(String what)
    {
    	try
    	{
    		// Converts millimetres typed as text into tenths. For example, "2.5" is stored as
    		// 25.0.
    		mStemExtensionMateDepth = NumberParser.parseFloatUK(what) * 10.0f;
    	} catch (ParseException e) {
            // Logs and keeps the previous depth. Nothing is thrown.
            Log.reportError("HipProsthesisSpec.setStemExtensionMateDepth(" + what + "): Unable to parse as a number");
    	}
    }
    
    public void setShaftTypeCode(int what) {
        mShaftTypeCode = what;
    }

    public void setShaftTypeCode(String what) {
        try {
            mShaftTypeCode = stringToCodeLocal(SHAFT_TYPE_ID, what);
        } catch (Exception e) {
            throw new IllegalArgumentException("Can't set the Shaft Type to the illegal value: " + what, e);
        }
    }

    public void setShaftStyleCode(int what) {
        mShaftStyleCode = what;
    }

    public void setShaftStyleCode(String what) {
        try {
            mShaftStyleCode = stringToCodeLocal(SHAFT_STYLE_ID, what);
        } catch (Exception e) {
            throw new IllegalArgumentException("Can't set the Shaft Style to the illegal value: " + what, e);
        }
    }

    public void setShaftSurfaceCode(int what) {
        mShaftSurfaceCode = what;
    }

    public void setShaftSurfaceCode(String what) {
        try {
            mShaftSurfaceCode = stringToCodeLocal(SHAFT_SURFACE_ID, what);
        } catch (Exception e) {
            throw new IllegalArgumentException("Can't set the Shaft Surface to the illegal value: " + what, e);
        }
    }
    
    public void setSleeveMateDepth(int what)
    {
        mSleeveMateDepth = what;
    }

    public void setSleeveMateDepth(String what)
    {
        // Uses parseMeasure, not the ×10 float parse used for the stem extension depth.
        mSleeveMateDepth = parseMeasure(what);
    }

    public void setSleeveTaperCode(int what)
    {
    	mSleeveTaperCode = what;
    }
    
    public void setSleeveTaperCode(String what)
    {
    	try {
    		// The sleeve taper list is selected by SLEEVE_DIAM_ID, matching the field's key in the
    		// ID switches.
    		mSleeveTaperCode = stringToCodeLocal(SLEEVE_DIAM_ID, what);
    	} catch (Exception e) {
    		throw new IllegalArgumentException("Can't set the Sleeve Taper to the illegal value: " + what, e);
    	}
    }
    
    
    public void setSleeveTypeCode(int what)
    {
    	mSleeveTypeCode = what;
    }
    
    public void setSleeveTypeCode(String what)
    {
    	try {
            mSleeveTypeCode = stringToCodeLocal(SLEEVE_TYPE_ID, what);
        } catch (Exception e) {
            throw new IllegalArgumentException("Can't set the Sleeve Type to the illegal value: " + what, e);
        }
    }
    
    public void setSleeveStyleCode(int what)
    {
    	mSleeveStyleCode = what;
    }
    
    public void setSleeveStyleCode(String what)
    {
    	try {
            mSleeveStyleCode = stringToCodeLocal(SLEEVE_STYLE_ID, what);
        } catch (Exception e) {
            throw new IllegalArgumentException("Can't set the Sleeve Style to the illegal value: " + what, e);
        }
    }

    public void setSleeveSurfaceCode(int what)
    {
    	mSleeveSurfaceCode = what;
    }
    
    public void setSleeveSurfaceCode(String what)
    {
    	try {
            mSleeveSurfaceCode = stringToCodeLocal(SLEEVE_SURFACE_ID, what);
        } catch (Exception e) {
            throw new IllegalArgumentException("Can't set the Sleeve Surface to the illegal value: " + what, e);
        }
    }
    
    
    public void setSleeveTaperMeasure(int what)
    {
        mSleeveTaperMeasure = what;
    }
    
    public void setSleeveTaperMeasure(String what)
    {
        mSleeveTaperMeasure = parseMeasure(what);
    }
    
    public void setStemTaperMeasure(int what)
    {
        mStemTaperMeasure = what;
    }
    
    public void setStemTaperMeasure(String what)
    {
        mStemTaperMeasure = parseMeasure(what);
    }
    
    public void setShellSizeCode(int what)
    {
    	mShellSizeCode = what;
    }
    
    public void setShellSizeCode(String what)
    {
    	try {
    		// After a successful conversion, the shell size code is read back through
    		// getShellSizeCode and getField(SHELL_SIZE_ID).
    		mShellSizeCode = stringToCodeLocal(SHELL_SIZE_ID, what);
    	} catch (Exception e) {
    		throw new IllegalArgumentException("Can't set the Shell Size to the illegal value: " + what, e);
    	}
    }

    public void setShellSizeMeasure(int what)
    {
    	mShellSizeMeasure = what;
    }

    public void setShellSizeMeasure(String what)
    {
    	// Fills the private shell size measure, which getFieldMeasure(SHELL_SIZE_ID) returns.
    	mShellSizeMeasure = parseMeasure(what);
    }
      
    /**
     * Only a String setter exists for the shell profile, style and surface. Integer codes for
     * these fields go in through setField.
     */
    public void setShellProfileCode(String what)
    {
    	try {
    		mShellProfileCode = stringToCodeLocal(SHELL_PROFILE_ID, what);
    	} catch (Exception e) {
    		throw new IllegalArgumentException("Can't set the Shell Profile to the illegal value: " + what, e);
    	}
    }

    public void setShellStyleCode(String what)
    {
    	try {
    		mShellStyleCode = stringToCodeLocal(SHELL_STYLE_ID, what);
    	} catch (Exception e) {
    		throw new IllegalArgumentException("Can't set the Shell Style to the illegal value: " + what, e);
    	}
    }
    
    public void setShellSurfaceCode(String what)
    {
    	try {
    		mShellSurfaceCode = stringToCodeLocal(SHELL_SURFACE_ID, what);
    	} catch (Exception e) {
    		throw new IllegalArgumentException("Can't set the Shell surface to the illegal value: " + what, e);
    	}
    }

    public int getHeadDiameterCode() {
        return mHeadDiameterCode;
    }

    public String getHeadDiameterDisplay() {
        // Uses codeToString rather than codeToStringI18N, as do the plug diameter and head length
        // display getters. The other Display getters use the I18N form.
        return codeToString(SHELL_SOCKET_ID, mHeadDiameterCode);
    }

    public int getHeadDiameterMeasure() {
        return mHeadDiameterMeasure;
    }

    public int getPlugDiameterCode() {
        return mPlugDiameterCode;
    }

    public String getPlugDiameterDisplay() {
        return codeToString(PLUG_DIAM_ID, mPlugDiameterCode);
    }

    public int getPlugDiameterMeasure() {
        return mPlugDiameterMeasure;
    }

    public int getPlugGapMeasure() {
        return mPlugGapMeasure;
    }

    public int getHeadLengthCode() {
        return mHeadLengthCode;
    }

    public String getHeadLengthDisplay() {
        return codeToString(HEAD_LENGTH_ID, mHeadLengthCode);
    }

    public int getHeadLengthMeasure() {
        return mHeadLengthMeasure;
    }

    public int getStemDiamCode() {
        return mStemDiamCode;
    }

    public String getStemDiamDisplay() {
        // Turns the stored code back into display text. The stem diameter list is selected by
        // STEM_DIAM_ID.
        return codeToStringI18N(STEM_DIAM_ID, mStemDiamCode);
    }
    
    public int getStemTypeCode() {
        return mStemTypeCode;
    }

    public String getStemTypeDisplay() {
        return codeToStringI18N(STEM_TYPE_ID, mStemTypeCode);
    }

    public int getStemStyleCode() {
        return mStemStyleCode;
    }

    public String getStemStyleDisplay() {
        return codeToStringI18N(STEM_STYLE_ID, mStemStyleCode);
    }
    
    public int getStemSurfaceCode() {
        return mStemSurfaceCode;
    }

    public String getStemSurfaceDisplay() {
        return codeToStringI18N(STEM_SURFACE_ID, mStemSurfaceCode);
    }
    
    public int getOffsetCode() {
        return mOffsetCode;
    }

    public String getOffsetDisplay() {
        return codeToStringI18N(STEM_OFFS_ID, mOffsetCode);
    }

    public int getOffsetMeasure() {
        return mOffsetMeasure;
    }

    public int getStemLengthCode() {
        return mStemLengthCode;
    }

    public String getStemLengthDisplay() {
        return codeToStringI18N(HIP_STEM_LENGTH_ID, mStemLengthCode);
    }

    public int getStemLengthMeasure() {
        return mStemLengthMeasure;
    }
    
    public float getInvariantOffsetMeasure() {
        return mInvariantOffsetMeasure;
    }
    
    public String getSleeveTaperDisplay()
    {
    	// Sleeve taper text comes from the SLEEVE_DIAM_ID list, the same key the setters use.
    	return codeToStringI18N(SLEEVE_DIAM_ID, mSleeveTaperCode);
    }
    
    public int getSleeveTaperCode()
    {
    	return mSleeveTaperCode;
    }
    
    public int getSleeveTypeCode()
    {
    	return mSleeveTypeCode;
    }
    
    public String getSleeveTypeDisplay()
    {
    	return codeToStringI18N(SLEEVE_TYPE_ID, mSleeveTypeCode);
    }
    
    public int getSleeveStyleCode()
    {
    	return mSleeveStyleCode;
    }
    
    public int getSleeveSurfaceCode()
    {
    	return mSleeveSurfaceCode;
    }


    public int getStemTaperMeasure()
    {
        // Returns mStemTaperMeasure, not mStemTaperAngle, which setStemAngle fills.
        return mStemTaperMeasure;
    }

    public float getStemExtensionMateDepth()
    {
        // Returned in tenths of a millimetre, whatever overload set it.
        return mStemExtensionMateDepth;
    }

    public int getShaftDiamCode()
    {
    	return mShaftDiamCode;
    }
    
    public int getShaftLengthCode()
    {
    	return mShaftLengthCode;
    }
    
    public String getShaftDiamDisplay()
    {
    	return codeToStringI18N(SHAFT_DIAM_ID, mShaftDiamCode);
    }
    
    public String getShaftLengthDisplay()
    {
    	return codeToStringI18N(SHAFT_LENGTH_ID, mShaftLengthCode);
    }
    
    public int getShaftTypeCode()
    {
    	return mShaftTypeCode;
    }
    
    public String getShaftTypeDisplay()
    {
    	return codeToStringI18N(SHAFT_TYPE_ID, mShaftTypeCode);
    }
    
    public int getShaftStyleCode()
    {
    	return mShaftStyleCode;
    }
    
    public String getShaftStyleDisplay()
    {
    	return codeToStringI18N(SHAFT_STYLE_ID, mShaftStyleCode);
    }
    
    public int getShaftSurfaceCode()
    {
    	return mShaftSurfaceCode;
    }
    
    public String getShaftSurfaceDisplay()
    {
    	return codeToStringI18N(SHAFT_SURFACE_ID, mShaftSurfaceCode);
    }
    
    public int getSleeveMateDepth() {
        return mSleeveMateDepth;
    }

    public int getShellProfileCode()
    {
    	return mShellProfileCode;
    }
    
    public String getShellProfileDisplay()
    {
    	return codeToStringI18N(SHELL_PROFILE_ID, mShellProfileCode);
    }
    
    public int getShellStyleCode()
    {
    	return mShellStyleCode;
    }
    
    public String getShellStyleDisplay()
    {
    	return codeToStringI18N(SHELL_STYLE_ID, mShellStyleCode);
    }
    
    public int getShellSurfaceCode()
    {
    	return mShellSurfaceCode;
    }
    
    public String getShellSurfaceDisplay()
    {
    	return codeToStringI18N(SHELL_SURFACE_ID, mShellSurfaceCode);
    }
    
    public int getShellSizeCode()
    {
    	return mShellSizeCode;
    }
        
    public String getShellSizeDisplay()
    {
    	return codeToStringI18N(SHELL_SIZE_ID, mShellSizeCode);
    }

    public double getNeckLength()
    {
        // length = offset / sin(180 degrees - neck angle)
    	return Math.abs((mOffsetMeasure/10.0) / Math.sin(Math.PI - mNeckAngle));
    }
    
    public double getNeckAngle()
    {
    	return mNeckAngle;
    }

	@Override
    public int getField(int field_id) throws IllegalArgumentException 
    {
    	int ret_val = DONT_CARE;
    	
    	// Returns only Code fields. The set of 22 IDs accepted here is the same as in setField and
    	// setFieldUK.
    	switch (field_id)
    	{
    	case SHELL_SIZE_ID:
    		ret_val = mShellSizeCode;
    		break;
        case SHELL_SOCKET_ID:
        	ret_val = mHeadDiameterCode;
        	break;
        case STEM_DIAM_ID:
        	ret_val = mStemDiamCode;
        	break;
        case STEM_OFFS_ID:
        	ret_val = mOffsetCode;
        	break;
        case HIP_STEM_LENGTH_ID:
        	ret_val = mStemLengthCode;
        	break;
        case STEM_TYPE_ID:
        	ret_val = mStemTypeCode;
        	break;
        case SHELL_PROFILE_ID:
        	ret_val = mShellProfileCode;
        	break;
        case SHELL_STYLE_ID:
        	ret_val = mShellStyleCode;
        	break;
        case SHELL_SURFACE_ID:
        	ret_val = mShellSurfaceCode;
        	break;
        case STEM_SURFACE_ID:
        	ret_val = mStemSurfaceCode;
        	break;
        case STEM_STYLE_ID:
        	ret_val = mStemStyleCode;
        	break;
        case SHAFT_DIAM_ID:
        	ret_val = mShaftDiamCode;
        	break;
        case SHAFT_TYPE_ID:
        	ret_val = mShaftTypeCode;
        	break;
        case SHAFT_STYLE_ID:
        	ret_val = mShaftStyleCode;
        	break;
        case SHAFT_SURFACE_ID:
        	ret_val = mShaftSurfaceCode;
        	break;
        case SHAFT_LENGTH_ID:
        	ret_val = mShaftLengthCode;
        	break;
        case SLEEVE_DIAM_ID:
        	ret_val = mSleeveTaperCode;
        	break;
        case SLEEVE_TYPE_ID:
        	ret_val = mSleeveTypeCode;
        	break;
        case HEAD_LENGTH_ID:
        	ret_val = mHeadLengthCode;
        	break;
        case PLUG_DIAM_ID:
        	ret_val = mPlugDiameterCode;
        	break;
        case SLEEVE_STYLE_ID:
        	ret_val = mSleeveStyleCode;
        	break;
        case SLEEVE_SURFACE_ID:
        	ret_val = mSleeveSurfaceCode;
        	break;
        default:
            // An unknown ID throws here, whereas getFieldMeasure returns DONT_CARE for one.
            throw new IllegalArgumentException("HipProsthesisSpec.getField() got an unknown field ID (" + field_id + ")");

    	}
    	
    	return ret_val;
    }

	@Override
    public void setFieldMeasure(String meas, final int id)
    {
        // Always throws, whatever the arguments. Measures must be set through the typed setters
        // such as setStemDiamMeasure.
        throw new IllegalStateException("feature not implemented.");
    }

	@Override
    public void setFieldMeasure(float meas, final int id)
    {
        // The float overload throws in the same way.
        throw new IllegalStateException("feature not implemented.");
    }
	
	@Override
    public int getFieldMeasure(int field_id)
	 {
		// Unlike getField, an unknown id does not throw here. It returns DONT_CARE, the same value a
		// cleared code holds.
		int ret_val = DONT_CARE;
       
		// Only twelve IDs return a stored value. Mate depths, the invariant offset and the neck
		// angle cannot be read through this method.
		switch (field_id)
        {
        case SHELL_SOCKET_ID:
        	ret_val = mHeadDiameterMeasure;
        	break;
        case STEM_DIAM_ID:
        	ret_val = mStemDiamMeasure;
        	break;
        case STEM_OFFS_ID:
        	ret_val = mOffsetMeasure;
        	break;
        // SLEEVE_SIZE_ID reads mStemTaperMeasure, while SLEEVE_DIAM_ID reads mSleeveTaperMeasure.
        case SLEEVE_SIZE_ID:
        	ret_val = mStemTaperMeasure;
        	break;
        case HIP_STEM_LENGTH_ID:
        	ret_val = mStemLengthMeasure;
        	break;
        case SHELL_SIZE_ID:
        	ret_val = mShellSizeMeasure;
        	break;
        case HEAD_LENGTH_ID:
        	ret_val = mHeadLengthMeasure;
        	break;
        case PLUG_DIAM_ID:
        	ret_val = mPlugDiameterMeasure;
        	break;
        case SLEEVE_DIAM_ID:
        	ret_val = mSleeveTaperMeasure;
        	break;
        case STEM_TAPER_ANGLE_ID:
        	ret_val = mStemTaperAngle;
        	break;
        case SHAFT_DIAM_ID:
        	ret_val = mStemDiamMeasure;
        	break;
        case PLUG_GAP_ID:
        	// A cleared spec returns 50 here.
        	ret_val = mPlugGapMeasure;
        	break;
            
        default:
        	break;
        }
        
		return ret_val;
	 }

    /**
     * Sets the code of the field with the given ID.
     *
     * @param field_id the field ID.
     * @param value the code to set for this field.
     * @throws IllegalArgumentException when an unknown field ID is encountered.
     */
	@Override
	public void setField(int field_id, int value) throws IllegalArgumentException 
    {
    	// The value is stored exactly as given. Unlike the String setters, no list lookup or
    	// conversion checks it.
    	switch (field_id)
    	{
    	case SHELL_SIZE_ID:
    		mShellSizeCode = value;
    		break;
        case SHELL_SOCKET_ID:
        	mHeadDiameterCode = value;
        	break;
        case STEM_DIAM_ID:
        	mStemDiamCode = value;
        	break;
        case STEM_OFFS_ID:
        	mOffsetCode = value;
        	break;
        case HIP_STEM_LENGTH_ID:
        	mStemLengthCode = value;
        	break;
        case STEM_TYPE_ID:
        	mStemTypeCode = value;
        	break;
        case SHELL_PROFILE_ID:
        	mShellProfileCode = value;
        	break;
        case SHELL_STYLE_ID:
        	mShellStyleCode = value;
        	break;
        case SHELL_SURFACE_ID:
        	mShellSurfaceCode = value;
        	break;
        case STEM_SURFACE_ID:
        	mStemSurfaceCode = value;
        	break;
        case STEM_STYLE_ID:
        	mStemStyleCode = value;
        	break;
        case SHAFT_TYPE_ID:
        	mShaftTypeCode = value;
        	break;
        case SHAFT_STYLE_ID:
        	mShaftStyleCode = value;
        	break;
        case SHAFT_SURFACE_ID:
        	mShaftSurfaceCode = value;
        	break;
        case SHAFT_DIAM_ID:
        	mShaftDiamCode = value;
        	break;
        case SHAFT_LENGTH_ID:
        	mShaftLengthCode = value;
        	break;
        case SLEEVE_DIAM_ID:
        	mSleeveTaperCode = value;
        	break;
        case SLEEVE_TYPE_ID:
        	mSleeveTypeCode = value;
        	break;
        case HEAD_LENGTH_ID:
        	mHeadLengthCode = value;
        	break;
        case PLUG_DIAM_ID:
        	mPlugDiameterCode = value;
        	break;
        case SLEEVE_STYLE_ID:
        	mSleeveStyleCode = value;
        	break;
        case SLEEVE_SURFACE_ID:
        	mSleeveSurfaceCode = value;
        	break;
        default:
            throw new IllegalArgumentException("HipProsthesisSpec.setField() got an unknown field ID (" + field_id + ")");
    	}
    			
    }
	
	@Override
	protected boolean sameSpec(ProsthesisSpec op)
    {
    	boolean return_value = true;
    	// instanceof is false for null, so a null or non-hip spec compares as different without a
    	// cast.
    	if ((op instanceof HipProsthesisSpec) == false) return_value = false;
        if (return_value)
        {
        	HipProsthesisSpec temp = (HipProsthesisSpec)op;
            // Compares the 22 codes through their public getters, so a subclass that overrides a
            // getter changes what is compared. Measures, the neck angle, the mate depths and the
            // invariant offset never affect the result.
            return_value = (getStemDiamCode() == temp.getStemDiamCode()) &&
                           (getStemTypeCode() == temp.getStemTypeCode()) &&
                           (getStemStyleCode() == temp.getStemStyleCode()) &&
                           (getStemSurfaceCode() == temp.getStemSurfaceCode()) &&
                           (getOffsetCode() == temp.getOffsetCode()) &&
                           (getStemLengthCode() == temp.getStemLengthCode()) &&
                           (getShaftDiamCode() == temp.getShaftDiamCode()) &&
                           (getShaftLengthCode() == temp.getShaftLengthCode()) &&
                           (getShaftTypeCode() == temp.getShaftTypeCode()) &&
                           (getShaftStyleCode() == temp.getShaftStyleCode()) &&
                           (getShaftSurfaceCode() == temp.getShaftSurfaceCode()) &&
                           (getHeadDiameterCode() == temp.getHeadDiameterCode()) &&
                           (getHeadLengthCode() == temp.getHeadLengthCode()) &&
                           (getPlugDiameterCode() == temp.getPlugDiameterCode()) &&
                           (getSleeveTaperCode() == temp.getSleeveTaperCode()) &&
                           (getShellSizeCode() == temp.getShellSizeCode()) &&
                           (getShellProfileCode() == temp.getShellProfileCode()) &&
                           (getShellStyleCode() == temp.getShellStyleCode()) &&
                           (getShellSurfaceCode() == temp.getShellSurfaceCode()) && 
                           (getSleeveTypeCode() == temp.getSleeveTypeCode()) &&
                           (getSleeveStyleCode() == temp.getSleeveStyleCode()) &&
                           (getSleeveSurfaceCode() == temp.getSleeveSurfaceCode());
        }
        return return_value;
    }
    
}
