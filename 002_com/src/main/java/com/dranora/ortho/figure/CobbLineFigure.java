package com.dranora.ortho.figure;

import com.dranora.display.api.VectorPad;
import com.dranora.ortho.geometry.DPoint;
import com.dranora.ortho.geometry.Geometry;
import com.dranora.ortho.geometry.IdenticalPointsException;
import com.dranora.ortho.overlay.Handle;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.GeneralPath;

/**
 * Use to measure and indicate Cobb angle when using unconnected handles.
 */
public class CobbLineFigure extends LineFigure {

    /**
     * Half the length of each end bar, in pixels.
     */
    protected double mBarLen;

    /**
     * Initializes from supplied values.
     *
     * @param start     Starting point index.
     * @param end       Ending point index.
     * @param barLen    Length of end bars, in pixels.
     */
    public CobbLineFigure(int start, int end, double barLen) {
        super(start, end);
        mBarLen = barLen;
    }

    @Override
    public void draw(VectorPad panel, Handle[] handles, Graphics g, boolean selected, boolean visible) {
        super.draw(panel, handles, g, selected, visible);
        Graphics2D g2 = (Graphics2D) g;
        // The end bars are added on top of the line drawn by the superclass.
        if (visible) {
            g2.draw(makeLineBBars(handles));
        }
    }

    /**
     * Gets drawing path for end bars.
     *
     * @param handles   Handles to use.
     * @return          Path for drawing.
     */
    public Shape makeLineBBars(Handle[] handles) {
        GeneralPath path = new GeneralPath();
        DPoint ref = handles[mStartH].getDisplayPoint();
        DPoint rot = handles[mEndH].getDisplayPoint();
        double ang = 0;
        try {
            // The bars are perpendicular to the line; if start and end coincide, ang stays 0 and
            // the bars are horizontal.
            ang = Geometry.angle(rot, ref) + Math.PI / 2;
        } catch (IdenticalPointsException ipe) {
        }
        // Example: mBarLen 10 gives a 20 px bar centred on each end point.
        DPoint bar1 = Geometry.getPolarPoint(ref, ang, mBarLen);
        DPoint bar2 = Geometry.getPolarPoint(ref, ang, (-mBarLen));
        path.moveTo((float) bar1.x, (float) bar1.y);
        path.lineTo((float) bar2.x, (float) bar2.y);
        bar1 = Geometry.getPolarPoint(rot, ang, mBarLen);
        bar2 = Geometry.getPolarPoint(rot, ang, (-mBarLen));
        path.moveTo((float) bar1.x, (float) bar1.y);
        path.lineTo((float) bar2.x, (float) bar2.y);
        return path;
    }
}
