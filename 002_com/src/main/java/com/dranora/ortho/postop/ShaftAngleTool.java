/*
 * Lets the user place two lines on an image and measures the acute angle between them, recorded in
 * degrees as a shaft angle. Each line is a reference handle plus a rotator handle; setDerived
 * places the hidden handles for the dashed extensions, the crossing point and the label, then
 * computes the angle. updateBounds runs setDerived and keeps the stroked line shapes that
 * startBodyDrag hit-tests, so bounds must be computed before a body drag starts. Only the angle is
 * archived, and restoreToAction rebuilds the drag state and figures.
 */
package com.dranora.ortho.postop;

import com.dranora.archive.ObjectArchiveStream;
import com.dranora.archive.ObjectRestoreStream;
import com.dranora.env.typelists.BodyArea;
import com.dranora.env.typelists.BodyAxis;
import com.dranora.env.typelists.LifeStage;
import com.dranora.env.typelists.MeasurementLaterality;
import com.dranora.ortho.activity.PlanningActivity;
import com.dranora.ortho.activity.Procedure;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.figure.Figure;
import com.dranora.ortho.figure.LabelFigure;
import com.dranora.ortho.figure.LineFigure;
import com.dranora.ortho.figure.MeterDisplay;
import com.dranora.ortho.geometry.DPoint;
import com.dranora.ortho.geometry.Geometry;
import com.dranora.ortho.geometry.ULine;
import com.dranora.ortho.geometry.UPoint;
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

import java.awt.Shape;
import java.awt.geom.GeneralPath;
import java.io.IOException;
import java.io.OptionalDataException;

/**
 *
 * Wizard measuring the angle between two shaft lines.
 *
 */
public class ShaftAngleTool extends PostOpWizard {

    private static final OVResourceBundle mResBundle = OVResourceBundle.getBundle("com.dranora.ortho.postop.ResBundle");
    private static final String TOOL_NAME = "Shaft_Angle_Tool";
    private static final String TOOL_I18N_NAME = mResBundle.getString(TOOL_NAME);

    /**
     * Angle in radians, always stored as the acute angle between the lines after folding in
     * setDerived.
     */
    private double mAngle;
    /**
     * Indices into mHandles. moveLineA and moveLineB loop from REF to ROT, so each line's two
     * handles must stay consecutive (A at 0 and 1, B at 2 and 3). HANDLE_COUNT must equal the
     * number of indices, because moveAll walks every handle.
     */
    public static final int LINE_A_REF = 0;
    public static final int LINE_A_ROT = 1;
    public static final int LINE_B_REF = 2;
    public static final int LINE_B_ROT = 3;
    public static final int LINE_A_EXT_CLOSE = 4;
    public static final int LINE_A_EXT_FAR = 5;
    public static final int LINE_B_EXT_CLOSE = 6;
    public static final int LINE_B_EXT_FAR = 7;
    public static final int CROSSING_POINT = 8;
    public static final int ANGLE_LABEL = 9;
    public static final int HANDLE_COUNT = 10;
    /**
     * Drag modes chosen by startBodyDrag and acted on by continueBodyDrag.
     */
    private static final int NO_DRAG = 0;
    private static final int LINE_A_DRAG = 1;
    private static final int LINE_B_DRAG = 2;
    private static final int LABEL_LINE_DRAG = 3;
    protected transient LabelFigure mAngleLabel;
    /**
     * Offset from the grabbed point to the reference handle, kept so a drag moves a line without
     * snapping it to the cursor.
     */
    private transient DPoint mRefVect;
    /**
     * Stroked outlines from updateBounds, used for hit-testing in startBodyDrag.
     */
    private transient Shape mLineABounds;
    private transient Shape mLineBBounds;
    private transient Shape mLabelLineBounds;

    private transient int mDraggingComponent;

    public ShaftAngleTool(TemplatingView module, int toolID, MeasurementLaterality laterality) {
        super(TOOL_I18N_NAME, module, HANDLE_COUNT, toolID, laterality);
        mDraggingComponent = NO_DRAG;
        mRefVect = new DPoint();
        mAngle = 0;
    }

    /**
     * Lightweight instance used for name and suitability queries; it leaves the transient drag
     * fields at their Java defaults.
     */
    public ShaftAngleTool() {
        super(TOOL_I18N_NAME);
    }

    @Override
    public String toString() {
        return TOOL_NAME;
    }

    /**
     * Only the angle is added to the superclass data; the transient drag and figure state is
     * rebuilt by restoreToAction.
     */
    @Override
    public void saveObjectArchiveData(ObjectArchiveStream save) throws IOException, ClassNotFoundException {
        super.saveObjectArchiveData(save);
        save.writeDouble(mAngle, SHAFT_ANGLE_TOOL_ANGLE_ARC);
    }

    @Override
    protected int getArchiveKey() {
        return POSTOP_SHAFT_ANGLE_TOOL_ARC;
    }

    /**
     * Restore is keyed by class ID: this class claims only its angle entry and passes every other
     * entry to the superclass.
     */
    @Override
    public void restoreObjectArchiveData(ObjectRestoreStream restore) throws OptionalDataException, ClassNotFoundException, IOException {
        switch(restore.getClassID()) {
            case SHAFT_ANGLE_TOOL_ANGLE_ARC:
                mAngle = restore.readDouble();
                break;
            default:
                super.restoreObjectArchiveData(restore);
        }
    }

    /**
     * Transient fields are not archived, so they are recreated here before the superclass finishes
     * restoring.
     */
    @Override
    public void restoreToAction(Object owner) {
        mDraggingComponent = NO_DRAG;
        mRefVect = new DPoint();
        makeLabels();
        super.restoreToAction(owner);
    }

    /**
     * Overrides the post-op defaults to widen use to planning and templating, limb areas, all life
     * stages and all axes.
     */
    @Override
    protected WorkflowStage[] getAppropriateWorkflowStages() {
        return new WorkflowStage[] {WorkflowStage.PLANNING, WorkflowStage.TEMPLATING, WorkflowStage.POSTOP};
    }

    @Override
    protected LifeStage[] getAppropriateLifeStages() {
        return LifeStage.ALL.getSingletonArray();
    }

    @Override
    protected BodyArea[] getAppropriateBodyArea() {
        return new BodyArea[] {BodyArea.UPPER_ARM, BodyArea.LOWER_ARM, BodyArea.THIGH, BodyArea.LOWER_LEG};
    }

    @Override
    public BodyAxis[] getAppropriateAxis() {
        return BodyAxis.ALL.getSingletonArray();
    }

    @Override
    public Procedure[] getAppropriateProcedures() {
        return PlanningActivity.PLANNING.getSingletonArray();
    }

    @Override
    public MeasurementLaterality[] getAppropriateLaterality() {
        return MeasurementLaterality.LEFT_AND_RIGHT;
    }

    @Override
    public HelpContext getHelpContext() {
        return Help.getContextInstance(HelpContextCategoryID.POSTOP, HelpContextSectionID.SHAFT_ANGLE);
    }

    /**
     * Both lines start vertical through the midpoint of the flip axis: A above it (ref +0.05,
     * rotator +0.25) and B mirrored below, so the refs are 0.1 apart. The lines begin parallel, so
     * setDerived first takes its parallel branch. The hidden handles get positions only from
     * setDerived.
     */
    @Override
    protected void buildHandlesList(boolean isLeft) {
        final ULine flipAxis = getDrawingModel().getFlipAxis();
        final UPoint mid = flipAxis.midPoint();
        mHandles[LINE_A_ROT] = new Handle(getDrawingModel(), mid.x, mid.y + 0.25);
        mHandles[LINE_A_REF] = new Handle(getDrawingModel(), mid.x, mid.y + 0.05);
        mHandles[LINE_B_REF] = new Handle(getDrawingModel(), mid.x, mid.y - 0.05);
        mHandles[LINE_B_ROT] = new Handle(getDrawingModel(), mid.x, mid.y - 0.25);
        mHandles[LINE_A_EXT_CLOSE] = new Handle(getDrawingModel());
        mHandles[LINE_A_EXT_FAR] = new Handle(getDrawingModel());
        mHandles[LINE_B_EXT_CLOSE] = new Handle(getDrawingModel());
        mHandles[LINE_B_EXT_FAR] = new Handle(getDrawingModel());
        mHandles[CROSSING_POINT] = new Handle(getDrawingModel());
        mHandles[ANGLE_LABEL] = new Handle(getDrawingModel());
        mHandles[LINE_A_REF].setLabel("ShaftLineARef");
        mHandles[LINE_A_ROT].setLabel("ShaftLineARotator");
        mHandles[LINE_B_REF].setLabel("ShaftLineBRef");
        mHandles[LINE_B_ROT].setLabel("ShaftLineBRotator");
        mHandles[LINE_A_REF].setDisplayStyle(Handle.PERISCOPE_STYLE);
        mHandles[LINE_A_ROT].setDisplayStyle(Handle.ROTATOR_STYLE);
        mHandles[LINE_B_REF].setDisplayStyle(Handle.PERISCOPE_STYLE);
        mHandles[LINE_B_ROT].setDisplayStyle(Handle.ROTATOR_STYLE);
        mHandles[LINE_A_EXT_CLOSE].setVisible(false);
        mHandles[LINE_A_EXT_FAR].setVisible(false);
        mHandles[LINE_B_EXT_CLOSE].setVisible(false);
        mHandles[LINE_B_EXT_FAR].setVisible(false);
        mHandles[CROSSING_POINT].setVisible(false);
        mHandles[ANGLE_LABEL].setVisible(false);
        makeLabels();
        enforceInitialVisibility(LINE_A_REF, LINE_B_ROT);
    }

    /**
     * Skipped when the tool has no view; the stored radian angle is converted to degrees for the
     * measurement table.
     */
    @Override
    public void updateWizardMeasurements() {
        final TemplatingView views = getView();

        if(views != null) {
            final Measurements measurements = views.getMeasurements();
            measurements.addMeasurement(StaticMeasurementKey.SHAFT_ANGLE_MKEY, getLaterality(), views,
                    mResBundle.getString("Shaft_Angle"), Math.toDegrees(mAngle), uncalSpace(), 8);
        }
    }

    /**
     * Draws the two measured lines, a connector between the two reference handles, two dashed
     * extensions and the angle label; the label shows "???" until setDerived sets its text.
     */
    private void makeLabels() {
        mFigureList.addFigure(new LineFigure(LINE_A_REF, LINE_A_ROT));
        mFigureList.addFigure(new LineFigure(LINE_B_REF, LINE_B_ROT));
        mFigureList.addFigure(new LineFigure(LINE_A_REF, LINE_B_REF, true));
        mFigureList.addFigure(new LineFigure(LINE_A_EXT_CLOSE, LINE_A_EXT_FAR, Figure.DASHED_STYLE));
        mFigureList.addFigure(new LineFigure(LINE_B_EXT_CLOSE, LINE_B_EXT_FAR, Figure.DASHED_STYLE));
        mAngleLabel = new LabelFigure(ANGLE_LABEL, new MeterDisplay("???"));
        mAngleLabel.setToolTipText(mResBundle.getString("The_Shaft_Angle_"));
        mFigureList.addFigure(mAngleLabel);
    }

    @Override
    protected void setDerived() {
        final UPoint userAP = mHandles[LINE_A_REF].getUserPoint();
        final UPoint userBP = mHandles[LINE_A_ROT].getUserPoint();
        final UPoint ortAP = mHandles[LINE_B_REF].getUserPoint();
        final UPoint ortBP = mHandles[LINE_B_ROT].getUserPoint();
        final ULine uLineA = new ULine(userAP, userBP);
        final ULine uLineB = new ULine(ortAP, ortBP);
        // Each angle is taken from the rotator towards the reference handle; the names ortAP and
        // ortBP refer to line B's points.
        final double lineAAngle = Geometry.angle(userBP, userAP);
        final double lineBAngle = Geometry.angle(ortBP, ortAP);
        // The label sits midway along the connector between the two reference handles.
        final UPoint labelPos = Geometry.midPoint(userAP, ortAP);
        mHandles[ANGLE_LABEL].setUserPoint(labelPos);
        // Parallel lines have no crossing point, so each dashed extension instead spans 2.0 user
        // units on either side of its reference handle along the line.
        if(Geometry.parallel(lineAAngle, lineBAngle)) {
            UPoint offLinePoint = Geometry.getPolarPoint(userAP, lineAAngle, -2.0);
            mHandles[LINE_A_EXT_CLOSE].setUserPoint(offLinePoint);
            offLinePoint = Geometry.getPolarPoint(userAP, lineAAngle, 2.0);
            mHandles[LINE_A_EXT_FAR].setUserPoint(offLinePoint);
            mHandles[LINE_A_ROT].setDisplayAngle(-(lineAAngle + (Math.PI / 2)));
            offLinePoint = Geometry.getPolarPoint(ortAP, lineBAngle, -2.0);
            mHandles[LINE_B_EXT_CLOSE].setUserPoint(offLinePoint);
            offLinePoint = Geometry.getPolarPoint(ortAP, lineBAngle, 2.0);
            mHandles[LINE_B_EXT_FAR].setUserPoint(offLinePoint);
            mHandles[LINE_B_ROT].setDisplayAngle(-(lineBAngle + (Math.PI / 2)));
        } else {
            // For non-parallel lines, each dashed extension runs from whichever endpoint is nearer
            // the crossing point to that point. For example, with the ref 3 units away and the
            // rotator 5 units away, it starts at the ref and fills the gap up to the intersection.
            final UPoint crossingPoint = Geometry.crossingPoint(uLineA, uLineB);
            if(Geometry.distance(crossingPoint, userAP) < Geometry.distance(crossingPoint, userBP))
                mHandles[LINE_A_EXT_CLOSE].setUserPoint(userAP);
            else
                mHandles[LINE_A_EXT_CLOSE].setUserPoint(userBP);
            mHandles[LINE_A_ROT].setDisplayAngle(-(lineAAngle + (Math.PI / 2)));
            mHandles[LINE_A_EXT_FAR].setUserPoint(crossingPoint);
            if(Geometry.distance(crossingPoint, ortAP) < Geometry.distance(crossingPoint, ortBP))
                mHandles[LINE_B_EXT_CLOSE].setUserPoint(ortAP);
            else
                mHandles[LINE_B_EXT_CLOSE].setUserPoint(ortBP);
            mHandles[LINE_B_ROT].setDisplayAngle(-(lineBAngle + (Math.PI / 2)));
            mHandles[LINE_B_EXT_FAR].setUserPoint(crossingPoint);
        }
        // Folds the difference to the acute angle. For example, a difference of 2.5 rad exceeds
        // π/2, so it becomes π − 2.5 ≈ 0.642 rad ≈ 36.8°; a difference of −0.4 becomes 0.4.
        mAngle = Geometry.normaliseAngle(lineAAngle - lineBAngle);
        if(mAngle < 0) mAngle = -mAngle;
        if(mAngle > Math.PI / 2) mAngle = Math.PI - mAngle;
        // The label is null on the lightweight instance, which never calls makeLabels.
        if(mAngleLabel != null) {
            mAngleLabel.setForcedText(Measurements.formatValue(Math.toDegrees(mAngle), 8, true));
            mAngleLabel.setToolTipText(mResBundle.getString("Shaft_Angle"));
        }
    }

    /**
     * setDerived runs first so the extension handles are current before their display points are
     * read. Only the line A, line B and connector shapes are kept for hit-testing; the extension
     * shapes only widen the boundary.
     */
    @Override
    protected Boundary updateBounds() {
        setDerived();
        Shape lineShape;
        final Boundary bounds = new Boundary();

        GeneralPath path = new GeneralPath();
        DPoint pA = mHandles[LINE_A_REF].getDisplayPoint();
        path.moveTo((float)pA.x, (float)pA.y);
        pA = mHandles[LINE_A_ROT].getDisplayPoint();
        path.lineTo((float)pA.x, (float)pA.y);
        mLineABounds = STROKE_FACTORY.createStrokedShape(path);
        bounds.addShape(mLineABounds);

        path = new GeneralPath();
        pA = mHandles[LINE_A_EXT_CLOSE].getDisplayPoint();
        path.moveTo((float)pA.x, (float)pA.y);
        pA = mHandles[LINE_A_EXT_FAR].getDisplayPoint();
        path.lineTo((float)pA.x, (float)pA.y);
        lineShape = STROKE_FACTORY.createStrokedShape(path);
        bounds.addShape(lineShape);

        path = new GeneralPath();
        pA = mHandles[LINE_B_REF].getDisplayPoint();
        path.moveTo((float)pA.x, (float)pA.y);
        pA = mHandles[LINE_B_ROT].getDisplayPoint();
        path.lineTo((float)pA.x, (float)pA.y);
        mLineBBounds = STROKE_FACTORY.createStrokedShape(path);
        bounds.addShape(mLineBBounds);

        path = new GeneralPath();
        pA = mHandles[LINE_B_EXT_CLOSE].getDisplayPoint();
        path.moveTo((float)pA.x, (float)pA.y);
        pA = mHandles[LINE_B_EXT_FAR].getDisplayPoint();
        path.lineTo((float)pA.x, (float)pA.y);
        lineShape = STROKE_FACTORY.createStrokedShape(path);
        bounds.addShape(lineShape);


        path = new GeneralPath();
        pA = mHandles[LINE_A_REF].getDisplayPoint();
        path.moveTo((float)pA.x, (float)pA.y);
        pA = mHandles[LINE_B_REF].getDisplayPoint();
        path.lineTo((float)pA.x, (float)pA.y);
        mLabelLineBounds = STROKE_FACTORY.createStrokedShape(path);
        bounds.addShape(mLabelLineBounds);
        return bounds;
    }

    @Override
    protected void updateFigureFlip(boolean flipped) {
    }

    /**
     * Hit-tests in a fixed order (line A, then line B, then the connector), so where shapes
     * overlap the earlier one wins; each match records the grab offset from a reference handle.
     */
    @Override
    protected void startBodyDrag(boolean multiSelect, boolean record, int devX, int devY) {
        if(mLineABounds.contains(devX, devY)) {
            mDraggingComponent = LINE_A_DRAG;
            final DPoint pA = mHandles[LINE_A_REF].getDisplayPoint();
            mRefVect.x = devX - pA.x;
            mRefVect.y = devY - pA.y;
        } else if(mLineBBounds.contains(devX, devY)) {
            mDraggingComponent = LINE_B_DRAG;
            final DPoint pA = mHandles[LINE_B_REF].getDisplayPoint();
            mRefVect.x = devX - pA.x;
            mRefVect.y = devY - pA.y;
        } else if(mLabelLineBounds.contains(devX, devY)) {
            mDraggingComponent = LABEL_LINE_DRAG;
            // The connector drag is measured against LINE_B_REF, the same handle continueBodyDrag
            // reads for this mode.
            final DPoint pA = mHandles[LINE_B_REF].getDisplayPoint();
            mRefVect.x = devX - pA.x;
            mRefVect.y = devY - pA.y;
        } else {
            mDragState = 1;
        }
    }

    /**
     * Each call moves the line by the cursor's position relative to its reference handle, minus
     * the stored offset. For example, with the ref at (100,40) and a grab at (110,50), the offset
     * is (10,10); a cursor at (115,52) gives (15,12) − (10,10) = (5,2), which moves the ref to
     * (105,42) and keeps the offset unchanged.
     */
    @Override
    protected void continueBodyDrag(boolean multiSelect, int devX, int devY) {
        setHasBeenManipulated(true);
        DPoint pA;
        double dX, dY;
        switch(mDraggingComponent) {
            case LINE_A_DRAG:
                pA = mHandles[LINE_A_REF].getDisplayPoint();
                dX = devX - pA.x;
                dY = devY - pA.y;
                moveLineA(dX - mRefVect.x, dY - mRefVect.y);
                break;
            case LINE_B_DRAG:
                pA = mHandles[LINE_B_REF].getDisplayPoint();
                dX = devX - pA.x;
                dY = devY - pA.y;
                moveLineB(dX - mRefVect.x, dY - mRefVect.y);
                break;
            case LABEL_LINE_DRAG:
                pA = mHandles[LINE_B_REF].getDisplayPoint();
                dX = devX - pA.x;
                dY = devY - pA.y;
                moveAll(dX - mRefVect.x, dY - mRefVect.y);
                break;
            default:
                break; // do nothing!
        }
    }

    private void moveLineA(double dX, double dY) {
        DPoint handlePos;
        for(int i = LINE_A_REF; i <= LINE_A_ROT; i++) {
            handlePos = mHandles[i].getDisplayPoint();
            mHandles[i].setDisplayPoint(handlePos.x + dX, handlePos.y + dY);
        }
    }

    private void moveLineB(double dX, double dY) {
        DPoint handlePos;
        for(int i = LINE_B_REF; i <= LINE_B_ROT; i++) {
            handlePos = mHandles[i].getDisplayPoint();
            mHandles[i].setDisplayPoint(handlePos.x + dX, handlePos.y + dY);
        }
    }

    /**
     * Shifts every handle, hidden derived ones included; the next setDerived recomputes the
     * derived positions anyway.
     */
    private void moveAll(double dX, double dY) {
        DPoint handlePos;
        for(int i = 0; i < HANDLE_COUNT; i++) {
            handlePos = mHandles[i].getDisplayPoint();
            mHandles[i].setDisplayPoint(handlePos.x + dX, handlePos.y + dY);
        }
    }
}
