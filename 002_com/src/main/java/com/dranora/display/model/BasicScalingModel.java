package com.dranora.display.model;

import com.dranora.archive.ObjectArchiveStream;
import com.dranora.archive.ObjectRestoreStream;
import com.dranora.display.api.Scaling;
import com.dranora.ortho.env.DranoRaDebugControl;
import com.dranora.ortho.geometry.DDimension;
import com.dranora.ortho.geometry.DLine;
import com.dranora.ortho.geometry.DPoint;
import com.dranora.ortho.geometry.DRectangle;
import com.dranora.ortho.geometry.DVector;
import com.dranora.ortho.geometry.Geometry;
import com.dranora.ortho.geometry.MDimension;
import com.dranora.ortho.geometry.MPoint;
import com.dranora.ortho.geometry.OVTransform;
import com.dranora.ortho.geometry.UDimension;
import com.dranora.ortho.geometry.ULine;
import com.dranora.ortho.geometry.UPoint;
import com.dranora.ortho.geometry.URectangle;
import com.dranora.ortho.geometry.UVector;
import com.dranora.util.DebugUtils;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.io.IOException;
import java.io.OptionalDataException;

/**
 * Contains the 2D transformations used for a pad.</P>
 * <P>
 * The <EM>flow of information</EM> within classes derived from
 * ScalingModel is generally illustrated by arrows <EM>leading to</EM> a
 * flow name.&nbsp; In uppercase letters this flow name may also stand for a more general <EM>space
 * of information</EM> from which the flow can take values.&nbsp; The following
 * flow/space names are used below.</P>
 * <TABLE>
 * <TR>
 * <TD><B>MM</B></TD>
 * <TD>Physical measurement space defined by physicalScale and measured in
 * millimeters.</TD>
 * <TD>&nbsp;</TD>
 * <TD><B>iTransform</B></TD>
 * <TD>Inverse coordinate transformation</TD>
 * </TR>
 * <TR>
 * <TD><B>USR</B></TD>
 * <TD>Cartesian measurement space defined by the underlying feature.</TD>
 * <TD>&nbsp;</TD>
 * <TD><B>transform</B></TD>
 * <TD>Coordinate transformation</TD>
 * </TR>
 * <TR>
 * <TD><B>DCT</B></TD>
 * <TD>Display coordinate space</TD>
 * <TD>&nbsp;</TD>
 * <TD><B>dTransform</B></TD>
 * <TD>Distance transformation</TD>
 * </TR>
 * </TABLE>
 *
 */
public class BasicScalingModel implements Scaling {

    /**
     * The maximum length of the image boundary in
     * display coordinate (DCT) units.&nbsp;
     * It is also the scale factor used to convert from <B>USR</B>
     * to <B>DCT</B> units.
     */
    private double mUser2Display;

    /**
     * The reference point for the <B>DCT</B> coordinate system.
     */
    private DPoint mUserSpaceOrigin;

    /**
     * The scale factor used to convert from <B>USR</B> units to
     * physical measurement units in millimeters <B>(MM)</B>.
     */
    private double mPhysSizeMM;

    /**
     * The ratio of width to maximum dimension of the image contained
     * on this pad in usr coordinate (USR) units.
     */
    private double mImageAspectRatioX;

    /**
     * The ratio of height to maximum dimension of the image contained
     * on this pad in usr coordinate (USR) units.
     */
    private double mImageAspectRatioY;

    private boolean mScaledByMarker;

    /**
     * Archived and copied but not compared by equals. getOversizeRatio yields a value for a
     * marker-scaled model only when this is set.
     */
    private boolean mImageHasResolution;

    /**
     * Calibration status, valid values are 1 to 3.
     */
    private transient int mCalibrated = 1;

    /**
     * The larger of the image width and height in millimeters.
     */
    private transient double mDominantImageMM;

    /**
     * Transient and not archived. After a restore it keeps the empty dimension from the
     * constructor, so the dominant size stays 0 until setImageSizeMM is called.
     */
    private transient MDimension mImageSizeMM;

    /**
     * Stored by reference by the setter. Only the copy constructor makes its own copy.
     */
    private transient Dimension mExplicitPadSize;

    /**
     * Constructs a new scaling model with the user space origin at zero.
     */
    public BasicScalingModel() {
        // Starts non-null so that equals and getImageSizeMM can dereference it before
        // setImageSizeMM is called.
        mImageSizeMM = new MDimension();
        mScaledByMarker = false;
        // Created up front because restoreObjectArchiveData writes the archived x and y into this
        // existing point. It never creates one.
        mUserSpaceOrigin = new DPoint();
    }

    /**
     * Copy constructor.
     */
    public BasicScalingModel(BasicScalingModel copy) {
        // getImageSizeMM already returns a fresh copy, so this copies it a second time.
        mImageSizeMM = new MDimension(copy.getImageSizeMM());
        mUser2Display = copy.mUser2Display;
        if (copy.mUserSpaceOrigin != null) {
            mUserSpaceOrigin = new DPoint(copy.mUserSpaceOrigin);
        }
        mPhysSizeMM = copy.getPhysicalScale();
        mImageAspectRatioX = copy.getAspectRatioX();
        mImageAspectRatioY = copy.getAspectRatioY();
        mScaledByMarker = copy.scaledByMarker();
        mImageHasResolution = copy.hasImageResolution();
        mCalibrated = copy.getCalibratedStatus();
        mDominantImageMM = copy.mDominantImageMM;
        Dimension exPS = copy.getExplicitPadSize();
        if (exPS != null) {
            mExplicitPadSize = new Dimension(exPS);
        }
    }

    /**
     * Returns <CODE>true</CODE> iff the transforms and state of the two
     * scaling models are identical.
     * 
     * @param o The Object to compare
     * 
     * @return a <CODE>true</CODE> iff the transforms and state of the two
     *         scaling models are identical.
     */
    @Override
    public boolean equals(Object o) {
        boolean equal = false;
        if ((o != null) && (o instanceof BasicScalingModel)) {
            BasicScalingModel s = (BasicScalingModel) o;
            // Doubles are compared exactly. Marker scaling, image resolution and the explicit pad
            // size are not part of equality.
            equal = (mUser2Display == s.mUser2Display);
            if (mUserSpaceOrigin != null) {
                equal = equal && (mUserSpaceOrigin.x == s.mUserSpaceOrigin.x) && (mUserSpaceOrigin.y == s.mUserSpaceOrigin.y);
            } else {
                equal = equal && (s.mUserSpaceOrigin == null);
            }
            equal = equal && (mPhysSizeMM == s.mPhysSizeMM) && (this.mCalibrated == s.mCalibrated) && (mDominantImageMM == s.mDominantImageMM) && this.mImageSizeMM.equals(s.mImageSizeMM) && (mImageAspectRatioX == s.mImageAspectRatioX) && (mImageAspectRatioY == s.mImageAspectRatioY);
        }
        return equal;
    }

    /**
     * Every call throws, so instances cannot be used as keys in hash-based collections.
     */
    @Override
    public int hashCode() {
        throw new UnsupportedOperationException("ScalingModel does not support hash codes");
    }

    @Override
    public String toString() {
        return "ScalingModel " + mPhysSizeMM;
    }

    public int getCalibratedStatus() {
        return mCalibrated;
    }

    /**
     * Returns <CODE>false</CODE> only if the calibrated status is 3 and the model
     * has been scaled by a marker.
     *
     * @return whether the model is considered uncalibrated
     */
    public boolean isUncalibrated() {
        // Status 3 on its own is not enough. A model also counts as uncalibrated unless it was
        // scaled by a marker.
        if (mCalibrated == 3) {
            return !scaledByMarker();
        }
        return true;
    }

    public boolean scaledByMarker() {
        return mScaledByMarker;
    }

    public void setScaledByMarker(boolean marker) {
        mScaledByMarker = marker;
    }

    public void setImageResolution(boolean set) {
        mImageHasResolution = set;
    }

    public boolean hasImageResolution() {
        return mImageHasResolution;
    }

    /**
     * Sets the calibration status of this scaling model.
     *
     * @param calibrated the new status, must be between 1 and 3
     */
    public void setCalibratedStatus(int calibrated) {
        // Rejects anything outside 1..3 and leaves the current status unchanged.
        if ((calibrated < 1) || (calibrated > 3)) {
            throw new IllegalArgumentException("ScalingModel.setCalibratedStatus: " + "Attempt to set status to invalid value (" + calibrated + ")");
        }
        mCalibrated = calibrated;
    }

    /**
     * Defines the size of the image in the ScalingModel in absolute millimeters (MM).
     *
     * @param imageSizeMM
     */
    public void setImageSizeMM(MDimension imageSizeMM) {
        mImageSizeMM = new MDimension(imageSizeMM);
        // Keeps the larger side, for example 200 x 150 mm gives 200. This value feeds
        // setOversizeRatio and getOversizeRatio.
        mDominantImageMM = (mImageSizeMM.width > mImageSizeMM.height) ? mImageSizeMM.width : mImageSizeMM.height;
    }

    /**
     * Adjust the scale so the measurement uLen will display as mm.
     *
     * @param uLen
     * @param mm
     */
    public void setPhysicalMeasurement(double uLen, double mm) {
        // Avoid numeric problems ...
        if (!Geometry.closeToZero(uLen) && !Geometry.closeToZero(mm)) {
            // Millimetres per USR unit, for example 40 mm over 0.5 units gives 80.
            // setPhysicalScale already sets status 3.
            setPhysicalScale(mm / uLen);
            setCalibratedStatus(3);
        }
    }

    /**
     * Sets physical scale factor so Image will display approximately by a ratio of displayed pixels (DCT) to dominant image dimension (MM)
     *
     * @param ratio Oversize ratio of displayed image pixels (DCT) to image dimension (MM)
     */
    public void setOversizeRatio(double ratio) {
        if (ratio > 0.0) {
            // Scale becomes dominant size times ratio, for example 200 mm x 1.5 = 300. If
            // setImageSizeMM was never called, the dominant size is 0 and setPhysicalMeasurement
            // ignores the call.
            setPhysicalMeasurement(1.0, mDominantImageMM * ratio);
        }
    }


    /**
     * Returns the ratio of the physical scale to the dominant image dimension,
     * or NaN when it is not known.
     */
    public double getOversizeRatio() {
        if (mCalibrated == 3) {
            // Inverse of setOversizeRatio (300 / 200 = 1.5). A dominant size of 0 gives an
            // infinite or NaN result.
            return scaledByMarker() && !hasImageResolution() ? Double.NaN : (mPhysSizeMM / mDominantImageMM);
        }
        return Double.NaN;
    }

    public MDimension getImageSizeMM() {
        return new MDimension(mImageSizeMM.width, mImageSizeMM.height);
    }

    /**
     * Returns the image boundary in <B>USR</B> coordinates.
     * 
     * @return the image boundary in <B>USR</B> coordinates, empty if no transform is defined
     */
    public URectangle getUBoundary() {
        URectangle rect = new URectangle();
        if ((mUserSpaceOrigin != null) && (mUser2Display > 0.0)) {
            // One USR unit spans mUser2Display pixels, so the larger side of the boundary is 1.
            // The origin maps back to (0,0), so the result is, for example, (0,0) sized 1 x 0.75
            // for aspect ratios 1 and 0.75.
            UDimension size = iDTransform(mUser2Display, mUser2Display);
            size.width = size.width * mImageAspectRatioX;
            size.height = size.height * mImageAspectRatioY;
            rect = new URectangle(iTransform(mUserSpaceOrigin), size);
        }
        return rect;
    }

    /**
     * Returns the image boundary, centred in the unit range along any side shorter than 1.
     */
    public URectangle getUserspaceLimits() {
        URectangle rect = getUBoundary();
        if (rect.getWidth() < 1.0) {
            // Centres a short side in 0..1. A width of 0.75 gives x = 0.125.
            rect.setX((1.0 - rect.getWidth()) / 2.0);
        }
        if (rect.getHeight() < 1.0) {
            rect.setY((1.0 - rect.getHeight()) / 2.0);
        }
        DebugUtils.println(DranoRaDebugControl.SCALING_MODEL, "ScalingModel.gerUserSpaceLimits() returns " + rect);
        return rect;
    }

    public void setExplicitPadSize(Dimension size) {
        mExplicitPadSize = size;
    }

    public Dimension getExplicitPadSize() {
        return mExplicitPadSize;
    }

    /**
     * Defines a transformation so the Component shows the imageBox area in
     * <B>DCT</B> coordinates:
     * <UL>
     * <LI>the larger side of imageBox becomes the scale factor used to convert from <B>USR</B> to
     * <B>DCT</B> units.</LI>
     * <LI>the user space origin is set to the lower left corner of imageBox.</LI>
     * <LI>the aspect ratios record the shape of non-square images.</LI>
     * </UL>
     * 
     * @param imageBox defines the area in <B>DCT</B> coordinates
     *                 that the image is mapped to
     */
    public void setImageTransform(DRectangle imageBox) {
        // The scale is truncated to whole pixels, but the aspect ratios use the untruncated sides.
        // For example, 640.7 x 480 gives scale 640 and Y ratio 480/640.7. A square box takes the
        // else branch with both ratios 1. An empty box gives a scale of 0, which makes the
        // transforms return zero values.
        int size;
        if (imageBox.getWidth() > imageBox.getHeight()) {
            size = (int) imageBox.getWidth();
            mImageAspectRatioX = 1.0;
            mImageAspectRatioY = imageBox.getHeight() / imageBox.getWidth();
        } else {
            size = (int) imageBox.getHeight();
            mImageAspectRatioX = imageBox.getWidth() / imageBox.getHeight();
            mImageAspectRatioY = 1.0;
        }
        mUser2Display = size;
        // USR y grows upward and DCT y grows downward, so the USR origin is placed at the
        // lower-left corner of the box.
        setUserSpaceOrigin(imageBox.getX(), imageBox.getY() + imageBox.getHeight());
        DebugUtils.println(DranoRaDebugControl.SCALING_MODEL, "ScalingModel.setImageTransform( " + imageBox + ") mUser2Display=" + mUser2Display + ", panelSize=" + size + ", uOrigin=" + mUserSpaceOrigin.x + "," + mUserSpaceOrigin.y);

    }

    public double getPhysicalScale() {
        return mPhysSizeMM;
    }

    /**
     * Any explicit scale, including one read from an archive, marks the model calibrated with
     * status 3.
     */
    public void setPhysicalScale(double physSizeMM) {
        mPhysSizeMM = physSizeMM;
        setCalibratedStatus(3);
    }

    public void setUserSpaceOrigin(DPoint origin) {
        setUserSpaceOrigin(origin.x, origin.y);
    }

    public double getAspectRatioX() {
        return mImageAspectRatioX;
    }

    public void setAspectRatioX(double x) {
        mImageAspectRatioX = x;
    }

    public double getAspectRatioY() {
        return mImageAspectRatioY;
    }

    public void setAspectRatioY(double y) {
        mImageAspectRatioY = y;
    }

    /**
     * Returns line uL transformed to <B>DCT</B>
     * coordinates.
     * 
     * @param uL Line in <B>USR</B> units.
     * 
     * @return line uL transformed to <B>DCT</B>
     *         coordinates.
     */
    public DLine transform(ULine uL) {
        DPoint startPoint = transform(uL.getStartPoint().x, uL.getStartPoint().y);
        DPoint endPoint = transform(uL.getEndPoint().x, uL.getEndPoint().y);
        return new DLine(startPoint, endPoint);
    }

    public DPoint transform(UPoint uP) {
        return transform(uP.x, uP.y);
    }

    /**
     * Returns rectangle <CODE>uR</CODE> transformed to <B>DCT</B>
     * coordinates.
     * 
     * @param uR Rectangle in <B>USR</B> units.
     * 
     * @return rectangle <CODE>uR</CODE> transformed to <B>DCT</B>
     *         coordinates.
     */
    public DRectangle transform(URectangle uR) {
        // The y axis flips, so the USR corner with the largest y becomes the DCT top-left. This
        // keeps the resulting height positive.
        UPoint topLeftU = new UPoint(uR.getX(), uR.getMaxY());
        UPoint loRightU = new UPoint(uR.getMaxX(), uR.getY());
        DPoint topLeft = transform(topLeftU);
        DPoint loRight = transform(loRightU);
        return new DRectangle(topLeft.getX(), topLeft.getY(), loRight.getX() - topLeft.getX(), loRight.getY() - topLeft.getY());
    }

    public DVector transform(UVector uV) {
        // Length scales like a distance. The angle is negated because the y axis is reversed in
        // DCT.
        double lenD = uV.magnitude() * mUser2Display;
        // Vector pointing along line from 0,0 to uV
        double angD = -uV.angle();
        DPoint end = new DPoint().polarPoint(angD, lenD);
        return new DVector(end.getX(), end.getY());
    }

    /**
     * Returns the <B>DCT</B> coordinates for the given
     * <B>USR</B> coordinates.
     * 
     * @param x <B>USR</B> coordinate
     * @param y <B>USR</B> coordinate
     * 
     * @return the <B>DCT</B> coordinates for the given
     *         <B>USR</B> coordinates.
     */
    public DPoint transform(double x, double y) {
        DPoint p = new DPoint();
        if ((mUserSpaceOrigin != null) && (mUser2Display > 0.0)) {
            // Narrowed to float precision; transform2D keeps full double precision. With no
            // transform defined, the result is (0,0).
            p.x = (float) (mUserSpaceOrigin.x + (x * mUser2Display));
            p.y = (float) (mUserSpaceOrigin.y - (y * mUser2Display));
        }
        return p;
    }

    /**
     * Returns the transform used to convert from <B>USR</B>
     * to <B>DCT</B> coordinates.
     * 
     * @return the transform used to convert from <B>USR</B>
     *         to <B>DCT</B> coordinates.
     */
    public AffineTransform getToDisplayTransform() {
        // Same mapping as transform2D, but with no check for a missing origin or zero scale. For
        // example, origin (10,500), scale 400 and USR (0.5,0.25) give (210,400).
        AffineTransform xf = AffineTransform.getTranslateInstance(mUserSpaceOrigin.x, mUserSpaceOrigin.y);
        xf.scale(mUser2Display, -mUser2Display);
        DebugUtils.println(DranoRaDebugControl.SCALING_MODEL, "ScalingModel.getToDisplayTransform() returns " + new OVTransform(xf));
        return xf;
    }

    public UPoint transform2D(UPoint uP) {
        return transform2D(uP.x, uP.y);
    }

    /**
     * Transforms to <B>DCT</B> coordinates without rounding to float.
     * 
     * @param x <B>USR</B> coordinate
     * @param y <B>USR</B> coordinate
     * 
     * @return the transformed <B>DCT</B> coordinate.
     */
    public UPoint transform2D(double x, double y) {
        UPoint p = new UPoint();
        if ((mUserSpaceOrigin != null) && (mUser2Display > 0.0)) {
            p.x = mUserSpaceOrigin.x + (x * mUser2Display);
            p.y = mUserSpaceOrigin.y - (y * mUser2Display);
        }
        return p;
    }

    public DDimension dTransform(UDimension dist) {
        return dTransform(dist.width, dist.height);
    }

    public DPoint dTransform(MPoint mP) {
        return new DPoint(mmToPix(mP.x), mmToPix(mP.y));
    }

    /**
     * Transfors width and height measurements from <B>USR</B>
     * coordinates to <B>DCT</B> units.
     * 
     * @param width measurements in <B>USR</B> coordinates.
     * @param height measurements in <B>USR</B> coordinates.
     * 
     * @return width and height measurements transformed into <B>DCT</B> units.
     */
    public DDimension dTransform(double width, double height) {
        DDimension size = new DDimension();
        if (mUser2Display > 0.0) {
            size.width = width * mUser2Display;
            size.height = height * mUser2Display;
        }
        return size;
    }

    public DRectangle dTransform(URectangle rect) {
        // The USR lower-left corner is the reference point, and its size is scaled without any y
        // flip.
        return new DRectangle(transform(rect.getLoLeft()), dTransform(rect.getSize()));
    }

    public UPoint iTransform(DPoint dP) {
        return iTransform(dP.x, dP.y);
    }

    public UPoint iTransform(MPoint mP) {
        return new UPoint(mmToUsr(mP.x), mmToUsr(mP.y));
    }

    /**
     * Fills the caller's point to avoid allocation. If no transform is defined, the point is
     * returned unchanged rather than zeroed.
     */
    public UPoint iTransform(DPoint dP, UPoint storage) {
        return iTransform(dP.x, dP.y, storage);
    }

    /**
     * Transforms the point x,y to <B>USR</B> coordinates.
     * 
     * @param x The <B>DCT</B> coordinate
     * @param y The <B>DCT</B> coordinate
     * 
     * @return the point x,y in <B>USR</B> coordinates.
     */
    public UPoint iTransform(double x, double y) {
        return iTransform(x, y, null);
    }

    public UVector iTransform(DVector dV) {
        double lenD = dV.magnitude() / mUser2Display;
        // Vector pointing along line from 0,0 to dV
        double angD = -dV.angle();
        UPoint end = new UPoint().polarPoint(angD, lenD);
        return new UVector(end.getX(), end.getY());
    }

    /**
     * Transforms the 2 dimensional point x, y using the inverse
     * transform used to convert from <B>DCT</B> coordinates to
     * <B>USR</B> coordinates into the
     * <B>USR</B> storage space given.
     * 
     * @param x <B>DCT</B> coordinate
     * @param y <B>DCT</B> coordinate
     * @param storage point to store the result in, or null for a new one
     * 
     * @return the 2-dimensional point x, y into the <B>USR</B>
     *         storage space given.
     */
    public UPoint iTransform(double x, double y, UPoint storage) {
        if (storage == null) {
            storage = new UPoint();
        }
        if ((mUserSpaceOrigin != null) && (mUser2Display > 0.0)) {
            // Exact inverse of transform2D. (210,400) with origin (10,500) and scale 400 gives
            // (0.5,0.25).
            storage.x = (x - mUserSpaceOrigin.x) / mUser2Display;
            storage.y = (mUserSpaceOrigin.y - y) / mUser2Display;
        }
        return storage;
    }

    public URectangle iTransform(DRectangle dR) {
        return new URectangle(iTransform(dR.getRef()), iDTransform(dR.getSize()));
    }

    /**
     * Transforms the <B>DCT</B> rectangle rect to
     * <B>USR</B> coordinates.
     * 
     * @param rect The <B>DCT</B> rectangle to be inverted.
     * 
     * @return the <B>DCT</B> rectangle rect to
     *         <B>USR</B> coordinates.
     */
    public URectangle iRTransform(Rectangle rect) {
        // Opposite corners swap their y order after the flip. min and abs normalise the rectangle
        // so its width and height are not negative.
        UPoint tempUPoint1 = iTransform(rect.x, rect.y);
        UPoint tempUPoint2 = iTransform(rect.x + rect.width, rect.y + rect.height);
        double x = Math.min(tempUPoint1.x, tempUPoint2.x);
        double y = Math.min(tempUPoint1.y, tempUPoint2.y);
        double width = Math.abs(tempUPoint1.x - tempUPoint2.x);
        double height = Math.abs(tempUPoint1.y - tempUPoint2.y);
        return new URectangle(x, y, width, height);
    }

    public UDimension iDTransform(DDimension dist) {
        return iDTransform(dist.width, dist.height);
    }

    /**
     * Obtain a height and width measurements from <B>DCT</B>
     * coordinates and transform into
     * <B>USR</B> coordinates.
     * 
     * @param width measurement in <B>DCT</B> units
     * @param height measurement in <B>DCT</B> units
     * 
     * @return the height and width measurements from <B>DCT</B>
     *         coordinates are transformed into
     *         <B>USR</B> coordinates.
     */
    public UDimension iDTransform(double width, double height) {
        UDimension size = new UDimension();
        if (mUser2Display > 0.0) {
            size.width = width / mUser2Display;
            size.height = height / mUser2Display;
        }
        return size;
    }

    /**
     * USR length to millimetres, for example 0.25 units at 80 mm per unit gives 20 mm.
     */
    public double measurement(double length) {
        return length * mPhysSizeMM;
    }

    public DPoint mmTransform(UPoint mP) {
        // The point's coordinates are read as millimetres. This requires a non-zero physical
        // scale.
        UPoint uP = new UPoint(mP.x / mPhysSizeMM, mP.y / mPhysSizeMM);
        return transform(uP);
    }

    public DPoint mmTransform(MPoint mP) {
        UPoint uP = new UPoint(mP.x / mPhysSizeMM, mP.y / mPhysSizeMM);
        return transform(uP);
    }

    public AffineTransform getToMmTransform() {
        AffineTransform xf = getToDisplayTransform();
        // Appended after the display transform, so millimetre input is first divided down to USR
        // units. At 80 mm per unit, 80 mm becomes 1 unit.
        double scaleFactor = 1.0 / mPhysSizeMM;
        xf.scale(scaleFactor, scaleFactor);
        return xf;
    }

    public MPoint mmiTransform(DPoint dP) {
        UPoint uP = iTransform(dP);
        return new MPoint(uP.x * mPhysSizeMM, uP.y * mPhysSizeMM);
    }

    /**
     * Converts a millimeter dimension to <B>DCT</B> units; the given dimension is modified.
     */
    public DDimension mmDTransform(UDimension uD) {
        // Mutates the argument in place; callers that need the original must pass a copy.
        uD.width = uD.width / mPhysSizeMM;
        uD.height = uD.height / mPhysSizeMM;
        return dTransform(uD);
    }

    public double mmToPix(double mmLen) {
        double pix = 0;
        if ((mUser2Display > 0.0) && (mPhysSizeMM > 0.0)) {
            // Millimetres to USR to pixels, for example 20 mm / 80 x 400 = 100 px. The result is 0
            // while either scale is unset.
            pix = mmLen * mUser2Display / mPhysSizeMM;
        }
        return pix;
    }

    public double pixToMm(double pixLen) {
        double mm = 0;
        if (mUser2Display > 0.0) {
            // Inverse of mmToPix: 100 px x 80 / 400 = 20 mm.
            mm = pixLen * mPhysSizeMM / mUser2Display;
        }
        return mm;
    }

    public double mmToUsr(double mmLen) {
        DebugUtils.println(DranoRaDebugControl.SCALING_MODEL, "mmToUsr: " + (mmLen * mPhysSizeMM) + "=" + mmLen + "(mmLen)* " + mPhysSizeMM + "(mPhysSizeMM)");
        return mmLen / mPhysSizeMM;
    }

    public double usrToMm(double usrLen) {
        DebugUtils.println(DranoRaDebugControl.SCALING_MODEL, "usrToMm: " + (usrLen * mPhysSizeMM) + "=" + usrLen + "(usrLen)* " + mPhysSizeMM + "(mPhysSizeMM)");
        return usrLen * mPhysSizeMM;
    }

    public double pixToUsr(double pixLen) {
        double u = 0;
        if (mUser2Display > 0.0) {
            u = pixLen / mUser2Display;
        }
        return u;
    }

    public double usrToPix(double usrLen) {
        double pix = 0;
        if (mUser2Display > 0.0) {
            pix = usrLen * mUser2Display;
        }
        return pix;
    }

   /* Archive methods ***********************************
    */

    public void saveObjectArchive(ObjectArchiveStream save) throws IOException, ClassNotFoundException {
        // 4500 identifies this object in the archive, and the field ids 4501..4510 belong to it.
        save.writeComplexObject(this, SCALING_MODEL_ARC);
    }

    public void saveObjectArchiveData(ObjectArchiveStream save) throws IOException, ClassNotFoundException {
        // The origin must be non-null when saving. Calibration status, image size and explicit pad
        // size are not written, and ids 4503 and 4504 are not used.
        save.writeDouble(mPhysSizeMM, SCALING_PHYS_SIZE_MM_ARC);
        save.writeBoolean(mScaledByMarker, SCALING_MARKER_ARC);
        save.writeDouble(mUserSpaceOrigin.x, SCALING_DISPORG_X_ARC);
        save.writeDouble(mUserSpaceOrigin.y, SCALING_DISPORG_Y_ARC);
        save.writeDouble(mImageAspectRatioX, SCALING_ASPECT_X_ARC);
        save.writeDouble(mImageAspectRatioY, SCALING_ASPECT_Y_ARC);
        save.writeBoolean(mImageHasResolution, SCALING_HAS_RES_ARC);
        save.writeDouble(mUser2Display, SCALING_USER2DISPLAY);
    }

    /**
     * Restores one archived field, identified by its archive id.
     */
    public void restoreObjectArchiveData(ObjectRestoreStream restore) throws OptionalDataException, ClassNotFoundException, IOException {
        // Each call restores one field chosen by its id. Unknown ids are skipped so the stream
        // stays positioned on the next entry.
        switch (restore.getClassID()) {
            case SCALING_PHYS_SIZE_MM_ARC:
                // Restores the scale and, as a side effect, sets calibration status 3.
                setPhysicalScale(restore.readDouble());
                break;
            case SCALING_MARKER_ARC:
                setScaledByMarker(restore.readBoolean());
                break;
            case SCALING_DISPORG_X_ARC:
                // Writes into the existing origin point created by the no-arg constructor.
                mUserSpaceOrigin.x = restore.readDouble();
                break;
            case SCALING_DISPORG_Y_ARC:
                mUserSpaceOrigin.y = restore.readDouble();
                break;
            case SCALING_ASPECT_X_ARC:
                setAspectRatioX(restore.readDouble());
                break;
            case SCALING_ASPECT_Y_ARC:
                setAspectRatioY(restore.readDouble());
                break;
            case SCALING_HAS_RES_ARC:
                setImageResolution(restore.readBoolean());
                break;
            case SCALING_USER2DISPLAY:
                mUser2Display = restore.readDouble();
                break;
            default:
                restore.skipObject();
                break;
        }

    }

    public void restoreToAction(Object o) {
    }


    /**
     * Creates the point only the first time. Later updates narrow the coordinates to float before
     * storing them.
     */
    private void setUserSpaceOrigin(double x, double y) {
        DebugUtils.println(DranoRaDebugControl.SCALING_MODEL, "ScalingModel.setUserSpaceOrigin( " + x + "," + y + ") Was " + mUserSpaceOrigin);
        if (mUserSpaceOrigin == null) {
            mUserSpaceOrigin = new DPoint(x, y);
        } else {
            mUserSpaceOrigin.x = (float) x;
            mUserSpaceOrigin.y = (float) y;
        }
    }
}
