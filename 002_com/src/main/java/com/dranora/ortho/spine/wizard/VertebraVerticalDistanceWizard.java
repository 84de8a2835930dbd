/*
 * Defines the shared behaviour of spine wizards that place a superior and an inferior vertebra
 * widget and measure the gap between them. Each widget yields a draw point. From the two draw
 * points, setDerived positions seven non-widget handles: the start and arrow end of each dashed
 * vertical line, the two crossover points joined by the horizontal meter line, and the anchor for
 * the distance label. updateBounds calls setDerived and then builds a hit area from those segments
 * plus both widget boundaries, so buildWidgets must have filled both widget fields first.
 * buildNonWidgetFigures registers the subclass measurement with the spine model, and dispose
 * removes that request.
 */
package com.dranora.ortho.spine.wizard;

import com.pellarix.common.env.MTLDisposable;
import com.pellarix.common.util.DisposeUtils;
import com.dranora.env.typelists.MeasurementLaterality;
import com.dranora.env.typelists.VertebraID;
import com.dranora.gui.propertiesdialog.ItemProperties;
import com.dranora.ortho.figure.Figure;
import com.dranora.ortho.figure.LabelFigure;
import com.dranora.ortho.figure.LineFigure;
import com.dranora.ortho.figure.MeasurementPopulatedMeter;
import com.dranora.ortho.geometry.DPoint;
import com.dranora.ortho.geometry.UPoint;
import com.dranora.ortho.help.Help;
import com.dranora.ortho.help.context.HelpContext;
import com.dranora.ortho.help.context.HelpContextElementID;
import com.dranora.ortho.overlay.Boundary;
import com.dranora.ortho.overlay.Handle;
import com.dranora.ortho.overlay.RebuildWidgetsRequest;
import com.dranora.ortho.overlay.widget.Widget;
import com.dranora.ortho.series.TemplatingView;
import com.dranora.ortho.spine.SpineMeasurement;
import com.dranora.ortho.spine.SpineModel;
import com.dranora.ortho.spine.SpineUtils;

import java.awt.geom.GeneralPath;
import java.util.ArrayList;
import java.util.List;

/**
 * Draws vertical lines from a superior and an inferior vertebra, with a horizontal meter between them.
 */
abstract class VertebraVerticalDistanceWizard extends AbstractSpineWizard {

    /**
     * Indices into mHandles for the handles this class owns; buildHandlesList, the line figures
     * and setDerived all address handles through these values.
     */
    private static int SUPERIOR_LINE_ENDPOINT = 0;
    private static int SUPERIOR_LINE_STARTPOINT = 1;
    private static int INFERIOR_LINE_STARTPOINT = 2;
    private static int INFERIOR_LINE_ENDPOINT = 3;
    private static int SUPERIOR_LINE_CROSSOVER_POINT = 4;
    private static int INFERIOR_LINE_CROSSOVER_POINT = 5;
    private static int METER_HANDLE = 6;

    /**
     * Seven handles, counting indices 0 to 6; the constructor and getNonWidgetHandleCount both
     * report this count.
     */
    private static int NON_WIDGET_HANDLE_COUNT = METER_HANDLE + 1;

    /**
     * Used by buildWidgets when getMeasurement returns null, so both widgets start with NOT_SET.
     */
    private static VertebraID [] DEFAULT_VERTEBRA_IDS = {
        VertebraID.NOT_SET,
        VertebraID.NOT_SET
    };

    private transient VertebraWidget mSuperiorVertebraWidget;
    private transient VertebraWidget mInferiorVertebraWidget;
    private transient LabelFigure mDistanceLabel;

    /**
     * Holds the measurement registered with the spine model; while it is non-null, dispose has a
     * request to remove.
     */
    private transient SpineMeasurement mRequestedPlumbMeasurement;

    protected VertebraVerticalDistanceWizard(String i18NName, TemplatingView view, int id) {
        super(i18NName, view, NON_WIDGET_HANDLE_COUNT, id);
    }

    /**
     * Constructor without a view, for subclasses that need an empty constructor.
     *
     * @param i18NName
     */
    protected VertebraVerticalDistanceWizard(String i18NName) {
        super(i18NName);
    }

    /**
     * Subclasses name the measurement; its vertebra IDs pick the widgets, its key feeds the label
     * and its point IDs drive calculateVertebraDrawPoint; buildNonWidgetFigures and buildWidgets
     * both accept null.
     */
    protected abstract SpineMeasurement getMeasurement();

    @Override
    protected final void buildHandlesList(boolean isLeft) {
        mHandles[SUPERIOR_LINE_ENDPOINT] = new Handle(getDrawingModel());
        mHandles[SUPERIOR_LINE_CROSSOVER_POINT] = new Handle(getDrawingModel());
        mHandles[SUPERIOR_LINE_STARTPOINT] = new Handle(getDrawingModel());
        mHandles[INFERIOR_LINE_STARTPOINT] = new Handle(getDrawingModel());
        mHandles[INFERIOR_LINE_CROSSOVER_POINT] = new Handle(getDrawingModel());
        mHandles[INFERIOR_LINE_ENDPOINT] = new Handle(getDrawingModel());
        // The meter handle only anchors the distance label; setDerived places it.
        mHandles[METER_HANDLE] = new Handle(getDrawingModel());

        // by default do not display these two handles
        mHandles[INFERIOR_LINE_STARTPOINT].setVisible(false);
        mHandles[SUPERIOR_LINE_STARTPOINT].setVisible(false);

        // Crossover points are never dragged directly; setDerived recomputes them from the
        // vertebra draw points.
        mHandles[INFERIOR_LINE_CROSSOVER_POINT].setVisible(false);
        mHandles[SUPERIOR_LINE_CROSSOVER_POINT].setVisible(false);

        mHandles[METER_HANDLE].setVisible(false);

        // Line ends are derived and drawn as arrowheads, so they stay visible but cannot be
        // dragged.
        mHandles[SUPERIOR_LINE_ENDPOINT].setInteractive(false);
        mHandles[INFERIOR_LINE_ENDPOINT].setInteractive(false);

        mHandles[SUPERIOR_LINE_ENDPOINT].setDisplayStyle(Handle.ARROW_HEAD_STYLE);
        mHandles[INFERIOR_LINE_ENDPOINT].setDisplayStyle(Handle.ARROW_HEAD_STYLE);

    }

    @Override
    protected void buildNonWidgetFigures() {
        // Figures take handle indices, not points, so they follow whatever positions setDerived
        // writes.
        LineFigure superiorLineDown = new LineFigure(SUPERIOR_LINE_STARTPOINT, SUPERIOR_LINE_ENDPOINT, Figure.DASHED_STYLE);
        LineFigure inferiorLineUp = new LineFigure(INFERIOR_LINE_STARTPOINT, INFERIOR_LINE_ENDPOINT, Figure.DASHED_STYLE);
        LineFigure meterLine = new LineFigure(SUPERIOR_LINE_CROSSOVER_POINT, INFERIOR_LINE_CROSSOVER_POINT, Figure.STANDARD_STYLE);

        mFigureList.addFigure(superiorLineDown);
        mFigureList.addFigure(inferiorLineUp);

        mFigureList.addFigure(meterLine);

        // Without a measurement, no request is registered and no distance label is created.
        SpineMeasurement horizontalMeasurement = getMeasurement();
        if (horizontalMeasurement != null) {
            TemplatingView view = getView();
            SpineModel sm = SpineUtils.getSpineModel(view);

            mRequestedPlumbMeasurement = horizontalMeasurement;

            // Asks the spine model to compute this measurement for the view; dispose later removes
            // the same request.
            sm.addMeasurementRequest(mRequestedPlumbMeasurement, view);

            MeasurementPopulatedMeter mpm = new MeasurementPopulatedMeter(mRequestedPlumbMeasurement.getMeasurementKey(), MeasurementLaterality.BILATERAL, view);

            // The label sits at METER_HANDLE, which setDerived puts midway between the two draw
            // points.
            mDistanceLabel = new LabelFigure(METER_HANDLE, mpm);
            mFigureList.addFigure(mDistanceLabel);
        }

    }

    @Override
    protected final List<Widget> buildWidgets() {
        HelpContext wizardHelpContext = getHelpContext();

        VertebraID [] vIDs = DEFAULT_VERTEBRA_IDS;
        SpineMeasurement spineMeasurement =  getMeasurement();

        // without a measurement the vertebra IDs stay unset
        if (spineMeasurement != null) {
            vIDs = spineMeasurement.getVertebraIDs();
        }

        //order vIDs so that vIDs[0] is the inferior and vIDs[1] the superior vertebra
        if(vIDs[0].compareBodyHeightTo(vIDs[1]) > 0) {
            VertebraID tmp = vIDs[0];
            vIDs[0]= vIDs[1];
            vIDs[1]= tmp;
        }

        RebuildWidgetsRequest rwr = getRebuildWidgetsRequest();
        TemplatingView view = getView();

        List<Widget> widgets = new ArrayList<>();

        mSuperiorVertebraWidget = new BasicVertebraWidget(vIDs[1], view);
        mSuperiorVertebraWidget.setRebuildWidgetsRequest(rwr);

        // A vertebra fixed by the measurement gets its ID entry made non-editable; a NOT_SET
        // widget keeps the entry as created.
        if(vIDs[1] != VertebraID.NOT_SET) {
            ItemProperties props = mSuperiorVertebraWidget.getProperties();
            props.setEditable(VertebraWidgetProperties.ENTRY_KEY_VERTEBRA_ID, false, false);
        }

        // use the wizard's help category and section
        mSuperiorVertebraWidget.setHelpContext(Help.getContextInstance(wizardHelpContext.getCategoryID(), wizardHelpContext.getSectionID(), HelpContextElementID.VERTEBRA_SUPERIOR));
        widgets.add(mSuperiorVertebraWidget);


        // The inferior widget gets style 2 only when it is SACRAL_ONE; every other vertebra,
        // NOT_SET included, gets style 0.
        int vertebraStyle = (vIDs[0] == VertebraID.SACRAL_ONE) ? 2 : 0;

        mInferiorVertebraWidget = new BasicVertebraWidget(vIDs[0], view, vertebraStyle);
        mInferiorVertebraWidget.setRebuildWidgetsRequest(rwr);

        if(vIDs[0] != VertebraID.NOT_SET) {
            ItemProperties props = mInferiorVertebraWidget.getProperties();
            props.setEditable(VertebraWidgetProperties.ENTRY_KEY_VERTEBRA_ID, false, false);
        }

        // use the wizard's help category and section
        mInferiorVertebraWidget.setHelpContext(Help.getContextInstance(wizardHelpContext.getCategoryID(), wizardHelpContext.getSectionID(), HelpContextElementID.VERTEBRA_INFERIOR));
        widgets.add(mInferiorVertebraWidget);

        return widgets;
    }

    @Override
    protected Boundary updateBounds() {
        setDerived(); // recompute the derived handle positions first
        DPoint superiorEndpoint = mHandles[SUPERIOR_LINE_ENDPOINT].getDisplayPoint();
        DPoint inferiorEndpoint = mHandles[INFERIOR_LINE_ENDPOINT].getDisplayPoint();

        DPoint superiorStartPoint = mHandles[SUPERIOR_LINE_STARTPOINT].getDisplayPoint();
        DPoint inferiorStartPoint = mHandles[INFERIOR_LINE_STARTPOINT].getDisplayPoint();

        DPoint superiorXpoint = mHandles[SUPERIOR_LINE_CROSSOVER_POINT].getDisplayPoint();
        DPoint inferiorXpoint = mHandles[INFERIOR_LINE_CROSSOVER_POINT].getDisplayPoint();

        // Three separate segments; each moveTo starts a new subpath so the lines are not joined to
        // each other.
        GeneralPath gp = new GeneralPath();

        // draw the inferior line
        gp.moveTo((float) inferiorEndpoint.getX(), (float) inferiorEndpoint.getY());
        gp.lineTo((float) inferiorStartPoint.getX(), (float) inferiorStartPoint.getY());

        // draw the superior line
        gp.moveTo((float) superiorEndpoint.getX(), (float) superiorEndpoint.getY());
        gp.lineTo((float) superiorStartPoint.getX(), (float) superiorStartPoint.getY());
        
        // draw the meter
        gp.moveTo((float) inferiorXpoint.getX(), (float) inferiorXpoint.getY());
        gp.lineTo((float) superiorXpoint.getX(), (float) superiorXpoint.getY());

        // Stroking the path gives the thin segments an area that can be hit; the widget outlines
        // are then merged in.
        Boundary boundary = new Boundary(STROKE_FACTORY.createStrokedShape(gp));
        boundary.addBoundary(mSuperiorVertebraWidget.getBoundary());
        boundary.addBoundary(mInferiorVertebraWidget.getBoundary());

        return boundary;
    }
    
    @Override
    protected void setDerived() {
        // Both widgets must exist, so buildWidgets has to run before this.
        UPoint superiorDrawPoint = calculateVertebraDrawPoint(mSuperiorVertebraWidget);
        UPoint inferiorDrawPoint = calculateVertebraDrawPoint(mInferiorVertebraWidget);
         
        UPoint verticalMiddle = superiorDrawPoint.midPoint(inferiorDrawPoint);

        // Each vertical line aims at the other vertebra's height, e.g. superior (10,20) and
        // inferior (30,100) give targets (10,100) and (30,20).
        UPoint superiorTheoreticalEndpoint = new UPoint(superiorDrawPoint.getX(), inferiorDrawPoint.getY());
        UPoint inferiorTheoreticalEndpoint = new UPoint(inferiorDrawPoint.getX(), superiorDrawPoint.getY());

        // end of the vertical line drawn from the superior point
        UPoint superiorDrawTo = superiorDrawPoint.extend(superiorTheoreticalEndpoint, 0.65);

        // end of the vertical line drawn from the inferior point
        UPoint inferiorDrawTo = inferiorDrawPoint.extend(inferiorTheoreticalEndpoint, 0.65);

        // Continuing the example, the crossovers are (10,60) and (30,60), so the meter runs level
        // at the middle height, and the label anchor is (20,60).
        UPoint superiorCrossPoint = superiorDrawPoint.midPoint(superiorTheoreticalEndpoint);
        UPoint inferiorCrossPoint = inferiorDrawPoint.midPoint(inferiorTheoreticalEndpoint);

        mHandles[SUPERIOR_LINE_STARTPOINT].setUserPoint(superiorDrawPoint);
        mHandles[INFERIOR_LINE_STARTPOINT].setUserPoint(inferiorDrawPoint);

        mHandles[METER_HANDLE].setUserPoint(verticalMiddle);

        mHandles[SUPERIOR_LINE_CROSSOVER_POINT].setUserPoint(superiorCrossPoint);
        mHandles[INFERIOR_LINE_CROSSOVER_POINT].setUserPoint(inferiorCrossPoint);

        // the cross points coincide: hide the line ends
        if(superiorCrossPoint.distance(inferiorCrossPoint) < 0.001) {
            mHandles[SUPERIOR_LINE_ENDPOINT].setVisible(false);
            mHandles[INFERIOR_LINE_ENDPOINT].setVisible(false);

            mHandles[SUPERIOR_LINE_ENDPOINT].setUserPoint(superiorCrossPoint);
            mHandles[INFERIOR_LINE_ENDPOINT].setUserPoint(inferiorCrossPoint);
        } else {
            mHandles[SUPERIOR_LINE_ENDPOINT].setVisible(true);
            mHandles[INFERIOR_LINE_ENDPOINT].setVisible(true);

            mHandles[SUPERIOR_LINE_ENDPOINT].setUserPoint(superiorDrawTo);
            mHandles[INFERIOR_LINE_ENDPOINT].setUserPoint(inferiorDrawTo);
        }

        // The two arrowheads get opposite angles, one for each line's direction.
        mHandles[INFERIOR_LINE_ENDPOINT].setDisplayAngle(Figure.RIGHT_ANGLE);
        mHandles[SUPERIOR_LINE_ENDPOINT].setDisplayAngle(-Figure.RIGHT_ANGLE);
    }

    @Override
    public void dispose() {
        TemplatingView view = getView();
        // The request is only removed when both the view and its spine model are available;
        // clearing the field keeps a second dispose from removing it again.
        if (mRequestedPlumbMeasurement != null && view != null) {
            SpineModel sm = SpineUtils.getSpineModel(view);
            if (sm != null) {
                sm.removeMeasurementRequest(mRequestedPlumbMeasurement, view);
                mRequestedPlumbMeasurement = null;
            }

        }

        super.dispose();

        // The widgets and label are disposed after the superclass, then cleared so stale
        // references are not reused.
        DisposeUtils.dispose(new MTLDisposable [] {mSuperiorVertebraWidget, mInferiorVertebraWidget, mDistanceLabel});
        
        mSuperiorVertebraWidget = null;
        mInferiorVertebraWidget = null;

        mDistanceLabel = null;
    }

    @Override
    protected final int getNonWidgetHandleCount() {
        // Must match the count given to the superclass constructor.
        return NON_WIDGET_HANDLE_COUNT;
    }


    private UPoint calculateVertebraDrawPoint(VertebraWidget vertebraWidget) {
        SpineMeasurement measurement = getMeasurement();
        // The measurement maps each vertebra to a point ID, which picks the handles to use; any ID
        // not listed falls back to the centroid.
        int pointID = measurement.getMeasurementPointID(vertebraWidget.getVertebraID());
        UPoint drawPoint;
        switch(pointID) {
            case 100:
                //midpoint of the handles at indices 0 and 1
                UPoint inferiorLeftPoint = mHandles[vertebraWidget.getHandleIndex(0)].getUserPoint();
                UPoint inferiorRightPoint = mHandles[vertebraWidget.getHandleIndex(1)].getUserPoint();
                drawPoint = inferiorLeftPoint.midPoint(inferiorRightPoint);
                break;
            case 110:
                //midpoint of the handles at indices 2 and 3
                UPoint superiorLeftPoint = mHandles[vertebraWidget.getHandleIndex(2)].getUserPoint();
                UPoint superiorRightPoint = mHandles[vertebraWidget.getHandleIndex(3)].getUserPoint();
                drawPoint = superiorLeftPoint.midPoint(superiorRightPoint);
                break;
            case 111:
                // pick one handle depending on the x-ray orientation
                int orientation = SpineUtils.convertOrientation(super.getView().getCurrentXrayView());
                switch (orientation) {
                    case 102:
                        drawPoint = mHandles[vertebraWidget.getHandleIndex(0)].getUserPoint();
                        break;
                    case 103:
                        drawPoint = mHandles[vertebraWidget.getHandleIndex(1)].getUserPoint();
                        break;
                default:
                    drawPoint = null;
                    assert(false);
                    break;
                }
                break;
            default:
                //the centroid point
                drawPoint = mHandles[vertebraWidget.getHandleIndex(VertebraWidget.CENTROID)].getUserPoint();
        }

        return drawPoint;
    }

    @Override
    public void restoreToAction(Object view) {
        // The request is fetched after the superclass restores, then handed to both widgets, as
        // buildWidgets did when it created them.
        super.restoreToAction(view);
        RebuildWidgetsRequest rwr = getRebuildWidgetsRequest();

        mInferiorVertebraWidget.setRebuildWidgetsRequest(rwr);
        mSuperiorVertebraWidget.setRebuildWidgetsRequest(rwr);
    }
}
