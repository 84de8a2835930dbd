/*
 * Draws a circle from two user-placed diameter endpoints. deriveHandles turns those endpoints into
 * a center handle and two hidden enclosing-box corner handles, and the CircleFigure draws from
 * those corners. Drag creation starts both endpoints at the click point and then moves POINT_1. A
 * shift special body drag saves each endpoint's direction from a fixed center, then rescales both
 * endpoints to the cursor's distance. Archiving stores the diameter, that center and those
 * directions, and restoreToAction rebuilds the transient figure and reconciles inner-circle
 * spacing with the tool properties.
 */
package com.dranora.ortho.overlay;

import com.dranora.archive.ObjectArchiveStream;
import com.dranora.archive.ObjectRestoreStream;
import com.dranora.display.api.DrawingModel;
import com.dranora.gui.propertiesdialog.types.DoublePropertyType;
import com.dranora.ortho.figure.CircleFigure;
import com.dranora.ortho.geometry.DPoint;
import com.dranora.ortho.geometry.Geometry;
import com.dranora.ortho.geometry.UPoint;
import com.dranora.ortho.geometry.UVector;
import com.dranora.ortho.overlay.incremental.FixedIncrementalCreationManager;
import com.dranora.ortho.overlay.incremental.IncrementalCreationManager;
import com.dranora.ortho.toolbar.buttons.displaylistitem.ToolProperties;

import java.io.IOException;
import java.io.OptionalDataException;
import java.util.Observable;

public class CircleDiameter extends AbstractTool {
    /**
     * Slots in mHandles; only POINT_1 and POINT_2 are user-positioned, while CENTER and the two
     * box corners are recomputed from them by deriveHandles.
     */
    public static final int POINT_1    = 0;
    public static final int POINT_2    = 1;
    public static final int CENTER     = 2;
    public static final int BOX_ORIGIN = 3;
    public static final int BOX_EXTENT = 4;

    public static final int HANDLE_COUNT = 5;

    /**
     * Endpoint distance as last computed by deriveHandles; getMeasure returns it and it is
     * archived.
     */
    protected double      mDiameter;
    /**
     * Endpoint offsets from the center divided by the radius, captured when a special shift drag
     * starts; for example center (0,0), radius 5 and POINT_1 at (3,4) give (0.6,0.8).
     */
    private   UVector[]   mCircVec;
    /**
     * Center frozen at the start of a special drag so expandCircle scales about a fixed point.
     */
    private   UPoint      mCenterRef;

    /**
     * Last spacing pushed to the circle figure; updateFromProperties compares against it so the
     * figure is only touched when the property really changes.
     */
    private transient double         tInnerCircleSpacing = 0;
    private transient boolean        mSpecialDrag;
    /**
     * -1 means no anchor; startCreate sets it to POINT_2.
     */
    private transient int            mCreationAnchor     = -1;
    private transient CircleFigure   mCircleFig;
    /**
     * When false, startCreate leaves the handles untouched.
     */
    private transient boolean        mDragCreate         = true;

    /**
     * Unlike the UPoint constructor this does not call deriveHandles, so CENTER and the box
     * corners stay at (0,0) and mDiameter stays 0 until updateBounds or startCreate runs.
     */
    public CircleDiameter(DrawingModel model, DPoint p1, DPoint p2) {
        super(model);
        mHandles = new Handle[HANDLE_COUNT];
        mHandles[POINT_1] = new Handle(model, p1);
        mHandles[POINT_2] = new Handle(model, p2);
        mHandles[CENTER] = new Handle(model, 0.0, 0.0);
        mHandles[BOX_ORIGIN] = new Handle(model, 0.0, 0.0);
        mHandles[BOX_EXTENT] = new Handle(model, 0.0, 0.0);
        mHandles[CENTER].setDisplayStyle(Handle.CROSS_HAIR_STYLE);
        mHandles[CENTER].setInteractive(false);
        mHandles[BOX_ORIGIN].setVisible(false);
        mHandles[BOX_EXTENT].setVisible(false);

        mCircleFig = new CircleFigure(CircleFigure.ENCLOSING_BOX_HANDLES, BOX_ORIGIN, BOX_EXTENT);
        mFigureList.addFigure(mCircleFig);
    }

    public CircleDiameter(DrawingModel model, UPoint p1, UPoint p2) {
        this(model, p1, p2, true);
    }

    public CircleDiameter(DrawingModel model, UPoint p1, UPoint p2, boolean dragCreate) {
        super(model);
        mHandles = new Handle[HANDLE_COUNT];
        mHandles[POINT_1] = new Handle(model, p1);
        mHandles[POINT_2] = new Handle(model, p2);
        mHandles[CENTER] = new Handle(model, 0.0, 0.0);
        mHandles[BOX_ORIGIN] = new Handle(model, 0.0, 0.0);
        mHandles[BOX_EXTENT] = new Handle(model, 0.0, 0.0);
        mHandles[CENTER].setDisplayStyle(Handle.CROSS_HAIR_STYLE);
        mHandles[CENTER].setInteractive(false);
        mHandles[BOX_ORIGIN].setVisible(false);
        mHandles[BOX_EXTENT].setVisible(false);

        // Derived before the figure exists so the box handles it reads already hold real
        // positions.
        mDiameter = deriveHandles();
        mCircleFig = new CircleFigure(CircleFigure.ENCLOSING_BOX_HANDLES, BOX_ORIGIN, BOX_EXTENT);
        mFigureList.addFigure(mCircleFig);
        mDragCreate = dragCreate;
    }

    /**
     * Leaves handles and the circle figure unset; restoreToAction creates the figure after archive
     * data is read.
     */
    public CircleDiameter() {
        setProperties(new ToolProperties());
    }

    @Override
    public void updateFromProperties(Observable o, Object arg) {
        super.updateFromProperties(o, arg);
        double spacing = DoublePropertyType.getValue(getProperties(), ToolProperties.SPACING_SIZE);
        // A missing or NaN spacing property counts as no spacing.
        if (Double.isNaN(spacing)) {
            spacing = 0;
        }

        // Equality goes through Geometry.closeTo, so tiny floating differences neither reset the
        // figure nor call setChanged.
        if (!Geometry.closeTo(tInnerCircleSpacing, spacing)) {
            tInnerCircleSpacing = spacing;
            mCircleFig.setInnerCircleSpacing(tInnerCircleSpacing);
            setChanged();
        }
    }

    @Override
    public Boundary getActiveDisplayBounds() {
        return updateBounds();
    }

    @Override
    public void saveObjectArchiveData(ObjectArchiveStream save) throws IOException, ClassNotFoundException {
        super.saveObjectArchiveData(save);

        save.writeDouble(mDiameter, CIRCLE_DIAM_DIAM_ARC);
        // The center and vectors only exist after a special drag, so they are written only when
        // set.
        if (mCenterRef != null) {
            mCenterRef.saveObjectArchive(save, CIRCLE_DIAM_CENT_ARC);
        }

        if (mCircVec != null) {
            // Each vector is its own record under the same key; restore appends them in the order
            // written.
            for (int num = 0; num < mCircVec.length; num++) {
                mCircVec[num].saveObjectArchive(save, CIRCLE_DIAM_VEC_ARC);
            }
        }
    }

    @Override
    public void restoreObjectArchiveData(ObjectRestoreStream restore) throws OptionalDataException, ClassNotFoundException, IOException {
        UVector uvector;
        int length;
        UVector[] newCircVec;

        switch (restore.getClassID()) {
            case CIRCLE_DIAM_DIAM_ARC:
                mDiameter = restore.readDouble();
                break;

            case CIRCLE_DIAM_VEC_ARC:
                uvector = restore.restoreObjectReference(new UVector());

                // The array grows by one per record, so the first record makes a one-element array
                // and later ones copy and extend it.
                if (mCircVec == null) {
                    mCircVec = new UVector[1];
                    mCircVec[0] = uvector;
                } else {
                    length = mCircVec.length;
                    newCircVec = new UVector[length + 1];
                    System.arraycopy(mCircVec, 0, newCircVec, 0, length);
                    newCircVec[length] = uvector;
                    mCircVec = newCircVec;
                }
                break;

            case CIRCLE_DIAM_CENT_ARC:
                mCenterRef = restore.restoreObjectReference(new UPoint());
                break;

            case CIRCLE_DIAM_SPACING_ARC:
                tInnerCircleSpacing = restore.readDouble();
                break;

            default:
                super.restoreObjectArchiveData(restore);
                break;
        }
    }

    @Override
    public void restoreToAction(Object view) {
        // The figure is transient, so it must exist before the superclass restore runs.
        mCircleFig = new CircleFigure(CircleFigure.ENCLOSING_BOX_HANDLES, BOX_ORIGIN, BOX_EXTENT);
        mFigureList.addFigure(mCircleFig);
        super.restoreToAction(view);
        mSpecialDrag = false;
        mCreationAnchor = -1;

        double spacing = DoublePropertyType.getValue(getProperties(),
                                                            ToolProperties.SPACING_SIZE);
        // An unset or zero property is filled from the archived spacing; otherwise the property
        // overrides the archived value.
        if (Double.isNaN(spacing) || (spacing==0)) {
            getProperties().setEntry(ToolProperties.SPACING_SIZE,
                                     (new Double(tInnerCircleSpacing)),
                                     false);
        } else {
            tInnerCircleSpacing = spacing;
        }
        mCircleFig.setInnerCircleSpacing(tInnerCircleSpacing);
    }

    @Override
    public double getMeasure() {
        return mDiameter;
    }

    @Override
    protected IncrementalCreationManager createCreationManager() {
        return new FixedIncrementalCreationManager(this, 2);
    }

    @Override
    protected Boundary updateBounds() {
        // Re-deriving on every bounds request keeps the box corners in step with whatever moved
        // the endpoints.
        mDiameter = deriveHandles();
        return new Boundary((mCircleFig.getBounds(mHandles)));
    }

    @Override
    public void startCreate(boolean shiftDown, int hitX, int hitY) {
        if (mDragCreate) {
            setSelection(true);
            // continueCreate re-derives the diameter only while mDragState is still 3.
            mDragState = 3;
            mDragHandleIndex = POINT_1;
            mCreationAnchor = POINT_2;
            // Both endpoints start at the click, so the diameter is 0 until the drag moves POINT_1
            // away from the anchor.
            mHandles[mDragHandleIndex].setDisplayPoint(hitX, hitY);
            mHandles[mCreationAnchor].setDisplayPoint(hitX, hitY);
            mDiameter = deriveHandles();
        }
    }

    @Override
    public void continueCreate(boolean shiftDown, int hitX, int hitY) {
        // A negative index means no handle is being dragged, yet the diameter can still be
        // re-derived below.
        if (mDragHandleIndex >= 0) {
            mHandles[mDragHandleIndex].setDisplayPoint(hitX, hitY);
        }
        if (mDragState == 3) {
            mDiameter = deriveHandles();
        }
    }

    @Override
    protected void startBodyDrag(boolean shiftDown, boolean specialDrag,
                                 int hitX, int hitY) {
        mSpecialDrag = specialDrag;

        //special case dragging the body of a non-manipulatable circle
        if ((mSpecialDrag) && (shiftDown)) {
            UPoint         center;
            UPoint         pnt;
            double      x;
            double      y;
            double      rad;

            mCenterRef = mHandles[CENTER].getUserPoint();
            if (mCircVec == null) {
                // HANDLE_COUNT-3 is 2: one vector per endpoint, allocated once and reused on later
                // drags.
                mCircVec = new UVector[HANDLE_COUNT-3];
                mCircVec[0] = new UVector();
                mCircVec[1] = new UVector();
            }
            // With a zero diameter the divisions below produce non-finite vector components.
            rad = mDiameter / 2.0;
            center = mHandles[CENTER].getUserPoint();
            // h walks POINT_1..POINT_2 while a indexes the matching vector.
            for (int h = 0, a = 0; h<=POINT_2; h++, a++) {
                pnt = mHandles[h].getUserPoint();
                x = (pnt.x - center.x) / rad;
                y = (pnt.y - center.y) / rad;
                mCircVec[a].set(x,y);
            }
        }
        super.startBodyDrag(shiftDown, specialDrag, hitX, hitY);
    }

    @Override
    protected void continueBodyDrag(boolean shiftDown, int hitX, int hitY) {
        //special case dragging the body of a non-manipulatable circle
        if ((mSpecialDrag) && (shiftDown)) {
            expandCircle(hitX, hitY);
        } else {
            super.continueBodyDrag(shiftDown, hitX, hitY);
        }
    }

    @Override
    protected int getArchiveKey() {
        return TOOL_CIRCLE_DIAMETER_ARC;
    }

    //////// Private methods ////////

    private void expandCircle(int hitX, int hitY) {
        UPoint         hitPoint;
        double      requiredR;
        double      rX;
        double      rY;
        double      x;
        double      y;
        int         h;
        int         a;

        // The display hit is mapped back to user coordinates so the radius shares units with
        // mCenterRef.
        hitPoint = getDrawingModel().getScaling().iTransform(new DPoint(hitX, hitY));
        rX = mCenterRef.x - hitPoint.x;
        rY = mCenterRef.y - hitPoint.y;
        // Worked case: center (0,0), hit (6,8) gives radius 10; vectors (0.6,0.8) and (-0.6,-0.8)
        // place the endpoints at (6,8) and (-6,-8). mDiameter is not updated here; updateBounds
        // recomputes it.
        requiredR = Math.sqrt((rX * rX) + (rY * rY));
        for (h = 0, a = 0; h<=POINT_2; h++, a++) {
            x = mCenterRef.x + (mCircVec[a].getX() * requiredR);
            y = mCenterRef.y + (mCircVec[a].getY() * requiredR);
            mHandles[h].setUserPoint(x, y);
         }
    }

    //given the data in the two endpoint handles, calculate the remaining
    //fixed measures for all of the handles
    private double deriveHandles() {
        UPoint         midPoint;
        UPoint         p1;
        UPoint         p2;
        UPoint         min;
        UPoint         max;
        double      radius;
        double      diameter;

        p1 = mHandles[POINT_1].getUserPoint();
        p2 = mHandles[POINT_2].getUserPoint();
        // Example: p1 (0,0), p2 (6,8) give diameter 10, radius 5, midpoint (3,4), BOX_ORIGIN
        // (-2,9) and BOX_EXTENT (8,-1).
        diameter = Geometry.distance(p1, p2);
        radius = diameter / 2.0;
        midPoint = Geometry.midPoint(p1, p2);
        min = new UPoint(midPoint.x-radius, midPoint.y+radius);
        max = new UPoint(midPoint.x+radius, midPoint.y-radius);
        // Rebuilt from the radius, so the returned value is twice the halved distance.
        diameter = radius + radius;
        mHandles[CENTER].setUserPoint(midPoint);
        mHandles[BOX_ORIGIN].setUserPoint(min);
        mHandles[BOX_EXTENT].setUserPoint(max);
        return diameter;
    }
}
