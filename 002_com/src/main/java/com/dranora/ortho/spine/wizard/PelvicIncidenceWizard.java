package com.dranora.ortho.spine.wizard;

import com.pellarix.common.env.MTLDisposable;
import com.pellarix.common.util.DisposeUtils;
import com.dranora.archive.ObjectArchiveStream;
import com.dranora.archive.ObjectRestoreStream;
import com.dranora.env.typelists.BodyAxis;
import com.dranora.env.typelists.VertebraID;
import com.dranora.gui.propertiesdialog.ItemProperties;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.figure.AngleMeterFigure;
import com.dranora.ortho.figure.Figure;
import com.dranora.ortho.figure.LineFigure;
import com.dranora.ortho.figure.MeasurementPopulatedMeter;
import com.dranora.ortho.geometry.DPoint;
import com.dranora.ortho.geometry.Geometry;
import com.dranora.ortho.geometry.ULine;
import com.dranora.ortho.geometry.UPoint;
import com.dranora.ortho.geometry.URectangle;
import com.dranora.ortho.help.Help;
import com.dranora.ortho.help.context.HelpContext;
import com.dranora.ortho.help.context.HelpContextCategoryID;
import com.dranora.ortho.help.context.HelpContextElementID;
import com.dranora.ortho.help.context.HelpContextSectionID;
import com.dranora.ortho.overlay.Boundary;
import com.dranora.ortho.overlay.Handle;
import com.dranora.ortho.overlay.RebuildWidgetsRequest;
import com.dranora.ortho.overlay.widget.BasicCircleWidget;
import com.dranora.ortho.overlay.widget.CircleWidget;
import com.dranora.ortho.overlay.widget.Widget;
import com.dranora.ortho.series.Measurements;
import com.dranora.ortho.series.StaticMeasurementKey;
import com.dranora.ortho.series.TemplatingView;
import com.dranora.ortho.spine.SpineUtils;

import java.awt.geom.GeneralPath;
import java.io.IOException;
import java.io.OptionalDataException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Wizard for pelvic incidence, pelvic tilt and sacral slope. It uses an S1 vertebra widget, a
 * femoral head circle widget and five hidden handles derived from them.
 */
public class PelvicIncidenceWizard
extends AbstractSpineWizard {

    /**
     * ResourceBundle to use for this class. This bundle contains the
     * internationalized versions of those static strings that have their
     * internationalized values set programmatically. The file is in the same
     * directory as the .class file for this class.
     */
   
    private static final OVResourceBundle mResBundle = OVResourceBundle.getBundle(
            "com.dranora.ortho.spine.wizard.ResBundle");


     /* ************************************************
     *                     STATICS
     * ************************************************ */

   
    private static final String WIZARD_NAME = "Pelvic_IncidenceWizard";
    
   
    private static final String WIZARD_I18N_NAME = mResBundle.getString(WIZARD_NAME);

    /**
     * Indices of the hidden derived handles. They occupy slots 0 to 4 of mHandles, so
     * NON_WIDGET_HANDLE_COUNT must stay one past the highest of them.
     */
    private static final int S1_CENTER = 0;
    private static final int S1_PERP = 1;
    private static final int VERTCAL_FROM_HEAD = 2;
    private static final int S1_SUPERIOR_ANTERIOR = 3;
    private static final int HORIZONTAL_FROM_S1_SA = 4;
    private static final int NON_WIDGET_HANDLE_COUNT = 5;

    /**
     * Typical radius in Millimeters of femoral head.
     */
    private static final double DEFAULT_HEAD_RADIUS_MM = 20.0;


    /* ************************************************
     *                 NON-PERSISTED DATA
     * ************************************************ */

    /**
     * Widget for the superior sacral vertebra.
     */
    private transient VertebraWidget mS1Widget;

    /**
     * Widget for the femoral head circle.
     */
    private transient CircleWidget mCircleWidget;

    /**
     * The side this wizard represents.
     */
    private transient boolean mIsLeft;

    /**
     * Value is true if the S1 widget handles should be initially placed at
     * their default locations, i.e. when the spine model is still empty.
     */
    private transient boolean mInitiallyPostionS1 = true;

    /**
     * Sacral slope meter
     */
    private transient AngleMeterFigure mSacralSlope;


    /* ************************************************
     *            WIZARD PERSISTENT PROPERTIES
     * ************************************************ */
  
    /**
     * True once the sacral slope meter has been hidden for a zero slope.
     */
    private boolean mHasSacralSlopeAngleChanged;

    /* ************************************************
     *                 CONSTRUCTORS
     * ************************************************ */

    /**
     * Constructor required to create a new painter instance.
     */
    public PelvicIncidenceWizard(TemplatingView view, int laterality) {

        super(WIZARD_I18N_NAME,
              view,
              NON_WIDGET_HANDLE_COUNT,
              laterality);

        this.mHasSacralSlopeAngleChanged = false;
        
        // This reads mCircleWidget and mS1Widget, so both must already be built by the time super
        // returns.
        updateWizardMeasurements();
    }

    
    /**
     * Constructor required to restore from a binary file.
     */
    public PelvicIncidenceWizard() {

        // This does not recompute measurements; restored state comes from
        // restoreObjectArchiveData.
        super(WIZARD_I18N_NAME);
    }

    /**
     * Recalculates the pelvic incidence, pelvic tilt and sacral slope and
     * stores them in the view's measurements.
     */
    @Override
    protected void updateWizardMeasurements() {

        TemplatingView view = getView();

        if (view != null) {

            // Handle 3 of the circle widget is the femoral head centre. The other three are rim
            // points.
            UPoint head = mHandles[mCircleWidget.getHandleIndex(3)].getUserPoint();
            UPoint s1mid = mHandles[S1_CENTER].getUserPoint();
            UPoint perp = mHandles[S1_PERP].getUserPoint();
            // Only the direction of these one-unit offsets matters to the angle functions, not
            // their length.
            UPoint vertFromCircle = new UPoint(head.x, head.y + 1);
            UPoint s1SuperiorLeft = mHandles[mS1Widget.getHandleIndex(0)].getUserPoint();
            UPoint s1SuperiorRight = mHandles[mS1Widget.getHandleIndex(1)].getUserPoint();

            // By default the left S1 point is taken as anterior
            UPoint s1superiorAnterior = s1SuperiorLeft;
            UPoint s1superiorPosterior = s1SuperiorRight;
            UPoint horizReference = new UPoint(s1superiorAnterior.x - 1, s1superiorAnterior.y);
            double sacralSlope = Geometry.clockwiseAngle(
                                     s1superiorPosterior,
                                     s1superiorAnterior,
                                     horizReference);
            // This is negated so the tilt has the sign used for reporting when orientation is not
            // 103.
            double pelvicTilt = -Geometry.clockwiseAngle(s1mid, head, vertFromCircle);

            // For orientation 103 the right S1 point is anterior and the angles are mirrored
            int spineOrientation = SpineUtils.convertOrientation(view.getCurrentXrayView());
            // Both angles are recomputed with the anterior and posterior points swapped, and the
            // horizontal reference mirrored to +x.
            if(spineOrientation == 103) {
                s1superiorAnterior = s1SuperiorRight;
                s1superiorPosterior = s1SuperiorLeft;
                horizReference = new UPoint(s1superiorAnterior.x + 1, s1superiorAnterior.y);
                sacralSlope = -Geometry.clockwiseAngle(
                                     s1superiorPosterior,
                                     s1superiorAnterior,
                                     horizReference);
                pelvicTilt = -pelvicTilt;
            }
        
        // Hide the sacral slope meter the first time the slope is zero;
        // show it again once the slope is non-zero.
        if (Geometry.closeTo(sacralSlope, 0.0)){
            // The meter is removed only while the flag is false, so a zero slope hides it once.
            // Later zero slopes leave it as it is until a save resets the flag.
            if(!mHasSacralSlopeAngleChanged){
            mFigureList.removeFigure(mSacralSlope);
            mHasSacralSlopeAngleChanged = true;
            }
        } else {
            // The contains check avoids adding the same meter twice on repeated non-zero updates.
            if(!mFigureList.contains(mSacralSlope)){
                mFigureList.addFigure(mSacralSlope);
            }
        }

            // Pelvic incidence is the unsigned angle at the S1 midpoint, between the femoral head
            // centre and the sacral perpendicular.
            double pelvicIncidence = Geometry.angle(head, s1mid, perp);

            boolean uncal = uncalSpace();
            Measurements m = view.getMeasurements();
            // The angles are computed in radians and stored in degrees, all three under this
            // wizard's laterality.
            m.addMeasurement(
                StaticMeasurementKey.PELVIC_INCIDENCE_MKEY,
                getLaterality(),
                view,
                mResBundle.getString("Pelvic_Incidence"),
                Math.toDegrees(pelvicIncidence),
                uncal,
                3);
            m.addMeasurement(
                StaticMeasurementKey.PELVIC_TILT_MKEY,
                getLaterality(),
                view,
                mResBundle.getString("Pelvic_Tilt"),
                Math.toDegrees(pelvicTilt),
                uncal,
                3);
            m.addMeasurement(
                StaticMeasurementKey.SACRAL_SLOPE_MKEY,
                getLaterality(),
                view,
                mResBundle.getString("Sacral_Slope"),
                Math.toDegrees(sacralSlope),
                uncal,
                3);
        }
    }

    /**
     * Changes local variable isLeft to match this wizard's owner.
     *
     * @param  isLeft  the wizard owner's IS_LEFT status as a boolean
     */
    @Override
    protected void updateFigureFlip(boolean isLeft) {

        mIsLeft = isLeft;
    }

    /**
     * Places the femoral head and S1 handles at their default locations and
     * creates the hidden derived handles.
     */
    @Override
    protected final void buildHandlesList(boolean isLeft) {

        // This is set first because getKeyPoint below chooses its keys from mIsLeft.
        mIsLeft = isLeft;
        URectangle imgRect = getDrawingModel().getDisplayImageArea();

        // default femoral head centre at one fifth of the image area
        UPoint headCtr = new UPoint(
                imgRect.getX() + (imgRect.getWidth() / 5.0),
                imgRect.getY() + (imgRect.getHeight() / 5.0));

        // radius scaling factor
        TemplatingView view = getView();
        // Default head radius is 20 mm in user units. The three rim points sit this far from the
        // centre.
        double headR = view.getScaling().mmToUsr(DEFAULT_HEAD_RADIUS_MM);

        // Set acetabular cup rim locations.
        Handle femHead1 = mHandles[mCircleWidget.getHandleIndex(0)];
        Handle femHead2 = mHandles[mCircleWidget.getHandleIndex(1)];
        Handle femHead3 = mHandles[mCircleWidget.getHandleIndex(2)];
        // The rim points lie at 0, PI and PI/2 around the centre, which is enough to define the
        // circle. For a 1000 x 800 image area at the origin the centre is (200, 160).
        femHead1.setKeyLocation(getKeyPoint(0), headCtr.polarPoint(0, headR));
        femHead2.setKeyLocation(getKeyPoint(1), headCtr.polarPoint(Math.PI, headR));
        femHead3.setKeyLocation(getKeyPoint(2), headCtr.polarPoint(Math.PI / 2, headR));

        // Set femoral head center (does not rely on the acetabular cup size).
        Handle femHeadCenter = mHandles[mCircleWidget.getHandleIndex(3)];
        // The centre gets no explicit location here.
        femHeadCenter.setKeyLocation(getKeyPoint(3), null);

        // Initially place the sacral base endpoints one femoral head diameter
        // apart around the image centre
        if (mInitiallyPostionS1) {

            UPoint midImage = imgRect.getCenter();
            UPoint midSacrum = new UPoint(midImage.x, midImage.y);

            int s1HandleA = mS1Widget.getHandleIndex(0);
            // Each endpoint lies headR from the image centre, so they are 2 * headR apart, which
            // is 40 mm by default. Laterality decides which handle goes on which side.
            mHandles[s1HandleA].setUserPoint(midSacrum.polarPoint(isLeft ? (0) : Math.PI, headR));

            int s1HandleB = mS1Widget.getHandleIndex(1);
            mHandles[s1HandleB].setUserPoint(midSacrum.polarPoint(isLeft ? (Math.PI) : 0, headR));
        }

        // derived handles -- hidden.
        mHandles[S1_CENTER] = new Handle(getDrawingModel());
        mHandles[S1_PERP] = new Handle(getDrawingModel());
        mHandles[VERTCAL_FROM_HEAD] = new Handle(getDrawingModel());
        mHandles[HORIZONTAL_FROM_S1_SA] = new Handle(getDrawingModel());
        // Copy of the anterior S1 superior point, set in setDerived()
        mHandles[S1_SUPERIOR_ANTERIOR] = new Handle(getDrawingModel());

        mHandles[S1_CENTER].setVisible(false);
        mHandles[S1_PERP].setVisible(false);
        mHandles[VERTCAL_FROM_HEAD].setVisible(false);
        mHandles[HORIZONTAL_FROM_S1_SA].setVisible(false);
        mHandles[S1_SUPERIOR_ANTERIOR].setVisible(false);

        // Mark this wizard as manipulated.
        setHasBeenManipulated(true);
    }


    /* ************************************************
     *                 OVERRIDES
     * ************************************************ */

    /**
     * (1) Construct this wizard's widgets. (2) Make the S1 vertebra
     * identifier non-editable.
     *
     * @return the widgets for this wizard
     */
    @Override
    protected List<Widget> buildWidgets() {

        TemplatingView view = getView();

        // True when the spine model holds no S1 yet
        mInitiallyPostionS1 = !SpineUtils.getSpineModel(view).contains(view, VertebraID.SACRAL_ONE);

        // Circular Widgets
        mCircleWidget = new BasicCircleWidget( 
                "FemoralHead", mResBundle.getString("Femoral_head"));
        mCircleWidget.setTransparency(0.05f, 1.0f);

        // vertebra Widget
        mS1Widget = new BasicVertebraWidget(VertebraID.SACRAL_ONE, view, 2);

        // remove identifier modification allowance
        ItemProperties infProps = mS1Widget.getProperties();
        // The vertebra ID of this widget stays S1.
        infProps.setEditable(
            VertebraWidgetProperties.ENTRY_KEY_VERTEBRA_ID,
            false,
            false);

        // assure that this gets set
        RebuildWidgetsRequest rwr = getRebuildWidgetsRequest();
        mS1Widget.setRebuildWidgetsRequest(rwr);

        HelpContext wizardHelpContext = getHelpContext();
        mS1Widget.setHelpContext(Help.getContextInstance(
                wizardHelpContext.getCategoryID(),
                wizardHelpContext.getSectionID(),
                HelpContextElementID.VERTEBRA_S1));
        mCircleWidget.setHelpContext(Help.getContextInstance(
                wizardHelpContext.getCategoryID(),
                wizardHelpContext.getSectionID(),
                HelpContextElementID.FEMORAL_HEAD));

        List<Widget> widgets = new ArrayList<>();

        widgets.add(mS1Widget);
        widgets.add(mCircleWidget);

        // Callers receive a read-only view of the widget list.
        return Collections.unmodifiableList(widgets);
    }

    /**
     * Recalculates the derived handles and determines the boundary of the
     * widgets and of the lines from the sacral perpendicular through the S1
     * centre to the femoral head centre.
     *
     * @return Boundary determined from the location of the handles
     */
    @Override
    protected Boundary updateBounds() {

        // Modify the derived handles based upon the user-specified values
        setDerived();

        // The derived handles must be current before their display points are read below.
        Boundary bounds = new Boundary();

        bounds.addBoundary(mS1Widget.getBoundary());
        bounds.addBoundary(mCircleWidget.getBoundary());

        DPoint sacrumPerp = mHandles[S1_PERP].getDisplayPoint();
        DPoint sacrumCtr = mHandles[S1_CENTER].getDisplayPoint();
        DPoint circleCenter = mHandles[mCircleWidget.getHandleIndex(3)].getDisplayPoint();
        GeneralPath gp = new GeneralPath();

        gp.moveTo((float) sacrumPerp.getX(), (float) sacrumPerp.getY());
        gp.lineTo((float) sacrumCtr.getX(), (float) sacrumCtr.getY());
        gp.lineTo((float) circleCenter.getX(), (float) circleCenter.getY());
        // Stroking gives the thin perpendicular and head lines an area, so they count toward the
        // boundary.
        bounds.addShape(STROKE_FACTORY.createStrokedShape(gp));
        
        return bounds;
    }

    /**
     * Determine new point locations for the derived handles within this wizard
     * using data from the *user* handles.
     */
    @Override
    protected void setDerived() {

        // find sacral base.
        UPoint s1Left     = mHandles[mS1Widget.getHandleIndex(0)].getUserPoint();
        UPoint s1Right    = mHandles[mS1Widget.getHandleIndex(1)].getUserPoint();
        UPoint sMid       = s1Left.midPoint(s1Right);

        // Distance from the sacral base midpoint to the femoral head centre.
        UPoint headCenter = mHandles[mCircleWidget.getHandleIndex(3)].getUserPoint();
        // This distance scales the reference handles, so the reference lines grow with the
        // drawing. For a distance of 50 the horizontal handle sits 50 to the side and the vertical
        // one 90 along +y.
        double headToS1Distance = sMid.distance(headCenter);
        
        // Create horizontal handle for tilt and sacral slope
        TemplatingView view = getView();
        int spineOrientation = SpineUtils.convertOrientation(view.getCurrentXrayView());
        
        // 3 S1_SUPERIOR_ANTERIOR and 4 HORIZONTAL_FROM_S1_SA
        // =================================================
        // horizontal reference from the anterior S1 point
        if(spineOrientation != 103) {
            // Outside orientation 103 the left S1 point is used here and the reference runs toward -x.
            // In orientation 103 the right point is used and it runs toward +x.
            mHandles[S1_SUPERIOR_ANTERIOR].setUserPoint(s1Left);
            UPoint toTheLeft = 
                new UPoint(s1Left.x - headToS1Distance, s1Left.y);
            mHandles[HORIZONTAL_FROM_S1_SA ].setUserPoint(toTheLeft);
        } else {
            mHandles[S1_SUPERIOR_ANTERIOR].setUserPoint(s1Right);
            UPoint toTheRight = 
                new UPoint(s1Right.x + headToS1Distance, s1Right.y);
            mHandles[HORIZONTAL_FROM_S1_SA ].setUserPoint(toTheRight);
        }

        // 2 Vertical from the femoral head centre
        // ======================================
        // head centre + 1.8 times the distance between the head centre and
        // the S1 centre
        UPoint aboveHeadCenter = new UPoint(
            headCenter.x, 
            headCenter.y  + headToS1Distance * 1.8);
        // The factor 1.8 makes the vertical reference 1.8 times the head to S1 distance.
        mHandles[VERTCAL_FROM_HEAD ].setUserPoint(aboveHeadCenter);

        // 0 Derived S1_CENTER -- midpoint between S1 sacral base points.
        mHandles[S1_CENTER].setUserPoint(sMid);
        // 1 Derived S1_PERP --- perpendicular to sacral base
        // ====================
        if (!s1Left.isCloseTo(s1Right)) {

            // skipped when the S1 points coincide, as no perpendicular exists
            UPoint plumbAxis = s1Left.rotateBy(sMid, -(Math.PI / 2));
            ULine plumbLine = new ULine(sMid, plumbAxis);
            // The perpendicular is drawn 100 mm long from the S1 midpoint.
            double perpLen = getDrawingModel().getScaling().mmToUsr(100);
            UPoint plumbBottom = plumbLine.extend(sMid, perpLen);
            mHandles[S1_PERP].setUserPoint(plumbBottom);
        }

       
    }

    /**
     * Build non-widget figures for this wizard.
     */
    @Override
    protected void buildNonWidgetFigures() {

        // The LineFigure and AngleMeterFigure arguments are handle indices, not points.
        LineFigure perp = new LineFigure(S1_CENTER, S1_PERP);
        perp.setStyle(Figure.DASHED_STYLE);
        mFigureList.addFigure(perp);

        // Now make the pelvic incidence angle meter
       
        int circleCenterHandleIndex = mCircleWidget.getHandleIndex(3);
        LineFigure toHead = new LineFigure(S1_CENTER, circleCenterHandleIndex);
        mFigureList.addFigure(toHead);
        TemplatingView view = getView();
        MeasurementPopulatedMeter mpmPelvicIncidence = 
            new MeasurementPopulatedMeter(
            StaticMeasurementKey.PELVIC_INCIDENCE_MKEY, mLaterality, view);
        AngleMeterFigure pelvicIncidence = new AngleMeterFigure(
            circleCenterHandleIndex, S1_CENTER, S1_PERP, mpmPelvicIncidence);
        mFigureList.addFigure(pelvicIncidence);

        MeasurementPopulatedMeter mpmPelvicTilt = 
            new MeasurementPopulatedMeter(
            StaticMeasurementKey.PELVIC_TILT_MKEY, mLaterality, view);
        AngleMeterFigure pelvicTilt = new AngleMeterFigure(
            S1_CENTER, circleCenterHandleIndex, VERTCAL_FROM_HEAD, mpmPelvicTilt);
        mFigureList.addFigure(pelvicTilt);

        MeasurementPopulatedMeter mpmSacralSlope = 
            new MeasurementPopulatedMeter(
            StaticMeasurementKey.SACRAL_SLOPE_MKEY, mLaterality, view);
        // The sacral slope meter is kept in a field so updateWizardMeasurements and
        // saveObjectArchive can remove it, re-add it and test whether it is present.
        mSacralSlope = new AngleMeterFigure(S1_CENTER, 
            S1_SUPERIOR_ANTERIOR, HORIZONTAL_FROM_S1_SA, mpmSacralSlope);
        mFigureList.addFigure(mSacralSlope);

        LineFigure horizontalReferenceLine = 
                new LineFigure(S1_SUPERIOR_ANTERIOR, HORIZONTAL_FROM_S1_SA);
        horizontalReferenceLine.setStyle(Figure.DASHED_STYLE);
        mFigureList.addFigure(horizontalReferenceLine);

        LineFigure verticalReferenceLine = 
                new LineFigure(circleCenterHandleIndex, VERTCAL_FROM_HEAD);
        verticalReferenceLine.setStyle(Figure.DASHED_STYLE);
        mFigureList.addFigure(verticalReferenceLine);
   
    }

    /**
     * Disposes of this wizard's widgets.
     */
    @Override
    public void dispose() {

        // Both widget fields are null after this, so measurements, bounds and restoreToAction must
        // not run on a disposed wizard.
        DisposeUtils.dispose(new MTLDisposable[]{mS1Widget, mCircleWidget});
        mS1Widget = null;
        mCircleWidget = null;
    }

    /**
     * Return the number of handles that are not part of a physical widget.
     *
     * @return integer indicating the number of non-widget handles
     */
    @Override
    protected final int getNonWidgetHandleCount() {

        return NON_WIDGET_HANDLE_COUNT;
    }

    @Override
    public BodyAxis[] getAppropriateAxis() {

        return BodyAxis.TRANSVERSE.getSingletonArray();
    }

    @Override
    public final HelpContext getHelpContext() {

        return Help.getContextInstance(HelpContextCategoryID.SPINE_WIZARDS, HelpContextSectionID.PELVIC_INCIDENCE);
    }

    /**
     * Returns the appropriate key for the specified circle widget handle
     * depending on the side which this wizard represents.
     *
     * @param circleWidgetHandleKey the circle widget handle key to retrieve.
     *
     * @return the key point
     *
     * @throws IllegalArgumentException when an invalid acetabular cup handle is
     * provided.
     */
    private String getKeyPoint(int circleWidgetHandleKey) {

        // Keys depend on side. Any index outside 0 to 3 throws.
        switch (circleWidgetHandleKey) {

            case 0:
                return mIsLeft ? "AcetabularCupRefALeft" : "AcetabularCupRefARight";
            case 1:
                return mIsLeft ? "AcetabularCupRefBLeft" : "AcetabularCupRefBRight";
            case 2:
                return mIsLeft ? "AcetabularCupRefCLeft" : "AcetabularCupRefCRight";
            case 3:
                return mIsLeft ? "FemoralHeadCtrLeft" : "FemoralHeadCtrRight";
            default:
                throw new IllegalArgumentException("Unsupported handle number");
        }
    }

    /* ***************************************************
     *  BINARY FILE QUANTIZATION and RESTORATION METHODS
     *************************************************** */
    /**
     * Returns the key used to match the object archive stream with this class
     * on restoration.
     *
     * @return the unique binary value used for quantizing this class
     */
    @Override
    protected int getArchiveKey() {

        // This must differ from other wizards' keys and must not change, or saved files no longer
        // restore into this class.
        return WIZ_SPINE_PELVIC_INCIDENCE_ARC;
    }

      /**
     * Executes operations after an undo or redo of "restore to action" that
     * requires special handling. In this case, widget rebuild operations.
     *
     * @param view the View
     */
    @Override
    public void restoreToAction(Object view) {

        super.restoreToAction(view);

        // assure that this gets set
        RebuildWidgetsRequest rwr = getRebuildWidgetsRequest();

        // This relies on mS1Widget existing when the undo or redo is applied.
        mS1Widget.setRebuildWidgetsRequest(rwr);
    }

    /**
     * Resets the sacral slope flag when the sacral slope meter is not shown,
     * then saves this painter.
     *
     * @param  save                        the ObjectArchiveStream to use for
     * this painter class type
     *
     * @throws IOException
     * @throws ClassNotFoundException
     */
    @Override
    public void saveObjectArchive(ObjectArchiveStream save)
        throws IOException, ClassNotFoundException {

        // A hidden meter clears the flag before saving, so a restored wizard hides the meter again
        // on its next zero slope.
        if(!mFigureList.contains(mSacralSlope)){
            mHasSacralSlopeAngleChanged = false;
        }
        super.saveObjectArchive(save);
    }

    /**
     * Method to write the properties that are specific to this class.
     *
     * @param  save                        the ObjectArchiveStream to use for
     * this painter class type
     *
     * @throws IOException
     * @throws ClassNotFoundException
     */
    @Override
    public void saveObjectArchiveData(ObjectArchiveStream save)
        throws IOException, ClassNotFoundException {

        super.saveObjectArchiveData(save);

        // The tag 6552 must match the case in restoreObjectArchiveData.
        save.writeBoolean(mHasSacralSlopeAngleChanged, PELVIC_INCIDENCE_SACRAL_HAS_MOVED);
    }

    /**
     * Method to read the properties that are specific to this class.
     *
     * @param  restore                     the ObjectRestoreStream to use for
     * this painter class type
     *
     * @throws OptionalDataException
     * @throws ClassNotFoundException
     * @throws IOException
     */
    @Override
    public void restoreObjectArchiveData(ObjectRestoreStream restore)
        throws OptionalDataException, ClassNotFoundException, IOException {

        switch (restore.getClassID()) {

            case PELVIC_INCIDENCE_SACRAL_HAS_MOVED:
                this.mHasSacralSlopeAngleChanged = restore.readBoolean();
                break;

            default:
                // Unrecognised tags are passed to the superclass, which handles the inherited
                // properties.
                super.restoreObjectArchiveData(restore);
        }
    }

}
