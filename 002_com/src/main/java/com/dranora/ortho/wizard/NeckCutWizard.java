/*
 * Places a femoral neck cut guide on a hip image from three placed handles (lesser trochanter,
 * femoral head, greater trochanter) and one hidden handle derived from them. buildHandlesList
 * seeds the handle positions and mirrors them across the view's flip axis when the right side is
 * measured. updateBounds first calls setDerived to recompute the midpoint and the greater
 * trochanter's display angle, then caches the stroked hit area in mNetBounds. startBodyDrag reads
 * that area, so a body drag that starts on either line moves all three placed handles together.
 * Only the side flag is archived; the drag fields are transient and restoreToAction recreates
 * them.
 */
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
import com.dranora.ortho.figure.Figure;
import com.dranora.ortho.figure.LineFigure;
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
import com.dranora.ortho.series.TemplatingView;
import com.dranora.ortho.series.WorkflowStage;

import java.awt.geom.GeneralPath;
import java.io.IOException;
import java.io.OptionalDataException;

/**
 * A hip prosthesis templating wizard implementation.
 */
public class NeckCutWizard extends ProsthesisWizard {

    private static final OVResourceBundle mResBundle = OVResourceBundle.getBundle("com.dranora.ortho.wizard.ResBundle");

    /**
     * The name of this wizard.
     */
    private static final String WIZARD_NAME = "Neck_Cut_Wizard";

    /**
     * Localized name handed to the superclass; toString returns the unlocalized key instead.
     */
    private static final String WIZARD_I18N_NAME = mResBundle.getString(WIZARD_NAME);

    /* for readability */
    private static final int LESSER_TROCHANTER = 0;

    private static final int FEM_HEAD = 1;

    private static final int GREATER_TROCHANTER = 2;

    private static final int MID = 3;

    /**
     * Array size passed to the superclass, so the indices above must stay in 0..3.
     */
    private static final int HANDLE_COUNT = 4;

    private static final int NO_DRAG = 0;

    private static final int NET_DRAG = 1;

    /**
     * True when the left side is measured; archived under NECK_CUT_WIZ_FLIPPED_ARC and updated by
     * both buildHandlesList and updateFigureFlip.
     */
    private boolean mMeasuringLeft;

    /**
     * Display-pixel offset from the lesser trochanter to the point grabbed when a body drag
     * starts, kept so the grab point stays under the cursor.
     */
    private transient DPoint mRefVect;

    private transient int mDraggingComponent;

    /**
     * Written only by updateBounds, so updateBounds must run before the first startBodyDrag reads
     * it.
     */
    private transient Boundary mNetBounds;

    /**
     * Creates a new neck cut wizard.
     */
    public NeckCutWizard(TemplatingView drawingModel, int number, MeasurementLaterality laterality) {
        super(WIZARD_I18N_NAME, drawingModel, HANDLE_COUNT, number, laterality);
        mDraggingComponent = NO_DRAG;
        mRefVect = new DPoint();
    }

    /**
     * Archival constructor; mRefVect stays null until restoreToAction creates it.
     */
    public NeckCutWizard() {
        super(WIZARD_I18N_NAME);
    }

    public String toString() {
        return WIZARD_NAME;
    }

    @Override
    protected WorkflowStage[] getAppropriateWorkflowStages() {
        return WorkflowStage.TEMPLATING.getSingletonArray();
    }

    @Override
    protected LifeStage[] getAppropriateLifeStages() {
        return LifeStage.ADULT.getSingletonArray();
    }

    @Override
    protected BodyArea[] getAppropriateBodyArea() {
        return BodyArea.HIP.getSingletonArray();
    }

    @Override
    public Procedure[] getAppropriateProcedures() {
        return new Procedure[]{PlanningActivity.PLANNING,
                TemplatingActivity.TOTAL_HIP_REPLACEMENT};
    }

    @Override
    public BodyAxis[] getAppropriateAxis() {
        return (BodyAxis.SAGITTAL.getSingletonArray());
    }

    @Override
    public MeasurementLaterality[] getAppropriateLaterality() {
        return MeasurementLaterality.LEFT_AND_RIGHT;
    }

    public HelpContext getHelpContext() {
        return Help.getContextInstance(HelpContextCategoryID.TEMPLATING_WIZARDS,
                HelpContextSectionID.NECK_CUT);
    }

    /**
     * We don't compute any measurements.
     */
    @Override
    public void updateWizardMeasurements() {
    }

    protected int getArchiveKey() {
        return WIZARD_NECK_CUT_ARC;
    }


    @Override
    public void saveObjectArchiveData(ObjectArchiveStream save) throws IOException, ClassNotFoundException {
        // Parent data is written first, then the side flag under its own key so that
        // restoreObjectArchiveData can pick it out by class ID.
        super.saveObjectArchiveData(save);
        save.writeBoolean(mMeasuringLeft, NECK_CUT_WIZ_FLIPPED_ARC);
    }


    public void restoreObjectArchiveData(ObjectRestoreStream restore) throws OptionalDataException, ClassNotFoundException, IOException {
        // Each archived record is dispatched by its class ID, and any ID other than the side flag
        // is passed to the superclass, so parent fields come back through this same method.
        switch (restore.getClassID()) {
            case NECK_CUT_WIZ_FLIPPED_ARC:
                mMeasuringLeft = restore.readBoolean();
                break;

            default:
                super.restoreObjectArchiveData(restore);
                break;
        }
    }

    /**
     * Recreates the transient drag state and re-registers the two line figures before the
     * superclass restore; buildHandlesList is the only other caller of addFigures.
     */
    public void restoreToAction(Object drawingModel) { // Restore to an action
        mDraggingComponent = NO_DRAG;
        mRefVect = new DPoint();
        addFigures();
        super.restoreToAction(drawingModel);
    }

    protected boolean isMeasurementsActive() {
        return true;
    }

    protected void buildHandlesList(boolean beLeftSide) {
        mMeasuringLeft = beLeftSide;
        // Get the initial coordinates for our points.
        mHandles[LESSER_TROCHANTER] = new Handle(getDrawingModel(), 0.10, 0.40);
        mHandles[FEM_HEAD] = new Handle(getDrawingModel(), 0.20, 0.50);
        mHandles[GREATER_TROCHANTER] = new Handle(getDrawingModel(), 0.1, 0.5);
        // For the right side the three placed handles are reflected across the view's flip axis;
        // MID is skipped because setDerived recomputes it.
        if (!mMeasuringLeft) {
            ULine flipAxis = getDrawingModel().getFlipAxis();
            for (int hNum = 0; hNum <= GREATER_TROCHANTER; hNum++) {
                UPoint curr = mHandles[hNum].getUserPoint();
                mHandles[hNum].setUserPoint(flipAxis.reflect(curr));
            }
        }
        // Derived midpoint
        mHandles[MID] = new Handle(getDrawingModel());
        mHandles[MID].setVisible(false);
        // Display angle on Great Troch point
        mHandles[GREATER_TROCHANTER].setDisplayStyle(Handle.ROTATOR_STYLE);
        addFigures();
        // Placed handles always visible
        enforceInitialVisibility(LESSER_TROCHANTER, GREATER_TROCHANTER);
    }

    /**
     * The midpoint is that of lesser trochanter and head; with the seed points (0.10, 0.40) and
     * (0.20, 0.50) it lands at (0.15, 0.45). The greater trochanter's display angle is π/2 minus
     * the angle from that midpoint to the greater trochanter, so a cut angle of π/6 shows as π/3.
     */
    protected void setDerived() {
        UPoint lesserTroch = mHandles[LESSER_TROCHANTER].getUserPoint();
        UPoint head = mHandles[FEM_HEAD].getUserPoint();
        UPoint greatTroch = mHandles[GREATER_TROCHANTER].getUserPoint();
        UPoint mid = Geometry.midPoint(lesserTroch, head);
        mHandles[MID].setUserPoint(mid);
        // Line through mid and greatTroch should be perpendicular to femoral neck Line.
        double cutAng = Geometry.angle(mid, greatTroch);
        mHandles[GREATER_TROCHANTER].setDisplayAngle(Math.PI / 2 - cutAng);
    }

    @Override
    protected Boundary updateBounds() {
        // Derived points are refreshed first so that MID's display point is current before the
        // path is built.
        setDerived();
        Boundary bounds = new Boundary();
        DPoint lesserTroch = mHandles[LESSER_TROCHANTER].getDisplayPoint();
        DPoint head = mHandles[FEM_HEAD].getDisplayPoint();
        DPoint greatTroch = mHandles[GREATER_TROCHANTER].getDisplayPoint();
        DPoint mid = mHandles[MID].getDisplayPoint();
        // Neck line and cut line
        GeneralPath path = new GeneralPath();
        path.moveTo((float) lesserTroch.x, (float) lesserTroch.y);
        path.lineTo((float) head.x, (float) head.y);
        // moveTo starts a second, disjoint segment, so the neck line and the cut line are not
        // joined.
        path.moveTo((float) mid.x, (float) mid.y);
        path.lineTo((float) greatTroch.x, (float) greatTroch.y);
        // Stroking widens the thin lines into an area that a click can land inside.
        bounds.addShape(STROKE_FACTORY.createStrokedShape(path));
        mNetBounds = bounds;
        return bounds;
    }

    @Override
    protected void startBodyDrag(boolean shiftDown, boolean specialDrag, int hitX, int hitY) {
        if (mNetBounds.contains(hitX, hitY)) {
            mDraggingComponent = NET_DRAG;
            // The offset is measured from the lesser trochanter, the same handle continueBodyDrag
            // measures from.
            mRefVect.x = (hitX - mHandles[LESSER_TROCHANTER].getDisplayPoint().x);
            mRefVect.y = (hitY - mHandles[LESSER_TROCHANTER].getDisplayPoint().y);
        } else {
            mDragState = 1;
        }
    }

    @Override
    protected void continueBodyDrag(boolean shiftDown, int hitX, int hitY) {
        setHasBeenManipulated(true);
        switch (mDraggingComponent) {
            case NET_DRAG:
                // The cursor's offset from the lesser trochanter, minus the offset saved at drag
                // start, is the displacement needed. Example: a grab at (110, 200) with the handle
                // at (100, 200) saves (10, 0). If the cursor then moves to (130, 210), the net
                // moves by (20, 10), and the handle ends at (120, 210).
                double relX = hitX - mHandles[LESSER_TROCHANTER].getDisplayPoint().x;
                double relY = hitY - mHandles[LESSER_TROCHANTER].getDisplayPoint().y;
                moveNet(relX - mRefVect.x, relY - mRefVect.y);
                break;

            default:
                break;
        }
    }

    /**
     * Moves the guide by a relative displacement.
     *
     * @param dX Delta-X for move
     * @param dY Delta-Y for move
     */
    private void moveNet(double dX, double dY) {
        // Only indices 0..2 move; MID follows on the next setDerived.
        for (int i = 0; i <= GREATER_TROCHANTER; i++) {
            double newX = mHandles[i].getDisplayPoint().x + dX;
            double newY = mHandles[i].getDisplayPoint().y + dY;
            mHandles[i].setDisplayPoint(newX, newY);
        }
    }

    private void addFigures() {
        // Dashed neck line from lesser trochanter to head, and a solid cut line from the derived
        // midpoint to the greater trochanter.
        mFigureList.addFigure(new LineFigure(LESSER_TROCHANTER, FEM_HEAD, Figure.DASHED_STYLE));
        mFigureList.addFigure(new LineFigure(MID, GREATER_TROCHANTER));
    }

    @Override
    protected void updateFigureFlip(boolean beLeftSide) {
        // Each call reflects the three placed handles across the current flip axis, whatever
        // beLeftSide holds.
        mMeasuringLeft = beLeftSide;
        ULine centerScreen = getDrawingModel().getFlipAxis();
        for (int hNum = 0; hNum <= GREATER_TROCHANTER; hNum++) {
            UPoint reflected = centerScreen.reflect(mHandles[hNum].getUserPoint());
            mHandles[hNum].setUserPoint(reflected);
        }
    }
}
