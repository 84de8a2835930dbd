package com.dranora.ortho.trauma.bending;

import com.pellarix.archive.ArchivableMetaData;
import com.pellarix.archive.ArchivableType;
import com.pellarix.common.env.MTLDisposable;
import com.pellarix.common.util.DisposeUtils;
import com.dranora.archive.ObjectArchiveStream;
import com.dranora.archive.ObjectRestoreStream;
import com.dranora.display.api.DrawingModel;
import com.dranora.display.api.Scaling;
import com.dranora.display.api.VectorPad;
import com.dranora.env.typelists.BodyArea;
import com.dranora.env.typelists.BodyAxis;
import com.dranora.env.typelists.LifeStage;
import com.dranora.env.typelists.MeasurementLaterality;
import com.dranora.env.typelists.Species;
import com.dranora.gui.propertiesdialog.ItemPropertiesList;
import com.dranora.mechanics.bendy.BasicBentSkeleton;
import com.dranora.mechanics.bendy.BasicControlSkeleton;
import com.dranora.mechanics.bendy.BasicFlexibleBody;
import com.dranora.mechanics.bendy.BentSkeletonSegment;
import com.dranora.mechanics.bendy.BladeLine;
import com.dranora.mechanics.bendy.model.Direction;
import com.dranora.mechanics.bendy.model.FlexibleShapeNode;
import com.dranora.mechanics.bendy.model.Segment;
import com.dranora.mechanics.bendy.model.SegmentEnumerator;
import com.dranora.ortho.activity.Procedure;
import com.dranora.ortho.activity.TemplatingActivity;
import com.dranora.ortho.env.Log;
import com.dranora.ortho.env.DranoRaDebugControl;
import com.dranora.ortho.env.lang.I18NString;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.figure.Figure;
import com.dranora.ortho.figure.LineFigure;
import com.dranora.ortho.geometry.Angle;
import com.dranora.ortho.geometry.DPoint;
import com.dranora.ortho.geometry.Geometry;
import com.dranora.ortho.geometry.OVTransform;
import com.dranora.ortho.geometry.ULine;
import com.dranora.ortho.geometry.UPoint;
import com.dranora.ortho.geometry.UVector;
import com.dranora.ortho.help.Help;
import com.dranora.ortho.help.context.HelpContext;
import com.dranora.ortho.help.context.HelpContextCategoryID;
import com.dranora.ortho.help.context.HelpContextElementID;
import com.dranora.ortho.help.context.HelpContextSectionID;
import com.dranora.ortho.overlay.Boundary;
import com.dranora.ortho.overlay.DisplayableArchivableMetaData;
import com.dranora.ortho.overlay.Handle;
import com.dranora.ortho.overlay.widget.Widget;
import com.dranora.ortho.series.MeasurementKey;
import com.dranora.ortho.series.TemplatingView;
import com.dranora.ortho.series.WorkflowStage;
import com.dranora.ortho.trauma.holes.TemplateHole;
import com.dranora.ortho.trauma.plates.PlateTemplate;
import com.dranora.ortho.wizard.Wizard;
import com.dranora.templatedb.TemplateDrawing;
import com.dranora.util.DebugUtils;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Line2D;
import java.awt.geom.NoninvertibleTransformException;
import java.io.IOException;
import java.io.OptionalDataException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * PlateBendingWizard
 * <BR>Description:
 * <BR>This wizard lets a user bend a plate template by dragging a chain of
 * lever handles.
 * <BR>The bend angles can also be set from a RecordBender to move the
 * handles into the matching position.
 */
public class PlateBendingWizard extends Wizard {

    private static final OVResourceBundle mResBundle = OVResourceBundle.getBundle("com.dranora.ortho.trauma.bending.ResBundle");
    private static final String WIZARD_NAME = "Plate_Bending_Wizard";
    private static final I18NString WIZARD_I18N_NAME = I18NString.getI18NString(mResBundle.getString(WIZARD_NAME));

    private static final BodyAxis[] APPROPRIATE_BODY_AXIS = new BodyAxis[]{BodyAxis.ALL};

    /**
     * Archivable type
     */
    private static final ArchivableMetaData BENDING_ARCHIVABLE_METADATA = new DisplayableArchivableMetaData(
        ArchivableType.REFERENCE, 29000, 29010);

    /**
     * Not Dragging
     */
    protected static final int NO_DRAG = 0;
    /**
     * Body Dragging
     */
    protected static final int BODY_DRAG = 1;

    // Handle ids
    private static final int PIVOT_H = 0;
    /**
     * Handle 0 is the pivot. Handle i is the far end of lever i-1.
     */
    private static final int FIRST_LEVER_HANDLE = PIVOT_H + 1;

    /**
     * A single bend made by dragging a handle can't exceed this.
     */
    private static final double BEND_LIMIT = Math.toRadians(90);

    /**
     * Positions of the bending levers
     */
    private WizLever[] mLevers = null;

    /**
     * What component got clicked on last mouse down?
     */
    protected transient int mDraggingComponent = NO_DRAG;

    /**
     * Manages the bent template.
     */
    private transient TraumaBendManager mBendManager;
    /**
     * @semantics Number of levers, as read in during restore
     */
    private transient int mLeverCount;
    /**
     * @semantics Index of the next lever to be read in during restore
     */
    private transient int mLeverIndex;

    /**
     * Vectors representing all the handles from the handle being dragged to the end.
     */
    private transient UVector[] mVectors;

    /**
     * List of blades for diagnostic info
     */
    private transient List mDebugDisplayBlades = null;

    private transient double mHitOffsetX;
    private transient double mHitOffsetY;

    /**
     * Constructor used when a plate is added.
     *
     * @param view TemplatingView
     * @param workflowStage WorkflowStage
     * @param template PlateTemplate
     */
    public PlateBendingWizard(TemplatingView view, WorkflowStage workflowStage,
                              PlateTemplate template) {
        super(WIZARD_I18N_NAME.toString(), view, 0, 12346, workflowStage,
              MeasurementLaterality.NONE);
        // Finish initialising the wizard
        mBendManager = new PlateBendManager(template);
    }

    /**
     * Constructor for restore.
     */
    public PlateBendingWizard() {
        super(WIZARD_I18N_NAME.toString());
        mLevers = null;
    }

    /*
     * Clear memory
     */
    public void dispose() {
        DisposeUtils.dispose(new MTLDisposable[] {mBendManager});
        mLevers = null;
        mDebugDisplayBlades = null;

        super.dispose();
    }

    /**
     * Does this wizard have any knowledge of Widgets?
     * No.
     * @return List
     */
    protected List<Widget> buildWidgets() {
        return new ArrayList();
    }

    /**
     * Get the list of properties for the plate
     * @return ItemPropertiesList
     */
    public ItemPropertiesList getPropertiesList() {
        ItemPropertiesList bendWizPropertiesList = new ItemPropertiesList();

        // Include template properties first
        ItemPropertiesList templateList = mBendManager.getProsthesisPropertiesList();
        // The template may report no properties. Template properties are listed before the
        // wizard's own.
        if(templateList != null) {
            bendWizPropertiesList.addAll(templateList);
        }

        // Now add basic wizard props
        bendWizPropertiesList.addAll(super.getPropertiesList(), true);

        return bendWizPropertiesList;
    }

    /**
     * Repositions the handles so that the bend angles match the angles
     * recorded by the specified RecordBender.
     * @param recordBender RecordBender
     */
    public void match(RecordBender recordBender) {
        // Handles are moved only for a non-null bender that differs from the last bend applied, so
        // matching the same bender twice does nothing.
        boolean alreadyMatchingBender = mBendManager.matchesLastBend(recordBender);

        // Only reposition when not already matching
        if(recordBender != null && !alreadyMatchingBender) {
            repositionHandlesToBender(recordBender);
        }
    }

    private void repositionHandlesToBender(RecordBender recordBender) {
        Iterator<Double> angleItt = recordBender.getBendAngles().iterator();
        boolean reverseAngles = mBendManager.reverseReportAngles();
        int handleNum = FIRST_LEVER_HANDLE;
        while(angleItt.hasNext()) {
            Double benderAngle = angleItt.next();
            UPoint previousHandlePos = mHandles[handleNum - 1].getUserPoint();
            UPoint currentHandlePos = mHandles[handleNum].getUserPoint();
            // A zero-length lever has no direction, so it is skipped. handleNum still advances, so
            // later bender angles stay paired with later levers.
            if(previousHandlePos.distance(currentHandlePos) > 0){
                // mLevers[handleNum] spans handle handleNum to handleNum+1, the handle being
                // placed here. Its length is kept and only its direction changes.
                double distance = mLevers[handleNum].getMagnitude();
                double lastLeverAng = previousHandlePos.angle(currentHandlePos);
                // Bender angles are relative to the previous lever, and each placed handle is read
                // back on the next pass, so angles chain along the plate. For example, a previous
                // lever at 0.5 rad with a bender angle of 0.2 gives 0.7 rad, or 0.3 rad when the
                // reported angles are reversed.
                double newHandleAngle = lastLeverAng + benderAngle;
                if(reverseAngles) {
                    newHandleAngle = lastLeverAng - benderAngle;
                }
                UPoint nextAngled = currentHandlePos.polarPoint(newHandleAngle, distance);
                mHandles[handleNum + 1].setUserPoint(nextAngled);
                mHandles[handleNum + 1].setDisplayAngle(Math.PI / 2.0 - newHandleAngle);
            }
            handleNum++;
        }
        setLeverAnglesFromHandles();

    }

    /**
     * Recalc the bends after the outline has been changed.
     */
    public void reCalcBend() {
        mBendManager.resetOutline();
        rebuildBends();
    }

    /**
     * Delegate to the bendManager
     */
    public void removeBend() {
        mBendManager.removeBend();
    }

    /**
     * Flip Contralateral - reflect the wizard while maintaining the relationship with the plate
     */
    public void flipContralateral() {
        ULine mirror = getDrawingModel().getFlipAxis();
        UPoint pivotLoc = mHandles[PIVOT_H].getUserPoint();
        UPoint reflectedLoc = mirror.reflect(pivotLoc);
        mHandles[PIVOT_H].setUserPoint(reflectedLoc);

        // The template follows the reflected pivot before the lever handles are reflected.
        mBendManager.positionTemplate(reflectedLoc);

        UPoint rotatorLoc = mHandles[FIRST_LEVER_HANDLE].getUserPoint();
        UPoint reflected = mirror.reflect(rotatorLoc);
        mHandles[FIRST_LEVER_HANDLE].setUserPoint(reflected);
        mHandles[FIRST_LEVER_HANDLE].setDisplayAngle(Math.PI / 2 - reflectedLoc.angle(reflected));
        // The template angle is taken from the handle positions before reflection, and the same
        // value is passed to every lever's flip.
        double templateAngle = pivotLoc.angle(rotatorLoc);
        mLevers[0].flip(mirror.getAngle(), templateAngle);

        for(int i = FIRST_LEVER_HANDLE + 1; i < mHandles.length; ++i) {
            // From here on each display angle is measured from the previous handle's reflected
            // position. Lever i-1 ends at handle i.
            pivotLoc = reflected;
            rotatorLoc = mHandles[i].getUserPoint();
            reflected = mirror.reflect(rotatorLoc);
            mHandles[i].setUserPoint(reflected);
            mHandles[i].setDisplayAngle(Math.PI / 2 - pivotLoc.angle(reflected));
            mLevers[i - 1].flip(mirror.getAngle(), templateAngle);
        }

        rebuildBends();
    }

    /**
     * Draw the component parts of the Wizard.
     */
    public void draw(VectorPad panel, Graphics gr, boolean selected) {
        // Drawing uses a copy of the graphics context, so colour and translation changes do not
        // leak to the caller.
        Graphics2D g2d = (Graphics2D) gr.create();

        // Draw the wizard
        super.draw(panel, g2d, selected);

        if(isVisible() && DebugUtils.isSignatureActive(DranoRaDebugControl.SHOW_BENDING_DIAGNOSTICS)) {
            // Draw diagnostics
            OVTransform xf = mBendManager.toUserSpaceTransform();

            AffineTransform toDisplay = getDrawingModel().getScaling().getToDisplayTransform();
            // The template-to-user transform is applied first, then the user-to-display scaling.
            xf.preConcatenate(toDisplay);

            if(mDebugDisplayBlades != null) {
                for(Iterator i = mDebugDisplayBlades.iterator(); i.hasNext(); ) {
                    Object curr = i.next();
                    if(curr instanceof BladeLine) {
                        ((BladeLine)curr).drawDiagnostics(g2d, xf, Color.GREEN, true);
                    } else if(curr instanceof BasicFlexibleBody.CutEnd) {
                        ((BasicFlexibleBody.CutEnd)curr).drawDiagnostics(g2d, xf);
                    }
                }
            }
        }

        if(DebugUtils.isSignatureActive(DranoRaDebugControl.BENDING)) {
            g2d.setColor(Color.white);
            // The outline is drawn offset by 20 pixels so it does not cover the template. The
            // translation is undone straight after.
            g2d.translate(20,20);
            g2d.draw(mBendManager.getOutlineBody().makePath());
            g2d.translate(-20,-20);
        }
        g2d.dispose();
    }

    /**
     * Get the species this wizard is designed for.
     * @return an array of species this wizard is appropriate for.
     */
    protected Species[] getAppropriateSpecies() {
        return Species.HUMAN.getSingletonArray();
    }

    /**
     * Returns the set of procedures relevant to this wizard
     * @return an array of procedures relevant to this wizard, or empty array if none apply
     */
    public Procedure[] getAppropriateProcedures() {
        return new Procedure[] {
            TemplatingActivity.PLATE_LARGE,
            TemplatingActivity.PLATE_SMALL,
            TemplatingActivity.TUBULAR_PLATE
        };
    }

    /**
     * Get the laterality that this wizard is appropriate for.
     * @return an array of MeasurementLaterality this wizard can have
     */
    public MeasurementLaterality[] getAppropriateLaterality() {
        return MeasurementLaterality.LEFT_AND_RIGHT;
    }

    /**
     * This wizard is always active.
     */
    public boolean isActive() {
        return true;
    }

    /**
     * What quick guide section to show when help is needed
     */
    public HelpContext getHelpContext(){
        return Help.getContextInstance(HelpContextCategoryID.TEMPLATING_WIZARDS, HelpContextSectionID.PLATE_BENDING);
    }

    /**
     * Set whether this item is selected. Selecting the wizard also selects the template.
     * @param s is it selected?
     * @return the result of the superclass selection
     */
    public boolean setSelection(boolean s) {
        boolean changed = super.setSelection(s);
        // Only selecting, not deselecting, passes the selection on to the template.
        if(s) {
            mBendManager.selectTemplate();
        }
        return changed;
    }

    /**
     * Rebuild the levers and Handles to match the number of existing bend points.
     */
    private void rebuildBends() {
        BendPoint[] bendPointsUU = mBendManager.findBendPoints();

        int handleCount;
        // A single bend point cannot form a lever, so one or zero bend points give no handles at
        // all.
        if(bendPointsUU.length <= 1) {
            handleCount = 0;
        } else {
            handleCount = bendPointsUU.length;
        }

        // Bend angles relative to the previous segment.
        double[] preexistingBendAngles;
        double[] originalBendAngles;

        if(mHandles == null || mHandles.length == 0) {
            mHandles = new Handle[handleCount];
            // Set up handles
            initialiseHandles(0);

            preexistingBendAngles = new double[0];
            originalBendAngles = new double[0];
        } else {
            int origLength = mHandles.length;
            if(handleCount > origLength) {
                // Extend handles
                Handle[] currHandles = mHandles;
                mHandles = new Handle[handleCount];
                System.arraycopy(currHandles, 0, mHandles, 0, origLength);
                // Set up handles
                initialiseHandles(origLength);

                // One angle exists per old lever, that is per pair of neighbouring old handles.
                // Handles beyond the old count are new and have no angle to preserve.
                preexistingBendAngles = new double[origLength - 1];
                originalBendAngles = new double[origLength - 1];
            } else if(handleCount < mHandles.length) {
                // Compact handles
                Handle[] currHandles = mHandles;
                mHandles = new Handle[handleCount];
                System.arraycopy(currHandles, 0, mHandles, 0, handleCount);
                // Set up handles
                initialiseHandles(handleCount);

                // When compacting, only the first handleCount handles are kept, so the angles of
                // the levers that remain are preserved.
                preexistingBendAngles = new double[Math.max(handleCount - 1, 0)];
                originalBendAngles = new double[Math.max(handleCount - 1, 0)];
            } else {
                // Same number of handles, all are reused.
                initialiseHandles(handleCount);

                preexistingBendAngles = new double[origLength - 1];
                originalBendAngles = new double[origLength - 1];
            }
        }

        if(handleCount == 0) {
            mLevers = new WizLever[0];
            return;
        }

        // The pre-existing angles are re-calculated again
        // in order to preserve previous bend angles
        UPoint prev = mHandles[PIVOT_H].getUserPoint();
        for(int a = 0; a < preexistingBendAngles.length; ++a) {
            UPoint curr = mHandles[a + 1].getUserPoint();
            double bendAngle = prev.angle(curr);

            double origAngle = Double.NaN;
            // On the first build there are no levers, so the raw handle direction is kept and the
            // original angle stays NaN.
            if(mLevers != null) {
                // Existing wizard bend - grab old angle
                origAngle = mLevers[a].getOriginalBend();
                bendAngle = Geometry.normaliseAngle(bendAngle - origAngle);
            }
            preexistingBendAngles[a] = bendAngle;
            originalBendAngles[a] = origAngle;

            prev = curr;
        }

        // Lever i runs from handle i to handle i+1, so there is always one lever fewer than
        // handles.
        int requiredLeverCount = handleCount - 1;
        mLevers = new WizLever[requiredLeverCount];
        {
            BendPoint leverPivot = bendPointsUU[0];
            double prevLeverAngle = Double.NaN;
            ULine leverLine = new ULine();

            int leverN = 0;
            for(int bendI = 1; bendI < bendPointsUU.length; bendI++) {
                BendPoint leverRot = bendPointsUU[bendI];

                leverLine.setLine(leverPivot, leverRot);

                // Set lever hole details
                TemplateHole controlledHole = leverPivot.getHole();
                UVector holeVec = null;
                double holeDirectionU = Double.NaN;

                if(controlledHole != null) {
                    // Get vector from lever drop to hole
                    UPoint holePos = mBendManager.getHolePosition(controlledHole);
                    holeVec = new UVector(leverRot, holePos);
                    double templateAngleU = mBendManager.getTemplateAngleU();
                    double holeAngleTU = mBendManager.getHoleAngleTU(controlledHole);
                    // We must take into account the possibility that the plate is contralateral.
                    holeDirectionU = templateAngleU
                        + (mBendManager.isContralateral() ? holeAngleTU : -holeAngleTU);
                }

                // Calc the original bend angle
                double origBend = Double.NaN;
                // Levers added beyond the previous count have no recorded original bend and get
                // NaN.
                if(leverN < originalBendAngles.length) {
                    origBend = originalBendAngles[leverN];
                }
                WizLever lever = new WizLever(origBend, prevLeverAngle,
                                              leverLine,
                                              controlledHole, holeVec,
                                              holeDirectionU);
                mLevers[leverN++] = lever;

                // Each lever receives the direction of the lever before it. The first lever
                // receives NaN.
                prevLeverAngle = leverLine.getAngle();
                leverPivot = leverRot;
            }
        }

        // Re-position handles
        mHandles[PIVOT_H].setUserPoint(mBendManager.getRefPoint());
        UPoint prevLoc = mHandles[PIVOT_H].getUserPoint();
        // Tie the first bend lever back to the template
        double angFromPrevHandleU = mBendManager.getTemplateAngleU();

        for(int h = 1; h < mHandles.length; ++h) {

            if(h <= preexistingBendAngles.length) {
                angFromPrevHandleU = preexistingBendAngles[h - 1];
            }

            WizLever currLever = mLevers[h - 1];
            double origBend = currLever.getOriginalBend();
            // The original bend is added back because the preserved angles had it removed, so each
            // handle sits at preserved change plus the template's own bend.
            angFromPrevHandleU += origBend;
            UPoint newHandlePosition = prevLoc.polarPoint(angFromPrevHandleU, currLever.getMagnitude());
            mHandles[h].setUserPoint(newHandlePosition);
            mHandles[h].setDisplayAngle(Math.PI / 2.0 - prevLoc.angle(newHandlePosition));
            prevLoc = newHandlePosition;
        }

        // Lever directions must match the handles before the template is bent from them.
        setLeverAnglesFromHandles();

        updateBentState();
    }

    /**
     * Set the angles of the levers so that they match the angles implied from
     * the current handle locations.
     */
    private void setLeverAnglesFromHandles() {
        UPoint prevHandleLoc = mHandles[PIVOT_H].getUserPoint();
        for(int h = 1; h < mHandles.length; ++h) {

            UPoint currHandleLoc = mHandles[h].getUserPoint();
            double prevToThisHandleAngle = prevHandleLoc.angle(currHandleLoc);

            mLevers[h - 1].setDirection(prevToThisHandleAngle);

            prevHandleLoc = currHandleLoc;
        }
    }

    /**
     * Axis must be defined, since several wizards can have body part, species, LifeStage and
     * BodyArea determined but with different Axis.
     * @return BodyAxis
     */
    protected BodyAxis[] getAppropriateAxis() {
        return APPROPRIATE_BODY_AXIS;
    }

    /**
     * Running appropriate for Templating stage
     * @return WorkflowStage
     */
    protected WorkflowStage[] getAppropriateWorkflowStages() {
        return WorkflowStage.TEMPLATING.getSingletonArray();
    }

    /**
     * The wizard will run at all life stages.
     * @return LifeStage
     */
    protected LifeStage[] getAppropriateLifeStages() {
        return LifeStage.ALL.getSingletonArray();
    }

    /**
     * Arm and leg applicable
     * @return BodyArea[]
     */
    protected BodyArea[] getAppropriateBodyArea() {
        return new BodyArea[] {
            BodyArea.UPPER_ARM,
            BodyArea.LOWER_ARM,
            BodyArea.THIGH,
            BodyArea.LOWER_LEG,
            BodyArea.SHOULDER_GIRDLE};
    }

    /**
     * No wizard measurements so far.
     */
    protected void updateWizardMeasurements() {
    }

    /**
     * Work out a Boundary for the wizard.
     * @return Boundary
     */
    protected Boundary updateBounds() {
        // Latest set of handles
        setDerived();

        Boundary bounds = new Boundary();
        // With fewer than two handles there are no lever lines, so the boundary stays empty. Lines
        // are stroked so a thin lever still has an area.
        if(mHandles.length > 0) {
            for(int i = 1; i < mHandles.length; ++i) {
                Line2D seg = new Line2D.Double(mHandles[i - 1].getDisplayPoint(),
                                               mHandles[i].getDisplayPoint());

                // The outline is stroked to calculate the bounds
                bounds.addShape(STROKE_FACTORY.createStrokedShape(seg));
            }
        }
        return bounds;
    }

    /**
     * No wizard measurements so far.
     */
    protected void updateMeasurement(MeasurementKey key, String nameKey, double val, int units) {
    }

    /**
     * Nothing to do; the handles are created in initialiseHandles.
     */
    protected void buildHandlesList(boolean beLeftSide) {
    }

    /**
     * Make sure we have enough handles.
     * Reuse existing handles.
     * @param start index of first handle to create
     */
    protected void initialiseHandles(int start) {

        // Only slots from start onward get new handles. Earlier handles are reused, but all
        // handles are restyled.
        for(int i = start; i < mHandles.length; i++) {
            mHandles[i] = new Handle(getDrawingModel());
        }

        for(int i = 0; i < mHandles.length; ++i) {
            switch(i) {
                case PIVOT_H:
                    mHandles[i].setDisplayStyle(Handle.DRAG_HANDLE_STYLE);
                    break;
                case FIRST_LEVER_HANDLE:
                    mHandles[i].setDisplayStyle(Handle.ROTATOR_STYLE);
                    mHandles[i].setColor(Color.RED);
                    break;
                default:
                    mHandles[i].setDisplayStyle(Handle.ROTATOR_STYLE);
                    mHandles[i].setColor(Color.ORANGE);
                    break;
            }
        }

        // The figures are rebuilt as one line for each pair of neighbouring handles.
        mFigureList.clear();
        for(int i = 1; i < mHandles.length; ++i) {
            addLineFig(i - 1, i, 0, Color.ORANGE, 1);
        }
    }

    /**
     * Nothing to clear.
     */
    protected void disposeMeasurements() {
    }

    /*
     * @semantics Add a line figure
     */
    protected void addLineFig(int h1, int h2, int style, Color color, float transparency) {
        Figure fig = new LineFigure(h1, h2, style);
        // With no colour the figure keeps its default colour, and the transparency is not applied.
        if(color != null) {
            fig.setColor(color);
            fig.setStrokeTransparency(transparency);
        }
        mFigureList.addFigure(fig);
    }

    /**
     * Update the figures when a wizard flip occurs. A flip occurs when the side of the body changes
     * from right to left or left to right.
     */
    protected void updateFigureFlip(boolean beLeftSide) {
        // Do nothing, the figures are not flipped.
    }

    /**
     * Set derived values.
     */
    protected void setDerived() {
    }

    /**
     * Call this method after ANY manipulation.
     * <BR>Bends the template outline according to the levers and updates
     * the bent template.
     */
    protected void updateBentState() {
        {
            if(getDrawingModel() != null) {
                if(mLevers != null && mHandles[PIVOT_H] != null) {
                    // Work out the shape of our bent drawing
                    try {
                        BasicFlexibleBody outlineBodyTU = mBendManager.getOutlineBody();
                        // The outline body is bent in place, used to build the bent drawing, and
                        // disposed once that drawing is handed to the manager.
                        bendTemplate(mLevers, outlineBodyTU);

                        if(mDebugDisplayBlades != null) {
                            mDebugDisplayBlades.addAll(outlineBodyTU.getCutEnds());
                        }

                        // Build the bent drawing from the bent outline
                        TemplateDrawing bentDrawing = mBendManager.makeBentTemplateDrawing(outlineBodyTU);
                        mBendManager.updateBentState(bentDrawing, mHandles[PIVOT_H].getUserPoint(), mLevers);
                        DisposeUtils.dispose(new MTLDisposable[] {outlineBodyTU});

                    } catch(NoninvertibleTransformException ex) {
                        // When a transform cannot be inverted, the bent state is left as it was
                        // and the error is only logged.
                        Log.reportException( "Bad transform", ex);
                    }
                }
            }
        }
    }

    /**
     * Spread the bending out over the filled body.
     * @param levers bending levers.
     * @param outlineBody the outline to bend
     * @see WizLever
     */
    private void bendTemplate(WizLever[] levers, BasicFlexibleBody outlineBody) {
        // In bending-diagnostics mode a fresh blade list is started on every bend. Otherwise the
        // list is left as it was.
        if(DebugUtils.isSignatureActive(DranoRaDebugControl.BENDING)) {
            mDebugDisplayBlades = new ArrayList();
        }

        if(levers.length > 0) {

            // Lever 0 pivots the whole template. So it must not change the bend thru values.
            double prevAng = mLevers[ 0 ].getAngle();
            DebugUtils.println(DranoRaDebugControl.BENDING,
                        "\nPlateBendingWizard.bendTemplate() prevAng=" + Angle.asString(prevAng));

            SkeletonBender skeletonBender = new SkeletonBender( mBendManager, levers);

            // Nodes to keep fixed while bending.
            ArrayList fixedNodes = new ArrayList();

            for(int s = 0; s < levers.length; ++s) {
                BentSkeletonSegment currBentSkelSeg = null;
                // When the skeleton has fewer segments than there are levers, the segment is null
                // for the remaining levers.
                if(skeletonBender.hasNext()){
                    currBentSkelSeg = skeletonBender.next();
                }

                WizLever currLever = levers[s];
                double origBend = currLever.getOriginalBend();
                double currAng = currLever.getAngle();

                double absBendAngle = Geometry.normaliseAngle(currAng - prevAng);
                double relBendAngle = Geometry.normaliseAngle(absBendAngle - origBend);
                // Bends close to zero are skipped, so unbent joints leave the outline untouched.
                if(currBentSkelSeg != null && !Geometry.closeToZero( relBendAngle)) {
                    DebugUtils.println(DranoRaDebugControl.BENDING,"   seg[" + s + "]=" + currBentSkelSeg
                                            + ", orig=" + Angle.asString(origBend)
                                            + ", leverAng=" + Angle.asString( currAng) + ", rel=" + Angle.asString(relBendAngle));
                    double templateBendAngle = mBendManager.userToTemplateAngleRel(relBendAngle);
                    // The outline is bent at this segment's blade line before the skeleton segment
                    // is moved by bendCurrent.
                    bendDrawing(outlineBody, templateBendAngle, currBentSkelSeg, fixedNodes);
                }
                // prevAng advances even when no bend was made, because bends are measured between
                // neighbouring levers.
                prevAng = currAng;
                if(currBentSkelSeg != null) {
                    skeletonBender.bendCurrent();
                }
            }

            // The fixed-node list is shared by every bend in this pass and emptied afterwards.
            fixedNodes.clear();
            DisposeUtils.dispose( new MTLDisposable[]{ skeletonBender });
        }
    }

    /**
     * Bend a single segment of the drawing.
     * @param drawing BasicFlexibleBody the body to bend
     * @param toBendThru double angle to bend through
     * @param segment BentSkeletonSegment whose blade line the bend is made at
     * @param fixedNodes ArrayList nodes to keep fixed while bending
     */
    protected void bendDrawing( BasicFlexibleBody drawing, double toBendThru, BentSkeletonSegment segment, ArrayList fixedNodes) {

        BladeLine blade = segment.getBladeLine();

        if(mDebugDisplayBlades != null) {
            mDebugDisplayBlades.add(blade);
        }

        DebugUtils.println(DranoRaDebugControl.BENDING," PlateBendingWizard.bendDrawing( bendThru="
                                + Angle.asString(toBendThru) + ", seg=" + segment +") bladeAng="
                                + Angle.asString(blade.getAngle()) + ", blade=" + blade);

        drawing.bendAt(blade, toBendThru, fixedNodes );
    }

    protected void startBodyDrag(boolean shiftDown, boolean rightButton, int hitX, int hitY) {
        // Drag the entire wizard.
        mDraggingComponent = BODY_DRAG;

        // Write down where the mouse was pressed relative to the pivot.
        DPoint pivot = mHandles[PIVOT_H].getDisplayPoint();
        // This offset is in display pixels and keeps the wizard from jumping under the mouse.
        mHitOffsetX = hitX - pivot.x;
        mHitOffsetY = hitY - pivot.y;
    }

    protected void continueBodyDrag(boolean shiftDown, int hitX, int hitY) {
        // Take into account the mouse press offset from the pivot.
        DPoint pivot = mHandles[PIVOT_H].getDisplayPoint();
        double dX = hitX - pivot.x;
        double dY = hitY - pivot.y;
        // The wizard moves by how far the mouse has drifted from the grab offset. For example,
        // grabbed at (5,3) from the pivot and now at (12,3), it moves by (7,0).
        moveWholeWizard(dX - mHitOffsetX, dY - mHitOffsetY);

        // Move the template with the handle.
        mBendManager.positionTemplate( mHandles[PIVOT_H].getUserPoint());
    }

    /**
     * Gather handle info.
     */
    protected void startHandleDrag(boolean shiftDown, boolean rightButton, int hitX, int hitY) {

        Help.setHelpContext( Help.getContextInstance( getHelpContext().getCategoryID(), getHelpContext().getSectionID(),
                    HelpContextElementID.HANDLE_BEND));

        // Store for later insertion
        UPoint dragU = mHandles[mDragHandleIndex].getUserPoint();

        // The handle's user point is saved before the superclass handles the drag and put back
        // after it, so the handle only moves through this class's own logic.
        super.startHandleDrag(shiftDown, rightButton, hitX, hitY);

        mHandles[mDragHandleIndex].setUserPoint(dragU);

        DPoint dragPreD = mHandles[mDragHandleIndex].getDisplayPoint();

        // Offset of the mouse from the handle, so the handle does not jump to the mouse.
        mHitOffsetX = hitX - dragPreD.x;
        mHitOffsetY = hitY - dragPreD.y;

        if(mDragHandleIndex != PIVOT_H) {
            // Vectors are only used when a lever handle is dragged.

            DPoint pivot = mHandles[mDragHandleIndex - 1].getDisplayPoint();
            if(pivot != null) {
                if(mFigureList.size() > 0) {
                    // Configure the first figure to report the new position.
                    Figure figToAddRotnLinesTo = mFigureList.get( 0);
                    figToAddRotnLinesTo.setRotatePoints( pivot.getX(), pivot.getY(), hitX, hitY);
                }
            }

            // Find the vectors that may be rotated.
            if(mVectors == null || mVectors.length != mHandles.length - mDragHandleIndex) {
                mVectors = new UVector[mHandles.length - mDragHandleIndex];
            }

            for(int h = mDragHandleIndex; h < mHandles.length; ++h) {
                mVectors[h - mDragHandleIndex] = new UVector(mHandles[h - 1].getUserPoint(), mHandles[h].getUserPoint());
            }
        }

    }

    /**
     * If the pivot point is dragged, move the whole Wizard.
     * If any other handle is dragged rotate the bend point(s) so that
     * they always stay on the new end point.
     */
    protected void continueHandleDrag(boolean shiftDown, int hitX, int hitY) {

        // Store for later insertion
        UPoint dragU = mHandles[mDragHandleIndex].getUserPoint();

        super.continueHandleDrag(shiftDown, hitX, hitY);

        mHandles[mDragHandleIndex].setUserPoint(dragU);

        // The mouse offset is removed so the handle keeps its place relative to the cursor.
        double hitHandleX = hitX - mHitOffsetX;
        double hitHandleY = hitY - mHitOffsetY;

        setHasBeenManipulated( true);

        // Moving the whole template is done by the pivot point.
        if(mDragHandleIndex == PIVOT_H) {
            DPoint pivotD = mHandles[PIVOT_H].getDisplayPoint();

            double dX = hitHandleX - pivotD.x;
            double dY = hitHandleY - pivotD.y;
            moveWholeWizard( dX, dY);

            // Move the template with the handle.
            mBendManager.positionTemplate( mHandles[PIVOT_H].getUserPoint());
        } else {
            if(mFigureList.size() > 0) {
                // Configure the first figure to report the new position.
                DPoint pivotD = mHandles[mDragHandleIndex - 1].getDisplayPoint();
                Figure figToAddRotnLinesTo = mFigureList.get( 0);
                figToAddRotnLinesTo.setRotatePoints( pivotD.getX(), pivotD.getY(), hitX, hitY);
            }

            // Drag any other handle.
            // Move any following handles so that they stay with the handle you just dragged.

            Scaling scaling = getView().getScaling();
            UPoint hitU =  scaling.iTransform(hitHandleX, hitHandleY);
            UPoint pivotU = mHandles[mDragHandleIndex - 1].getUserPoint();
            // A hit on top of the pivot has no direction, so the drag step is ignored.
            if(!pivotU.isCloseTo( hitU)) {
                double newAngle = pivotU.angle( hitU);
                // The first lever turns the whole template, so its angle is never limited.
                if(mDragHandleIndex != FIRST_LEVER_HANDLE) {
                    // Limit the bend relative to the previous segment.
                    // The handles are still in their original place at this point,
                    // the levers have not been updated yet.
                    double prevSegAng = mHandles[ mDragHandleIndex-2].getUserPoint().angle( pivotU);
                    // In bending-diagnostics mode the limit is not applied.
                    if(!DebugUtils.isSignatureActive(DranoRaDebugControl.BENDING)) {
                        // Only bends beyond ±90° from the previous segment are clamped. For
                        // example, a previous segment at 0.2 and a requested 2.0 rad is a bend of
                        // 1.8, so it is clamped to 0.2 + 1.571 = 1.771 rad.
                        double bendAngle = Geometry.normaliseAngle( newAngle-prevSegAng);
                        // Limit the rotation
                        if(bendAngle > BEND_LIMIT) {
                            newAngle = prevSegAng + BEND_LIMIT;
                        } else if(bendAngle < -BEND_LIMIT) {
                            newAngle = prevSegAng - BEND_LIMIT;
                        }
                    }
                }

                // Every downstream vector is rotated by the same amount, so the bends between the
                // later levers are kept. mVectors[0] is the dragged lever and holds its angle from
                // the last drag step.
                double prevAngle = mVectors[0].angleXY();
                double angleInc = newAngle - prevAngle;

                for(int v = 0; v < mVectors.length; ++v ) {
                    // Rotate all the vectors by the delta.
                    mVectors[v].rotate(angleInc);
                }

                // Put handles in new places.
                for(int h = mDragHandleIndex; h < mHandles.length; ++h) {
                    // Each handle is placed at the previous handle plus its rotated vector, so
                    // lever lengths never change while dragging.
                    UPoint newLoc = mVectors[h - mDragHandleIndex].add(pivotU);
                    mHandles[h].setUserPoint(newLoc);
                    mHandles[h].setDisplayAngle(Math.PI / 2.0 - mVectors[h - mDragHandleIndex].angle());
                    pivotU = newLoc;
                }

                // Dragging the first lever turns the template to the new slope of the first lever.
                if(mDragHandleIndex == FIRST_LEVER_HANDLE) {
                    // Set the template angle to be the same as the slope of the first lever.
                    pivotU = mHandles[PIVOT_H].getUserPoint();
                    UPoint rotU = mHandles[FIRST_LEVER_HANDLE].getUserPoint();
                    mBendManager.orientTemplate(pivotU.angle(rotU));
                }

                // Does nothing more than set the angle of the levers line to
                // match the angle between the handles.
                setLeverAnglesFromHandles();

                updateBentState();
            }
        }
    }

    /**
     * Stop reporting the rotation.
     * @see Figure#setRotatePoints
     */
    protected void endHandleDrag(boolean shiftDown) {
        mFigureList.killRotation();

        super.endHandleDrag(shiftDown);
    }

    /*
     * Print a list of points for debugging.
     */
    protected void printPointList(UPoint[] list) {
        StringBuffer buff = new StringBuffer();
        buff.append("  ");
        buff.append(list[0]);
        for(int i = 1; i < list.length; ++i) {
            buff.append(", ");
            buff.append(list[i]);
        }
        DebugUtils.println(buff.toString());
    }

    /**
     * write out the stream.
     */
    public void saveObjectArchiveData(ObjectArchiveStream save) throws IOException, ClassNotFoundException {
        super.saveObjectArchiveData(save);
        // The lever count is written before the levers. On restore, record 7751 must arrive before
        // any 7760 so the array exists.
        save.writeInt(mLevers.length, PLATE_WIZARD_LEVER_COUNT_ARC);
        for(int i = 0; i < mLevers.length; ++i) {
            mLevers[i].saveObjectArchive(save);
        }
        save.writePluginClassObject(mBendManager.getTemplate(), PLATE_WIZARD_TEMPLATE_ARC);
    }
    /**
     * @return archivable Metadata
     */
    public ArchivableMetaData getArchivableMetaData() {
        return BENDING_ARCHIVABLE_METADATA;
    }


    /**
     * read in the stream.
     */
    public void restoreObjectArchiveData(ObjectRestoreStream restore) throws OptionalDataException, ClassNotFoundException, IOException {
        switch(restore.getClassID()) {
            case PLATE_WIZARD_LEVER_COUNT_ARC:
                // Number of levers
                mLeverCount = restore.readInt();
                mLevers = new WizLever[mLeverCount];
                mLeverIndex = 0;
                break;
            case PLATE_WIZARD_TEMPLATE_ARC:
                // restore the plate
                PlateTemplate pt = (PlateTemplate)restore.makeRestoreObject();
                // A new bend manager is built around the restored plate.
                mBendManager = new PlateBendManager(pt);
                break;
            case WIZLEVER_ARC:
                // a single lever
                WizLever lever = restore.restoreObjectReference(new WizLever());
                // Levers fill the array in the order they arrive. More records than the saved
                // count would overrun it.
                mLevers[mLeverIndex++] = lever;
                break;
            default:
                super.restoreObjectArchiveData(restore);
                break;
        }
    }

    /**
     * Link the restored template back to the wizard.
     * @param model DrawingModel
     */
    public void postRestore1(DrawingModel model) {
        // link template back to wizard
        PlateTemplate template = (PlateTemplate)mBendManager.getTemplate();
        // The template must be a PlateTemplate to be linked back to this wizard.
        template.linkWizard(this);
    }

    public void postRestore2( DrawingModel model) {
        // Recalc the whole outline from the original skeleton.
        mBendManager.resetOutline();
    }

    private void moveWholeWizard(double dX, double dY) {
        for( int i=0; i<mHandles.length; i++){
            DPoint curr = mHandles[i].getDisplayPoint();
            double newX = curr.x + dX;
            double newY = curr.y + dY;
            // Every handle moves by the same display offset, so the shape and bends are kept.
            mHandles[i].setDisplayPoint( newX, newY);
        }
    }

    private void printHandles(String label) {

        DebugUtils.print(label);

        if( mHandles != null){
          for( int i=0; i<mHandles.length; i++){
                DebugUtils.print(" h["+i+"]=" + mHandles[i].getUserPoint());
          }
        }
        DebugUtils.print("\n");
    }

    /**
     * Transfers the rotation between the levers and the skeleton segments.
     * Think of it as hinging the foot and then carrying this rotation up the
     * tree.
     * <pre>
     * The rotation is calculated in the space of wizard handles.
     * The initial rotation must be carried up to the segments as though it
     * has been applied to them.
     * </pre>
     */
    protected static class SkeletonBender implements MTLDisposable {

        private TraumaBendManager mBendManager;
        private BasicBentSkeleton mBentSkeleton;
        private WizLever[] mLevers;

        private double mPrevLeverAngle = 0.0;
        private double mTotalSegBend = 0.0;
        private UPoint mBentLoc = null;

        private SegmentEnumerator mOrigI;
        private SegmentEnumerator mBentI;

        // Current values
        private int mLeverN;
        private Segment mUnbentSeg;
        private BentSkeletonSegment mBentSeg;

        public SkeletonBender(TraumaBendManager bendManager, WizLever[] levers) {
            mBendManager = bendManager;
            mLevers = levers;

            // Bend a copy of the control skeleton.
            BasicControlSkeleton unbentSkeleton = mBendManager.getControlEdge();
            // The bending is done on a copy. The manager's control skeleton is only read.
            mBentSkeleton = new BasicBentSkeleton(unbentSkeleton);

            if(DebugUtils.isSignatureActive(DranoRaDebugControl.BENDING)) {
                unbentSkeleton.printDiagnostics(" PlateBendingWizard.bendEdge() Unbent Skeleton:", 0);
            }

            mPrevLeverAngle = 0.0;
            mTotalSegBend = 0.0;
            mBentLoc = null;

            mOrigI = unbentSkeleton.getSegmentEnumerator(Direction.FORWARD);
            mBentI = mBentSkeleton.getSegmentEnumerator(Direction.FORWARD);

            // Starts at -1 so the first call to next() selects lever 0.
            mLeverN = -1;
        }

        public void dispose(){
            mBendManager = null;
            mLevers = null;
            mBentLoc = null;

            mOrigI = null;
            mBentI = null;
            mUnbentSeg = null;
            mBentSeg = null;

            if(mBentSkeleton != null){
                if(DebugUtils.isSignatureActive(DranoRaDebugControl.BENDING)) {
                    mBentSkeleton.printDiagnostics(" Final Bent Skeleton:", 4);
                }

                DisposeUtils.dispose( new MTLDisposable[]{ mBentSkeleton });
                mBentSkeleton = null;
            }
        }

        /**
         * Get a textual representation
         * @return String
         */
        public String toString() {
            StringBuffer buff = new StringBuffer();

            buff.append("<SB: unbent=");
            buff.append(mBendManager.getControlEdge().toString());
            buff.append("\n   bent=");
            buff.append(mBentSkeleton.toString());
            buff.append(">");

            return buff.toString();
        }

        public boolean hasNext() {
            // Iteration stops at whichever runs out first: unbent segments, bent segments or
            // levers.
            return mOrigI.hasNext() && mBentI.hasNext() && mLeverN < mLevers.length;
        }

        public BentSkeletonSegment next() {
            mLeverN++;
            mUnbentSeg = mOrigI.next();
            mBentSeg = (BentSkeletonSegment)mBentI.next();
            return mBentSeg;
        }

        public void bendCurrent() {
            WizLever currLever = mLevers[mLeverN];
            double leverAngle = currLever.getAngle();
            // The first bent segment anchors the chain at its start, so the template stays where
            // it is on the body. Its lever angle becomes the reference, which makes the first bend
            // equal to minus the original bend.
            if(mBentLoc == null){
                // Use bent skeleton segment as a starting reference so the whole template does not move from the body.
                mBentLoc = mBentSeg.getEndA();
                mPrevLeverAngle = leverAngle;
            }

            double origBend = currLever.getOriginalBend();
            // The user bend at this joint is the change in lever direction less the template's own
            // bend. For example, a lever at 0.9, previous lever at 0.5 and original bend of 0.1
            // gives 0.3 rad.
            double bendAngle = Geometry.normaliseAngle(leverAngle - origBend - mPrevLeverAngle);
            // Make sure that is in the bending angle's template space.
            double templateSpaceBend = mBendManager.userToTemplateAngleRel(bendAngle);

            mPrevLeverAngle = leverAngle;

            // Work out the angle of the segment as it is.
            FlexibleShapeNode unbentSegStart = mUnbentSeg.getEndA();
            FlexibleShapeNode unbentSegEnd = mUnbentSeg.getEndB();
            double unbentSegAngle = unbentSegStart.angle(unbentSegEnd);
            double unbentSegLen = unbentSegStart.distance(unbentSegEnd);

            // Now see what affect the reduced lever has on the orientation of the segment.
            mTotalSegBend += templateSpaceBend;
            double bentSegAngle = Geometry.normaliseAngle(unbentSegAngle + mTotalSegBend);

            // The unbent segment length is kept. Only its direction changes.
            UPoint bentSegEnd = mBentLoc.polarPoint(bentSegAngle, unbentSegLen);

            // Change the position of the end of the segments.
            mBentSeg.getEndB().setLocation( bentSegEnd.x, bentSegEnd.y);

            // Set the loc for the next link up the ladder.
            mBentLoc = bentSegEnd;
        }
    }
}
