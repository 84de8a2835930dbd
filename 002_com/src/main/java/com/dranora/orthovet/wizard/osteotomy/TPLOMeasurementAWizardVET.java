package com.dranora.orthovet.wizard.osteotomy;

import com.dranora.env.typelists.MeasurementLaterality;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.figure.LineMeterFigure;
import com.dranora.ortho.geometry.DPoint;
import com.dranora.ortho.geometry.UPoint;
import com.dranora.ortho.geometry.URectangle;
import com.dranora.ortho.help.Help;
import com.dranora.ortho.help.context.HelpContext;
import com.dranora.ortho.help.context.HelpContextCategoryID;
import com.dranora.ortho.help.context.HelpContextSectionID;
import com.dranora.ortho.overlay.Boundary;
import com.dranora.ortho.overlay.Handle;
import com.dranora.ortho.series.KeyLocations;
import com.dranora.ortho.series.StaticMeasurementKey;
import com.dranora.ortho.series.TemplatingView;

import java.awt.geom.GeneralPath;

/**
 * Displays a measurement between the tip of the tibial tuberosity and a cranial cut point
 * riding on the saw blade circumference. Since this is only a measurement template, there are
 * no boundaries for the user to manipulate.
 */
public class TPLOMeasurementAWizardVET extends TPLOMeasurementWizardVET {
    private static final OVResourceBundle mResBundle = OVResourceBundle.getBundle("com.dranora.orthovet.wizard.osteotomy.ResBundle");

    private static final String WIZARD_NAME = "TPLO_MeasurementA_Wizard";

    private static final String WIZARD_I18N_NAME = mResBundle.getString(WIZARD_NAME);

    @Override
    public String toString() {
        return WIZARD_NAME;
    }

    private static final int TUBEROSITY = 0;
    private static final int CUT_CRAN = 1;

    private static final int HANDLE_COUNT = 2;

    public TPLOMeasurementAWizardVET(TemplatingView view, int kpbase, MeasurementLaterality laterality) {
        super(WIZARD_I18N_NAME, view, HANDLE_COUNT, kpbase, laterality);
    }

    /**
     * Constructor for serializable archive.
     */
    public TPLOMeasurementAWizardVET() {
        super(WIZARD_I18N_NAME);
    }

    /**
     * The measurement method for TPLO a
     */
    @Override
    public void updateWizardMeasurements() {
        TemplatingView view = getView();
        if (view != null) {
            // This moves the cut handle onto the blade circle before its distance is measured.
            setDerived();

            UPoint tub = mHandles[TUBEROSITY].getUserPoint();
            UPoint cran = mHandles[CUT_CRAN].getUserPoint();
            double measU = tub.distance(cran);
            double measM = getDrawingModel().getScaling().usrToMm(measU);

            updateMeasurement(StaticMeasurementKey.TPLO_MEASUREMENT_A_MKEY_VET, "TPLO_measA", measM, 1, mResBundle);
        }
    }
    
    /**
     * Returns the help context for this wizard.
     */
    @Override
    public HelpContext getHelpContext() {
        return Help.getContextInstance(HelpContextCategoryID.PLANNING_WIZARDS,
                HelpContextSectionID.TPLO_MEASUREMENT_A_VET);
    }

    /**
     * Construct handles.
     */
    @Override
    protected void buildHandlesList(boolean beLeftSide) {
        double cm = getView().getScaling().mmToUsr(10.0);
        URectangle img = getDrawingModel().getDisplayImageArea();
        TPLODefaultPositionsVET defaults = new TPLODefaultPositionsVET(cm, img, beLeftSide);

        //
        // Plateau points, taken from the key locations when both are set.
        //

        UPoint caud, cran;

        // Both plateau key points must be set. If either is missing, both defaults are used so the
        // pair stays consistent.
        if (getDrawingModel().isKeyLocationSet(getKeyPoint(104)) &&
                getDrawingModel().isKeyLocationSet(getKeyPoint(105))) {

            caud = getDrawingModel().getKeyLocation(getKeyPoint(104)).getPosition();
            cran = getDrawingModel().getKeyLocation(getKeyPoint(105)).getPosition();
        } else {
            caud = defaults.getPlateauCaudalPoint();
            cran = defaults.getPlateauCranialPoint();
        }

        double platAng = caud.angle(cran);
        double platLen = caud.distance(cran);

        //
        // Cran tuberosity handle. Always defaulted.
        //

        UPoint tuberosity = caud.polarPoint(platAng + (beLeftSide ? -Math.PI * 0.125 : Math.PI * 0.125), platLen * 2.0);
        // The default tuberosity lies twice the plateau length from the caudal point, 22.5 degrees
        // off the plateau direction, with the sign set by side. A 3 cm default plateau puts it 6
        // cm away.
        mHandles[TUBEROSITY] = new Handle(getDrawingModel(), getKeyPoint(100), tuberosity);
        mHandles[TUBEROSITY].setDisplayStyle(Handle.PERISCOPE_STYLE);
        mHandles[TUBEROSITY].setTooltip(mResBundle.getI18NString("meas_tib_tuberosity_pt"));

        //
        // Cran cut handle.  This is initially hidden under the tuberosity handle, but if the
        // tuberosity handle is moved away, this handle will have something to move along.
        //

        mHandles[CUT_CRAN] = new Handle(getDrawingModel(), mHandles[TUBEROSITY].getUserPoint());
        mHandles[CUT_CRAN].setTooltip(mResBundle.getI18NString("meas_a_cranial_cut_pt"));

        //
        // Figures setup.
        //

        updateFigureFlip(beLeftSide);
        addFigures();
        initBladeObservers(defaults);

        enforceInitialVisibility(0, HANDLE_COUNT - 1);
    }

    /**
     * Ensure derived values are correct.
     */
    @Override
    protected void setDerived() {
        TemplatingView view = getView();
        // While the series is restoring, no projection is done and the cut handle keeps its
        // current position.
        if (!view.getSeries().isRestoringInProgress()) {
            double cm = view.getScaling().mmToUsr(10.0);
            URectangle img = getDrawingModel().getDisplayImageArea();
            TPLODefaultPositionsVET defaults = new TPLODefaultPositionsVET(cm, img, mMeasuringLeft);

            // Blade centre and size come from key points 106 and 107, with the defaults passed as
            // fallback positions. Their distance is the blade radius.
            KeyLocations.Location bladeCtrLoc = getDrawingModel().getKeyLocation(getKeyPoint(106),
                    defaults.getBladeCenterPoint());
            KeyLocations.Location bladeSizeLoc = getDrawingModel().getKeyLocation(getKeyPoint(107),
                    defaults.getBladeSizeHandle());

            UPoint bladeCtr = bladeCtrLoc.getPosition();
            UPoint bladeSize = bladeSizeLoc.getPosition();
            double bladeRadius = bladeCtr.distance(bladeSize);

            //
            // Cranial cut must ride along blade circumference.
            //
            
            UPoint cutCran = mHandles[CUT_CRAN].getUserPoint();

            // A cut point on the centre has no direction, so it is left where it is. Otherwise it
            // keeps its angle from the centre and moves out to the radius: with centre (0,0),
            // radius 2 and cut (1,0), it ends at (2,0).
            if (!cutCran.isCloseTo(bladeCtr)) {
                double ang = bladeCtr.angle(cutCran);
                mHandles[CUT_CRAN].setUserPoint(bladeCtr.polarPoint(ang, bladeRadius));
            }
        }
    }

    /**
     * Update boundaries.  Only draw lines.
     */
    @Override
    protected Boundary updateBounds() {
        // Deriving first makes the drawn line end on the projected cut point.
        setDerived();

        Boundary bounds = new Boundary();

        DPoint tub = mHandles[TUBEROSITY].getDisplayPoint();
        DPoint cut = mHandles[CUT_CRAN].getDisplayPoint();

        GeneralPath path = new GeneralPath();
        path.moveTo((float) tub.x, (float) tub.y);
        path.lineTo((float) cut.x, (float) cut.y);
        bounds.addShape(STROKE_FACTORY.createStrokedShape(path));

        return bounds;
    }

    /**
     * Set up figures for this wizard.
     */
    @Override
    protected void addFigures() {
        mFigureList.addFigure(new LineMeterFigure(TUBEROSITY, CUT_CRAN));
    }

    /**
     * Returns the archive key for this wizard.
     */
    @Override
    protected int getArchiveKey() {
        return VET_WIZ_TPLO_A_ARC;
    }

}
