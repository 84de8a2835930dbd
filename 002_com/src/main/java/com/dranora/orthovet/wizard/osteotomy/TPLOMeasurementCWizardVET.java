/*
 * Measures the straight-line distance between two draggable handles and reports it in millimetres
 * as TPLO measurement C. When the handles are first built, the cut handle is placed on the
 * saw-blade circle, turned 20 degrees from the direction of the talus circle's center. The second
 * handle is placed from the cut handle with extend. Both handles are then mirrored for the
 * measured side. Blade key points are observed through the base class, and every blade move,
 * measurement update or bounds update calls setDerived, which snaps the cut handle back onto the
 * current blade circle.
 */
package com.dranora.orthovet.wizard.osteotomy;

import com.dranora.env.typelists.MeasurementLaterality;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.figure.LineMeterFigure;
import com.dranora.ortho.geometry.DPoint;
import com.dranora.ortho.geometry.UCircle;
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

public class TPLOMeasurementCWizardVET extends TPLOMeasurementWizardVET
{
    private static final OVResourceBundle mResBundle = OVResourceBundle.getBundle(
            "com.dranora.orthovet.wizard.osteotomy.ResBundle");

    private static final String WIZARD_NAME = "TPLO_MeasurementC_Wizard";

    private static final String WIZARD_I18N_NAME =
            mResBundle.getString(WIZARD_NAME);

    /**
     * Indices into mHandles; the line figure and the measurement both use this pair.
     */
    private static final int ARBITRARY_PT = 0;
    private static final int CUT_CLOSEST = 1;

    /**
     * Must cover both indices above, since updateFigureFlip walks every slot of mHandles.
     */
    private static final int HANDLE_COUNT = 2;

    /**
     * Constructor
     *
     * @param view       The parent view
     * @param id         The id for the wizard
     * @param laterality The laterality of the wizard
     */
    public TPLOMeasurementCWizardVET(TemplatingView view, int id,
                                 MeasurementLaterality laterality)
    {
        super(WIZARD_I18N_NAME, view, HANDLE_COUNT, id, laterality);
    }

    public TPLOMeasurementCWizardVET()
    {
        super(WIZARD_I18N_NAME);
    }

    @Override
    public String toString()
    {
        return WIZARD_NAME;
    }

    /**
     * Recomputes the measurement only when the wizard has a view. Example: with a scaling where 10
     * mm is 40 user units, handles 60 user units apart give 15 mm.
     */
    @Override
    public void updateWizardMeasurements()
    {
        TemplatingView view = getView();

        if (view != null)
        {
            // The cut handle is snapped onto the blade circle first, so the distance is taken from
            // its derived position rather than a stale one.
            setDerived();

            UPoint tub = mHandles[ARBITRARY_PT].getUserPoint();
            UPoint cut = mHandles[CUT_CLOSEST].getUserPoint();
            double measU = tub.distance(cut);
            double measM = getDrawingModel().getScaling().usrToMm(measU);

            // The label is looked up in this package's bundle under the given name key, and the
            // value is filed under this wizard's laterality.
            updateMeasurement(StaticMeasurementKey.TPLO_MEASUREMENT_C_MKEY_VET, "TPLO_measC", measM, 1, mResBundle);
       }
    }

    @Override
    public HelpContext getHelpContext()
    {
        return Help.getContextInstance(HelpContextCategoryID.PLANNING_WIZARDS, HelpContextSectionID.TPLO_MEASUREMENT_C_VET);
    }

    @Override
    protected void buildHandlesList(boolean beLeftSide)
    {
        // One centimetre expressed in user units, so the default key positions scale with the
        // image calibration.
        final double cm = getView().getScaling().mmToUsr(10.0);
        final URectangle img = getDrawingModel().getDisplayImageArea();
        final TPLODefaultPositionsVET defaults = new TPLODefaultPositionsVET(cm, img, beLeftSide);

        // Each talus location is looked up under its side-specific key name, with the default
        // position supplied alongside it.
        KeyLocations.Location cran = getDrawingModel().getKeyLocation(getKeyPoint(TALUS_CRANIAL_KEY), defaults.getTalusCranialPoint());
        KeyLocations.Location caud = getDrawingModel().getKeyLocation(getKeyPoint(TALUS_CAUDAL_KEY), defaults.getTalusCaudalPoint());
        KeyLocations.Location arc = getDrawingModel().getKeyLocation(getKeyPoint(TALUS_ARC_KEY), defaults.getTalusArcPoint());

        UPoint talusCran = cran.getPosition();
        UPoint talusCaud = caud.getPosition();
        UPoint talusArc = arc.getPosition();

        // The circle through the three talus points gives the center that the cut handle's angle
        // is aimed from.
        UCircle talus = new UCircle(talusCran, talusCaud, talusArc);
        UPoint talusCtr = talus.getCenter();

        KeyLocations.Location bladeCtrLoc = getDrawingModel().getKeyLocation(getKeyPoint(BLADE_CTR_KEY), defaults.getBladeCenterPoint());
        KeyLocations.Location bladeSizeLoc = getDrawingModel().getKeyLocation(getKeyPoint(BLADE_SIZE_KEY), defaults.getBladeSizeHandle());

        UPoint bladeCtr = bladeCtrLoc.getPosition();
        UPoint bladeSize = bladeSizeLoc.getPosition();
        // The blade radius is the distance from the blade center to the blade-size handle;
        // setDerived uses the same rule.
        double bladeRadius = bladeCtr.distance(bladeSize);

        // Example: if the talus center lies 0.50 rad from the blade center, a right-side build
        // gives 0.50 + 0.35 = 0.85 rad, and a left-side build gives 0.15 rad.
        double initAng = bladeCtr.angle(talusCtr);
        initAng += Math.toRadians(beLeftSide ? -20 : 20);

        // The cut handle starts on the blade circle at that angle.
        mHandles[CUT_CLOSEST] = new Handle(getDrawingModel(), bladeCtr.polarPoint(initAng, bladeRadius));
        mHandles[CUT_CLOSEST].setTooltip(mResBundle.getI18NString("meas_c_caudal_cut_pt"));

        UPoint cutClosest = mHandles[CUT_CLOSEST].getUserPoint();

        // The second handle is derived from the blade center and the cut point just placed, so it
        // must be created after the cut handle.
        mHandles[ARBITRARY_PT] = new Handle(getDrawingModel(), bladeCtr.extend(cutClosest, 5.0));

        mHandles[ARBITRARY_PT].setDisplayStyle(Handle.BULLSEYE_STYLE);
        mHandles[ARBITRARY_PT].setTooltip(mResBundle.getI18NString("meas_c_arbitrary_pt"));

        // Reflects both handles across the flip axis and records the side; both handles must
        // already exist.
        updateFigureFlip(beLeftSide);

        addFigures();

        // Watch the blade key points so the cut point follows the blade
        initBladeObservers(defaults);

        enforceInitialVisibility(ARBITRARY_PT, CUT_CLOSEST);

    }

    /**
     * Keeps the cut handle on the blade circle while keeping its angle around the blade center.
     * Example: a cut point 30 units from a blade of radius 25 is pulled in along the same ray to
     * 25 units.
     */
    @Override
    protected void setDerived()
    {
        TemplatingView view = getView();

        // Skipped while the series is restoring, so archived handle positions are not moved before
        // the blade key points are back in place.
        if (!view.getSeries().isRestoringInProgress())
        {
            final double cm = view.getScaling().mmToUsr(10.0);
            final URectangle img = getDrawingModel().getDisplayImageArea();
            // Uses the recorded measuring side rather than the display side to pick default
            // positions.
            final TPLODefaultPositionsVET defaults = new TPLODefaultPositionsVET(cm, img, mMeasuringLeft);

            KeyLocations.Location bladeCtrLoc = getDrawingModel().getKeyLocation(getKeyPoint(BLADE_CTR_KEY), defaults.getBladeCenterPoint());
            KeyLocations.Location bladeSizeLoc = getDrawingModel().getKeyLocation(getKeyPoint(BLADE_SIZE_KEY), defaults.getBladeSizeHandle());

            UPoint bladeCtr = bladeCtrLoc.getPosition();
            UPoint bladeSize = bladeSizeLoc.getPosition();
            double bladeRadius = bladeCtr.distance(bladeSize);

            UPoint cutCaud = mHandles[CUT_CLOSEST].getUserPoint();

            // A point on the blade center has no defined angle, so it is left where it is.
            if (!cutCaud.isCloseTo(bladeCtr))
            {
                double ang = bladeCtr.angle(cutCaud);
                mHandles[CUT_CLOSEST].setUserPoint(bladeCtr.polarPoint(ang, bladeRadius));
            }
        }
    }

    @Override
    protected Boundary updateBounds()
    {
        // Snaps first, so the bounds follow the line as it will be drawn.
        setDerived();

        Boundary bounds = new Boundary();

        DPoint tub = mHandles[ARBITRARY_PT].getDisplayPoint();
        DPoint cut = mHandles[CUT_CLOSEST].getDisplayPoint();

        GeneralPath path = new GeneralPath();
        path.moveTo((float)tub.x, (float)tub.y);
        path.lineTo((float)cut.x, (float)cut.y);

        // The line is outlined with the shared stroke, so the bounds have width around a
        // zero-width segment.
        bounds.addShape(STROKE_FACTORY.createStrokedShape(path));

        return bounds;
    }

    @Override
    protected void addFigures()
    {
        // One line-meter figure joins the two handle indices; it is added both when building and
        // when restoring.
        mFigureList.addFigure(new LineMeterFigure(ARBITRARY_PT, CUT_CLOSEST));
    }

    /**
     * Get the archive key for this wizard.
     *
     * @return The archive key.
     */
    @Override
    protected int getArchiveKey()
    {
        return VET_WIZ_TPLO_C_ARC;
    }
}
