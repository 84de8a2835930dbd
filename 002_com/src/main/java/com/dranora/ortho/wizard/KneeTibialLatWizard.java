package com.dranora.ortho.wizard;

import com.dranora.archive.ObjectArchiveStream;
import com.dranora.archive.ObjectRestoreStream;
import com.dranora.env.typelists.BodyArea;
import com.dranora.env.typelists.BodyAxis;
import com.dranora.env.typelists.LifeStage;
import com.dranora.env.typelists.MeasurementLaterality;
import com.dranora.gui.dialogs.OVDialogFactory;
import com.dranora.gui.dialogs.OVDialogType;
import com.dranora.gui.fields.NumberParser;
import com.dranora.ortho.activity.PlanningActivity;
import com.dranora.ortho.activity.Procedure;
import com.dranora.ortho.activity.TemplatingActivity;
import com.dranora.ortho.env.lang.I18NString;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.figure.AngleMeterFigure;
import com.dranora.ortho.figure.Figure;
import com.dranora.ortho.figure.LineFigure;
import com.dranora.ortho.figure.PolygonFigure;
import com.dranora.ortho.geometry.DPoint;
import com.dranora.ortho.geometry.Geometry;
import com.dranora.ortho.geometry.IdenticalPointsException;
import com.dranora.ortho.geometry.ULine;
import com.dranora.ortho.geometry.UPoint;
import com.dranora.ortho.gui.MainFrame;
import com.dranora.ortho.help.Help;
import com.dranora.ortho.help.context.HelpContext;
import com.dranora.ortho.help.context.HelpContextCategoryID;
import com.dranora.ortho.help.context.HelpContextSectionID;
import com.dranora.ortho.overlay.Boundary;
import com.dranora.ortho.overlay.Handle;
import com.dranora.ortho.preferences.OVPreferences;
import com.dranora.ortho.series.StaticMeasurementKey;
import com.dranora.ortho.series.TemplatingView;
import com.dranora.ortho.series.WorkflowStage;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.GeneralPath;
import java.io.IOException;
import java.io.OptionalDataException;
import java.text.ParseException;

/**
 * <p>Implementation of the TibialLateral wizard used for measuring and templating 
 * for knee implants.</p>
 */
public class KneeTibialLatWizard extends ProsthesisWizard {
    private static final OVResourceBundle mResBundle
                   = OVResourceBundle.getBundle("com.dranora.ortho.wizard.ResBundle");

    private static final String WIZARD_NAME = "Tibial_ML_Wizard";
    private static final String WIZARD_I18N_NAME = mResBundle.getString(WIZARD_NAME);
                                                                        
    private static final int HANDLE_COUNT = 9;
    
    private static final int SHAFT_DIST = 0;
    private static final int ANTERIOR_CUT = 1;
    private static final int POSTERIOR_CUT = 2;
    private static final int SHAFT_PROX = 3;
    private static final int AXIS_TOP = 4;
    private static final int ANG_ROOT = 5;
    private static final int ANG_PIVOT = 6;
    private static final int ANTERIOR_LIP = 7;
    private static final int POSTERIOR_LIP = 8;
    
    private static final int NO_DRAG = 0;
    private static final int SHAFT_DRAG = 1;
    private static final int PLATEAU_DRAG = 2;
    private static final int WHOLE_DRAG = 3;

    private static final double SMALLEST_ANGLE_VALUE = 0.0;
    private static final double LARGEST_ANGLE_VALUE = 15.0;
    
    //---- Archive-based member data
    private boolean mMeasuringLeft;
    private double mPosteriorSlope;
    
    //---- Transient member data
    private transient int mDraggingComponent;
    private transient DPoint mRefVect;
    private transient boolean mRotating;
    private transient GeneralPath mShaftBounds;
    private transient Boundary mPlateauBounds;
    private transient Boundary mWholeBounds;
    private transient ULine mOrigCut;
    private transient UPoint mPlateauRef;
    private transient UPoint mPlateauOpp;
    private transient double mAntRadius;
    private transient double mPostRadius;
    
    private transient AngleMeterFigure mAngleMeterFigure;
    
    //==== CONSTRUCTORS ===========================================================================

    /**
     * Creates a wizard on the given view. This just forwards the values to the base-class
     * and sets the transient data to its default state.
     */
    public KneeTibialLatWizard(TemplatingView view, int number, MeasurementLaterality laterality) {
        super(WIZARD_I18N_NAME, view, HANDLE_COUNT, number, laterality);
        
        // The transient drag state starts idle. The same defaults are restored after an undo in
        // restoreToAction.
        mDraggingComponent = NO_DRAG;
        mRefVect = new DPoint();
        mRotating = false;
    }
    
    /**
     * This constructor is only meant to be used for creating dummy archetype instances that
     * can be used as templates to create actual instances.
     * NOTE: Archetype instances should never be added to undo queues and should never be
     * added to a views wizard list.
     */
    public KneeTibialLatWizard() { super(WIZARD_I18N_NAME); }
    
    public String toString() { return WIZARD_NAME; }
    
    //==== REPRESENTATION =========================================================================

    /*
     *  Handles: the shaft runs from SHAFT_DIST to SHAFT_PROX, the cut plateau from
     *  ANTERIOR_CUT to POSTERIOR_CUT. AXIS_TOP is where the shaft line crosses the cut line,
     *  ANG_ROOT and ANG_PIVOT carry the posterior slope angle meter, and ANTERIOR_LIP and
     *  POSTERIOR_LIP close the insert box at the nominal thickness.
     *
     *  Dragging a shaft handle keeps the plateau at the posterior slope to the shaft.
     *  Dragging a cut handle moves the opposite cut handle by the same offset from the
     *  original cut line. Dragging the body pans either the shaft or the plateau.
     */
    
    //==== BASE-CLASS OVERRIDES (UNDOABLE & ARCHIVABLE) ===========================================

    /**
     * Restore the archived state of this wizard.
     */
    public void restoreObjectArchiveData(ObjectRestoreStream restore) throws OptionalDataException,
                                                                          ClassNotFoundException,
                                                                          IOException {
        // The ids read here must match those written in saveObjectArchiveData. Any other id is
        // passed to the base class.
        switch (restore.getClassID())
        {
        case KNEE_TIBLAT_WIZ_FLIPPED_ARC:  // mMeasuringLeft
            mMeasuringLeft = restore.readBoolean();
            break;
        case KNEE_TIBLAT_WIZ_POSTERIORSLOPE_ARC:  // mPosteriorSlope
            mPosteriorSlope = restore.readDouble();
            break;
        default:
            super.restoreObjectArchiveData(restore);
        }
    }
    
    /**
     * Save the archived state of this wizard.
     */
    public void saveObjectArchiveData(ObjectArchiveStream save) throws IOException,
                                                                       ClassNotFoundException {
        // The base-class state is written first, and this class's two fields follow under their
        // own ids.
        super.saveObjectArchiveData(save);

        save.writeBoolean(mMeasuringLeft, KNEE_TIBLAT_WIZ_FLIPPED_ARC);
        save.writeDouble(mPosteriorSlope, KNEE_TIBLAT_WIZ_POSTERIORSLOPE_ARC);
    }
    
    /**
     * Return the archive key of this wizard class.
     */
    protected int getArchiveKey() { return WIZARD_KNEE_TIBIAL_LAT_ARC; }
    
    /**
     * Restore the state of this object due to an undo action.
     * As well as the base-class restoration, we set the transient data to its default state.
     */
    public void restoreToAction(Object view) {
        super.restoreToAction(view);
        // Transient drag state is not archived, so it is reset here and the figures are rebuilt
        // for the restored handles.
        mDraggingComponent = NO_DRAG;
        mRefVect = new DPoint();
        mRotating = false;
        addFigures();
    }
    
    
    /**
     * Get the appropriate workflow stages for this wizard.
     */
    protected WorkflowStage[] getAppropriateWorkflowStages() {
        return new WorkflowStage[] { WorkflowStage.PLANNING, WorkflowStage.TEMPLATING };
    }
    
    /**
     * This is a management function used to return an array of applicable life stages
     * for this wizard.
     *
     * @return An array of Life stages which this wizard should be used.
     */
    protected LifeStage[] getAppropriateLifeStages() { return LifeStage.ADULT.getSingletonArray(); }
    
    /**
     * Return an array of body areas to which this wizard is applicable.
     *
     * @return The BodyArea array.
     */
    protected BodyArea[] getAppropriateBodyArea () {
        return BodyArea.KNEE.getSingletonArray();
    }
    
    /**
     * Return an array of Procedure types to which this wizard is applicable.
     *
     * @return The Procedure array.
     */
    public Procedure[] getAppropriateProcedures() {
        return new Procedure[] {
            PlanningActivity.PLANNING,
            TemplatingActivity.TOTAL_KNEE_REPLACEMENT
        };
    }
    
    /*
     * Return the body axes to which this wizard is applicable.
     */
    public BodyAxis[] getAppropriateAxis () { return BodyAxis.TRANSVERSE.getSingletonArray(); }
    
    /**
     * Return an array of body sides to which this wizard is applicable.
     *
     * @return The MeasurementLaterality array.
     */
    public MeasurementLaterality[] getAppropriateLaterality() {
        return MeasurementLaterality.LEFT_AND_RIGHT;
    }

    /**
     * Returns true if this wizard is within an active context.
     *
     * @return Returns true if this wizard can be displayed.
     */
    public boolean isActive() { return true; }
    
    /**
     * Return the help context for this wizard.
     *
     * @return The matching context id.
     */
    public HelpContext getHelpContext() {
        return Help.getContextInstance(HelpContextCategoryID.PLANNING_WIZARDS,
                                       HelpContextSectionID.KNEE_TIBIAL_ML);
    }

    /**
     * Update the posterior slope measurement of the view this wizard belongs to.
     */
    public void updateWizardMeasurements() {
        TemplatingView tView = getView();
        if (tView != null) {
            tView.getMeasurements().addMeasurement(
            		StaticMeasurementKey.POSTERIOR_SLOPE_MKEY,
                    getLaterality(),
                    tView,
                    mResBundle.getString("Posterior_Slope"),
                    -mPosteriorSlope,
                    false,
                    8);
        }
    }
    
    /**
     * Record the new side and point the key-point handles at the matching key locations.
     *
     * @param beLeftSide
     */
    protected void updateFigureFlip(boolean beLeftSide) {
       mMeasuringLeft = beLeftSide;
       
       // Reset the handles' key point locations
       for (int hNum = 0; hNum < 4; hNum++) {
           mHandles[hNum].changeKeyPoint(getKeyPoint(hNum));
       }
    }

    
    /**
     * So that we can use this wizard to automatically align A/P plans to the tibial axis, it's
     * nice to have the osteo-axis accessible. This is the angle (radians) perpendicular to the
     * cut line, adjusted for left or right as appropriate.
     *
     * @return The angle in radians, or NaN if both cut points coincide.
     */
    public double getTibialAxisAngle() {
        // pstrNode holds the anterior cut point and antrNode the posterior one. The coincidence
        // check comes first, so no angle is taken between identical points.
        UPoint pstrNode = mHandles[ANTERIOR_CUT].getUserPoint();
        UPoint antrNode = mHandles[POSTERIOR_CUT].getUserPoint();
        if (Geometry.closeTo(pstrNode, antrNode)) return Double.NaN;
        // The operand order is swapped per side so the perpendicular is measured consistently for
        // left and right images.
        if (mMeasuringLeft) {
            return Geometry.angle(pstrNode, antrNode) + Math.PI / 2;
        }
        else {
            return Geometry.angle(antrNode, pstrNode) + Math.PI / 2;
        }
    }
    
    /**
     * For slaving loaded A/P templates to this L/M wizard, it's nice to know where the
     * plateau reference point is.
     * 
     * @return The UPoint reference - the anterior cut point.
     */
    public UPoint getTibialRefPoint() {
        return mHandles[ANTERIOR_CUT].getUserPoint();
    }
    
    //-----------------------------------------------------------------------------------------
    
    private String getKeyPoint(int handle) {
        switch (handle) {
        case SHAFT_PROX:
            return mMeasuringLeft ? "TibialLatShaftProxLeft" :
                                    "TibialLatShaftProxRight";
        case SHAFT_DIST:
            return mMeasuringLeft ? "TibialLatShaftDistLeft" :
                                    "TibialLatShaftDistRight";
        case ANTERIOR_CUT:
            return mMeasuringLeft ? "TibialLatAnteriorCutLeft" :
                                    "TibialLatAnteriorCutRight";
        case POSTERIOR_CUT:
            return mMeasuringLeft ? "TibialLatPosteriorCutLeft" :
                                    "TibialLatPosteriorCutRight";
        default:
            throw new IllegalArgumentException("Unsupported handle number:" + handle);
        }
    }
    
    /**
     * Initialise the value of the specified handle.
     */
    protected void buildHandlesList(boolean beLeftSide) {
        // The side must be set before the key location is checked and the key-point handles are
        // created, because getKeyPoint picks the left or right key name from it.
        mMeasuringLeft = beLeftSide;
        
        // This records whether the key location already existed before the handles are created.
        // Only a fresh wizard is forced into view at the end.
        boolean hasInitialised = getDrawingModel().isKeyLocationSet(getKeyPoint(SHAFT_PROX));
        
        // Initialise the angle data
        mPosteriorSlope = -OVPreferences.getDefaultKneePosteriorSlope();
        
        // Initialise visible handles
        mHandles[SHAFT_PROX] = new Handle(getDrawingModel(), getKeyPoint(SHAFT_PROX));
        mHandles[SHAFT_DIST] = new Handle(getDrawingModel(), getKeyPoint(SHAFT_DIST));
        mHandles[ANTERIOR_CUT] = new Handle(getDrawingModel(), getKeyPoint(ANTERIOR_CUT));
        mHandles[POSTERIOR_CUT] = new Handle(getDrawingModel(), getKeyPoint(POSTERIOR_CUT));
        
        // Initialise derived handles
        mHandles[ANG_ROOT] = new Handle(getDrawingModel());
        mHandles[ANG_PIVOT] = new Handle(getDrawingModel());
        mHandles[AXIS_TOP] = new Handle(getDrawingModel());
        
        mHandles[ANTERIOR_LIP] = new Handle(getDrawingModel());
        mHandles[POSTERIOR_LIP] = new Handle(getDrawingModel());
        
        // Change handle artwork to suit user appearance
        mHandles[0].setDisplayStyle(Handle.ROTATOR_STYLE);
        mHandles[1].setDisplayStyle(Handle.PERISCOPE_STYLE);
        
        // These five handles are derived in setDerived and are never placed by the user directly.
        mHandles[ANG_ROOT].setVisible(false);
        mHandles[ANG_PIVOT].setVisible(false);
        mHandles[AXIS_TOP].setVisible(false);
        mHandles[ANTERIOR_LIP].setVisible(false);
        mHandles[POSTERIOR_LIP].setVisible(false);
        
        // Initialise derived measurements and figures
        updatePosteriorSlope();
        addFigures();
        
        // The key locations were not set before, so make sure the wizard is visible when created.
        if (! hasInitialised) {
            enforceInitialVisibility(0, 3);
        }
    }
    
    /**
     * Recompute the derived handles and the bounds from the visible handles.
     */
    protected void setDerived() {
        UPoint proxPoint = mHandles[SHAFT_PROX].getUserPoint();
        UPoint distPoint = mHandles[SHAFT_DIST].getUserPoint();
        ULine shaftLine = new ULine(distPoint, proxPoint);
        
        UPoint antrPoint = mHandles[ANTERIOR_CUT].getUserPoint();
        UPoint postPoint = mHandles[POSTERIOR_CUT].getUserPoint();
        UPoint midPoint = Geometry.midPoint(antrPoint, postPoint);
        mHandles[ANG_PIVOT].setUserPoint(midPoint);
        
        ULine cutLine = new ULine(antrPoint, postPoint);
        // AXIS_TOP is where the cut line and the shaft line cross. It anchors the anatomical axis
        // figure, the lip thickness and the whole-wizard bounds.
        UPoint TOC = Geometry.crossingPoint(cutLine, shaftLine);
        mHandles[AXIS_TOP].setUserPoint(TOC);
        
        //---- Derive the angle ray
        try {
            double postFlatAng = calcCutAngle(0.0);
            mHandles[SHAFT_DIST].setDisplayAngle(-postFlatAng);
            // ANG_ROOT sits one unit from the plateau midpoint along the zero-slope cut direction,
            // so the meter ROOT-PIVOT-POSTERIOR_CUT reads the angle between a flat cut and the
            // actual cut.
            mHandles[ANG_ROOT].setUserPoint(Geometry.getPolarPoint(midPoint, postFlatAng, 1.0d));
        } catch (IdenticalPointsException x) {
            // Ignore and do nothing
        }
        // A nominal thickness of 0.0 puts both lips on their cut points. addFigures then skips the
        // closing lip-to-lip line.
        double thickness = getNominalThickness(AXIS_TOP);
        //---- Derive the lips
        try {
            double insertPerp;
            if (mMeasuringLeft) {
                insertPerp = calcCutAngle(
                        Math.toRadians(mPosteriorSlope)) - Math.PI / 2;
            }
            else {
                insertPerp = calcCutAngle(
                        Math.toRadians(mPosteriorSlope)) + Math.PI / 2;
            }
            UPoint polarPos = Geometry.getPolarPoint(TOC, insertPerp, thickness);
            UPoint polarNeg = Geometry.getPolarPoint(TOC, -insertPerp, thickness);
            // Negating the angle gives a second candidate direction. Whichever candidate puts a
            // point at TOC farther from the distal shaft point is used for both lips, so the
            // insert box is built on the side away from SHAFT_DIST.
            if (Geometry.distance(distPoint, polarNeg) > Geometry.distance(distPoint, polarPos)) {
                insertPerp = -insertPerp;
            }
            mHandles[ANTERIOR_LIP].setUserPoint(Geometry.getPolarPoint(antrPoint, insertPerp, thickness));
            mHandles[POSTERIOR_LIP].setUserPoint(Geometry.getPolarPoint(postPoint, insertPerp, thickness));
        } catch (IdenticalPointsException x) {
            // Ignore and do nothing
        }
        
        //---- Compute the bounding box of the net
        calcNetBounds();
    }
    
    //==== MOUSEABLE IMPLEMENTATION ===============================================================

    /**
     * Signal the start of an interactive editing operation of the specified handle.
     * Dragging a shaft handle re-aligns the plateau to the posterior slope; dragging a cut
     * handle moves the opposite cut handle along with it.
     *
     * @param shiftDown
     * @param specialDrag
     * @param hitX
     * @param hitY
     */
    protected void startHandleDrag(boolean shiftDown, boolean specialDrag, int hitX, int hitY) {
        // The cut points are copied before the base class starts the drag. The plateau geometry
        // below is built from the positions as they were when the drag began.
        UPoint saveCut1 = new UPoint(mHandles[ANTERIOR_CUT].getUserPoint());
        UPoint saveCut2 = new UPoint(mHandles[POSTERIOR_CUT].getUserPoint());
        
        super.startHandleDrag(shiftDown, specialDrag, hitX, hitY);

        // For handle drags mRefVect holds the raw hit point. Body drags overwrite it with an
        // offset from an anchor handle instead.
        mRefVect.x = hitX;
        mRefVect.y = hitY;
        
        if (mDragHandleIndex == SHAFT_DIST || mDragHandleIndex == SHAFT_PROX) {
            // Maintain the cut plateau intact and adjust the angle
            mPlateauRef = Geometry.midPoint(saveCut2, saveCut1);
            // Both radii are half the cut length because mPlateauRef is the midpoint, e.g. a
            // 40-unit cut gives 20 each. The anterior point is placed with a negative radius,
            // which puts it on the opposite side of the midpoint.
            mAntRadius = Geometry.distance(mPlateauRef, saveCut1);
            mPostRadius = Geometry.distance(mPlateauRef, saveCut2);
            try {
                double cutAng = calcCutAngle(Math.toRadians(mPosteriorSlope));
                UPoint newCut2 = Geometry.getPolarPoint(mPlateauRef, cutAng, mPostRadius);
                UPoint newCut1 = Geometry.getPolarPoint(mPlateauRef, cutAng, -mAntRadius);
                mHandles[POSTERIOR_CUT].setUserPoint(newCut2);
                mHandles[ANTERIOR_CUT].setUserPoint(newCut1);
            } catch (IdenticalPointsException x) {
                // Ignore and do nothing
            }
        }
        else if (mDragHandleIndex == ANTERIOR_CUT || mDragHandleIndex == POSTERIOR_CUT) {
            // Adjust only the plateau - maintain angle constant
            UPoint probe = getDrawingModel().getScaling().iTransform(hitX, hitY);
            // mOrigCut, mPlateauRef and mPlateauOpp are set only here. continueHandleDrag reads
            // them, so a cut drag must always begin through this method.
            mOrigCut = new ULine(saveCut1, saveCut2);
            UPoint closest = mOrigCut.closestPoint(probe);
            // The opposite cut point is shifted by the pointer's offset from the original cut
            // line. A probe 5 units off the line moves the opposite point 5 units the same way
            // from its saved position.
            double dragDist = Geometry.distance(closest, probe);
            double dragAng;
            // A zero offset has no defined direction, so the angle is forced to 0 to avoid
            // computing an angle between coincident points.
            if (Geometry.closeToZero(dragDist)) dragAng = 0.0;
            else dragAng = Geometry.angle(closest, probe);
            if (mDragHandleIndex == ANTERIOR_CUT) {
                mPlateauRef = saveCut1;
                mPlateauOpp = saveCut2;
                UPoint newCut = Geometry.getPolarPoint(mPlateauOpp, dragAng, dragDist);
                mHandles[POSTERIOR_CUT].setUserPoint(newCut);
            }
            else if (mDragHandleIndex == POSTERIOR_CUT) {
                mPlateauRef = saveCut2;
                mPlateauOpp = saveCut1;
                UPoint newCut = Geometry.getPolarPoint(mPlateauOpp, dragAng, dragDist);
                mHandles[ANTERIOR_CUT].setUserPoint(newCut);
            }
        }
    }
    
    /**
     * Continue to modify a tibial measurement, handling shaft and cut handles as at the
     * start of the drag.
     */
    public void continueHandleDrag(boolean shiftDown, int hitX, int hitY) {
        super.continueHandleDrag(shiftDown, hitX, hitY);
        
        setHasBeenManipulated(true);
        
        if (mDragHandleIndex == SHAFT_DIST || mDragHandleIndex == SHAFT_PROX) {
            // Maintain the cut plateau intact and adjust the angle
            try {
                // The cut angle is recomputed on every move from the current shaft. The pivot and
                // radii stay fixed from the start of the drag, so the plateau keeps its length and
                // midpoint while it turns with the shaft.
                double cutAng = calcCutAngle(Math.toRadians(mPosteriorSlope));
                UPoint newCut2 = Geometry.getPolarPoint(mPlateauRef, cutAng, mPostRadius);
                UPoint newCut1 = Geometry.getPolarPoint(mPlateauRef, cutAng, -mAntRadius);
                mHandles[POSTERIOR_CUT].setUserPoint(newCut2);
                mHandles[ANTERIOR_CUT].setUserPoint(newCut1);
            } catch (IdenticalPointsException x) {
                // Ignore and do nothing
            }
        }
        else if (mDragHandleIndex == ANTERIOR_CUT || mDragHandleIndex == POSTERIOR_CUT) {
            // Adjust only the plateau - maintain angle constant
            UPoint probe = getDrawingModel().getScaling().iTransform(hitX, hitY);
            UPoint closest = mOrigCut.closestPoint(probe);
            double dragDist = Geometry.distance(closest, probe);
            double dragAng;
            if (Geometry.closeToZero(dragDist)) dragAng = 0.0;
            else dragAng = Geometry.angle(closest, probe);
            if (mDragHandleIndex == ANTERIOR_CUT) {
                UPoint newCut = Geometry.getPolarPoint(mPlateauOpp, dragAng, dragDist);
                mHandles[POSTERIOR_CUT].setUserPoint(newCut);
            }
            else if (mDragHandleIndex == POSTERIOR_CUT) {
                UPoint newCut = Geometry.getPolarPoint(mPlateauOpp, dragAng, dragDist);
                mHandles[ANTERIOR_CUT].setUserPoint(newCut);
            }
        }
    }
    
    //-----------------------------------------------------------------------------------------
    
    /*
     * Angle of the cut line relative to the shaft. If 0.0 is passed as the slope, the cut
     * is perpendicular to the shaft; otherwise the slope (radians) offsets the angle, with
     * the direction depending on the side being measured.
     */
    private double calcCutAngle(double slope) throws IdenticalPointsException {
        // Example: a shaft at PI/2 with slope 0 gives PI for the left side and 0 for the right. A
        // slope of 7 degrees on the left gives PI/2 + (PI/2 - 7 degrees), about 173 degrees.
        double shaftAngle = Geometry.angle(mHandles[SHAFT_DIST].getUserPoint(),
                                           mHandles[SHAFT_PROX].getUserPoint());
        double antAngle;
        if (mMeasuringLeft) {
            antAngle = shaftAngle + (Math.PI / 2 - slope);
        }
        else {
            antAngle = shaftAngle - (Math.PI / 2 - slope);
        }
        return antAngle;
    }
    
    //-----------------------------------------------------------------------------------------
    
    /**
     * Receive a bounding box for the wizards bounds, but only after updating the
     * derived values according to any relative handle movement.
     */
    protected Boundary updateBounds() {
        // The derived handles and bounds are refreshed before the bounds are returned, so hit
        // tests use current positions.
        setDerived();
        return mWholeBounds;
    }
    
    //-----------------------------------------------------------------------------------------
    //---- Override the methods in the base-class that BODY handles interaction.

    /**
     * Start interactive modification of the body of this wizard. Depending on where the drag
     * starts, either the shaft or the plateau is panned.
     */
    protected void startBodyDrag(boolean shiftDown, boolean specialDrag, int hitX, int hitY) {
        // A special drag sets rotating mode, and no component is chosen for panning.
        mRotating = specialDrag;
        if (! mRotating) {
            // The shaft is tested first, so a hit where the shaft and plateau outlines overlap
            // pans the shaft.
            if (mShaftBounds.contains(hitX, hitY)) {
                mDraggingComponent = SHAFT_DRAG;
                // The offset from the anchor handle is kept so the grabbed spot stays under the
                // pointer. Grabbing 3 px right of SHAFT_PROX and moving to 8 px right pans by 5.
                mRefVect.x = hitX - mHandles[SHAFT_PROX].getDisplayPoint().x;
                mRefVect.y = hitY - mHandles[SHAFT_PROX].getDisplayPoint().y;
                
            }
            else if (mPlateauBounds.contains(hitX, hitY)) {
                mDraggingComponent = PLATEAU_DRAG;
                mRefVect.x = hitX - mHandles[ANTERIOR_CUT].getDisplayPoint().x;
                mRefVect.y = hitY - mHandles[ANTERIOR_CUT].getDisplayPoint().y;
            }
            else mDragState = 1;
        }
    }
    
    /**
     * Continue interactive modification of the body of this wizard.
     */
    protected void continueBodyDrag(boolean shiftDown, int hitX, int hitY) {
        setHasBeenManipulated(true);
        
        if (! mRotating) {
            // Pan the component currently being dragged
            double relX, relY;
            switch (mDraggingComponent) {
            case SHAFT_DRAG:
                relX = hitX - mHandles[SHAFT_PROX].getDisplayPoint().x;
                relY = hitY - mHandles[SHAFT_PROX].getDisplayPoint().y;
                // Each move pans by the change of the pointer relative to the anchor handle since
                // the previous move, because the anchor has already been moved by earlier calls.
                moveShaftNet(relX - mRefVect.x, relY - mRefVect.y);
                break;
            case PLATEAU_DRAG:
                relX = hitX - mHandles[ANTERIOR_CUT].getDisplayPoint().x;
                relY = hitY - mHandles[ANTERIOR_CUT].getDisplayPoint().y;
                movePlateauNet(relX - mRefVect.x, relY - mRefVect.y);
                break;
            case WHOLE_DRAG:
                relX = hitX - mHandles[SHAFT_PROX].getDisplayPoint().x;
                relY = hitY - mHandles[SHAFT_PROX].getDisplayPoint().y;
                moveWholeWizard(relX - mRefVect.x, relY - mRefVect.y);
                break;
            }
        }
    }
    
    //-----------------------------------------------------------------------------------------
    //---- Wizard-specific implementation methods
    
    /*
     * Compute the bounding areas of the shaft, the plateau and the whole wizard, so that a
     * body drag can tell the shaft apart from the plateau.
     */
    private void calcNetBounds() {
        //---- Outline around the shaft
        GeneralPath shaftBounds = new GeneralPath();
        DPoint P = mHandles[SHAFT_DIST].getDisplayPoint();
        shaftBounds.moveTo((float)P.x, (float)P.y);
        P = mHandles[SHAFT_PROX].getDisplayPoint();
        shaftBounds.lineTo((float)P.x, (float)P.y);
        // The bounds are built from display points because hit tests in startBodyDrag use display
        // coordinates. The shaft is a single segment, so only its stroked outline can be hit.
        mShaftBounds = new GeneralPath(STROKE_FACTORY.createStrokedShape(shaftBounds));
        
        //---- Fill in the area around the plateau
        GeneralPath plateauBounds = new GeneralPath();
        P = mHandles[ANTERIOR_CUT].getDisplayPoint();
        plateauBounds.moveTo((float)P.x, (float)P.y);
        P = mHandles[POSTERIOR_CUT].getDisplayPoint();
        plateauBounds.lineTo((float)P.x, (float)P.y);
        
        P = mHandles[ANTERIOR_CUT].getDisplayPoint();
        plateauBounds.moveTo((float)P.x, (float)P.y);
        P = mHandles[ANTERIOR_LIP].getDisplayPoint();
        plateauBounds.lineTo((float)P.x, (float)P.y);
        P = mHandles[POSTERIOR_LIP].getDisplayPoint();
        plateauBounds.lineTo((float)P.x, (float)P.y);
        P = mHandles[POSTERIOR_CUT].getDisplayPoint();
        plateauBounds.lineTo((float)P.x, (float)P.y);
        plateauBounds.closePath();
        // The filled box and its stroked outline are combined so a zero-thickness box, which has
        // no area, can still be hit.
        mPlateauBounds = new Boundary(plateauBounds);
        mPlateauBounds.addShape(STROKE_FACTORY.createStrokedShape(plateauBounds));
        
        //---- Complete the envelope for the whole wizard
        GeneralPath wizardBounds = new GeneralPath();
        P = mHandles[SHAFT_DIST].getDisplayPoint();
        wizardBounds.moveTo((float)P.x, (float)P.y);
        P = mHandles[AXIS_TOP].getDisplayPoint();
        wizardBounds.lineTo((float)P.x, (float)P.y);
        // The whole envelope is the stroked segment from SHAFT_DIST to AXIS_TOP, plus the shaft
        // and plateau bounds.
        mWholeBounds = new Boundary(STROKE_FACTORY.createStrokedShape(wizardBounds));
        mWholeBounds.addPath(mShaftBounds);
        mWholeBounds.addBoundary(mPlateauBounds);
    }
    
    //-----------------------------------------------------------------------------------------

    private void moveShaftNet(double dX, double dY) {
        double newX = mHandles[SHAFT_DIST].getDisplayPoint().x + dX;
        double newY = mHandles[SHAFT_DIST].getDisplayPoint().y + dY;
        mHandles[SHAFT_DIST].setDisplayPoint(newX, newY);
        
        newX = mHandles[SHAFT_PROX].getDisplayPoint().x + dX;
        newY = mHandles[SHAFT_PROX].getDisplayPoint().y + dY;
        mHandles[SHAFT_PROX].setDisplayPoint(newX, newY);
    }
    
    private void movePlateauNet(double dX, double dY) {
        double newX = mHandles[ANTERIOR_CUT].getDisplayPoint().x + dX;
        double newY = mHandles[ANTERIOR_CUT].getDisplayPoint().y + dY;
        mHandles[ANTERIOR_CUT].setDisplayPoint(newX, newY);
        
        newX = mHandles[POSTERIOR_CUT].getDisplayPoint().x + dX;
        newY = mHandles[POSTERIOR_CUT].getDisplayPoint().y + dY;
        mHandles[POSTERIOR_CUT].setDisplayPoint(newX, newY);
    }
    
    private void moveWholeWizard(double dX, double dY) {
        // All nine handles are moved, including the derived ones. setDerived recomputes the
        // derived ones from the four visible handles afterwards.
        for (int i = 0; i < HANDLE_COUNT; i++) {
            double newX = mHandles[i].getDisplayPoint().x + dX;
            double newY = mHandles[i].getDisplayPoint().y + dY;
            mHandles[i].setDisplayPoint(newX, newY);
        }
    }
    
    //-----------------------------------------------------------------------------------------
    
    private void addFigures() {
        //---- Add box fill for tidy, consistent look
        int[] handleIndeces = { ANTERIOR_CUT, POSTERIOR_CUT, POSTERIOR_LIP, ANTERIOR_LIP };
        Figure boxFill = new PolygonFigure(handleIndeces);
        boxFill.setTransparency(0.1f, 0.0f);
        mFigureList.addFigure(boxFill);
        
        //---- The anatomical axis
        mFigureList.addFigure(new LineFigure(SHAFT_PROX, AXIS_TOP, true));
        
        //---- The shaft
        mFigureList.addFigure(new LineFigure(SHAFT_DIST, SHAFT_PROX));
        
        //---- The surgical axis
        mFigureList.addFigure(new LineFigure(ANTERIOR_CUT, POSTERIOR_CUT, true));
        mFigureList.addFigure(new LineFigure(ANTERIOR_CUT, ANTERIOR_LIP));
        mFigureList.addFigure(new LineFigure(POSTERIOR_CUT, POSTERIOR_LIP));
        
        // The lip-to-lip line is drawn only for a non-zero thickness, because with zero thickness
        // it would lie on the cut line.
        if (getNominalThickness(AXIS_TOP) != 0.0) {
            //---- Close the insert box
            mFigureList.addFigure(new LineFigure(POSTERIOR_LIP, ANTERIOR_LIP));
        }
        
        //---- The angle meter
        mAngleMeterFigure = new AngleMeterFigure(ANG_ROOT, ANG_PIVOT, POSTERIOR_CUT,
                                             mResBundle.getString("Posterior_Slope_Angle"));
        // This uses the same accuracy as the posterior slope measurement in
        // updateWizardMeasurements.
        mAngleMeterFigure.setLabelAccuracy(8);
        // The slope label is editable only when the series is not an archive.
        if (! getView().getSeries().isArchive()) {
            mAngleMeterFigure.addActionListener(new AngleLabelListener(this));
        }
        mFigureList.addFigure(mAngleMeterFigure);
    }
    
    //-----------------------------------------------------------------------------------------
    
    /*
     * Re-align the plateau on the cut line given by the current posterior slope, keeping its
     * midpoint. The slope can be edited by the user through the angle meter label.
     */
    private void updatePosteriorSlope() {
        updateMeasurements();
        
        try {
            //---- Reposition the PLATEAU back on the new cut line
            double cutAng = calcCutAngle(Math.toRadians(mPosteriorSlope));
            // The plateau is turned about its midpoint onto the new cut angle and keeps its
            // length. Coincident shaft ends leave the cut points unchanged.
            UPoint cut1 = mHandles[ANTERIOR_CUT].getUserPoint();
            UPoint cut2 = mHandles[POSTERIOR_CUT].getUserPoint();
            UPoint plateauRef = Geometry.midPoint(cut2, cut1);
            double postRadius = Geometry.distance(plateauRef, cut2);
            double antRadius = Geometry.distance(plateauRef, cut1);
            UPoint newCut2 = Geometry.getPolarPoint(plateauRef, cutAng, postRadius);
            UPoint newCut1 = Geometry.getPolarPoint(plateauRef, cutAng, -antRadius);
            mHandles[POSTERIOR_CUT].setUserPoint(newCut2);
            mHandles[ANTERIOR_CUT].setUserPoint(newCut1);
        } catch (IdenticalPointsException x) {
            // Ignore and do nothing
        }
    }
    
    /**
     * The listener is static and holds an explicit reference to the wizard, whose slope fields it
     * reads and writes.
     */
    private static class AngleLabelListener implements ActionListener {
        private KneeTibialLatWizard mParentKneeTibialLatWizard;
        
        private AngleLabelListener(KneeTibialLatWizard parentKneeTibialLatWizard) {
            mParentKneeTibialLatWizard = parentKneeTibialLatWizard;
        }
        
        public void actionPerformed(ActionEvent evt) {
            boolean OK = false;
            // The prompt repeats until a value within 0..15 is accepted or the dialog is
            // cancelled. A null reply (cancel) leaves the slope unchanged, and a parse failure
            // shows a message and prompts again.
            while (! OK) {
                try {
                    // mPosteriorSlope is stored with the opposite sign to the slope the user sees,
                    // so it is negated here and in updateWizardMeasurements. With a default
                    // preference of 7, the field holds -7 and the dialog offers 7.
                    double currSlope = -mParentKneeTibialLatWizard.mPosteriorSlope;
                    String message = mResBundle.getString("Please_select_the1");
                    String text = NumberParser.asString(Math.abs(currSlope));
                    String reply = OVDialogFactory.showInputTextOKCancel(MainFrame.getCurrentDataPanel(), message, text);
                    if (reply == null) { OK = true; continue; }
                    double angle = NumberParser.parseDouble(reply);
                    double absAngle = Math.abs(angle);
                    if (absAngle < SMALLEST_ANGLE_VALUE) {
                        I18NString[] msgArgs = new I18NString[] {
                                I18NString.getI18NString(SMALLEST_ANGLE_VALUE),
                                I18NString.getI18NString(LARGEST_ANGLE_VALUE)
                        };
                        String msg = mResBundle.getString("angle_too_small", msgArgs);
                        OVDialogFactory.showMessage(msg, OVDialogType.ERROR);
                    }
                    else if (absAngle > LARGEST_ANGLE_VALUE) {
                        I18NString[] msgArgs = new I18NString[] {
                                I18NString.getI18NString(SMALLEST_ANGLE_VALUE),
                                I18NString.getI18NString(LARGEST_ANGLE_VALUE)
                        };
                        String msg = mResBundle.getString("angle_too_big", msgArgs);
                        OVDialogFactory.showMessage(msg, OVDialogType.ERROR);
                    }
                    else {
                        //---- Keep the sign of the current slope
                        if (currSlope < 0) mParentKneeTibialLatWizard.mPosteriorSlope = absAngle;
                        else mParentKneeTibialLatWizard.mPosteriorSlope = -absAngle;
                        // The plateau is re-aligned to the new slope before repainting.
                        mParentKneeTibialLatWizard.updatePosteriorSlope();
                        mParentKneeTibialLatWizard.repaint();
                        OK = true;
                    }
                } catch (ParseException ex) {
                    String msg = mResBundle.getString("Im_sorry_I_didn_t");
                    OVDialogFactory.showMessage(msg, OVDialogType.ERROR);
                }
            }
        }
    }
}
