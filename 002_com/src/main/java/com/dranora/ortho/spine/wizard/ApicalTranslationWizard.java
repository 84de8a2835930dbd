/*
 * Builds a spine wizard that places fixed C7 and S1 vertebra widgets and two curve vertebra
 * widgets, then draws a dashed line from C7 and a line from S1 across the same vertical span. For
 * each curve widget it links the widget's handle 4 to the closest point on its chosen axis and
 * shows a distance meter midway. All handles live in the inherited mHandles array: the six fixed
 * slots below come first, and widget handles are found through getHandleIndex. The measurements
 * array is created lazily and shared by buildHandlesList, buildWidgets, buildNonWidgetFigures and
 * setDerived. buildNonWidgetFigures and setDerived read the widget fields, so buildWidgets must
 * have run first. Archiving writes the base data and then each measurement, and restoring collects
 * the measurements until restoreToAction installs them.
 */
package com.dranora.ortho.spine.wizard;

import com.pellarix.common.env.MTLDisposable;
import com.pellarix.common.util.DisposeUtils;
import com.dranora.archive.ObjectArchiveStream;
import com.dranora.archive.ObjectRestoreStream;
import com.dranora.display.api.Scaling;
import com.dranora.env.typelists.BodyAxis;
import com.dranora.env.typelists.MeasurementLaterality;
import com.dranora.env.typelists.Species;
import com.dranora.env.typelists.VertebraID;
import com.dranora.gui.propertiesdialog.ItemProperties;
import com.dranora.gui.propertiesdialog.types.VertebraIDPropertyType;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.figure.Figure;
import com.dranora.ortho.figure.LabelFigure;
import com.dranora.ortho.figure.LineFigure;
import com.dranora.ortho.figure.MeasurementPopulatedMeter;
import com.dranora.ortho.geometry.DPoint;
import com.dranora.ortho.geometry.ULine;
import com.dranora.ortho.geometry.UPoint;
import com.dranora.ortho.help.Help;
import com.dranora.ortho.help.context.HelpContext;
import com.dranora.ortho.help.context.HelpContextCategoryID;
import com.dranora.ortho.help.context.HelpContextElementID;
import com.dranora.ortho.help.context.HelpContextSectionID;
import com.dranora.ortho.overlay.Boundary;
import com.dranora.ortho.overlay.Handle;
import com.dranora.ortho.overlay.RebuildWidgetsRequest;
import com.dranora.ortho.overlay.widget.Widget;
import com.dranora.ortho.series.StaticMeasurementKey;
import com.dranora.ortho.series.TemplatingView;
import com.dranora.ortho.spine.SpineMeasurement;
import com.dranora.ortho.spine.SpineModel;
import com.dranora.ortho.spine.SpineUtils;
import com.dranora.ortho.spine.VertebraMeasure;

import java.awt.geom.GeneralPath;
import java.io.IOException;
import java.io.OptionalDataException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Observable;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * WizardAction that generates a two segment, three point line that allows for
 * the linking of a body axis to the distance of the apical vertebrae formed
 * with the aid of the apical translation axis as well as distance measurement
 * 
 */
public final class ApicalTranslationWizard extends AbstractSpineWizard {
    /**
     * Resource bundle object.
     */
    private static final OVResourceBundle mResBundle =
        OVResourceBundle.getBundle("com.dranora.ortho.spine.wizard.ResBundle");

    /**
     * The name of the wizard.
     */
    private static final String WIZARD_NAME = "Apical_Translation_Wizard";

    /**
     * The internationalized wizard name.
     */
    private static final String WIZARD_I18N_NAME = mResBundle.getString(WIZARD_NAME);

    /**
     * Slot indices into mHandles for the handles this wizard owns. Each is one more than the last,
     * so they take slots 0 to 5 and NON_WIDGET_HANDLE_COUNT is 6.
     */
    private static int C7_PLUMBLINE_ENDPOINT = 0;
    private static int S1_VERTLINE_ENDPOINT = C7_PLUMBLINE_ENDPOINT + 1;
    private static int CURVE_1_LINK_HANDLE = S1_VERTLINE_ENDPOINT + 1;
    private static int CURVE_1_METER_HANDLE = CURVE_1_LINK_HANDLE + 1;
    private static int CURVE_2_LINK_HANDLE = CURVE_1_METER_HANDLE + 1;
    private static int CURVE_2_METER_HANDLE = CURVE_2_LINK_HANDLE + 1;
    private static int NON_WIDGET_HANDLE_COUNT = CURVE_2_METER_HANDLE + 1;
    /**
     * Indexed by measurement position, so measurement 0 uses link slot 2 and meter slot 3, and
     * measurement 1 uses slots 4 and 5. With two entries each, every loop over mApicalMeasurements
     * needs that array to have at most two entries.
     */
    private static int[] CURVE_LINK_HANDLES = {
        CURVE_1_LINK_HANDLE, CURVE_2_LINK_HANDLE
    };

    private static int[] CURVE_METER_HANDLES = {
        CURVE_1_METER_HANDLE, CURVE_2_METER_HANDLE
    };

    /**
     * Key given to both default measurements, and set again on restored measurements in
     * restoreToAction.
     */
    private static String SPINE_MEASUREMENT_I18NKEY = "apical_translation";
    /**
     * Choices for each curve widget's measure property. setDerived measures from the S1 vertical
     * line when SACRAL_ONE is chosen and from the C7 plumb line otherwise.
     */
    private static VertebraID[] S1_C7_ARRAY =
        {
            VertebraID.SACRAL_ONE,
            VertebraID.CERVICAL_SEVEN
        };

    /**
     * Built by the shared helper from HUMAN, THORACIC_ONE and LUMBAR_SIX. updateCurveVertebra
     * starts each curve widget's choice list from a copy of this set, so the set itself is never
     * modified.
     */
    private static final SortedSet<VertebraID> POSSIBLE_VERTEBRAE =
        AbstractSwappableCobbWizard.initPossibleVertebra(
            Species.HUMAN,
            VertebraID.THORACIC_ONE,
            VertebraID.LUMBAR_SIX);

    /**
     * Transient widget references, set by buildWidgets and cleared in dispose. restoreToAction
     * reads them after the superclass restore.
     */
    private transient VertebraWidget mC7VertebraWidget;
    private transient VertebraWidget mS1VertebraWidget;
    private transient List<SpineMeasurement> mRequestedMeasurements;
    private transient VertebraWidget[] mCurveVertebraWidgets;
    private transient LabelFigure[] mCurveMeasureFigures;
    /**
     * True only for instances made by the no-argument constructor. It is passed to each curve
     * widget's constructor.
     */
    private transient boolean mIsRestore = false;
    /**
     * Filled in archive order by restoreObjectArchiveData, then moved into mApicalMeasurements and
     * nulled by restoreToAction. It stays null for wizards built with a view.
     */
    private List<VertebraMeasure> mRestoredApicalMeasurements;
    /**
     * Created by getApicalMeasurements or replaced on restore. It is not transient, and
     * saveObjectArchiveData writes each entry.
     */
    private VertebraMeasure[] mApicalMeasurements;

    /**
     * Public constructor.
     * 
     * @param view
     *            The templating view to be assigned to the wizard.
     */
    public ApicalTranslationWizard(TemplatingView view, int sequenceID) {
        // Passes NON_WIDGET_HANDLE_COUNT so the base class knows how many handle slots precede the
        // widget handles.
        super(WIZARD_I18N_NAME, view, NON_WIDGET_HANDLE_COUNT, sequenceID);
    }

    /**
     * This constructor should only be called in an archiving action.
     */
    public ApicalTranslationWizard() {
        // Restore path: there is no view yet, so no handle count is passed. The flag and list set
        // below are what the archive methods rely on.
        super(WIZARD_I18N_NAME);
        mIsRestore = true;
        mRestoredApicalMeasurements = new ArrayList<VertebraMeasure>();
    }

    /**
     * @see AbstractSpineWizard#buildHandlesList(boolean)
     */
    @Override
    protected final void buildHandlesList(boolean isLeft) {
        /* build line endpoint handles */
        mHandles[C7_PLUMBLINE_ENDPOINT] = new Handle(getDrawingModel());
        mHandles[S1_VERTLINE_ENDPOINT] = new Handle(getDrawingModel());

        /* user cannot manipulate points */
        mHandles[C7_PLUMBLINE_ENDPOINT].setInteractive(false);
        // Both endpoints are non-interactive and drawn as arrow heads, because setDerived
        // recomputes their positions on every update.
        mHandles[C7_PLUMBLINE_ENDPOINT].setDisplayStyle(Handle.ARROW_HEAD_STYLE);
        mHandles[S1_VERTLINE_ENDPOINT].setInteractive(false);
        mHandles[S1_VERTLINE_ENDPOINT].setDisplayStyle(Handle.ARROW_HEAD_STYLE);

        // Called for its side effect of creating mApicalMeasurements, so that the length read in
        // the next line is never taken from a null field.
        getApicalMeasurements();
        for (int i = 0; i < mApicalMeasurements.length; i++) {
            mHandles[CURVE_LINK_HANDLES[i]] = new Handle(getDrawingModel());
            // Link and meter handles start hidden. setDerived positions them, and the link lines
            // and label figures are anchored to them.
            mHandles[CURVE_LINK_HANDLES[i]].setVisible(false);
            mHandles[CURVE_METER_HANDLES[i]] = new Handle(getDrawingModel());
            mHandles[CURVE_METER_HANDLES[i]].setVisible(false);
        }
    }

    @Override
    protected void buildNonWidgetFigures() {
        // Dashed line from the slot that the C7 widget maps its handle 4 to, ending at the plumb
        // endpoint handle. It dereferences mC7VertebraWidget, so buildWidgets must already have
        // run.
        LineFigure c7PlumbLine =
            new LineFigure(
                mC7VertebraWidget.getHandleIndex(4),
                C7_PLUMBLINE_ENDPOINT,
                Figure.DASHED_STYLE);
        mFigureList.addFigure(c7PlumbLine);

        // The S1 line is drawn with style value 2 instead of the dashed style used for C7.
        LineFigure s1VertLine =
            new LineFigure(
                mS1VertebraWidget.getHandleIndex(4),
                S1_VERTLINE_ENDPOINT,
                2);
        mFigureList.addFigure(s1VertLine);

        // Records each requested measurement so that dispose can withdraw exactly these requests
        // from the spine model.
        mRequestedMeasurements = new ArrayList<SpineMeasurement>();

        TemplatingView view = getView();
        SpineModel spineModel = SpineUtils.getSpineModel(view);

        /* Requests the measurements and adds the meters and link lines */
        getApicalMeasurements();
        mCurveMeasureFigures = new LabelFigure[mApicalMeasurements.length];
        for (int i = 0; i < mCurveMeasureFigures.length; i++) {
            VertebraMeasure vertebraMeasure = mApicalMeasurements[i];
            SpineMeasurement spineMeasurement =
                vertebraMeasure.getSpineMeasurement();
            // Registers the measurement with the view's spine model. dispose later removes it
            // using the list it is added to here.
            spineModel.addMeasurementRequest(spineMeasurement, view);
            mRequestedMeasurements.add(spineMeasurement);

            // The meter label sits at the measurement's meter handle and shows the value the spine
            // model holds for that measurement key, as bilateral.
            mCurveMeasureFigures[i] =
                new LabelFigure(
                    CURVE_METER_HANDLES[i],
                    new MeasurementPopulatedMeter(
                        spineMeasurement.getMeasurementKey(),
                        MeasurementLaterality.BILATERAL,
                        view));
            mFigureList.addFigure(mCurveMeasureFigures[i]);

            // Link line from the curve widget's handle 4 to the point on the axis that setDerived
            // computes.
            LineFigure curveLinkLine =
                new LineFigure(
                    mCurveVertebraWidgets[i].getHandleIndex(4),
                    CURVE_LINK_HANDLES[i]);
            mFigureList.addFigure(curveLinkLine);
        }
    }

    /**
     * @see AbstractSpineWizard#buildWidgets()
     */
    @Override
    protected final List<Widget> buildWidgets() {

        TemplatingView view = getView();
        /* build all vertebra arrays */
        Set<VertebraID> curveMeasureableVertebraeSet = new TreeSet<VertebraID>();
        // Starts from every vertebra ID for the series' species. The TreeSet keeps the IDs sorted,
        // so the choice list below is in ID order.
        curveMeasureableVertebraeSet.addAll(SpineUtils.getAllVertebraIDs(view.getSeries().getSpeciesType()));
        Iterator<VertebraID> iterator = curveMeasureableVertebraeSet.iterator();
        // Keeps only IDs whose type is 102 or 103. Removal goes through the iterator so the set
        // can be changed while it is walked.
        while (iterator.hasNext()) {
            VertebraID vid = iterator.next();
            int vertebraType = vid.getType();
            if ( (vertebraType != 102) &&
                (vertebraType != 103)) {
                iterator.remove();
            }
        }
        // NOT_SET is added after filtering so that a curve widget can always be left unassigned.
        curveMeasureableVertebraeSet.add(VertebraID.NOT_SET);

        VertebraID[] curveMeasureableVertebraeArray =
            new VertebraID[curveMeasureableVertebraeSet.size()];
        curveMeasureableVertebraeSet.toArray(curveMeasureableVertebraeArray);

        RebuildWidgetsRequest rwr = getRebuildWidgetsRequest();
        HelpContext wizardHelpContext = getHelpContext();
        List<Widget> widgets = new ArrayList<Widget>();

        /* build C7 widget */
        mC7VertebraWidget = new BasicVertebraWidget(VertebraID.CERVICAL_SEVEN, view);
        mC7VertebraWidget.setRebuildWidgetsRequest(rwr);
        ItemProperties c7Props = mC7VertebraWidget.getProperties();
        // The ID entry is made non-editable so this widget stays on C7. The S1 widget below is
        // locked the same way.
        c7Props.setEditable(VertebraWidgetProperties.ENTRY_KEY_VERTEBRA_ID, false, false);
        mC7VertebraWidget.setHelpContext(Help.getContextInstance(
            wizardHelpContext.getCategoryID(),
            wizardHelpContext.getSectionID(),
            HelpContextElementID.VERTEBRA_C7));
        widgets.add(mC7VertebraWidget);

        /* build S1 widget */
        mS1VertebraWidget = new BasicVertebraWidget(VertebraID.SACRAL_ONE, view, 2);
        mS1VertebraWidget.setRebuildWidgetsRequest(rwr);
        ItemProperties s1Props = mS1VertebraWidget.getProperties();
        s1Props.setEditable(VertebraWidgetProperties.ENTRY_KEY_VERTEBRA_ID, false, false);
        mS1VertebraWidget.setHelpContext(Help.getContextInstance(
            wizardHelpContext.getCategoryID(),
            wizardHelpContext.getSectionID(),
            HelpContextElementID.VERTEBRA_S1));
        widgets.add(mS1VertebraWidget);

        /* build one curve widget per apical measurement */
        mApicalMeasurements = getApicalMeasurements();
        mCurveVertebraWidgets = new VertebraWidget[mApicalMeasurements.length];
        for (int i = 0; i < mCurveVertebraWidgets.length; i++) {
            VertebraMeasure apicalMeasurement = mApicalMeasurements[i];
            // Index 1 of the measured IDs and of the default positions belongs to the curve
            // vertebra. Index 0 holds the reference axis vertebra, as updateCurveVertebra writes
            // them.
            mCurveVertebraWidgets[i] =
                new BasicVertebraWidget(apicalMeasurement.getMeasuredVertebraIDs()[1], view, mIsRestore);
            mCurveVertebraWidgets[i].setDefaultPosition(apicalMeasurement.getDefaultPosition()[1]);
            mCurveVertebraWidgets[i].setOffSetDefaultPosition(true);
            mCurveVertebraWidgets[i].setHelpContext(Help.getContextInstance(
                wizardHelpContext.getCategoryID(),
                wizardHelpContext.getSectionID(),
                HelpContextElementID.VERTEBRA_APICAL));
            mCurveVertebraWidgets[i].setRebuildWidgetsRequest(rwr);
            ItemProperties thoracolumbarProps = mCurveVertebraWidgets[i].getProperties();
            // The initial choice list is every type 102 or 103 ID plus NOT_SET.
            // updateCurveVertebra later narrows it to exclude the other curve widget's vertebra.
            thoracolumbarProps.setEntry(VertebraWidgetProperties.ENTRY_KEY_VERTEBRA_ID, curveMeasureableVertebraeArray, false);
            thoracolumbarProps.addEntry(VertebraWidgetProperties.ENTRY_KEY_VERTEBRA_MEASURE, true);
            // sets the widget to dependant upon the axis that is being rendered
            // for measurement
            thoracolumbarProps.setEntry(VertebraWidgetProperties.ENTRY_KEY_VERTEBRA_MEASURE, S1_C7_ARRAY, false);
            thoracolumbarProps.setEntry(VertebraWidgetProperties.ENTRY_KEY_VERTEBRA_MEASURE, apicalMeasurement.getMeasuredVertebraIDs()[0]);
            widgets.add(mCurveVertebraWidgets[i]);
            // Observing the widget routes its changes to update(), which calls
            // updateCurveVertebra.
            mCurveVertebraWidgets[i].addObserver(this);
        }

        return widgets;
    }

    /**
     * @see AbstractSpineWizard#updateBounds()
     */
    @Override
    protected Boundary updateBounds() {
        // Runs setDerived first so that the endpoint handles read below hold current positions.
        setDerived();

        DPoint c7PlumbEndpoint = mHandles[C7_PLUMBLINE_ENDPOINT].getDisplayPoint();
        DPoint s1VerticalLineEndpoint =
            mHandles[S1_VERTLINE_ENDPOINT].getDisplayPoint();

        DPoint c7Centroid =
            mHandles[mC7VertebraWidget.getHandleIndex(4)].getDisplayPoint();
        DPoint s1Centroid =
            mHandles[mS1VertebraWidget.getHandleIndex(4)].getDisplayPoint();

        // Two separate subpaths (each starts with moveTo) for the S1 and C7 lines, stroked into a
        // shape. Curve link lines are not part of the path; only the curve widgets' own boundaries
        // are added.
        GeneralPath gp = new GeneralPath();

        /* add S1 line bounds */
        gp.moveTo((float) s1VerticalLineEndpoint.getX(), (float) s1VerticalLineEndpoint.getY());
        gp.lineTo((float) s1Centroid.getX(), (float) s1Centroid.getY());

        /* add C7 line bounds */
        gp.moveTo((float) c7PlumbEndpoint.getX(), (float) c7PlumbEndpoint.getY());
        gp.lineTo((float) c7Centroid.getX(), (float) c7Centroid.getY());

        Boundary boundary = new Boundary(STROKE_FACTORY.createStrokedShape(gp));

        boundary.addBoundary(mC7VertebraWidget.getBoundary());
        boundary.addBoundary(mS1VertebraWidget.getBoundary());

        for (int i = 0; i < mCurveVertebraWidgets.length; i++) {
            boundary.addBoundary(mCurveVertebraWidgets[i].getBoundary());
        }

        return boundary;
    }

    /**
     * @see AbstractSpineWizard#setDerived()
     */
    @Override
    protected void setDerived() {
        // The C7 anchor is the C7 widget's handle 4. The S1 anchor is the midpoint of the S1
        // widget's handles 0 and 1.
        UPoint c7Centroid =
            mHandles[mC7VertebraWidget.getHandleIndex(4)].getUserPoint();
        UPoint inferiorLeftPoint =
            mHandles[mS1VertebraWidget.getHandleIndex(0)].getUserPoint();
        UPoint inferiorRightPoint =
            mHandles[mS1VertebraWidget.getHandleIndex(1)].getUserPoint();
        UPoint s1Centroid = inferiorLeftPoint.midPoint(inferiorRightPoint);

        /* figure out the default line positions */
        UPoint theorericalPlumbLineEnd =
            new UPoint(c7Centroid.getX(), s1Centroid.getY());
        UPoint theorericalVerticalLineEnd =
            new UPoint(s1Centroid.getX(), c7Centroid.getY());

        UPoint plumbDrawTo =
            c7Centroid.extend(theorericalPlumbLineEnd, 0.65);
        UPoint verticalLineDrawTo =
            s1Centroid.extend(theorericalVerticalLineEnd, 0.65);

        // Both midpoints share the y value (c7.y+s1.y)/2, so their distance is just the x gap
        // between C7 and S1. In the example above it is 4, so the lines count as separate. A gap
        // under 0.001 means the two lines coincide, and the endpoints are then hidden.
        UPoint plumbCrossPoint = c7Centroid.midPoint(theorericalPlumbLineEnd);
        UPoint verticalLineCrossPoint =
            s1Centroid.midPoint(theorericalVerticalLineEnd);
        /* if the lines cross, set the endpoints to the crossing point and hide them */
        if (plumbCrossPoint.distance(verticalLineCrossPoint) < 0.001) {
            mHandles[C7_PLUMBLINE_ENDPOINT].setVisible(false);
            mHandles[S1_VERTLINE_ENDPOINT].setVisible(false);
            mHandles[C7_PLUMBLINE_ENDPOINT].setUserPoint(plumbCrossPoint);
            mHandles[S1_VERTLINE_ENDPOINT].setUserPoint(verticalLineCrossPoint);
        }
        else {
            mHandles[C7_PLUMBLINE_ENDPOINT].setVisible(true);
            mHandles[S1_VERTLINE_ENDPOINT].setVisible(true);
            mHandles[C7_PLUMBLINE_ENDPOINT].setUserPoint(plumbDrawTo);
            mHandles[S1_VERTLINE_ENDPOINT].setUserPoint(verticalLineDrawTo);
        }
        // Full-length axes from anchor to theoretical end. They, not the shortened drawn lines,
        // are used for the closest-point projection.
        ULine c7PlumbAxis = new ULine(c7Centroid, theorericalPlumbLineEnd);
        ULine s1VerticalAxis = new ULine(s1Centroid, theorericalVerticalLineEnd);

        /* Calculates the link points and sets meter values */
        TemplatingView view = getView();
        Scaling scaling = view.getScaling();
        SpineModel spineModel = SpineUtils.getSpineModel(view);
        for (int i = 0; i < mApicalMeasurements.length; i++) {
            VertebraMeasure vertebraMeasure = mApicalMeasurements[i];
            // Reads each widget's chosen axis on every call. SACRAL_ONE selects the S1 axis; C7,
            // NOT_SET or any other value keeps the plumb axis.
            VertebraID curveVertebraAxis =
                VertebraIDPropertyType.getValue(
                    mCurveVertebraWidgets[i].getProperties(),
                    VertebraWidgetProperties.ENTRY_KEY_VERTEBRA_MEASURE);
            UPoint curveCentroid =
                mHandles[mCurveVertebraWidgets[i].getHandleIndex(4)].getUserPoint();
            ULine curveMeasureAxis = c7PlumbAxis;
            if (curveVertebraAxis == VertebraID.SACRAL_ONE) {
                curveMeasureAxis = s1VerticalAxis;
            }
            UPoint curveLink = curveMeasureAxis.closestPoint(curveCentroid);

            // The meter sits halfway along the link. Example: centroid (30,40) and link (10,40)
            // put the meter at (20,40).
            UPoint curveMeterPoint = curveCentroid.midPoint(curveLink);

            mHandles[CURVE_LINK_HANDLES[i]].setUserPoint(curveLink);
            mHandles[CURVE_METER_HANDLES[i]].setUserPoint(curveMeterPoint);

            // A default value is computed only when the calibrated status equals 3. Otherwise the
            // measurement keeps whatever default it already had.
            if (scaling.getCalibratedStatus() == 3) {

                double defaultCurveMeasurement =
                    scaling.usrToMm(curveCentroid.distance(curveLink));

                // The distance is negated when the centroid lies right of its link point, and
                // negated again for orientation 101 or 103. Example: centroid x 30, link x 10 and
                // a distance of 20 mm give -20, which becomes +20 under orientation 101.
                if (curveCentroid.getX() > curveLink.getX()) {
                    defaultCurveMeasurement = -defaultCurveMeasurement;
                }

                int spineOrientation = SpineUtils.convertOrientation(view.getCurrentXrayView());

                // correct for body axis
                boolean distanceNeedsNegating =
                    spineOrientation == 101 ||
                        spineOrientation == 103;

                if (distanceNeedsNegating) {
                    defaultCurveMeasurement = -defaultCurveMeasurement;
                }

                // set the meter
                mApicalMeasurements[i].setDefaultMeasurementValue(defaultCurveMeasurement);
            }
            // The recalculation runs for every measurement, whether or not a new default was set
            // above.
            spineModel.recalculateMeasurement(vertebraMeasure.getSpineMeasurement(), view);
        }

        // The endpoint display angles are opposite right angles, so the arrow heads on the two
        // lines point in opposite directions.
        mHandles[S1_VERTLINE_ENDPOINT].setDisplayAngle(Figure.RIGHT_ANGLE);
        mHandles[C7_PLUMBLINE_ENDPOINT].setDisplayAngle(-Figure.RIGHT_ANGLE);
    }

    /**
     * @see AbstractSpineWizard#update(Observable, Object)
     */
    @Override
    public void update(Observable obs, Object object) {
        /* if the object being observed is any of the curve vertebra widgets */
        if (Arrays.asList(mCurveVertebraWidgets).contains(object)) {
            updateCurveVertebra();
        }

        super.update(obs, object);
    }

    /**
     * Updates the measured vertebrae of each apical measurement from its curve
     * widget and restricts each widget's vertebra choices to those not used by
     * the other curve widgets.
     */
    private void updateCurveVertebra() {

        for (int i = 0; i < mApicalMeasurements.length; i++) {
            VertebraMeasure vertebraMeasure = mApicalMeasurements[i];
            VertebraID curveVertebraAxis =
                VertebraIDPropertyType.getValue(
                    mCurveVertebraWidgets[i].getProperties(),
                    VertebraWidgetProperties.ENTRY_KEY_VERTEBRA_MEASURE);
            VertebraID[] measuredCurveVertebras =
                vertebraMeasure.getMeasuredVertebraIDs();
            // Writes the chosen axis into index 0 and the widget's vertebra into index 1 of the
            // array from getMeasuredVertebraIDs, then hands that array back to the measurement.
            measuredCurveVertebras[0] = curveVertebraAxis;
            measuredCurveVertebras[1] = mCurveVertebraWidgets[i].getVertebraID();
            mApicalMeasurements[i].setMeasuredVertebra(measuredCurveVertebras);

            /* build set of available vertebra IDs */
            SortedSet<VertebraID> availableVIDSet = new TreeSet<VertebraID>(POSSIBLE_VERTEBRAE);
            for (int j = 0; j < mApicalMeasurements.length; j++) {
                /* do not effect this property list */
                if (j != i) {
                    /* remove vertebra ID from other widget list */
                    VertebraID vidForOtherCurveWidget = mCurveVertebraWidgets[j].getVertebraID();
                    availableVIDSet.remove(vidForOtherCurveWidget);
                }
            }
            // Added after the removals so NOT_SET stays available even when another widget is on
            // NOT_SET.
            availableVIDSet.add(VertebraID.NOT_SET);

            VertebraID[] availableVIDs = new VertebraID[availableVIDSet.size()];
            availableVIDSet.toArray(availableVIDs);

            mCurveVertebraWidgets[i].getProperties().setEntry(
                VertebraWidgetProperties.ENTRY_KEY_VERTEBRA_ID,
                availableVIDs,
                true);
        }

        /* Mark action dirty */
        setChanged();
    }

    /**
     * Method invoked when the Action is being removed from the model.
     * 
     * @see com.dranora.ortho.WizardAction#dispose()
     */
    @Override
    public void dispose() {
        // remove the action's measurement requests from the spine model
        TemplatingView view = getView();
        // Requests are withdrawn only when the list, the view and the spine model all exist. The
        // list is then nulled, so a second dispose skips this block.
        if (mRequestedMeasurements != null && view != null) {
            SpineModel spineModel = SpineUtils.getSpineModel(view);
            if (spineModel != null) {
                Iterator<SpineMeasurement> measurementIterator =
                    mRequestedMeasurements.iterator();
                while (measurementIterator.hasNext()) {
                    SpineMeasurement measurement =
                        measurementIterator.next();
                    spineModel.removeMeasurementRequest(measurement, view);
                }
                mRequestedMeasurements.clear();
                mRequestedMeasurements = null;
            }
        }
        // The superclass dispose runs before the widgets are disposed. The fields are nulled
        // afterwards so they are not reused.
        super.dispose();
        DisposeUtils.dispose(new MTLDisposable[] { mC7VertebraWidget, mS1VertebraWidget });
        mC7VertebraWidget = null;
        mS1VertebraWidget = null;

        // Curve widgets and meter label figures are disposed as whole arrays through the shared
        // utility.
        DisposeUtils.disposeArray(mCurveVertebraWidgets);
        mCurveVertebraWidgets = null;
        DisposeUtils.disposeArray(mCurveMeasureFigures);
        mCurveMeasureFigures = null;
    }

    /**
     * @see com.dranora.ortho.spine.wizard.AbstractWizard#getNonWidgetHandleCount()
     */
    @Override
    protected final int getNonWidgetHandleCount() {
        // The same six fixed slots that the constructor passes to the superclass.
        return NON_WIDGET_HANDLE_COUNT;
    }

    /**
     * @see WizardAction#getAppropriateAxis()
     */
    @Override
    public BodyAxis[] getAppropriateAxis() {
        // The wizard is offered for the sagittal body axis only.
        return BodyAxis.SAGITTAL.getSingletonArray();
    }

    /**
     * @see com.dranora.ortho.WizardAction#getHelpContext()
     */
    @Override
    public final HelpContext getHelpContext() {
        // The help category and section are fixed. Widget help contexts reuse these IDs with their
        // own element IDs.
        return Help.getContextInstance(
            HelpContextCategoryID.SPINE_WIZARDS,
            HelpContextSectionID.APICAL_TRANSLATION_PA);
    }

    @Override
    public String toString() {
        // Returns the untranslated name, not the localized one.
        return WIZARD_NAME;
    }

    /**
     * Creates two default measurements on first call: the first referenced to C7 and the second to
     * S1, each with its curve vertebra NOT_SET. Later calls return the same array until
     * restoreToAction replaces it.
     */
    private VertebraMeasure[] getApicalMeasurements() {
        if (mApicalMeasurements == null) {
            mApicalMeasurements =
                new VertebraMeasure[] {
                    new VertebraMeasure(
                        StaticMeasurementKey.LCSVLPLUMB_SPINE_MKEY,
                        new VertebraID[] { VertebraID.CERVICAL_SEVEN, VertebraID.NOT_SET },
                        new int[] { 101, 101 },
                        new VertebraID[] { VertebraID.CERVICAL_SEVEN, VertebraID.THORACIC_NOT_SET },
                        SpineMeasurement.HORIZONTAL_DISTANCE,
                        SPINE_MEASUREMENT_I18NKEY),
                    new VertebraMeasure(
                        StaticMeasurementKey.TCSVLPLUMB_SPINE_MKEY,
                        new VertebraID[] { VertebraID.SACRAL_ONE, VertebraID.NOT_SET },
                        new int[] { 100, 101 },
                        new VertebraID[] { VertebraID.SACRAL_ONE, VertebraID.LUMBAR_NOT_SET },
                        SpineMeasurement.HORIZONTAL_DISTANCE,
                        SPINE_MEASUREMENT_I18NKEY)
                };
        }
        return mApicalMeasurements;
    }

    @Override
    protected int getArchiveKey() {
        // Archive key identifying this wizard in saved data.
        return WIZ_SPINE_APICAL_TRANS_ARC;
    }

    @Override
    public void saveObjectArchiveData(ObjectArchiveStream save)
        throws IOException, ClassNotFoundException {
        // Base wizard data is written first, then each measurement in array order. Nothing extra
        // is written while the array is null.
        super.saveObjectArchiveData(save);
        if (mApicalMeasurements != null) {
            for (int i = 0; i < mApicalMeasurements.length; i++) {
                mApicalMeasurements[i].saveObjectArchive(save);
            }
        }
    }

    @Override
    public void restoreObjectArchiveData(ObjectRestoreStream restore)
        throws OptionalDataException,
            ClassNotFoundException,
            IOException {
        // Records with the measurement class ID become VertebraMeasure objects appended in read
        // order. The list exists only when the no-argument constructor was used.
        switch (restore.getClassID()) {
            case SPINE_WIZARD_MEASUREMENT_ARC:
                VertebraMeasure vertebraMeasure = restore.restoreObjectReference(new VertebraMeasure());
                mRestoredApicalMeasurements.add(vertebraMeasure);
                break;
            default :
                super.restoreObjectArchiveData(restore);
        }
    }

    @Override
    public void restoreToAction(Object view) {
        // Restored measurements replace the defaults in archive order. Each is linked back to this
        // wizard and given the shared I18N key. The list is nulled so a repeated call keeps the
        // array.
        if (mRestoredApicalMeasurements != null && !mRestoredApicalMeasurements.isEmpty()) {
            mApicalMeasurements = new VertebraMeasure[mRestoredApicalMeasurements.size()];
            for (int i = 0; i < mApicalMeasurements.length; i++) {
                mApicalMeasurements[i] = mRestoredApicalMeasurements.get(i);
                mApicalMeasurements[i].restoreToAction(this);
                mApicalMeasurements[i].setMeasurementI18NKey(SPINE_MEASUREMENT_I18NKEY);
            }
            mRestoredApicalMeasurements = null;
        }

        // The widget fields are read after the superclass restore returns, so they must be set by
        // then. Each widget then gets the current rebuild request.
        super.restoreToAction(view);
        RebuildWidgetsRequest rwr = getRebuildWidgetsRequest();
        mC7VertebraWidget.setRebuildWidgetsRequest(rwr);
        mS1VertebraWidget.setRebuildWidgetsRequest(rwr);

        for (int i = 0; i < mCurveVertebraWidgets.length; i++) {
            mCurveVertebraWidgets[i].setRebuildWidgetsRequest(rwr);
        }
    }
}
