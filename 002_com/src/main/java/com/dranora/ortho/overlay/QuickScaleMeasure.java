/*
 * A one-click measuring tool with a single cross-hair handle at the marker centre. When it is
 * built with a centre, a ScaleMarkerFinder searches from the handle's user point for the ring of
 * edge feature points around it. If the search succeeds, about ten points around the ring are
 * sampled, and from each a furthest-point walk finds the widest span across the ring. The widest
 * span found, and its offset toward the ring's centroid, are stored. getMaxEdgeSpread later shifts
 * both ends of that span by the offset and converts them through the same finder, so the finder
 * and the span fields must stay together.
 */
package com.dranora.ortho.overlay;

import com.dranora.display.api.DrawingModel;
import com.dranora.image.featurefinder.FPoint;
import com.dranora.image.featurefinder.FeaturePoint;
import com.dranora.ortho.geometry.DLine;
import com.dranora.ortho.geometry.DPoint;
import com.dranora.ortho.geometry.IdenticalPointsException;
import com.dranora.ortho.geometry.UPoint;
import com.dranora.ortho.imagefeaturefinder.ScaleMarkerFinder;
import com.dranora.ortho.overlay.incremental.IncrementalCreationManager;
import com.dranora.ortho.overlay.incremental.SingleClickCreationManager;
import com.dranora.ortho.toolbar.buttons.displaylistitem.ToolProperties;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.util.HashSet;
import java.util.Set;

public class QuickScaleMeasure extends AbstractTool {
    /**
     * When true, getMaxEdgeSpread moves both span ends by mMaxSpanOffset, shifting the span from
     * the ring edge toward the ring's centroid; when false, the raw edge points are returned.
     */
    private static boolean OFFSET_SPAN_TO_RING_CENTER = true;

    /* index of the single handle, placed at the marker centre. */
    private static final int MARKER_CENTER = 0;

    /**
     * Replaced by each findSurroundingEdge call; it holds the ring of edge feature points and
     * converts feature pixels to user points, so it must exist before getMaxEdgeSpread or
     * convertOriginalImagePoint is called.
     */
    private ScaleMarkerFinder mMarkerFinder;

    /**
     * Ends of the widest settled span on the ring, in the finder's feature-pixel coordinates;
     * mMaxSpanA stays null when no span was kept, which is what hasFoundMarker reports.
     */
    private Point mMaxSpanA;
    private Point mMaxSpanB;
    /**
     * Integer shift from the span's closest point to the ring centroid, set at the same time as
     * the span ends.
     */
    private Point mMaxSpanOffset;

    /**
     * Places the handle at the given centre and searches for the marker at once, so a tool built
     * this way already holds its result.
     */
    public QuickScaleMeasure(final DrawingModel drawingModel,
            final DPoint initialCenter) {
        super(drawingModel);
        this.buildHandles(drawingModel, initialCenter);
        attachMeasureToEdge();
    }

    /**
     * Leaves the handles and the finder unset; ToolRestorer uses it to get an empty tool to
     * restore archived state into.
     */
    public QuickScaleMeasure() {
        super();
    }

    /**
     * Together with the single-click creation manager, this makes the tool placed by one click
     * rather than dragged out.
     */
    @Override
    public boolean isDragCreatable() {
        return false;
    }

    @Override
    public void dispose() {
        if (mMarkerFinder != null) {
            mMarkerFinder.dispose();
            mMarkerFinder = null;
        }
        super.dispose();
    }

    /**
     * Call only when hasFoundMarker is true, because both span ends and the finder are read here
     * without checks.
     */
    public UPoint[] getMaxEdgeSpread() {
        FPoint maxSpread1 = new FPoint(mMaxSpanA.getX(), mMaxSpanA.getY());
        FPoint maxSpread2 = new FPoint(mMaxSpanB.getX(), mMaxSpanB.getY());
        if (OFFSET_SPAN_TO_RING_CENTER) {
            maxSpread1 =
                    new FPoint(mMaxSpanA.getX() + mMaxSpanOffset.x, mMaxSpanA
                            .getY() + mMaxSpanOffset.y);
            maxSpread2 =
                    new FPoint(mMaxSpanB.getX() + mMaxSpanOffset.x, mMaxSpanB
                            .getY() + mMaxSpanOffset.y);
        }
        return new UPoint[] { convertOriginalImagePoint(maxSpread1),
                convertOriginalImagePoint(maxSpread2) };
    }

    public boolean hasFoundMarker() {
        return mMaxSpanA != null;
    }

    @Override
    public void drawDiagnostics(Graphics graphics) {
        super.drawDiagnostics(graphics);
        if (mMarkerFinder != null) {
            mMarkerFinder.drawDiagnostics((Graphics2D) graphics, getDrawingModel().getDisplayImageAreaD());
        }
    }

    @Override
    public void click(boolean shiftIsDown, boolean rightButton, int xScreenCoord, int yScreenCoord) {
        this.handleClick(shiftIsDown, rightButton, xScreenCoord, yScreenCoord);
    }

    @Override
    protected IncrementalCreationManager createCreationManager() {
        return new SingleClickCreationManager();
    }

    @Override
    protected void initialiseProperties() {
        super.initialiseProperties();
        this.getProperties().setEntry(ToolProperties.ENTRY_KEY_SHOW, "true");
    }

    @Override
    protected void setupProperties() {
        this.setProperties(new ToolProperties());
    }

    @Override
    protected Boundary updateBounds() {
        // The bounds are just the centre handle's hot region; the span does not widen them.
        return new Boundary(mHandles[MARKER_CENTER].getHotRegion());
    }

    private void buildHandles(DrawingModel drawingModel, final DPoint initialCenter) {
        // Create the handles.
        mHandles = new Handle[1];
        // A new DPoint is built from the coordinates, so the handle does not share the caller's
        // point object.
        mHandles[MARKER_CENTER] = new Handle(drawingModel, new DPoint(initialCenter.getX(), initialCenter.getY()));
        mHandles[MARKER_CENTER].setDisplayStyle(Handle.CROSS_HAIR_STYLE);
        mHandles[MARKER_CENTER].setVisible(true);
    }

    protected void attachMeasureToEdge() {
        // Clearing the span first makes hasFoundMarker reflect only this search; a failed search,
        // or a ring too small to sample, leaves it false.
        mMaxSpanA = null;
        mMaxSpanB = null;
        boolean foundEdge = findSurroundingEdge();
        if (foundEdge) {
            setMeasure();
        }
        // Visibility and the change notification happen whether or not an edge was found.
        setVisible(true);
        setChanged();
        completeChange();

    }

    private void setMeasure() {
        FeaturePoint eA = null;
        FeaturePoint eB = null;
        Set<FeaturePoint> pointsToLookAt = new HashSet<FeaturePoint>(12);

        // Sampling step: if the ring has 45 points this gives 4, so the origin and the points 4,
        // 8, ..., 44 steps along it are sampled, twelve in all. With fewer than 10 points it is 0,
        // nothing is sampled and eA stays null.
        int distanceBetweenSamplePoint = mMarkerFinder.getNumPoints() / 10;
        if (distanceBetweenSamplePoint > 0) {
            FeaturePoint edgeOrigin = this.mMarkerFinder.getFeature();

            // choose some key locations around the ring to look at:
            pointsToLookAt.add(edgeOrigin);
            FeaturePoint temp = edgeOrigin.getNext();
            int count = 1;

            // The feature points form a closed ring linked by getNext, so walking until the origin
            // comes back visits each point once.
            while (temp != edgeOrigin) {
                if ((count % distanceBetweenSamplePoint) == 0) {
                    pointsToLookAt.add(temp);
                }
                temp = temp.getNext();
                count++;
            }

            // from each sampled location, find the widest span across the ring
            // and keep the maximum
            for (FeaturePoint pointToLookAt : pointsToLookAt) {
                FeaturePoint pointA = pointToLookAt;
                FeaturePoint pointB = findFurthestFeaturePoint(pointA);
                FeaturePoint pointC = findFurthestFeaturePoint(pointB);

                // limit the iteration to a reasonable value.
                count = 0;

                // step on until the furthest point from B is A again, i.e. the
                // span is stable.
                while (pointA != pointC && count < 10) {
                    pointA = pointB;
                    // B is now the furthest away from A
                    pointB = pointC;
                    // C is now the furthest away from B
                    pointC = findFurthestFeaturePoint(pointB);
                    count++;
                }
                // A sample counts only if its walk stopped before ten steps, once A and B were
                // each other's furthest points; any walk that used all ten steps is dropped, even
                // if it settled on the last one. A longer squared span replaces the held one, and
                // a tie keeps the one already held.
                if (count < 10 && (eA == null || calcSeparationSq(pointA.getPosition(), pointB.getPosition()) > calcSeparationSq(eA
                        .getPosition(), eB.getPosition()))) {
                    eA = pointA;
                    eB = pointB;
                }
            }
        }

        if (eA != null) {
            /*
             * the span is offset towards the curve of the annulus center.
             */
            mMaxSpanA = eA.getPosition();
            mMaxSpanB = eB.getPosition();
            // The offset is measured against the whole ring, which is reached through the finder's
            // origin feature.
            mMaxSpanOffset = calculateOffset(mMaxSpanA, mMaxSpanB, mMarkerFinder.getFeature());
        }
    }

    /**
     * calculates the offset between the centroid of the ring found and the
     * closest point on the maximum span to that centroid.
     *
     * @param spanA -
     *            one end of the screen coordinate span
     * @param spanB -
     *            the other end of the screen coordinate span
     * @param originPoint -
     *            a known part of a segment on the annulus.
     * @return the screen coordinate offset which should be applied to the ring
     *         edge.
     */
    private static Point calculateOffset(Point spanA, Point spanB,
            FeaturePoint originPoint) {
        // The centroid is the plain mean of every ring point's position, starting at the origin
        // and following getNext back round to it.
        double totalX = originPoint.getPosition().getX();
        double totalY = originPoint.getPosition().getY();
        int numFeaturePoints = 1;

        FeaturePoint next = originPoint.getNext();
        while (next != originPoint) {
            totalX += next.getPosition().getX();
            totalY += next.getPosition().getY();
            next = next.getNext();
            numFeaturePoints++;
        }

        DLine span = new DLine(new DPoint(spanA.x, spanA.y), new DPoint(spanB.x,
                spanB.y));
        Point offset;
        DPoint closestPointOnSpanToCenter;

        offset = new Point(0, 0);
        try {
            // Casting each difference to int truncates toward zero: a centroid at (100.7, 50.2)
            // with closest span point (98.0, 50.0) gives an offset of (2, 0).
            double centerX = totalX / numFeaturePoints;
            double centerY = totalY / numFeaturePoints;
            closestPointOnSpanToCenter = span.closestBoundedPoint(new DPoint(
                    centerX, centerY));

            // this gives us the direction and the distance to the point:
            offset.translate(
                    (int) (centerX - closestPointOnSpanToCenter.getX()),
                    (int) (centerY - closestPointOnSpanToCenter.getY()));
        } catch (IdenticalPointsException ipe) {
            // ignored - the offset stays at zero.
        }

        return offset;
    }

    /**
     * Scans the whole ring linearly, starting from the start's neighbour. Only a strictly greater
     * squared distance replaces the best so far, so ties keep the point met first. On a ring of
     * one point, the start itself is returned.
     */
    private static FeaturePoint findFurthestFeaturePoint(
            FeaturePoint maxSeperationStart) {
        FeaturePoint maxSeperationEnd;
        FeaturePoint next;
        double maxDistanceSq;

        maxSeperationEnd = maxSeperationStart.getNext();
        maxDistanceSq = calcSeparationSq(maxSeperationStart.getPosition(),
                maxSeperationEnd.getPosition());
        next = maxSeperationEnd.getNext();

        while (next != maxSeperationStart) {
            double seperationSq = calcSeparationSq(maxSeperationStart
                    .getPosition(), next.getPosition());
            if (seperationSq > maxDistanceSq) {
                maxSeperationEnd = next;
                maxDistanceSq = seperationSq;
            }
            next = next.getNext();
        }
        return maxSeperationEnd;
    }

    /**
     * Squared distance keeps the same ordering as real distance without a square root; the
     * differences are widened to double before squaring, so the products cannot overflow int.
     */
    private static double calcSeparationSq(Point a, Point b) {
        double xDist = a.x - b.x;
        double yDist = a.y - b.y;
        return xDist * xDist + yDist * yDist;
    }

    protected UPoint convertOriginalImagePoint(FPoint fPoint) {
        return mMarkerFinder.featurePix2UPoint(fPoint);
    }

    /**
     * finds the marker edge surrounding the center marker point.
     */
    private boolean findSurroundingEdge() {
        // Each call builds a fresh finder seeded at the handle's current user point.
        mMarkerFinder = new ScaleMarkerFinder(getDrawingModel(), mHandles[MARKER_CENTER]
                .getUserPoint());

        return mMarkerFinder.foundMarker();
    }


    /**
     * @see Archivable#getArchiveKey()
     */
    @Override
    protected int getArchiveKey() {
        // ToolRestorer maps this key back to the no-argument constructor.
        return TOOL_QUICK_SCALE_ARC;
    }
}
