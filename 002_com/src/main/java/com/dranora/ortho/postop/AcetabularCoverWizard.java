/*
 * Fits a circle to three user-placed acetabular points and measures an angle on a templating view:
 * two handles set a pelvic line, three set the circle, and a rotator handle sets an axis through
 * the circle's center. setDerived computes the hidden handles from these: the circle center and
 * the point opposite ACETABULUM_A, the pelvic line clipped to the image, a guide from that line
 * through the center, and a point opposite the rotator. It then rebuilds the display-space hit
 * areas that startBodyDrag and continueBodyDrag test. updateWizardMeasurements reports the
 * circle's diameter and the angle between the guide and the center-to-rotator axis. Only the side
 * flag is archived here, and the drag state is reset in restoreToAction.
 */
package com.dranora.ortho.postop;

import com.dranora.archive.ObjectArchiveStream;
import com.dranora.archive.ObjectRestoreStream;
import com.dranora.env.typelists.MeasurementLaterality;
import com.dranora.ortho.env.HDimension;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.figure.AngleMeterFigure;
import com.dranora.ortho.figure.CircleMeterFigure;
import com.dranora.ortho.figure.LineFigure;
import com.dranora.ortho.geometry.DDimension;
import com.dranora.ortho.geometry.DPoint;
import com.dranora.ortho.geometry.Geometry;
import com.dranora.ortho.geometry.IdenticalPointsException;
import com.dranora.ortho.geometry.ParallelLinesException;
import com.dranora.ortho.geometry.UCircle;
import com.dranora.ortho.geometry.UDimension;
import com.dranora.ortho.geometry.ULine;
import com.dranora.ortho.geometry.UPoint;
import com.dranora.ortho.geometry.URectangle;
import com.dranora.ortho.geometry.UVector;
import com.dranora.ortho.help.Help;
import com.dranora.ortho.help.context.HelpContext;
import com.dranora.ortho.help.context.HelpContextCategoryID;
import com.dranora.ortho.help.context.HelpContextSectionID;
import com.dranora.ortho.overlay.Boundary;
import com.dranora.ortho.overlay.Handle;
import com.dranora.ortho.series.Measurements;
import com.dranora.ortho.series.StaticMeasurementKey;
import com.dranora.ortho.series.TemplatingView;

import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.io.IOException;
import java.io.OptionalDataException;

@SuppressWarnings("serial")
public class AcetabularCoverWizard extends PostOpWizard
{
    private static final OVResourceBundle mResBundle = OVResourceBundle
            .getBundle("com.dranora.ortho.postop.ResBundle");
    private static final String WIZARD_NAME = "Acetabular_Cover_Wizard";
    private static final String WIZARD_I18N_NAME = mResBundle.getString(WIZARD_NAME);

    /**
     * Handle indices into mHandles: 0 to 5 are placed by the user, and 6 to 12 are derived in
     * setDerived. Figures and measurements refer to handles by these numbers, so the order must
     * not change.
     */
    private static final int PELVIS_A = 0;
    private static final int PELVIS_B = 1;
    private static final int ROTATOR = 2;
    private static final int ACETABULUM_A = 3;
    private static final int ACETABULUM_B = 4;
    private static final int ACETABULUM_C = 5;
    private static final int CENTER_ROTATION = 6;
    private static final int OPPOSITE_A = 7;
    private static final int ROTATOR_OPP = 8;
    private static final int PELVIC_TANGENT_A = 9;
    private static final int PELVIC_TANGENT_B = 10;
    private static final int GUIDE_LO = 11;
    private static final int GUIDE_HI = 12;

    /**
     * Equals 13, one slot for each index above. updateFigureFlip reflects this many handles.
     */
    private static final int HANDLE_COUNT = GUIDE_HI + 1;

    private static final int NO_DRAG = 0;
    private static final int SHELL_DRAG = 1;
    private static final int PELVIC_DRAG = 2;

    /**
     * Archived side flag. getKeyPoint reads it, so buildHandlesList sets it before creating the
     * acetabular handles.
     */
    private boolean mMeasuringLeft;

    /**
     * Circle radius in user units, set by calcAcetabularCircle and used for the shell hit ellipse
     * and for normalising drag vectors.
     */
    private transient double mRadius;
    /**
     * Directions from the center to ACETABULUM_A..C, each divided by the radius, captured at the
     * start of a resize drag. Allocated lazily on the first resize drag.
     */
    private transient UVector[] mCircVec;

    /**
     * Circle center frozen at the start of a resize drag, so that expandCircle scales around a
     * fixed point.
     */
    private transient UPoint mCenterRef;

    /**
     * Display-space offset from the grabbed handle's display point to the pointer at drag start.
     * It is subtracted later so the body does not jump to the pointer.
     */
    private transient DPoint mRefVect;

    private transient int mDraggingComponent;
    private transient boolean mSpecialDrag;

    private transient Ellipse2D mShellBounds;

    private transient Boundary mPelvisBounds;

    private transient Boundary mGuideBounds;

    public AcetabularCoverWizard(TemplatingView view, int drawOrder, MeasurementLaterality side)
    {
        super(WIZARD_I18N_NAME, view, HANDLE_COUNT, drawOrder, side);

        mDraggingComponent = NO_DRAG;
        mRefVect = new DPoint();
        mSpecialDrag = false;
    }

    /**
     * Only names the wizard. The drag fields stay unset until restoreToAction gives them their
     * starting values.
     */
    public AcetabularCoverWizard()
    {
        super(WIZARD_I18N_NAME);
    }

    @Override
    public String toString()
    {
        return WIZARD_NAME;
    }

    public void saveObjectArchiveData(ObjectArchiveStream save) throws IOException,
            ClassNotFoundException
    {
        super.saveObjectArchiveData(save);
        // Stores only the side flag under its own key. restoreObjectArchiveData reads it back
        // under the same key.
        save.writeBoolean(mMeasuringLeft, ACETABULARCOVER_WIZ_FLIPPED_ARC);
    }

    protected int getArchiveKey()
    {
        return POSTOP_ACETAB_COVER_ARC;
    }

    public void restoreObjectArchiveData(ObjectRestoreStream restore)
            throws OptionalDataException, ClassNotFoundException, IOException
    {
        // Each archived item arrives with its class ID. The flag key is handled here, and every
        // other key goes to the superclass.
        switch (restore.getClassID()) {
            case ACETABULARCOVER_WIZ_FLIPPED_ARC:
                mMeasuringLeft = restore.readBoolean();
                break;
            default:
                super.restoreObjectArchiveData(restore);
        }
    }

    public void restoreToAction(Object view)
    {
        // Clears any drag in progress and re-adds the figures before the superclass restores the
        // view, as buildHandlesList does for a new wizard.
        mDraggingComponent = NO_DRAG;
        mSpecialDrag = false;
        mRefVect = new DPoint();
        addFigures();
        super.restoreToAction(view);
    }

    public MeasurementLaterality[] getAppropriateLaterality()
    {
        return MeasurementLaterality.LEFT_AND_RIGHT;
    }

    public HelpContext getHelpContext()
    {
        return Help.getContextInstance(HelpContextCategoryID.POSTOP,
                HelpContextSectionID.ACETABULAR_COVER);
    }

    public void updateWizardMeasurements()
    {
        // Handles 7 and 3 are ACETABULUM_A and its point reflected through the center, so the
        // distance between them is the circle's diameter.
        double acetabulum = measureMM(7, 3);

        TemplatingView view = getView();
        if (view != null) {
            Measurements m = view.getMeasurements();
            m.addMeasurement(StaticMeasurementKey.ACETABULAR_SHELL_DIAMETER_MKEY,
                    getLaterality(), view, mResBundle.getString("Femoral_Head_Diameter"),
                    acetabulum, uncalSpace());

            // Direction of the guide line, GUIDE_LO to GUIDE_HI. The next angle is CENTER_ROTATION
            // to ROTATOR. The reported value is the absolute difference between them.
            double pelvicAngle = Geometry.angle(mHandles[11].getUserPoint(),
                    mHandles[12].getUserPoint());
            double acetabularAngle = Geometry.angle(mHandles[6].getUserPoint(),
                    mHandles[2].getUserPoint());

            m.addMeasurement(StaticMeasurementKey.ACETABULAR_COVER_ANGLE_MKEY,
                    getLaterality(), view, mResBundle.getString("Acetabular_Cover1"),
                    Math.abs(pelvicAngle - acetabularAngle), uncalSpace(),
                    4);
        }
    }

    public UPoint getShellRefPoint()
    {
        return mHandles[6].getUserPoint();
    }

    public int hitHandle(int x, int y)
    {
        // If no standard handle is hit, the center handle is tested again with HDimension.size(4)
        // as its hit size.
        int hit = super.hitHandle(x, y);
        if (hit == -1) {
            if (mHandles[6].hitMe(x, y, HDimension.size(4))) {
                hit = 6;
            }
        }
        return hit;
    }

    protected void buildHandlesList(boolean beRightSide)
    {
        mMeasuringLeft = !beRightSide;
        int hNum;
        mHandles[PELVIS_A] = new Handle(getDrawingModel(), "HipTransverseLineA");
        mHandles[PELVIS_B] = new Handle(getDrawingModel(), "HipTransverseLineB");
        mHandles[ACETABULUM_A] = new Handle(getDrawingModel(), getKeyPoint(ACETABULUM_A));
        mHandles[ACETABULUM_B] = new Handle(getDrawingModel(), getKeyPoint(ACETABULUM_B));
        mHandles[ACETABULUM_C] = new Handle(getDrawingModel(), getKeyPoint(ACETABULUM_C));

        // The circle comes from the unmirrored key points, so the rotator starts just off the
        // center in both axes. The loop below then mirrors it together with indices 0 to 5.
        UCircle circ = new UCircle(mHandles[ACETABULUM_A].getUserPoint(),
                mHandles[ACETABULUM_B].getUserPoint(), mHandles[ACETABULUM_C].getUserPoint());
        UPoint ctr = circ.getCenter();
        mHandles[ROTATOR] = new Handle(getDrawingModel(), ctr.x + 0.10, ctr.y + 0.10);

        // If a right side appearance has been enforced, mirror x values
        if (!mMeasuringLeft) {
            // The loop covers indices 0 to 5, so the rotator (2) is mirrored too. x becomes 1.0 -
            // x, for example 0.3 becomes 0.7.
            for (hNum = PELVIS_A; hNum <= ACETABULUM_C; hNum++) {
                UPoint curr = mHandles[hNum].getUserPoint();
                curr.x = 1.0 - curr.x;
                mHandles[hNum].setUserPoint(curr);
            }
        }
        mHandles[ROTATOR].setDisplayStyle(Handle.ROTATOR_STYLE);

        // Derived handles start without a position. setDerived places them. Only the center
        // cross-hair is left visible.
        mHandles[CENTER_ROTATION] = new Handle(getDrawingModel());
        mHandles[OPPOSITE_A] = new Handle(getDrawingModel());
        mHandles[ROTATOR_OPP] = new Handle(getDrawingModel());
        mHandles[PELVIC_TANGENT_A] = new Handle(getDrawingModel());
        mHandles[PELVIC_TANGENT_B] = new Handle(getDrawingModel());
        mHandles[GUIDE_LO] = new Handle(getDrawingModel());
        mHandles[GUIDE_HI] = new Handle(getDrawingModel());
        mHandles[CENTER_ROTATION].setDisplayStyle(Handle.CROSS_HAIR_STYLE);

        mHandles[OPPOSITE_A].setVisible(false);
        mHandles[ROTATOR_OPP].setVisible(false);
        mHandles[PELVIC_TANGENT_A].setVisible(false);
        mHandles[PELVIC_TANGENT_B].setVisible(false);
        mHandles[GUIDE_LO].setVisible(false);
        mHandles[GUIDE_HI].setVisible(false);

        addFigures();
        // Initial visibility is applied to the user-placed range 0 to 5.
        enforceInitialVisibility(PELVIS_A, ACETABULUM_C);
    }

    /**
     * The order matters. The clipped pelvic line and the circle center must exist before the guide
     * is projected, and all display points must be current before the hit areas are rebuilt.
     */
    protected void setDerived()
    {
        UPoint pelvisA = mHandles[PELVIS_A].getUserPoint();
        UPoint pelvisB = mHandles[PELVIS_B].getUserPoint();

        URectangle imageBoundary = getDrawingModel().getDrawingPanelUBoundary();

        ULine pelvicTangent = new ULine(pelvisA, pelvisB).clippedLine(imageBoundary);
        UPoint lineLeft = pelvicTangent.getStartPoint();
        UPoint lineRight = pelvicTangent.getEndPoint();

        mHandles[PELVIC_TANGENT_A].setUserPoint(lineLeft);
        mHandles[PELVIC_TANGENT_B].setUserPoint(lineRight);

        calcAcetabularCircle();

        UPoint centerRot = mHandles[CENTER_ROTATION].getUserPoint();
        // GUIDE_LO is the foot of the perpendicular from the center to the pelvic line. GUIDE_HI
        // is the end of the line from there through the center, clipped to the image.
        UPoint closePoint = pelvicTangent.closestPoint(centerRot);
        mHandles[GUIDE_LO].setUserPoint(closePoint);
        ULine axisGuide = new ULine(closePoint, centerRot).clippedLine(imageBoundary);
        mHandles[GUIDE_HI].setUserPoint(axisGuide.getEndPoint());

        // ROTATOR_OPP is placed at the rotator's distance from the center, along the angle
        // measured from the rotator to the center.
        double rotLen = Geometry.distance(mHandles[ROTATOR].getUserPoint(), centerRot);
        double ang = Geometry.angle(mHandles[ROTATOR].getUserPoint(), centerRot);

        mHandles[ROTATOR_OPP].setUserPoint(Geometry.getPolarPoint(centerRot, ang, rotLen));
        mHandles[ROTATOR].setDisplayAngle(Math.PI / 2.0 - ang);
        calcShellBoundary();
        calcPelvicNetBounds();
        calcGuideBounds();
    }

    /**
     * Recomputes every derived handle first, so the union of the shell ellipse and the two stroked
     * line areas matches the current handles.
     */
    protected Boundary updateBounds()
    {
        setDerived();
        Boundary bounds = new Boundary();
        bounds.addShape(mShellBounds);
        bounds.addBoundary(mPelvisBounds);
        bounds.addBoundary(mGuideBounds);
        return bounds;
    }

    private void calcAcetabularCircle()
    {
        UPoint p = mHandles[ACETABULUM_A].getUserPoint();
        UPoint q = mHandles[ACETABULUM_B].getUserPoint();
        UPoint r = mHandles[ACETABULUM_C].getUserPoint();
        UPoint center;

        // Fits the circle through the three points. If that fails, it falls back to a box built
        // from two of the points.
        try {
            UCircle circ = new UCircle(p, q, r);
            mRadius = circ.getRadius();
            center = circ.getCenter();
        }
        catch (ParallelLinesException e) {
            // Fallback: the center is the middle of the bounding box of A and C, and the radius is
            // half the box width. For example, (0.2,0.4) and (0.6,0.5) give center (0.4,0.45) and
            // radius 0.2.
            UPoint lowerLeft = new UPoint(Math.min(p.x, r.x), Math.min(p.y, r.y));
            UPoint upperRight = new UPoint(Math.max(p.x, r.x), Math.max(p.y, r.y));
            center = Geometry.midPoint(lowerLeft, upperRight);
            mRadius = (upperRight.x - lowerLeft.x) / 2.0;
        }
        catch (IdenticalPointsException e) {
            // Same fallback, but built from A and B.
            UPoint lowerLeft = new UPoint(Math.min(p.x, q.x), Math.min(p.y, q.y));
            UPoint upperRight = new UPoint(Math.max(p.x, q.x), Math.max(p.y, q.y));
            center = Geometry.midPoint(lowerLeft, upperRight);
            mRadius = (upperRight.x - lowerLeft.x) / 2.0;
        }

        mHandles[CENTER_ROTATION].setUserPoint(center);
        // A reflected through the center is 2c - p. For example, center (0.4,0.45) and A (0.2,0.4)
        // give (0.6,0.5). It feeds the circle figure and the diameter.
        mHandles[OPPOSITE_A]
                .setUserPoint(center.x + center.x - p.x, center.y + center.y - p.y);
    }

    protected void startBodyDrag(boolean shiftDown, boolean specialDrag, int hitX, int hitY)
    {
        // The shell ellipse is tested before the pelvic line, so a point inside both starts a
        // shell drag. Both areas come from the last setDerived.
        if (mShellBounds.contains(hitX, hitY)) {
            mDraggingComponent = SHELL_DRAG;
            mSpecialDrag = specialDrag;
            if (mSpecialDrag) {
                // A resize drag refreshes the center and radius first, so the stored vectors have
                // unit length relative to the current circle.
                calcAcetabularCircle();
                if (mCircVec == null) {
                    mCircVec = new UVector[3];
                    mCircVec[0] = new UVector();
                    mCircVec[1] = new UVector();
                    mCircVec[2] = new UVector();
                }

                mCenterRef = mHandles[CENTER_ROTATION].getUserPoint();
                for (int handle = 3, ref = 0; handle <= 5; handle++, ref++) {
                    UPoint p = mHandles[handle].getUserPoint();
                    double x = (p.x - mCenterRef.x) / mRadius;
                    double y = (p.y - mCenterRef.y) / mRadius;
                    mCircVec[ref].set(x, y);
                }
            }
            else {
                // A move drag records where the pointer sits relative to the center's display
                // point.
                mRefVect.x = (float) (hitX - mHandles[CENTER_ROTATION].getDisplayPoint().x);
                mRefVect.y = (float) (hitY - mHandles[CENTER_ROTATION].getDisplayPoint().y);
            }
        }
        else if (mPelvisBounds.contains(hitX, hitY)) {
            mDraggingComponent = PELVIC_DRAG;
            mSpecialDrag = false;
            mRefVect.x = (float) (hitX - mHandles[PELVIS_A].getDisplayPoint().x);
            mRefVect.y = (float) (hitY - mHandles[PELVIS_A].getDisplayPoint().y);
        }
        else {
            // Not a component body.
            mDragState = 1;
        }
    }

    protected void continueBodyDrag(boolean shiftDown, int hitX, int hitY)
    {
        setHasBeenManipulated(true);
        // The mode chosen in startBodyDrag holds for the whole drag. shiftDown is not used here.
        if (mSpecialDrag) {
            expandCircle(hitX, hitY);
        }
        else {
            double relX, relY;
            switch (mDraggingComponent) {
                case SHELL_DRAG:
                    // The pointer's current offset from the center, minus the offset at grab time,
                    // is the shift to apply. For example, grabbed 5 px right of the center and now
                    // 8 px right gives a move of 3 px.
                    relX = hitX - mHandles[CENTER_ROTATION].getDisplayPoint().x;
                    relY = hitY - mHandles[CENTER_ROTATION].getDisplayPoint().y;
                    moveCircle(relX - mRefVect.x, relY - mRefVect.y);
                    break;
                case PELVIC_DRAG:
                    relX = hitX - mHandles[PELVIS_A].getDisplayPoint().x;
                    relY = hitY - mHandles[PELVIS_A].getDisplayPoint().y;
                    movePelvicNet(relX - mRefVect.x, relY - mRefVect.y);
                    break;
            }
        }
    }

    private void calcPelvicNetBounds()
    {
        GeneralPath bounds = new GeneralPath();

        // The hit area is the stroked segment between the clipped ends of the pelvic line.
        DPoint p1 = mHandles[PELVIC_TANGENT_A].getDisplayPoint();
        DPoint p2 = mHandles[PELVIC_TANGENT_B].getDisplayPoint();

        bounds.moveTo((float) p1.x, (float) p1.y);
        bounds.lineTo((float) p2.x, (float) p2.y);

        mPelvisBounds = new Boundary(STROKE_FACTORY.createStrokedShape(bounds));
    }

    /**
     * One stroked path covers two segments: the guide and the rotator axis from ROTATOR_OPP to
     * ROTATOR.
     */
    private void calcGuideBounds()
    {
        GeneralPath bounds = new GeneralPath();

        DPoint p1 = mHandles[GUIDE_LO].getDisplayPoint();
        DPoint p2 = mHandles[GUIDE_HI].getDisplayPoint();

        bounds.moveTo((float) p1.x, (float) p1.y);
        bounds.lineTo((float) p2.x, (float) p2.y);

        DPoint p3 = mHandles[ROTATOR_OPP].getDisplayPoint();
        DPoint p4 = mHandles[ROTATOR].getDisplayPoint();
        bounds.moveTo((float) p3.x, (float) p3.y);
        bounds.lineTo((float) p4.x, (float) p4.y);

        mGuideBounds = new Boundary(STROKE_FACTORY.createStrokedShape(bounds));
    }

    private void calcShellBoundary()
    {
        // Converts the diameter to display units, then centers a box on the center's display
        // point.
        DDimension dim = getDrawingModel().getScaling().dTransform(
                new UDimension(mRadius + mRadius, mRadius + mRadius));
        DPoint ref = new DPoint(mHandles[CENTER_ROTATION].getDisplayPoint());

        ref.x -= dim.width / 2.0;
        ref.y -= dim.height / 2.0;

        // The box grows by 4 on each side plus 1. For example, a 100 by 100 circle centered at
        // (200,150) gives an ellipse at (146,96) sized 109 by 109.
        mShellBounds = new Ellipse2D.Double(ref.x - 4, ref.y - 4, dim.width + 1.0
                + (4 << 1), dim.height + 1.0 + (4 << 1));
    }

    private void moveCircle(double dX, double dY)
    {
        // The display delta is converted to user units. The height is subtracted rather than
        // added, so the vertical part is applied with the opposite sign to the horizontal part.
        UDimension userV = getDrawingModel().getScaling().iDTransform(
                new DDimension(dX, dY));

        for (int i = ACETABULUM_A; i <= ACETABULUM_C; i++) {
            mHandles[i].setUserPoint(mHandles[i].getUserPoint().x + userV.width,
                    mHandles[i].getUserPoint().y - userV.height);
        }
    }

    private void movePelvicNet(double dX, double dY)
    {
        double newX, newY;
        // The pelvic handles are moved in display space, so both ends shift by the same number of
        // pixels.
        for (int i = PELVIS_A; i <= PELVIS_B; i++) {
            newX = mHandles[i].getDisplayPoint().x + dX;
            newY = mHandles[i].getDisplayPoint().y + dY;
            mHandles[i].setDisplayPoint(newX, newY);
        }
    }

    private void expandCircle(double hitX, double hitY)
    {
        double x, y;
        // The new radius is the distance from the frozen center to the pointer in user space. Each
        // point becomes center + unit vector × radius. For example, center (0.5,0.5), vector (1,0)
        // and pointer (0.5,0.6) give (0.6,0.5).
        UPoint hitPoint = getDrawingModel().getScaling().iTransform(hitX, hitY);
        double rX = mCenterRef.x - hitPoint.x;
        double rY = mCenterRef.y - hitPoint.y;
        double requiredR = Math.sqrt(rX * rX + rY * rY);

        for (int handle = 3, ref = 0; handle <= 5; handle++, ref++) {
            x = mCenterRef.x + mCircVec[ref].getX() * requiredR;
            y = mCenterRef.y + mCircVec[ref].getY() * requiredR;
            mHandles[handle].setUserPoint(x, y);
        }
    }

    /**
     * Figures refer to handles by index. The circle is drawn from the center, A and its opposite.
     * The angle figure spans the rotator, the center and GUIDE_HI.
     */
    private void addFigures()
    {
        mFigureList.addFigure(new LineFigure(PELVIC_TANGENT_A, PELVIC_TANGENT_B));
        mFigureList.addFigure(new LineFigure(GUIDE_LO, GUIDE_HI, true));
        mFigureList.addFigure(new LineFigure(CENTER_ROTATION, ROTATOR_OPP, true));
        mFigureList.addFigure(new LineFigure(CENTER_ROTATION, ROTATOR));
        CircleMeterFigure circ = new CircleMeterFigure(CENTER_ROTATION, ACETABULUM_A,
                OPPOSITE_A, mResBundle.getString("The_femoral_head"));
        mFigureList.addFigure(circ);
        circ.setTransparency(0.1f, 1.0f);
        mFigureList.addFigure(new AngleMeterFigure(ROTATOR, CENTER_ROTATION, GUIDE_HI,
                mResBundle.getString("The_Acetabular_Cover")));
    }

    protected void updateFigureFlip(boolean beLeftSide)
    {
        // All 13 handles are reflected across the flip axis, including derived ones, which
        // setDerived recomputes anyway.
        mMeasuringLeft = beLeftSide;

        ULine centerScreen = getDrawingModel().getFlipAxis();

        UPoint reflected;
        for (int hNum = 0; hNum < HANDLE_COUNT; hNum++) {
            reflected = centerScreen.reflect(mHandles[hNum].getUserPoint());
            mHandles[hNum].setUserPoint(reflected);
        }
    }

    private String getKeyPoint(int handle)
    {
        String keyPoint;

        // Only the three acetabular handles have key points, and the name depends on
        // mMeasuringLeft. Any other index throws IllegalArgumentException.
        switch (handle) {
            case ACETABULUM_A:
                keyPoint = mMeasuringLeft ? "AcetabularCupRefALeft" : "AcetabularCupRefARight";
                break;
            case ACETABULUM_B:
                keyPoint = mMeasuringLeft ? "AcetabularCupRefBLeft" : "AcetabularCupRefBRight";
                break;
            case ACETABULUM_C:
                keyPoint = mMeasuringLeft ? "AcetabularCupRefCLeft" : "AcetabularCupRefCRight";
                break;
            default:
                throw new IllegalArgumentException("Unsupported handle number");
        }

        return keyPoint;
    }
}
