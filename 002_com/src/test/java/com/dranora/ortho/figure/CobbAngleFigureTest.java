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
import com.dranora.ortho.toolbar.buttons.displaylistitem.CobbAngleSettings;
import com.dranora.ortho.toolbar.buttons.displaylistitem.ToolProperties;
import com.dranora.ortho.wizard.PlanningBench;

import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class CobbAngleFigureTest {

    /**
     * The Cobb angle is the acute angle between the two end-plate lines, whichever way each line was drawn.
     * The Cobb angle tool makes the meter on the planning view (PlanningBench) from (100,300) and its other
     * handles are dragged with the mouse: line A runs (100,300)-(300,260), rising 40 px over 200 px, and line B
     * (300,560)-(100,500), falling 60 px over 200 px (drawn right to left), so by hand
     * atan(40 / 200) + atan(60 / 200) = 11.31 + 16.70 = 28.01 degrees. The meter, labelled, reports it.
     */
    @Test
    public void cobbAngleIsTheAcuteAngleBetweenEndPlates() throws Exception {
        final PlanningBench bench = new PlanningBench(XrayView.AP);
        final DrawingModel model = bench.getView().getDrawingModel();
        final Measurements measurements = Series.getCurrentSeries().getMeasurements();
        final List<MeasurementKey> before = new ArrayList<MeasurementKey>(measurements.getMeasurementKeys());
        final DisplayListItem[] cobb = new DisplayListItem[1];
        PlanningBench.edt(new Runnable() {
            public void run() {
                // As the view does when the Cobb angle tool is used: line A's start, the other handles at
                // the second point.
                Displayable item = new CobbAngleSettings().createDisplayableItem(model, new DPoint(100, 300),
                        new DPoint(700, 700), "");
                model.addItem(item);
                cobb[0] = (DisplayListItem) item;
                cobb[0].getProperties().setEntry(ToolProperties.LABEL, "Cobb A");
            }
        });
        int[][] ends = { { 300, 260 }, { 300, 560 }, { 100, 500 } };  // handles 1 to 3
        for (int[] end : ends) {
            bench.drag(700, 700, end[0], end[1]);
        }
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
        for (int i = 0; i < ends.length; i++) {
            DPoint end = cobb[0].getHandles()[i + 1].getDisplayPoint();
            assertEquals(i + 1 + " " + end, 0, end.distance(new DPoint(ends[i][0], ends[i][1])), 0.5);
        }

        List<MeasurementKey> added = new ArrayList<MeasurementKey>(measurements.getMeasurementKeys());
        added.removeAll(before);
        assertEquals(1, added.size());
        double byHand = Math.toDegrees(Math.atan(40.0 / 200) + Math.atan(60.0 / 200));
        assertEquals(byHand, measurements.getMeasurement(added.get(0), MeasurementLaterality.NONE, bench.getView()), 1e-4);
    }
}
