/*
 * Drives an interactive front-view tibia planning overlay made of fifteen handles. Five of them
 * (indices 0 to 4) are placed by the user and stored under side-specific key points. The other ten
 * are derived from those five. The derived handles give the plateau cut line, a bearing line
 * offset along the load axis, a shaft axis line parallel to the load line, and label anchors. Each
 * handle move goes through setDerived, which moves linked handles, rebuilds the shaft and cut
 * hit-test paths, and lets updateWizardMeasurements publish width, axis offset and shaft angle.
 * Handle-drag constraints live only between startHandleDrag and endHandleDrag, and body drags
 * shift every handle by a pixel delta.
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
import com.dranora.ortho.env.HDimension;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.figure.DistanceMeterFigure;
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
import com.dranora.ortho.preferences.OVPreferences;
import com.dranora.ortho.series.Measurements;
import com.dranora.ortho.series.StaticMeasurementKey;
import com.dranora.ortho.series.TemplatingView;
import com.dranora.ortho.series.WorkflowStage;

import java.awt.geom.GeneralPath;
import java.io.IOException;
import java.io.OptionalDataException;

/**
 * A tibial front-view planning wizard whose handle layout follows the index constants below; only
 * the side flag is archived, and all transient state is rebuilt by setDefaults.
 */
public class KneeLowLegAPWizard extends ProsthesisWizard {

    private static final OVResourceBundle mResBundle = OVResourceBundle.getBundle("com.dranora.ortho.wizard.ResBundle");

    private static final String WIZARD_NAME = "Tibial_AP_Wizard_External";
    private static final String WIZARD_I18N_NAME = mResBundle.getString(WIZARD_NAME);
    /**
     * Indices 0 to 4 are the user-placed handles; getKeyPoint, updateFigureFlip and the
     * movedHandle test in setDerived all depend on these five occupying exactly that range.
     */
    private static final int CENTER_LOAD_HI = 0;
    private static final int CUT_LAT = 1;
    private static final int SHAFT_MED = 2;
    private static final int SHAFT_AXIS = 3;
    /**
     * Indices 5 to 14 are derived, and every one is repositioned by setDerived; none of them has a
     * key point.
     */
    private static final int CENTER_LOAD_LOW = 4;
    private static final int CUT_MED = 5;
    private static final int MID_INTER_OSSIAL = 6;
    private static final int SHAFT_LAT = 7;
    private static final int SHAFT_AXIS_LO = 8;
    private static final int SHAFT_AXIS_HI = 9;
    private static final int SHAFT_OFFSET_LABEL = 10;
    private static final int PLATEAU_W_LABEL = 11;
    private static final int BEARING_MED = 12;
    private static final int BEARING_MID = 13;
    private static final int BEARING_LAT = 14;
    /**
     * Array length for mHandles; HANDLE_COUNT - 10 (that is, 5) is used as the bound on the
     * key-pointed handles.
     */
    private static final int HANDLE_COUNT = 15;
    /**
     * Values stored in mDraggingComponent by startBodyDrag to choose which handle anchors the
     * pointer offset during a body drag.
     */
    private static final int NO_DRAG = 0;
    private static final int SHAFT_DRAG = 1;
    private static final int CUT_DRAG = 2;

    /**
     * Side flag that selects the Left/Right key-point names; it is the only field written to the
     * archive.
     */
    private boolean mMeasuringLeft;
    /**
     * Pointer offset, in display pixels, from the anchor handle captured when a body drag starts.
     */
    private transient DPoint mRefVect;
    private transient int mDraggingComponent;
    /**
     * Stroked hit-test outlines of the shaft lines and cut lines, rebuilt at the end of every
     * setDerived call and checked in startBodyDrag.
     */
    private transient GeneralPath mTibBounds;
    private transient GeneralPath mCutBounds;
    /**
     * Load-axis angle seen by the previous setDerived pass, used to find how far the axis turned
     * since then.
     */
    private transient double mPreviousLoadAxisAngle;
    /**
     * Polar offset of SHAFT_AXIS from CENTER_LOAD_LOW, stored as an angle relative to the load
     * axis plus a distance, so the shaft axis point turns with the axis.
     */
    private transient double mShaftToAxisPointAng;
    private transient double mShaftLowToAxisPointDist;
    /**
     * Lines the side handles slide along while CENTER_LOAD_HI or CENTER_LOAD_LOW is dragged; they
     * are non-null only between startHandleDrag and endHandleDrag.
     */
    private transient ULine mCutLatConstraint;
    private transient ULine mShaftMedConstraint;
    private transient DistanceMeterFigure mTibWidthMeter;


    /**
     * Creates the tibial AP wizard.
     *
     * @param view The containing view
     */
    public KneeLowLegAPWizard(TemplatingView view,
                              int id,
                              MeasurementLaterality laterality) {
        // setDefaults reads handle positions, so it relies on the handle array being filled by the
        // time super returns.
        super(WIZARD_I18N_NAME,
                view,
                HANDLE_COUNT,
                id,
                laterality);

        this.setDefaults();
    }

    /**
     * Creates the stored arthroplasty wizard
     */
    public KneeLowLegAPWizard() {
        // Used when restoring from an archive; transient state is set later by restoreToAction.
        super(WIZARD_I18N_NAME);
    }

    public String toString() {

        return (WIZARD_NAME);
    }

    public void saveObjectArchiveData(ObjectArchiveStream save)
            throws IOException,
            ClassNotFoundException {
        super.saveObjectArchiveData(save);
        // Key 7241 tags the side flag; restoreObjectArchiveData must read under the same key.
        save.writeBoolean(mMeasuringLeft, 7241);
    }

    protected int getArchiveKey() {
        return WIZARD_KNEE_LOW_LEG_AP_ARC;
    }

    public void restoreObjectArchiveData(ObjectRestoreStream restore)
            throws OptionalDataException,
            ClassNotFoundException,
            IOException {

        // Records are dispatched by key: 7241 restores the side flag, and any other key goes to
        // the superclass, so keys must not clash with those the superclass reads.
        switch (restore.getClassID()) {
            case 7241:
                this.mMeasuringLeft = restore.readBoolean();
                break;
            default:
                super.restoreObjectArchiveData(restore);
                break;
        }
    }

    /**
     * Rebuilds the transient offsets and figures before the superclass restore, because neither is
     * archived.
     */
    public void restoreToAction(Object view) {
        this.setDefaults();
        this.addFigures();
        super.restoreToAction(view);
    }

    protected WorkflowStage[] getAppropriateWorkflowStages() {

        return (new WorkflowStage[]{
                WorkflowStage.PLANNING,
                WorkflowStage.TEMPLATING});
    }

    protected LifeStage[] getAppropriateLifeStages() {

        return (LifeStage.ADULT.getSingletonArray());
    }

    protected BodyArea[] getAppropriateBodyArea() {

        return (BodyArea.KNEE.getSingletonArray());
    }

    public Procedure[] getAppropriateProcedures() {

        return (new Procedure[]{
                PlanningActivity.PLANNING,
                TemplatingActivity.TOTAL_KNEE_REPLACEMENT});
    }

    public BodyAxis[] getAppropriateAxis() {

        return (BodyAxis.SAGITTAL.getSingletonArray());
    }

    public MeasurementLaterality[] getAppropriateLaterality() {

        return (MeasurementLaterality.LEFT_AND_RIGHT);
    }

    public boolean isActive() {

        // The wizard counts as active only when the preferred tibial front-view wizard setting
        // equals 0.
        return (OVPreferences.getPreferredTibAPWizard() == 0);
    }

    public HelpContext getHelpContext() {

        return (Help.getContextInstance(HelpContextCategoryID.PLANNING_WIZARDS,
                HelpContextSectionID.KNEE_TIBIAL_AP_EXT));
    }

    public void updateWizardMeasurements() {
        double tibial_width,
                axis_offset;

        // Tibial width spans the two plateau cut ends. Axis offset is the distance from the cut
        // center to the point where the shaft axis line meets its perpendicular there.
        tibial_width = this.measureMM(CUT_MED, CUT_LAT);
        axis_offset = this.measureMM(CENTER_LOAD_HI, SHAFT_AXIS_HI);

        TemplatingView view;

        view = this.getView();
        // Without a view there is nowhere to record results, so the computed values are dropped.
        if (view != null) {
            Measurements m;

            m = view.getMeasurements();

            boolean uncal = this.uncalSpace();

            m.addMeasurement(StaticMeasurementKey.TIBIAL_WIDTH_AP_MKEY,
                    this.getLaterality(),
                    view,
                    mResBundle.getString("Tibial_Head_Width_AP_"),
                    tibial_width,
                    uncal);

            m.addMeasurement(StaticMeasurementKey.TIBIAL_AXIS_OFFSET_AP_MKEY,
                    this.getLaterality(),
                    view,
                    mResBundle.getString("Tibial_AP_axis_offset"),
                    axis_offset,
                    uncal);
            // Shaft angle runs from the low to the high end of the derived shaft axis line, and is
            // stored with a null label.
            double shaft_angle = Geometry.angle(this.mHandles[SHAFT_AXIS_LO].getUserPoint(),
                    this.mHandles[SHAFT_AXIS_HI].getUserPoint());
            m.addMeasurement(StaticMeasurementKey.TIBIAL_SHAFT_ANG_AP_MKEY,
                    this.getLaterality(),
                    view,
                    null,
                    shaft_angle,
                    uncal);

            // Valgus measurements are shared with the femoral wizard and are refreshed on each
            // update.
            KneeFemoralAPWizard.updatePreopValgusMeasurements(m,
                    this.getLaterality(),
                    view,
                    uncal);
        }
    }

    protected void updateFigureFlip(boolean beLeftSide) {
        // Renames the five user handles to the other side's key points, then re-derives all
        // dependent handles from their positions.
        this.mMeasuringLeft = beLeftSide;
        // The bound HANDLE_COUNT - 10 = 5 covers indices 0 to 4; getKeyPoint throws for any higher
        // index.
        for (int hNum = 0; hNum < HANDLE_COUNT - 10; hNum++) {
            this.mHandles[hNum].changeKeyPoint(this.getKeyPoint(hNum));
        }
        this.setDerived();
        // Valgus measurements depend on laterality, so they are refreshed right away when
        // measurements are active.
        if (this.isMeasurementsActive()) {
            TemplatingView view = this.getView();
            KneeFemoralAPWizard.updatePreopValgusMeasurements(view.getMeasurements(),
                    this.getLaterality(),
                    view,
                    this.uncalSpace());
        }
    }

    public double getTibialAxisAngle() {

        UPoint lo_point = this.mHandles[CENTER_LOAD_LOW].getUserPoint();
        UPoint hi_point = this.mHandles[CENTER_LOAD_HI].getUserPoint();

        // Adding π turns the low-to-high angle into the high-to-low direction. For example, an
        // axis pointing at π/2 from the low point gives 3π/2.
        return (Geometry.angle(lo_point, hi_point) + Math.PI);
    }

    public UPoint getTibialRefPoint() {

        return (this.mHandles[CENTER_LOAD_HI].getUserPoint());
    }

    /**
     * Maps one of the five user handles to its side-specific key-point name; any derived handle
     * index throws IllegalArgumentException.
     */
    private String getKeyPoint(int handle_number) {

        switch (handle_number) {
            case CENTER_LOAD_HI:
                return ((this.mMeasuringLeft)
                        ? "LowLegAPCenterLoadHiLeft"
                        : "LowLegAPCenterLoadHiRight");
            case CUT_LAT:
                return ((this.mMeasuringLeft)
                        ? "LowLegAPCutLatLeft"
                        : "LowLegAPCutLatRight");
            case SHAFT_MED:
                return ((this.mMeasuringLeft)
                        ? "LowLegAPShaftMedLeft"
                        : "LowLegAPShaftMedRight");
            case SHAFT_AXIS:
                return ((this.mMeasuringLeft)
                        ? "LowLegAPShaftAxisLeft"
                        : "LowLegAPShaftAxisRight");
            case CENTER_LOAD_LOW:
                return ((this.mMeasuringLeft)
                        ? "LowLegAPCenterLoadLoLeft"
                        : "LowLegAPCenterLoadLoRight");
            default:
                throw new IllegalArgumentException("Unsupported handle number:" + handle_number);
        }

    }

    private void setDefaults() {
        // Resets drag state and derives the shaft axis point's offset from the current handles. It
        // must run after the handles exist and before setDerived moves SHAFT_AXIS.
        this.mDraggingComponent = NO_DRAG;
        this.mRefVect = new DPoint();
        this.mPreviousLoadAxisAngle = 0.0;

        UPoint axis_hi_point = this.mHandles[CENTER_LOAD_HI].getUserPoint();
        UPoint axis_lo_point = this.mHandles[CENTER_LOAD_LOW].getUserPoint();
        UPoint axis_handle_point = this.mHandles[SHAFT_AXIS].getUserPoint();
        this.mShaftLowToAxisPointDist = Geometry.distance(axis_lo_point,
                axis_handle_point);

        double load_axis_ang = Geometry.angle(axis_lo_point, axis_hi_point);
        double axis_pt_ang = Geometry.angle(axis_lo_point, axis_handle_point);
        // Stored relative to the load axis so it is independent of rotation. If the axis points at
        // 1.50 rad and SHAFT_AXIS lies at 1.70 rad from the low point, the stored offset is 0.20
        // rad.
        this.mShaftToAxisPointAng = axis_pt_ang - load_axis_ang;
    }

    /**
     * Sets up the handles for the knee component templating application.
     */
    protected void buildHandlesList(boolean beLeftSide) {
        boolean init;

        this.mMeasuringLeft = beLeftSide;
        // Checked before the handles are created, so it tells whether this side already had a
        // saved location.
        init = this.getDrawingModel().
                isKeyLocationSet(this.getKeyPoint(CENTER_LOAD_HI));

        /* Measurement handles.
         */
        this.mHandles[CENTER_LOAD_HI] = new Handle(this.getDrawingModel(),
                this.getKeyPoint(CENTER_LOAD_HI));
        // These five keyed handles take their positions from the drawing model's key locations for
        // the current side.
        this.mHandles[CENTER_LOAD_LOW] = new Handle(this.getDrawingModel(),
                this.getKeyPoint(CENTER_LOAD_LOW));
        this.mHandles[CUT_LAT] = new Handle(this.getDrawingModel(),
                this.getKeyPoint(CUT_LAT));
        this.mHandles[SHAFT_AXIS] = new Handle(this.getDrawingModel(),
                this.getKeyPoint(SHAFT_AXIS));
        this.mHandles[SHAFT_MED] = new Handle(this.getDrawingModel(),
                this.getKeyPoint(SHAFT_MED));

        this.mHandles[CUT_LAT].setDisplayStyle(Handle.PERISCOPE_STYLE);
        this.mHandles[SHAFT_MED].setDisplayStyle(Handle.PERISCOPE_STYLE);
        this.mHandles[CENTER_LOAD_HI].setDisplayStyle(Handle.ROTATOR_STYLE);
        this.mHandles[CENTER_LOAD_LOW].setDisplayStyle(Handle.ROTATOR_STYLE);

        /* The following handles are all constrained.
         */
        this.mHandles[CUT_MED] = new Handle(this.getDrawingModel());
        this.mHandles[MID_INTER_OSSIAL] = new Handle(this.getDrawingModel());
        this.mHandles[SHAFT_LAT] = new Handle(this.getDrawingModel());
        this.mHandles[SHAFT_AXIS_LO] = new Handle(this.getDrawingModel());
        this.mHandles[SHAFT_AXIS_HI] = new Handle(this.getDrawingModel());
        this.mHandles[SHAFT_OFFSET_LABEL] = new Handle(this.getDrawingModel());
        this.mHandles[PLATEAU_W_LABEL] = new Handle(this.getDrawingModel());
        this.mHandles[BEARING_MED] = new Handle(this.getDrawingModel());
        this.mHandles[BEARING_MID] = new Handle(this.getDrawingModel());
        this.mHandles[BEARING_LAT] = new Handle(this.getDrawingModel());

        this.mHandles[CUT_MED].setInteractive(false);
        this.mHandles[CUT_MED].setDisplayStyle(Handle.END_BAR_STYLE);
        this.mHandles[SHAFT_LAT].setInteractive(false);
        this.mHandles[SHAFT_LAT].setDisplayStyle(Handle.END_BAR_STYLE);
        this.mHandles[SHAFT_AXIS_LO].setVisible(false);
        this.mHandles[SHAFT_AXIS_HI].setVisible(false);
        this.mHandles[SHAFT_OFFSET_LABEL].setVisible(false);
        this.mHandles[PLATEAU_W_LABEL].setVisible(false);
        this.mHandles[BEARING_MED].setVisible(false);
        this.mHandles[BEARING_MID].setVisible(false);
        this.mHandles[BEARING_LAT].setVisible(false);
        this.mHandles[MID_INTER_OSSIAL].setInteractive(false);
        this.mHandles[MID_INTER_OSSIAL].setDisplayStyle(Handle.END_BAR_STYLE);

        // Setting the key points and deriving positions here means the figures added next refer to
        // handles that are already placed.
        this.updateFigureFlip(beLeftSide);

        this.addFigures();

        /* If no measurement locations have been set, make sure that
         * at least all the handle points are visible.
         */
        if (init == false) {
            // With no saved location, only the two load-axis handles are passed for the initial
            // visibility check.
            this.enforceInitialVisibility(CENTER_LOAD_HI,
                    CENTER_LOAD_LOW);
        }
    }

    /**
     * Re-derives every dependent handle from the one being dragged (mDragHandleIndex). The order
     * is fixed: first the partner handle, then the shaft axis point, then rotation of the side
     * handles, then display angles, mirrored ends, bearing, labels, shaft lines, and last the
     * hit-test paths.
     */
    protected void setDerived() {

        // Dragging either end of the cut keeps CENTER_LOAD_HI and CUT_LAT on a common
        // perpendicular to the load axis.
        if (this.mDragHandleIndex == CENTER_LOAD_HI
                || this.mDragHandleIndex == CUT_LAT) {
            UPoint lo_point = this.mHandles[CENTER_LOAD_LOW].getUserPoint();
            UPoint hi_point = this.mHandles[CENTER_LOAD_HI].getUserPoint();
            ULine shaft_line = new ULine(hi_point, lo_point);

            if (this.mDragHandleIndex == CUT_LAT) {
                ULine cut_line;

                // CENTER_LOAD_HI is snapped to the foot of the perpendicular from CUT_LAT, so it
                // slides along the existing axis and the axis direction is kept.
                cut_line = shaft_line.perpendicularThroughPoint(this.mHandles[CUT_LAT].getUserPoint());
                this.mHandles[CENTER_LOAD_HI].setUserPoint(Geometry.crossingPoint(shaft_line,
                        cut_line));
            } else if (this.mDragHandleIndex == CENTER_LOAD_HI) {
                // With no constraint, CUT_LAT keeps its distance from the axis and slides parallel
                // to it until it sits level with the new CENTER_LOAD_HI.
                if (this.mCutLatConstraint == null) {
                    ULine low_transection;

                    low_transection = shaft_line.perpendicularThroughPoint(hi_point);
                    this.mHandles[CUT_LAT].setUserPoint(Geometry.crossingPoint(shaft_line.parallelThroughPoint(this.mHandles[CUT_LAT].getUserPoint()),
                            low_transection));
                } else {
                    ULine cut_line;

                    // During a drag, CUT_LAT instead slides along the line fixed at drag start,
                    // meeting the perpendicular through the new CENTER_LOAD_HI.
                    cut_line = shaft_line.perpendicularThroughPoint(this.mHandles[CENTER_LOAD_HI].getUserPoint());
                    this.mHandles[CUT_LAT].setUserPoint(Geometry.crossingPoint(cut_line,
                            this.mCutLatConstraint));
                }
            }
            /* Now move the shaft axis point.
             */
            double load_axis_ang = Geometry.angle(lo_point, hi_point);
            double ang = this.mShaftToAxisPointAng + load_axis_ang;
            this.mHandles[SHAFT_AXIS].setUserPoint(Geometry.getPolarPoint(this.mHandles[CENTER_LOAD_LOW].getUserPoint(),
                    ang,
                    this.mShaftLowToAxisPointDist));
        }

        // Mirror of the branch above for the lower end: SHAFT_MED and CENTER_LOAD_LOW are kept on
        // a common perpendicular to the axis.
        if (this.mDragHandleIndex == SHAFT_MED
                || this.mDragHandleIndex == CENTER_LOAD_LOW) {
            ULine shaft_line;

            shaft_line = new ULine(this.mHandles[CENTER_LOAD_HI].getUserPoint(),
                    this.mHandles[CENTER_LOAD_LOW].getUserPoint());

            if (this.mDragHandleIndex == SHAFT_MED) {
                ULine low_transection;

                low_transection = shaft_line.perpendicularThroughPoint(this.mHandles[SHAFT_MED].getUserPoint());
                // CENTER_LOAD_LOW is projected onto the current axis line, so dragging SHAFT_MED
                // slides it along the axis.
                this.mHandles[CENTER_LOAD_LOW].setUserPoint(Geometry.crossingPoint(shaft_line,
                        low_transection));
            } else if (this.mDragHandleIndex == CENTER_LOAD_LOW) {
                // Outside a constrained drag, SHAFT_MED keeps its distance from the axis and is
                // brought level with the new CENTER_LOAD_LOW.
                if (this.mShaftMedConstraint == null) {
                    ULine low_transection;

                    low_transection = shaft_line.perpendicularThroughPoint(this.mHandles[CENTER_LOAD_LOW].getUserPoint());
                    this.mHandles[SHAFT_MED].setUserPoint(Geometry.crossingPoint(shaft_line.parallelThroughPoint(this.mHandles[SHAFT_MED].getUserPoint()),
                            low_transection));
                } else {
                    ULine cut_line;

                    cut_line = shaft_line.perpendicularThroughPoint(this.mHandles[CENTER_LOAD_LOW].getUserPoint());
                    this.mHandles[SHAFT_MED].setUserPoint(Geometry.crossingPoint(cut_line,
                            this.mShaftMedConstraint));
                }
            }
                   /* Now move the shaft axis point.
                    */
            double load_axis_ang = Geometry.angle(this.mHandles[CENTER_LOAD_LOW].getUserPoint(),
                    this.mHandles[CENTER_LOAD_HI].getUserPoint());
            double ang = this.mShaftToAxisPointAng + load_axis_ang;
            this.mHandles[SHAFT_AXIS].setUserPoint(Geometry.getPolarPoint(this.mHandles[CENTER_LOAD_LOW].getUserPoint(),
                    ang,
                    this.mShaftLowToAxisPointDist));
        }

        // Recomputed after the branches above, so it reflects any moved load-axis handle.
        double load_axis_ang = Geometry.angle(this.mHandles[CENTER_LOAD_LOW].getUserPoint(),
                this.mHandles[CENTER_LOAD_HI].getUserPoint());
        /* Figure measurements for the shaft axis point are adjusted
         * when the point is moved.
         */
        if (this.mDragHandleIndex == SHAFT_AXIS) {
            UPoint axis_lo_point = this.mHandles[CENTER_LOAD_LOW].getUserPoint();
            UPoint axis_handle_point = this.mHandles[SHAFT_AXIS].getUserPoint();
            this.mShaftLowToAxisPointDist = Geometry.distance(axis_lo_point,
                    axis_handle_point);

            double axis_pt_ang = Geometry.angle(axis_lo_point, axis_handle_point);
            this.mShaftToAxisPointAng = axis_pt_ang - load_axis_ang;
        }

        /* If the angles of the axis line have changed, the vectors
         * rotated through the load handles must also be rotated.
         */
        boolean movedHandle = (this.mDragHandleIndex >= 0
                && this.mDragHandleIndex <= 4);
        if (movedHandle) {
            // Side handles turn by the change in axis angle. Going from 1.50 to 1.60 rad turns
            // CUT_LAT and CUT_MED by 0.10 rad about CENTER_LOAD_HI, and SHAFT_MED and
            // MID_INTER_OSSIAL by 0.10 rad about CENTER_LOAD_LOW.
            if (!Geometry.closeTo(this.mPreviousLoadAxisAngle, load_axis_ang)) {
                double angle_delta;

                angle_delta = load_axis_ang - this.mPreviousLoadAxisAngle;
                // This rotation is skipped while a constraint line is set, because the constrained
                // branch has already placed that side handle.
                if (this.mCutLatConstraint == null) {
                    UPoint pivot_point;

                    pivot_point = this.mHandles[CENTER_LOAD_HI].getUserPoint();
                    this.mHandles[CUT_LAT].setUserPoint(Geometry.rotatePoint(this.mHandles[CUT_LAT].getUserPoint(),
                            pivot_point,
                            angle_delta));
                    this.mHandles[CUT_MED].setUserPoint(Geometry.rotatePoint(this.mHandles[CUT_MED].getUserPoint(),
                            pivot_point,
                            angle_delta));
                }
                if (this.mShaftMedConstraint == null) {
                    UPoint pivot_point;

                    pivot_point = this.mHandles[CENTER_LOAD_LOW].getUserPoint();
                    this.mHandles[SHAFT_MED].setUserPoint(Geometry.rotatePoint(this.mHandles[SHAFT_MED].getUserPoint(),
                            pivot_point,
                            angle_delta));
                    this.mHandles[MID_INTER_OSSIAL].setUserPoint(Geometry.rotatePoint(this.mHandles[MID_INTER_OSSIAL].getUserPoint(),
                            pivot_point,
                            angle_delta));
                }
            }
        }

        // Saved on every pass so the next call measures only the change since this one.
        this.mPreviousLoadAxisAngle = load_axis_ang;
        // The bar-style handles are drawn perpendicular to the load axis, at minus the axis angle
        // plus a quarter turn.
        double implant_disp_ang = -(load_axis_ang + (Math.PI / 2.0));
        this.mHandles[SHAFT_LAT].setDisplayAngle(implant_disp_ang);
        this.mHandles[CUT_MED].setDisplayAngle(implant_disp_ang);
        this.mHandles[MID_INTER_OSSIAL].setDisplayAngle(implant_disp_ang);
        this.mHandles[CENTER_LOAD_HI].setDisplayAngle(implant_disp_ang);
        this.mHandles[CENTER_LOAD_LOW].setDisplayAngle(implant_disp_ang);

        UPoint med_point = this.mHandles[CENTER_LOAD_LOW].getUserPoint();
        // MID_INTER_OSSIAL is derived from SHAFT_MED and CENTER_LOAD_LOW by extending their line
        // from the low center by their own separation, which replaces any rotated value set above.
        ULine dist_line = new ULine(this.mHandles[SHAFT_MED].getUserPoint(),
                med_point);
        this.mHandles[MID_INTER_OSSIAL].setUserPoint(dist_line.extend(med_point,
                dist_line.getLength()));

        med_point = this.mHandles[CENTER_LOAD_HI].getUserPoint();
        // CUT_MED is derived the same way from CUT_LAT and the cut center.
        dist_line = new ULine(this.mHandles[CUT_LAT].getUserPoint(),
                med_point);
        this.mHandles[CUT_MED].setUserPoint(dist_line.extend(med_point,
                dist_line.getLength()));

        // Center of the articular cut
        UPoint centerPoint = this.mHandles[CENTER_LOAD_HI].getUserPoint();
        // Load line from the lower center point to the cut center
        ULine loadLine = new ULine(this.mHandles[CENTER_LOAD_LOW].getUserPoint(), centerPoint);

        // Determine the bearing location
        double thickness = this.getNominalThickness(CENTER_LOAD_LOW);
        // Mid bearing point along the load line
        UPoint midPoint = loadLine.extend(centerPoint, thickness);

        // Bearing line parallel to the cut through the mid bearing point
        ULine cutLine = new ULine(this.mHandles[CUT_LAT].getUserPoint(), centerPoint);
        // BEARING_MED and BEARING_LAT are the projections of the two cut ends onto this parallel
        // line, so the bearing matches the cut's width.
        ULine bearingLine = cutLine.parallelThroughPoint(midPoint);


        // Bearing end points
        this.mHandles[BEARING_MED].setUserPoint(bearingLine.closestPoint(this.mHandles[CUT_MED].getUserPoint()));
        this.mHandles[BEARING_LAT].setUserPoint(bearingLine.closestPoint(this.mHandles[CUT_LAT].getUserPoint()));

        this.mHandles[BEARING_MID].setUserPoint(Geometry.midPoint(this.mHandles[BEARING_MED].getUserPoint(), this.mHandles[BEARING_LAT].getUserPoint()));

        // Plateau width label position, kept a minimum distance from the cut
        double plateau_offset_distance = cutLine.distance(this.mHandles[BEARING_MID].getUserPoint());
        double plateau_offset_angle = Geometry.angle(this.mHandles[CENTER_LOAD_LOW].getUserPoint(),
                centerPoint);
        double minMeterOffset = HDimension.size(20);

        if (this.getDrawingModel().getScaling().usrToPix(plateau_offset_distance) < minMeterOffset) {
            plateau_offset_distance = this.getDrawingModel().getScaling().pixToUsr(minMeterOffset);
        }

        // The label is placed from the cut center in the low-to-high direction of the load axis.
        this.mHandles[PLATEAU_W_LABEL].setUserPoint(Geometry.getPolarPoint(centerPoint,
                plateau_offset_angle,
                plateau_offset_distance));

        //**********************Shaft Axis Line**************************************
        // Shaft axis line runs parallel to the load line through the shaft axis handle
        UPoint shaft_med_point = this.mHandles[SHAFT_AXIS].getUserPoint();
        ULine shaft_axis_line = loadLine.parallelThroughPoint(shaft_med_point);
        // Low and high points of the shaft axis line
        UPoint shaft_axis_low_point = shaft_axis_line.closestPoint(this.mHandles[CENTER_LOAD_LOW].getUserPoint());
        UPoint shaft_axis_hi_point = shaft_axis_line.closestPoint(this.mHandles[CENTER_LOAD_HI].getUserPoint());
        this.mHandles[SHAFT_AXIS_LO].setUserPoint(shaft_axis_low_point);
        this.mHandles[SHAFT_AXIS_HI].setUserPoint(shaft_axis_hi_point);
        double offset_ang = Geometry.angle(shaft_axis_hi_point, shaft_axis_low_point);
        // The offset label sits 0.04 user units from SHAFT_AXIS_HI, in the high-to-low direction.
        this.mHandles[SHAFT_OFFSET_LABEL].setUserPoint(Geometry.getPolarPoint(this.mHandles[SHAFT_AXIS_HI].getUserPoint(), offset_ang, 0.04));

        //the shaft clinical lateral handle
        double shaftRadius = shaft_axis_line.distance(this.mHandles[SHAFT_MED].getUserPoint());
        double shaft_to_lat_ang = Geometry.angle(this.mHandles[SHAFT_MED].getUserPoint(),
                this.mHandles[CENTER_LOAD_LOW].getUserPoint());
        this.mHandles[SHAFT_LAT].setUserPoint(Geometry.getPolarPoint(shaft_med_point,
                shaft_to_lat_ang,
                shaftRadius));

        // The hit-test paths use display points of handles placed above, so they must be rebuilt
        // last.
        this.calcShaftNetBounds();
        this.calcCutNetBounds();
    }


    protected Boundary updateBounds() {
        // Deriving first makes sure the returned boundary covers the current shaft and cut
        // outlines.
        this.setDerived();
        Boundary bounds;

        bounds = new Boundary();
        bounds.addPath(this.mTibBounds);
        bounds.addPath(this.mCutBounds);

        return (bounds);
    }


    /**
     * Fixes a line through the side handle parallel to the load axis before the drag starts, so
     * the side handle later slides along that line instead of rotating.
     */
    protected void startHandleDrag(boolean shift_down,
                                   boolean special_drag,
                                   int x,
                                   int y) {
        if (this.mDragHandleIndex == CENTER_LOAD_HI) {
            double load_axis_ang;

            load_axis_ang = Geometry.angle(this.mHandles[CENTER_LOAD_HI].getUserPoint(),
                    this.mHandles[CENTER_LOAD_LOW].getUserPoint());
            this.mCutLatConstraint = new ULine(this.mHandles[CUT_LAT].getUserPoint(),
                    load_axis_ang);
        } else if (this.mDragHandleIndex == CENTER_LOAD_LOW) {
            double load_axis_ang;

            load_axis_ang = Geometry.angle(this.mHandles[CENTER_LOAD_HI].getUserPoint(),
                    this.mHandles[CENTER_LOAD_LOW].getUserPoint());
            this.mShaftMedConstraint = new ULine(this.mHandles[SHAFT_MED].getUserPoint(),
                    load_axis_ang);
        }

        // The constraints are set before the superclass call, so any setDerived pass during the
        // drag sees them.
        super.startHandleDrag(shift_down, special_drag, x, y);
    }


    protected void endHandleDrag(boolean interactive) {
        super.endHandleDrag(interactive);
        // Cleared after the drag so later axis changes fall back to rotating the side handles.
        this.mCutLatConstraint = null;
        this.mShaftMedConstraint = null;
    }


    /**
     * Chooses the drag anchor by hit-testing the shaft outline first, so it wins where the two
     * outlines overlap. A press outside both outlines sets mDragState to 1 and records no anchor.
     */
    protected void startBodyDrag(boolean shift_down,
                                 boolean special_drag,
                                 int x,
                                 int y) {
        if (this.mTibBounds.contains(x, y)) {
            this.mDraggingComponent = SHAFT_DRAG;
            // Stores the pointer's offset from the anchor handle in display pixels.
            this.mRefVect.x = x - this.mHandles[CENTER_LOAD_LOW].getDisplayPoint().x;
            this.mRefVect.y = y - this.mHandles[CENTER_LOAD_LOW].getDisplayPoint().y;
        } else if (this.mCutBounds.contains(x, y)) {
            this.mDraggingComponent = CUT_DRAG;
            this.mRefVect.x = x - this.mHandles[CENTER_LOAD_HI].getDisplayPoint().x;
            this.mRefVect.y = y - this.mHandles[CENTER_LOAD_HI].getDisplayPoint().y;
        } else {
            this.mDragState = 1;
        }
    }


    /**
     * Moves the whole wizard so the pointer keeps its starting offset from the anchor. If the
     * pointer was grabbed 10 px right of the anchor and is now 15 px right, every handle shifts 5
     * px, and the offset returns to 10.
     */
    protected void continueBodyDrag(boolean interactive,
                                    int x,
                                    int y) {
        this.setHasBeenManipulated(true);
        double rel_x;
        double rel_y;
        // With NO_DRAG, nothing moves, but the wizard is still marked as manipulated.
        switch (this.mDraggingComponent) {
            case SHAFT_DRAG:
                rel_x = x - this.mHandles[CENTER_LOAD_LOW].getDisplayPoint().x;
                rel_y = y - this.mHandles[CENTER_LOAD_LOW].getDisplayPoint().y;
                this.moveWizard(rel_x - this.mRefVect.x,
                        rel_y - this.mRefVect.y);

                break;
            case CUT_DRAG:
                rel_x = x - this.mHandles[CENTER_LOAD_HI].getDisplayPoint().x;
                rel_y = y - this.mHandles[CENTER_LOAD_HI].getDisplayPoint().y;
                this.moveWizard(rel_x - this.mRefVect.x,
                        rel_y - this.mRefVect.y);
                break;
            default:
                break;
        }
    }


    /**
     * Builds the cut hit-test outline by stroking the cut segment and the bearing segment, both in
     * display coordinates.
     */
    private void calcCutNetBounds() {

        GeneralPath net;

        net = new GeneralPath();

        DPoint p1;
        DPoint p2;

        p1 = this.mHandles[CUT_MED].getDisplayPoint();
        p2 = this.mHandles[CUT_LAT].getDisplayPoint();
        net.moveTo((float) p1.x, (float) p1.y);
        net.lineTo((float) p2.x, (float) p2.y);

        p1 = this.mHandles[BEARING_MED].getDisplayPoint();
        p2 = this.mHandles[BEARING_LAT].getDisplayPoint();
        net.moveTo((float) p1.x, (float) p1.y);
        net.lineTo((float) p2.x, (float) p2.y);

        this.mCutBounds = new GeneralPath(this.STROKE_FACTORY.createStrokedShape(net));
    }

    /**
     * Builds the shaft hit-test outline from four stroked segments: the load line, the
     * medial-to-interosseous line, the clinical axis line and the shaft axis line.
     */
    private void calcShaftNetBounds() {
        GeneralPath net;

        net = new GeneralPath();
        DPoint p1;
        DPoint p2;

        //Long axis line
        p1 = this.mHandles[CENTER_LOAD_LOW].getDisplayPoint();
        p2 = this.mHandles[CENTER_LOAD_HI].getDisplayPoint();
        net.moveTo((float) p1.x, (float) p1.y);
        net.lineTo((float) p2.x, (float) p2.y);

        //Medial shaft to mid inter-osseous line
        p1 = this.mHandles[SHAFT_MED].getDisplayPoint();
        p2 = this.mHandles[MID_INTER_OSSIAL].getDisplayPoint();
        net.moveTo((float) p1.x, (float) p1.y);
        net.lineTo((float) p2.x, (float) p2.y);

        //Axis clinical line
        p1 = this.mHandles[SHAFT_LAT].getDisplayPoint();
        p2 = this.mHandles[SHAFT_AXIS].getDisplayPoint();
        net.moveTo((float) p1.x, (float) p1.y);
        net.lineTo((float) p2.x, (float) p2.y);

        //SHAFT_AXIS_LINE
        p1 = this.mHandles[SHAFT_AXIS_LO].getDisplayPoint();
        p2 = this.mHandles[SHAFT_AXIS_HI].getDisplayPoint();
        net.moveTo((float) p1.x, (float) p1.y);
        net.lineTo((float) p2.x, (float) p2.y);


        this.mTibBounds = new GeneralPath(this.STROKE_FACTORY.createStrokedShape(net));

    }


    /**
     * Shifts every handle by the same pixel delta, hidden derived handles included, so the shape
     * moves without distortion.
     */
    private void moveWizard(double delta_x,
                            double delta_y) {
        double new_x;
        double new_y;

        for (int i = 0; i < HANDLE_COUNT; i++) {
            new_x = this.mHandles[i].getDisplayPoint().x + delta_x;
            new_y = this.mHandles[i].getDisplayPoint().y + delta_y;
            this.mHandles[i].setDisplayPoint(new_x,
                    new_y);
        }
    }


    /**
     * Defines the visual figures for the knee
     */
    private void addFigures() {
        /* Plateau width line */
        this.mFigureList.addFigure(new LineFigure(CUT_MED,
                CUT_LAT,
                true));
        this.mFigureList.addFigure(new LineFigure(BEARING_MED, BEARING_LAT));

        /* Plateau width label */
        this.mTibWidthMeter = new DistanceMeterFigure(BEARING_MED,
                BEARING_LAT,
                PLATEAU_W_LABEL,
                mResBundle.getString("The_tibial_width_in"));

        this.mFigureList.addFigure(this.mTibWidthMeter);

        /* Offset from cut line label.
         */
        this.mFigureList.addFigure(new DistanceMeterFigure(CENTER_LOAD_HI,
                SHAFT_AXIS_HI,
                SHAFT_OFFSET_LABEL,
                mResBundle.getString("Offset_from_cut")));
        /* Shaft axis to clinical shaft axis line.
         */
        this.mFigureList.addFigure(new LineFigure(SHAFT_LAT,
                SHAFT_AXIS,
                true));
        /* Medial shaft to mid inter-osseous line. */
        this.mFigureList.addFigure(new LineFigure(SHAFT_MED,
                MID_INTER_OSSIAL,
                true));
        /* Shaft axis line. */
        this.mFigureList.addFigure(new LineFigure(SHAFT_AXIS_LO,
                SHAFT_AXIS_HI,
                true));
        /* Center load line. */
        this.mFigureList.addFigure(new LineFigure(CENTER_LOAD_LOW,
                CENTER_LOAD_HI));
    }

}
