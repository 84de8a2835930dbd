/*
 * Stores the component codes chosen for an elbow resurfacing prosthesis: size, length, type, style
 * and surface codes for a head and a body on each of the proximal and distal sides, two head
 * offsets kept as integers ten times the given number, and one mate point per head. Callers read
 * and write codes by field ID through getField and setField, and offsets through getFieldMeasure
 * and setFieldMeasure. The string setters turn text into a code first and then reuse the integer
 * setter. saveObjectArchiveData writes every value under its own tag, and restoreObjectArchiveData
 * puts each tagged value back, handing tags it does not know to ProsthesisSpec. clearSpec, run by
 * the constructor, resets all values to their unset form.
 */
package com.dranora.ortho.joint.elbow.resurface;

import com.dranora.archive.ObjectArchiveStream;
import com.dranora.archive.ObjectRestoreStream;
import com.dranora.gui.fields.NumberParser;
import com.dranora.ortho.geometry.MPoint;
import com.dranora.ortho.manufacturer.ProsthesisSpec;
import com.dranora.util.DebugUtils;

import java.io.IOException;
import java.io.OptionalDataException;
import java.text.ParseException;

/**
 * Holds the head and body component codes for the proximal and distal sides of an elbow
 * resurfacing prosthesis, plus each head's offset and mate point. Every code uses DONT_CARE as its
 * unset value.
 */
public abstract class ElbowRsfProsthesisSpec extends ProsthesisSpec {

    /**
     * Proximal body codes, read and written by field ID in getField and setField; the same size,
     * length, type, style and surface layout repeats for the proximal head and for both distal
     * components below.
     */
    protected int mProximalBodySizeCode;
    protected int mProximalBodyLengthCode;
    protected int mProximalBodyTypeCode;
    protected int mProximalBodyStyleCode;
    protected int mProximalBodySurfaceCode;

    protected int mProximalHeadSizeCode;
    protected int mProximalHeadLengthCode;
    protected int mProximalHeadTypeCode;
    protected int mProximalHeadStyleCode;
    protected int mProximalHeadSurfaceCode;

    protected int mDistalBodySizeCode;
    protected int mDistalBodyLengthCode;
    protected int mDistalBodyTypeCode;
    protected int mDistalBodyStyleCode;
    protected int mDistalBodySurfaceCode;

    protected int mDistalHeadSizeCode;
    protected int mDistalHeadLengthCode;
    protected int mDistalHeadTypeCode;
    protected int mDistalHeadStyleCode;
    protected int mDistalHeadSurfaceCode;

    /**
     * Head offsets are held as ten times the number passed to setFieldMeasure, truncated to an
     * int, so 3.75 is kept as 37. Zero is what toString treats as unset, and getFieldMeasure hands
     * back these scaled values, not the original number.
     */
    protected int mProximalHeadOffsetMM10;
    protected int mDistalHeadOffsetMM10;

    /**
     * clearSpec replaces these with new objects, and the setters below may replace them too.
     * restoreObjectArchiveData writes x and y into whichever object is current, and toString and
     * saving read x and y, so neither may be null when those run.
     */
    protected MPoint mProximalHeadMatePoint;
    protected MPoint mDistalHeadMatePoint;

    /**
     * Calls clearSpec so every code starts as DONT_CARE and both mate points exist before any
     * getter, toString or restore reads them. Because clearSpec can be overridden, a subclass
     * override runs here, before that subclass's own field initializers have run.
     */
    public ElbowRsfProsthesisSpec() {
        super();
        clearSpec();
    }

    @Override
    public String toString() {
        // Lists only the values that are set: codes not equal to DONT_CARE, offsets other than
        // zero, and mate points whose x or y is not 0.0. Each side prints its head codes, then its
        // offset, then its body codes, then its mate point, with the proximal side before the
        // distal side.
        StringBuilder buff = new StringBuilder();

        buff.append("{");
        buff.append(DebugUtils.getClassName(this));
        buff.append(":");

        if (mProximalHeadSizeCode != DONT_CARE) {
            buff.append(" proxHeadSize=");
            buff.append(mProximalHeadSizeCode);
        }
        if (mProximalHeadLengthCode != DONT_CARE) {
            buff.append(" proxHeadLen=");
            buff.append(mProximalHeadLengthCode);
        }
        if (mProximalHeadTypeCode != DONT_CARE) {
            buff.append(" proxHeadTyp=");
            buff.append(mProximalHeadTypeCode);
        }
        if (mProximalHeadStyleCode != DONT_CARE) {
            buff.append(" proxHeadStyl=");
            buff.append(mProximalHeadStyleCode);
        }
        if (mProximalHeadSurfaceCode != DONT_CARE) {
            buff.append(" proxHeadSfce=");
            buff.append(mProximalHeadSurfaceCode);
        }
        if (mProximalHeadOffsetMM10 != 0) {
            buff.append(" proxOffset=");
            // Dividing by 10.0 keeps the tenths, so a stored 37 prints as 3.7.
            buff.append(mProximalHeadOffsetMM10 / 10.0);
        }
        if (mProximalBodySizeCode != DONT_CARE) {
            buff.append(" proxBodySize=");
            buff.append(mProximalBodySizeCode);
        }
        if (mProximalBodyLengthCode != DONT_CARE) {
            buff.append(" proxBodyLen=");
            buff.append(mProximalBodyLengthCode);
        }
        if (mProximalBodyTypeCode != DONT_CARE) {
            buff.append(" proxBodyTyp=");
            buff.append(mProximalBodyTypeCode);
        }
        if (mProximalBodyStyleCode != DONT_CARE) {
            buff.append(" proxBodyStyl=");
            buff.append(mProximalBodyStyleCode);
        }
        if (mProximalBodySurfaceCode != DONT_CARE) {
            buff.append(" proxBodySfce=");
            buff.append(mProximalBodySurfaceCode);
        }
        // A point at exactly 0.0, 0.0 counts as unset and is skipped; otherwise the text comes
        // from MPoint's own toString through StringBuilder.append.
        if (mProximalHeadMatePoint.x != 0.0 || mProximalHeadMatePoint.y != 0.0) {
            buff.append(" proxHeadMatePoint=");
            buff.append(mProximalHeadMatePoint);
        }
        if (mDistalHeadSizeCode != DONT_CARE) {
            buff.append(" distalHeadSize=");
            buff.append(mDistalHeadSizeCode);
        }
        if (mDistalHeadLengthCode != DONT_CARE) {
            buff.append(" distalHeadLen=");
            buff.append(mDistalHeadLengthCode);
        }
        if (mDistalHeadTypeCode != DONT_CARE) {
            buff.append(" distalHeadTyp=");
            buff.append(mDistalHeadTypeCode);
        }
        if (mDistalHeadStyleCode != DONT_CARE) {
            buff.append(" distalHeadStyl=");
            buff.append(mDistalHeadStyleCode);
        }
        if (mDistalHeadSurfaceCode != DONT_CARE) {
            buff.append(" distalHeadSfce=");
            buff.append(mDistalHeadSurfaceCode);
        }
        if (mDistalHeadOffsetMM10 != 0) {
            buff.append(" distalOffset=");
            buff.append(mDistalHeadOffsetMM10 / 10.0);
        }
        if (mDistalBodySizeCode != DONT_CARE) {
            buff.append(" distalBodySize=");
            buff.append(mDistalBodySizeCode);
        }
        if (mDistalBodyLengthCode != DONT_CARE) {
            buff.append(" distalBodyLen=");
            buff.append(mDistalBodyLengthCode);
        }
        if (mDistalBodyTypeCode != DONT_CARE) {
            buff.append(" distalBodyTyp=");
            buff.append(mDistalBodyTypeCode);
        }
        if (mDistalBodyStyleCode != DONT_CARE) {
            buff.append(" distalBodyStyl=");
            buff.append(mDistalBodyStyleCode);
        }
        if (mDistalBodySurfaceCode != DONT_CARE) {
            buff.append(" distalBodySfce=");
            buff.append(mDistalBodySurfaceCode);
        }
        if (mDistalHeadMatePoint.x != 0.0 || mDistalHeadMatePoint.y != 0.0) {
            buff.append(" distalHeadMatePoint=");
            buff.append(mDistalHeadMatePoint);
        }

        return (buff.toString());
    }

    public void restoreToAction(Object action) {
    }

    /********************************************************************
     * Saves this prosthesis spec to permanent storage.
     */
    public void saveObjectArchive(ObjectArchiveStream save) throws IOException, ClassNotFoundException {

        save.writeComplexObject(this, ELBOWRSFSPEC_ARC);
    }

    @Override
    public void saveObjectArchiveData(ObjectArchiveStream save) throws IOException, ClassNotFoundException {
        // Superclass data is written first, then every elbow value under its own tag.
        // restoreObjectArchiveData chooses the target field by tag, not by position, so any new
        // value needs both a write here and a matching case there, under a tag that is not used
        // anywhere else.
        super.saveObjectArchiveData(save);

        save.writeInt(mProximalHeadSizeCode, ELBOWRSFSPEC_PROX_HEAD_SIZE_ARC);
        save.writeInt(mProximalHeadLengthCode, ELBOWRSFSPEC_PROX_HEAD_LENGTH_ARC);
        save.writeInt(mProximalHeadTypeCode, ELBOWRSFSPEC_PROX_HEAD_TYPE_ARC);
        save.writeInt(mProximalHeadStyleCode, ELBOWRSFSPEC_PROX_HEAD_STYLE_ARC);
        save.writeInt(mProximalHeadSurfaceCode, ELBOWRSFSPEC_PROX_HEAD_SURFACE_ARC);
        // The offset is saved as the scaled int, so a restore brings back exactly the stored 37
        // and not a rounded decimal.
        save.writeInt(mProximalHeadOffsetMM10, ELBOWRSFSPEC_PROX_OFFSET_MEAS_ARC);
        save.writeInt(mProximalBodySizeCode, ELBOWRSFSPEC_PROX_BODY_SIZE_ARC);
        save.writeInt(mProximalBodyLengthCode, ELBOWRSFSPEC_PROX_BODY_LENGTH_ARC);
        save.writeInt(mProximalBodyTypeCode, ELBOWRSFSPEC_PROX_BODY_TYPE_ARC);
        save.writeInt(mProximalBodyStyleCode, ELBOWRSFSPEC_PROX_BODY_STYLE_ARC);
        save.writeInt(mProximalBodySurfaceCode, ELBOWRSFSPEC_PROX_BODY_SURFACE_ARC);

        save.writeInt(mDistalHeadSizeCode, ELBOWRSFSPEC_DIST_HEAD_SIZE_ARC);
        save.writeInt(mDistalHeadLengthCode, ELBOWRSFSPEC_DIST_HEAD_LENGTH_ARC);
        save.writeInt(mDistalHeadTypeCode, ELBOWRSFSPEC_DIST_HEAD_TYPE_ARC);
        save.writeInt(mDistalHeadStyleCode, ELBOWRSFSPEC_DIST_HEAD_STYLE_ARC);
        save.writeInt(mDistalHeadSurfaceCode, ELBOWRSFSPEC_DIST_HEAD_SURFACE_ARC);
        save.writeInt(mDistalHeadOffsetMM10, ELBOWRSFSPEC_DIST_OFFSET_MEAS_ARC);
        save.writeInt(mDistalBodySizeCode, ELBOWRSFSPEC_DIST_BODY_SIZE_ARC);
        save.writeInt(mDistalBodyLengthCode, ELBOWRSFSPEC_DIST_BODY_LENGTH_ARC);
        save.writeInt(mDistalBodyTypeCode, ELBOWRSFSPEC_DIST_BODY_TYPE_ARC);
        save.writeInt(mDistalBodyStyleCode, ELBOWRSFSPEC_DIST_BODY_STYLE_ARC);
        save.writeInt(mDistalBodySurfaceCode, ELBOWRSFSPEC_DIST_BODY_SURFACE_ARC);

        // Each mate point is saved as two doubles, with separate tags for x and y. The distal
        // point is written before the proximal one, and restore sets each coordinate on its own.
        save.writeDouble(mDistalHeadMatePoint.x, ELBOWRSFSPEC_DIST_HEAD_MATE_X_CODE_ARC);
        save.writeDouble(mDistalHeadMatePoint.y, ELBOWRSFSPEC_DIST_HEAD_MATE_Y_CODE_ARC);

        save.writeDouble(mProximalHeadMatePoint.x, ELBOWRSFSPEC_PROX_HEAD_MATE_X_CODE_ARC);
        save.writeDouble(mProximalHeadMatePoint.y, ELBOWRSFSPEC_PROX_HEAD_MATE_Y_CODE_ARC);
    }

    @Override
    public void restoreObjectArchiveData(ObjectRestoreStream restore) throws OptionalDataException, ClassNotFoundException, IOException {
        // Each call handles one tagged value: getClassID names the value the stream is on, and the
        // matching case reads it with readInt or readDouble, which must match the type used when
        // it was saved. A tag absent from the archive leaves its field as it was, for example
        // DONT_CARE after construction.
        switch (restore.getClassID()) {
            case ELBOWRSFSPEC_PROX_HEAD_SIZE_ARC:
                mProximalHeadSizeCode = restore.readInt();
                break;
            case ELBOWRSFSPEC_PROX_HEAD_LENGTH_ARC:
                mProximalHeadLengthCode = restore.readInt();
                break;
            case ELBOWRSFSPEC_PROX_HEAD_TYPE_ARC:
                mProximalHeadTypeCode = restore.readInt();
                break;
            case ELBOWRSFSPEC_PROX_HEAD_STYLE_ARC:
                mProximalHeadStyleCode = restore.readInt();
                break;
            case ELBOWRSFSPEC_PROX_HEAD_SURFACE_ARC:
                mProximalHeadSurfaceCode = restore.readInt();
                break;
            case ELBOWRSFSPEC_PROX_OFFSET_MEAS_ARC:
                mProximalHeadOffsetMM10 = restore.readInt();
                break;
            case ELBOWRSFSPEC_PROX_BODY_SIZE_ARC:
                mProximalBodySizeCode = restore.readInt();
                break;
            case ELBOWRSFSPEC_PROX_BODY_LENGTH_ARC:
                mProximalBodyLengthCode = restore.readInt();
                break;
            case ELBOWRSFSPEC_PROX_BODY_TYPE_ARC:
                mProximalBodyTypeCode = restore.readInt();
                break;
            case ELBOWRSFSPEC_PROX_BODY_STYLE_ARC:
                mProximalBodyStyleCode = restore.readInt();
                break;
            case ELBOWRSFSPEC_PROX_BODY_SURFACE_ARC:
                mProximalBodySurfaceCode = restore.readInt();
                break;

            case ELBOWRSFSPEC_DIST_HEAD_SIZE_ARC:
                mDistalHeadSizeCode = restore.readInt();
                break;
            case ELBOWRSFSPEC_DIST_HEAD_LENGTH_ARC:
                mDistalHeadLengthCode = restore.readInt();
                break;
            case ELBOWRSFSPEC_DIST_HEAD_TYPE_ARC:
                mDistalHeadTypeCode = restore.readInt();
                break;
            case ELBOWRSFSPEC_DIST_HEAD_STYLE_ARC:
                mDistalHeadStyleCode = restore.readInt();
                break;
            case ELBOWRSFSPEC_DIST_HEAD_SURFACE_ARC:
                mDistalHeadSurfaceCode = restore.readInt();
                break;
            case ELBOWRSFSPEC_DIST_OFFSET_MEAS_ARC:
                mDistalHeadOffsetMM10 = restore.readInt();
                break;
            case ELBOWRSFSPEC_DIST_BODY_SIZE_ARC:
                mDistalBodySizeCode = restore.readInt();
                break;
            case ELBOWRSFSPEC_DIST_BODY_LENGTH_ARC:
                mDistalBodyLengthCode = restore.readInt();
                break;
            case ELBOWRSFSPEC_DIST_BODY_TYPE_ARC:
                mDistalBodyTypeCode = restore.readInt();
                break;
            case ELBOWRSFSPEC_DIST_BODY_STYLE_ARC:
                mDistalBodyStyleCode = restore.readInt();
                break;
            case ELBOWRSFSPEC_DIST_BODY_SURFACE_ARC:
                mDistalBodySurfaceCode = restore.readInt();
                break;

            // The coordinates are assigned into the existing MPoint instead of a new one, so any
            // object handed out by getDistalHeadMatePoint or passed to setDistalHeadMatePoint
            // changes as well.
            case ELBOWRSFSPEC_DIST_HEAD_MATE_X_CODE_ARC:
                mDistalHeadMatePoint.x = restore.readDouble();
                break;
            case ELBOWRSFSPEC_DIST_HEAD_MATE_Y_CODE_ARC:
                mDistalHeadMatePoint.y = restore.readDouble();
                break;

            case ELBOWRSFSPEC_PROX_HEAD_MATE_X_CODE_ARC:
                mProximalHeadMatePoint.x = restore.readDouble();
                break;
            case ELBOWRSFSPEC_PROX_HEAD_MATE_Y_CODE_ARC:
                mProximalHeadMatePoint.y = restore.readDouble();
                break;

            // Tags not handled here go to ProsthesisSpec, so the superclass's saved values are
            // restored through this same method.
            default:
                super.restoreObjectArchiveData(restore);
                break;
        }

    }

    @Override
    public void clearSpec() {
        // Mark every component code as unset so that no stale value gets processed
        mProximalHeadSizeCode = DONT_CARE;
        mProximalHeadLengthCode = DONT_CARE;
        mProximalHeadTypeCode = DONT_CARE;
        mProximalHeadStyleCode = DONT_CARE;
        mProximalHeadSurfaceCode = DONT_CARE;

        mProximalBodySizeCode = DONT_CARE;
        mProximalBodyLengthCode = DONT_CARE;
        mProximalBodyTypeCode = DONT_CARE;
        mProximalBodyStyleCode = DONT_CARE;
        mProximalBodySurfaceCode = DONT_CARE;

        mDistalHeadSizeCode = DONT_CARE;
        mDistalHeadLengthCode = DONT_CARE;
        mDistalHeadTypeCode = DONT_CARE;
        mDistalHeadStyleCode = DONT_CARE;
        mDistalHeadSurfaceCode = DONT_CARE;

        mDistalBodySizeCode = DONT_CARE;
        mDistalBodyLengthCode = DONT_CARE;
        mDistalBodyTypeCode = DONT_CARE;
        mDistalBodyStyleCode = DONT_CARE;
        mDistalBodySurfaceCode = DONT_CARE;

        // Offsets reset to 0, not DONT_CARE, because 0 is the value toString checks for an unset
        // offset.
        mProximalHeadOffsetMM10 = 0;
        mDistalHeadOffsetMM10 = 0;

        // New MPoint objects replace the old ones instead of zeroing them, so a point obtained
        // earlier from a getter is no longer tied to this spec.
        mProximalHeadMatePoint = new MPoint();
        mDistalHeadMatePoint = new MPoint();
    }

    /*****************************************************************
     * Returns a component code for a particular field.
     *
     * @param fieldID The prosthesis field code.
     *
     * @return The code for the particular component field.
     */
    @Override
    public int getField(int fieldID) throws IllegalArgumentException {
        // Covers only the twenty component code IDs; head offsets are read through getFieldMeasure
        // instead. Any other ID throws IllegalArgumentException with the ID in its message.
        switch (fieldID) {
        case ELBOW_RSF_PROX_HEAD_SIZE_ID:
            return (mProximalHeadSizeCode);
        case ELBOW_RSF_PROX_HEAD_LENGTH_ID:
            return (mProximalHeadLengthCode);
        case ELBOW_RSF_PROX_HEAD_TYPE_ID:
            return (mProximalHeadTypeCode);
        case ELBOW_RSF_PROX_HEAD_STYLE_ID:
            return (mProximalHeadStyleCode);
        case ELBOW_RSF_PROX_HEAD_SURFACE_ID:
            return (mProximalHeadSurfaceCode);

        case ELBOW_RSF_PROX_BODY_SIZE_ID:
            return (mProximalBodySizeCode);
        case ELBOW_RSF_PROX_BODY_LENGTH_ID:
            return (mProximalBodyLengthCode);
        case ELBOW_RSF_PROX_BODY_TYPE_ID:
            return (mProximalBodyTypeCode);
        case ELBOW_RSF_PROX_BODY_STYLE_ID:
            return (mProximalBodyStyleCode);
        case ELBOW_RSF_PROX_BODY_SURFACE_ID:
            return (mProximalBodySurfaceCode);

        case ELBOW_RSF_DIST_HEAD_SIZE_ID:
            return (mDistalHeadSizeCode);
        case ELBOW_RSF_DIST_HEAD_LENGTH_ID:
            return (mDistalHeadLengthCode);
        case ELBOW_RSF_DIST_HEAD_TYPE_ID:
            return (mDistalHeadTypeCode);
        case ELBOW_RSF_DIST_HEAD_STYLE_ID:
            return (mDistalHeadStyleCode);
        case ELBOW_RSF_DIST_HEAD_SURFACE_ID:
            return (mDistalHeadSurfaceCode);

        case ELBOW_RSF_DIST_BODY_SIZE_ID:
            return (mDistalBodySizeCode);
        case ELBOW_RSF_DIST_BODY_LENGTH_ID:
            return (mDistalBodyLengthCode);
        case ELBOW_RSF_DIST_BODY_TYPE_ID:
            return (mDistalBodyTypeCode);
        case ELBOW_RSF_DIST_BODY_STYLE_ID:
            return (mDistalBodyStyleCode);
        case ELBOW_RSF_DIST_BODY_SURFACE_ID:
            return (mDistalBodySurfaceCode);

        default:
            throw new IllegalArgumentException("ElbowRsfProsthesisSpec.getField() got an unknown field ID (" + fieldID + ")");
        }
    }

    @Override
    public int getFieldMeasure(int fieldID) {
        // Returns the stored scaled value, e.g. 37 after a parsed 3.75, and leaves the division by
        // 10 to the caller. Unlike getField, an unknown ID does not throw; it returns DONT_CARE,
        // so callers have to compare the result with DONT_CARE.
        switch (fieldID) {
        case ELBOW_RSF_PROX_HEAD_OFFSET_ID:
            return (mProximalHeadOffsetMM10);

        case ELBOW_RSF_DIST_HEAD_OFFSET_ID:
            return (mDistalHeadOffsetMM10);
        }
        return DONT_CARE;
    }

    /*****************************************************************
     * Sets a component code for a particular field.
     *
     * @param fieldID The prosthesis field code.
     * @param val The code for the particular component field.
     */
    @Override
    public void setField(int fieldID, int val) throws IllegalArgumentException {
        // Stores the value as given, with no range check. Passing DONT_CARE marks the field unset
        // again.
        switch (fieldID) {
        case ELBOW_RSF_PROX_HEAD_SIZE_ID:
            mProximalHeadSizeCode = val;
            break;
        case ELBOW_RSF_PROX_HEAD_LENGTH_ID:
            mProximalHeadLengthCode = val;
            break;
        case ELBOW_RSF_PROX_HEAD_TYPE_ID:
            mProximalHeadTypeCode = val;
            break;
        case ELBOW_RSF_PROX_HEAD_STYLE_ID:
            mProximalHeadStyleCode = val;
            break;
        case ELBOW_RSF_PROX_HEAD_SURFACE_ID:
            mProximalHeadSurfaceCode = val;
            break;

        case ELBOW_RSF_PROX_BODY_SIZE_ID:
            mProximalBodySizeCode = val;
            break;
        case ELBOW_RSF_PROX_BODY_LENGTH_ID:
            mProximalBodyLengthCode = val;
            break;
        case ELBOW_RSF_PROX_BODY_TYPE_ID:
            mProximalBodyTypeCode = val;
            break;
        case ELBOW_RSF_PROX_BODY_STYLE_ID:
            mProximalBodyStyleCode = val;
            break;
        case ELBOW_RSF_PROX_BODY_SURFACE_ID:
            mProximalBodySurfaceCode = val;
            break;

        case ELBOW_RSF_DIST_HEAD_SIZE_ID:
            mDistalHeadSizeCode = val;
            break;
        case ELBOW_RSF_DIST_HEAD_LENGTH_ID:
            mDistalHeadLengthCode = val;
            break;
        case ELBOW_RSF_DIST_HEAD_TYPE_ID:
            mDistalHeadTypeCode = val;
            break;
        case ELBOW_RSF_DIST_HEAD_STYLE_ID:
            mDistalHeadStyleCode = val;
            break;
        case ELBOW_RSF_DIST_HEAD_SURFACE_ID:
            mDistalHeadSurfaceCode = val;
            break;

        case ELBOW_RSF_DIST_BODY_SIZE_ID:
            mDistalBodySizeCode = val;
            break;
        case ELBOW_RSF_DIST_BODY_LENGTH_ID:
            mDistalBodyLengthCode = val;
            break;
        case ELBOW_RSF_DIST_BODY_TYPE_ID:
            mDistalBodyTypeCode = val;
            break;
        case ELBOW_RSF_DIST_BODY_STYLE_ID:
            mDistalBodyStyleCode = val;
            break;
        case ELBOW_RSF_DIST_BODY_SURFACE_ID:
            mDistalBodySurfaceCode = val;
            break;

        // An unknown ID throws here, and the string-based setters below wrap that exception in a
        // new one.
        default:
            throw new IllegalArgumentException("ElbowRsfProsthesisSpec.setField() got an unknown field ID (" + fieldID + ")");
        }
    }

    /*****************************************************************
     * Returns the possible fields of the given type.
     *
     * @return The possible fields of the given type.
     */
    protected static int[] getAvailableFields() {
        // Builds a new array of twenty consecutive values, 2650 through 2669, on each call, so a
        // caller may change its copy without affecting later calls.
        int[] fields = {
                2650,
                2651,
                2652,
                2653,
                2654,
                2655,
                2656,
                2657,
                2658,
                2659,
                2660,
                2661,
                2662,
                2663,
                2664,
                2665,
                2666,
                2667,
                2668,
                2669 };

        return fields;
    }

    /*****************************************************************
     * Sets a component string value for a particular field.
     *
     * @param fieldID The prosthesis field code.
     * @param val The string value for the particular component field.
     */
    public void setField(int fieldID, String val) throws IllegalArgumentException {
        // Turns the text into a code with stringToCodeLocal and stores it through the integer
        // setField. Any exception from either step, whether from bad text or an unknown field ID,
        // is rethrown as one IllegalArgumentException carrying the cause. The field keeps its old
        // value in that case, because nothing is assigned until the conversion succeeds.
        try {
            setField(fieldID, stringToCodeLocal(fieldID, val));
        }
        catch (Exception ex) {
            throw new IllegalArgumentException("Can't set field " + fieldID + " to the illegal value: " + val, ex);
        }
    }

    /*****************************************************************
     * Sets a component string value for a particular field.
     *
     * @param fieldID The prosthesis field code.
     * @param val The string value for the particular component field.
     */
    public void setFieldUK(int fieldID, String val) throws IllegalArgumentException {
        try {
            // Same flow as the setField overload above, but the text is converted with
            // stringToCodeUK.
            setField(fieldID, stringToCodeUK(fieldID, val));
        }
        catch (Exception ex) {
            throw new IllegalArgumentException("Can't set field " + fieldID + " to the illegal value: " + val, ex);
        }
    }

    @Override
    public void setFieldMeasure(String val, int fieldID) throws IllegalArgumentException {
        try {
            switch (fieldID) {
            case ELBOW_RSF_PROX_HEAD_OFFSET_ID:
                // The parsed number is multiplied by 10 and cast to int, which drops any further
                // decimals toward zero: a parsed 3.75 gives 37.5 and is stored as 37, and -1.25
                // gives -12.5 and is stored as -12.
                mProximalHeadOffsetMM10 = (int) (NumberParser.parseDoubleUK(val) * 10.0);
                break;
            case ELBOW_RSF_DIST_HEAD_OFFSET_ID:
                mDistalHeadOffsetMM10 = (int) (NumberParser.parseDoubleUK(val) * 10.0);
                break;
            default:
                // This exception is thrown inside the try but is not a ParseException, so it
                // reaches the caller unwrapped, unlike a parse failure.
                throw new IllegalArgumentException("ElbowRsfProsthesisSpec.setFieldMeasure() got an unknown field ID (" + fieldID
                        + ")");
            }
        }
        catch (ParseException ex) {
            // Unparsable text leaves the offset unchanged and is reported to the caller.
            throw new IllegalArgumentException("Can't set field " + fieldID + " to the illegal value: " + val, ex);
        }
    }

    @Override
    public void setFieldMeasure(float val, int fieldID) throws IllegalArgumentException {
        switch (fieldID) {
        case ELBOW_RSF_PROX_HEAD_OFFSET_ID:
            // Scales in float arithmetic and truncates the same way as the string overload, so
            // 2.5f becomes 25.0f and is stored as 25.
            mProximalHeadOffsetMM10 = (int) (val * 10.0f);
            break;
        case ELBOW_RSF_DIST_HEAD_OFFSET_ID:
            mDistalHeadOffsetMM10 = (int) (val * 10.0f);
            break;
        default:
            throw new IllegalArgumentException("ElbowRsfProsthesisSpec.setFieldMeasure() got an unknown field ID (" + fieldID + ")");
        }
    }

    /*****************************************************************
     * Checks whether this elbow spec is the same as another, comparing the head and body component codes.
     */
    @Override
    protected boolean sameSpec(ProsthesisSpec rawSpec) {
        // The cast throws ClassCastException when rawSpec is not an ElbowRsfProsthesisSpec, so
        // only specs of this family may be passed.
        ElbowRsfProsthesisSpec spec = (ElbowRsfProsthesisSpec) rawSpec;

        // Only the twenty component codes take part in the test; offsets and mate points are not
        // compared, so two specs that differ only in those count as the same.
        return mProximalHeadSizeCode == spec.mProximalHeadSizeCode
                && mProximalHeadLengthCode == spec.mProximalHeadLengthCode
                && mProximalHeadTypeCode == spec.mProximalHeadTypeCode && mProximalHeadStyleCode == spec.mProximalHeadStyleCode
                && mProximalHeadSurfaceCode == spec.mProximalHeadSurfaceCode && mProximalBodySizeCode == spec.mProximalBodySizeCode
                && mProximalBodyLengthCode == spec.mProximalBodyLengthCode && mProximalBodyTypeCode == spec.mProximalBodyTypeCode
                && mProximalBodyStyleCode == spec.mProximalBodyStyleCode && mProximalBodySurfaceCode == spec.mProximalBodySurfaceCode
                && mDistalHeadSizeCode == spec.mDistalHeadSizeCode && mDistalHeadLengthCode == spec.mDistalHeadLengthCode
                && mDistalHeadTypeCode == spec.mDistalHeadTypeCode && mDistalHeadStyleCode == spec.mDistalHeadStyleCode
                && mDistalHeadSurfaceCode == spec.mDistalHeadSurfaceCode && mDistalBodySizeCode == spec.mDistalBodySizeCode
                && mDistalBodyLengthCode == spec.mDistalBodyLengthCode && mDistalBodyTypeCode == spec.mDistalBodyTypeCode
                && mDistalBodyStyleCode == spec.mDistalBodyStyleCode && mDistalBodySurfaceCode == spec.mDistalBodySurfaceCode;
    }

    /**
     * Keeps the given reference as is, so later changes to that object, whether by the caller or
     * by restoreObjectArchiveData, show up in this spec. The argument must not be null, since
     * toString and saveObjectArchiveData read its x and y.
     */
    public void setDistalHeadMatePoint(MPoint matePt) {
        mDistalHeadMatePoint = matePt;
    }

    /**
     * Returns the live object, not a copy, so changing its coordinates changes this spec until
     * clearSpec swaps in a new point.
     */
    public MPoint getDistalHeadMatePoint() {
        return mDistalHeadMatePoint;
    }

    /**
     * Shares the reference in the same way as setDistalHeadMatePoint, with the same rule against
     * null.
     */
    public void setProximalHeadMatePoint(MPoint matePt) {
        mProximalHeadMatePoint = matePt;
    }

    /**
     * Returns the live proximal point, tied to this spec until clearSpec replaces it.
     */
    public MPoint getProximalHeadMatePoint() {
        return mProximalHeadMatePoint;
    }

}
