/*
 * Circle overlay widget with four handles: three on the circumference and a centre handle
 * recomputed from them. setDerived keeps the centre in step with the edge handles, and the figure,
 * built once, is drawn from the centre and the first edge handle. A rotate drag is turned into a
 * resize that keeps each edge handle's angle about the centre and gives all three a common radius.
 * The hit boundary is the circle through the three edge handles in display coordinates.
 */
package com.dranora.ortho.overlay.widget;

import com.pellarix.common.env.MTLDisposable;
import com.pellarix.common.util.DisposeUtils;
import com.dranora.ortho.figure.CircleFigure;
import com.dranora.ortho.figure.Figure;
import com.dranora.ortho.geometry.DPoint;
import com.dranora.ortho.geometry.UCircle;
import com.dranora.ortho.geometry.UPoint;
import com.dranora.ortho.geometry.URectangle;
import com.dranora.ortho.overlay.Boundary;
import com.dranora.ortho.overlay.Handle;
import com.dranora.ortho.series.TemplatingView;

import java.awt.geom.Ellipse2D;
import java.util.ArrayList;
import java.util.List;

/**
 * Basic circle widget.
 * 
 */
public class BasicCircleWidget extends BasicWidget implements CircleWidget {
    /**
     * Number of handles.
     */
    private static int NUM_HANDLES = 4;

    /**
     * Widget name.
     */
    private final String mName;

    /**
     * Internationalisation of the widget name.
     */
    private final String mI18NName;
    /**
     * Transparency of the fill.
     */
    private float mFillTransparency = 0;
    /**
     * Transparency of the outline.
     */
    private float mStrokeTransparency = 1;
    /**
     * Circle figure, created lazily.
     */
    private CircleFigure mCircleFigure;
    /**
     * The angle each of the main circle handles is from the centre. These are used when expanding and contracting the
     * size of the circle widget.
     */
    private double[] mDraggedHandleAnglesFromCenter;

    /**
     * @param name a unique name for this widget.
     * @param i18NName a unique identifer that should be used if the name needs to be internationalised.
     */
    public BasicCircleWidget(String name, String i18NName) {
        mName = name;
        mI18NName = i18NName;
    }

    @Override
    protected WidgetProperties createProperties() {
        return new WidgetProperties(115, mName, mI18NName);
    }

    @Override
    public void dispose() {
        super.dispose();
        // Nulling the field after disposal means a later createCurrentFigureList call builds a new
        // figure instead of reusing the disposed one.
        DisposeUtils.dispose(new MTLDisposable[]{mCircleFigure});
        mCircleFigure = null;
    }

    @Override
    public void setDerived(Handle[] handles) {
        // Derived handle is the centre of the circle.
        final UPoint h1 = handles[mHandleIDs[0]].getUserPoint();
        final UPoint h2 = handles[mHandleIDs[1]].getUserPoint();
        final UPoint h3 = handles[mHandleIDs[2]].getUserPoint();
        // Three points fix one circle, so moving any edge handle also moves the centre written
        // into handle 3 below.
        final UCircle circle = new UCircle(h1, h2, h3);

        handles[mHandleIDs[3]].setUserPoint(circle.getCenter());
    }

    @Override
    protected List<Figure> createCurrentFigureList() {
        final List<Figure> figs = new ArrayList<>();
        // The figure is made once and reused on later calls; transparency stored earlier by
        // setTransparency is applied here.
        if (mCircleFigure == null) {
            mCircleFigure = new CircleFigure(CircleFigure.CENTER_AND_EDGE_HANDLES, mHandleIDs[3], mHandleIDs[0]);
            mCircleFigure.setTransparency(mFillTransparency, mStrokeTransparency);
            mCircleFigure.setColourAncestor(getColourProvider());
        }
        figs.add(mCircleFigure);
        return figs;
    }

    @Override
    public void startDrag(Handle[] handles, boolean usingArrowKey, boolean rotate, int dragEventStartX, int dragEventStartY) {
        // A rotate drag does not rotate the circle: the edge handles' angles about the centre are
        // recorded so continueDrag can resize instead, and the superclass drag is not started.
        if (rotate) {
            mDraggedHandleAnglesFromCenter = new double[3];

            final UPoint center = handles[mHandleIDs[3]].getUserPoint();
            mDraggedHandleAnglesFromCenter[0] = center.angle(handles[mHandleIDs[0]].getUserPoint());
            mDraggedHandleAnglesFromCenter[1] = center.angle(handles[mHandleIDs[1]].getUserPoint());
            mDraggedHandleAnglesFromCenter[2] = center.angle(handles[mHandleIDs[2]].getUserPoint());
        } else {
            // A null angle array marks an ordinary drag, which continueDrag then hands to the
            // superclass.
            mDraggedHandleAnglesFromCenter = null;
            super.startDrag(handles, usingArrowKey, rotate, dragEventStartX, dragEventStartY);
        }
    }

    /**
     * The pointer is mapped into user space through the centre handle's scaling, and its distance
     * from the centre becomes the new radius for all three edge handles at their recorded angles;
     * for example, a pointer 5 units from the centre puts each edge handle 5 units out along its
     * own angle.
     */
    private void expandCircle(Handle[] handles, double dragEventStartX, double dragEventStartY) {
        final UPoint hitPointU = handles[mHandleIDs[3]].getScaling().iTransform(dragEventStartX, dragEventStartY);
        final UPoint center = handles[mHandleIDs[3]].getUserPoint();
        final double requiredRadus = center.distance(hitPointU);

        handles[mHandleIDs[0]].setUserPoint(center.polarPoint(mDraggedHandleAnglesFromCenter[0], requiredRadus));
        handles[mHandleIDs[1]].setUserPoint(center.polarPoint(mDraggedHandleAnglesFromCenter[1], requiredRadus));
        handles[mHandleIDs[2]].setUserPoint(center.polarPoint(mDraggedHandleAnglesFromCenter[2], requiredRadus));
    }

    @Override
    public void continueDrag(Handle[] handles, int dragEventLastX, int dragEventLastY) {
        // A non-null angle array means startDrag saw a rotate drag.
        if (mDraggedHandleAnglesFromCenter != null) {
            expandCircle(handles, dragEventLastX, dragEventLastY);
        } else {
            super.continueDrag(handles, dragEventLastX, dragEventLastY);
        }
    }

    @Override
    public void endDrag() {
        // Cleared first so the next drag starts with no leftover resize state.
        mDraggedHandleAnglesFromCenter = null;
        super.endDrag();
    }

    @Override
    protected int getRotateCenterID(int rotateEventStartX, int rotateEventStartY) {
        // Rotation pivots about the centre handle wherever the event started.
        return mHandleIDs[3];
    }

    @Override
    protected Boundary makeBoundary(Handle[] handles) {
        // The boundary is the circle through the three main handles,
        // in display coordinates.

        final DPoint p0 = handles[mHandleIDs[0]].getDisplayPoint();
        final DPoint p1 = handles[mHandleIDs[1]].getDisplayPoint();
        final DPoint p2 = handles[mHandleIDs[2]].getDisplayPoint();
        // Display points are used so the boundary matches the circle on screen; its bounding
        // square becomes the Ellipse2D, giving a round hit area.
        final UCircle circle = new UCircle(p0, p1, p2);
        final URectangle rect = circle.getBounds();
        final Ellipse2D circShape = new Ellipse2D.Double(rect.getX(), rect.getY(), rect.getWidth(), rect.getHeight());
        return new Boundary(circShape);
    }

    public int getHandleIndex(int handleKey) {
        // Maps a key relative to this widget to its index in the shared handle array.
        return mHandleIDs[handleKey];
    }

    @Override
    protected void initialiseWidgetHandles(Handle[] handles, TemplatingView templatingView) {
        // The centre handle is derived, so it is not interactive.
        handles[mHandleIDs[3]].setInteractive(false);
        // Cross-hair style sets the centre apart from the three edge handles.
        handles[mHandleIDs[3]].setDisplayStyle(Handle.CROSS_HAIR_STYLE);
    }

    public void setTransparency(float fillTransparency, float strokeTransparency) {
        this.mFillTransparency = fillTransparency;
        this.mStrokeTransparency = strokeTransparency;
        // If the figure does not exist yet, createCurrentFigureList applies the stored values when
        // it builds it.
        if (mCircleFigure != null) {
            mCircleFigure.setTransparency(fillTransparency, strokeTransparency);
        }
    }

    @Override
    public final int getHandleCount() {
        // Three edge handles plus the derived centre.
        return NUM_HANDLES;
    }
}
