package com.dranora.ortho.geometry;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class UCircleTest {

    /**
     * An anti-clockwise arc of 270 degrees on the unit circle, from 0 round to -90 degrees, steps 10 degrees at a
     * time, so it passes through (-1, 0) at its 19th point (180 degrees) and ends at (0, -1).
     */
    @Test
    public void wideArcKeepsItsIntermediatePoints() {
        UPoint[] arc = new UCircle(1.0, 0, 0).getArc(0, 1.5 * Math.PI, false);
        assertEquals(29, arc.length, 1);
        assertEquals(-1.0, arc[18].x, 1e-9);
        assertEquals(0.0, arc[18].y, 1e-9);
        assertEquals(0.0, arc[arc.length - 1].x, 1e-9);
        assertEquals(-1.0, arc[arc.length - 1].y, 1e-9);
    }
}
