/*
 * Holds the specification of a hip resurfacing head and cup as plain int fields: ten codes picked
 * from lists and three measures. Callers address each field by a field ID. setField, setFieldUK
 * and the string setField write codes, and setFieldMeasure writes measures. getField and
 * getFieldMeasure read them back, each through a switch over the same IDs. clearSpec, run by the
 * constructor, sets each code to DONT_CARE and each measure to zero. saveObjectArchiveData writes
 * every field as a tagged int after the superclass data, and restoreObjectArchiveData is called
 * once per tagged item, storing the int in the field that tag names; sameSpec compares only the
 * codes.
 */
package com.dranora.ortho.joint.hip.resurface;

import com.dranora.archive.ObjectArchiveStream;
import com.dranora.archive.ObjectRestoreStream;
import com.dranora.gui.fields.NumberParser;
import com.dranora.ortho.env.Log;
import com.dranora.ortho.manufacturer.ProsthesisSpec;

import java.io.IOException;
import java.io.OptionalDataException;
import java.text.ParseException;

/**
 * Superclass for hip resurfacing prosthesis specifications.
 */
public abstract class HipRsfProsthesisSpec extends ProsthesisSpec {
    /**
     * Both setFieldMeasure overloads multiply by ten and then truncate, so an input of 12.34
     * becomes 123.4 and is stored as 123.
     */
    protected int mHeadRadiusMeasure;
    /**
     * Coverage measures, here and in mCupCoverageMeasure, keep only the whole part of the parsed
     * value, so 87.9 is stored as 87.
     */
    protected int mHeadCoverageMeasure;
    /**
     * Codes are written through setField and read through getField, and clearSpec resets each of
     * them to DONT_CARE.
     */
    protected int mHeadSizeCode;
    protected int mHeadLengthCode;
    protected int mHeadTypeCode;
    protected int mHeadStyleCode;
    protected int mHeadSurfaceCode;
    protected int mCupCoverageMeasure;
    protected int mCupSizeCode;
    protected int mCupLengthCode;
    protected int mCupTypeCode;
    protected int mCupStyleCode;
    protected int mCupSurfaceCode;

    public HipRsfProsthesisSpec() {
        clearSpec();
    }

    /**
     * Parses meas with NumberParser.parseDoubleUK and stores it for the head radius, head coverage
     * or cup coverage ID. A parse failure is logged and leaves the field unchanged. Any other ID
     * throws IllegalArgumentException, which escapes because the catch takes only ParseException.
     */
    @Override
    public void setFieldMeasure(String meas, int fieldID) {
        try {
            switch (fieldID) {
                case FEMRSFHEAD_RADIUS_ID:
                    // head radius is stored in tenths of a millimetre
                    mHeadRadiusMeasure = (int) (10.0 * NumberParser.parseDoubleUK(meas));
                    break;
                case FEMRSFHEAD_COVERAGE_ID:
                    mHeadCoverageMeasure = (int) NumberParser.parseDoubleUK(meas);
                    break;
                case FEMRSFCUP_COVERAGE_ID:
                    mCupCoverageMeasure = (int) NumberParser.parseDoubleUK(meas);
                    break;
                default:
                    throw new IllegalArgumentException(
                            "HipRsfProsthesisSpec.setFieldMeasure() got an unknown field ID (" +
                                    fieldID + ")");
            }
        } catch (ParseException ex) {
            Log.reportException(ex);
        }
    }

    /**
     * Uses the same mapping as the String overload but skips parsing, and scales and truncates the
     * same way, so 25.5f gives 255 for the head radius.
     */
    @Override
    public void setFieldMeasure(float meas, int fieldID) {
        switch (fieldID) {
            case FEMRSFHEAD_RADIUS_ID:
                mHeadRadiusMeasure = (int) (10 * meas);
                break;
            case FEMRSFHEAD_COVERAGE_ID:
                mHeadCoverageMeasure = (int) meas;
                break;
            case FEMRSFCUP_COVERAGE_ID:
                mCupCoverageMeasure = (int) meas;
                break;
            default:
                throw new IllegalArgumentException(
                        "HipRsfProsthesisSpec.setFieldMeasure() got an unknown field ID (" +
                                fieldID + ")");
        }
    }

    public void restoreToAction(Object o) {
    }

    public void saveObjectArchive(ObjectArchiveStream save) throws IOException, ClassNotFoundException {
        save.writeComplexObject(this, HIP_RSF_SPEC_ARC);
    }

    /**
     * Writes the superclass data first, then each field as an int under its own tag. Restore
     * dispatches by tag, not by position, so the write order may change. Each tag here must still
     * match the case restoreObjectArchiveData uses for the same field, or the value lands in
     * another field or is handed to the superclass.
     */
    @Override
    public void saveObjectArchiveData(ObjectArchiveStream save) throws IOException, ClassNotFoundException {
        super.saveObjectArchiveData(save);
        save.writeInt(mHeadRadiusMeasure, HIP_RSF_SPEC_HEADRAD_MEAS_ARC);
        save.writeInt(mHeadSizeCode, HIP_RSF_SPEC_HEADSIZE_CODE_ARC);
        save.writeInt(mHeadLengthCode, HIP_RSF_SPEC_HEADLENGTH_CODE_ARC);
        save.writeInt(mHeadTypeCode, HIP_RSF_SPEC_HEADTYPE_CODE_ARC);
        // The head style and surface tags are written as bare numbers, and they must stay equal to
        // the numbers in the matching restore cases.
        save.writeInt(mHeadStyleCode, 6000356);
        save.writeInt(mHeadSurfaceCode, 6000355);
        save.writeInt(mHeadCoverageMeasure, HIP_RSF_SPEC_HEADCOVERAGE_MEAS_ARC);
        save.writeInt(mCupSizeCode, HIP_RSF_SPEC_CUPSIZE_CODE_ARC);
        save.writeInt(mCupLengthCode, HIP_RSF_SPEC_CUPLENGTH_CODE_ARC);
        save.writeInt(mCupTypeCode, HIP_RSF_SPEC_CUPTYPE_CODE_ARC);
        save.writeInt(mCupStyleCode, HIP_RSF_SPEC_CUPSTYLE_CODE_ARC);
        save.writeInt(mCupSurfaceCode, HIP_RSF_SPEC_CUPSURFACE_CODE_ARC);
        save.writeInt(mCupCoverageMeasure, HIP_RSF_SPEC_CUPCOVERAGE_MEAS_ARC);
    }

    /**
     * Called with the stream at one tagged item. The class ID picks the field and readInt fills
     * it. Any tag not listed goes to the superclass, so the superclass fields written into the
     * same stream are restored too.
     */
    @Override
    public void restoreObjectArchiveData(ObjectRestoreStream restore) throws OptionalDataException, ClassNotFoundException, IOException {
        switch (restore.getClassID()) {
            case HIP_RSF_SPEC_HEADRAD_MEAS_ARC:
                mHeadRadiusMeasure = restore.readInt();
                break;
            case HIP_RSF_SPEC_HEADSIZE_CODE_ARC:
                mHeadSizeCode = restore.readInt();
                break;
            case HIP_RSF_SPEC_HEADTYPE_CODE_ARC:
                mHeadTypeCode = restore.readInt();
                break;
            case HIP_RSF_SPEC_HEADLENGTH_CODE_ARC:
                mHeadLengthCode = restore.readInt();
                break;
            case 6000355:
                mHeadSurfaceCode = restore.readInt();
                break;
            case 6000356:
                mHeadStyleCode = restore.readInt();
                break;
            case HIP_RSF_SPEC_HEADCOVERAGE_MEAS_ARC:
                mHeadCoverageMeasure = restore.readInt();
                break;
            case HIP_RSF_SPEC_CUPSIZE_CODE_ARC:
                mCupSizeCode = restore.readInt();
                break;
            case HIP_RSF_SPEC_CUPTYPE_CODE_ARC:
                mCupTypeCode = restore.readInt();
                break;
            case HIP_RSF_SPEC_CUPLENGTH_CODE_ARC:
                mCupLengthCode = restore.readInt();
                break;
            case HIP_RSF_SPEC_CUPSTYLE_CODE_ARC:
                mCupStyleCode = restore.readInt();
                break;
            case HIP_RSF_SPEC_CUPSURFACE_CODE_ARC:
                mCupSurfaceCode = restore.readInt();
                break;
            case HIP_RSF_SPEC_CUPCOVERAGE_MEAS_ARC:
                mCupCoverageMeasure = restore.readInt();
                break;
            default:
                super.restoreObjectArchiveData(restore);
                break;
        }
    }

    /**
     * Resets every field, so two specs that have both just been cleared compare equal in sameSpec
     * because each code holds DONT_CARE.
     */
    @Override
    public void clearSpec() {
        // DONT_CARE marks a code that has not been set
        mHeadSizeCode = DONT_CARE;
        mHeadLengthCode = DONT_CARE;
        mHeadTypeCode = DONT_CARE;
        mHeadStyleCode = DONT_CARE;
        mHeadSurfaceCode = DONT_CARE;

        mCupSizeCode = DONT_CARE;
        mCupLengthCode = DONT_CARE;
        mCupTypeCode = DONT_CARE;
        mCupStyleCode = DONT_CARE;
        mCupSurfaceCode = DONT_CARE;

        // Measures reset to 0, not DONT_CARE, so an unset measure reads as zero.
        mHeadRadiusMeasure = 0;
        mHeadCoverageMeasure = 0;
        mCupCoverageMeasure = 0;
    }

    /**
     * Returns codes only. The radius and coverage IDs are not listed, so they throw
     * IllegalArgumentException like any unknown ID, and measures must be read with
     * getFieldMeasure.
     */
    @Override
    public int getField(int fieldID) throws IllegalArgumentException {
        switch (fieldID) {
            case FEMRSFHEAD_SIZE_ID:
                return mHeadSizeCode;
            case FEMRSFHEAD_STYLE_ID:
                return mHeadStyleCode;
            case FEMRSFHEAD_TYPE_ID:
                return mHeadTypeCode;
            case FEMRSFHEAD_SURFACE_ID:
                return mHeadSurfaceCode;
            case FEMRSFHEAD_LENGTH_ID:
                return mHeadLengthCode;
            case FEMRSFCUP_SIZE_ID:
                return mCupSizeCode;
            case FEMRSFCUP_STYLE_ID:
                return mCupStyleCode;
            case FEMRSFCUP_TYPE_ID:
                return mCupTypeCode;
            case FEMRSFCUP_SURFACE_ID:
                return mCupSurfaceCode;
            case FEMRSFCUP_LENGTH_ID:
                return mCupLengthCode;
            default:
                throw new IllegalArgumentException(
                        "HipRsfProsthesisSpec.getField() got an unknown field ID (" + fieldID + ")");
        }
    }

    /**
     * Lists ten field IDs as literal numbers, the same count as the codes that getField and
     * setField accept.
     */
    static protected int[] getAvailableFields() {
        return new int[]{2500,
                2504,
                2503,
                2505,
                2506,
                2550,
                2554,
                2553,
                2555,
                2556};
    }

    /**
     * The head size ID shares a case with the head radius ID, so asking for the size's measure
     * returns the stored radius in tenths of a millimetre. A cup radius ID is not listed and falls
     * to the default.
     */
    @Override
    public int getFieldMeasure(int fieldID) {
        switch (fieldID) {
            case FEMRSFHEAD_RADIUS_ID:
            case FEMRSFHEAD_SIZE_ID:
                return mHeadRadiusMeasure;
            case FEMRSFHEAD_COVERAGE_ID:
                return mHeadCoverageMeasure;
            case FEMRSFCUP_COVERAGE_ID:
                return mCupCoverageMeasure;
            default:
                // Unknown IDs return the DONT_CARE marker instead of throwing, unlike getField() and
                // setField().
                return DONT_CARE;
        }
    }

    /**
     * Stores the code as given, with no range check. Passing DONT_CARE marks the field unset
     * again, and an unknown ID throws.
     */
    @Override
    public void setField(int fieldID, int code) throws IllegalArgumentException {
        switch (fieldID) {
            case FEMRSFHEAD_SIZE_ID:
                mHeadSizeCode = code;
                break;
            case FEMRSFHEAD_STYLE_ID:
                mHeadStyleCode = code;
                break;
            case FEMRSFHEAD_TYPE_ID:
                mHeadTypeCode = code;
                break;
            case FEMRSFHEAD_SURFACE_ID:
                mHeadSurfaceCode = code;
                break;
            case FEMRSFHEAD_LENGTH_ID:
                mHeadLengthCode = code;
                break;
            case FEMRSFCUP_SIZE_ID:
                mCupSizeCode = code;
                break;
            case FEMRSFCUP_STYLE_ID:
                mCupStyleCode = code;
                break;
            case FEMRSFCUP_TYPE_ID:
                mCupTypeCode = code;
                break;
            case FEMRSFCUP_SURFACE_ID:
                mCupSurfaceCode = code;
                break;
            case FEMRSFCUP_LENGTH_ID:
                mCupLengthCode = code;
                break;
            default:
                throw new IllegalArgumentException(
                        "HipRsfProsthesisSpec.setField() got an unknown field ID (" + fieldID + ")");
        }
    }

    /**
     * Converts val to a code with stringToCodeLocal and stores it with setField. Any exception
     * from either step, including one for an unknown ID, is rethrown as an
     * IllegalArgumentException that keeps the cause and names the field and value.
     */
    public void setField(int fieldID, String val) throws IllegalArgumentException {
        try {
            setField(fieldID, stringToCodeLocal(fieldID, val));
        } catch (Exception ex) {
            throw new IllegalArgumentException("Can't set field " + fieldID + " to the illegal value: " + val, ex);
        }
    }

    /**
     * Works like setField(int, String) but converts with stringToCodeUK, and it is the form that
     * HipRsfTemplateLib.makeRecord uses for values read from library records.
     */
    public void setFieldUK(int fieldID, String val) throws IllegalArgumentException {
        try {
            setField(fieldID, stringToCodeUK(fieldID, val));
        } catch (Exception ex) {
            throw new IllegalArgumentException("Can't set field " + fieldID + " to the illegal value: " + val, ex);
        }
    }

    /**
     * Compares the ten codes and ignores the measures, so two specs that differ only in radius or
     * coverage count as the same. rawSpec must be a HipRsfProsthesisSpec, or the cast throws
     * ClassCastException.
     */
    @Override
    protected boolean sameSpec(ProsthesisSpec rawSpec) {
        HipRsfProsthesisSpec spec = (HipRsfProsthesisSpec) rawSpec;
        boolean equal = (mHeadSizeCode == spec.mHeadSizeCode)
                && (mHeadLengthCode == spec.mHeadLengthCode)
                && (mHeadTypeCode == spec.mHeadTypeCode)
                && (mHeadStyleCode == spec.mHeadStyleCode)
                && (mHeadSurfaceCode == spec.mHeadSurfaceCode)
                && (mCupSizeCode == spec.mCupSizeCode)
                && (mCupLengthCode == spec.mCupLengthCode)
                && (mCupTypeCode == spec.mCupTypeCode)
                && (mCupStyleCode == spec.mCupStyleCode)
                && (mCupSurfaceCode == spec.mCupSurfaceCode);
        return equal;
    }
}
