/*
 * Templates a humeral head resurfacing implant on a sagittal shoulder image using six handles. The
 * user places three of them: inferior, superior and circumference. From these, setDerived fits a
 * circle and derives the centre, the point opposite the circumference handle and the drill entry
 * point, then rebuilds an elliptical hit area in display space. A body drag inside that area
 * either translates the three user handles or scales them about a stored centre, using unit
 * vectors captured when the drag starts. Radius and coverage angle are published as measurements,
 * and persistent fields are written and read as tagged archive records.
 */
package com.dranora.ortho.wizard;

import com.dranora.archive.ObjectArchiveStream;
import com.dranora.archive.ObjectRestoreStream;
import com.dranora.display.api.Scaling;
import com.dranora.env.typelists.BodyArea;
import com.dranora.env.typelists.BodyAxis;
import com.dranora.env.typelists.LifeStage;
import com.dranora.env.typelists.MeasurementLaterality;
import com.dranora.ortho.activity.PlanningActivity;
import com.dranora.ortho.activity.Procedure;
import com.dranora.ortho.activity.TemplatingActivity;
import com.dranora.ortho.env.HDimension;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.figure.CircleFigure;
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
import com.dranora.ortho.series.WorkflowStage;

import java.awt.geom.Ellipse2D;
import java.io.IOException;
import java.io.OptionalDataException;

/**
 * Template for the humerus head-resurfacing implant.
 */
public class HumeralHeadWizard extends ProsthesisWizard
{
    /**
     * Supplies the translated wizard name and the measurement labels.
     */
    private static final OVResourceBundle mResBundle = OVResourceBundle
            .getBundle("com.dranora.ortho.wizard.ResBundle");

    /**
     * Used both as the toString result and as the key for the translated display name.
     */
    private static final String WIZARD_NAME = "Humeral_Head_Wizard";
    private static final String WIZARD_I18N_NAME = mResBundle.getString (WIZARD_NAME);

    /**
     * Indices into mHandles. The user-placed handles must stay at 0..2, because the loops in
     * startBodyDrag, moveCircle and expandCircle run over exactly that range; updateFigureFlip
     * covers the same span through HEAD_INFERIOR..HEAD_CIRC.
     */
    private static final int HEAD_INFERIOR
            = 0;
    private static final int HEAD_SUPERIOR
            = 1;
    private static final int HEAD_CIRC
            = 2;
    /**
     * CENTER_HEAD, OPPOSITE_CIRC and DRILL_ENTRY are never placed directly by the user;
     * calcHeadCircle and setDerived compute their positions.
     */
    private static final int CENTER_HEAD
            = 3;
    private static final int OPPOSITE_CIRC
            = 4;
    private static final int DRILL_ENTRY
            = 5;

    /**
     * Passed to the superclass as the handle count, so it must equal the number of indices above.
     */
    private static final int HANDLE_COUNT
            = 6;

    /**
     * Values for mDraggingComponent; only HEAD_DRAG makes continueBodyDrag move anything.
     */
    private static final int
            NO_DRAG = 0;
    private static final int
            HEAD_DRAG = 1;

    /**
     * Written by buildHandlesList and updateFigureFlip; getKeyPoint reads it to choose left or
     * right key-point names.
     */
    private boolean mMeasuringLeft; // true when measuring left implant, else right

    /**
     * Archived only when non-null.
     */
    private ULine mAxis;
    /**
     * Set by calcHeadCircle in user units and read by setDerived, calcHeadNetBoundary and
     * startBodyDrag; it is still 0.0 if calcHeadCircle has not run since construction.
     */
    private double mHeadRadius; // radius of humeral head, lazy evaluated
    /**
     * One entry per user handle 0..2, each holding that handle's offset from the centre divided by
     * the radius, so its length is one while the handle lies on the circle.
     */
    private UVector[] mCircVec; // unit vectors from the center to the circle handles
    /**
     * Captured when a special drag starts; expandCircle scales the handles around this fixed
     * point, not around the moving centre.
     */
    private UPoint mCenterRef; // reference center point values for circle polar info

    /**
     * Display-pixel offset from the head centre to the press point, kept so the circle does not
     * jump to put its centre under the cursor.
     */
    private transient DPoint mRefVect;
    private transient int mDraggingComponent;
    private transient boolean mSpecialDrag; // true when drag resizes the head circle
    /**
     * Rebuilt by every setDerived; startBodyDrag dereferences it, so setDerived must run before
     * the first press.
     */
    private transient Ellipse2D mHeadBounds; // display bounds of the head circle, with margin

    /**
     * Creates an interactive instance with the drag state initialised.
     */
    public HumeralHeadWizard(TemplatingView viewCommon, int templateWizardID,
                             MeasurementLaterality laterality)
    {
        super(WIZARD_I18N_NAME, viewCommon, HANDLE_COUNT, templateWizardID,
                laterality);
        mDraggingComponent = NO_DRAG;
        mRefVect = new DPoint();
        mSpecialDrag = false;
    }

    /**
     * The transient drag fields keep their defaults here until restoreToAction sets them.
     */
    public HumeralHeadWizard()
    {
        super(WIZARD_I18N_NAME);
    }

    public String toString()
    {
        return WIZARD_NAME;
    }

    /**
     * Class key identifying this wizard's data in the archive.
     */
    @Override
    protected int getArchiveKey()
    {
        return 0x5217;
    }

    /**
     * Superclass data comes first. Null references are skipped, and every circle vector shares tag
     * 0x1E21, so their order in the stream is the only thing that fixes their array positions.
     */
    @Override
    public void saveObjectArchiveData(ObjectArchiveStream save)
            throws IOException, ClassNotFoundException
    {
        super.saveObjectArchiveData(save);

        save.writeBoolean(mMeasuringLeft, 0x1E1F);
        save.writeDouble(mHeadRadius, 0x1E20);
        if (mAxis != null)
        {
            mAxis.saveObjectArchive(save, 0x1E22);
        }
        if (mCenterRef != null)
        {
            mCenterRef.saveObjectArchive(save, 0x1E23);
        }
        if (mCircVec != null)
        {
            for (int num = 0; num < mCircVec.length; num++)
            {
                mCircVec[num].saveObjectArchive(save, 0x1E21);
            }
        }
    }

    @Override
    public void restoreObjectArchiveData(ObjectRestoreStream restore)
            throws OptionalDataException, ClassNotFoundException, IOException
    {
        // Each record is dispatched by its tag; any tag not listed here belongs to the superclass.
        switch (restore.getClassID())
        {
        case 0x1E1F:
            mMeasuringLeft = restore.readBoolean();
            break;

        case 0x1E20:
            mHeadRadius = restore.readDouble();
            break;

        // The array grows by one per record, keeping stream order; three saved vectors restore as
        // indices 0, 1 and 2.
        case 0x1E21:
        {
            final UVector ref = restore.restoreObjectReference(new UVector());
            if (mCircVec == null)
            {
                mCircVec = new UVector[1];
                mCircVec[0] = ref;
            }
            else
            {
                int length = mCircVec.length;
                UVector[] newCircVec = new UVector[length + 1];
                System.arraycopy(mCircVec, 0, newCircVec, 0, length);
                newCircVec[length] = ref;
                mCircVec = newCircVec;
            }
        }
            break;

        case 0x1E22:
            mAxis = restore.restoreObjectReference(new ULine());
            break;

        case 0x1E23:
            mCenterRef = restore.restoreObjectReference(new UPoint());
            break;

        default:
            super.restoreObjectArchiveData(restore);
        }
    }

  /**
   * Resets the transient drag state and re-adds the figures after restoring.
   *
   * @param view view
   */

    public void restoreToAction(Object view)
    {
        // Transient state is not archived, so it is reset here and the figure list is rebuilt from
        // the handle indices before the superclass continues.
        mDraggingComponent = NO_DRAG;
        mSpecialDrag = false;
        mRefVect = new DPoint();
        addFigures();

        super.restoreToAction(view);
    }

    /**
     * Limits where the wizard is offered: planning and templating stages, adults, shoulder,
     * sagittal axis and either side.
     */
    protected WorkflowStage[] getAppropriateWorkflowStages()
    {
        WorkflowStage[] s =
                {WorkflowStage.PLANNING, WorkflowStage.TEMPLATING};
        return s;
    }

    protected LifeStage[] getAppropriateLifeStages()
    {
        return (LifeStage.ADULT.getSingletonArray());
    }

    protected BodyArea[] getAppropriateBodyArea()
    {
        return (BodyArea.SHOULDER.getSingletonArray());
    }

    public Procedure[] getAppropriateProcedures()
    {
        Procedure[] p2 =
                {
                        PlanningActivity.PLANNING,
                        TemplatingActivity.HUMERAL_HEAD_RESURFACING
                };
        return p2;
    }

    public BodyAxis[] getAppropriateAxis()
    {
        return (BodyAxis.SAGITTAL.getSingletonArray());
    }

    public MeasurementLaterality[] getAppropriateLaterality()
    {
        return (MeasurementLaterality.LEFT_AND_RIGHT);
    }

    public HelpContext getHelpContext()
    {
        return (Help.getContextInstance(HelpContextCategoryID.PLANNING_WIZARDS,
                HelpContextSectionID.HUMERAL_HEAD));
    }

    public void updateWizardMeasurements()
    {
        // Half the distance from the circumference handle to its reflection through the centre
        // gives the radius; if those points are 40 mm apart, the radius is 20 mm.
        final double headRadius = measureMM(OPPOSITE_CIRC, HEAD_CIRC) / 2.0;
        // The coverage angle is taken at the centre between the inferior and superior handles; the
        // absolute value drops the sign that depends on their order.
        final double coverageAngle = Math
                .abs(Geometry.angle(mHandles[HEAD_INFERIOR].getUserPoint(),
                        mHandles[CENTER_HEAD].getUserPoint(),
                        mHandles[HEAD_SUPERIOR].getUserPoint()));
        final TemplatingView view = getView();
        // Measurements are published only when a view is attached; uncal flags values measured in
        // uncalibrated space.
        if (view != null)
        {
            final Measurements m = view.getMeasurements();
            final boolean uncal = uncalSpace();

            m.addMeasurement(StaticMeasurementKey.HUMERAL_HEAD_RADIUS_MKEY,
                    getLaterality(), view,
                    mResBundle.getString("Humeral_Head_Radius"), headRadius,
                    uncal);

            m.addMeasurement(StaticMeasurementKey.HUMERAL_HEAD_COVERAGE_MKEY,
                    getLaterality(), view,
                    mResBundle.getString("Humeral_Head_Coverage"),
                    coverageAngle, uncal, 4);
        }
    }

    /**
     * The direction runs from the drill entry point towards the head centre, along the joint axis
     * line drawn by addFigures.
     */
    public double getJointAxisLineAngle()
    {
        return (Geometry.angle(mHandles[DRILL_ENTRY].getUserPoint(),
                mHandles[CENTER_HEAD].getUserPoint()));
    }

    public UPoint getHeadRefPoint()
    {
        return (mHandles[DRILL_ENTRY].getUserPoint());
    }

  /**
   * Checks if a display point lies within a handle. Augments the default to handle dual size of
   * center.
   *
   * @param dispX display x coordinate to check
   * @param dispY display y coordinate to check
   * @return hit handle id
   */

    public int hitHandle(int dispX, int dispY)
    {
        // If the default test misses everything (-1), the centre is retried with a larger hit
        // size, so the crosshair can be grabbed from further away.
        int id = super.hitHandle(dispX, dispY);
        if (id == -1 && mHandles[CENTER_HEAD].hitMe(dispX, dispY,
                HDimension.size(4)))
        {
            id = CENTER_HEAD;
        }
        return (id);
    }

    protected void buildHandlesList(boolean beLeftSide)
    {
        mMeasuringLeft = beLeftSide;

        // Suggested placement uses a 25 mm radius. Superior and inferior sit at +r and -r along
        // the 0.75π direction, so they are diametrically opposite. The circumference handle sits
        // at 0.20π and 0.9r, which is 22.5 mm.
        final Scaling scale = getDrawingModel().getScaling();
        final double radiusU = scale.mmToUsr(25.0);
        final URectangle bounds = getDrawingModel().getDisplayImageArea();
        final double top = bounds.getUpRight().y; // top of image area
        final double left = bounds.getLoLeft().x; // left of image area

        final UPoint ctrR = new UPoint(left + 0.235, top * 0.66);
        final UPoint suggestedSuperiorR = Geometry
                .getPolarPoint(ctrR, 0.75 * Math.PI, radiusU);
        final UPoint suggestedInferiorR = Geometry
                .getPolarPoint(ctrR, 0.75 * Math.PI, -radiusU);
        final UPoint suggestedCircR = Geometry
                .getPolarPoint(ctrR, 0.20 * Math.PI, radiusU * 0.9);

        // Left-side suggestions are the right-side ones reflected across the image flip axis.
        ULine flipAxis = getDrawingModel().getFlipAxis();

        final UPoint suggestedSuperiorL = flipAxis.reflect(suggestedSuperiorR);
        final UPoint suggestedInferiorL = flipAxis.reflect(suggestedInferiorR);
        final UPoint suggestedCircL = flipAxis.reflect(suggestedCircR);

        // Each handle receives its own side's key point and position first and the other side's
        // second, so the argument order swaps with the side.
        if (beLeftSide)
        {
            mHandles[HEAD_SUPERIOR] = new Handle(getDrawingModel(),
                    "HumeralHeadSuperiorLeft", suggestedSuperiorL,
                    "HumeralHeadSuperiorRight", suggestedSuperiorR);
            mHandles[HEAD_INFERIOR] = new Handle(getDrawingModel(),
                    "HumeralHeadInferiorLeft", suggestedInferiorL,
                    "HumeralHeadInferiorRight", suggestedInferiorR);
            mHandles[HEAD_CIRC] = new Handle(getDrawingModel(),
                    "HumeralHeadCircLeft", suggestedCircL,
                    "HumeralHeadCircRight", suggestedCircR);
        }
        else
        {
            mHandles[HEAD_SUPERIOR] = new Handle(getDrawingModel(),
                    "HumeralHeadSuperiorRight", suggestedSuperiorR,
                    "HumeralHeadSuperiorLeft", suggestedSuperiorL);
            mHandles[HEAD_INFERIOR] = new Handle(getDrawingModel(),
                    "HumeralHeadInferiorRight", suggestedInferiorR,
                    "HumeralHeadInferiorLeft", suggestedInferiorL);
            mHandles[HEAD_CIRC] = new Handle(getDrawingModel(),
                    "HumeralHeadCircRight", suggestedCircR,
                    "HumeralHeadCircLeft", suggestedCircL);
        }
        mHandles[HEAD_SUPERIOR].setDisplayStyle(Handle.PERISCOPE_STYLE);
        mHandles[HEAD_INFERIOR].setDisplayStyle(Handle.PERISCOPE_STYLE);

        // The derived handles get no key points: the centre is drawn as a crosshair, and the
        // opposite and drill handles stay hidden.
        mHandles[CENTER_HEAD] = new Handle(getDrawingModel());
        mHandles[OPPOSITE_CIRC] = new Handle(getDrawingModel());
        mHandles[DRILL_ENTRY] = new Handle(getDrawingModel());

        mHandles[CENTER_HEAD].setDisplayStyle(Handle.CROSS_HAIR_STYLE);
        mHandles[OPPOSITE_CIRC].setVisible(false);
        mHandles[DRILL_ENTRY].setVisible(false);

        addFigures();

        enforceInitialVisibility(HEAD_INFERIOR, HEAD_CIRC);
    }

    protected void updateFigureFlip(boolean beLeftSide)
    {
        mMeasuringLeft = beLeftSide;

        // Only the three user handles have side-specific key points to rebind after a flip.
        for (int hNum = HEAD_INFERIOR; hNum <= HEAD_CIRC; hNum++)
        {
            mHandles[hNum].changeKeyPoint(getKeyPoint(hNum));
        }
    }

    protected void setDerived()
    {
        // Order matters here: calcHeadCircle sets the centre and radius that the drill entry uses,
        // and the boundary is computed last from the final centre and radius.
        calcHeadCircle();
        final UPoint inf = mHandles[HEAD_INFERIOR].getUserPoint();
        final UPoint sup = mHandles[HEAD_SUPERIOR].getUserPoint();
        final UPoint circ = mHandles[HEAD_CIRC].getUserPoint();
        final double headRadius = mHeadRadius;
        final UPoint headCenter = mHandles[CENTER_HEAD].getUserPoint();
        // The drill entry lies on the circle along the ray from the centre through the midpoint of
        // the inferior–superior chord. With centre (0,0), r=10, inferior (-6,8) and superior
        // (6,8), the midpoint is (0,8), giving a drill entry of (0,10).
        final UPoint cuffMid = Geometry.midPoint(inf, sup);
        final double drillAngle = Geometry.angle(headCenter, cuffMid);
        final UPoint drillEntry = Geometry
                .getPolarPoint(headCenter, drillAngle, headRadius);
        mHandles[DRILL_ENTRY].setUserPoint(drillEntry);
        calcHeadNetBoundary();
    }

    protected Boundary updateBounds()
    {
        // Derived points are refreshed first, so the boundary matches the current handles.
        setDerived();
        return (new Boundary(mHeadBounds));
    }

    private void calcHeadCircle()
    {
        final UPoint p = mHandles[HEAD_CIRC].getUserPoint();
        final UPoint q = mHandles[HEAD_INFERIOR].getUserPoint();
        final UPoint r = mHandles[HEAD_SUPERIOR].getUserPoint();
        UPoint center;

        try
        {
            // Fits the circle through the circumference, inferior and superior points.
            UCircle circ = new UCircle(p, q, r);
            mHeadRadius = circ.getRadius();
            center = circ.getCenter();
        }
        catch (ParallelLinesException e)
        {
            // collinear points: fall back to the box spanned by the circumference and superior points
            final UPoint lowerLeft = new UPoint(Math.min(p.x, r.x),
                    Math.min(p.y, r.y));
            final UPoint upperRight = new UPoint(Math.max(p.x, r.x),
                    Math.max(p.y, r.y));
            center = Geometry.midPoint(lowerLeft, upperRight);
            // Only the box width sets the radius: circumference (0,0) and superior (4,0) give
            // centre (2,0) and radius 2, while points with equal x give radius 0.
            mHeadRadius = (upperRight.x - lowerLeft.x) / 2.0;
        }
        catch (IdenticalPointsException e)
        {
            // coincident points: fall back to the box spanned by the circumference and inferior points
            final UPoint lowerLeft = new UPoint(Math.min(p.x, q.x),
                    Math.min(p.y, q.y));
            final UPoint upperRight = new UPoint(Math.max(p.x, q.x),
                    Math.max(p.y, q.y));
            center = Geometry.midPoint(lowerLeft, upperRight);
            mHeadRadius = (upperRight.x - lowerLeft.x) / 2.0;
        }
        // The opposite point is the circumference handle reflected through the centre, 2c - p;
        // with centre (10,5) and p=(13,9) it is (7,1).
        mHandles[CENTER_HEAD].setUserPoint(center);
        mHandles[OPPOSITE_CIRC]
                .setUserPoint(center.x + center.x - p.x, center.y + center.y - p.y);
    }

    protected void startBodyDrag(boolean isFunction, boolean isSpecial, int dispX,
                                 int dispY)
    {
        // Only presses inside the head ellipse start a head drag; other presses set mDragState to
        // 1 and leave the head drag fields unchanged.
        if (mHeadBounds.contains(dispX, dispY))
        {
            mDraggingComponent = HEAD_DRAG;
            mSpecialDrag = isSpecial;
            if (mSpecialDrag)
            {
                // The centre and radius must be current before the handle offsets are normalised
                // by them.
                calcHeadCircle(); // lazy invoked, ensure values OK
                if (mCircVec == null)
                {
                    mCircVec = new UVector[3];
                    mCircVec[0] = new UVector();
                    mCircVec[1] = new UVector();
                    mCircVec[2] = new UVector();
                }

                // Each user handle is stored relative to the centre and divided by the radius:
                // centre (10,10), radius 5 and handle (13,14) give (0.6,0.8).
                mCenterRef = mHandles[CENTER_HEAD].getUserPoint();
                int ref = 0;
                for (int handle = 0; handle <= 2; handle++, ref++)
                {
                    UPoint p = mHandles[handle].getUserPoint();
                    final double x = (p.x - mCenterRef.x) / mHeadRadius;
                    final double y = (p.y - mCenterRef.y) / mHeadRadius;
                    mCircVec[ref].set(x, y);
                }
            }
            else
            {
                // Records where, relative to the centre, the press landed, in display pixels.
                mRefVect.x = dispX - mHandles[CENTER_HEAD].getDisplayPoint().x;
                mRefVect.y = dispY - mHandles[CENTER_HEAD].getDisplayPoint().y;
            }
        }
        else
        {
            mDragState = 1;
        }
    }

    protected void continueBodyDrag(boolean isFunction, int dispX, int dispY)
    {
        // The manipulated flag is set on every call, even when no component is being dragged and
        // nothing moves.
        setHasBeenManipulated(true);

        if (mSpecialDrag)
        {
            expandCircle(dispX, dispY);
        }
        else
        {
            switch (mDraggingComponent)
            {
            case HEAD_DRAG:
                // The cursor offset from the current centre, minus the original grab offset, gives
                // the step still needed; because the centre moves each call, each step is
                // incremental.
                final double relX = dispX - mHandles[CENTER_HEAD]
                        .getDisplayPoint().x;
                final double relY = dispY - mHandles[CENTER_HEAD]
                        .getDisplayPoint().y;
                moveCircle(relX - mRefVect.x, relY - mRefVect.y);
                break;
            }
        }
    }

    /**
     * Maps a user handle to its key-point name for the current side; any other index throws.
     */
    private String getKeyPoint(int handle)
    {
        switch (handle)
        {
        case HEAD_INFERIOR:
            return (mMeasuringLeft ? "HumeralHeadInferiorLeft"
                    : "HumeralHeadInferiorRight");
        case HEAD_SUPERIOR:
            return (mMeasuringLeft ? "HumeralHeadSuperiorLeft"
                    : "HumeralHeadSuperiorRight");
        case HEAD_CIRC:
            return (mMeasuringLeft ? "HumeralHeadCircLeft"
                    : "HumeralHeadCircRight");
        default:
            throw new IllegalArgumentException(
                    "Unsupported handle number:" + handle);
        }
    }

    @SuppressWarnings("SuspiciousNameCombination")
    private void calcHeadNetBoundary()
    {
        // The diameter is converted to display units, and the ellipse is centred on the centre's
        // display point, widened by 4 px on every side plus 1 px. A 100 px diameter gives a 109 px
        // box starting 54 px left of the centre.
        final DDimension dim = getDrawingModel().getScaling()
                .dTransform(new UDimension(mHeadRadius + mHeadRadius,
                        mHeadRadius + mHeadRadius));
        DPoint ref = new DPoint(mHandles[CENTER_HEAD].getDisplayPoint());
        ref.x -= dim.width / 2.0;
        ref.y -= dim.height / 2.0;
        mHeadBounds = new Ellipse2D.Double(ref.x - 4.0, ref.y - 4.0,
                dim.width + 1.0 + 8.0, dim.height + 1.0 + 8.0);
    }

    private void moveCircle(double dX, double dY)
    {
        // The display step is converted to user units; height is applied with the opposite sign to
        // width.
        final UDimension userV = getDrawingModel().getScaling()
                .iDTransform(new DDimension(dX, dY));
        for (int i = 0; i <= 2; i++)
        {
            mHandles[i].setUserPoint(
                    mHandles[i].getUserPoint().x + userV.width,
                    mHandles[i].getUserPoint().y - userV.height);
        }
    }

    private void expandCircle(int dispX, int dispY)
    {
        final UPoint hitPoint = getDrawingModel().getScaling()
                .iTransform(dispX, dispY);
        // The new radius is the distance from the cursor to the stored centre.
        final double rX = mCenterRef.x - hitPoint.x;
        final double rY = mCenterRef.y - hitPoint.y;
        final double requiredR = Math.sqrt(rX * rX + rY * rY);

        // Each handle is placed at centre + unit vector × radius, so all three keep their angles
        // and scale together. With centre (10,10), vector (0.6,0.8) and radius 10, the handle
        // lands at (16,18).
        int ref = 0;
        for (int handle = 0; handle <= 2; handle++, ref++)
        {
            final double x = mCenterRef.x + mCircVec[ref].getX() * requiredR;
            final double y = mCenterRef.y + mCircVec[ref].getY() * requiredR;
            mHandles[handle].setUserPoint(x, y);
        }
    }

    private void addFigures()
    {
        // The circle is defined by the centre and the drill entry, which lies on it. A line joins
        // inferior and superior, and a polyline runs from drill entry through centre to the
        // circumference handle.
        final CircleFigure circ = new CircleFigure(CircleFigure.CENTER_AND_EDGE_HANDLES, CENTER_HEAD,
                DRILL_ENTRY);
        circ.setTransparency(0.1F, 1.0F);
        mFigureList.addFigure(circ);
        mFigureList.addFigure(new LineFigure(HEAD_INFERIOR, HEAD_SUPERIOR, true));
        mFigureList
                .addFigure(new LineFigure(DRILL_ENTRY, CENTER_HEAD, HEAD_CIRC, true));
    }
}
