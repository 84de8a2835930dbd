package com.dranora.ortho.figure;

import static org.junit.Assert.assertEquals;

import com.dranora.display.ImageDrawPadContents;
import com.dranora.display.api.Displayable;
import com.dranora.display.api.DrawingModel;
import com.dranora.env.typelists.MeasurementLaterality;
import com.dranora.env.typelists.XrayView;
import com.dranora.ortho.geometry.DPoint;
import com.dranora.ortho.overlay.DisplayListItem;
import com.dranora.ortho.series.MeasurementKey;
import com.dranora.ortho.series.Measurements;
import com.dranora.ortho.series.Series;
import com.dranora.ortho.toolbar.buttons.displaylistitem.AngleSettings;
import com.dranora.ortho.toolbar.buttons.displaylistitem.ToolProperties;
import com.dranora.ortho.wizard.PlanningBench;

import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class AngleMeterFigureTest {

    /**
     * The angle meter reads the angle between its two arms from handles placed on a scaled view. The angle tool
     * makes the meter on the planning view (PlanningBench) with the first arm's end at (500,300), and the crossing
     * point and the second arm's end are dragged with the mouse to (100,300) and (260,180). The screen's
     * y axis points down, so the second arm, 160 px right and 120 px up from the crossing point, makes
     * atan(120 / 160) = 36.87 degrees with the first, along the x axis. The meter, labelled, reports it.
     */
    @Test
    public void angleBetweenArmsOnScaledView() throws Exception {
        final PlanningBench bench = new PlanningBench(XrayView.AP);
        final DrawingModel model = bench.getView().getDrawingModel();
        final Measurements measurements = Series.getCurrentSeries().getMeasurements();
        final List<MeasurementKey> before = new ArrayList<MeasurementKey>(measurements.getMeasurementKeys());
        final DisplayListItem[] angle = new DisplayListItem[1];
        PlanningBench.edt(new Runnable() {
            public void run() {
                // As the view does when the angle tool is used: start and construction point.
                Displayable item = new AngleSettings().createDisplayableItem(model, new DPoint(500, 300),
                        new DPoint(300, 500), "");
                model.addItem(item);
                angle[0] = (DisplayListItem) item;
                angle[0].getProperties().setEntry(ToolProperties.LABEL, "Angle A");
            }
        });
        bench.drag(300, 500, 100, 300);  // crossing point
        bench.drag(300, 500, 260, 180);  // second arm
        PlanningBench.edt(new Runnable() {
            public void run() {
                // The view repaints after the drags, which brings the meter up to date.
                ImageDrawPadContents contents = bench.getView().getImageDrawPad().getContentsPanel();
                BufferedImage screen = new BufferedImage(1000, 1000, BufferedImage.TYPE_INT_RGB);
                Graphics g = screen.createGraphics();
                contents.getLayerPanel(contents.getTopLayer()).paintComponent(g);
                g.dispose();
            }
        });
        DPoint cross = angle[0].getHandles()[1].getDisplayPoint(), arm = angle[0].getHandles()[2].getDisplayPoint();
        assertEquals(cross + " " + arm, 0, cross.distance(new DPoint(100, 300)) + arm.distance(new DPoint(260, 180)), 0.5);

        List<MeasurementKey> added = new ArrayList<MeasurementKey>(measurements.getMeasurementKeys());
        added.removeAll(before);
        assertEquals(1, added.size());
        assertEquals(Math.toDegrees(Math.atan2(120, 160)),
                measurements.getMeasurement(added.get(0), MeasurementLaterality.NONE, bench.getView()), 1e-4);
    }

    /**
     * Arms at (-100, 10) and (-100, -10) from a crossing point at the origin lie either side of the +/-180 degree
     * wrap-around; the angle between them opens towards -x, so its bisector point, at the mean arm length, is
     * (-100.5, 0).
     */
    @Test
    public void bisectorAcrossTheAngleWrapAround() {
        DPoint mid = new AngleMeterFigure(0, 1, 2).getBisectorPoint(new DPoint(-100, 10), new DPoint(0, 0),
                new DPoint(-100, -10));
        assertEquals(-Math.hypot(100, 10), mid.x, 1e-6);
        assertEquals(0.0, mid.y, 1e-6);
    }
}
