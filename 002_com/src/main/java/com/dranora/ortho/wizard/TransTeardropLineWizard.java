/*
 * A wizard that has the user place two handles on a hip or pelvis image and records the angle of
 * the line through them as a measurement. The two placed handles define the line. setDerived clips
 * that line to the drawing panel boundary and stores its ends in two hidden guide handles, which
 * the line figure draws. updateBounds rebuilds a stroked outline from those guide ends, and a body
 * drag that starts inside the outline moves both placed handles by the same offset. Only the side
 * flag is archived; the drag fields are rebuilt on restore.
 */
package com.dranora.ortho.wizard;

import com.dranora.archive.ObjectArchiveStream;
import com.dranora.archive.ObjectRestoreStream;
import com.dranora.env.typelists.BodyArea;
import com.dranora.env.typelists.BodyAxis;
import com.dranora.env.typelists.LifeStage;
import com.dranora.env.typelists.MeasurementLaterality;
import com.dranora.ortho.activity.PlanningActivity;
import com.dranora.ortho.activity.PostOpActivity;
import com.dranora.ortho.activity.Procedure;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.figure.LineFigure;
import com.dranora.ortho.geometry.DPoint;
import com.dranora.ortho.geometry.Geometry;
import com.dranora.ortho.geometry.MPoint;
import com.dranora.ortho.geometry.ULine;
import com.dranora.ortho.geometry.UPoint;
import com.dranora.ortho.geometry.URectangle;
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
 *   Title:        TransTearDropLineWizard
 *   Description:  Pelvis wizard to capture Trans Tear Drop hip techniques
 *
 */

public class TransTeardropLineWizard extends ProsthesisWizard {
    static private final OVResourceBundle mResBundle =
        OVResourceBundle.getBundle("com.dranora.ortho.wizard.ResBundle");

    static private final String WIZARD_NAME = "TransTearDrop_Line_Wizard";
    static private final String WIZARD_I18N_NAME =
        mResBundle.getString(WIZARD_NAME);

    /**
     * Indexes into mHandles: the first two are placed by the user, and the last two are derived
     * from them in setDerived.
     */
    static public final int LINE_LEFT = 0;
    static public final int LINE_RIGHT = 1;
    static public final int GUIDE_LINE_LEFT = 2;
    static public final int GUIDE_LINE_RIGHT = 3;

    /**
     * Passed to the superclass as the handle count, so it must cover every index above.
     */
    static public final int HANDLE_COUNT = 4;

    private static final int NO_DRAG = 0;
    private static final int LINE_DRAG = 1;

    private boolean mMeasuringLeft;

    /**
     * Offset from the LINE_LEFT display point to the press point of a line drag. It is not
     * archived, so it is created in the view constructor and again in restoreToAction.
     */
    transient private DPoint mRefVect;
    /**
     * Set only by updateBounds, and read by startBodyDrag for hit-testing, so the bounds must be
     * computed before a drag starts.
     */
    transient private Shape mTrLineBounds;
    transient private int mDraggingComponent = NO_DRAG;

    public TransTeardropLineWizard(TemplatingView view, int seriesId) {
        super(WIZARD_I18N_NAME, view, HANDLE_COUNT, seriesId,
                MeasurementLaterality.BILATERAL);
        mRefVect = new DPoint();
    }

    public TransTeardropLineWizard() {
        super(WIZARD_I18N_NAME);
    }

    @Override
    public String toString() {
        return WIZARD_NAME;
    }

    @Override
    public void saveObjectArchiveData(ObjectArchiveStream s)
            throws IOException, ClassNotFoundException {
        super.saveObjectArchiveData(s);
        // The key written here must match the case in restoreObjectArchiveData, or the flag is
        // handed to the superclass on restore.
        s.writeBoolean(mMeasuringLeft, 0x1db5);
    }

    @Override
    protected int getArchiveKey() {
        return 0x5229;
    }

    @Override
    public void restoreObjectArchiveData(ObjectRestoreStream restore)
            throws OptionalDataException, ClassNotFoundException,
            IOException {
        // Each archived value arrives with its class ID; any ID this class did not write goes to
        // the superclass.
        switch(restore.getClassID()) {
        case 0x1db5:
            mMeasuringLeft = restore.readBoolean();
            break;
        default:
            super.restoreObjectArchiveData(restore);
        }
    }

    @Override
    public void restoreToAction(Object o) {
        // Transient fields are reset because the archive holds none of them. makeLabels re-adds
        // the guide line figure before the superclass restore runs.
        mDraggingComponent = NO_DRAG;
        mRefVect = new DPoint();
        makeLabels();
        super.restoreToAction(o);
    }

    @Override
    protected WorkflowStage[] getAppropriateWorkflowStages() {
        return new WorkflowStage[] {
                WorkflowStage.PLANNING,
                WorkflowStage.POSTOP
        };
    }

    @Override
    protected LifeStage[] getAppropriateLifeStages() {
        return LifeStage.CHILD.getSingletonArray();
    }

    @Override
    protected BodyArea[] getAppropriateBodyArea() {
        return new BodyArea[]{BodyArea.HIP, BodyArea.PELVIS};
    }

    @Override
    public Procedure[] getAppropriateProcedures() {
        return new Procedure[] {PlanningActivity.PLANNING, PostOpActivity.ALL};
    }

    @Override
    public BodyAxis[] getAppropriateAxis() {
        return BodyAxis.SAGITTAL.getSingletonArray();
    }

    @Override
    public MeasurementLaterality[] getAppropriateLaterality() {
        return MeasurementLaterality.BILATERAL.getSingletonArray();
    }

    @Override
    public HelpContext getHelpContext() {
        return Help.getContextInstance(HelpContextCategoryID.PLANNING_WIZARDS,
                HelpContextSectionID.TRANS_TEAR_DROP_LINE);
    }

    @Override
    protected void buildHandlesList(boolean measureLeft) {
        mMeasuringLeft = measureLeft;

        mHandles[LINE_LEFT] = new Handle(getDrawingModel(), "HipTransverseLineA");
        mHandles[LINE_RIGHT] = new Handle(getDrawingModel(), "HipTransverseLineB");
        // The guide handles get no name because they only hold the clipped ends and are never
        // placed by the user.
        mHandles[GUIDE_LINE_LEFT] = new Handle(getDrawingModel());
        mHandles[GUIDE_LINE_RIGHT] = new Handle(getDrawingModel());

        // line handles not interactive, only line dragging
        mHandles[GUIDE_LINE_LEFT].setVisible(false);
        mHandles[GUIDE_LINE_RIGHT].setVisible(false);

        makeLabels();
        enforceInitialVisibility(LINE_LEFT, LINE_RIGHT);
    }

    @Override
    public void updateWizardMeasurements() {
        TemplatingView aView = getView();
        if(aView != null) {
            Measurements mgr = aView.getMeasurements();

            // Indexes 0 and 1 are LINE_LEFT and LINE_RIGHT.
            MPoint a = mHandles[0].getMmPoint();
            MPoint b = mHandles[1].getMmPoint();


            // Swapping orders the points so that a has the larger y, whichever handle the user
            // placed lower. With handles at y=10 and y=40, a becomes the y=40 point, and the angle
            // is always taken from b to a.
            if(b.y > a.y) {
                MPoint temp = a;
                a = b;
                b = temp;
            }

            double tlpAngle = Geometry.angle(b, a);
            // Geometry.angle gives radians, and they are converted to degrees before being stored
            // under the laterality of this wizard.
            mgr.addMeasurement(StaticMeasurementKey.SAGITAL_AXIS_ANGLE_MKEY,getLaterality(),
                     aView, null, Math.toDegrees(tlpAngle),
                     uncalSpace(), 3);
        }
    }

    @Override
    protected boolean isMeasurementsActive() {
        return true;
    }

    private void makeLabels() {
        mFigureList.addFigure(new LineFigure(GUIDE_LINE_LEFT, GUIDE_LINE_RIGHT));
    }

    @Override
    protected void setDerived() {
        UPoint lineA = mHandles[LINE_LEFT].getUserPoint();
        UPoint lineB = mHandles[LINE_RIGHT].getUserPoint();

        URectangle imageBoundary = getDrawingModel().getDrawingPanelUBoundary();
        // The guide ends are the ends of the line through the two handles after clipping to the
        // drawing panel boundary, so the drawn line stays within that boundary.
        ULine line = new ULine(lineA, lineB);
        line = line.clippedLine(imageBoundary);
        UPoint lineLeft = line.getStartPoint();
        UPoint lineRight = line.getEndPoint();


        mHandles[GUIDE_LINE_LEFT].setUserPoint(lineLeft);
        mHandles[GUIDE_LINE_RIGHT].setUserPoint(lineRight);
    }


    @Override
    protected Boundary updateBounds() {

        // The guide handles are refreshed first so the outline follows the current placed handles.
        setDerived();

        GeneralPath path = new GeneralPath();
        DPoint dA = mHandles[GUIDE_LINE_LEFT].getDisplayPoint();
        path.moveTo((float)dA.x, (float)dA.y);

        DPoint dB = mHandles[GUIDE_LINE_RIGHT].getDisplayPoint();
        path.lineTo((float)dB.x, (float)dB.y);

        // Stroking gives the one-pixel path an area, so contains() in startBodyDrag can hit a
        // press near the line.
        mTrLineBounds = ProsthesisWizard.STROKE_FACTORY.createStrokedShape(path);

        return new Boundary(mTrLineBounds);
    }

    @Override
    protected void updateFigureFlip(boolean measuringLeft) {
        // Only the side flag is recorded; the line has no side-dependent geometry to flip.
        mMeasuringLeft = measuringLeft;
    }

    @Override
    protected void startBodyDrag(boolean shift, boolean toggle, int x, int y) {
        // A press inside the outline starts a line drag. For example, a press at (105,50) with
        // LINE_LEFT at (100,40) stores the offset (5,10).
        if(mTrLineBounds.contains(x, y)) {
            mDraggingComponent = LINE_DRAG;
            DPoint aDisplay = mHandles[LINE_LEFT].getDisplayPoint();
            mRefVect.x = x - aDisplay.x;
            mRefVect.y = y - aDisplay.y;
        }
        else {
            mDraggingComponent = NO_DRAG;
            mDragState = 1;
        }
    }


    @Override
    protected void continueBodyDrag(boolean shift, int x, int y) {
        // The wizard is marked as manipulated on every call, including calls where no line drag is
        // active.
        setHasBeenManipulated(true);
        switch(mDraggingComponent) {
        case LINE_DRAG: {
            DPoint aDisplay = mHandles[0].getDisplayPoint();
            double dx = x - aDisplay.x;
            double dy = y - aDisplay.y;
            // Subtracting the stored offset keeps the grab point under the pointer. Continuing the
            // example, a pointer at (115,60) gives (15,20) minus (5,10), which moves both handles
            // by (10,10). LINE_LEFT lands at (110,50), again (5,10) from the pointer.
            moveLine(dx - mRefVect.x, dy - mRefVect.y);
        }
        break;
        }
    }

    /**
     * Both placed handles shift by the same amount, so the direction and angle of the line are
     * unchanged. The guide handles follow on the next setDerived.
     */
    private void moveLine(double dx, double dy) {
        DPoint aDP = mHandles[LINE_LEFT].getDisplayPoint();
        mHandles[LINE_LEFT].setDisplayPoint(aDP.x + dx, aDP.y + dy);

        DPoint bDP = mHandles[LINE_RIGHT].getDisplayPoint();
        mHandles[LINE_RIGHT].setDisplayPoint(bDP.x + dx, bDP.y + dy);
    }
}
