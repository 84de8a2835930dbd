/*
 * Draws long axis lines through one origin handle, horizontal, vertical, both or neither, as
 * chosen by the enum given at construction. makeShape finds where each enabled line crosses the
 * drawing panel's boundary in user coordinates, then converts those endpoints to display points
 * with the model's scaling. Both draw and getBounds rebuild the path on every call, so no drawing
 * state is kept between calls.
 */
package com.dranora.ortho.figure;

import com.dranora.display.api.DrawingModel;
import com.dranora.display.api.Scaling;
import com.dranora.display.api.VectorPad;
import com.dranora.ortho.geometry.DPoint;
import com.dranora.ortho.geometry.ULine;
import com.dranora.ortho.geometry.UPoint;
import com.dranora.ortho.geometry.URectangle;
import com.dranora.ortho.overlay.Boundary;
import com.dranora.ortho.overlay.Handle;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.GeneralPath;

public class AxisLineFigure extends Figure {
    /**
     * NEITHER matches neither branch in makeShape, so the path stays empty.
     */
    public enum VISIBLE_AXES {NEITHER, VERTICAL, HORIZONTAL, BOTH}

    /**
     * Handle for the origin point.
     */
    protected int mOriginH;

    protected VISIBLE_AXES mVisibleAxes;

    /**
     * Create a new AxisLineFigure
     */
    public AxisLineFigure(int originH, VISIBLE_AXES visibleAxes) {
        mOriginH = originH;
        mVisibleAxes = visibleAxes;
    }

    /**
     * Only the origin handle changes; the visible-axes choice stays as constructed.
     */
    public void setHandles(int originH) {mOriginH = originH;}

    public void draw(VectorPad panel, Handle[] handles, Graphics graphics, boolean selected, boolean visible) {
        if (visible) {
            drawHandles(handles, graphics, selected, new int[]{mOriginH});

            Shape gp = makeShape(handles);
            // The lines are drawn two steps paler than the current colour, which is then restored
            // so later drawing is not tinted.
            Color c = graphics.getColor();
            graphics.setColor(paler(paler(c)));
            ((Graphics2D) graphics).draw(gp);
            graphics.setColor(c);
        }
    }


    @Override
    public Boundary getBounds( Handle[] handles ) { return new Boundary(makeShape(handles)); }

    /**
     * Create and return the drawing path of the axis lines through the origin.
     *
     * @param handles the handles to be compared.
     * @return the path of the axis lines, empty if there is no drawing model.
     */
    private Shape makeShape(Handle[] handles) {
        GeneralPath gp = new GeneralPath();
        DrawingModel model = handles[mOriginH].getDrawingModel();
        if( model != null ) {
            // The boundary is in user coordinates, so the crossing points are found before any
            // conversion to display space.
            URectangle drawingBounds = model.getDrawingPanelUBoundary();
            Scaling scaling = model.getScaling();

            UPoint origin = handles[mOriginH].getUserPoint();
            if( mVisibleAxes == VISIBLE_AXES.BOTH || mVisibleAxes == VISIBLE_AXES.HORIZONTAL ) {
                // Get and draw long horizontal line
                UPoint pts[] = drawingBounds.crossingPoints(new ULine(origin, 0));
                // Any count other than two crossing points leaves this axis out of the path.
                if (pts.length == 2) {
                    DPoint p1 = scaling.transform(pts[0]);
                    gp.moveTo((float) p1.x, (float) p1.y);
                    p1 = scaling.transform(pts[1]);
                    gp.lineTo((float) p1.x, (float) p1.y);
                }
            }

            if( mVisibleAxes == VISIBLE_AXES.BOTH || mVisibleAxes == VISIBLE_AXES.VERTICAL ) {
                // Get and draw long vertical line
                UPoint pts[] = drawingBounds.crossingPoints(new ULine(origin, Math.PI / 2));
                if (pts.length == 2) {
                    DPoint p1 = scaling.transform(pts[0]);
                    // moveTo starts a separate subpath, so the vertical line is not joined to the
                    // end of the horizontal one.
                    gp.moveTo((float) p1.x, (float) p1.y);
                    p1 = scaling.transform(pts[1]);
                    gp.lineTo((float) p1.x, (float) p1.y);
                }
            }
        }

        return gp;
    }
}
