package com.dranora.ortho.overlay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dranora.display.api.DrawingModel;
import com.dranora.display.model.BasicScalingModel;
import com.dranora.ortho.feature.OVFeatureManager;
import com.dranora.ortho.geometry.DPoint;
import com.dranora.ortho.geometry.DRectangle;
import com.dranora.ortho.geometry.Geometry;
import com.dranora.ortho.geometry.UPoint;
import com.dranora.ortho.remoteservices.file.RemoteResourceFile;
import com.dranora.ortho.series.MedicalImage;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Proxy;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Calibration of an 800 x 600 px X-ray shown at one screen pixel per image pixel, with a bright 25 mm ball
 * marker of 100 px diameter centred at (350, 250).
 */
public class CalibrationTest {
    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    private MedicalImage mImage;
    private BasicScalingModel mScaling;
    private DrawingModel mModel;

    @BeforeClass
    public static void setUpFeatures() {
        try {
            OVFeatureManager.getFeatureManager();
        } catch (Exception ex) {
            new OVFeatureManager(false);
        }
    }

    @Before
    public void openXRay() throws Exception {
        BufferedImage img = new BufferedImage(800, 600, BufferedImage.TYPE_BYTE_GRAY);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(60, 60, 60));
        g.fillRect(0, 0, 800, 600);
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(new Color(230, 230, 230));
        g.fillOval(300, 200, 100, 100);
        g.dispose();
        File file = mFolder.newFile("ball.bmp");
        ImageIO.write(img, "bmp", file);
        mImage = new MedicalImage();
        mImage.setSource(new RemoteResourceFile(file));
        mImage.getDisplayableImage();
        mScaling = (BasicScalingModel) mImage.getScaling();
        mScaling.setImageTransform(new DRectangle(0, 0, 800, 600));
        final MedicalImage image = mImage;
        final BasicScalingModel scaling = mScaling;
        mModel = (DrawingModel) Proxy.newProxyInstance(DrawingModel.class.getClassLoader(),
                new Class<?>[] { DrawingModel.class },
                (proxy, method, args) -> {
                    switch (method.getName()) {
                    case "getScaling": return scaling;
                    case "getImageProcessor": return image.getDisplayableImage();
                    case "getImageSizeInPixels": return new Dimension(800, 600);
                    case "getDisplayImageAreaD": return new DRectangle(0, 0, 800, 600);
                    default: return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
                    }
                });
    }

    /**
     * Job 39, quick scale: one click inside the ball finds its edge; its widest span (100 px) taken as the
     * marker's 25 mm gives 0.25 mm per pixel. A click on the plain background finds no marker.
     */
    @Test
    public void quickScaleFindsBallMarker() {
        QuickScaleMeasure marker = new QuickScaleMeasure(mModel, new DPoint(350, 250));
        assertTrue(marker.hasFoundMarker());
        UPoint[] ends = marker.getMaxEdgeSpread();
        double span = Geometry.distance(ends[0], ends[1]);
        assertEquals(100.0, mScaling.usrToPix(span), 2.0);
        mScaling.setPhysicalMeasurement(span, 25.0);
        assertEquals(0.25, mScaling.pixToMm(1), 0.005);

        assertFalse(new QuickScaleMeasure(mModel, new DPoint(650, 450)).hasFoundMarker());
    }

    /** Job 39, ruler: a line of 320 px laid on a 40 mm known length gives 0.125 mm per pixel. */
    @Test
    public void knownLengthScalesView() {
        MeasurementLine ruler = new MeasurementLine(mModel, new DPoint(100, 500), new DPoint(420, 500), null, true);
        mScaling.setPhysicalMeasurement(ruler.getMeasure(), 40.0);
        assertEquals(0.125, mScaling.pixToMm(1), 1e-9);
        assertEquals(3, mScaling.getCalibratedStatus());
    }

    /**
     * Job 40: the image carries 5 px per mm (160 x 120 mm). Confirming a magnification of 125 % sets the
     * oversize ratio 100 / 125, so the 800 px side is 160 / 1.25 = 128 mm: 0.16 mm per pixel.
     */
    @Test
    public void magnificationFactorScalesView() {
        mImage.setOriginalPixelSize(800, 600);
        mImage.setResolution(5.0);
        mScaling.setImageSizeMM(mImage.getImageDimensionsMM());
        mScaling.setOversizeRatio(100.0 / 125.0);
        assertEquals(0.16, mScaling.pixToMm(1), 1e-9);
        assertEquals(0.8, mScaling.getOversizeRatio(), 1e-9);
    }
}
