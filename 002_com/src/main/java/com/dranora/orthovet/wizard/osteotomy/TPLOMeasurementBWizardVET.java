/*
 * Computes TPLO measurement B: the distance from the tibial tuberosity handle to a derived point
 * where a line through the tuberosity cuts the saw blade circle. The blade circle is rebuilt on
 * each pass from the blade centre and size key locations, with defaults from
 * TPLODefaultPositionsVET. setDerived moves the hidden cut handle and records whether the blade
 * was missed. updateWizardMeasurements and updateBounds both call setDerived first, so the
 * reported value, line style and drawn path all use the current cut point.
 */
package com.dranora.orthovet.wizard.osteotomy;

import com.dranora.env.typelists.MeasurementLaterality;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.figure.Figure;
import com.dranora.ortho.figure.LineFigure;
import com.dranora.ortho.figure.LineMeterFigure;
import com.dranora.ortho.geometry.DPoint;
import com.dranora.ortho.geometry.UCircle;
import com.dranora.ortho.geometry.ULine;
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
 * Displays a measurement between the tibial tuberosity and the point where a line through the
 * tuberosity, perpendicular to the cranial tibial edge, intersects the saw blade arc.
 */
public class TPLOMeasurementBWizardVET extends TPLOMeasurementWizardVET {
    private static final OVResourceBundle mResBundle = 
        OVResourceBundle.getBundle("com.dranora.orthovet.wizard.osteotomy.ResBundle");
    
    private static final String WIZARD_NAME = "TPLO_MeasurementB_Wizard";
    
    private static final String WIZARD_I18N_NAME = mResBundle.getString(WIZARD_NAME);
    
    @Override
    public String toString() { return WIZARD_NAME; }
    
    /**
     * Slots in mHandles; HANDLE_COUNT must stay one above the largest slot, because
     * enforceInitialVisibility covers slots 0 to HANDLE_COUNT - 1.
     */
    private static final int TUBEROSITY = 0;
    private static final int CUT_CLOSEST = 1;
    private static final int ROTATOR = 2;
    
    private static final int HANDLE_COUNT = 3;
    
    /**
     * True when the line through the tuberosity misses the saw blade; the measurement is then
     * hidden and reported as zero.
     */
    private boolean mMissedBlade = false;
    /**
     * Kept as a field, not just added to the figure list, so the constructor and
     * updateWizardMeasurements can switch its measure text and line style.
     */
    private LineMeterFigure mLineMeterFigure;
    
    public TPLOMeasurementBWizardVET(final TemplatingView view, final int kpbase, 
            final MeasurementLaterality laterality) {
        super(WIZARD_I18N_NAME, view, HANDLE_COUNT, kpbase, laterality);
        
        // Rebuilds the blade circle the same way setDerived does, so the starting figure state
        // matches the starting cut handle. mLineMeterFigure and mHandles[CUT_CLOSEST] are
        // dereferenced here, so both must already be set when the super constructor returns.
        double cm = getView().getScaling().mmToUsr(10);
        URectangle img = getDrawingModel().getDisplayImageArea();
        TPLODefaultPositionsVET defaults = new TPLODefaultPositionsVET(cm, img, mMeasuringLeft);
        KeyLocations.Location bladeCtrLoc = getDrawingModel().getKeyLocation(getKeyPoint(106), 
                defaults.getBladeCenterPoint());
        KeyLocations.Location bladeSizeLoc = getDrawingModel().getKeyLocation(getKeyPoint(107), 
                defaults.getBladeSizeHandle());
        UPoint bladeCtr = bladeCtrLoc.getPosition();
        UPoint bladeSize = bladeSizeLoc.getPosition();
        double bladeRadius = bladeCtr.distance(bladeSize);
        UCircle blade = new UCircle(bladeRadius, bladeCtr);
        
        // A cut point outside the blade circle starts the meter hidden and dashed, which is the
        // same look updateWizardMeasurements gives when mMissedBlade is true.
        if (!blade.pointWithin(mHandles[CUT_CLOSEST].getUserPoint())) {
            mLineMeterFigure.setMeasuresVisible(false);
            mLineMeterFigure.setStyle(Figure.DASHED_STYLE);
        }
    }
    
    /**
     * Constructor for serializable archive.
     */
    public TPLOMeasurementBWizardVET() {
        super(WIZARD_I18N_NAME);
    }
    
    /**
     * The measurement method for TPLO b
     */
    @Override
    public void updateWizardMeasurements() {
        final TemplatingView view = getView();
        if (view != null) {
            // Must run before reading the cut handle, because it moves that handle and sets
            // mMissedBlade.
            setDerived();
            
            UPoint tub = mHandles[TUBEROSITY].getUserPoint();
            UPoint cut = mHandles[CUT_CLOSEST].getUserPoint();
            double measU = tub.distance(cut);
            double measM = view.getScaling().usrToMm(measU);

            // Measures are re-shown only while the wizard is visible. The standard style is
            // restored on every call, so a dashed line does not persist after the blade is hit
            // again.
            if (isVisible()) {
                mLineMeterFigure.setMeasuresVisible(true);
            }
            
            mLineMeterFigure.setStyle(Figure.STANDARD_STYLE);
            
            // On a miss the stored value is 0.0, not the distance to the fallback crossing point.
            if (mMissedBlade) {
                measM = 0.0;
                mLineMeterFigure.setMeasuresVisible(false);
                mLineMeterFigure.setStyle(Figure.DASHED_STYLE);
            }
            
            updateMeasurement(StaticMeasurementKey.TPLO_MEASUREMENT_B_MKEY_VET, 
                    "TPLO_measB", measM, 1, mResBundle);
        }
    }
    
    /**
     * Returns the help context for this wizard.
     */
    @Override
    public HelpContext getHelpContext() {
        return Help.getContextInstance(HelpContextCategoryID.PLANNING_WIZARDS,
                HelpContextSectionID.TPLO_MEASUREMENT_B_VET);
    }
    
    /**
     * Construct handles.
     */
    @Override
    protected void buildHandlesList(final boolean beLeftSide) {
        double cm = getView().getScaling().mmToUsr(10.0);
        URectangle img = getDrawingModel().getDisplayImageArea();
        TPLODefaultPositionsVET defaults = new TPLODefaultPositionsVET(cm, img, beLeftSide);
        
        //
        // Plateau points, taken from the key locations when both are set.
        //
        
        UPoint caud, cran;
        
        // Both plateau key locations must be set, otherwise the default pair is used for both
        // points.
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
        // The default tuberosity lies at twice the plateau length from the caudal point, turned
        // 22.5 degrees off the plateau toward the side's sign. With the default 3 cm plateau (1.5
        // cm each side of the midpoint), that is 6 cm from the caudal point.
        mHandles[TUBEROSITY] = new Handle(getDrawingModel(), getKeyPoint(100), tuberosity);
        mHandles[TUBEROSITY].setDisplayStyle(Handle.PERISCOPE_STYLE);
        mHandles[TUBEROSITY].setTooltip(mResBundle.getI18NString("meas_tib_tuberosity_pt"));
        
        //
        // Cran tibia rotator handle. Always defaulted.
        //

        double shaftAng = caud.angle(mHandles[TUBEROSITY].getUserPoint()) + 
                (beLeftSide ? -Math.PI * 0.5 : Math.PI * 0.5);
        // The rotator starts a right angle off the caudal-to-tuberosity direction, at half the
        // plateau length from the tuberosity, which is 1.5 cm with the default plateau.
        mHandles[ROTATOR] = new Handle(getDrawingModel(), tuberosity.polarPoint(shaftAng, platLen * 0.5));
        mHandles[ROTATOR].setDisplayStyle(Handle.ROTATOR_STYLE);
        mHandles[ROTATOR].setTooltip(mResBundle.getI18NString("meas_b_cran_tib_pt"));
        
        //
        // Cran cut handle.  Hidden; its position is derived from the other handles.
        //

        mHandles[CUT_CLOSEST] = new Handle(getDrawingModel());
        // The cut handle is created without a position and stays hidden; setDerived gives it its
        // point.
        mHandles[CUT_CLOSEST].setVisible(false);
        
        //
        // Figures setup.
        //

        updateFigureFlip(beLeftSide);
        // Handles are filled before figures are added, because the figures refer to the
        // TUBEROSITY, ROTATOR and CUT_CLOSEST slots.
        addFigures();
        initBladeObservers(defaults);

        enforceInitialVisibility(0, HANDLE_COUNT - 1);
    }
    
    /**
     * Ensure derived values are correct.
     */
    @Override
    protected void setDerived() {
        // Unlike the A wizard, this runs even while the series is being restored.
        double cm = getView().getScaling().mmToUsr(10);
        URectangle img = getDrawingModel().getDisplayImageArea();
        TPLODefaultPositionsVET defaults = new TPLODefaultPositionsVET(cm, img, mMeasuringLeft);
        
        KeyLocations.Location bladeCtrLoc = getDrawingModel().getKeyLocation(getKeyPoint(106), 
                defaults.getBladeCenterPoint());
        KeyLocations.Location bladeSizeLoc = getDrawingModel().getKeyLocation(getKeyPoint(107), 
                defaults.getBladeSizeHandle());
        
        UPoint bladeCtr = bladeCtrLoc.getPosition();
        UPoint bladeSize = bladeSizeLoc.getPosition();
        double bladeRadius = bladeCtr.distance(bladeSize);
        UCircle blade = new UCircle(bladeRadius, bladeCtr);
        
        UPoint tub = mHandles[TUBEROSITY].getUserPoint();
        UPoint rot = mHandles[ROTATOR].getUserPoint();
        
        //
        // Orient the rotator handle along the edge from the tuberosity.
        //
        
        double edgeAng = tub.angle(rot);
        
        // Turns the rotator glyph to follow the tuberosity-to-rotator edge.
        mHandles[ROTATOR].setDisplayAngle((Math.PI * 0.5) - edgeAng);
        
        //
        // Cutter handle is where the line through the tuberosity, perpendicular to
        // the edge, cuts the saw blade; the cut closest to the rotator is used.
        //
        
        ULine perp = new ULine(tub, edgeAng + ((mMeasuringLeft) ? -Math.PI * 0.5 : Math.PI * 0.5));
        UPoint[] cuts = blade.cut(perp);
        
        // When the line crosses the circle in more than one point, the one nearest the rotator is
        // kept; for example, crossings 4 and 12 units from the rotator give the 4-unit one.
        if (cuts.length > 0) {
            UPoint shortest = cuts[0];
            
            for (int i = 1; i < cuts.length; i++) {
                final double shortestDistance = shortest.distance(rot);
                final double nextDistance = cuts[i].distance(rot);
                
                if (nextDistance < shortestDistance) {
                    shortest = cuts[i];
                }
            }
            
            mHandles[CUT_CLOSEST].setUserPoint(shortest);
            mMissedBlade = false;
        } else {
            //
            // We missed the blade, so use the crossing of the perpendicular line with the line
            // through the blade center as the cutter handle.
            //
            
            ULine blad = new ULine(bladeCtr, tub.angle(bladeCtr) + Math.PI * 0.5);
            mHandles[CUT_CLOSEST].setUserPoint(perp.crossing(blad));
            mMissedBlade = true;
        }
    }
    
    /**
     * Update boundaries.  Only draw lines.
     */
    @Override
    protected Boundary updateBounds() {
        // Refreshes the derived cut point before its display position is read.
        setDerived();
        
        Boundary bounds = new Boundary();
        
        DPoint tub = mHandles[TUBEROSITY].getDisplayPoint();
        DPoint rot = mHandles[ROTATOR].getDisplayPoint();
        DPoint cut = mHandles[CUT_CLOSEST].getDisplayPoint();
        
        GeneralPath path = new GeneralPath();
        path.moveTo((float) tub.x, (float) tub.y);
        path.lineTo((float) rot.x, (float) rot.y);
        
        // A second moveTo starts a separate segment, so the stroked path forms a V from the
        // tuberosity and not one continuous polyline.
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
        // The tuberosity-to-rotator edge is drawn dashed as a guide only; only the meter figure
        // carries the measurement.
        mFigureList.addFigure(new LineFigure(TUBEROSITY, ROTATOR, Figure.DASHED_STYLE));
        mLineMeterFigure = new LineMeterFigure(TUBEROSITY, CUT_CLOSEST);
        mFigureList.addFigure(mLineMeterFigure);
    }
    
    /**
     * Returns the archive key for this wizard.
     */
    @Override
    protected int getArchiveKey() {
        // Selects this wizard type when it is stored in or read back from an archive.
        return VET_WIZ_TPLO_B_ARC;
    }
}
