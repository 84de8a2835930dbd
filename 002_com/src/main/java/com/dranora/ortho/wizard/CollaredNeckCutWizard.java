/*
 * Places a femoral neck-cut guide on a hip template. Four handles follow anatomical key points on
 * the femoral shaft, lesser trochanter and calcar, and two hidden handles are derived from them.
 * setDerived computes the shaft direction, a perpendicular ray and a cut ray turned from it by
 * mProsthesisAngle, anchoring both rays at the calcar handle. updateBounds calls setDerived before
 * building the stroked outline used for drawing and for hit-testing. Dragging inside that outline
 * moves the calcar and derived handles together, and an action on the angle figure opens a dialog
 * loop that edits the angle. The laterality flag and the angle are archived by key, while drag
 * state is transient and reset in restoreToAction.
 */
package com.dranora.ortho.wizard;

import com.dranora.archive.ObjectArchiveStream;
import com.dranora.archive.ObjectRestoreStream;
import com.dranora.display.api.DrawingLayerID;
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
import com.dranora.ortho.figure.LineMeterFigure;
import com.dranora.ortho.geometry.DPoint;
import com.dranora.ortho.geometry.Geometry;
import com.dranora.ortho.geometry.UPoint;
import com.dranora.ortho.gui.MainFrame;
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

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.GeneralPath;
import java.io.IOException;
import java.io.OptionalDataException;
import java.text.ParseException;

public class CollaredNeckCutWizard extends ProsthesisWizard
{
    private static final OVResourceBundle mResBundle = OVResourceBundle.getBundle("com.dranora.ortho.wizard.ResBundle");
    private static final String WIZARD_NAME      = "Collared_Neck_Cut_Wizard";
    private static final String WIZARD_I18N_NAME = mResBundle.getString(WIZARD_NAME);
    /**
     * Indices into mHandles that figures also use as endpoints. moveNet needs MID_CALCAR, LAT and
     * SUP_LAT to stay consecutive. updateFigureFlip needs the key-point handles to occupy 0
     * through MID_CALCAR.
     */
    private static final int    SHAFT_DIST       = 0;
    private static final int    SHAFT_PROX       = 1;
    private static final int    TOP_LESSER_TROCH = 2;
    private static final int    MID_CALCAR       = 3;
    private static final int    LAT              = 4;
    private static final int    SUP_LAT          = 5;
    private static final int    HANDLE_COUNT     = 6;

    /**
     * Which part a body drag is moving; only NET_DRAG causes movement in continueBodyDrag.
     */
    private static final int NO_DRAG  = 0;
    private static final int NET_DRAG = NO_DRAG + 1;

    private static final double DEFAULT_ANGLE        = Math.PI/2;
    /**
     * Accepted range, in degrees, for the angle typed into the dialog. Both bounds are inclusive,
     * since only values strictly outside them are rejected.
     */
    private static final double SMALLEST_ANGLE_VALUE = 25.0;
    private static final double LARGEST_ANGLE_VALUE  = 70.0;

    //-- Serial output variables --
    private boolean mMeasuringLeft;

    /**
     * Cut angle in radians, measured from the perpendicular to the shaft. setDerived adds it on
     * the left side and subtracts it on the right, so the cut mirrors across laterality.
     */
    private double mProsthesisAngle;
    
    //-- Transient (non-serial) variables --
    private transient DPoint mRefVect;
    /**
     * Transient fields are not archived, so restoreToAction must reinitialise them. mRefVect holds
     * the offset from the calcar handle to the point where a net drag was grabbed.
     */
    private transient int  mDraggingComponent;
    /**
     * Assigned only in updateBounds and read by startBodyDrag for hit-testing.
     */
    private transient Boundary mNetBounds;
          
    public CollaredNeckCutWizard(TemplatingView view, int id, MeasurementLaterality laterality) {
        super(WIZARD_I18N_NAME, view, HANDLE_COUNT, id, laterality);
        mDraggingComponent = NO_DRAG;
        mRefVect = new DPoint();
        // Starts at PI/4, that is 45 degrees.
        mProsthesisAngle = Math.PI/4;
    } // end CollaredNeckCutWizard(TemplatingView, int, MeasurementLaterality)

    // Restore-feasible constructor...
    public CollaredNeckCutWizard() {
        // Only the name and angle are set here; mRefVect and the drag state stay unset until
        // restoreToAction runs.
        super(WIZARD_I18N_NAME);
        mProsthesisAngle = Math.PI/4;
    } // end CollaredNeckCutWizard()

    public String toString() {
        // Returns the untranslated key, not the localized title passed to the parent.
        return WIZARD_NAME;
    } // end toString()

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
    // A new array is built on each call, so a caller that changes it does not affect later calls.
    Procedure[] procedures ={
                               PlanningActivity .PLANNING,
                               TemplatingActivity.TOTAL_HIP_REPLACEMENT,
                               TemplatingActivity.HIP_HEMI_ARTHROPLASTY,
                            };
    return procedures;
  } // end getAppropriateProcedures()

    @Override
    public BodyAxis[] getAppropriateAxis() {
        return BodyAxis.SAGITTAL.getSingletonArray();
    }

    @Override
    public MeasurementLaterality[] getAppropriateLaterality() {
        return MeasurementLaterality.LEFT_AND_RIGHT;
    }

    public HelpContext getHelpContext() {
        return Help.getContextInstance(HelpContextCategoryID.TEMPLATING_WIZARDS,
                                       HelpContextSectionID .COLLARED_NECK_CUT );
    } // end getHelpContext()

    /**
     * Publishes two values: the cut angle in radians, as held in mProsthesisAngle, and the
     * calcar-to-lesser-trochanter distance in millimetres. The angle listener calls this after
     * each accepted edit.
     */
    public void updateWizardMeasurements() {
        TemplatingView view = getView();
        Measurements measurements = view.getMeasurements();

        // Angle(s)...
        measurements.addMeasurement(StaticMeasurementKey.COLLARED_NECK_CUT_ANGLE_MKEY,
                                    getLaterality(), view,
                                    mResBundle.getString("Collared_Neck_Cut_Angle"),
                                    mProsthesisAngle,
                                    uncalSpace(),
                                    4);

        // Ref distance(s)...
        double refDist = measureMM(MID_CALCAR, TOP_LESSER_TROCH);
        measurements.addMeasurement(StaticMeasurementKey.COLLARED_NECK_CUT_REF_DIST_MKEY,
                                    getLaterality(), view,
                                    mResBundle.getString("Collared_Neck_Cut_Ref_Distance"),
                                    refDist,
                                    uncalSpace());
    } // end updateWizardMeasurements()

    //==================================================================
    //==================================================================

    //==========
    // Archive-save -specific methods...
    //==========

    /*----------------------------------------------------------------*\
        Customized object-Archive extern ID number.
    \*----------------------------------------------------------------*/
    protected int getArchiveKey() { return WIZARD_COLLARED_NECK_CUT_ARC; }

    /*----------------------------------------------------------------*\
        Customized loops over serializable fields.
    \*----------------------------------------------------------------*/
    public void saveObjectArchiveData (ObjectArchiveStream save) 
        throws IOException, ClassNotFoundException {
            // Each value is tagged with a key that restoreObjectArchiveData switches on.
            super.saveObjectArchiveData(save);
            save.writeBoolean(mMeasuringLeft,               COLLARED_NECK_CUT_WIZ_FLIPPED_ARC);
            save.writeDouble (mProsthesisAngle,             COLLARED_NECKCUT_WIZ_ANGLE_ARC);
    } // end saveObjectArchiveData(ObjectArchiveStream)
    public void restoreObjectArchiveData (ObjectRestoreStream restore)
        throws OptionalDataException, ClassNotFoundException, IOException {
        // Called once per archived entry. Keys not owned by this class go to the parent, so an
        // archive without the angle key leaves the constructor's 45-degree default in place.
        switch(restore.getClassID()) {
            case COLLARED_NECK_CUT_WIZ_FLIPPED_ARC : mMeasuringLeft    = restore.readBoolean(); break;
            case COLLARED_NECKCUT_WIZ_ANGLE_ARC : mProsthesisAngle  = restore.readDouble();  break;
            default   : super.restoreObjectArchiveData(restore);   break;
        } // end switch()
    } // end restoreObjectArchiveData(ObjectRestoreStream)

    /*----------------------------------------------------------------*\
        Customized object-Restore -specific methods...
    \*----------------------------------------------------------------*/
    public void restoreToAction(Object view) {
        // Transient state is reset here because the restore constructor leaves it unset. Figures
        // are added before the parent's restore step runs.
        mDraggingComponent = NO_DRAG;
        mRefVect = new DPoint();
        addFigures(); 
        super.restoreToAction(view);
    } // end restoreToAction(Object)

    //=========
    // Methods needed to get elements instantiated in the right order at construction and restore...
    //==========

    protected boolean isMeasurementsActive() {
        return true;
    } // end isMeasurementsActive()

    /**
     * The laterality flag is set first because getKeyPoint reads it to choose the left or right
     * key-point names.
     */
    protected void buildHandlesList(boolean beLeftSide) {
        mMeasuringLeft = beLeftSide;
        mHandles[SHAFT_DIST] = new Handle(getDrawingModel(), getKeyPoint(SHAFT_DIST));
        mHandles[SHAFT_PROX] = new Handle(getDrawingModel(), getKeyPoint(SHAFT_PROX));
        mHandles[MID_CALCAR] = new Handle(getDrawingModel(), getKeyPoint(MID_CALCAR));

        mHandles[TOP_LESSER_TROCH] = new Handle(getDrawingModel(), getKeyPoint(TOP_LESSER_TROCH));
        // The two derived handles get no key point; setDerived positions them, and getKeyPoint
        // would throw for their indices.
        mHandles[SUP_LAT] = new Handle(getDrawingModel());
        mHandles[LAT] = new Handle(getDrawingModel());

        Color planningColor = OVPreferences.getLayerColor(DrawingLayerID.MEASURING_ID);
        mHandles[MID_CALCAR].setColor(planningColor);
        mHandles[TOP_LESSER_TROCH].setColor(planningColor);

        // Only the calcar and lesser-trochanter handles stay visible for the user to place. The
        // shaft handles follow their key points, and the derived handles follow setDerived.
        mHandles[SHAFT_DIST].setVisible(false);
        mHandles[SHAFT_PROX].setVisible(false);
        mHandles[SUP_LAT].setVisible(false);
        mHandles[LAT].setVisible(false);

        mHandles[TOP_LESSER_TROCH].setTooltip(mResBundle.getI18NString("anatomical_marker_tip"));
        mHandles[MID_CALCAR].setTooltip(mResBundle.getI18NString("calcar_surface_tip"));

        addFigures();
    } // end buildHandlesList(boolean)

    //==========
    // Methods for maintaining derived components' geometry...
    //==========

    protected void setDerived() {
        // Shaft direction runs from the distal to the proximal shaft handle.
        UPoint distal = mHandles[SHAFT_DIST].getUserPoint();
        UPoint ref    = mHandles[SHAFT_PROX].getUserPoint();
        double shaftAng = Geometry.angle(distal, ref);

        double perpShaftAngle, neckCutAngle;
        // Example with a shaft angle of PI/2 and the default PI/4: on the left, perp = 0 and cut =
        // PI/4. On the right, the same shaft gives perp = PI and cut = 3PI/4, a mirror image about
        // the shaft.
        if(mMeasuringLeft) {
            perpShaftAngle = shaftAng-Math.PI/2;
            neckCutAngle   = perpShaftAngle+mProsthesisAngle;
        } // end if()
        else {
            perpShaftAngle = shaftAng+Math.PI/2;
            neckCutAngle   = perpShaftAngle-mProsthesisAngle;
        } // end else
        UPoint calcar = mHandles[MID_CALCAR].getUserPoint();
        // Both derived points lie 0.2 user units from the calcar, so they differ only in
        // direction, and the angle figure measures between them.
        mHandles[SUP_LAT].setUserPoint(Geometry.getPolarPoint(calcar, neckCutAngle, 0.2));
        mHandles[LAT].setUserPoint(Geometry.getPolarPoint(calcar, perpShaftAngle, 0.2));
    } // end setDerived()

    //==================================================================
    //==================================================================

    //==========
    // Alterable drawing methods...
    //==========

    protected Boundary updateBounds() {
        // Derived handles are refreshed first so the outline matches the current shaft and angle.
        setDerived();
        Boundary bounds = new Boundary();
        DPoint supLat   = mHandles[SUP_LAT].getDisplayPoint();
        DPoint infMed = mHandles[MID_CALCAR].getDisplayPoint();
        DPoint lat = mHandles[LAT].getDisplayPoint();

        GeneralPath path = new GeneralPath();
        path.moveTo((float)supLat.x, (float)supLat.y);
        path.lineTo((float)infMed.x, (float)infMed.y);
        path.lineTo((float)lat.x,   (float)lat.y);
        // The stroked cut-and-perpendicular path is kept separately as the grab area for net
        // drags.
        mNetBounds = new Boundary(STROKE_FACTORY.createStrokedShape(path));
        bounds.addBoundary(mNetBounds);

        // The calcar-to-trochanter line is added to the drawn bounds but not to mNetBounds, so
        // pressing on it does not start a net drag.
        DPoint troch = mHandles[TOP_LESSER_TROCH].getDisplayPoint();
        GeneralPath trochPath = new GeneralPath();
        trochPath.moveTo((float)infMed.x, (float)infMed.y);
        trochPath.lineTo((float)troch.x, (float)troch.y);
        bounds.addShape(STROKE_FACTORY.createStrokedShape(trochPath));

        return bounds;
    } // end updateBounds()

    //==========
    // Dragging methods...
    //==========

    protected void startBodyDrag(boolean shiftDown, boolean specialDrag,
                                 int hitX, int hitY) {
        // Relies on updateBounds having run, since that is the only place mNetBounds is assigned.
        // The stored offset keeps the net at the same position relative to the pointer, rather
        // than jumping the calcar onto it.
        if(mNetBounds.contains(hitX, hitY)) {
            mDraggingComponent = NET_DRAG;
            mRefVect.x = hitX-mHandles[MID_CALCAR].getDisplayPoint().x;
            mRefVect.y = hitY-mHandles[MID_CALCAR].getDisplayPoint().y;
        } // end if()
        else {
            mDragState         = 1;
        } // end else
    } // end startBodyDrag(boolean, boolean, int, int)
  
    protected void continueBodyDrag(boolean shiftDown, int hitX, int hitY) {
        // Marks the wizard as edited on every drag step, whether or not the net moved.
        setHasBeenManipulated(true);

        switch(mDraggingComponent) {
        case NET_DRAG: {
            // Example: with mRefVect (5,3), calcar at (100,100) and the pointer at (110,104), rel
            // is (10,4) and the net moves by (5,1), putting the calcar at (105,101). The next
            // event at the same pointer then moves by (0,0).
            double relX = hitX-mHandles[MID_CALCAR].getDisplayPoint().x;
            double relY = hitY-mHandles[MID_CALCAR].getDisplayPoint().y;
            moveNet(relX-mRefVect.x, relY-mRefVect.y);
            break;
                       } // end net-drag case
        } // end switch()
    } // end continueBodyDrag(boolean, int, int)

    private void moveNet(double dX, double dY) {
        // Walks indices 3 to 5 (MID_CALCAR, LAT, SUP_LAT) so the shaft and lesser-trochanter
        // handles stay put. The next setDerived recomputes LAT and SUP_LAT from the moved calcar.
        for(int i = MID_CALCAR;i<=SUP_LAT;i++) {
            double newX = mHandles[i].getDisplayPoint().x+dX;
            double newY = mHandles[i].getDisplayPoint().y+dY;
            mHandles[i].setDisplayPoint(newX, newY);
        } // end for(i)
    } // end moveNet(double, double)

    //==================================================================
    //==================================================================

    //==========
    // Parent class-specific methods...
    //==========

    private void addFigures() {
        Color planningColor = OVPreferences.getLayerColor(DrawingLayerID.MEASURING_ID);
        // Figures take handle indices rather than points.
        LineFigure linea = new LineFigure(SUP_LAT, MID_CALCAR);
        linea.setColor(planningColor);
        mFigureList.addFigure(linea);
        LineFigure lineb = new LineFigure(LAT, MID_CALCAR, Figure.DASHED_STYLE);
        lineb.setColor(planningColor);
        mFigureList.addFigure(lineb);
        LineMeterFigure linem = new LineMeterFigure(MID_CALCAR, TOP_LESSER_TROCH, mResBundle.getString("Neck_Ost_Position"));
        linem.setColor(planningColor);
        mFigureList.addFigure(linem);
        AngleMeterFigure angFig = new AngleMeterFigure(SUP_LAT,MID_CALCAR,LAT,mResBundle.getString("Neck_Ost_Angle"));
        // The listener holds this wizard so the dialog can rewrite its angle and trigger
        // recomputation.
        angFig.addActionListener(new AngleLabelListener(this));
        angFig.setColor(planningColor);
        mFigureList.addFigure(angFig);
    }

    protected void updateFigureFlip(boolean beLeftSide) {
        mMeasuringLeft = beLeftSide;
        // Covers indices 0 to MID_CALCAR, the four handles tied to key points. The derived handles
        // are skipped because getKeyPoint rejects them.
        for(int hNum = 0; hNum<=MID_CALCAR;hNum++) {
            mHandles[hNum].changeKeyPoint(getKeyPoint(hNum));
        }
    }

    private String getKeyPoint(int handle) {
        switch(handle) {
        case SHAFT_DIST : return mMeasuringLeft ? "FemShaftDistalLeft" : "FemShaftDistalRight";
        case SHAFT_PROX : return mMeasuringLeft ? "FemShaftProxLeft" : "FemShaftProxRight";
        case TOP_LESSER_TROCH : return mMeasuringLeft ? "TopLesserTrochLeft" : "TopLesserTrochRight";
        case MID_CALCAR : return mMeasuringLeft ? "MidCalcarLeft" : "MidCalcarRight";
        }
        // Reached for LAT, SUP_LAT or any other index.
        throw new IllegalArgumentException("Unsupported handle number");
    }

    //==========
    //-- Event Listeners --
    //==========

    private static class AngleLabelListener implements ActionListener {
        /**
         * A static class, so the wizard reference is passed in explicitly; it still reads and
         * writes the private angle field.
         */
        private CollaredNeckCutWizard mParentCollaredNeckCutWizard;
    
        public AngleLabelListener(CollaredNeckCutWizard parentCollaredNeckCutWizard) {
            mParentCollaredNeckCutWizard = parentCollaredNeckCutWizard;
        }
    
        public void actionPerformed(ActionEvent evt) {
            boolean OK = false;
            // Repeats until a valid angle is accepted or the dialog is cancelled. A rejected or
            // unparsable entry shows an error and prompts again.
            while(!OK) {
                try {
                    // Negated copy whose sign decides below which sign the new value keeps. The
                    // prefilled text is the magnitude in degrees rounded to one decimal, so PI/4
                    // shows as 45.0.
                    double currAng = -mParentCollaredNeckCutWizard.mProsthesisAngle;
                    double displayAng = Math.round(10*Math.abs(Math.toDegrees(currAng)))/10.0;
                    String message = mResBundle.getString("Please_enter_angle");
                    String text    = NumberParser.asString(displayAng);
                    String reply   = OVDialogFactory.showInputTextOKCancel(MainFrame.getCurrentDataPanel(), message, text);
                    // Cancel leaves the angle unchanged and ends the loop.
                    if(reply == null) {
                        OK = true;
                        continue;
                    } // end if()
    
                    double angle = NumberParser.parseDouble(reply);
                    // The sign of the typed value is ignored; only its magnitude is range-checked
                    // and stored.
                    double absAngle = Math.abs(angle);
                    if(absAngle < SMALLEST_ANGLE_VALUE) {
                        I18NString[] msgArgs = {I18NString.getI18NString(SMALLEST_ANGLE_VALUE), I18NString.getI18NString(LARGEST_ANGLE_VALUE)};
                        String msg = mResBundle.getString("angle_too_small", msgArgs);
                        OVDialogFactory.showMessage(msg, OVDialogType.ERROR);
                        continue;
                    } // end if()
    
                    if(absAngle > LARGEST_ANGLE_VALUE) {
                        I18NString[] msgArgs = {I18NString.getI18NString(SMALLEST_ANGLE_VALUE), I18NString.getI18NString(LARGEST_ANGLE_VALUE)};
                        String msg = mResBundle.getString("angle_too_big", msgArgs);
                        OVDialogFactory.showMessage(msg, OVDialogType.ERROR);
                        continue;
                    } // end if()

                    // The stored angle keeps its previous sign. A positive mProsthesisAngle gives
                    // a negative currAng, so an entry of 30 becomes +0.5236 rad; from a negative
                    // angle the same entry gives -0.5236.
                    if(currAng < 0) {
                        mParentCollaredNeckCutWizard.mProsthesisAngle = Math.toRadians(absAngle);
                    } // end if()
                    else {
                        mParentCollaredNeckCutWizard.mProsthesisAngle = -Math.toRadians(absAngle);
                    } // end else
    
                    // Derived handles are recomputed before measurements are published, then a
                    // repaint shows the new cut.
                    mParentCollaredNeckCutWizard.setDerived();
                    mParentCollaredNeckCutWizard.updateWizardMeasurements();
                    OK = true;
                    mParentCollaredNeckCutWizard.repaint();
                } // end try clause
                catch (ParseException e) {
                    // The loop continues, so the user is asked again.
                    String msg = mResBundle.getString("Im_sorry_I_didn_t");
                    OVDialogFactory.showMessage(msg, OVDialogType.ERROR);
                } // end catch clause
            } // end while()
        } // end actionPerformed(ActionEvent)
    } // end class AngleLabelListener

} // end class CollaredNeckCutWizard
