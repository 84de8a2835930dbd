/*
 * A pointer annotation whose body is a curve through three handles: 0 is the head, 2 the tail and
 * 1 a middle point that bends the curve. While the CURVE property is off, handle 1 is hidden and
 * pinned to the midpoint of head and tail, so the curve stays straight; while it is on, handle 1
 * is shown. The arrowhead angle is aimed from the head toward a point derived from handle 1, so it
 * follows the bend. The curve figure is built in rebuildFigures, and its stroked shape is added to
 * the bounds.
 */
package com.dranora.ortho.overlay;

import com.dranora.display.api.DrawingModel;
import com.dranora.gui.propertiesdialog.types.BooleanPropertyType;
import com.dranora.ortho.figure.CurveFigure;
import com.dranora.ortho.geometry.DPoint;
import com.dranora.ortho.geometry.UPoint;
import com.dranora.ortho.toolbar.buttons.displaylistitem.ToolProperties;

import java.util.Observable;

public class CurvedPointerAnnotationTool extends AbstractPointerAnnotationTool {

    private transient CurveFigure mCurveFigure;

    /**
     * Creates a new pointer annotation drawn between the two given points.
     * 
     * @param model com.dranora.display.api.DrawingModel
     * @param start com.dranora.ortho.geometry.DPoint
     * @param end com.dranora.ortho.geometry.DPoint
     */
    public CurvedPointerAnnotationTool(DrawingModel model, DPoint start, DPoint end) {
        super(model, start, end);
    }

    public CurvedPointerAnnotationTool() {
    }

    /**
     * Purges unnecessary references.
     */
    public void dispose() {
        super.dispose();
        // The curve figure is transient; rebuildFigures creates a new one.
        mCurveFigure = null;
    }

    public void continueCreate(boolean shiftDown, int hitX, int hitY) {
        super.continueCreate(shiftDown, hitX, hitY);

        // During creation the middle handle stays halfway between head and tail, so a new pointer
        // starts straight.
        UPoint head = mHandles[0].getUserPoint();
        UPoint tail = mHandles[2].getUserPoint();
        UPoint mid = head.midPoint(tail);

        mHandles[1].setUserPoint(mid);
    }

    public void updateFromProperties(Observable o, Object arg) {
        super.updateFromProperties(o, arg);
        // The middle handle is shown only while curving is allowed.
        mHandles[1].setVisible(allowCurve());
        setChanged();
    }

    protected void deriveDirectionalHandle() {
        // Without curving, handle 1 is forced back to the midpoint.
        if (!allowCurve()) {
            UPoint head = mHandles[0].getUserPoint();
            UPoint tail = mHandles[2].getUserPoint();
            UPoint mid = head.midPoint(tail);

            mHandles[1].setUserPoint(mid);
        }
    }

    protected double getArrowHeadAngle() {
        UPoint head = mHandles[0].getUserPoint();
        UPoint tail = mHandles[2].getUserPoint();
        UPoint direction = mHandles[1].getUserPoint();
        UPoint mid = head.midPoint(tail);
        double arrowHeadAngle = 0;

        // Theta is the angle of the arrowhead line with respect to the
        // x-axis.
        // If the point and the anchor are the same the angle is zero.
        // Otherwise it is the angle of the point with respect to the
        // anchor.
        
        if (head.distance(tail) > 0) {
            // The head-to-tail angle is the default when handle 1 sits on the midpoint.
            arrowHeadAngle = head.angle(tail);
        }
        
        // Doubles the offset of handle 1 from the midpoint and aims at the point that far out in
        // the same direction. For example, head (0,0), tail (4,0) and handle 1 at (2,1) give
        // midpoint (2,0), distance 2 and target (2,2), so the angle runs from (0,0) to (2,2).
        double quadDist = mid.distance(direction) * 2;
        
        if (quadDist > 0) {
            UPoint quad = mid.polarPoint(mid.angle(direction), quadDist);
            
            arrowHeadAngle = head.angle(quad);
        }

        return arrowHeadAngle;
    }

    protected Boundary updateBounds() {
        Boundary boundary = super.updateBounds();

        // Adds the stroked curve so the bounds cover the bent body; mCurveFigure must already
        // exist from rebuildFigures.
        boundary.addShape(STROKE_FACTORY.createStrokedShape(mCurveFigure.getShape(mHandles)));

        return boundary;
    }

    private boolean allowCurve() {
        return BooleanPropertyType.getValue(getProperties(), ToolProperties.CURVE);
    }

    protected void rebuildFigures() {
        super.rebuildFigures();

        // Handle indices 0, 1 and 2 are head, middle and tail; the flag makes the curve pass
        // through handle 1.
        mCurveFigure = new CurveFigure(0, 1, 2);
        mCurveFigure.curvePassesThroughMidpont(true);

        mFigureList.addFigure(mCurveFigure);
    }

    protected int getArchiveKey() {
        return TOOL_CURVED_ANNOTATION_ARC;
    }
}
