package com.dranora.ortho.overlay;

import static org.junit.Assert.assertEquals;

import com.dranora.display.api.DrawingModel;
import com.dranora.env.typelists.CompassDirection;
import com.dranora.env.typelists.ImageLaterality;
import com.dranora.env.typelists.Species;
import com.dranora.env.typelists.XrayView;
import com.dranora.display.model.BasicScalingModel;
import com.dranora.ortho.feature.OVFeatureManager;
import com.dranora.ortho.geometry.DPoint;
import com.dranora.ortho.geometry.DRectangle;
import com.dranora.ortho.geometry.URectangle;

import java.lang.reflect.Proxy;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The measuring tools read their values from handles placed on a calibrated view: an 800 x 600 px view,
 * where the 800 px side is one user unit, and a 0.25 unit (200 px) marker of 25 mm, so 0.125 mm per pixel.
 */
public class MeasurementToolsTest {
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
    public void setUpView() {
        mScaling = new BasicScalingModel();
        mScaling.setImageTransform(new DRectangle(0, 0, 800, 600));
        mScaling.setPhysicalMeasurement(0.25, 25);
        final BasicScalingModel scaling = mScaling;
        mModel = (DrawingModel) Proxy.newProxyInstance(DrawingModel.class.getClassLoader(),
                new Class<?>[] { DrawingModel.class },
                (proxy, method, args) -> method.getName().equals("getScaling") ? scaling
                        : method.getName().equals("getDisplayImageArea") ? new URectangle(0, 0, 1, 0.75)
                        : method.getReturnType() == boolean.class ? Boolean.FALSE : null);
    }

    /** Job 41: a length meter between two points 300 px and 400 px apart on the axes is 500 px = 62.5 mm. */
    @Test
    public void lengthMeterGivesMillimetres() {
        MeasurementLine line = new MeasurementLine(mModel, new DPoint(100, 500), new DPoint(400, 100), null, true);
        assertEquals(62.5, mScaling.usrToMm(line.getMeasure()), 1e-6);
        assertEquals(0.125, mScaling.pixToMm(1), 1e-9);
    }

    /** Job 41: the vertical-line meter measures only the horizontal gap: 240 px = 30 mm. */
    @Test
    public void verticalLineMeterGivesHorizontalGap() {
        MeasurementVertLine meter = new MeasurementVertLine(mModel, new DPoint(100, 500), new DPoint(340, 100), null, true);
        assertEquals(30.0, mScaling.usrToMm(meter.getMeasure()), 1e-6);
    }

    /**
     * Job 42: the bisector drawn along a 200 px base line stands on the base's midpoint, square to it and
     * half the base long: from (100, 300) to (300, 300) its end is at (200, 200).
     */
    @Test
    public void bisectorStandsSquareOnMidpoint() {
        Bisector bisector = new Bisector(mModel, new DPoint(100, 300), new DPoint(300, 300));
        bisector.startCreate(false, 300, 300);
        bisector.continueCreate(false, 300, 300);
        bisector.endCreate(false, 300, 300);
        DPoint end = bisector.mHandles[Bisector.BISECTOR_HANDLE].getDisplayPoint();
        assertEquals(200.0, end.x, 1e-6);
        assertEquals(200.0, end.y, 1e-6);
    }

    /**
     * Job 44, orientation labels: on an AP view the patient's left is on the right of the picture; on a
     * lateral view the right leg seen medio-laterally shows posterior to the right, latero-medially anterior.
     */
    @Test
    public void orientationLabelsFollowView() {
        assertEquals("L", AnatomicMarker.getMarker(Species.HUMAN, ImageLaterality.RIGHT, CompassDirection.EAST, XrayView.AP));
        assertEquals("R", AnatomicMarker.getMarker(Species.HUMAN, ImageLaterality.RIGHT, CompassDirection.WEST, XrayView.AP));
        assertEquals("P", AnatomicMarker.getMarker(Species.HUMAN, ImageLaterality.RIGHT, CompassDirection.EAST, XrayView.ML));
        assertEquals("A", AnatomicMarker.getMarker(Species.HUMAN, ImageLaterality.RIGHT, CompassDirection.EAST, XrayView.LM));
        assertEquals("", AnatomicMarker.getMarker(Species.HUMAN, ImageLaterality.NOT_SET, CompassDirection.EAST, XrayView.ML));
    }

    /** Job 43: a measuring circle through three points of a 160 px radius circle has a 320 px = 40 mm diameter. */
    @Test
    public void circleMeterGivesDiameter() {
        MeasurementCircle circle = new MeasurementCircle(mModel, new DPoint(240, 300), new DPoint(400, 140),
                new DPoint(560, 300));
        circle.getActiveDisplayBounds();
        assertEquals(40.0, mScaling.usrToMm(circle.getMeasure()), 1e-6);
    }

    /**
     * Job 43: disc rotation. A 200 px diameter whose ellipse point stands 50 px above the centre, half the
     * circle's height of 100 px there, gives acos(50 / 100) = 60 degrees.
     */
    @Test
    public void discRotationFromEllipseHeight() {
        CircleRotationMeasure disc = new CircleRotationMeasure(mModel, new DPoint(100, 300), new DPoint(300, 300),
                new DPoint(200, 250));
        disc.getActiveDisplayBounds();
        assertEquals(60.0, disc.getMeasure(), 1e-6);
    }
}
