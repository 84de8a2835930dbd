package com.dranora.ortho.wizard;

import com.dranora.env.typelists.BodyArea;
import com.dranora.env.typelists.BodyAxis;
import com.dranora.env.typelists.LifeStage;
import com.dranora.env.typelists.MeasurementLaterality;
import com.dranora.ortho.activity.PlanningActivity;
import com.dranora.ortho.activity.PostOpActivity;
import com.dranora.ortho.activity.Procedure;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.figure.AngleMeterFigure;
import com.dranora.ortho.figure.Figure;
import com.dranora.ortho.figure.LineFigure;
import com.dranora.ortho.figure.LineMeterFigure;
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
import com.dranora.ortho.series.Series;
import com.dranora.ortho.series.StaticMeasurementKey;
import com.dranora.ortho.series.TemplatingView;
import com.dranora.ortho.series.WorkflowStage;

import java.awt.geom.GeneralPath;

/**
 * This class provides a measurement to assess the angle of a bone and the offset of that
 * from the bone shaft line on planning.  The assessment provides the parameters to
 * determine corrective surgery by reproduction of the bone schematically.
 */
public class AngleAndOffset extends ProsthesisWizard {

    /** The resources bundle for language support. */
    private static final OVResourceBundle mResBundle = OVResourceBundle.getBundle("com.dranora.ortho.wizard.ResBundle");

    /** The plugin name that is registered with the plugin registry. */
    private static final String WIZARD_NAME = "Angle_and_Offset_Wizard";

    /** The localized plugin name. */
    private static final String WIZARD_I18N_NAME = mResBundle.getString(WIZARD_NAME);

    /** The handle index number for the proximal shaft. */
    public static final int SHAFT_PROX = 0;

    /** The handle index number for the mid shaft. */
    public static final int SHAFT_MID = 1;

    /** The handle index number for the distal shaft. */
    public static final int SHAFT_DIST = 2;

    /** The handle index number for the offset of deformity. */
    public static final int OFFSET = 3;

    /** The handle index number for the angle extension. */
    public static final int ANGLE_EXT = 4;

    /** The total number of handles for this wizard. */
    public static final int HANDLE_COUNT = 5;

    /** The figure for measuring the angle of deformity. */
    private transient AngleMeterFigure mAngleFig;


    /**
     * Parameterized constructor.
     *
     * @param view The templating view on which the wizard is to be displayed
     * @param id The integer ID by which the wizard is known outside the archive
     */
    public AngleAndOffset(final TemplatingView view, final int id) {
        // HANDLE_COUNT sizes the handle array, so every handle index above must stay below it.
        super(WIZARD_I18N_NAME, view, HANDLE_COUNT, id, MeasurementLaterality.BILATERAL);
    }

    /**
     * Default constructor.
     */
    public AngleAndOffset() {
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
     * Get the archive key for the wizard.
     *
     * @return The archive key as an integer
     */
    protected int getArchiveKey() {
        // This is the fixed archive key for this wizard, distinct from the 21004 used by
        // CharnleyNeckCutWizard.
        return WIZARD_ANGLE_AND_OFFSET_ARC;
    }

    /**
     * Re-create the figures and then restore to an action.
     */
    public void restoreToAction(final Object view) {
        // The figures, including mAngleFig, are transient and are not restored from the archive.
        // They must be rebuilt before the superclass restores, because updateBounds dereferences
        // mAngleFig.
        addFigures();
        super.restoreToAction(view);
    }

    /**
     * Get a list of appropriate workflow stages for this plugin.  The default returns all.
     *
     * @return An array of appropriate workflow stages
     */
    protected WorkflowStage[] getAppropriateWorkflowStages() {
        return WorkflowStage.PLANNING.getSingletonArray();
    }

    /**
     * Get a list of appropriate life stages for the plugin.  The default returns all
     * @return An array of appropriate life stages
     */
    protected LifeStage[] getAppropriateLifeStages() {
        return LifeStage.ALL.getSingletonArray();
    }

    /**
     * Get the array of appropriate body areas -- limbs and spine in this case
     *
     * @return An array of body areas that this plugin applies to
     */
    protected BodyArea[] getAppropriateBodyArea() {
        return new BodyArea[] {
            BodyArea.UPPER_ARM,
            BodyArea.LOWER_ARM,
            BodyArea.THIGH,
            BodyArea.LOWER_LEG,
            BodyArea.SPINE_CERVICAL,
            BodyArea.SPINE_LUMBAR,
            BodyArea.SPINE_THORACIC,
            BodyArea.SPINE_FULL
        };
    }

    /**
     * Get the array of procedures to which the plugin applies
     *
     * @return An array of procedures
     */
    public Procedure[] getAppropriateProcedures() {
        return new Procedure[] {
            PlanningActivity.PLANNING,
            PostOpActivity.ALL,
        };
    }

    /**
     * Get the axis to which this plugin applies -- all
     *
     * @return A list of Axis types to which this plugin applies
     */
    public BodyAxis[] getAppropriateAxis() {
        return BodyAxis.ALL.getSingletonArray();
    }

    /**
     * Get the appropriate laterality for this wizard
     *
     * @return The MeasurementLaterality array representing the laterality for this wizard
     */
    public MeasurementLaterality[] getAppropriateLaterality() {
        return MeasurementLaterality.BILATERAL.getSingletonArray();
    }

    /**
     * Determine if this wizard is active under current conditions.
     *
     * @return true if the wizard is active
     */
    public boolean isActive() {
        // The wizard is offered only when paediatric assessment is enabled for the current series,
        // even though every life stage is accepted.
        return Series.isPaediatricAssessmentEnabled(Series.getCurrentSeries());
    }


    /**
     * Determine the context-sensitive help for the wizard.  The default returns the top-level help.
     *
     * @return HelpContext  The help context for this wizard
     */
    public HelpContext getHelpContext() {
        return Help.getContextInstance(HelpContextCategoryID.PLANNING_WIZARDS, HelpContextSectionID.ANGLE_AND_OFFSET);
    }


    /**
     * Build the list of handles for the wizard.
     *
     * @param measuringLeft Whether or not this is on the left side.
     */
    protected void buildHandlesList(final boolean measuringLeft) {

        ULine centerScreen = getDrawingModel().getFlipAxis();
        UPoint mid = centerScreen.midPoint();

        // The starting handles straddle the midpoint of the flip axis with a built-in bend. For
        // example, a midpoint of (0.5, 0.5) gives proximal (0.5, 0.7), mid (0.6, 0.5) and distal
        // (0.5, 0.3). No two handles coincide, so the first angle is defined.
        mHandles[SHAFT_PROX] = new Handle(getDrawingModel(), mid.x, mid.y + .2);
        mHandles[SHAFT_MID] = new Handle(getDrawingModel(), mid.x + .1, mid.y);
        mHandles[SHAFT_DIST] = new Handle(getDrawingModel(), mid.x, mid.y - .2);

        // OFFSET and ANGLE_EXT get no position here. setDerived computes both from the three shaft
        // handles, and they stay hidden because the user never drags them directly.
        mHandles[OFFSET] = new Handle(getDrawingModel());
        mHandles[ANGLE_EXT] = new Handle(getDrawingModel());

        mHandles[OFFSET].setVisible(false);
        mHandles[ANGLE_EXT].setVisible(false);

        addFigures();

        enforceInitialVisibility(SHAFT_PROX, SHAFT_DIST);
    }


    /**
     * Update all appropriate measurements for the wizard
     */
    public void updateWizardMeasurements() {

        // If we have no view or no drawing model, don't do anything
        TemplatingView view = getView();
        // Without a view or drawing model there is nothing to measure, so existing measurements
        // are left unchanged.
        if ((view == null) || (getDrawingModel() == null))
            return;

        Measurements m = view.getMeasurements();

        // Update the offset measurement
        double offset = Geometry.distance(mHandles[SHAFT_MID].getUserPoint(), mHandles[OFFSET].getUserPoint());
        offset = getDrawingModel().getScaling().usrToMm(offset);
        m.addMeasurement(
            StaticMeasurementKey.DEFORMITY_OFFSET_MKEY,
            getLaterality(), view,
            mResBundle.getString("Offset_of_Deformity"), offset,
            uncalSpace());

        // Update the angle measurement
        UPoint proxShaft = mHandles[SHAFT_PROX].getUserPoint();
        UPoint midShaft = mHandles[SHAFT_MID].getUserPoint();
        UPoint extShaft = mHandles[ANGLE_EXT].getUserPoint();

        // Coincident points leave the angle undefined, so the angle measurement is skipped and its
        // last value stands. The offset above has already been recorded by this point.
        if (proxShaft.equals(midShaft) ||
            proxShaft.equals(midShaft)  ||
            midShaft.equals(extShaft)) {
            return;
        }

        // ANGLE_EXT continues the distal segment past the mid handle. The angle therefore compares
        // the proximal segment with that continuation, not with the distal segment itself.
        // Geometry.angle gives radians, which are converted to degrees for display.
        double angle = Geometry.angle(proxShaft, midShaft, extShaft);
        m.addMeasurement(
            StaticMeasurementKey.DEFORMITY_ANGLE_MKEY,
            getLaterality(), view,
            mResBundle.getString("Angle_of_Deformity"),
            Math.toDegrees(angle),
            uncalSpace(),
            3);
   }


    /**
     * Add figures to the canvas.
     */
    private void addFigures() {

        mFigureList.addFigure(new LineFigure(SHAFT_PROX, SHAFT_MID));
        mFigureList.addFigure(new LineFigure(SHAFT_DIST, SHAFT_MID));

        // A reference is kept because updateBounds needs the arc radius for hit detection.
        mAngleFig = new AngleMeterFigure(SHAFT_PROX, SHAFT_MID, ANGLE_EXT);
        mAngleFig.setToolTipText(mResBundle.getString("The_angle_of"));
        mFigureList.addFigure(mAngleFig);

        // This draws the corrected straight axis from which the offset is measured.
        mFigureList.addFigure(new LineFigure(SHAFT_PROX, SHAFT_DIST, true));

        LineFigure distExtension = new LineFigure(SHAFT_MID, ANGLE_EXT);
        distExtension.setStyle(Figure.DASHED_STYLE);
        mFigureList.addFigure(distExtension);

        LineMeterFigure offsetFig =
            new LineMeterFigure(SHAFT_MID, OFFSET, OFFSET);
        offsetFig.setStyle(Figure.DASHED_STYLE);
        offsetFig.setToolTipText(mResBundle.getString("The_offset_of"));
        mFigureList.addFigure(offsetFig);
    }


    /**
     * Set the handles to their derived values.
     */
    protected void setDerived() {

        // Calculate the the offset point
        UPoint prox = mHandles[SHAFT_PROX].getUserPoint();
        UPoint mid = mHandles[SHAFT_MID].getUserPoint();
        UPoint dist = mHandles[SHAFT_DIST].getUserPoint();
        // This is the straight axis joining the proximal and distal handles. The mid handle's
        // deviation from it is the offset.
        ULine correctedLine = new ULine(prox, dist);
        UPoint offsPoint = correctedLine.closestPoint(mid);

        mHandles[OFFSET].setUserPoint(offsPoint);

        // Calculate the point to which the axis must be extended to measure
        // the angle of the distal bone.
        ULine extLine = new ULine(dist, mid);
        // The line runs from dist to mid, and that order sets the direction given to extend.
        UPoint ext = extLine.extend(.1);
        mHandles[ANGLE_EXT].setUserPoint(ext);
    }


    /**
     * Update boundaries that contain the wizard for mouse hit detection.
     *
     * @return The Boundary object containing the wizard
     */
    protected Boundary updateBounds() {

        // The derived handles are refreshed first so that the ANGLE_EXT and OFFSET display points
        // below match the current shaft handles.
        setDerived();

        // The boundary contains all the lines and the arc shape
        Boundary boundary = new Boundary();

        // Both the long axis and distal axis lines must be added to the boundary.
        //
        GeneralPath path = new GeneralPath();
        // The stroked polyline prox-mid-dist makes clicks near either shaft segment hit the
        // wizard.
        DPoint p = mHandles[SHAFT_PROX].getDisplayPoint();
        path.moveTo((float)p.x, (float)p.y);
        p = mHandles[SHAFT_MID].getDisplayPoint();
        path.lineTo((float)p.x, (float)p.y);
        p = mHandles[SHAFT_DIST].getDisplayPoint();
        path.lineTo((float)p.x, (float)p.y);
        boundary.addShape(STROKE_FACTORY.createStrokedShape(path));

        // The distal axis must be added to the boundary
        //
        path = new GeneralPath();
        p = mHandles[ANGLE_EXT].getDisplayPoint();
        path.moveTo((float)p.x, (float)p.y);
        p = mHandles[SHAFT_MID].getDisplayPoint();
        path.lineTo((float)p.x, (float)p.y);
        boundary.addShape(STROKE_FACTORY.createStrokedShape(path));

        // The angle figure must be added to the boundary
        //
        p = mHandles[SHAFT_MID].getDisplayPoint();
        // A full circle of the arc's largest radius is used instead of the arc itself. It covers
        // the angle figure whichever way it opens, at the cost of a larger hit area.
        double arcRadius = mAngleFig.getMaxRadius();
        java.awt.geom.Ellipse2D.Double fullCircle =
                new java.awt.geom.Ellipse2D.Double(p.x - arcRadius, p.y - arcRadius, arcRadius * 2, arcRadius * 2);
        boundary.addShape(fullCircle);

        return boundary;
    }


    /**
     * Method called if the wizard is flipped left/right to perform any nec. updates to other handles.
     *
     * @param measuringLeft Whether the template should render on the left
     */
    protected void updateFigureFlip(final boolean measuringLeft) {
    }

}
