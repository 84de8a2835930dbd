/*
 * A two-point line tool with a pale bisector segment. POINT_1 and POINT_2 define the main line,
 * and BISECTOR_AUTO is a hidden handle kept at their midpoint. The pale segment runs from there to
 * the visible BISECTOR_HANDLE. Creation goes through startCreate, continueCreate and endCreate,
 * with no creation manager; the last two re-place the bisector handle after each drag step.
 * updateBounds recomputes the midpoint before stroking both segments, so the bounds follow moved
 * endpoints.
 */
package com.dranora.ortho.overlay;

import com.dranora.display.api.DrawingModel;
import com.dranora.ortho.figure.LineFigure;
import com.dranora.ortho.geometry.DPoint;
import com.dranora.ortho.geometry.Geometry;
import com.dranora.ortho.geometry.ULine;
import com.dranora.ortho.geometry.UPoint;
import com.dranora.ortho.overlay.incremental.IncrementalCreationManager;
import com.dranora.ortho.toolbar.buttons.displaylistitem.ToolProperties;

import java.awt.geom.Line2D;

public class Bisector extends AbstractTool {
    public static final int POINT_1 = 0;
    public static final int POINT_2 = 1;
    public static final int BISECTOR_HANDLE = 2;
    public static final int BISECTOR_AUTO = 3;
    public static final int HANDLE_COUNT = 4;

    public Bisector(DrawingModel canvas, DPoint pos1, DPoint pos2) {
        super(canvas);
        mHandles = new Handle[HANDLE_COUNT];
        mHandles[POINT_1] = new Handle(canvas, pos1);
        mHandles[POINT_2] = new Handle(canvas, pos2);
        mFigureList.addFigure(new LineFigure(POINT_1, POINT_2));
        // Both bisector handles start at the origin; perpLoc and deriveHandles place them later.
        mHandles[BISECTOR_HANDLE] = new Handle(canvas, 0.0, 0.0);
        mHandles[BISECTOR_AUTO] = new Handle(canvas, 0.0, 0.0);
        mHandles[BISECTOR_AUTO].setVisible(false);
        LineFigure fig = new LineFigure(BISECTOR_HANDLE, BISECTOR_AUTO);
        fig.setPaleDrawing(true);
        mFigureList.addFigure(fig);        
    }
    
    public Bisector() {
        setProperties(new ToolProperties());
    }

    /**
     * After the superclass restores the handles, the same two line figures as in the canvas
     * constructor are re-added, the bisector one drawn pale.
     */
    public void restoreToAction(Object user) {
        super.restoreToAction(user);
        mFigureList.addFigure(new LineFigure(POINT_1, POINT_2));
        LineFigure fig = new LineFigure(BISECTOR_HANDLE, BISECTOR_AUTO);
        fig.setPaleDrawing(true);
        mFigureList.addFigure(fig);
    }

    /**
     * Begins a drag at the press point and puts the bisector handle there until continueCreate or
     * endCreate recomputes it.
     */
    public void startCreate(boolean shiftMod, int x, int y) {
        startDrag(shiftMod, false, x, y);
        mHandles[BISECTOR_HANDLE].setDisplayPoint(x, y);
    }

    public void continueCreate(boolean shiftMod, int x, int y) {
        continueDrag(shiftMod, x, y);
        perpLoc();
    }

    public void endCreate(boolean shiftMod, int x, int y) {
        endDrag(shiftMod, x, y);
        perpLoc();
    }
    
    @Override
	protected IncrementalCreationManager createCreationManager() {
		return null;
	}

    /**
     * Places the bisector handle half the segment length from the midpoint, along the
     * perpendicular. If the first candidate has a smaller y than the midpoint, the opposite
     * extension is used instead. For example, endpoints (0,0) and (4,0) give midpoint (2,0) and
     * length 4, so the handle sits 2 units from (2,0) on the vertical through it. A near-zero
     * length has no defined perpendicular, so the handle goes to pos1.
     */
    private void perpLoc() {
        UPoint pos1 = mHandles[POINT_1].getUserPoint();
        UPoint pos2 = mHandles[POINT_2].getUserPoint();
        UPoint mid = Geometry.midPoint(pos1, pos2);
        double len = Geometry.distance(pos1, pos2);
        
        if (Geometry.closeToZero(len)) {
            mHandles[BISECTOR_HANDLE].setUserPoint(pos1);
        } else {
            ULine perp = new ULine(pos1, pos2).perpendicularBisector();
            UPoint perpEnd = perp.extend(mid, len / 2);
            if (perpEnd.y < mid.y) 
                perpEnd = perp.extend(mid, - len / 2);
            mHandles[BISECTOR_HANDLE].setUserPoint(perpEnd);
        }
    }

    /**
     * The hidden midpoint handle is refreshed first. Both lines are stroked because a bare Line2D
     * has no interior, so Boundary.contains could never hit it.
     */
    protected Boundary updateBounds() {
        deriveHandles();
        Boundary boundary = new Boundary();
        DPoint p1 = mHandles[POINT_1].getDisplayPoint();
        DPoint p2 = mHandles[POINT_2].getDisplayPoint();
        Line2D.Double line = new Line2D.Double(p1.x, p1.y, p2.x, p2.y);
        boundary.addShape(STROKE_FACTORY.createStrokedShape(line));
        p1 = mHandles[BISECTOR_HANDLE].getDisplayPoint();
        p2 = mHandles[BISECTOR_AUTO].getDisplayPoint();
        line = new Line2D.Double(p1.x, p1.y, p2.x, p2.y);
        boundary.addShape(STROKE_FACTORY.createStrokedShape(line));
        return boundary;
    }

    protected int getArchiveKey() {
        return TOOL_BISECTOR_ARC;
    }

    /**
     * Moves the hidden BISECTOR_AUTO handle to the current midpoint of the two endpoints.
     */
    private double deriveHandles() {
        double len = 0;
        UPoint p1 = mHandles[POINT_1].getUserPoint();
        UPoint p2 = mHandles[POINT_2].getUserPoint();
        UPoint meanPoint = Geometry.midPoint(p1, p2);
        mHandles[BISECTOR_AUTO].setUserPoint(meanPoint);
        return Math.abs(len);
    }
}
