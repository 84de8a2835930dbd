package com.dranora.ortho.figure;

import static org.junit.Assert.assertEquals;

import com.dranora.ortho.geometry.DPoint;

import org.junit.Test;

public class MeterDisplayTest {

    /**
     * A reading shown again with the same text after the label was moved to (100, 100): with no parent
     * the label is 9 x 9, so prepare centres it at (95, 95).
     */
    @Test
    public void sameReadingAfterMoveIsCentredOnNewPosition() {
        MeterDisplay display = new MeterDisplay(new DPoint(0, 0), "12");
        display.prepare(null, false);
        display.setPosition(new DPoint(100, 100));
        display.setText("12");
        display.prepare(null, false);
        assertEquals(95, display.getX());
        assertEquals(95, display.getY());
    }
}
