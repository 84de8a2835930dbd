/*
 * Models a circle tool defined by three points the user places. From those points it derives a
 * center handle, a bounding box and two measure points, and it reports the diameter as its
 * measure. Creation, bounds updates and the constructor that takes user points all call
 * deriveHandles, which rewrites the five derived handles and returns the diameter. The circle
 * figure draws from the box handles, so they must be current before bounds are taken. A special
 * body drag records each point's direction from the center, then rescales the circle about that
 * fixed center as the pointer moves. Diameter, center and directions are archived; the figure and
 * drag state are rebuilt on restore.
 */
package com.dranora.ortho.overlay;

import com.dranora.archive.ObjectArchiveStream;
import com.dranora.archive.ObjectRestoreStream;
import com.dranora.display.api.DrawingModel;
import com.dranora.gui.propertiesdialog.types.DoublePropertyType;
import com.dranora.ortho.figure.CircleFigure;
import com.dranora.ortho.geometry.DPoint;
import com.dranora.ortho.geometry.Geometry;
import com.dranora.ortho.geometry.IdenticalPointsException;
import com.dranora.ortho.geometry.ParallelLinesException;
import com.dranora.ortho.geometry.UCircle;
import com.dranora.ortho.geometry.ULine;
import com.dranora.ortho.geometry.UPoint;
import com.dranora.ortho.geometry.UVector;
import com.dranora.ortho.overlay.incremental.FixedIncrementalCreationManager;
import com.dranora.ortho.overlay.incremental.IncrementalCreationManager;
import com.dranora.ortho.toolbar.buttons.displaylistitem.ToolProperties;

import java.io.IOException;
import java.io.OptionalDataException;
import java.util.Observable;

public class ConstructionCircle extends AbstractTool {
    
	/**
	 * Indices into mHandles. POINT_1 to POINT_3 are the points the circle passes through, the next
	 * five are written by deriveHandles, and HANDLE_COUNT sizes every per-handle array.
	 */
	public static final int
        POINT_1 = 0,
        POINT_2 = 1,
        POINT_3 = 2,
        CENTER = 3,
        BOX_ORIGIN = 4,
        BOX_EXTENT = 5,
        MEASURE_POINT_1 = 6,
        MEASURE_POINT_2 = 7,
        HANDLE_COUNT = 8;
    
    /**
     * Diameter from the last deriveHandles call; it is archived and returned by getMeasure.
     */
    protected double 
    	mDiameter;
    
    /**
     * One vector per defining point, holding its offset from the center divided by the radius, so
     * a special drag can place the points at any new radius. On restore, vectors are appended in
     * archive order.
     */
    private UVector[]
        mCircVec;
    
    /**
     * Center captured when a special drag starts; expandCircle scales about it, so the circle
     * grows or shrinks in place.
     */
    private UPoint
        mCenterRef;
    
    /**
     * Spacing handed to the circle figure for its inner circles, kept in step with the
     * SPACING_SIZE property.
     */
    private transient double
        tInnerCircleSpacing;
    
    private transient boolean
        mSpecialDrag;
    
    /**
     * Handle indices used only during creation; they are -1 outside it.
     */
    private transient int
        mCreationAnchor = -1,
        mCreationFloater = -1;
    
    private transient UPoint[]
        mStartDragHandles;
    
    private transient CircleFigure
    	mCircleFig;
    
    /**
     * Builds the handles from display points. The derived handles stay at the origin and the
     * diameter at zero until deriveHandles first runs, for example through startCreate or
     * updateBounds.
     */
    public ConstructionCircle (DrawingModel model, DPoint p1, DPoint p2, DPoint p3) {
        super(model);
        
        mHandles = new Handle[HANDLE_COUNT];
        mHandles[POINT_1] = new Handle (model, p1);
        mHandles[POINT_2] = new Handle (model, p2);
        mHandles[POINT_3] = new Handle (model, p3);
        mHandles[CENTER] = new Handle (model, 0.0, 0.0);
        mHandles[BOX_ORIGIN] = new Handle (model, 0.0, 0.0);
        mHandles[BOX_EXTENT] = new Handle (model, 0.0, 0.0);
        mHandles[MEASURE_POINT_1] = new Handle (model, 0.0, 0.0);
        mHandles[MEASURE_POINT_2] = new Handle (model, 0.0, 0.0);
        
        // The center gets its own display style but cannot be grabbed, because deriveHandles
        // overwrites it from the three points.
        mHandles[CENTER].setDisplayStyle (1);
        mHandles[CENTER].setInteractive (false);
        
        // The box corners and measure points are hidden helpers: the figure reads the box, and the
        // measure points mark the horizontal diameter.
        mHandles[BOX_ORIGIN].setVisible (false);
        mHandles[BOX_EXTENT].setVisible (false);
        mHandles[MEASURE_POINT_1].setVisible (false);
        mHandles[MEASURE_POINT_2].setVisible (false);
            
        // The figure names handles by index, so it draws whatever the box handles hold at draw
        // time.
        mCircleFig = new CircleFigure (0, BOX_ORIGIN, BOX_EXTENT);
        mFigureList.addFigure (mCircleFig);    
        
        mStartDragHandles = new UPoint[HANDLE_COUNT];

        for (int i = 0; i < mStartDragHandles.length; i++) {
            mStartDragHandles[i] = new UPoint ();
        }
    }
    
    /**
     * Unlike the display-point constructor, this one derives the center, box and diameter straight
     * away.
     */
    public ConstructionCircle (DrawingModel model, UPoint p1, UPoint p2, UPoint p3) {
        super(model);
        
        mHandles = new Handle[HANDLE_COUNT];
        mHandles[POINT_1] = new Handle (model, p1);
        mHandles[POINT_2] = new Handle (model, p2);
        mHandles[POINT_3] = new Handle (model, p3);
        mHandles[CENTER] = new Handle (model, 0.0, 0.0);
        mHandles[BOX_ORIGIN] = new Handle (model, 0.0, 0.0);
        mHandles[BOX_EXTENT] = new Handle (model, 0.0, 0.0);
        mHandles[MEASURE_POINT_1] = new Handle (model, 0.0, 0.0);
        mHandles[MEASURE_POINT_2] = new Handle (model, 0.0, 0.0);
        
        mHandles[CENTER].setDisplayStyle (1);
        mHandles[CENTER].setInteractive (false);
        
        mHandles[BOX_ORIGIN].setVisible (false);
        mHandles[BOX_EXTENT].setVisible (false);
        mHandles[MEASURE_POINT_1].setVisible (false);
        mHandles[MEASURE_POINT_2].setVisible (false);
        
        mDiameter = deriveHandles ();
        
        mCircleFig = new CircleFigure (0, BOX_ORIGIN, BOX_EXTENT);
        mFigureList.addFigure (mCircleFig);
    }
    
    /**
     * No-argument form used before restoring from an archive; the handles and figure are supplied
     * by the archive and by restoreToAction.
     */
    public ConstructionCircle () { 
    	setProperties (new ToolProperties ()); 
    }

    public void updateFromProperties (Observable o, Object arg) {
        super.updateFromProperties (o, arg);
        
        double spacing = DoublePropertyType.getValue (getProperties (), ToolProperties.SPACING_SIZE);
        
        // Only a real change updates the figure and marks the tool changed, so repeated
        // notifications carrying the same spacing do nothing.
        if (!Geometry.closeTo (tInnerCircleSpacing, spacing)) {
            tInnerCircleSpacing = spacing;
            mCircleFig.setInnerCircleSpacing (tInnerCircleSpacing);
            setChanged ();
        }
    }
    
    public Boundary getActiveDisplayBounds () {
        // Goes through updateBounds, so asking for bounds also recomputes the derived handles and
        // the diameter.
        return updateBounds ();
    }
    
    public void saveObjectArchiveData (ObjectArchiveStream save) 
    throws IOException, ClassNotFoundException {
        super.saveObjectArchiveData (save);
        
        save.writeDouble (mDiameter, CONSTRUCTION_CIRCLE_DIA_ARC);
        
        // The center and direction vectors exist only after a special drag, so they are written
        // only when present. Each vector is written under the same key, in array order.
        if (mCenterRef != null) {
            mCenterRef.saveObjectArchive (save, CONSTRUCTION_CIRCLE_CENT_ARC);
        }
        
        if (mCircVec != null) {
            for (int num = 0; num < mCircVec.length; num++) {
                mCircVec[num].saveObjectArchive (save, CONSTRUCTION_CIRCLE_VEC_ARC);
            }
        }
    }
    
    protected int getArchiveKey () {
        return TOOL_CONSTRUCTION_CIRCLE_ARC;
    }
    
    public void restoreObjectArchiveData (ObjectRestoreStream restore)
    throws OptionalDataException, ClassNotFoundException, IOException {
        switch (restore.getClassID ()) {
            case CONSTRUCTION_CIRCLE_DIA_ARC :
                mDiameter = restore.readDouble ();
                break;
            
            case CONSTRUCTION_CIRCLE_VEC_ARC : {
                // Each vector record grows the array by one and appends to it, so the restored
                // array keeps the saved order. For example, three saved vectors arrive as three
                // records and rebuild an array of length three.
                UVector uvector = restore.restoreObjectReference (new UVector ());
                
                if (mCircVec == null) {
                    mCircVec = new UVector[1];
                    mCircVec[0] = uvector;
                } 
                else {
                    int length = mCircVec.length;
                    UVector[] newCircVec = new UVector[length + 1];
                    
                    System.arraycopy (mCircVec, 0, newCircVec, 0, length);

                    newCircVec[length] = uvector;

                    mCircVec = newCircVec;
                }
            }
            break;
            
            case CONSTRUCTION_CIRCLE_CENT_ARC :
                mCenterRef = restore.restoreObjectReference (new UPoint ());
                break;
            
            case CONSTRUCTION_CIRCLE_SPACING_ARC : 
                tInnerCircleSpacing = restore.readDouble ();
                break;
            
            default :
                super.restoreObjectArchiveData (restore);
                break;
        }
    }
    
    public void restoreToAction (Object view) {
        // The figure is transient, so a restored tool needs a fresh one added to its figure list.
        mCircleFig = new CircleFigure (0, BOX_ORIGIN, BOX_EXTENT);
        mFigureList.addFigure (mCircleFig);    
        
        super.restoreToAction (view);
        
        // Clears creation and special-drag state, which is not archived.
        mSpecialDrag = false;
        mCreationAnchor = -1;
        mCreationFloater = -1;
        getProperties ().setVisible (ToolProperties.SHOW_METERS, true);

        double spacing = DoublePropertyType.getValue (getProperties (), ToolProperties.SPACING_SIZE);

        // A missing or zero spacing property is filled from the archived spacing; otherwise the
        // property value replaces it. Either way, the figure then gets the value held in
        // tInnerCircleSpacing.
        if (Double.isNaN (spacing) || spacing == 0) {
            getProperties ().setEntry (ToolProperties.SPACING_SIZE, new Double (tInnerCircleSpacing), false);
        } 
        else {
            tInnerCircleSpacing = spacing;
        }
        
        mCircleFig.setInnerCircleSpacing (tInnerCircleSpacing);
    }
    
    public double getMeasure () {
        return mDiameter;
    }
        
    protected IncrementalCreationManager createCreationManager () {
        // Creation takes three placed points.
        return new FixedIncrementalCreationManager (this, 3);
    }
    
    protected Boundary updateBounds () {
        // Recomputes the derived handles first, because the figure's bounds come from the box
        // handles.
        mDiameter = deriveHandles ();
        return new Boundary (mCircleFig.getBounds (mHandles));
    }
    
    /**
     * Starts creation with all three points at the hit. The drag then moves POINT_1, POINT_2 stays
     * as the anchor, and continueCreate places POINT_3.
     */
    public void startCreate (boolean shiftDown, int hitX, int hitY) {
        setSelection (true);
        
        // continueCreate moves the floater only while the drag state still holds this value.
        mDragState = 3;
        mDragHandleIndex = POINT_1;
        mCreationAnchor = POINT_2;
        mCreationFloater = POINT_3;
        
        mHandles[mDragHandleIndex] .setDisplayPoint (hitX, hitY);
        mHandles[mCreationAnchor].setDisplayPoint (hitX, hitY);
        mHandles[mCreationFloater].setDisplayPoint (hitX, hitY);
        
        mDiameter = deriveHandles ();
    }
    
    public void continueCreate (boolean shiftDown, int hitX, int hitY) {
        // The dragged handle follows the pointer in every state; the floater is placed only during
        // creation.
        mHandles[mDragHandleIndex].setDisplayPoint (hitX, hitY);
        
        if (mDragState == 3) {
            UPoint anchor = mHandles[mCreationAnchor].getUserPoint ();
            UPoint drag = mHandles[mDragHandleIndex].getUserPoint ();
            
            try {
                // Places the floater using the perpendicular bisector of the anchor and the
                // dragged point, queried at a point offset by r in x and y from their midpoint.
                // For example, anchor (0,0) and drag (2,0) give midpoint (1,0), r = 1 and query
                // point (2,1).
                ULine m = new ULine (anchor, drag).perpendicularBisector ();
                
                UPoint c = Geometry.midPoint (anchor, drag);
                double r = Geometry.distance (c, drag);
                UPoint i = m.intercept (new UPoint (c.x + r, c.y + r));
                
                mHandles[mCreationFloater].setUserPoint (i);
            } 
            catch (IdenticalPointsException ipe) { }
            
            // If the anchor and the dragged point coincide, the bisector throws and the floater
            // keeps its previous place; the derived handles are refreshed either way.
            mDiameter = deriveHandles ();
        }
    }
    
    protected void startBodyDrag (boolean shiftDown, boolean specialDrag, int hitX, int hitY) {
        mSpecialDrag = specialDrag;
        
        // A special drag rescales the circle about its center instead of moving it.
        if (mSpecialDrag) {
            mCenterRef = mHandles[CENTER].getUserPoint ();
            
            // The vectors are allocated on the first special drag and reused afterwards.
            if (mCircVec == null) {
                mCircVec = new UVector[3];
                mCircVec[0] = new UVector ();
                mCircVec[1] = new UVector ();
                mCircVec[2] = new UVector ();
            }
            
            double radius = mDiameter / 2d;
            UPoint center = mHandles[CENTER].getUserPoint ();
            
            // Stores each point's direction from the center as a unit vector. For example, center
            // (2,3), radius 2 and POINT_1 at (4,3) give (1,0).
            for (int handle = POINT_1, ref = 0; handle <= POINT_3; handle++, ref++) {
                UPoint p = mHandles[handle].getUserPoint ();
                double x = (p.x - center.x) / radius;
                double y = (p.y - center.y) / radius;
                
                mCircVec[ref].set (x, y);
            }
        }
        
        // The parent's drag start runs for both kinds of drag.
        super.startBodyDrag (shiftDown, specialDrag, hitX, hitY);
        }
        
    protected void continueBodyDrag (boolean shiftDown, int hitX, int hitY) {
        // Special drags resize the circle; other drags go to the parent.
        if (mSpecialDrag) {
            expandCircle (hitX, hitY);
        } 
        else {
            super.continueBodyDrag (shiftDown, hitX, hitY);
        }
    }
    
    /**
     * Converts the hit to user space with the model scaling's inverse transform, takes its
     * distance from the stored center as the new radius, and puts each point along its stored
     * direction. For example, center (2,3), vector (1,0) and a pointer 5 units away put POINT_1 at
     * (7,3).
     */
    private void expandCircle (int hitX, int hitY) {
        UPoint hitPoint = getDrawingModel ().getScaling ().iTransform (new DPoint (hitX, hitY));
        double rX = mCenterRef.x - hitPoint.x;
        double rY = mCenterRef.y - hitPoint.y;
        double requiredR = Math.sqrt (rX * rX + rY * rY);
        
        for (int handle = POINT_1, ref = 0; handle <= POINT_3; handle++, ref++) {
            double x = mCenterRef.x + mCircVec[ref].getX () * requiredR;
            double y = mCenterRef.y + mCircVec[ref].getY () * requiredR;
            
            mHandles[handle].setUserPoint (x, y);
        }
    }
    
    /**
     * Fits a circle through the three points, writes the center, box corners and measure points,
     * and returns the diameter. For example, points (0,1), (1,0) and (-1,0) give center (0,0),
     * radius 1, box origin (-1,1), extent (1,-1), measure points (-1,0) and (1,0), and diameter 2.
     */
    private double deriveHandles () {
        UPoint p = mHandles[POINT_1].getUserPoint ();
        UPoint q = mHandles[POINT_2].getUserPoint ();
        UPoint r = mHandles[POINT_3].getUserPoint ();
        UPoint center;
        UPoint orig;
        UPoint ext;
        double diameter;
        
        try {
            UCircle circ = new UCircle (p, q, r);
            double radius = circ.getRadius ();
            
            center = circ.getCenter ();
            orig = new UPoint (center.x - radius, center.y + radius);
            ext = new UPoint (center.x + radius, center.y - radius);
            diameter = radius + radius;
        } 
        catch (ParallelLinesException e) {
            orig = new UPoint (Math.min (p.x, Math.min (q.x, r.x)), Math.min (p.y, Math.min (q.y, r.y)));
            ext = new UPoint (Math.max (p.x, Math.max (q.x, r.x)), Math.max (p.y, Math.max (q.y, r.y)));
            center = Geometry.midPoint (orig, ext);
            diameter = ext.x - orig.x;
        } 
        catch (IdenticalPointsException e) {
            orig = new UPoint (Math.min (p.x, q.x), Math.min (p.y, q.y));
            ext = new UPoint (Math.max (p.x, q.x), Math.max (p.y, q.y));
            center = Geometry.midPoint (orig, ext);
            diameter = ext.x - orig.x;
        }
        
        mHandles[CENTER].setUserPoint (center);
        mHandles[BOX_ORIGIN].setUserPoint (orig);
        mHandles[BOX_EXTENT].setUserPoint (ext);
        // The measure points sit at the left and right box edges at the center's height, spanning
        // the box width in every case.
        mHandles[MEASURE_POINT_1].setUserPoint (orig.x, center.y);
        mHandles[MEASURE_POINT_2].setUserPoint (ext.x, center.y);
        
        return diameter;
    }
}
