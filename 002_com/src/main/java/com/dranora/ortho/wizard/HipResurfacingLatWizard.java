package com.dranora.ortho.wizard;

import com.dranora.archive.ObjectArchiveStream;
import com.dranora.archive.ObjectRestoreStream;
import com.dranora.env.typelists.BodyArea;
import com.dranora.env.typelists.BodyAxis;
import com.dranora.env.typelists.LifeStage;
import com.dranora.env.typelists.MeasurementLaterality;
import com.dranora.ortho.activity.PlanningActivity;
import com.dranora.ortho.activity.Procedure;
import com.dranora.ortho.activity.TemplatingActivity;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.figure.LineFigure;
import com.dranora.ortho.geometry.DDimension;
import com.dranora.ortho.geometry.DPoint;
import com.dranora.ortho.geometry.Geometry;
import com.dranora.ortho.geometry.UDimension;
import com.dranora.ortho.geometry.ULine;
import com.dranora.ortho.geometry.UPoint;
import com.dranora.ortho.help.Help;
import com.dranora.ortho.help.context.HelpContext;
import com.dranora.ortho.help.context.HelpContextCategoryID;
import com.dranora.ortho.help.context.HelpContextSectionID;
import com.dranora.ortho.overlay.Boundary;
import com.dranora.ortho.overlay.Handle;
import com.dranora.ortho.series.TemplatingView;
import com.dranora.ortho.series.WorkflowStage;

import java.awt.Shape;
import java.awt.geom.GeneralPath;
import java.io.IOException;
import java.io.OptionalDataException;

/**
 * <b>Description:</b>
 *  A hip resurfacing wizard that determines all items necessary
 *  for making the required measurements from the femoral neck axis.
 *  These include the following features:
 *    <ul>
 *      <li> Femoral Neck Axis </li>
 *    </ul>
 */
public class HipResurfacingLatWizard extends ProsthesisWizard
{
    private static final OVResourceBundle mResBundle =
            OVResourceBundle.getBundle("com.dranora.ortho.wizard.ResBundle");

    private static final String WIZARD_NAME = "Hip_Resurfacing_Wizard_LAT";
    private static final String WIZARD_I18N_NAME =
            mResBundle.getString(WIZARD_NAME);
    /**
     * The first three indices are key-point handles placed from named key points. The rest are
     * derived in setDerived.
     */
    private static final int AXIS_PROX = 0;
    private static final int AXIS_DIST = 1;
    private static final int NECK_WIDTH_GUIDE = 2;
    private static final int NECK_GUIDE_MED_A = 3;
    private static final int NECK_GUIDE_MED_B = 4;
    private static final int NECK_GUIDE_LAT_A = 5;
    private static final int NECK_GUIDE_LAT_B = 6;
    private static final int HEAD_GUIDE_PROX_A = 7;
    private static final int HEAD_GUIDE_PROX_B = 8;
    /**
     * Must be one past the last handle index, since it sizes the handle array.
     */
    private static final int HANDLE_COUNT = 9;

    private static final int NO_DRAG = 0;
    private static final int NECK_DRAG = 1;
    private static final int AXIS_DRAG = 2;

    /**
     * Half-length of the head guide in user units. The guide spans 0.080, centered on AXIS_PROX
     * and perpendicular to the axis.
     */
    private static final double SEMI_HEAD_GUIDE_LENGTH = 0.040;

    private boolean mMeasuringLeft;
    private transient DPoint mRefVect;
    private transient int mDraggingComponent;
    private transient double mNeckGuideAngle;
    private transient Shape mAxisBounds;
    private transient Boundary mNeckBounds;

    public HipResurfacingLatWizard(
        TemplatingView view, int imageSet,
        MeasurementLaterality startLaterality)
    {
        super(WIZARD_I18N_NAME, view, HANDLE_COUNT, imageSet, startLaterality);
        mDraggingComponent = NO_DRAG;
        mRefVect = new DPoint();
    }

    /**
     * Used for archive restore. mRefVect stays null until restoreToAction.
     */
    public HipResurfacingLatWizard() {
        super(WIZARD_I18N_NAME);
    }

    /**
     * Returns the untranslated name, unlike the localized title passed to the superclass.
     */
    public String toString() { return WIZARD_NAME; }

    /**
     * The template is useful only in the planning and templating worksheet
     * types.
     */
    protected WorkflowStage[] getAppropriateWorkflowStages() {
        return new WorkflowStage[] {
            WorkflowStage.PLANNING, WorkflowStage.TEMPLATING
        };
    }

    /**
     * The template is useful only in specific life stages.
     */
    protected LifeStage[] getAppropriateLifeStages() {
        return LifeStage.ADULT.getSingletonArray();
    }

    /**
     * The template is useful only in specific body areas.
     */
    protected BodyArea[] getAppropriateBodyArea() {
        return BodyArea.HIP.getSingletonArray();
    }

    /**
     * Returns planning procedures that specify approved uses for the template.
     */
    public Procedure[] getAppropriateProcedures() {
        return new Procedure[] {
            PlanningActivity.PLANNING,
            TemplatingActivity.HIP_RESURFACING
        };
    }

    /**
     * The template is useful only in specific planes.
     */
    public BodyAxis[] getAppropriateAxis() {
        return BodyAxis.TRANSVERSE.getSingletonArray();
    }

    /**
     * The template is useful only in specific lateralities.
     */
    public MeasurementLaterality[] getAppropriateLaterality() {
        return MeasurementLaterality.LEFT_AND_RIGHT;
    }

    public HelpContext getHelpContext() {
        return Help.getContextInstance(
            HelpContextCategoryID.PLANNING_WIZARDS,
            HelpContextSectionID.HIP_RESURF_LAT);
    }

    /** Stock method.  Nothing to do */
    public void updateWizardMeasurements() { }

// utility methods
    public double getNeckAxisAngle() {
        UPoint dist = mHandles[AXIS_DIST].getUserPoint();
        UPoint prox = mHandles[AXIS_PROX].getUserPoint();
        // Angle of the axis measured from the proximal point toward the distal one.
        return Geometry.angle(prox, dist);
    }

    public UPoint getRef() {
        return mHandles[AXIS_PROX].getUserPoint();
    }

    /**
     * Identifies this class in archives, so it must not change.
     */
    protected int getArchiveKey() { return WIZARD_HIP_RESURF_LAT_ARC; }

    /**
     * Fills an archive stream with data peculiar to the object.
     *
     * @param save object to package the data
     * @throws IOException in case of data problem
     * @throws ClassNotFoundException in case of reflection error
     */
    public void saveObjectArchiveData(ObjectArchiveStream save)
        throws IOException, ClassNotFoundException
    {
        super.saveObjectArchiveData(save);
        // The tag 7166 must match the case in restoreObjectArchiveData, or the side is not
        // restored.
        save.writeBoolean(mMeasuringLeft, FEMRESURFML_WIZ_FLIPPED_ARC);
    }

    /**
     * Reads object-specific archive data from an archive stream.
     *
     * @param restore object to extract the archived data
     * @throws OptionalDataException in case of data problem
     * @throws IOException in case of data problem
     * @throws ClassNotFoundException in case of reflection error
     */
    public void restoreObjectArchiveData(ObjectRestoreStream restore)
        throws OptionalDataException, ClassNotFoundException, IOException
    {
        // Only 7166 is read here. Every other ID goes to the superclass, which keeps this in step
        // with saveObjectArchiveData.
        switch(restore.getClassID()) {
            case FEMRESURFML_WIZ_FLIPPED_ARC:
                mMeasuringLeft = restore.readBoolean();
                break;
            default:
                super.restoreObjectArchiveData(restore);
        }
    }


    public void restoreToAction(Object obj) {
        mDraggingComponent = NO_DRAG;
        mRefVect = new DPoint();
        // The drag state, reference vector and figures are not archived, so they are rebuilt
        // before the superclass restore.
        addFigures();
        super.restoreToAction(obj);
    }

    // Build a list of handles to be manipulated.
    //
    protected void buildHandlesList(final boolean beLeftSide) {
        // Must be set before the getKeyPoint calls below, which read it to pick the side.
        mMeasuringLeft = beLeftSide;
        mHandles[AXIS_PROX] = new Handle(getDrawingModel(),
            getKeyPoint(AXIS_PROX));
        mHandles[AXIS_DIST] = new Handle(getDrawingModel(),
            getKeyPoint(AXIS_DIST));
        mHandles[NECK_WIDTH_GUIDE] = new Handle(getDrawingModel(),
            getKeyPoint(NECK_WIDTH_GUIDE));

        // Mirror the neck guide angle for the right side.
        //
        if (mMeasuringLeft == false) {
            mNeckGuideAngle = -mNeckGuideAngle;
        }
        mHandles[NECK_WIDTH_GUIDE].setDisplayStyle(Handle.ROTATOR_STYLE);
        mHandles[NECK_GUIDE_MED_A] = new Handle(getDrawingModel());
        mHandles[NECK_GUIDE_MED_B] = new Handle(getDrawingModel());
        mHandles[NECK_GUIDE_LAT_A] = new Handle(getDrawingModel());
        mHandles[NECK_GUIDE_LAT_B] = new Handle(getDrawingModel());
        mHandles[HEAD_GUIDE_PROX_A] = new Handle(getDrawingModel());
        mHandles[HEAD_GUIDE_PROX_B] = new Handle(getDrawingModel());

        mHandles[AXIS_DIST].setDisplayStyle(Handle.PERISCOPE_STYLE);
        mHandles[AXIS_PROX].setDisplayStyle(Handle.BULLSEYE_STYLE);

        mHandles[NECK_GUIDE_MED_A].setVisible(false);
        mHandles[NECK_GUIDE_MED_B].setVisible(false);
        mHandles[NECK_GUIDE_LAT_A].setVisible(false);
        mHandles[NECK_GUIDE_LAT_B].setVisible(false);
        mHandles[HEAD_GUIDE_PROX_A].setVisible(false);
        mHandles[HEAD_GUIDE_PROX_B].setVisible(false);

        addFigures();
    }

    protected void setDerived() {
        final UPoint axisDist = mHandles[AXIS_DIST].getUserPoint();
        final UPoint axisProx = mHandles[AXIS_PROX].getUserPoint();
        final ULine neckLine = new ULine(axisProx, axisDist);
        final double neckAngle = Geometry.angle(axisProx, axisDist);

        mHandles[NECK_WIDTH_GUIDE].setDisplayAngle(Math.PI/2 - neckAngle);
        final UPoint neckGuidePoint = mHandles[NECK_WIDTH_GUIDE].getUserPoint();
        // Half-width is the guide handle's perpendicular distance from the axis. Each guide line
        // is offset by it on opposite sides, so the drawn width is twice this.
        final double neckSemiWidth = neckLine.distance(neckGuidePoint);
        // The guide lines overshoot both axis ends by 15% of the axis length. For example, an axis
        // of 0.10 gives 0.015 at each end, so each guide is 0.13 long.
        final double extension = Geometry.distance(axisDist, axisProx) * .15;
        final UPoint distalEnd = Geometry.getPolarPoint(axisDist, neckAngle, extension);
        final UPoint proximalEnd = Geometry.getPolarPoint(axisProx,
            neckAngle - Math.PI, extension);

        // Medial extent.
        mHandles[NECK_GUIDE_MED_A].setUserPoint(Geometry.getPolarPoint(
            distalEnd, neckAngle - Math.PI/2, neckSemiWidth));

        // Lateral extent.
        mHandles[NECK_GUIDE_LAT_A].setUserPoint(Geometry.getPolarPoint(
            distalEnd, neckAngle + Math.PI/2, neckSemiWidth));

        // Proximal ends of the neck guide lines.
        mHandles[NECK_GUIDE_MED_B].setUserPoint(Geometry.getPolarPoint(
            proximalEnd, neckAngle - Math.PI/2, neckSemiWidth));
        mHandles[NECK_GUIDE_LAT_B].setUserPoint(Geometry.getPolarPoint(
            proximalEnd, neckAngle + Math.PI/2, neckSemiWidth));

        mHandles[HEAD_GUIDE_PROX_A].setUserPoint(Geometry.getPolarPoint(
            axisProx, neckAngle - Math.PI/2, SEMI_HEAD_GUIDE_LENGTH));
        mHandles[HEAD_GUIDE_PROX_B].setUserPoint(Geometry.getPolarPoint(
            axisProx, neckAngle + Math.PI/2, SEMI_HEAD_GUIDE_LENGTH));

        // Bounds are built from display points, so they must follow the setUserPoint calls above.
        calcNeckNetBounds();
        calcBoundaries();
    }

    protected Boundary updateBounds() {
        // Derived handles and bounds are recomputed first, so hit tests in startBodyDrag use
        // current positions.
        setDerived();

        final Boundary bounds = new Boundary();

        bounds.addShape(mAxisBounds);
        bounds.addBoundary(mNeckBounds);

        return bounds;
    }

    // Pick the component to drag by comparing (hitX, hitY) with the
    // neck and axis boundaries; otherwise fall back to the parent's
    // drag state.
    //
    protected void startBodyDrag(
        final boolean shiftDown, final boolean cmdDown,
        final int hitX, final int hitY)
    {
        // The neck guides are tested before the axis line, so where the two overlap the neck wins.
        if (mNeckBounds.contains(hitX, hitY)) {
            mDraggingComponent = NECK_DRAG;
        }
        else if (mAxisBounds.contains(hitX, hitY)) {
            // Remember where inside the axis line the pointer grabbed it, measured from AXIS_DIST
            // in display pixels. The net then moves without snapping AXIS_DIST under the pointer.
            mRefVect.x = hitX - mHandles[AXIS_DIST].getDisplayPoint().x;
            mRefVect.y = hitY - mHandles[AXIS_DIST].getDisplayPoint().y;
            mDraggingComponent = AXIS_DRAG;
        }
        else {
            // A hit on neither shape is left to the parent's drag handling.
            mDragState = 1;
        }
    }

    protected void continueBodyDrag(
        final boolean shiftDown, final int hitX, final int hitY)
    {
        setHasBeenManipulated(true);

        double relX, relY;

        // Move the component picked in startBodyDrag.
        switch(mDraggingComponent) {
            case NECK_DRAG:
                moveNeckNet(hitX, hitY);
                break;
            case AXIS_DRAG:
                relX = hitX - mHandles[AXIS_DIST].getDisplayPoint().x;
                relY = hitY - mHandles[AXIS_DIST].getDisplayPoint().y;
                // Move only by how far the pointer drifted from the grab offset. For example,
                // grabbed 10 px right of AXIS_DIST, the pointer now 13 px right gives a 3 px move.
                moveAxisNet(relX - mRefVect.x, relY - mRefVect.y);
                break;
            case NO_DRAG: // Do nothing
                break;
        }
    }

    // Calculate the boundary of the two neck guide lines: the medial
    // line and the lateral line.
    //
    private void calcNeckNetBounds() {
        // Compute bound's shape;
        GeneralPath path = new GeneralPath();
        DPoint p1 = mHandles[NECK_GUIDE_MED_A].getDisplayPoint();
        DPoint p2 = mHandles[NECK_GUIDE_MED_B].getDisplayPoint();
        path.moveTo((float)p1.x, (float)p1.y);
        path.lineTo((float)p2.x, (float)p2.y);
        // The neck boundary is two separate stroked lines, so a hit between the guides does not
        // count as a neck hit.
        mNeckBounds = new Boundary(STROKE_FACTORY.createStrokedShape(path));

        path = new GeneralPath();
        p1 = mHandles[NECK_GUIDE_LAT_A].getDisplayPoint();
        p2 = mHandles[NECK_GUIDE_LAT_B].getDisplayPoint();
        path.moveTo((float)p1.x, (float)p1.y);
        path.lineTo((float)p2.x, (float)p2.y);
        mNeckBounds.addShape(STROKE_FACTORY.createStrokedShape(path));
    }

    // The boundary of the axis line, which is used to drag the axis
    // net
    //
    private void calcBoundaries() {
        GeneralPath path = new GeneralPath();
        DPoint p1 = mHandles[AXIS_PROX].getDisplayPoint();
        DPoint p2 = mHandles[AXIS_DIST].getDisplayPoint();
        path.moveTo((float)p1.x, (float)p1.y);
        path.lineTo((float)p2.x, (float)p2.y);
        mAxisBounds = STROKE_FACTORY.createStrokedShape(path);
    }

    // Move the axis net by a display-space offset
    //
    private void moveAxisNet(final double dX, final double dY) {
        // Convert the dragging from display space back to user space.
        UDimension userV = getDrawingModel().getScaling().iDTransform(
            new DDimension(dX, dY));
        // Only the three key handles (AXIS_PROX through NECK_WIDTH_GUIDE) are shifted, so they
        // must stay the lowest, contiguous indices. The six guide handles are rebuilt from them in
        // setDerived, which updateBounds calls. x gains the width while y loses the height of the
        // converted offset.
        for (int i = AXIS_PROX; i <= NECK_WIDTH_GUIDE; i++) {
            mHandles[i].setUserPoint(
                mHandles[i].getUserPoint().x + userV.width,
                mHandles[i].getUserPoint().y - userV.height);
        }
    }

    // Set the neck width from the distance of the drag point to the
    // neck axis
    //
    private void moveNeckNet(double hitX, double hitY) {
        UPoint hitPoint = getDrawingModel().getScaling().iTransform(hitX, hitY);

        final ULine refLine = new ULine(mHandles[AXIS_DIST].getUserPoint(),
            mHandles[AXIS_PROX].getUserPoint());
        // The new half-width is the hit's perpendicular distance from the axis. The guide handle
        // keeps its current direction from the axis, so dragging across the axis does not move it
        // to the other side.
        final double semiWidth = refLine.distance(hitPoint);
        final UPoint axisPoint = refLine.closestPoint(
            mHandles[NECK_WIDTH_GUIDE].getUserPoint());
        final double ang = Geometry.angle(
            axisPoint, mHandles[NECK_WIDTH_GUIDE].getUserPoint());

        mHandles[NECK_WIDTH_GUIDE].setUserPoint(
            Geometry.getPolarPoint(axisPoint, ang, semiWidth));
    }

    // Add the 4 line figures (one axis and 3 guide lines):
    //  1. Neck Axis
    //  2. Medial Neck Guide
    //  3. Lateral Neck Guide
    //  4. Proximal Head Guide
    //
    private void addFigures() {
        // Figures name handles by index, so reordering the handle constants changes what is drawn.
        mFigureList.addFigure(new LineFigure(AXIS_PROX, AXIS_DIST));
        mFigureList.addFigure(new LineFigure(NECK_GUIDE_MED_A,
            NECK_GUIDE_MED_B, NECK_WIDTH_GUIDE));
        mFigureList.addFigure(new LineFigure(NECK_GUIDE_LAT_A,
            NECK_GUIDE_LAT_B, NECK_WIDTH_GUIDE));
        mFigureList.addFigure(new LineFigure(HEAD_GUIDE_PROX_A,
            HEAD_GUIDE_PROX_B, NECK_WIDTH_GUIDE));
    }

    protected void updateFigureFlip(final boolean beLeftSide) {
        // Switch the key handles to the key points of the new side.
        mMeasuringLeft = beLeftSide;
        mNeckGuideAngle = -mNeckGuideAngle;
        // mMeasuringLeft was updated above because getKeyPoint reads it. Only key handles are
        // switched, since the derived ones follow from them.
        for(int hNum = AXIS_PROX; hNum <= NECK_WIDTH_GUIDE; hNum++) {
            mHandles[hNum].changeKeyPoint(getKeyPoint(hNum));
        }
    }

    private String getKeyPoint(final int handle) {
        switch(handle) {
            case AXIS_PROX:
                return mMeasuringLeft
                    ? "FemResurfLATAxisProxLeft"
                    : "FemResurfLATAxisProxRight";
            case AXIS_DIST:
                return mMeasuringLeft
                    ? "FemResurfLATAxisDistLeft"
                    : "FemResurfLATAxisDistRight";
            case NECK_WIDTH_GUIDE:
                return mMeasuringLeft
                    ? "FemResurfLATNeckWidthLeft"
                    : "FemResurfLATNeckWidthRight";
        }
        // Only the three key handles have key points. Any derived index ends here.
        throw new IllegalArgumentException("Unsupported handle number");
    }
}
