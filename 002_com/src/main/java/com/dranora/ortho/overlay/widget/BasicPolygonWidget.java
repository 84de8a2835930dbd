package com.dranora.ortho.overlay.widget;

import com.pellarix.common.env.MTLDisposable;
import com.pellarix.common.util.DisposeUtils;
import com.dranora.ortho.figure.Figure;
import com.dranora.ortho.figure.PolygonFigure;
import com.dranora.ortho.geometry.DPoint;
import com.dranora.ortho.geometry.UPoint;
import com.dranora.ortho.overlay.Boundary;
import com.dranora.ortho.overlay.DisplayListItem;
import com.dranora.ortho.overlay.Handle;
import com.dranora.ortho.series.TemplatingView;

import java.awt.Shape;
import java.awt.geom.GeneralPath;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * <p>Basic polygon widget.</p>
 *
 * <p>The widget has one handle per vertex plus one extra, hidden handle that can serve as the rotation centre.</p>
 *
 * <ul>
 * <li>Call the constructor with a unique name for this widget, a unique I18 identifier and the number of sides.</li>
 * <li>Optionally call {@link #setRotationPointCenter(int...)} so the rotation centre is the average of the given
 * vertices.</li>
 * <li>Optionally call {@link #setDraggableAreas(boolean, List...)} to make lines through some of the vertices
 * draggable on their own, and to choose whether the body of the polygon is draggable.</li>
 * </ul>
 *
 */
public class BasicPolygonWidget extends BasicWidget implements PolygonWidget {
    /**
     * Empty array of integers.
     */
    private static final int[] EMPTY_INT_ARRAY = new int[0];
    /**
     * Transparency of the fill.
     */
    private float mFillTransparency = 0;
    /**
     * Transparency of the outline.
     */
    private float mStrokeTransparency = 1;
    /**
     * Polygon figure, created lazily.
     */
    private PolygonFigure mPolygonFigure;
    /**
     * Widget name.
     */
    private final String mName;
    /**
     * Internationalisation of the widget name.
     */
    private final String mI18NName;
    /**
     * Number of sides of the polygon.
     */
    private final int mNumberOfSides;

    /**
     * The handle index used internally for the rotation point, if any.
     */
    private final int mRotationHandleIndex;
    /**
     * True if the body of the polygon is draggable.
     */
    private boolean mBodyIsDraggable;
    /**
     * Indexes of the handles whose average position gives the rotation centre. If empty, the default rotation centre
     * is used.
     */
    private final Set<Integer> mRotationPointInfulencorIndexes;


    /**
     * All of the component parts that can be individually dragged.
     */
    private final Set<DraggablePolygonComponent> mDraggablePolygonComponents;

    /**
     * @param name a unique name for this widget.
     * @param i18NName a unique identifier that should be used if the name needs to be internationalised.
     * @param numSides the number of sides that this polygon has.
     */
    public BasicPolygonWidget(String name, String i18NName, int numSides) {
        this.mName = name;
        this.mI18NName = i18NName;
        this.mNumberOfSides = numSides;
        // Vertices use handle keys 0 to numSides-1, and the rotation handle takes the next key.
        // With 4 sides, keys 0 to 3 are vertices, 4 is the rotation handle, and the handle count
        // is 5.
        mRotationHandleIndex = mNumberOfSides;

        // A TreeSet drops repeated indexes, so each vertex counts once in the average.
        mRotationPointInfulencorIndexes = new TreeSet<>();
        // The components use identity equality and hash-set order. When lines overlap, which one
        // is hit first is not fixed.
        mDraggablePolygonComponents = new HashSet<>();

        // default the body to be draggable
        mBodyIsDraggable = true;
    }

    @Override
    protected WidgetProperties createProperties() {
        return new WidgetProperties(118, mName, mI18NName);
    }

    @Override
    public void dispose() {
        super.dispose();
        DisposeUtils.dispose(new MTLDisposable[]{mPolygonFigure});
        mPolygonFigure = null;
        mRotationPointInfulencorIndexes.clear();
        mDraggablePolygonComponents.clear();
    }

    /**
     * Replaces the draggable components of the polygon. Each list is a line through the given handle keys (indexes
     * relative to this widget, starting at zero); the line is not closed. Each list must hold more than one handle key.
     * Dragging near a line moves only the handles of that line.
     *
     * @param draggableBody true if the body of the polygon is draggable, false otherwise.
     *
     * @param linesOfHandleIndexes the lines of handle keys that form the draggable components.
     */
    protected void setDraggableAreas(boolean draggableBody, List<Integer>... linesOfHandleIndexes) {
        mBodyIsDraggable = draggableBody;
        List<DraggablePolygonComponent> newDragBits = new ArrayList<>();
        for (List<Integer> lineOfHandleIndexes : linesOfHandleIndexes) {
            // This is checked only when assertions are enabled. An empty line would make
            // makeBoundary throw NoSuchElementException when it reads the first key.
            assert lineOfHandleIndexes.size() > 1 : "you can't have a line of only 1 point";
            newDragBits.add(new DraggablePolygonComponent(lineOfHandleIndexes));
        }
        // The new components are built outside the lock and swapped in under it. Readers that lock
        // the same set never see it half filled.
        synchronized (mDraggablePolygonComponents) {
            mDraggablePolygonComponents.clear();
            mDraggablePolygonComponents.addAll(newDragBits);
        }
    }

    @Override
    public boolean isManagingDrag(boolean rotateDrag, int dragEventStartX, int dragEventStartY) {
        // Rotation is decided by the base class. Only plain drags look at the body flag and the
        // components.
        if (rotateDrag) {
            return super.isManagingDrag(rotateDrag, dragEventStartX, dragEventStartY);
        }
        boolean managingDrag = false;
        // With a fixed body, only starts inside a component's boundary are claimed. Those
        // boundaries are empty until makeBoundary has run.
        if (!mBodyIsDraggable) {
            synchronized (mDraggablePolygonComponents) {
                for (DraggablePolygonComponent dpc : mDraggablePolygonComponents) {
                    if (dpc.getBoundary().contains(dragEventStartX, dragEventStartY)) {
                        managingDrag = true;
                        break;
                    }
                }
            }
        } else {
            managingDrag = true;
        }
        return managingDrag;
    }

    @Override
    public void setDerived(Handle[] handles) {
        // With no chosen indexes, the rotation handle is not updated and the default rotation
        // centre applies.
        if (!mRotationPointInfulencorIndexes.isEmpty()) {
            // Derived handle is the average of the chosen handles.
            final List<UPoint> pointsToAverage = new ArrayList<>();
            for (Integer handleIndex : mRotationPointInfulencorIndexes) {
                // Indexes are widget-relative keys and must be mapped through mHandleIDs before
                // indexing handles.
                final UPoint point = handles[mHandleIDs[handleIndex.intValue()]].getUserPoint();
                pointsToAverage.add(point);
            }
            final UPoint average = calcAveragePoint(pointsToAverage);
            handles[mHandleIDs[mRotationHandleIndex]].setUserPoint(average);
        }
    }

    /**
     * Averages the given points component by component.
     *
     * @param points the points to average; must not be empty.
     *
     * @return the average point.
     */
    private static UPoint calcAveragePoint(final Collection<UPoint> points) {
        // An empty collection would give 0/0, which is NaN; the caller checks isEmpty first. For
        // example, (0,0,0) and (2,4,0) average to (1,2,0).
        double x = 0;
        double y = 0;
        double z = 0;
        for (UPoint uPoint : points) {
            x += uPoint.getX();
            y += uPoint.getY();
            z += uPoint.getZ();
        }
        return new UPoint(x / points.size(), y / points.size(), z / points.size());
    }

    @Override
    protected List<Figure> createCurrentFigureList() {
        final List<Figure> figs = new ArrayList<>();
        if (mPolygonFigure == null) {
            // Only the vertex handles go to the figure; the rotation handle is left out.
            final int[] iIndices = new int[mNumberOfSides];
            for (int i = 0; i < iIndices.length; i++) {
                iIndices[i] = mHandleIDs[i];
            }
            mPolygonFigure = new PolygonFigure(iIndices);
            mPolygonFigure.setTransparency(mFillTransparency, mStrokeTransparency);
            mPolygonFigure.setColourAncestor(getColourProvider());
        }
        figs.add(mPolygonFigure);
        return figs;
    }

    @Override
    protected int getRotateCenterID(int rotateEventStartX, int rotateEventStartY) {
        // This matches setDerived: the rotation handle is positioned only when indexes were
        // chosen.
        if (!mRotationPointInfulencorIndexes.isEmpty()) {
            return mHandleIDs[mRotationHandleIndex];
        } else {
            return super.getRotateCenterID(rotateEventStartX, rotateEventStartY);
        }
    }

    /**
     * Return the IDs of handles that should respond to a drag action. Called when a drag initiates.
     *
     * @param rotate rotate indicates whether the intent about the handles is to rotate.
     *
     * @return the handles of the draggable component under the start point, otherwise the super's handles if the
     * body is draggable or this is a rotation, otherwise an empty array.
     */
    @Override
    protected int[] getDragHandleIDs(boolean rotate, int startX, int startY) {
        int[] draggedHandles;
        if (!rotate) {
            List<Integer> handleIDsToDrag = null;
            synchronized (mDraggablePolygonComponents) {
                // The first component that contains the start point wins, in set iteration order.
                for (DraggablePolygonComponent dpc : mDraggablePolygonComponents) {
                    if (dpc.getBoundary().contains(startX, startY)) {
                        handleIDsToDrag = dpc.getHandleIDs();
                        break;
                    }
                }
            }
            if (handleIDsToDrag != null) {
                draggedHandles = new int[handleIDsToDrag.size()];

                int pos = 0;
                for (Integer integer : handleIDsToDrag) {
                    // The component stores widget-relative keys, so they are converted to handle
                    // IDs here.
                    draggedHandles[pos++] = mHandleIDs[integer.intValue()];
                }
            } else if (mBodyIsDraggable) {
                draggedHandles = super.getDragHandleIDs(rotate, startX, startY);
            } else {
                // With the body fixed and no component hit, the drag moves no handles.
                draggedHandles = EMPTY_INT_ARRAY;
            }
        } else {
            draggedHandles = super.getDragHandleIDs(rotate, startX, startY);
        }
        return draggedHandles;
    }

    @Override
    protected Boundary makeBoundary(Handle[] handles) {

        GeneralPath axisPath = new GeneralPath();
        DPoint p = handles[mHandleIDs[0]].getDisplayPoint();
        axisPath.moveTo((float) p.x, (float) p.y);
        // The last handle ID is the hidden rotation handle, so it is kept out of the outline.
        for (int i = 1; i < mHandleIDs.length - 1; i++) {
            p = handles[mHandleIDs[i]].getDisplayPoint();
            axisPath.lineTo((float) p.x, (float) p.y);
        }
        axisPath.closePath();

        final Boundary b = new Boundary(axisPath);

        // This is where each component's boundary is rebuilt from current display points. Hit
        // tests use whatever was last computed here.
        synchronized (mDraggablePolygonComponents) {
            for (DraggablePolygonComponent dpc : mDraggablePolygonComponents) {
                GeneralPath pathForBorder = new GeneralPath();
                final Iterator<Integer> it = dpc.getHandleIDs().iterator();
                DPoint dPoint = handles[mHandleIDs[it.next().intValue()]].getDisplayPoint();
                pathForBorder.moveTo((float) dPoint.x, (float) dPoint.y);
                while (it.hasNext()) {
                    dPoint = handles[mHandleIDs[it.next().intValue()]].getDisplayPoint();
                    pathForBorder.lineTo((float) dPoint.x, (float) dPoint.y);
                }
                // The open line is stroked so that it has an area to hit. That area is also added
                // to the widget boundary, so the line is hit even outside the body.
                final Shape strokedPath = DisplayListItem.STROKE_FACTORY.createStrokedShape(pathForBorder);
                dpc.setBoundary(new Boundary(strokedPath));
                b.addShape(strokedPath);
            }
        }

        return b;
    }

    public int getHandleIndex(int handleKey) {
        return mHandleIDs[handleKey];
    }

    @Override
    protected void initialiseWidgetHandles(Handle[] handles, TemplatingView templatingView) {
        // Hide the rotation handle.
        handles[mHandleIDs[mRotationHandleIndex]].setVisible(false);
    }

    public void setTransparency(float fillTransparency, float strokeTransparency) {
        this.mFillTransparency = fillTransparency;
        this.mStrokeTransparency = strokeTransparency;
        if (mPolygonFigure != null) {
            mPolygonFigure.setTransparency(fillTransparency, strokeTransparency);
        }
    }

    @Override
    public final int getHandleCount() {
        // Note that the handle count must include the polygon vertex count
        // plus one more. The last handle is the rotation point.
        return mNumberOfSides + 1;
    }

    /**
     * Set the points that should be treated as the rotation point center. Points will be re-calculated upon move.
     *
     * @param indexes points of interest to average out.
     */
    public void setRotationPointCenter(int ... indexes) {
        // Each call replaces the previous choice. A null or empty argument restores the default
        // rotation centre.
        this.mRotationPointInfulencorIndexes.clear();
        if (indexes != null) {
            for (int index : indexes) {
                this.mRotationPointInfulencorIndexes.add(index);
            }
        }
    }

    /**
     * A draggable component of the polygon: a line through some of its handles, with the boundary in which it can be
     * dragged. The boundary is calculated from the handles' display points.
     */
    private static final class DraggablePolygonComponent {
        private final List<Integer> mHandleIDs;

        private Boundary mHotSpotBoundary;

        /**
         * Constructor. Called to make an instance of this class.
         *
         * @param handleIDs the handles that describe the a component of a polygon that this object will represent.
         */
        DraggablePolygonComponent(final List<Integer> handleIDs) {
            // The list is wrapped, not copied, so the caller's later changes to it would show
            // through.
            mHandleIDs = Collections.unmodifiableList(handleIDs);
            // Start with an empty boundary so getBoundary() never returns null.
            mHotSpotBoundary = new Boundary();
        }

        /**
         * Set the boundary for this component.
         *
         * @param b boundary.
         */
        private void setBoundary(final Boundary b) {
            mHotSpotBoundary = b;
        }

        /**
         * Return the calculated boundary for this object that is based on the component. This may return an empty
         * boundary before the widget has initiated the boundary calculation.
         *
         * @return boundary.
         */
        private Boundary getBoundary() {
            return mHotSpotBoundary;
        }

        /**
         * Return the handle IDs that form this component's line.
         *
         * @return the unmodifiable list of IDs.
         */
        private List<Integer> getHandleIDs() {
            return mHandleIDs;
        }
    }
}
