package com.dranora.ortho.imagefeaturefinder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dranora.display.api.DrawingModel;
import com.dranora.display.api.Scaling;
import com.dranora.env.typelists.XrayView;
import com.dranora.image.featurefinder.ImageSlice;
import com.dranora.ortho.geometry.DPoint;
import com.dranora.ortho.geometry.UCircle;
import com.dranora.ortho.imagefeaturefinder.FemoralShaftFinder.SHAFT_POSITION;
import com.dranora.ortho.imagefeaturefinder.VerticalShaftExtractor.SHAFT_FEATURE_ID;
import com.dranora.ortho.wizard.PlanningBench;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.image.BufferedImage;

import org.junit.Test;

/**
 * Automatic stem fit: the femoral shaft finder fits the medullary canal on a 1000 x 1500 px X-ray opened
 * in a planning view at 10 px per mm (PlanningBench). The drawn femur has a 250 px head centred at (200,200) and a
 * shaft whose 150 px (15 mm) canal runs between two 70 px cortices, from x = 300 to 450 on the left side of the
 * picture.
 */
public class FemoralShaftFinderTest {

    /**
     * With the lesser trochanter clicked at (170,480), the canal is fitted 4 and 8 cm below it (880 and
     * 1280 px), as the automatic hip wizard's search does. The fitted canal is 15 mm wide about the drawn
     * centre line, on either side: the right-side femur is the mirror image and is scanned from the other side.
     */
    @Test
    public void canalFoundOnBothSides() throws Exception {
        for (final boolean left : new boolean[] { true, false }) {
            PlanningBench bench = new PlanningBench(XrayView.AP, femur(left));
            final DrawingModel model = bench.getView().getDrawingModel();
            final Scaling scaling = model.getScaling();
            final FemoralShaftFinder[] finder = new FemoralShaftFinder[1];
            PlanningBench.edt(new Runnable() {
                public void run() {
                    // As the wizard's "find femur" button does, from the head circle and the trochanter.
                    UCircle head = new UCircle(scaling.pixToUsr(125), scaling.iTransform(new DPoint(x(200, left), 200)));
                    finder[0] = new FemoralShaftFinder(left, model, head, scaling.iTransform(new DPoint(x(170, left), 480)));
                }
            });

            assertTrue(finder[0].succeeded());
            for (SHAFT_POSITION position : SHAFT_POSITION.values()) {
                DPoint medial = scaling.transform(finder[0].getFeatureEdgePoint(SHAFT_FEATURE_ID.MEDIAL_MEDULLA, position));
                DPoint lateral = scaling.transform(finder[0].getFeatureEdgePoint(SHAFT_FEATURE_ID.LATERAL_MEDULLA, position));
                assertEquals(position == SHAFT_POSITION.PROXIMAL ? 880 : 1280, medial.y, 0.5);
                assertEquals(15.0, scaling.pixToMm(Math.abs(lateral.x - medial.x)), 1.5);
                assertEquals(x(375, left), (medial.x + lateral.x) / 2, 2.0);
            }
        }
    }

    /** A row of an RGB picture reads as its grey levels. */
    @Test
    public void sliceOfAColourPictureReadsItsGreyLevels() {
        BufferedImage img = new BufferedImage(3, 1, BufferedImage.TYPE_INT_RGB);
        img.setRGB(0, 0, 0x0A0A0A);
        img.setRGB(1, 0, 0x646464);
        img.setRGB(2, 0, 0xC8C8C8);
        assertArrayEquals(new float[] { 10, 100, 200 }, new ImageSlice(img, new Point(0, 0)).getValues(), 0.0f);
    }

    private static double x(double leftX, boolean left) {
        return left ? leftX : 1000 - leftX;
    }

    private static BufferedImage femur(boolean left) {
        BufferedImage img = new BufferedImage(1000, 1500, BufferedImage.TYPE_BYTE_GRAY);
        Graphics2D g = img.createGraphics();
        if (!left) {
            g.translate(1000, 0);
            g.scale(-1, 1);
        }
        g.setColor(new Color(40, 40, 40));
        g.fillRect(0, 0, 1000, 1500);
        g.setColor(new Color(220, 220, 220));
        g.fillRect(230, 280, 290, 1220);
        g.fillOval(75, 75, 250, 250);
        g.setColor(new Color(120, 120, 120));
        g.fillRect(300, 280, 150, 1220);
        g.dispose();
        return img;
    }
}
