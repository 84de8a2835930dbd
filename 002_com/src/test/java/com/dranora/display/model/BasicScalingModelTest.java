package com.dranora.display.model;

import static org.junit.Assert.assertEquals;

import com.dranora.ortho.geometry.DPoint;
import com.dranora.ortho.geometry.DRectangle;
import com.dranora.ortho.geometry.Geometry;
import com.dranora.ortho.geometry.UPoint;

import org.junit.Test;

public class BasicScalingModelTest {

    /**
     * A length picked on the screen is measured in millimetres through the calibration: screen points go to
     * user space (larger image side = 1 unit, y upwards from the lower-left corner), and a user length is
     * multiplied by the millimetres per unit that the scale marker gave.
     */
    @Test
    public void screenLengthIsMeasuredInMillimetres() {
        BasicScalingModel scaling = new BasicScalingModel();
        scaling.setImageTransform(new DRectangle(10, 100, 400, 300)); // 400 px per unit, origin (10, 400)
        scaling.setPhysicalMeasurement(0.5, 40); // a 0.5 unit marker is 40 mm: 80 mm per unit

        UPoint a = scaling.iTransform(new DPoint(10, 400));
        UPoint b = scaling.iTransform(new DPoint(130, 240)); // 120 px right and 160 px up: 200 px apart

        assertEquals(0.0, a.x, 1e-9);
        assertEquals(0.0, a.y, 1e-9);
        assertEquals(0.3, b.x, 1e-9);
        assertEquals(0.4, b.y, 1e-9);
        assertEquals(40.0, scaling.usrToMm(Geometry.distance(a, b)), 1e-9); // 200 / 400 * 80
        assertEquals(40.0, scaling.pixToMm(200), 1e-9);
    }
}
