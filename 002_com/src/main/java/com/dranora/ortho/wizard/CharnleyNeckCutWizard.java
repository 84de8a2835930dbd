package com.dranora.ortho.wizard;

import com.dranora.archive.ObjectArchiveStream;
import com.dranora.archive.ObjectRestoreStream;
import com.dranora.display.api.DrawingLayerID;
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
import com.dranora.ortho.geometry.UPoint;
import com.dranora.ortho.help.Help;
import com.dranora.ortho.help.context.HelpContext;
import com.dranora.ortho.help.context.HelpContextCategoryID;
import com.dranora.ortho.help.context.HelpContextSectionID;
import com.dranora.ortho.overlay.Boundary;
import com.dranora.ortho.overlay.Handle;
import com.dranora.ortho.preferences.OVPreferences;
import com.dranora.ortho.series.TemplatingView;
import com.dranora.ortho.series.WorkflowStage;

import java.awt.Color;
import java.io.IOException;
import java.io.OptionalDataException;

/**
 * This class provides a template for the Charnley neck cut.
 */
public class CharnleyNeckCutWizard extends ProsthesisWizard {

    /** The resources bundle for language support. */
    private static final OVResourceBundle mResBundle = OVResourceBundle.getBundle("com.dranora.ortho.wizard.ResBundle");

    /** The plugin name that is registered with the plugin registry. */
    private static final String WIZARD_NAME = "Charnley_Neck_Cut_Wizard";

    /** The localized plugin name. */
    private static final String WIZARD_I18N_NAME = mResBundle.getString(WIZARD_NAME);

    /** The distal point of the shaft. */
    private static final int SHAFT_DIST = 0;

    /** The proximal point of the stem. */
    private static final int STEM_PROX = 1;

    /** The mid calcar point. */
    private static final int MID_CALCAR = 2;

    /** The lateral point. */
    private static final int LAT = 3;

    /** The superior-lateral point. */
    private static final int SUP_LAT = 4;

    /** The handle count. */
    private static final int HANDLE_COUNT = 5;

    /** The dragging component flag for none. */
    private static final int NO_DRAG = 0;

    /** The dragging component flag for the entire net. */
    private static final int NET_DRAG = 1;

    /** The flag to indicate whether or not we're measuring on the left leg. */
    private boolean mMeasuringLeft;

    /** The offset of the drag start point from the mid calcar handle. */
    private transient DPoint mRefVect;

    /** The component currently being dragged. */
    private transient int mDraggingComponent;

    /** The boundary of the net, used to detect net drags. */
    private transient Boundary mNetBounds;


    /**
     * @param view The templating view on which the wizard is placed.
     * @param id The integer ID by which the wizard is known outside the archive.
     * @param laterality The laterality to determine which side should be rendered.
     */
    public CharnleyNeckCutWizard(final TemplatingView view, final int id, final MeasurementLaterality laterality)  {
        super(WIZARD_I18N_NAME, view, HANDLE_COUNT, id, laterality);
        // No drag is in progress at creation, and the grab offset is allocated so that
        // startBodyDrag can write into it.
        mDraggingComponent = NO_DRAG;
        mRefVect = new DPoint();
    }


    /**
     * Default constructor.
     */
    public CharnleyNeckCutWizard() {
        // The default constructor leaves the transient drag state unset; restoreToAction
        // initializes it.
        super(WIZARD_I18N_NAME);
    }


    /**
     * Get the plugin name.
     *
     * @return The plugin name as a String
     */
    public String toString() {
        return WIZARD_NAME;
    }


    /**
     * Get a list of appropriate workflow stages for this plugin.
     *
     * @return WorkflowStage[] The list of appropriate workflow stages
     */
    protected WorkflowStage[] getAppropriateWorkflowStages() {
        return WorkflowStage.TEMPLATING.getSingletonArray();
    }


    /**
     * Get a list of appropriate life stages for the plugin.
     *
     * @return LifeStage[] An array of appropriate life stages
     */
    protected LifeStage[] getAppropriateLifeStages() {
        return LifeStage.ADULT.getSingletonArray();
    }


    /**
     * Get the array of appropriate body areas -- the hip in this case
     *
     * @return The list of body areas to which this wizard applies
     */
    protected BodyArea[] getAppropriateBodyArea() {
        return BodyArea.HIP.getSingletonArray();
    }


    /**
     * Get the array of procedures to which the plugin applies.
     *
     * @return The list of procedures to which this wizard applies
     */
    public Procedure[] getAppropriateProcedures() {
        return new Procedure[] {
            PlanningActivity.PLANNING,
            TemplatingActivity.TOTAL_HIP_REPLACEMENT,
            TemplatingActivity.HIP_HEMI_ARTHROPLASTY
        };
    }


    /**
     * Get the axis to which this plugin applies
     *
     * @return The list of axes to which this wizard applies
     */
    public BodyAxis[] getAppropriateAxis() {
        return BodyAxis.SAGITTAL.getSingletonArray();
    }


    /**
     * Get the appropriate laterality for this wizard
     *
     * @return The list of lateralities to which this wizard applies
     */
    public MeasurementLaterality[] getAppropriateLaterality() {
        return MeasurementLaterality.LEFT_AND_RIGHT;
    }


    /**
     * Determine the context-sensitive help for the wizard.  The default returns the top-level help.
     *
     * @return HelpContext  The help context for this wizard
     */
    public HelpContext getHelpContext() {
        return Help.getContextInstance(HelpContextCategoryID.TEMPLATING_WIZARDS,
            HelpContextSectionID.CHARNLEY_NECK_CUT);
    }


    /**
     * Update all appropriate measurements for the wizard.  Do nothing.
     */
    public void updateWizardMeasurements() {
    }


    /**
     * Get the archive key for the wizard.
     *
     * @return The archive key as an integer
     */
    protected int getArchiveKey() {
        return WIZARD_CHARNLEY_NECK_CUT_ARC;
    }


    /**
     * Save the data for writing out the archive.
     *
     * @param save The ObjectArchiveStream used to save all data
     * @exception IOException if it cannot write the object to the stream
     * @exception ClassNotFoundException if it tries to cast to an unknown class
     */
    public void saveObjectArchiveData(final ObjectArchiveStream save) throws IOException, ClassNotFoundException {
        super.saveObjectArchiveData(save);
        // Tag 7182 marks this boolean in the archive and must equal the case read back in
        // restoreObjectArchiveData.
        save.writeBoolean(mMeasuringLeft, CHARNLEY_NECK_CUT_WIZ_FLIPPED_ARC);
    }


    /**
     * Restore all the archive data to object fields.
     *
     * @param restore The ObjectRestoreStream from which the fields are to be populated
     * @exception OptionalDataException if the stream holds unexpected primitive data
     * @exception ClassNotFoundException if it tries to cast to an unknown class
     * @exception IOException if it cannot read the object from the stream
     */
    public void restoreObjectArchiveData(final ObjectRestoreStream restore)
            throws OptionalDataException, ClassNotFoundException, IOException {
        // Each archived record is dispatched by its class ID. Tag 7182 must match the tag written
        // in saveObjectArchiveData, and every other ID is passed to the superclass so its fields
        // are still restored.
        switch (restore.getClassID()) {
            case CHARNLEY_NECK_CUT_WIZ_FLIPPED_ARC:
                mMeasuringLeft = restore.readBoolean();
                break;
            default:
                super.restoreObjectArchiveData(restore);
        }
    }


    /**
     * Restore to action.
     *
     * @param view The object representing the acitive view.
     */
    public void restoreToAction(final Object view) {
        // The drag state, grab offset and figures are transient and are not archived, so they are
        // recreated here before the superclass restores.
        mDraggingComponent = NO_DRAG;
        mRefVect = new DPoint();
        addFigures();
        super.restoreToAction(view);
    }


    /**
     * Determine whether to show the measurements display for this plugin.
     *
     * @return true if the measurement display should show for this wizard
     */
    protected boolean isMeasurementsActive() {
        return true;
    }


    /**
     * Build the list of handles for the wizard.
     *
     * @param measuringLeft Whether or not this is on the left side.
     */
    protected void buildHandlesList(final boolean measuringLeft) {

        // The flag is set before getKeyPoint is called, because getKeyPoint reads it to choose
        // left or right landmark names.
        mMeasuringLeft = measuringLeft;

        // Build handles for reference lines
        mHandles[SHAFT_DIST] = new Handle(getDrawingModel(), getKeyPoint(SHAFT_DIST));
        mHandles[STEM_PROX] = new Handle(getDrawingModel(), getKeyPoint(STEM_PROX));
        mHandles[MID_CALCAR] = new Handle(getDrawingModel(), getKeyPoint(MID_CALCAR));

        // Build the handles for line positions
        mHandles[SUP_LAT] = new Handle(getDrawingModel());
        mHandles[LAT] = new Handle(getDrawingModel());

        Color planningColor = OVPreferences.getLayerColor(DrawingLayerID.MEASURING_ID);
        // Only the calcar handle is shown and coloured for the user to place. The shaft landmarks
        // are fixed key points, and LAT and SUP_LAT are derived.
        mHandles[MID_CALCAR].setColor(planningColor);

        mHandles[SHAFT_DIST].setVisible(false);
        mHandles[STEM_PROX].setVisible(false);
        mHandles[SUP_LAT].setVisible(false);
        mHandles[LAT].setVisible(false);

        addFigures();
    }


    /**
     * Sets the derived handles to their values.
     */
    protected void setDerived() {

        UPoint distal = mHandles[SHAFT_DIST].getUserPoint();
        UPoint ref = mHandles[STEM_PROX].getUserPoint();

        // The shaft direction runs from the distal landmark towards the proximal one, and both
        // arms below are angled from it.
        double shaftAng = Geometry.angle(distal, ref);
        double perpShaftAngle;
        double neckCutAngle;
        if (mMeasuringLeft) {
            // On the left the perpendicular is the shaft direction minus 90 degrees and the neck
            // cut is that plus 45. The right side mirrors both. With a shaft angle of pi/2, the
            // left gives a perpendicular of 0 and a cut of pi/4, and the right gives pi and 3pi/4.
            // Either way the cut lies 45 degrees from both the shaft and its perpendicular.
            perpShaftAngle = shaftAng - Math.PI / 2D;
            neckCutAngle = perpShaftAngle + Math.PI / 4D;
        } else {
            perpShaftAngle = shaftAng + Math.PI / 2D;
            neckCutAngle = perpShaftAngle - Math.PI / 4D;
        }
        UPoint calcar = mHandles[MID_CALCAR].getUserPoint();
        // Both arms are drawn 0.2 user units long from the calcar.
        mHandles[SUP_LAT].setUserPoint(Geometry.getPolarPoint(calcar, neckCutAngle, .2));
        mHandles[LAT].setUserPoint(Geometry.getPolarPoint(calcar, perpShaftAngle, .2));
    }


    /**
     * Update boundaries that contain the wizard for mouse hit detection.
     *
     * @return The boundaries for the wizard as a Boundary
     */
    protected Boundary updateBounds() {

        // The derived handles are recomputed first so that the display points below reflect the
        // current calcar and side.
        setDerived();

        Boundary bounds = new Boundary();
        DPoint supLat = mHandles[SUP_LAT].getDisplayPoint();
        DPoint infMed = mHandles[MID_CALCAR].getDisplayPoint();
        DPoint lat = mHandles[LAT].getDisplayPoint();

        // Create boundaries for lines
        java.awt.geom.GeneralPath path = new java.awt.geom.GeneralPath();
        path.moveTo((float) supLat.x, (float) supLat.y);
        path.lineTo((float) infMed.x, (float) infMed.y);
        path.lineTo((float) lat.x, (float) lat.y);
        bounds.addShape(STROKE_FACTORY.createStrokedShape(path));

        // Save this boundary for determining net-move mode.
        mNetBounds = bounds;

        return bounds;
    }


    /**
     * Starts the drag of a component.
     *
     * @param shiftDown Whether the shift key is held down.
     * @param specialDrag Whether special meaning needed, eg ctl-shift key.
     * @param hitX The hit X position of the mouse
     * @param hitY The hit Y position of the mouse
     */
    protected void startBodyDrag(final boolean shiftDown, final boolean specialDrag, final int hitX, final int hitY) {
        // mNetBounds comes from updateBounds. Only a press on the stroked lines starts a net drag.
        if (mNetBounds.contains(hitX, hitY)) {
            mDraggingComponent = NET_DRAG;
            // The pointer's offset from the calcar is recorded so that the calcar does not jump
            // onto the pointer when dragging begins.
            mRefVect.x = hitX - mHandles[MID_CALCAR].getDisplayPoint().x;
            mRefVect.y = hitY - mHandles[MID_CALCAR].getDisplayPoint().y;
        } else {
            mDraggingComponent = NO_DRAG;
            mDragState = 1;
        }
    }


    /**
     * Continues the drag of a component.
     *
     * @param shiftDown Whether the shift key is held down.
     * @param hitX The hit X position of the mouse
     * @param hitY The hit Y position of the mouse
     */
    protected void continueBodyDrag(final boolean shiftDown, final int hitX, final int hitY) {

        setHasBeenManipulated(true);
        switch (mDraggingComponent) {
            case NET_DRAG:
                // The grab offset stored at drag start is subtracted so the net keeps its position
                // relative to the pointer. For example, grabbing 5 px right of the calcar and
                // moving the pointer to 15 px right of it gives relX 15 and a 10 px shift, which
                // leaves the calcar 5 px left of the pointer again.
                double relX = hitX - mHandles[MID_CALCAR].getDisplayPoint().x;
                double relY = hitY - mHandles[MID_CALCAR].getDisplayPoint().y;

                moveNet(relX - mRefVect.x, relY - mRefVect.y);
                break;
            default:
                break;
        }
    }


    /**
     * Move the net.
     *
     * @param dX The number of pixels to move in the X direction
     * @param dY  The number of pixels to move in the Y direction
     */
    private void moveNet(final double dX, final double dY) {
        // The loop relies on MID_CALCAR, LAT and SUP_LAT being the contiguous indices 2 to 4. It
        // moves the calcar and both line ends but never the shaft landmarks.
        for (int i = MID_CALCAR; i <= SUP_LAT; i++) {
            double newX = mHandles[i].getDisplayPoint().x + dX;
            double newY = mHandles[i].getDisplayPoint().y + dY;
            mHandles[i].setDisplayPoint(newX, newY);
        }
    }


    /**
     * Add figures to the canvas.
     */
    private void addFigures() {

        Color planningColor = OVPreferences.getLayerColor(DrawingLayerID.MEASURING_ID);
        LineFigure linea = new LineFigure(SUP_LAT, MID_CALCAR);
        linea.setColor(planningColor);
        mFigureList.addFigure(linea);

        LineFigure lineb = new LineFigure(LAT, MID_CALCAR, Figure.DASHED_STYLE);
        lineb.setColor(planningColor);
        mFigureList.addFigure(lineb);
    }


    /**
     * Update the figures to flip for the left and right sides.
     *
     * @param measuringLeft Whether the template is rending on the left side.
     */
    protected void updateFigureFlip(final boolean measuringLeft) {

        // The flag must be updated before the key points are fetched again.
        mMeasuringLeft = measuringLeft;

        // Only indices 0 to 2 have landmark names. getKeyPoint throws for LAT and SUP_LAT, which
        // setDerived places from the calcar instead.
        for (int hNum = SHAFT_DIST; hNum <= MID_CALCAR; hNum++) {
            mHandles[hNum].changeKeyPoint(getKeyPoint(hNum));
        }
    }


    /**
     * Get the landmark point placed on the screen.
     *
     * @param handle The handle index number.
     * @return The key point as a String
     */
    private String getKeyPoint(final int handle) {
        // Only the three landmark handles map to key point names; any other index is rejected.
        switch (handle) {
            case STEM_PROX:
                return (mMeasuringLeft ? "FemShaftProxLeft" : "FemShaftProxRight");
            case SHAFT_DIST:
                return (mMeasuringLeft ? "FemShaftDistalLeft" : "FemShaftDistalRight");
            case MID_CALCAR:
                return (mMeasuringLeft ? "MidCalcarLeft" : "MidCalcarRight");
            default:
                throw new IllegalArgumentException("Unsupported handle number");
        }
    }

}
