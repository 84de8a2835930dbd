package com.dranora.ortho.figure;

import com.dranora.display.api.VectorPad;
import com.dranora.ortho.geometry.DPoint;
import com.dranora.ortho.overlay.Boundary;
import com.dranora.ortho.overlay.Handle;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;

/**
 * A figure corresponding to a line, but with an arrow head.
 */
public class ArrowFigure extends LineFigure {
    /**
     * IN_MIDDLE puts the head at the line's midpoint, AT_END at the end point, and WHOLE_LINE
     * makes the head as long as the line.
     */
    public enum ArrowStyle {IN_MIDDLE, AT_END, WHOLE_LINE}

    /**
     * The default forwards width of the arrow head.
     */
    private static int FIXED_ARROW_HEAD_SIZE = 6;

    /**
     * The style of arrow head to use with this figure.
     */
    private ArrowStyle mArrowStyle = ArrowStyle.IN_MIDDLE;


    /**
     * Create a new ArrowFigure from start and end handles.
     *
     * @param startH     the start handle identifier.
     * @param endH       the end handle identifier.
     */
    public ArrowFigure(int startH, int endH) {
        super(startH, endH);
    }


    /**
     * Create a new ArrowFigure from start and end handles.
     *
     * @param startH     the start handle identifier.
     * @param endH       the end handle identifier.
     * @param drawPale   if true then draw pale.
     */
    public ArrowFigure(int startH, int endH,  boolean drawPale) {
        super(startH, endH, drawPale);
    }

    /**
     * Create a new Arrow Figure from start and end handles.
     *
     * @param startH     the start handle identifier.
     * @param endH       the end handle identifier.
     * @param lineStyle       displayed line style.
     */
    public ArrowFigure(int startH, int endH, int lineStyle) {
        super(startH, endH, lineStyle);
    }

    /**
     * Create a new Arrow Figure from start and end handles.
     *
     * @param startH     the start handle identifier.
     * @param endH       the end handle identifier.
     * @param lineStyle       displayed line style.
     * @param drawPale   if true then draw pale.
     */
    public ArrowFigure(int startH, int endH, int lineStyle, boolean drawPale) {
        super(startH, endH, lineStyle, drawPale);
    }

    /**
     * Set the style of arrow head for this arrow.
     *
     * @param arrow the style of arrow to use.
     */
    public void setArrowStyle(ArrowStyle arrow) {mArrowStyle = arrow;}

    /**
     * Draw the line with an attached arrow.
     */
    public void draw(
            VectorPad panel, Handle[] handles, Graphics graphics,
            boolean selected, boolean visible)
    {
        // The head is filled after the line, in the current colour, so it sits on top.
        super.draw(panel, handles, graphics, selected, visible);

        // Draw arrow
        if (visible) {
            ((Graphics2D) graphics).fill(makeHead(handles));
        }
    }

    @Override
    public Boundary getBounds( Handle[] handles ) {
        Boundary bounds = super.getBounds(handles);
        // Bounds include the head, so a repaint of the bounds covers it.
        bounds.addPath(makeHead(handles));
        return bounds;
    }

    /**
     * Create and return the path for drawing the head of the arrow.
     *
     * @param handles the handles to be compared.
     * @return the path made for drawing the arrow head.
     */
    private GeneralPath makeHead(Handle[] handles) {
        DPoint startPt = handles[mStartH].getDisplayPoint();
        DPoint endPt = handles[mEndH].getDisplayPoint();
        double angle = endPt.angle(startPt);
        // Half-angle of the head each side of the line, about 25.7 degrees.
        double width = Math.PI / 7;

        // Variables to be set to determine the head
        DPoint head;
        double headLen;
        double headBack;
        
        switch( mArrowStyle ) {
            case IN_MIDDLE:
                head = startPt.midPoint(endPt);
                headLen = FIXED_ARROW_HEAD_SIZE;
                // Side points sit 10.2 out, so they project about 9.2 along the line, past the tip
                // point at 6. The filled head is therefore notched.
                headBack = headLen * 1.7;
                break;
            case AT_END:
                head = endPt;
                headLen = FIXED_ARROW_HEAD_SIZE;
                headBack = headLen * 1.7;
                break;
            case WHOLE_LINE:
                head = endPt;
                headLen = startPt.distance(endPt);
                // Dividing by cos(width) makes each side point project exactly headLen along the
                // line, so all three points line up and the head is a triangle. For a length of
                // 100, headBack is about 111.
                headBack = headLen / Math.cos(width);
                break;
            // Same as IN_MIDDLE.
            default:
                head = startPt.midPoint(endPt);
                headLen = FIXED_ARROW_HEAD_SIZE;
                headBack = headLen * 1.7;
                break;
        }

        DPoint point1 = head.polarPoint(angle - width, headBack);
        DPoint point2 = head.polarPoint(angle, headLen);
        DPoint point3 = head.polarPoint(angle + width, headBack);

        GeneralPath scanPath = new GeneralPath();
        scanPath.moveTo((float) head.x, (float) head.y);
        scanPath.lineTo((float) point1.x, (float) point1.y);
        scanPath.lineTo((float) point2.x, (float) point2.y);
        scanPath.lineTo((float) point3.x, (float) point3.y);
        scanPath.closePath();
        return scanPath;
    }
}
