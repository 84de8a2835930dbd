package com.dranora.ortho.joint.elbow.total;

import com.dranora.archive.ObjectArchiveStream;
import com.dranora.archive.ObjectRestoreStream;
import com.dranora.ortho.manufacturer.ProsthesisSpec;
import com.dranora.util.DebugUtils;

import java.io.IOException;
import java.io.OptionalDataException;

/** Elbow total prosthesis specification
    contains component specification fields common to all
    elbow total prostheses
 */
public abstract class ElbowTotProsthesisSpec extends ProsthesisSpec {

    /**
     * Each code has a field ID (26x0 to 26x4) used by getField and setField, and an archive tag
     * (60005xx) used by save and restore. A new code needs all of these, plus a reset in clearSpec
     * and a test in sameSpec.
     */
    protected int mHumerusSizeCode;
    protected int mHumerusStemLengthCode;
    protected int mHumerusTypeCode;
    protected int mHumerusStyleCode;
    protected int mHumerusSurfaceCode;
    protected int mUlnarSizeCode;
    protected int mUlnarStemLengthCode;
    protected int mUlnarTypeCode;
    protected int mUlnarStyleCode;
    protected int mUlnarSurfaceCode;
    protected int mRadialHeadSizeCode;
    protected int mRadialHeadLengthCode;
    protected int mRadialHeadTypeCode;
    protected int mRadialHeadStyleCode;
    protected int mRadialHeadSurfaceCode;
    protected int mRadialBodySizeCode;
    protected int mRadialBodyLengthCode;
    protected int mRadialBodyTypeCode;
    protected int mRadialBodyStyleCode;
    protected int mRadialBodySurfaceCode;

    /// constructors ///

    public ElbowTotProsthesisSpec() {
        super();
        // Every code starts at DONT_CARE, the unset marker that toString skips. clearSpec is
        // overridable, so a subclass override runs here before that subclass's own field
        // initializers.
        clearSpec();
    }

    /** get a debugging string that describes the contents of the elbow prosthesis spec
     *  @return a debugging string
     */
    @Override
    public String toString() {

        StringBuilder buff = new StringBuilder();

        // print the class type
        buff.append("{");
        buff.append(DebugUtils.getClassName(this));
        buff.append(":");

        // print the component types (DONT_CARE marks an unset code)
        if ( mHumerusSizeCode != DONT_CARE )
        {
            buff.append(" humerusSize=");
            buff.append(mHumerusSizeCode);
        }
        if ( mHumerusStemLengthCode != DONT_CARE )
        {
            buff.append(" humerusLen=");
            buff.append(mHumerusStemLengthCode);
        }
        if ( mHumerusTypeCode != DONT_CARE )
        {
            buff.append(" humerusTyp=");
            buff.append(mHumerusTypeCode);
        }
        if ( mHumerusStyleCode != DONT_CARE )
        {
            buff.append(" humerusStyl=");
            buff.append(mHumerusStyleCode);
        }
        if ( mHumerusSurfaceCode != DONT_CARE )
        {
            buff.append(" humerusSfce=");
            buff.append(mHumerusSurfaceCode);
        }
        if ( mUlnarSizeCode != DONT_CARE )
        {
            buff.append(" ulnarSize=");
            buff.append(mUlnarSizeCode);
        }
        if ( mUlnarStemLengthCode != DONT_CARE )
        {
            buff.append(" ulnarLen=");
            buff.append(mUlnarStemLengthCode);
        }
        if ( mUlnarTypeCode != DONT_CARE )
        {
            buff.append(" ulnarTyp=");
            buff.append(mUlnarTypeCode);
        }
        if ( mUlnarStyleCode != DONT_CARE )
        {
            buff.append(" ulnarStyl=");
            buff.append(mUlnarStyleCode);
        }
        if ( mUlnarSurfaceCode != DONT_CARE )
        {
            buff.append(" ulnarSfce=");
            buff.append(mUlnarSurfaceCode);
        }

        // Only humerus and ulnar codes are printed, so specs that differ only in radial head or
        // radial body codes give the same string.
        return  buff.toString();
    }


    /// persistence ///

    /** Action to do after objects are restored from archive
     * @param root the root object of the archive (previously passed to saveObjectArchive)
     */

    public void restoreToAction(Object root) {

        // doesn't do anything
    }

    /** save to an archive
     * @param save the object archive output stream
     * @throws IOException, ClassNotFoundException
     */

    public void saveObjectArchive(ObjectArchiveStream save)
            throws  IOException, ClassNotFoundException
    {
        // 6000500 is this class's tag. The member tags written in saveObjectArchiveData share its
        // 60005xx prefix.
        save.writeComplexObject(this, ELBOWTOTSPEC_ARC);
    }

    /** save my data members to an archive
     * For use in derived classes
     * @param save the object archive output stream
     * @throws IOException, ClassNotFoundException
     */

    @Override
    public void saveObjectArchiveData(ObjectArchiveStream save)
            throws  IOException, ClassNotFoundException
    {
        // save the inherited data
        super.saveObjectArchiveData(save);

        // save my own data
        save.writeInt(mHumerusSizeCode, ELBOWTOTSPEC_HUMERUS_SIZE_ARC);
        // Each tag here must match a case in restoreObjectArchiveData. Renumbering a tag stops
        // older archives from restoring that field. Humerus uses 01 to 05, ulnar 51 to 55, radial
        // head 61 to 65 and radial body 71 to 75.
        save.writeInt(mHumerusStemLengthCode, ELBOWTOTSPEC_HUMERUS_STEMLENGTH_ARC);
        save.writeInt(mHumerusTypeCode, ELBOWTOTSPEC_HUMERUS_TYPE_ARC);
        save.writeInt(mHumerusStyleCode, ELBOWTOTSPEC_HUMERUS_STYLE_ARC);
        save.writeInt(mHumerusSurfaceCode, ELBOWTOTSPEC_HUMERUS_SURFACE_ARC);
        save.writeInt(mUlnarSizeCode, ELBOWTOTSPEC_ULNA_SIZE_ARC);
        save.writeInt(mUlnarStemLengthCode, ELBOWTOTSPEC_ULNA_STEMLENGTH_ARC);
        save.writeInt(mUlnarTypeCode, ELBOWTOTSPEC_ULNA_TYPE_ARC);
        save.writeInt(mUlnarStyleCode, ELBOWTOTSPEC_ULNA_STYLE_ARC);
        save.writeInt(mUlnarSurfaceCode, ELBOWTOTSPEC_ULNA_SURFACE_ARC);
        save.writeInt(mRadialHeadSizeCode, ELBOWTOTSPEC_RADHEAD_SIZE_ARC);
        save.writeInt(mRadialHeadLengthCode, ELBOWTOTSPEC_RADHEAD_LENGTH_ARC);
        save.writeInt(mRadialHeadTypeCode, ELBOWTOTSPEC_RADHEAD_TYPE_ARC);
        save.writeInt(mRadialHeadStyleCode, ELBOWTOTSPEC_RADHEAD_STYLE_ARC);
        save.writeInt(mRadialHeadSurfaceCode, ELBOWTOTSPEC_RADHEAD_SURFACE_ARC);
        save.writeInt(mRadialBodySizeCode, ELBOWTOTSPEC_RADBODY_SIZE_ARC);
        save.writeInt(mRadialBodyLengthCode, ELBOWTOTSPEC_RADBODY_LENGTH_ARC);
        save.writeInt(mRadialBodyTypeCode, ELBOWTOTSPEC_RADBODY_TYPE_ARC);
        save.writeInt(mRadialBodyStyleCode, ELBOWTOTSPEC_RADBODY_STYLE_ARC);
        save.writeInt(mRadialBodySurfaceCode, ELBOWTOTSPEC_RADBODY_SURFACE_ARC);
    }

    /** restore from an archive
     *  @param restore the object archive input stream
     * @throws OptionalDataException, ClassNotFoundException, IOException
     */

    @Override
    public void restoreObjectArchiveData(ObjectRestoreStream restore)
            throws OptionalDataException, ClassNotFoundException, IOException
    {
        // restore based on the class ID
        switch (restore.getClassID()) {

            // humerus
            case ELBOWTOTSPEC_HUMERUS_SIZE_ARC: mHumerusSizeCode = restore.readInt(); break;
            // One call restores one value, chosen by the tag just read. A code whose tag never
            // appears in the archive keeps the value it already held.
            case ELBOWTOTSPEC_HUMERUS_STEMLENGTH_ARC: mHumerusStemLengthCode = restore.readInt(); break;
            case ELBOWTOTSPEC_HUMERUS_TYPE_ARC: mHumerusTypeCode = restore.readInt(); break;
            case ELBOWTOTSPEC_HUMERUS_STYLE_ARC: mHumerusStyleCode = restore.readInt(); break;
            case ELBOWTOTSPEC_HUMERUS_SURFACE_ARC: mHumerusSurfaceCode = restore.readInt(); break;

            // ulnar
            case ELBOWTOTSPEC_ULNA_SIZE_ARC: mUlnarSizeCode = restore.readInt(); break;
            case ELBOWTOTSPEC_ULNA_STEMLENGTH_ARC: mUlnarStemLengthCode = restore.readInt(); break;
            case ELBOWTOTSPEC_ULNA_TYPE_ARC: mUlnarTypeCode = restore.readInt(); break;
            case ELBOWTOTSPEC_ULNA_STYLE_ARC: mUlnarStyleCode = restore.readInt(); break;
            case ELBOWTOTSPEC_ULNA_SURFACE_ARC: mUlnarSurfaceCode = restore.readInt(); break;

            // radial head
            case ELBOWTOTSPEC_RADHEAD_SIZE_ARC: mRadialHeadSizeCode = restore.readInt(); break;
            case ELBOWTOTSPEC_RADHEAD_LENGTH_ARC: mRadialHeadLengthCode = restore.readInt(); break;
            case ELBOWTOTSPEC_RADHEAD_TYPE_ARC: mRadialHeadTypeCode = restore.readInt(); break;
            case ELBOWTOTSPEC_RADHEAD_STYLE_ARC: mRadialHeadStyleCode = restore.readInt(); break;
            case ELBOWTOTSPEC_RADHEAD_SURFACE_ARC: mRadialHeadSurfaceCode = restore.readInt(); break;

            // radial body
            case ELBOWTOTSPEC_RADBODY_SIZE_ARC: mRadialBodySizeCode = restore.readInt(); break;
            case ELBOWTOTSPEC_RADBODY_LENGTH_ARC: mRadialBodyLengthCode = restore.readInt(); break;
            case ELBOWTOTSPEC_RADBODY_TYPE_ARC: mRadialBodyTypeCode = restore.readInt(); break;
            case ELBOWTOTSPEC_RADBODY_STYLE_ARC: mRadialBodyStyleCode = restore.readInt(); break;
            case ELBOWTOTSPEC_RADBODY_SURFACE_ARC: mRadialBodySurfaceCode = restore.readInt(); break;

            // Tags not listed here go to the parent, so inherited data is restored through the
            // same dispatch.
            default:
                super.restoreObjectArchiveData(restore);
                break;
        }
    }

    /// specification clear ///

    /** clear the whole specification without clearing the vendor name */
    @Override
    public void clearSpec() {

        // clear the type codes
        mHumerusSizeCode = DONT_CARE;
        // All twenty codes go back to DONT_CARE, the marker toString tests for. super.clearSpec() is
        // not called, so parent state is left alone.
        mHumerusStemLengthCode = DONT_CARE;
        mHumerusTypeCode = DONT_CARE;
        mHumerusStyleCode = DONT_CARE;
        mHumerusSurfaceCode = DONT_CARE;
        mUlnarSizeCode = DONT_CARE;
        mUlnarStemLengthCode = DONT_CARE;
        mUlnarTypeCode = DONT_CARE;
        mUlnarStyleCode = DONT_CARE;
        mUlnarSurfaceCode = DONT_CARE;
        mRadialHeadSizeCode = DONT_CARE;
        mRadialHeadLengthCode = DONT_CARE;
        mRadialHeadTypeCode = DONT_CARE;
        mRadialHeadStyleCode = DONT_CARE;
        mRadialHeadSurfaceCode = DONT_CARE;
        mRadialBodySizeCode = DONT_CARE;
        mRadialBodyLengthCode = DONT_CARE;
        mRadialBodyTypeCode = DONT_CARE;
        mRadialBodyStyleCode = DONT_CARE;
        mRadialBodySurfaceCode = DONT_CARE;
    }

    /// code fields ///

    /** get the code field of a sub-component by universal field ID
     *  @param fieldID the universal field ID of the sub-component
     *  @return the code value of the sub-component
     *  @throws IllegalArgumentException if the field ID is unknown
     */

    @Override
    public int getField(int fieldID) throws IllegalArgumentException {

        // Last digit: 0 size, 1 length, 2 type, 3 style, 4 surface. Tens: 0 humerus, 1 ulnar, 2
        // radial body, 3 radial head. This mapping must match setField and
        // ElbowTotTemplateDB.getComponentType.
        switch (fieldID) {

            // humerus
            case ELBOW_TOT_HUMERAL_SIZE_ID: return mHumerusSizeCode;
            case ELBOW_TOT_HUMERAL_LENGTH_ID: return mHumerusStemLengthCode;
            case ELBOW_TOT_HUMERAL_TYPE_ID: return mHumerusTypeCode;
            case ELBOW_TOT_HUMERAL_STYLE_ID: return mHumerusStyleCode;
            case ELBOW_TOT_HUMERAL_SURFACE_ID: return mHumerusSurfaceCode;

            // ulnar
            case ELBOW_TOT_ULNAR_SIZE_ID: return mUlnarSizeCode;
            case ELBOW_TOT_ULNAR_LENGTH_ID: return mUlnarStemLengthCode;
            case ELBOW_TOT_ULNAR_TYPE_ID: return mUlnarTypeCode;
            case ELBOW_TOT_ULNAR_STYLE_ID: return mUlnarStyleCode;
            case ELBOW_TOT_ULNAR_SURFACE_ID: return mUlnarSurfaceCode;

            // radial body
            case ELBOW_TOT_RADIALBODY_SIZE_ID: return mRadialBodySizeCode;
            case ELBOW_TOT_RADIALBODY_LENGTH_ID: return mRadialBodyLengthCode;
            case ELBOW_TOT_RADIALBODY_TYPE_ID: return mRadialBodyTypeCode;
            case ELBOW_TOT_RADIALBODY_STYLE_ID: return mRadialBodyStyleCode;
            case ELBOW_TOT_RADIALBODY_SURFACE_ID: return mRadialBodySurfaceCode;

            // radial head
            case ELBOW_TOT_RADIALHEAD_SIZE_ID: return mRadialHeadSizeCode;
            case ELBOW_TOT_RADIALHEAD_LENGTH_ID: return mRadialHeadLengthCode;
            case ELBOW_TOT_RADIALHEAD_TYPE_ID: return mRadialHeadTypeCode;
            case ELBOW_TOT_RADIALHEAD_STYLE_ID: return mRadialHeadStyleCode;
            case ELBOW_TOT_RADIALHEAD_SURFACE_ID: return mRadialHeadSurfaceCode;
        }

        // Reached only when no case returned, so every unlisted ID throws.
        String msg = "ElbowTotProsthesisSpec.getField() got an unknown field ID (" + fieldID + ")";
        throw new IllegalArgumentException(msg);
    }

    /** get an array of the field ID of every field that holds
     * specification data
     * @return an integer array whose values are field IDs
     */

    protected static int[] getAvailableFields() {
        // These are the same twenty IDs that getField and setField accept. Radial head (2630s) is
        // listed before radial body (2620s), and callers walking the array see that order. A new
        // array is built on every call.
        return new int[] {
                2600,
                2601,
                2602,
                2603,
                2604,
                2610,
                2611,
                2612,
                2613,
                2614,
                2630,
                2631,
                2632,
                2633,
                2634,
                2620,
                2621,
                2622,
                2623,
                2624,
        };
    }

    /// measure fields ///

    @Override
    public int getFieldMeasure(int fieldID) {

        int r;

        // There are no measure fields, so every ID, known or not, returns DONT_CARE instead of
        // throwing. The setFieldMeasure methods throw instead.
        switch (fieldID) {

            // we have no measure fields

            default:
                r = DONT_CARE;
        }

        return r;
    }

    /// code ///

    /** set one sub-component code value by universal field ID
     *  @param fieldID the universal field ID of the sub-component
     *  @param code the code value to set the sub-component to
     *  @throws IllegalArgumentException if the field ID is unknown
     */

    @Override
    public void setField(int fieldID, int code) throws IllegalArgumentException {

        // The code is stored without a range check. Passing DONT_CARE marks the field unset again.
        switch (fieldID) {

            // humerus
            case ELBOW_TOT_HUMERAL_SIZE_ID: mHumerusSizeCode = code; break;
            case ELBOW_TOT_HUMERAL_LENGTH_ID: mHumerusStemLengthCode = code; break;
            case ELBOW_TOT_HUMERAL_TYPE_ID: mHumerusTypeCode = code; break;
            case ELBOW_TOT_HUMERAL_STYLE_ID: mHumerusStyleCode = code; break;
            case ELBOW_TOT_HUMERAL_SURFACE_ID: mHumerusSurfaceCode = code; break;

            // ulnar
            case ELBOW_TOT_ULNAR_SIZE_ID: mUlnarSizeCode = code; break;
            case ELBOW_TOT_ULNAR_LENGTH_ID: mUlnarStemLengthCode = code; break;
            case ELBOW_TOT_ULNAR_TYPE_ID: mUlnarTypeCode = code; break;
            case ELBOW_TOT_ULNAR_STYLE_ID: mUlnarStyleCode = code; break;
            case ELBOW_TOT_ULNAR_SURFACE_ID: mUlnarSurfaceCode = code; break;

            // radial body
            case ELBOW_TOT_RADIALBODY_SIZE_ID: mRadialBodySizeCode = code; break;
            case ELBOW_TOT_RADIALBODY_LENGTH_ID: mRadialBodyLengthCode = code; break;
            case ELBOW_TOT_RADIALBODY_TYPE_ID: mRadialBodyTypeCode = code; break;
            case ELBOW_TOT_RADIALBODY_STYLE_ID: mRadialBodyStyleCode = code; break;
            case ELBOW_TOT_RADIALBODY_SURFACE_ID: mRadialBodySurfaceCode = code; break;

            // radial head
            case ELBOW_TOT_RADIALHEAD_SIZE_ID: mRadialHeadSizeCode = code; break;
            case ELBOW_TOT_RADIALHEAD_LENGTH_ID: mRadialHeadLengthCode = code; break;
            case ELBOW_TOT_RADIALHEAD_TYPE_ID: mRadialHeadTypeCode = code; break;
            case ELBOW_TOT_RADIALHEAD_STYLE_ID: mRadialHeadStyleCode = code; break;
            case ELBOW_TOT_RADIALHEAD_SURFACE_ID: mRadialHeadSurfaceCode = code; break;

            // An unknown ID throws before any field is changed.
            default:
                String msg = "ElbowTotProsthesisSpec.setField() got an unknown field ID (" + fieldID + ")";
                throw new IllegalArgumentException(msg);
        }

    }

    /** set one sub-component value by universal field ID using a local string value
     *  @param fieldID the universal field ID of the sub-component
     *  @param val the string value to set the sub-component to
     *  @throws IllegalArgumentException
     */

    public void setField(int fieldID, String val)
            throws IllegalArgumentException {

        try {
            // Any exception from the lookup or from setField is rethrown as
            // IllegalArgumentException, carrying the field ID and the rejected text, with the
            // original as the cause.
            setField(fieldID, stringToCodeLocal(fieldID, val));
        } catch (Exception ex) {
            throw new IllegalArgumentException("Can't set field " + fieldID + " to the illegal value: " + val, ex);
        }
    }

    /** set one sub-component value by universal field ID using a UK string value
     *  @param fieldID the universal field ID of the sub-component
     *  @param val the string value to set the sub-component to
     *  @throws IllegalArgumentException
     */

    public void setFieldUK(int fieldID, String val)
            throws IllegalArgumentException {

        try {
            // Same as setField(int, String), but the text is converted through the UK table.
            setField(fieldID, stringToCodeUK(fieldID, val));
        } catch (Exception ex) {
            throw new IllegalArgumentException("Can't set field " + fieldID + " to the illegal value: " + val, ex);
        }
    }

    /// measure ///

    @Override
    public void setFieldMeasure(String val, int fieldID) throws IllegalArgumentException {

        // This always throws, for every ID, because this spec has no measure fields.
        switch (fieldID) {

            // we have no measure fields

            default: {
                String msg = "ElbowTotProsthesisSpec.setFieldMeasure() got an unknown field ID (" + fieldID + ")";
                throw new IllegalArgumentException(msg);
            }
        }
    }

    @Override
    public void setFieldMeasure(float val, int fieldID) throws IllegalArgumentException {

        // This always throws, for every ID, in the same way as the String overload.
        switch (fieldID) {

            // we have no measure fields

            default: {
                String msg = "ElbowTotProsthesisSpec.setFieldMeasure() got an unknown field ID (" + fieldID + ")";
                throw new IllegalArgumentException(msg);
            }
        }
    }


    /// spec comparison ///

    /** compare against another spec to check if they are the same
     * @param rawSpec the specification to compare to
     * @return true if the specifications are the same
     */

    @Override
    protected boolean sameSpec(ProsthesisSpec rawSpec) {

        // The caller must pass an ElbowTotProsthesisSpec. Any other type throws ClassCastException
        // here, and null fails on the first field read.
        ElbowTotProsthesisSpec spec = (ElbowTotProsthesisSpec) rawSpec;

        // All twenty codes must match, and two unset codes (DONT_CARE) count as equal. Parent fields
        // are not compared here.
        return mHumerusSizeCode == spec.mHumerusSizeCode
                && mHumerusStemLengthCode == spec.mHumerusStemLengthCode
                && mHumerusTypeCode == spec.mHumerusTypeCode
                && mHumerusStyleCode == spec.mHumerusStyleCode
                && mHumerusSurfaceCode == spec.mHumerusSurfaceCode
                && mUlnarSizeCode == spec.mUlnarSizeCode
                && mUlnarStemLengthCode == spec.mUlnarStemLengthCode
                && mUlnarTypeCode == spec.mUlnarTypeCode
                && mUlnarStyleCode == spec.mUlnarStyleCode
                && mUlnarSurfaceCode == spec.mUlnarSurfaceCode
                && mRadialHeadSizeCode == spec.mRadialHeadSizeCode
                && mRadialHeadLengthCode == spec.mRadialHeadLengthCode
                && mRadialHeadTypeCode == spec.mRadialHeadTypeCode
                && mRadialHeadStyleCode == spec.mRadialHeadStyleCode
                && mRadialHeadSurfaceCode == spec.mRadialHeadSurfaceCode
                && mRadialBodySizeCode == spec.mRadialBodySizeCode
                && mRadialBodyLengthCode == spec.mRadialBodyLengthCode
                && mRadialBodyTypeCode == spec.mRadialBodyTypeCode
                && mRadialBodyStyleCode == spec.mRadialBodyStyleCode
                && mRadialBodySurfaceCode == spec.mRadialBodySurfaceCode;
    }
}
