package com.dranora.orthovet.wizard;

import com.dranora.archive.ObjectArchiveStream;
import com.dranora.archive.ObjectRestoreStream;
import com.dranora.display.api.Scaling;
import com.dranora.env.typelists.BodyAxis;
import com.dranora.env.typelists.MeasurementLaterality;
import com.dranora.env.typelists.XrayView;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.figure.LabelFigure;
import com.dranora.ortho.figure.LineFigure;
import com.dranora.ortho.figure.MeterDisplay;
import com.dranora.ortho.geometry.DDimension;
import com.dranora.ortho.geometry.DPoint;
import com.dranora.ortho.geometry.Geometry;
import com.dranora.ortho.geometry.MPoint;
import com.dranora.ortho.geometry.UDimension;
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

import java.awt.Shape;
import java.awt.geom.GeneralPath;
import java.io.IOException;
import java.io.OptionalDataException;

/**
 * A wizard to show the difference in length between two limbs.
 */

public class LimbLengthDiffWizardVET extends ProsthesisWizardVET {
    /**
     * The resource bundle for this <CODE>LimbLengthDiffWizardVET</CODE> object
     */
    private static final OVResourceBundle mResBundle =
        OVResourceBundle.getBundle("com.dranora.orthovet.wizard.ResBundle");

    /**
     * The name of this wizard.
     */
    private static final String WIZARD_NAME = "Limb_Length_Difference_Wizard";

    /**
     * The internationalized name of this wizard.
     */
    private static final String WIZARD_I18N_NAME = mResBundle.getString(WIZARD_NAME);

    /**
     * Handle index number for the line at the left pelvic brim.
     */
    public static final int LINE_LEFT = 0;

    /**
     * Handle index number for the line at the right pelvic brim.
     */
    public static final int LINE_RIGHT = 1;

    /**
     * Handle index number for the left limb measuring point.
     */
    public static final int MEASURE_LEFT = 2;

    /**
     * Handle index number for the right limb measuring point.
     */
    public static final int MEASURE_RIGHT = 3;

    /**
     * Handle index number for the perpendicular foot of the left measuring point on the main line.
     */
    public static final int PERP_LEFT = 4;

    /**
     * Handle index number for the perpendicular foot of the right measuring point on the main line.
     */
    public static final int PERP_RIGHT = 5;

    /**
     * Handle index number for the measurement point.
     */
    public static final int DIFF_MEASURE_POS = 6;

    /**
     * Handle index number for the guideline at the main line left.
     */
    public static final int GUIDE_LINE_LEFT = 7;

    /**
     * Handle index number for the guideline at the main line right.
     */
    public static final int GUIDE_LINE_RIGHT = 8;

    /**
    * The total number of handles in this wizard.
    */
    public static final int HANDLE_COUNT = 9;

    /**
     * Limb length difference, stored in mm.
     */
    private double mVal;

    /**
     * Whether the left side is being measured.
     */
    private boolean mMeasuringLeft;

    /**
     * Text label for displaying the difference.
     */
    protected transient LabelFigure mDiffLabel;
    
    /** Flag to indicate that nothing is being dragged */
    private static final int NO_DRAG = 0;
 
    /** Flag to indicate that the line is being dragged */
    private static final int LINE_DRAG = 1;
 
    /**
     * Reference position transiently set during dragging operations.
     */
    private transient DPoint mRefVect;
   
    /** The current line bounds */
    private transient Shape mTrLineBounds;

    /** Variable that stores the state of which handle set is being dragged */
    private transient int mDraggingComponent;

    /**
     * Create a <CODE>LimbLengthDiffWizardVET</CODE> for a specified context.
     * @param   tView    the <CODE>TemplatingView</CODE> for this wizard
     * @param   archiveGroupKey     id key for archive group of this object
     */
    public LimbLengthDiffWizardVET(TemplatingView tView, int archiveGroupKey) {
        // The drag state and reference vector are set up only here and in restoreToAction. The
        // shell constructor relies on restoreToAction to set them before use.
        super(WIZARD_I18N_NAME, tView, HANDLE_COUNT, archiveGroupKey, MeasurementLaterality.BILATERAL);
        mDraggingComponent = NO_DRAG;
        mRefVect = new DPoint();
        mVal = 0;
    }

    /**
     * A constructor used to create the appropriate object shell for
     * records in the image archive.
     */
    public LimbLengthDiffWizardVET() {
        // Creates only a shell for the archive. Handles, labels and transient state are set up
        // later by the restore calls.
        super(WIZARD_I18N_NAME);
    }

    /**
     * Get a representation of this object.
     * @return a string representing this object
     */
    public String toString() {
        return WIZARD_NAME;
    }

    /**
     * Get the laterality value(s) of measurements generated by this object.
     * @return array of appropriate laterality settings
     */
    public MeasurementLaterality[] getAppropriateLaterality() {
        return MeasurementLaterality.BILATERAL.getSingletonArray();
    }

    /**
     * Get the axis value(s) of measurements generated by this object.
     * @return array of appropriate axis settings
     */
    public BodyAxis[] getAppropriateAxis() {
        return BodyAxis.SAGITTAL.getSingletonArray();
    }

    /**
     * Get the context object used for help lookup.
     * @return  the help context defining this object
     */
    public HelpContext getHelpContext() {
        return Help.getContextInstance(HelpContextCategoryID.PLANNING_WIZARDS,
                                       HelpContextSectionID.LIMB_LENGTH_DIFF_VET);
    }

    /**
     * Update measurements associated with this object.
     */
    public void updateWizardMeasurements() {
        TemplatingView tView = getView();
        if (tView != null) {
            // Only AP and PA views are measured
            XrayView currentView = tView.getCurrentXrayView();
            // In any other view the method returns early, so no limb or angle measurements are
            // added for it.
            if (currentView != XrayView.AP && currentView != XrayView.PA)
                return;

            Measurements mgr = tView.getMeasurements();
            // The value is rounded to whole mm before the sign test. For example, 0.6 becomes 1
            // (longer), 0.4 becomes 0 (same length) and -0.5 becomes 0, because Math.round rounds
            // halves upward.
            double addVal = Math.round(mVal);

            // Right Limb measurement
            mgr.addMeasurement( // just a set for right limb
                        StaticMeasurementKey.RIGHT_LIMB_EXCESS_LENGTH_MKEY_VET,
                        MeasurementLaterality.RIGHT,
                        tView, null, addVal, uncalSpace());
            // long or short limb measurement
            if (addVal >= 1.0) {// at least 1 - longer limb
                String msgText;
                // Only the wording depends on the side ID. The value and measurement key are the
                // same on both branches.
                if (tView.getTemplateSideID() == 3) // left limb
                    msgText = mResBundle.getString("Left_limb_shorter_than");
                else // Defaults to Right limb if applied on right or none
                    msgText = mResBundle.getString("Right_limb_longer_than");
                mgr.addMeasurement(
                        StaticMeasurementKey.LIMB_LENGTH_DISCREPANCY_MKEY_VET,
                        getLaterality(), tView, msgText,
                        addVal, uncalSpace());
            } else if (addVal <= -1.0){// at most -1 - shorter
                String msgText;
                if (tView.getTemplateSideID() == 3) // left limb
                    msgText = mResBundle.getString("Left_limb_longer_than");
                else  // Defaults to Right limb if applied on right or none
                    msgText = mResBundle.getString("Right_limb_shorter_than");
                // The discrepancy is stored as a magnitude, and the direction goes in the text.
                // For example, -3 is stored as 3 with the "shorter" or "longer" wording.
                mgr.addMeasurement(
                        StaticMeasurementKey.LIMB_LENGTH_DISCREPANCY_MKEY_VET,
                        getLaterality(), tView, msgText,
                        -addVal, uncalSpace() );
            } else // same length
                mgr.addMeasurement(
                        StaticMeasurementKey.LIMB_LENGTH_DISCREPANCY_MKEY_VET,
                        getLaterality(), tView, mResBundle.getString("Limbs_same_length"),
                        0.0, uncalSpace() );
            
            // Sagittal angle (angle from vertical) measurement
            MPoint handle2MMPoint = mHandles[MEASURE_LEFT].getMmPoint();
            // Only the left measuring line feeds the sagittal angle. The right one is not used
            // here.
            MPoint handle4MMPoint = mHandles[PERP_LEFT].getMmPoint();
            // The points are swapped so that handle4 always has the smaller or equal y. This makes
            // the angle's direction the same whichever end was placed lower.
            if (handle4MMPoint.y > handle2MMPoint.y) {
                MPoint temp = handle2MMPoint;
                handle2MMPoint = handle4MMPoint;
                handle4MMPoint = temp;
           }
            double length = handle4MMPoint.distance(handle2MMPoint);
            // A zero-length line has no direction, so no angle is added.
            if ( length > 0.0) {
                double angle = Geometry.angle(handle4MMPoint, handle2MMPoint);
                mgr.addMeasurement(StaticMeasurementKey.SAGITAL_AXIS_ANGLE_MKEY,
                                        getLaterality(), tView, null,
                                        Math.toDegrees(angle), uncalSpace(), 3);
            }// No angle when the two points coincide
        }
    }

    /**
     * Get the archive saved instance key of this object.
     * @return the specific instance key used to create this object during
     *         the object restore process.
     */
    protected int getArchiveKey() {
        // The restore process uses this key to recreate the object. Saved archives depend on it,
        // so it must not change.
        return VET_WIZ_LIMB_LENGTH_ARC;
    }

    /**
     * Save the object data to an <CODE>ObjectArchiveStream</CODE>.
     * @param save  the <CODE>ObjectArchiveStream</CODE> to write to
     * @exception   IOException         on write errors
     * @exception   ClassNotFoundException      on invalid class errors
     */
    public void saveObjectArchiveData(ObjectArchiveStream save) throws IOException, ClassNotFoundException {
        super.saveObjectArchiveData(save);
        // These tags must match the case labels in restoreObjectArchiveData. Only the difference
        // and the side flag are archived; the handles are saved by the superclass.
        save.writeDouble(mVal,      LIMB_DIFF_WIZ_VAL_VET_ARC);
        save.writeBoolean(mMeasuringLeft, LIMB_DIFF_WIZ_FLIPPED_VET_ARC);
    }

    /**
     * Restore the object data from an <CODE>ObjectRestoreStream</CODE>.
     * @param restore  the <CODE>ObjectRestoreStream</CODE> to read from
     * @exception   IOException         on read errors
     * @exception   ClassNotFoundException      on invalid class errors
     * @exception   OptionalDataException       on missing optional data errors
     */
    public void restoreObjectArchiveData(ObjectRestoreStream restore) throws OptionalDataException, ClassNotFoundException, IOException {
        switch (restore.getClassID()) {
            case LIMB_DIFF_WIZ_VAL_VET_ARC: // measured difference
                mVal = restore.readDouble();
                break;
            case LIMB_DIFF_WIZ_FLIPPED_VET_ARC: // measuring left flag
                mMeasuringLeft = restore.readBoolean();
                break;
            default:
                // Any tag not listed above belongs to the superclass and is passed to it.
                super.restoreObjectArchiveData(restore);
                break;
        }
    }

    /**
     * Complete the restore process after all objects are restored.
     *
     * @param    obj       caller specific info for restore process
     */
    public void restoreToAction(Object obj) {
        // Transient state is not archived, so it is rebuilt here. The figures and mDiffLabel are
        // recreated before the superclass finishes its restore.
        mDraggingComponent = NO_DRAG;
        mRefVect = new DPoint();
        makeLabels();
        super.restoreToAction(obj);
    }

     /**
     * Return <tt>true</tt> if this prosthesis has active
     * measurements.
     *<p>
     * Always true for this wizard.
     * @return  <tt>true</tt> if this prosthesis has active
     *          measurements
     */
    protected boolean isMeasurementsActive( ) {
        // This is true even in views other than AP or PA. updateWizardMeasurements itself skips
        // those views.
        return true;
    }
    
    /**
     * Create the handles for this object.
     * @param      measuringLeft     true if the left side is measured
     */
    protected void buildHandlesList(boolean measuringLeft) {
        
        // set which part of image is flipped initially
        mMeasuringLeft = measuringLeft;
        // Get display and scale info
        URectangle userRect = getDrawingModel().getDisplayImageArea();

        // Start point of the main line, mirrored across the flip axis for the other end
        UPoint start = new UPoint(userRect.getWidth() * 0.35,
                                                    userRect.getHeight() * 0.80);

        // The other end of the line mirrors the start across the flip axis. The start is at 35% of
        // the width and 80% of the height, so the line begins roughly level across the image.
        ULine flipAxis = getDrawingModel().getFlipAxis();
        UPoint end = flipAxis.reflect(start);

        // first two points guide the line placement - initial
        mHandles[LINE_LEFT] = new Handle(getDrawingModel(), end);
        // LINE_LEFT takes the mirrored point and LINE_RIGHT takes the start point.
        mHandles[LINE_RIGHT] = new Handle(getDrawingModel(), start);
        // Place measuring points 5cm outwards along and 2cm off the line
        double length = getDrawingModel().getScaling().mmToUsr(10.0);
        // figure out the basic centering angle
        UPoint lineLeft = mHandles[LINE_LEFT].getUserPoint();
        // The handles' user points are read back here, rather than start and end being used, so
        // the angle comes from the positions the handles actually hold.
        UPoint lineRight = mHandles[LINE_RIGHT].getUserPoint();
        double angle = Geometry.angle(lineLeft, lineRight); // Between Left and Right
        // Anchor points along the line to compute from
        UPoint leftUp = Geometry.getPolarPoint(lineLeft, angle, -length * 5);
        // A negative distance on the left anchor moves it outward past the left end. The positive
        // distance moves the right anchor outward past the right end. With length equal to 10 mm,
        // each anchor lies 50 mm beyond its end.
        UPoint rightUp =  Geometry.getPolarPoint(lineRight, angle, length * 5);
        // Left measuring point
        mHandles[MEASURE_LEFT] = new Handle(getDrawingModel(), leftUp.polarPoint(angle - Math.PI / 2, 2 * length));
        // Right side uses the same
        mHandles[MEASURE_RIGHT] = new Handle(getDrawingModel(), rightUp.polarPoint(angle - Math.PI / 2, 2 * length));
        // guide line end handles
        mHandles[GUIDE_LINE_LEFT] = new Handle(getDrawingModel());
        mHandles[GUIDE_LINE_RIGHT] = new Handle(getDrawingModel());
        // perpendicular foot handles
        mHandles[PERP_LEFT] = new Handle(getDrawingModel());
        // The derived handles start with no position. setDerived places them from the four movable
        // handles.
        mHandles[PERP_RIGHT] = new Handle(getDrawingModel());
        // Measurement position of the difference
        mHandles[DIFF_MEASURE_POS] = new Handle(getDrawingModel());
       // Derived handles are hidden
        mHandles[GUIDE_LINE_LEFT].setVisible(false);
        mHandles[GUIDE_LINE_RIGHT].setVisible(false);
        mHandles[PERP_LEFT].setVisible(false);
        mHandles[PERP_RIGHT].setVisible(false);
        // measurement text position
        mHandles[DIFF_MEASURE_POS].setVisible(false);
        //Place the text labels
        makeLabels();
        // enforce initial limits to handles for this wizard configuration
        enforceInitialVisibility(LINE_LEFT, MEASURE_RIGHT);
    }

    /**
     * Adds the guide line, the two perpendicular lines and the difference label. It runs both on
     * first build and after a restore. The label shows "???" until setDerived gives it text.
     */
    private void makeLabels() {
        mFigureList.addFigure(new LineFigure(GUIDE_LINE_LEFT, GUIDE_LINE_RIGHT));
        mFigureList.addFigure(new LineFigure(MEASURE_LEFT, PERP_LEFT));
        mFigureList.addFigure(new LineFigure(MEASURE_RIGHT, PERP_RIGHT));
        //Label
        mDiffLabel = new LabelFigure(DIFF_MEASURE_POS, new MeterDisplay("???"));
        mDiffLabel.setToolTipText(mResBundle.getString("Difference_in_Limb"));
        mFigureList.addFigure(mDiffLabel);
    }

    /**
     * Confines the handles horizontally to the image bounds.
     *
     * @param   userBounds  real bounds of the image
     * @param   minX        lowest value of x handles
     * @param   maxX        highest value of x handles
     * @return  always 0.0
     */
    protected double adjustWidth(URectangle userBounds, double minX, double maxX) {
        // Only handles 0 to MEASURE_RIGHT are clamped, because they are the ones the user moves.
        // The derived handles are recomputed from them in setDerived.
        double lowX = 0.01;
        double highX = userBounds.getWidth() - 0.02;

        double newMinX = maxX;
        double newMaxX = minX;
        for (int i = 0; i <= MEASURE_RIGHT; i++) {
            UPoint tempPt = mHandles[i].getUserPoint();
            if (tempPt.x <= lowX) {
                mHandles[i].setUserPoint(lowX, tempPt.y);
                newMinX = lowX;
            } else if (tempPt.x < newMinX) {
                newMinX = tempPt.x;
            }

            if (tempPt.x >= highX) {
                mHandles[i].setUserPoint(highX, tempPt.y);
                newMaxX = highX;
            } else if (tempPt.x > newMaxX) {
                newMaxX = tempPt.x;
            }
        }
        // Handles are clamped in place, so the caller is told there is no shift to apply.
        return 0.0;// no displacement reported
    }

    /**
     * Bring the height dimension into range of the image.
     *
     * @param   userBounds  real bounds of the image
     * @param   minY        lowest value of y handles
     * @param   maxY        highest value of y handles
     * @return  always 0.0
     */
    protected double adjustHeight(URectangle userBounds, double minY, double maxY) {
        // The same margins as adjustWidth: 0.01 from the top and 0.02 short of the full height.
        double lowY = 0.01;
        double highY = userBounds.getHeight() - 0.02;

        double newMinY = maxY;
        double newMaxY = minY;
        for (int i = 0; i <= MEASURE_RIGHT; i++) {
            UPoint tempPt = mHandles[i].getUserPoint();
            if (tempPt.y <= lowY) {
                mHandles[i].setUserPoint(tempPt.x, lowY);
                newMinY = lowY;
            } else if (tempPt.y < newMinY) {
                newMinY = tempPt.y;
            }

            if (tempPt.y >= highY) {
                mHandles[i].setUserPoint(tempPt.x, highY);
                newMaxY = highY;
            } else if (tempPt.y > newMaxY) {
                newMaxY = tempPt.y;
            }
        }
        return 0.0;// no displacement reported
    }

    /**
     * Derive the locations of the unmovable line handles.
     * The main line is clipped to the drawing panel bounds.
     */
    protected void setDerived() {
        // Main Line
        UPoint lineLeft = mHandles[LINE_LEFT].getUserPoint();
        UPoint lineRight = mHandles[LINE_RIGHT].getUserPoint();

        URectangle imageBoundary = getDrawingModel().getDrawingPanelUBoundary();
        // Clipping to the drawing panel makes the guide line span the visible area, even when the
        // two line handles sit close together.
        ULine line = new ULine(lineLeft, lineRight).clippedLine(imageBoundary);
        UPoint clippedLeft = line.getStartPoint();
        UPoint clippedRight = line.getEndPoint();

        mHandles[GUIDE_LINE_LEFT].setUserPoint(clippedLeft);
        mHandles[GUIDE_LINE_RIGHT].setUserPoint(clippedRight);

        // The perpendicular feet are taken on the clipped line, the same line that is drawn as the
        // guide.
        mHandles[PERP_LEFT].setUserPoint(line.closestPoint(mHandles[MEASURE_LEFT].getUserPoint()));
        mHandles[PERP_RIGHT].setUserPoint(line.closestPoint(mHandles[MEASURE_RIGHT].getUserPoint()));
        //Position of measurement text
        mHandles[DIFF_MEASURE_POS]
            .setUserPoint(
                Geometry.midPoint(
                    mHandles[PERP_LEFT].getUserPoint(),
                    mHandles[PERP_RIGHT].getUserPoint()));

        // DIFF_MEASURE_POS keeps the midpoint of the feet unless the label block below moves it.
        // That block only runs in AP and PA views.
        XrayView currentViewType = getView().getCurrentXrayView();
        // Text only present/valid in AP and PA views
        if ((mDiffLabel != null) &&
            ((currentViewType == XrayView.AP)|| (currentViewType == XrayView.PA))) {
            // figure out length
            ULine measurementLine = line.parallelThroughPoint(new UPoint(100.0, 100.0));

            // Both distances go to the same parallel line, and only their difference is kept.
            double length = measurementLine.distance(mHandles[MEASURE_RIGHT].getUserPoint());
            double lengthLeft = measurementLine.distance(mHandles[MEASURE_LEFT].getUserPoint());

            // AP takes right minus left and PA takes left minus right. For example, with right 30
            // and left 22, AP gives 8 and PA gives -8, before conversion to mm.
            if (currentViewType == XrayView.AP)
                length -= lengthLeft;
            else 
                length = lengthLeft - length; // PA

            // mVal keeps the sign and is in mm. The label shows only the rounded magnitude.
            mVal = mHandles[DIFF_MEASURE_POS].getScaling().usrToMm(length);

            DDimension dVector = new DDimension(mDiffLabel.getLabelSize());
            // Half the label size plus 10 on each axis keeps the text clear of the line end. For
            // example, a 60×20 label gives 40×20, an offset of about 44.7 before conversion to
            // user units.
            dVector.width = (dVector.width /2) + 10;
            dVector.height = (dVector.height /2) + 10;

            Scaling scale = mHandles[DIFF_MEASURE_POS].getScaling();
            UDimension uVector = scale.iDTransform(dVector);
            double offs = uVector.getLength();
            double addVal = Math.round(mVal);
            // The coordinates to place the text appropriate for left and right
            // as needed
            UPoint point = Geometry.midPoint(lineLeft, lineRight);
            // leftVect lies past the LINE_RIGHT end and rightVect lies past the LINE_LEFT end,
            // each offs away along the line direction.
            UPoint leftVect =
                Geometry.getPolarPoint(
                    lineRight,
                    Geometry.angle(lineLeft, lineRight),
                    offs);
            UPoint rightVect =
                Geometry.getPolarPoint(
                    lineLeft,
                    Geometry.angle(lineRight, lineLeft),
                    offs);

            // Depending on +/-, place the text on correct side and correct wording
            if (addVal > 0) {
                // The side is picked from both the sign and the view, so PA puts the text at the
                // opposite end to AP for the same sign.
                mHandles[DIFF_MEASURE_POS].setUserPoint(
                        (currentViewType == XrayView.AP)? leftVect: rightVect);
                mDiffLabel.setForcedText(Measurements.formatValue(addVal, 1, true));
                mDiffLabel.setToolTipText(mResBundle.getString("Length_in_mm_that_the"));
            } else if(addVal < 0) {
                mHandles[DIFF_MEASURE_POS].setUserPoint((currentViewType == XrayView.AP)?
                                                              rightVect: leftVect);
                mDiffLabel.setForcedText(Measurements.formatValue(-addVal, 1, true));
                mDiffLabel.setToolTipText(mResBundle.getString("Length_in_mm_that_the1"));
            } else {
                mHandles[DIFF_MEASURE_POS].setUserPoint(point);
                mDiffLabel.setForcedText(Measurements.formatValue(0.0, 1, true));
                mDiffLabel.setToolTipText( mResBundle.getString("Limbs_same_length"));
            }
        }
    }

   /**
     * Called to update the DisplayLocation bounds of the <tt>Boundary</tt> so that
     * terminationPoints, handle labels, and anything else that needs to be updated before
     * the next mouse click can be.
     * @return the Boundary for this Figure
     */
    protected Boundary updateBounds() {
        // update measurement text
        setDerived();
        // Bounds for the three elements
        Boundary bnd = new Boundary();

    // First line Bounds
        GeneralPath gp = new GeneralPath();
        // setDerived has just run, so the derived handles used here are current.
        DPoint startPt = mHandles[MEASURE_LEFT].getDisplayPoint();
        gp.moveTo((float) startPt.x, (float) startPt.y);
        startPt = mHandles[PERP_LEFT].getDisplayPoint();
        gp.lineTo((float) startPt.x, (float) startPt.y);
        // get the bounding box of the shape
        bnd.addShape(STROKE_FACTORY.createStrokedShape(gp));

    // Second line Bounds
        gp = new GeneralPath();
        startPt = mHandles[MEASURE_RIGHT].getDisplayPoint();
        gp.moveTo((float) startPt.x, (float) startPt.y);
        startPt = mHandles[PERP_RIGHT].getDisplayPoint();
        gp.lineTo((float) startPt.x, (float) startPt.y);
        // get the bounding box of the shape
        bnd.addShape(STROKE_FACTORY.createStrokedShape(gp));

    // Third line Bounds
        gp = new GeneralPath();
        startPt = mHandles[GUIDE_LINE_LEFT].getDisplayPoint();
        gp.moveTo((float) startPt.x, (float) startPt.y);
        startPt = mHandles[GUIDE_LINE_RIGHT].getDisplayPoint();
        gp.lineTo((float) startPt.x, (float) startPt.y);
        // This shape is kept so that startBodyDrag can test hits against the main line. Hit points
        // and shapes are both in display coordinates.
        mTrLineBounds = STROKE_FACTORY.createStrokedShape(gp);
        // get the bounding box of the shape
        bnd.addShape( mTrLineBounds );

    return bnd;
    }
   
    /**
     * Called to update the flip image side
     * @param     isMeasuringLeft true if the left side is measured
     */
    protected void updateFigureFlip(boolean isMeasuringLeft) {
        mMeasuringLeft = isMeasuringLeft;
    }
    /**
     * Receive notification that the user is performing a drag.
     * Find out what is being dragged.
     */
    protected void startBodyDrag(boolean shiftDown, boolean specialDrag, int hitX, int hitY) {
        // This relies on mTrLineBounds from an earlier updateBounds call.
        if( mTrLineBounds.contains(hitX, hitY) ){
            mDraggingComponent = LINE_DRAG;
            // offset of the hit from the left line handle
            DPoint startPt = mHandles[LINE_LEFT].getDisplayPoint();
            // The offset from LINE_LEFT to where the line was grabbed is stored. continueBodyDrag
            // uses it to keep that grab point under the pointer.
            mRefVect.x =  hitX- startPt.x;
            mRefVect.y =  hitY- startPt.y;
        } else {
            // not on the main line
            mDragState = 1;
        }
    }

    /**
     * Receive notification that the user is continuing a drag.
     * Note that refVect contains the offset of the hit from the left line handle.
     *
     * @param   shiftDown   whether shift is held down
     * @param   hitX        x position of the drag
     * @param   hitY        y position of the drag
     */
    protected void continueBodyDrag(boolean shiftDown, int hitX, int hitY) {
        // The wizard is marked as manipulated on every drag, even when no line drag is active.
        setHasBeenManipulated(true);
        switch (mDraggingComponent) {
            case LINE_DRAG :
                DPoint startPt = mHandles[LINE_LEFT].getDisplayPoint();
                double dx =  hitX- startPt.x;
                double dy =  hitY- startPt.y;
                // Only the change in offset is applied. For example, grabbed 30 px right of the
                // handle and now 45 px right gives a move of 15 px.
                moveRefLine(dx - mRefVect.x, dy - mRefVect.y);
                break;
            default:
                break;
        }
    }
    /**
     * Change the point location of the handles that make the line.
     *
     * @param   dx  delta in x
     * @param   dy  delta in y
     */
    private void moveRefLine(double dx, double dy) {
        // Indices 0 and 1 are LINE_LEFT and LINE_RIGHT. Both move by the same amount, so the line
        // keeps its direction and length.
        DPoint startPt = mHandles[0].getDisplayPoint();
        mHandles[0].setDisplayPoint(startPt.x + dx, startPt.y + dy);
        startPt = mHandles[1].getDisplayPoint();
        mHandles[1].setDisplayPoint(startPt.x + dx, startPt.y + dy);
    }

}
