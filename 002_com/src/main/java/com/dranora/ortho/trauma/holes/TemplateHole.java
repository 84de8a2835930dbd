package com.dranora.ortho.trauma.holes;

import com.dranora.archive.ObjectArchiveStream;
import com.dranora.archive.ObjectRestoreStream;
import com.dranora.env.typelists.Orientation;
import com.dranora.ortho.archive.DranoRaArchivable;
import com.dranora.ortho.geometry.Angle;
import com.dranora.ortho.geometry.Geometry;
import com.dranora.ortho.geometry.MLine;
import com.dranora.ortho.geometry.MPoint;
import com.dranora.ortho.geometry.MVector;
import com.dranora.ortho.trauma.screws.ScrewSpec;

import java.awt.geom.Point2D;
import java.io.IOException;
import java.io.OptionalDataException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Screw holes on templates and within surgery may be non-standard, different
 * to those on a prosthesis. For example, a section of axial slot may be created
 * or a section of transverse slot (not a full transverse slot).
 */
public class TemplateHole implements DranoRaArchivable {
    public static final int SIMPLE_HOLE = 1;
    public static final int THREADED_HOLE = 2;
    public static final int AXIAL_SLOT = 3;
    public static final int TRANSVERSE_SLOT = 4;

    public static final String SIMPLE_NAME = "simple";
    public static final String THREADED_NAME = "threaded";
    public static final String AXIAL_SLOT_NAME = "axial";
    public static final String TRANSVERSE_SLOT_NAME = "trans";

    protected static final Point2D ORIGIN = new Point2D.Double();
    /**
     * Shared by every TemplateHole across all restores, not kept per archive. This class only adds
     * to it, so a match can come from an earlier restore, and each lookup walks the whole set.
     */
    protected static final Set RESTORED_PROSTHESIS_HOLES = new HashSet();

    /**
     * Null after the no-arg constructor until a restore reads item 6010030. Getters whose override
     * is NaN read from it and throw NullPointerException while it is null.
     */
    protected ProsthesisHole mProsthesisHole;
    /**
     * NaN means no override, and each getter then falls back to the prosthesis hole; using NaN
     * rather than 0 keeps 0 usable as a real value. Angles are held in radians.
     */
    private float mAPAngle = Float.NaN;
    private float mMLAngle = Float.NaN;
    private float mSIAngle = Float.NaN;
    private float mCtrX = Float.NaN;
    private float mCtrY = Float.NaN;
    private float mCtrZ = Float.NaN;
    private float mLengthMM = Float.NaN;
    private float mDiamMM = Float.NaN;
    private float mAngularFreedom = Float.NaN;

    /**
     * Constructor
     * @param hole the prosthesis hole to represent.
     */
    public TemplateHole(ProsthesisHole hole) {
        mProsthesisHole = hole;
    }

    /**
     * Constructor
     */
    public TemplateHole() {
    }


    /**
     * Set the distance to centre along X direction (in image coordinates).
     * @param dist distance (mm).
     */
    public void setDistanceX(float dist) {
        mCtrX = dist;
    }

    /**
     * Set the distance to centre along Y direction (in image coordinates).
     * @param dist distance (mm).
     */
    public void setDistanceY(float dist) {
        mCtrY = dist;
    }

    /**
     * Set the distance to centre along Z direction (in image coordinates).
     * @param dist distance (mm).
     */
    public void setDistanceZ(float dist) {
        mCtrZ = dist;
    }

    /**
     * Set angle round the in-plane AP direction.
     * @param ang angle (degrees)
     */
    public void setAPAngle(final float ang) {
        // Converted from degrees here. The getters, the archive and hasSamePosition all work in
        // radians, so restored values are read without conversion.
        mAPAngle = (float)Math.toRadians(ang);
    }

    /**
     * Set angle round the in-plane ML direction.
     * @param ang angle (degrees)
     */
    public void setMLAngle(final float ang) {
        mMLAngle = (float)Math.toRadians(ang);
    }

    /**
     * Set angle round the out-of-plane SI direction.
     * @param ang angle (degrees)
     */
    public void setSIAngle(final float ang) {
        mSIAngle = (float)Math.toRadians(ang);
    }

    /**
     * Set hole length.
     * @param len hole length (mm)
     */
    public void setLength(float len) {
        mLengthMM = len;
    }

    /**
     * Set diameter of hole.
     * @param diam diameter of hole (mm).
     */
    public void setDiam(float diam) {
        mDiamMM = diam;
    }

    /**
     * Set angular freedom of hole.
     * @param ang angular freedom (how much the screw can deviate
     * from the axis of the hole and still be lockable).
     */
    public void setAngularFreedom(float ang) {
        // Stored as given, unlike the three angle setters, which convert degrees to radians.
        mAngularFreedom = ang;
    }

    @Override
    public boolean equals(Object o) {
        boolean equals = false;
        if (o instanceof TemplateHole) {
            TemplateHole other = (TemplateHole)o;
            // Reference comparison: this relies on restore handing out one shared ProsthesisHole
            // per matching hole. Position is then compared with tolerance. Length, diameter and
            // angular freedom play no part in equality.
            equals = (mProsthesisHole == other.mProsthesisHole);
            if (equals) {
                equals = hasSamePosition(other);
            }
        }
        return equals;
    }

    /**
     * Get the prosthesis hole tis class specialises.
     * @return the prosthesis hole tis class specialises.
     */
    public ProsthesisHole getProsthesisHole() {
        return mProsthesisHole;
    }

    /**
     * Get the hole type.
     * @return hole type.
     */
    public int getType() {
        // Throws NullPointerException while the prosthesis hole is null.
        return mProsthesisHole.getType();
    }

    public double getSlotLen() {
        return mProsthesisHole.getSlotLen();
    }

    /**
     * Get the location in mm in the Y-plane the screw would occupy using
     * the given screw object.
     * @param orientation2Xray the prothesis to xray orientation.
     * @param screw 'screw' list parameters for screw of different length /
     * diam.
     * @return new screw position in mm (relative to start of prosthesis).
     */
    public MPoint getLocation(Orientation orientation2Xray, ScrewSpec screw) {
        return TemplateHoleUtil.getLocation(this, screw, orientation2Xray);
    }

    /***
     * Check if this hole has the same position as the given hole.  Since
     * this may be restored, test its coordinates rather than comparing object
     * instances.  Must be same location and orientation.
     * @param toCompare Hole to compare this hole with.
     **/
    public boolean hasSamePosition(TemplateHole toCompare) {
        // Uses effective values, so an unset override compares equal to the prosthesis value it
        // falls back to.
        return (Geometry.closeTo(getMLAngle(), toCompare.getMLAngle()))
                && Geometry.closeTo(getAPAngle(), toCompare.getAPAngle())
                && Geometry.closeTo(getSIAngle(), toCompare.getSIAngle())
                && Geometry.closeTo(getDistanceX(), toCompare.getDistanceX())
                && Geometry.closeTo(getDistanceY(), toCompare.getDistanceY())
                && Geometry.closeTo(getDistanceZ(), toCompare.getDistanceZ());
    }

    /*
     * Save this object to the given archive.
     * @param save object to save to.
     * @throws IOException if the archive could not be written to.
     */
    public void saveObjectArchive(ObjectArchiveStream save)
            throws IOException, ClassNotFoundException {
        // 6010010 identifies this object. The field tags 6010011 to 6010020 and 6010030 belong to
        // it and must stay fixed for saved archives to restore.
        save.writeComplexObject(this, TMPL_HOLE_ARC);
    }


    /**
     * Save the data for this hole into the archive object provided.
     * @param save archive object to save the data to.
     * @throws IOException for IO problems such as writing to the archive fails.
     */
    public void saveObjectArchiveData(ObjectArchiveStream save)
            throws IOException, ClassNotFoundException {
        // Raw fields are written, NaN included, so an unset override stays unset after restore
        // instead of freezing the prosthesis value. Each tag must keep matching its case in
        // restoreObjectArchiveData, or existing archives load into the wrong field.
        save.writeFloat(mCtrX, TMPL_HOLE_CTR_X_ARC);
        save.writeFloat(mCtrY, TMPL_HOLE_CTR_Y_ARC);
        save.writeFloat(mCtrZ, TMPL_HOLE_CTR_Z_ARC);
        save.writeFloat(mAPAngle, TMPL_HOLE_ANG_AP_ARC);
        save.writeFloat(mMLAngle, TMPL_HOLE_ANG_ML_ARC);
        save.writeFloat(mSIAngle, TMPL_HOLE_ANG_SI_ARC);
        save.writeFloat(mLengthMM, TMPL_HOLE_LENGTH_ARC);
        save.writeFloat(mDiamMM, TMPL_HOLE_DIAM_ARC);
        save.writeFloat(
                mAngularFreedom, 6010020);

        // The prosthesis hole must not be null here.
        mProsthesisHole.saveObjectArchive(save);
    }

    /**
     * Restore the data for this hole from the archive object provided.
     * @param restore archive object to restore the data from.
     * @throws OptionalDataException if expected data missing.
     * @throws ClassNotFoundException if the archive data was not saved using
     * this type object
     * @throws IOException for IO problems such as reading the archive fails.
     */
    public void restoreObjectArchiveData(ObjectRestoreStream restore)
            throws OptionalDataException, ClassNotFoundException, IOException {
        // Called once per tagged item, so fields may arrive in any order. Unknown tags are
        // skipped, leaving the field at its current value, which is NaN on a new object.
        switch (restore.getClassID()) {
            case TMPL_HOLE_ANG_AP_ARC:
                mAPAngle = restore.readFloat();
                break;
            case TMPL_HOLE_ANG_ML_ARC:
                mMLAngle = restore.readFloat();
                break;
            case TMPL_HOLE_ANG_SI_ARC:
                mSIAngle = restore.readFloat();
                break;
            case TMPL_HOLE_CTR_X_ARC:
                mCtrX = restore.readFloat();
                break;
            case TMPL_HOLE_CTR_Y_ARC:
                mCtrY = restore.readFloat();
                break;
            case TMPL_HOLE_CTR_Z_ARC:
                mCtrZ = restore.readFloat();
                break;
            case TMPL_HOLE_LENGTH_ARC:
                mLengthMM = restore.readFloat();
                break;
            case TMPL_HOLE_DIAM_ARC:
                mDiamMM = restore.readFloat();
                break;
            case TMPL_HOLE_ANGULARFREEDOM_ARC:
                mAngularFreedom = restore.readFloat();
                break;
            case PROS_HOLE_ARC:
                {
                    // A freshly restored ProsthesisHole is swapped for an earlier one that
                    // matches, so every TemplateHole restored with the same screw hole shares one
                    // instance. equals compares prosthesis holes by reference, so without this
                    // swap two restored holes at the same spot would never be equal.
                    mProsthesisHole = restore
                            .restoreObjectReference(new ProsthesisHole());
                    // try to see if this hole has been added before.  If not,
                    // add it.  This may not be the same
                    // implementation of this object, but may be the same
                    // screw hole, so a reference to the same object set as
                    // that in RESTORED... must be used.
                    boolean foundHole = false;
                    ProsthesisHole pHole;
                    // Stops at the first match, so a later matching entry is never used.
                    for (Iterator i = RESTORED_PROSTHESIS_HOLES.iterator();
                            i.hasNext() && !foundHole; ) {
                        pHole = (ProsthesisHole)i.next();
                        if (pHole.matches(mProsthesisHole)) {
                            foundHole = true;
                            mProsthesisHole = pHole;
                        }
                    }
                    // Only unmatched holes are added, so matching holes are not added twice
                    // through this path.
                    if (!foundHole) {
                        RESTORED_PROSTHESIS_HOLES.add(mProsthesisHole);
                    }
                }
                break;
            default:
                restore.skipObject();
        }
    }

    /**
     * Restore this to the action provided.
     * @param o the action.
     */
    public void restoreToAction(Object o) {
    }

    /**
    * Calculate the position of the tip of the screw in the image plane.  The
    * location in the image plane is as per the image calibration.  The
    * position depends on the use of the template in the image plane.  If the
    * template is being viewed from the front or back orientations (left / right)
    * the position of the screw is in the SI plane (mDistanceZ + screw offset).
    * If the template is having image taken in the transverse plane, the screw
    * lies in the AP plane (mDistanceY + screw offset).  Note the ML image
    * orientation is opposite for left and right.
    * <p>
    * Rotating the screw position about its centre is not obvious.  This
    * calculation cannot be used for a single point position calculated from
    * the head (k-8 to 5mm is normal protrusion).  Actually the problem
    * relating to an offset centre point is not important for the screw angle
    * calculation, because all angles should be calculated as relative angles
    * between the two lines joining the holes.  These lines will not change and
    * the relative position of the angles will not change.  The absolute screw
    * angle may change, but this is irrelevant.  On the image, the screw angle
    * of a screw relative to the holes is what is important.
    * @param screw screw to calculate position of tip for.
    * @param pros2xray orientation of the prosthesis relative to the
    * X-ray.
    * @return position of the screw tip in the image plane.  If the screw
    * orientation is near-perpendicular to the image plane, this Point will be
    * null.
    */
    public Point2D calculateScrewTipPosition(ScrewSpec screw,
            Orientation pros2xray) {
        return TemplateHoleUtil.calculateScrewTipPosition(this, screw,
                pros2xray);
    }

    /**
    * Calculate the position of the head of the screw in the image plane.
    * The location in the image plane is as per the image calibration.  The
    * position depends on the use of the template in the image plane.  If the
    * template is being viewed from the front or back orientations (left /
    * right) the position of the screw is in the SI plane (mDistanceZ + screw
    * offset).  If the template is having image taken in the transverse plane,
    * the screw lies in the AP plane (mDistanceY + screw offset).  Note the ML
    * image orientation is opposite for left and right.
    * @param screw screw to calculate position of head for.
    * @param pros2xray Orientation of the prosthesis relative to the
    * X-ray.
    * @return position of the screw head in the image plane.
    */
    public Point2D calculateScrewHeadPosition(ScrewSpec screw,
            Orientation pros2xray) {
        return TemplateHoleUtil.calculateScrewHeadPosition(this, screw,
                pros2xray);
    }

    /**
    * Get the screw angle rotation.
    * @param screw screw to get angle for.
    * @param pros2xray Orientation of the prosthesis relative to the
    * X-ray.
    * @return Screw angle
    */
    public double getScrewAngle(ScrewSpec screw, Orientation pros2xray) {
        return TemplateHoleUtil.getScrewAngle(this, screw, pros2xray);
    }

    /**
    * Set the screw angle rotation.
    * @param angle Screw angle.
    * @param screw Screw to set angle for.
    * @param pros2xray Orientation of the prosthesis relative to the
    * X-ray.
    */
    public void setScrewAngle(double angle, ScrewSpec screw,
            Orientation pros2xray) {
        TemplateHoleUtil.setScrewAngle(this, angle, screw, pros2xray);
    }

    /**
     * Calculate a new screw length if the tip is dragged to another point.
     * <p>
     * A new in-plane angle is also calculated for the screw.  This may not
     * be the final angle of the screw, because this angle does not take
     * into account any twist angle assigned to the screw.  Capture the angle
     * using getScrewAngle if this is the case.
     * @param screw screw to calculate position of tip for.
     * @param headLoc new location of the screw head in the image plane.
     * @param tipLoc new location of the screw tip in the image plane.
     * @param pros2xray Orientation of the prosthesis relative to the X-ray.
     * @return new hole adjusted length, or NaN if it cannot be determined.
     */
    public float calcLengthForNewScrewPosition(ScrewSpec screw,
            Point2D headLoc, Point2D tipLoc, Orientation pros2xray) {
        return TemplateHoleUtil.calcLengthForNewScrewPosition(this, screw,
                headLoc, tipLoc, pros2xray);
    }

    /**
     * Update the screw head protrusion, given the screw has been modified.
     * This method updates the screw head protrusion if the values provided
     * are valid.  Without the screw head dragged at all, this is valid with
     * only the tip lying on the drag direction line, showing the screw has
     * been pivotted about the head location.  Where the head is also moved,
     * it also needs to be dragged along this line to be valid.
     * @param screw screw to calculate position of tip for.
     * @param headLoc new location of the screw head in the image plane.
     * @param tipLoc new location of the screw tip in the image plane.
     * @param pros2xray Orientation of the prosthesis relative to the X-ray.
     */
    public void setScrewProtrusion(ScrewSpec screw, Point2D headLoc,
            Point2D tipLoc, Orientation pros2xray) {
        TemplateHoleUtil.setScrewProtrusion(this, screw, headLoc, tipLoc,
                pros2xray);
    }

    /**
     * Return the in-plane angle of the hole.
     * @param pros2xray Orientation of the prosthesis relative to the X-ray.
     * @return angle of the screw in image coordinates.
     */
    public double getInPlaneAngle(Orientation pros2xray) {
        return TemplateHoleUtil.getInPlaneAngle(this, pros2xray);
    }

    /**
     * Return the in-plane bend angle of the hole.
     * @param pros2xray Orientation of the prosthesis relative to the X-ray.
     * @return angle of the screw in image coordinates (positive angle means
     * that this screw is bent back from the head towards the tip).
     */
    public double getInPlaneBendAngle(Orientation pros2xray) {
        // Always 0 in this class, so the rotation in getLocation leaves the head offset unchanged
        // unless a subclass overrides this.
        return 0;
    }

    /**
     * Return the in-plane twist angle of the hole.
     * @param pros2xray Orientation of the prosthesis relative to the X-ray.
     * @return twist angle from out of the image plane (right angles from the
     * preferred direction will return 0 radians).
     */
    public double getTwistAngle(Orientation pros2xray) {
        return TemplateHoleUtil.getTwistAngle(this, pros2xray);
    }

    /**
     * Indicate whether hole is out of plane or not.
     * @param pros2xray Orientation of the prosthesis relative to the X-ray.
     * @return true if screw should be drawn as sideways on.  False otherwise.
     */
    public boolean isHoleSideways(Orientation pros2xray) {
        return TemplateHoleUtil.isHoleSideways(this, pros2xray);
    }

    /**
    * Recover angle making screw to positive x-axis.  Makes the assumption that
    * the angle about the axis is zero if we are imaging at 0 ML angle.
    * @return angle making screw to positive x-axis (radians).
    */
    public float getMLAngle() {
        // The prosthesis hole must be non-null whenever this override is NaN, or this throws
        // NullPointerException.
        return (Float.isNaN(mMLAngle) ? mProsthesisHole.getMLAngle()
                : mMLAngle);
    }

    /**
    * Recover angle making screw to positive y-axis (assumes imaging along Y
    * axis...).
    * @return angle making screw to positive y-axis.
    */
    public float getAPAngle() {
        return (Float.isNaN(mAPAngle) ? mProsthesisHole.getAPAngle()
                : mAPAngle);
    }

    /**
    * Recover the SI angle of the hole.
    * @return SI angle of the hole (radians).
    */
    public float getSIAngle() {
        return Float.isNaN(mSIAngle) ? mProsthesisHole.getSIAngle() : mSIAngle;
    }

    /**
     * Get the distance to centre of hole in X direction (in world coordinates).
     * @return distance (mm).
     */
    public float getDistanceX() {
        return (Float.isNaN(mCtrX) ? mProsthesisHole.getCtrX() : mCtrX);
    }

    /**
     * Get the distance to centre of hole in Y direction (in world coordinates).
     * @return distance (mm).
     */
    public float getDistanceY() {
        return (Float.isNaN(mCtrY) ? mProsthesisHole.getCtrY() : mCtrY);
    }

    /**
     * Get the distance to centre of hole in Z direction (in world coordinates).
     * @return distance (mm).
     */
    public float getDistanceZ() {
        return (Float.isNaN(mCtrZ) ? mProsthesisHole.getCtrZ() : mCtrZ);
    }

    /**
     * Return the hole length.
     * @return hole length (mm).
     */
    public float getLength() {
        return Float.isNaN(mLengthMM) ? mProsthesisHole.getLength()
                : mLengthMM;
    }

    /**
     * Return the hole diameter.
     * @return diameter of the hole (mm).
     */
    public float getDiameter() {
        return Float.isNaN(mDiamMM) ? mProsthesisHole.getDiameter() : mDiamMM;
    }

    /**
     * Return the screw angular freedom.
     * @param pros2xray Orientation of the prosthesis relative to the X-ray.
     * @return Screw angle out of plane and rotation in plane the screw can
     * emerge from.
     */
    public float getAngularFreedom(Orientation pros2xray) {
        return (Float.isNaN(mAngularFreedom)
                ? mProsthesisHole.getAngularFreedom() : mAngularFreedom);
    }

    @Override
    public String toString() {
        StringBuffer info = new StringBuffer("<TemplateHole:");
        // Each getter may fall back to the prosthesis hole, so a null prosthesis hole with unset
        // fields throws here. The append of the prosthesis hole itself prints "null" instead.
        if (!Float.isNaN(getLength())) {
            info.append(" Len=" + getLength());
        }
        if (!Float.isNaN(getDiameter())) {
            info.append(" Diam=" + getDiameter());
        }
        if (!Float.isNaN(getAPAngle())) {
            info.append(" APAng=" + Angle.asString(getAPAngle()));
        }
        if (!Float.isNaN(getMLAngle())) {
            info.append(" MLAng=" + Angle.asString(getMLAngle()));
        }
        if (!Float.isNaN(getSIAngle())) {
            info.append(" SIAng=" + Angle.asString(getSIAngle()));
        }
        info.append(mProsthesisHole);
        info.append(">");

        return info.toString();
    }

    /**
     * Return an ID for the hole.
     * @return an ID for the hole.
     */
    public String getHoleID() {
        // Unlike the other accessors, this tolerates a null prosthesis hole.
        return (mProsthesisHole == null ? "-" : mProsthesisHole.getHoleID());
    }

    /**
     * Utility methods.  All calculations that do not actually require
     * TemplateHole reference directly are placed here, to keep the size
     * of the TemplateHole class down to a minumum.
     */
    public abstract static class TemplateHoleUtil {
        /**
         * Helpers take the hole explicitly and work in image-plane mm. This constant is the
         * minimum depth, in the same units as the lengths, that a screw tip must reach beyond the
         * hole centre; it also shortens the maximum head protrusion.
         */
        private static final int MIN_SCREW_TIP_INSERTION = 2;
        /**
         * Upper bound of the folded twist angle, and the value it snaps to.
         */
        private static final double RIGHT_ANGLE = Math.PI / 2.0;

        /**
         * Get the location in mm in the Y-plane the screw would occupy using
         * the given screw object.
         * @param tHole the template hole.
         * @param screw 'screw' list parameters for screw of different length /
         * diam.
         * @param orientation2Xray the prothesis to xray orientation.
         * @return new screw position in mm (relative to start of prosthesis).
         */
        protected static MPoint getLocation(TemplateHole tHole, ScrewSpec screw,
                Orientation orientation2Xray) {
            // Stays zero when screw is null, giving the bare hole centre.
            MVector offset = new MVector();

            if (screw != null) {
                // get the adjustments for when the screw is used in this hole.
                ProsthesisHole pHole = tHole.getProsthesisHole();
                pHole.fillScrewHeadOffset(screw, offset);
            }

            // translate the offset vector by the angle.
            double bendAngle = tHole.getInPlaneBendAngle(orientation2Xray);
            offset.rotate(bendAngle);

            // Orientations other than LEFT and RIGHT place the hole at X,Y. LEFT and RIGHT use Z
            // as the horizontal image axis. Y is vertical in both cases.
            if ((orientation2Xray != Orientation.LEFT)
                    && (orientation2Xray != Orientation.RIGHT)) {
                // translate the offset by the screw offset.  The caliperX /Z
                // positions (distanceX / Z) refer to the actual centre of the
                // hole itself.
                return new MPoint(tHole.getDistanceX() + offset.getX(),
                        tHole.getDistanceY() + offset.getY());
            }
            return new MPoint(tHole.getDistanceZ() + offset.getX(),
                    tHole.getDistanceY() + offset.getY());
        }

        /**
         * Calculate a new screw length if the tip is dragged to another point.
         * <p>
         * A new in-plane angle is also calculated for the screw.  This may not
         * be the final angle of the screw, because this angle does not take
         * into account any twist angle assigned to the screw.  Capture the
         * angle using getScrewAngle if this is the case.
         * @param tHole the template hole.
         * @param screw screw to calculate position of tip for.
         * @param headLoc new location of the screw head in the image plane.
         * @param tipLoc new location of the screw tip in the image plane.
         * @param pros2xray Orientation of the prosthesis relative to the X-ray.
         * @return new hole adjusted length, or NaN if it cannot be determined.
         */
        protected static float calcLengthForNewScrewPosition(TemplateHole tHole,
                ScrewSpec screw, Point2D headLoc, Point2D tipLoc,
                Orientation pros2xray) {
            float draggedLength = Float.NaN;

            // Only holes lying roughly in the image plane can be dragged. End-on holes return NaN.
            if (tHole.isHoleSideways(pros2xray)) {
                MPoint headLocMM = new MPoint(headLoc.getX(), headLoc.getY());
                MPoint tipLocMM = new MPoint(tipLoc.getX(), tipLoc.getY());
                MPoint holeLoc = tHole.getLocation(pros2xray, screw);

                // 'project' the screw head onto a line going from the hole
                // position in the in-plane angle of the hole.
                double rawAngle = Geometry.angle(headLocMM, tipLocMM);
                double holeAng = tHole.getInPlaneAngle(pros2xray);

                // The screw angle is relative to the hole axis turned by π, the same convention
                // calculateScrewHeadPosition uses to place the head.
                double screwAngle = Geometry.normaliseAngle(
                        rawAngle - (holeAng + Math.PI));
                // The angle is set and then read back, so the line below follows the value the
                // screw actually holds after the hole's angular freedom is passed in, not the raw
                // drag angle.
                tHole.setScrewAngle(screwAngle, screw, pros2xray);
                double limitedAngle = Geometry.normaliseAngle(
                        tHole.getScrewAngle(screw, pros2xray) + holeAng
                        + Math.PI);

                MLine tmpLine = new MLine(holeLoc, limitedAngle);

                // if heads and tip are both on the line, difference between
                // points should be even for each screw end.
                MPoint headIntercept = tmpLine.closestPoint(headLocMM);
                MPoint tipIntercept = tmpLine.closestPoint(tipLocMM);
                // Coinciding projections, from no drag or a drag straight across the line, give no
                // length and leave NaN.
                if (!Geometry.closeTo(headIntercept, tipIntercept)) {
                    double tipAng = Geometry.angle(headIntercept, tipIntercept);
                    // Head to tip must run in the screw direction. A tip dragged behind the head
                    // leaves NaN.
                    if (Geometry.closeTo(tipAng, limitedAngle)) {
                        draggedLength
                                = (float)Geometry.distance(headIntercept,
                                tipIntercept);
                    }
                }
            }
            return draggedLength;
        }

        /**
         * Update the screw head protrusion, given the screw has been modified.
         * This method updates the screw head protrusion if the values provided
         * are valid.  Without the screw head dragged at all, this is valid with
         * only the tip lying on the drag direction line, showing the screw has
         * been pivotted about the head location.  Where the head is also
         * moved, it also needs to be dragged along this line to be valid.
         * @param tHole the template hole.
         * @param screw screw to calculate position of tip for.
         * @param headLoc new location of the screw head in the image plane.
         * @param tipLoc new location of the screw tip in the image plane.
         * @param pros2xray Orientation of the prosthesis relative to the X-ray.
         */
        protected static void setScrewProtrusion(TemplateHole tHole,
                ScrewSpec screw, Point2D headLoc, Point2D tipLoc,
                Orientation pros2xray) {
            // if there is a length, and the screw is not pointing directly into
            // the screen, the protrusion is considered valid.
            if (tHole.getLength() > 0) {
                // Reached only for a positive length, since a NaN length fails that test. End-on
                // holes leave the protrusion unchanged.
                if (tHole.isHoleSideways(pros2xray)) {
                    MPoint holeLocMM
                            = new MPoint(tHole.getLocation(pros2xray, screw));
                    MPoint tipLocMM = new MPoint(tipLoc.getX(), tipLoc.getY());
                    // Unlike calcLengthForNewScrewPosition, the angle is taken from the hole
                    // centre to the tip, so the screw pivots about the hole centre.
                    double rawAngle = Geometry.angle(holeLocMM, tipLocMM);
                    double holeAng = tHole.getInPlaneAngle(pros2xray);
                    double screwAngle = Geometry.normaliseAngle(
                            rawAngle - (holeAng + Math.PI));
                    tHole.setScrewAngle(screwAngle, screw, pros2xray);
                    // Read back so the line uses the angle the screw kept.
                    screwAngle = tHole.getScrewAngle(screw, pros2xray);
                    double limitedAngle = Geometry.normaliseAngle(
                            screwAngle + holeAng + Math.PI);

                    MPoint headLocMM
                            = new MPoint(headLoc.getX(), headLoc.getY());
                    // This line is the direction of the screw.  If the screw
                    // head is on this line, or the tip happens to be within a
                    // pixel of the hole centre and the head, then the screw is
                    // valid...
                    MLine tmpLine = new MLine(holeLocMM, limitedAngle);

                    MPoint headIntercept = tmpLine.closestPoint(headLocMM);
                    // A head projecting onto the hole centre gives no direction, so the protrusion
                    // is left as is.
                    if (!Geometry.closeTo(headIntercept, holeLocMM)) {
                        double headAng
                                = Geometry.angle(headIntercept, holeLocMM);
                        // The head must sit behind the centre, on the side opposite the tip. A
                        // head dragged past the centre changes nothing.
                        if (Geometry.closeTo(limitedAngle, headAng)) {
                            MPoint tipIntercept = tmpLine
                                    .closestPoint(tipLocMM);
                            // Protrusion comes from the head alone. The tip only decides whether
                            // it is applied.
                            double newProtrusion
                                    = Geometry.distance(holeLocMM,
                                    headIntercept);
                            // Clamp example: hole length 6 and screw length 40 give a minimum of 3
                            // and a maximum of 40 - (2 + 3) = 35, so a dragged distance of 38 is
                            // stored as 35. The minimum matches the floor in
                            // calculateScrewHeadPosition.
                            double minProtrusion = tHole.getLength() / 2.0F;
                            double maxProtrusion = screw.getLength()
                                    - (MIN_SCREW_TIP_INSERTION + minProtrusion);
                            if (newProtrusion < minProtrusion) {
                                newProtrusion = minProtrusion;
                            } else if (newProtrusion > maxProtrusion) {
                                newProtrusion = maxProtrusion;
                            }
                            // if the tip is inserted into the bone a minimum
                            // amount, and is on the along the direction of
                            // the
                            // hole, it is probably right.  Allows a little
                            // error.
                            MPoint tipLimit = Geometry.getPolarPoint(
                                    tipIntercept, limitedAngle,
                                    -MIN_SCREW_TIP_INSERTION);
                            // tipLimit is the tip projection moved 2 back toward the head. If it
                            // still lies ahead of the centre, the tip is at least
                            // MIN_SCREW_TIP_INSERTION past it.
                            double tipAng = Geometry.angle(
                                    holeLocMM, tipLimit);

                            if (Geometry.closeTo(limitedAngle, tipAng)) {
                                screw.setHeadProtrusion(newProtrusion);
                            } else if (!Geometry.closeTo(
                                        holeLocMM, tipIntercept)
                                    && Geometry.closeTo(limitedAngle,
                                        Geometry.angle(
                                            holeLocMM, tipIntercept))) {
                                // Looser fallback: any tip projection strictly ahead of the centre
                                // is also accepted.
                                screw.setHeadProtrusion(newProtrusion);
                            }
                        }
                    }
                }
            }
        }

        /**
         * Calculate the position of the tip of the screw in the image plane.
         * The location in the image plane is as per the image calibration.  The
         * position depends on the use of the template in the image plane.  If
         * the template is being viewed from the front or back orientations
         * (left / right) the position of the screw is in the SI plane
         * (mDistanceZ + screw offset).  If the template is having image taken
         * in the transverse plane, the screw lies in the AP plane
         * (mDistanceY + screw offset).  Note the ML image orientation is
         * opposite for left and right.
         * <p>
         * Rotating the screw position about its centre is not obvious.  This
         * calculation cannot be used for a single point position calculated
         * from the head  (k-8 to 5mm is normal protrusion).  Actually the
         * problem relating to an offset centre point is not important for the
         * screw angle calculation, because all angles should be calculated as
         * relative angles between the two lines joining the holes.  These lines
         * will not change and the relative position of the angles will not
         * change.  The absolute screw angle may change, but this is irrelevant.
         * On the image, the screw angle of a screw relative to the holes is
         * what is important.
         * @param tHole the template hole.
         * @param screw screw to calculate position of tip for.
         * @param pros2xray orientation of the prosthesis relative to the
         * X-ray.
         * @return position of the screw tip in the image plane.  If the screw
         * orientation is near-perpendicular to the image plane, this Point will
         * be null.
         */
        protected static Point2D calculateScrewTipPosition(TemplateHole tHole,
                ScrewSpec screw, Orientation pros2xray) {
            // Null for an end-on hole, so callers must handle it.
            Point2D tip = null;
            if (tHole.isHoleSideways(pros2xray)) {
                double length = screw.getLength();
                double totAngle = tHole.getScrewAngle(screw, pros2xray)
                        + tHole.getInPlaneAngle(pros2xray) + Math.PI;
                // the tip lies a screw length away from the head.
                Point2D headLoc = tHole.calculateScrewHeadPosition(screw,
                        pros2xray);
                // The tip is one screw length from the head in the same direction. For example,
                // protrusion 3 and length 40 put the tip 37 beyond the hole centre.
                tip = Geometry.getPolarPoint(headLoc, totAngle, length);
            }
            return tip;
        }

        /**
         * Calculate the position of the head of the screw in the image plane.
         * The location in the image plane is as per the image calibration.  The
         * position depends on the use of the template in the image plane.  If
         * the template is being viewed from the front or back orientations
         * (left / right) the position of the screw is in the SI plane
         * (mDistanceZ + screw offset).  If the template is having image taken
         * in the transverse plane, the screw lies in the AP plane
         * (mDistanceY + screw offset).  Note the ML image orientation is
         * opposite for left and right.
         * @param tHole the template hole.
         * @param screw screw to calculate position of head for.
         * @param pros2xray Orientation of the prosthesis relative to the
         * X-ray.
         * @return position of the screw head in the image plane.
         */
        protected static Point2D calculateScrewHeadPosition(TemplateHole tHole,
                ScrewSpec screw, Orientation pros2xray) {
            MPoint head;
            if (tHole.isHoleSideways(pros2xray)) {
                double protrusion = screw.getHeadProtrusion();
                // screws do not protrude before the centre of the hole.
                if (protrusion < (tHole.getLength() / 2.0F)) {
                    protrusion = tHole.getLength() / 2.0F;
                }
                // Adding π reverses the hole direction so that positive distances run from head
                // toward tip.
                double holeAngle = tHole.getInPlaneAngle(pros2xray) + Math.PI;
                double totAngle = tHole.getScrewAngle(screw, pros2xray)
                    + holeAngle;
                // screw positions calcs are done from the centre of the screw.
                MPoint holeCtr = tHole.getLocation(pros2xray, screw);
                // set back the head by the protrusion to display the
                // correct position.
                head = Geometry.getPolarPoint(holeCtr, totAngle, -protrusion);
            } else {
                // End-on holes draw the head at the hole centre plus offset, with no protrusion
                // applied.
                head = tHole.getLocation(pros2xray, screw);
            }
            return head;
        }

        /**
         * Return the in-plane angle of the hole.
         * @param tHole the template hole.
         * @param pros2xray Orientation of the prosthesis relative to the
         * X-ray.
         * @return angle of the screw in image coordinates.
         */
        protected static double getInPlaneAngle(TemplateHole tHole,
                Orientation pros2xray) {
            double ang;
            // LEFT and RIGHT read the ML angle and every other orientation the AP angle.
            // getScrewAngle and setScrewAngle use the opposite screw component and must keep the
            // same split.
            if ((pros2xray == Orientation.RIGHT)
                    || (pros2xray == Orientation.LEFT)) {
                ang = tHole.getMLAngle();
            } else {
                ang = tHole.getAPAngle();
            }
            return ang;
        }

        /**
         * Get the screw angle rotation.
         * @param tHole the template hole.
         * @param screw screw to get angle for.
         * @param pros2xray Orientation of the prosthesis relative to the
         * X-ray.
         * @return Screw angle
         */
        protected static double getScrewAngle(TemplateHole tHole,
                ScrewSpec screw, Orientation pros2xray) {
            double ang;
            if ((pros2xray == Orientation.RIGHT)
                    || (pros2xray == Orientation.LEFT)) {
                ang = screw.getAPAngle();
            } else {
                ang = screw.getMLAngle();
            }
            return ang;
        }

        /**
         * Set the screw angle rotation.
         * @param tHole the template hole.
         * @param angle Screw angle.
         * @param screw Screw to set angle for.
         * @param pros2xray Orientation of the prosthesis relative to the
         * X-ray.
         */
        protected static void setScrewAngle(TemplateHole tHole,
                double angle, ScrewSpec screw, Orientation pros2xray) {
            // Must branch exactly as getScrewAngle does, since callers set and then read back the
            // value.
            if ((pros2xray == Orientation.RIGHT)
                    || (pros2xray == Orientation.LEFT)) {
                screw.setAPAngle(angle, tHole.getAngularFreedom(pros2xray));
            } else {
                screw.setMLAngle(angle, tHole.getAngularFreedom(pros2xray));
            }
        }

        /**
         * Return the in-plane twist angle of the hole.
         * @param tHole the template hole.
         * @param pros2xray Orientation of the prosthesis relative to the
         * X-ray.
         * @return twist angle from out of the image plane (right angles from
         * the preferred direction will return 0 radians).
         */
        protected static double getTwistAngle(
                TemplateHole tHole, Orientation pros2xray) {
            // the SI angle less the caudal angle of the imaging
            // plane gives the twist angle of the hole in the image plane.
            double imgCaudal = Geometry.normaliseAngle(
                            Math.toRadians(pros2xray.getCaudalAngle()));
            // The absolute difference is folded into 0 to π/2 so a hole and its reverse give the
            // same twist: a difference of 100° becomes 80°. isHoleSideways treats anything under
            // 45° as lying in the image plane.
            double ang = Math.abs(Geometry.normaliseAngle(
                            tHole.getSIAngle() - imgCaudal));
            if (ang > RIGHT_ANGLE) {
                ang = Math.PI - ang;
            }
            // Snapping near-zero and near-right values to exact ones keeps rounding noise out of
            // later comparisons.
            if (Geometry.closeToZero(ang)) {
                ang = 0;
            } else if (Geometry.closeTo(ang, RIGHT_ANGLE)) {
                ang = RIGHT_ANGLE;
            }
            return ang;
        }

        /**
         * Indicate whether hole is out of plane or not.
         * @param tHole the template hole.
         * @param pros2xray Orientation of the prosthesis relative to the
         * X-ray.
         * @return true if screw should be drawn as sideways on.  False
         * otherwise.
         */
        protected static boolean isHoleSideways(TemplateHole tHole,
                Orientation pros2xray) {
            // calculate whether the hole should be drawn as if the screw is
            // sticking straight into the screen, or if it is sideways on.
            return tHole.getTwistAngle(pros2xray) < (Math.PI / 4.0);
        }
    }
}
