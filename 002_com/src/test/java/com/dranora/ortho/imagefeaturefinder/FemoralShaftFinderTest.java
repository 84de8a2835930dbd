package com.dranora.ortho.imagefeaturefinder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dranora.display.api.DrawingModel;
import com.dranora.display.model.BasicScalingModel;
import com.dranora.ortho.feature.OVFeatureManager;
import com.dranora.ortho.geometry.DPoint;
import com.dranora.ortho.geometry.DRectangle;
import com.dranora.ortho.geometry.UCircle;
import com.dranora.ortho.geometry.UPoint;
import com.dranora.ortho.imagefeaturefinder.FemoralShaftFinder.SHAFT_POSITION;
import com.dranora.ortho.imagefeaturefinder.VerticalShaftExtractor.SHAFT_FEATURE_ID;
import com.dranora.ortho.remoteservices.file.RemoteResourceFile;
import com.dranora.ortho.series.MedicalImage;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Proxy;

import javax.imageio.ImageIO;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Job 46, automatic stem fit: the femoral shaft finder fits the medullary canal on a 1000 x 1500 px X-ray at
 * 0.2 mm per pixel (1 cm = 50 px). The drawn femur has a 250 px head centred 300 px from the top and a
 * shaft whose 75 px (15 mm) canal runs between two 35 px cortices, from x = 395 to 470 on the left side of
 * the picture.
 */
public class FemoralShaftFinderTest {
    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    @BeforeClass
    public static void setUpFeatures() {
        try {
            OVFeatureManager.getFeatureManager();
        } catch (Exception ex) {
            new OVFeatureManager(false);
        }
    }

    /**
     * With the lesser trochanter clicked 600 px from the top, the canal is fitted 4 and 8 cm below it
     * (800 and 1000 px). The fitted canal is 15 mm wide about the drawn centre line, on either side: the
     * right-side femur is the mirror image and is scanned from the other side.
     */
    @Test
    public void canalFoundOnBothSides() throws Exception {
        for (boolean left : new boolean[] { true, false }) {
            BasicScalingModel scaling = new BasicScalingModel();
            scaling.setImageTransform(new DRectangle(0, 0, 1000, 1500));
            scaling.setPhysicalMeasurement(scaling.pixToUsr(500), 100.0);
            DrawingModel model = openFemur(left, scaling);
            UCircle head = new UCircle(scaling.pixToUsr(125), scaling.iTransform(new DPoint(x(300, left), 300)));

            FemoralShaftFinder finder = new FemoralShaftFinder(left, model, head,
                    scaling.iTransform(new DPoint(x(330, left), 600)));

            assertTrue(finder.succeeded());
            for (SHAFT_POSITION position : SHAFT_POSITION.values()) {
                DPoint medial = scaling.transform(finder.getFeatureEdgePoint(SHAFT_FEATURE_ID.MEDIAL_MEDULLA, position));
                DPoint lateral = scaling.transform(finder.getFeatureEdgePoint(SHAFT_FEATURE_ID.LATERAL_MEDULLA, position));
                assertEquals(position == SHAFT_POSITION.PROXIMAL ? 800 : 1000, medial.y, 0.5);
                assertEquals(15.0, scaling.pixToMm(Math.abs(lateral.x - medial.x)), 1.5);
                assertEquals(x(432.5, left), (medial.x + lateral.x) / 2, 2.0);
            }
        }
    }

    private static double x(double leftX, boolean left) {
        return left ? leftX : 1000 - leftX;
    }

    private DrawingModel openFemur(boolean left, final BasicScalingModel scaling) throws Exception {
        BufferedImage img = new BufferedImage(1000, 1500, BufferedImage.TYPE_BYTE_GRAY);
        Graphics2D g = img.createGraphics();
        if (!left) {
            g.translate(1000, 0);
            g.scale(-1, 1);
        }
        g.setColor(new Color(40, 40, 40));
        g.fillRect(0, 0, 1000, 1500);
        g.setColor(new Color(220, 220, 220));
        g.fillRect(360, 500, 145, 1000);
        g.fillOval(175, 175, 250, 250);
        g.setColor(new Color(120, 120, 120));
        g.fillRect(395, 500, 75, 1000);
        g.dispose();
        File file = mFolder.newFile(left ? "left.bmp" : "right.bmp");
        ImageIO.write(img, "bmp", file);
        final MedicalImage image = new MedicalImage();
        image.setSource(new RemoteResourceFile(file));
        image.getDisplayableImage();
        return (DrawingModel) Proxy.newProxyInstance(DrawingModel.class.getClassLoader(),
                new Class<?>[] { DrawingModel.class },
                (proxy, method, args) -> {
                    switch (method.getName()) {
                    case "getScaling": return scaling;
                    case "getImageProcessor": return image.getDisplayableImage();
                    case "getImageSizeInPixels": return new Dimension(1000, 1500);
                    case "getCentimeterU": return scaling.mmToUsr(10);
                    default: return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
                    }
                });
    }
}
