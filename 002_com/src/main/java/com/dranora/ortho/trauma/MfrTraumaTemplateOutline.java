/*
 * Renders a manufacturer trauma template drawing for a figure and derives outlines and bounds from
 * it. The figure supplies the template-to-display transform, the colours and the state flags. The
 * drawing is set after construction through setDrawing and supplies the guide, decoration, outline
 * and hot-zone paths. With no drawing set, draw changes nothing on screen, getBounds returns an
 * empty shape and getOutline returns an empty array. The hot zone is split at each move into
 * sub-paths, which buildClosedPaths stitches end to end, reversing pieces where needed, into
 * closed outlines that convertOutline can turn into a vertex list.
 */
package com.dranora.ortho.trauma;

import com.dranora.ortho.env.Log;
import com.dranora.ortho.geometry.DPoint;
import com.dranora.ortho.geometry.MPoint;
import com.dranora.ortho.geometry.UPoint;
import com.dranora.ortho.manufacturer.MfrTemplateFigure;
import com.dranora.ortho.overlay.Handle;
import com.dranora.templatedb.TemplateDrawing;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MfrTraumaTemplateOutline {
    /**
     * Same dash array as MfrTemplateFigure, applied to guides only when the figure reports
     * generated drawings.
     */
    private static final float[] DASH_STYLE_GENERATED_DRAWINGS = MfrTemplateFigure.DASH_STYLE_GENERATED_DRAWINGS;

    /**
     * Direction codes accepted by SubPath.append and prepend; any other value makes them throw
     * IllegalArgumentException.
     */
    private static final int REVERSE_PATH = 5554;
    private static final int NORMAL_PATH = 5555;

    /**
     * Has two roles: the Manhattan-distance limit below which buildClosedPaths joins two nearby
     * ends, and the half-length in template units of the axis built by makeAxis.
     */
    private static final float TOLERANCE = 200.0f;

    /**
     * Source of the template-to-display transform, the paler colour and the flags that choose
     * colours and strokes in draw.
     */
    private final transient TraumaTemplateFigure mFig;

    // Path elements to represent the plate axis.
    protected transient GeneralPath mAxisPath;

    /**
     * Null until setDrawing is called; getOutline, getBounds and draw each check it before reading
     * any path.
     */
    private TemplateDrawing mDrawing;
    /**
     * Shared scratch value for transformPoint, which is synchronized so concurrent calls cannot
     * overwrite each other's point.
     */
    private Point2D mScratchPoint;

    public MfrTraumaTemplateOutline(TraumaTemplateFigure fig) {
        mAxisPath = new GeneralPath();
        mScratchPoint = new Point2D.Double();
        mFig = fig;
        initialiseShape();
        setGuideLine();
    }

    // Gets a human readable list in mm units of the vertexes in the plate's outline.
    public MPoint[] getOutline() {
        // Reads the hot-zone path, not the drawn outline path, and keeps template coordinates
        // because buildDrawingOutline applies no display transform. A missing drawing or hot zone
        // yields an empty array rather than null.
        MPoint[] outline;

        if (mDrawing == null) {
            outline = new MPoint[0];
        } else {
            GeneralPath drawingPath = mDrawing.getHotZonePath();
            if (drawingPath == null) {
                outline = new MPoint[0];
            } else {
                outline = buildDrawingOutline(drawingPath);
            }
        }

        return outline;
    }

    /** Builds a polygon from the given drawing path, without transforming it.
     * @return a polygon representing the outline of the templates bounds.
     */
    public static MPoint[] buildDrawingOutline(GeneralPath drawingPath) {
        // The identity transform keeps drawing coordinates, so the TOLERANCE join test here is
        // measured in drawing units, unlike getClosedOutlinePath, which works in display units.
        List<SubPath> subPaths = getSubPaths(drawingPath, new AffineTransform());
        GeneralPath outline = buildClosedPaths(subPaths);

        // All closed outlines come back as a single vertex list; see convertOutline for how
        // several sub-paths are merged.
        return convertOutline(outline);
    }

    /**
    * The bounds include the guides, decorations and the closed trauma outline of the
    * drawing, and optionally the figure axis.
    * @param g2d   not used here.
    * @param addAxes whether we have to calculate the bounds to include the figure axes.
    * @return a shape representing this figure.
    */
    public Shape getBounds(Graphics2D g2d, boolean addAxes) {
        // Non-zero winding, with an initial capacity of 10000 segments; with no drawing this empty
        // path is returned.
        GeneralPath composite = new GeneralPath(GeneralPath.WIND_NON_ZERO, 10000);

        if (mDrawing != null) {

            // Add the guides
            GeneralPath guides = mDrawing.getGuidePath();
            // Guides and decorations are stored in template coordinates and are mapped with the
            // figure's current transform, the same way draw renders them.
            AffineTransform extTransform = mFig.getTemplateToDisplayTransform();
            if (guides != null) {
                composite.append(extTransform.createTransformedShape(guides), false);
            }

            guides = mDrawing.getDecorationPath();
            if (guides != null) {
                composite.append(extTransform.createTransformedShape(guides), false);
            }

            // Add the trauma outline
            composite.append(getClosedOutlinePath(), false);

            // makeAxis rewrites a shared path, but append copies its segments at once, so later
            // calls do not change these bounds.
            if (addAxes) {
                Shape axes = makeAxis();
                composite.append(axes, false);
            }

        }

        return composite;
    }

    public void draw(Graphics g, Handle[] handleList) {
        // Assumes a Graphics2D context; the colour and stroke read here are restored at the end,
        // so the caller's state is unchanged.
        Graphics2D g2 = (Graphics2D) g;
        Color oldColor = g.getColor();
        Stroke oldStroke = g2.getStroke();

        BasicStroke stdStroke = null;
        // Copies the caller's stroke without its dash pattern. If the stroke is not a BasicStroke,
        // the cast throws, the exception is logged and a plain 1-unit stroke is used instead.
        try {
           stdStroke = (BasicStroke) oldStroke;
           stdStroke = new BasicStroke(stdStroke.getLineWidth(), stdStroke.getEndCap(),
           stdStroke.getLineJoin(), stdStroke.getMiterLimit(), null, 0.0f);
        } catch (Exception e) {
            Log.reportException(e);
            if (stdStroke == null) {
                stdStroke = new BasicStroke(1.0f);
            }
        }
        // Three variants of the base stroke: dashed for generated guides, double width for a
        // complete outline and base width for an incomplete one. For a base width of 1.5, the
        // complete outline is drawn 3.0 wide.
        BasicStroke generatedDrawingsStroke = new BasicStroke(stdStroke.getLineWidth(),
            stdStroke.getEndCap(),
            stdStroke.getLineJoin(), stdStroke.getMiterLimit(), DASH_STYLE_GENERATED_DRAWINGS, 0.0f);
        BasicStroke outlineCompletedStroke = new BasicStroke(stdStroke.getLineWidth() * 2.0f,
            stdStroke.getEndCap(),
            stdStroke.getLineJoin(), stdStroke.getMiterLimit(), null, 0.0f);
        BasicStroke outlineIncompletedStroke = new BasicStroke(stdStroke.getLineWidth(),
            stdStroke.getEndCap(),
            stdStroke.getLineJoin(), stdStroke.getMiterLimit(), null, 0.0f);


        // When the selection used defaults, the outline and decorations switch to the paler colour
        // and the outline uses the thinner stroke.
        Color c = oldColor;
        Color outlineColor = mFig.paler(oldColor);
        BasicStroke outlineStroke = outlineCompletedStroke;
        boolean isError = mFig.hasSelectionUsedDefaults();
        if (isError) {
            c = outlineColor;
            outlineStroke = outlineIncompletedStroke;
        }

        if (mDrawing != null) {

            // The axis and guides are always drawn in the paler colour, whatever the error state.
            g2.setColor(outlineColor);

            // Draw the axis line.
            g2.setStroke(stdStroke);
            g2.draw(makeAxis());

            AffineTransform extTransform = mFig.getTemplateToDisplayTransform();

            // Draw the guides
            GeneralPath guides = mDrawing.getGuidePath();
            if (guides != null) {
                BasicStroke stroke = (mFig.hasGeneratedDrawings() ? generatedDrawingsStroke : stdStroke);
                g2.setColor(outlineColor);
                g2.setStroke(stroke);
                g2.draw(extTransform.createTransformedShape(guides));
            }

            // Draw the decorations (pins etc.)
            GeneralPath decorations = mDrawing.getDecorationPath();
            if (decorations != null) {
                g2.setColor(c);
                g2.setStroke(stdStroke);
                g2.draw(extTransform.createTransformedShape(decorations));
            }


            // Draw the main outline
            GeneralPath outlinePath = mDrawing.getOutlinePath();
            // The visible outline comes from the outline path, while bounds and polygons come from
            // the hot-zone path.
            if (outlinePath != null)  {
                g2.setColor(c);
                g2.setStroke(outlineStroke);
                g2.draw(extTransform.createTransformedShape(outlinePath));
            }

        }
        // Restores the caller's colour and stroke, which were changed several times above.
        g2.setColor(oldColor);
        g2.setStroke(oldStroke);
    }

    public void setDrawing(TemplateDrawing drawing) {
        mDrawing = drawing;
    }

    private void initialiseShape() {
    }

    private void setGuideLine() {
    }

    protected MPoint[] makeOutline(GeneralPath outline) {
        return convertOutline(outline);
    }

    /**
     * Turns a path into a vertex list. Only the first move is kept as a vertex; later moves are
     * skipped, so further sub-paths continue the same list with no gap marker, and closes add
     * nothing. For M(0,0) L(5,0) M(9,9) L(9,0), the result is (0,0), (5,0), (9,0). An empty path
     * gives an empty array.
     */
    public static MPoint[] convertOutline(GeneralPath outline) {

        List<MPoint> points = new ArrayList<MPoint>();
        float startX = 0.0f;
        float startY = 0.0f;
        float endX = 0.0f;
        float endY = 0.0f;
        float[] coords = new float[6];
        // The flattening iterator replaces curves with line segments no further than 0.0001 from
        // the curve.
        PathIterator iterator = outline.getPathIterator(new AffineTransform(), 0.0001);
        int type = 0;
        while (!iterator.isDone()) {
            type = iterator.currentSegment(coords);
            switch (type) {
                case PathIterator.SEG_MOVETO:
                    // A later move is not recorded, so its start point does not appear in the
                    // list.
                    if (points.size() > 0) {
                        break;
                    }
                    startX = coords[0];
                    startY = coords[1];
                    endX = startX;
                    endY = startY;
                    points.add(new MPoint((double) startX, (double) startY));
                    break;

                case PathIterator.SEG_LINETO:
                    endX = coords[0];
                    endY = coords[1];
                    points.add(new MPoint((double) endX, (double) endY));
                    break;

                case PathIterator.SEG_QUADTO:
                    points.add(new MPoint((double) coords[0], (double) coords[1]));
                    endX = coords[2];
                    endY = coords[3];
                    points.add(new MPoint((double) endX, (double) endY));
                    break;

                case PathIterator.SEG_CUBICTO:
                    points.add(new MPoint((double) coords[0], (double) coords[1]));
                    points.add(new MPoint((double) coords[2], (double) coords[3]));
                    endX = coords[4];
                    endY = coords[5];
                    points.add(new MPoint((double) endX, (double) endY));
                    break;

                case PathIterator.SEG_CLOSE:
                    // We shouldn't be closing yet but you never know.
                    break;

                default :
                    throw new IllegalStateException("Unknown type code in path (" + type + ")");
            }
            iterator.next();
        }

        return points.toArray(new MPoint[points.size()]);
    }

    protected DPoint transformPoint(UPoint mm) {
        return transformPoint(mm.x, mm.y);
    }

    protected DPoint transformPoint(MPoint mm) {
        return transformPoint(mm.x, mm.y);
    }

    /**
     * Maps a template point to display space with the figure's transform at the time of the call.
     * The scratch point is transformed in place, then copied into a new DPoint, so callers never
     * share it.
     */
    protected synchronized DPoint transformPoint(double x, double y) {
        mScratchPoint.setLocation(x, y);

        AffineTransform extTransform = mFig.getTemplateToDisplayTransform();
        extTransform.transform(mScratchPoint, mScratchPoint);

        return new DPoint(mScratchPoint.getX(), mScratchPoint.getY());
    }

    /**
     * Builds a vertical segment along the template's x = 0 line, from y = 200 to y = -200, and
     * maps both ends to display space. The same mAxisPath object is reset and returned each time,
     * so a caller must use or copy it before the next call.
     */
    protected GeneralPath makeAxis() {
        GeneralPath axisPath = mAxisPath;
        axisPath.reset();
        DPoint axisLo = transformPoint(0.0d, TOLERANCE);
        DPoint axisHi = transformPoint(0.0d, -1 * TOLERANCE);
        axisPath.moveTo((float) axisLo.x, (float) axisLo.y);
        axisPath.lineTo((float) axisHi.x, (float) axisHi.y);
        return axisPath;
    }

    /**
     * Reached only with mDrawing set, as in getBounds. The hot zone is mapped to display
     * coordinates before stitching, so TOLERANCE is compared in display units here.
     */
    private Shape getClosedOutlinePath() {
        GeneralPath outline;
        GeneralPath hotZone = mDrawing.getHotZonePath();
        if (hotZone != null) {
            // Hot zone for the trauma library is a collection of disjoint line segments,
            List<SubPath> segments = getSubPaths(hotZone, mFig.getTemplateToDisplayTransform());
            outline = buildClosedPaths(segments);
        } else {
            // With no hot zone, an empty path is returned, which adds nothing to the bounds.
            outline = new GeneralPath();
        }

        return outline;
    }

    // Returns a list of unconnected paths present in the original path.
    // Lines continually moved to the next line start; Moves start a new
    // sub-path; closes are ignored.
    private static List<SubPath> getSubPaths(GeneralPath path, AffineTransform transform) {
        List<SubPath> subPaths = new ArrayList<SubPath>();
        // Starts null; a GeneralPath always opens with a move, so the first segment sets it before
        // any line, quad or cubic uses it.
        GeneralPath currSeg = null;
        float startX = 0;
        float startY = 0;
        float endX = 0;
        float endY = 0;
        float[] coords = new float[6];
        // The transform is applied while iterating, so the recorded start and end points are in
        // the target space.
        PathIterator iterator = path.getPathIterator(transform);
        int type = 0;
        while (!iterator.isDone()) {
            type = iterator.currentSegment(coords);
            switch (type) {
                case PathIterator.SEG_MOVETO:
                    // A new move finishes the previous sub-path with the end point reached so far;
                    // buildClosedPaths matches on these recorded points.
                    if (currSeg != null) {
                        subPaths.add(new SubPath(currSeg, startX, startY, endX, endY));
                    }
                    currSeg = new GeneralPath();
                    currSeg.moveTo(coords[0], coords[1]);
                    startX = coords[0];
                    startY = coords[1];
                    endX = startX;
                    endY = startY;
                    break;

                case PathIterator.SEG_LINETO:
                    currSeg.lineTo(coords[0], coords[1]);
                    endX = coords[0];
                    endY = coords[1];
                    break;

                case PathIterator.SEG_QUADTO:
                    currSeg.quadTo(coords[0], coords[1], coords[2], coords[3]);
                    endX = coords[2];
                    endY = coords[3];
                    break;

                case PathIterator.SEG_CUBICTO:
                    currSeg.curveTo(coords[0], coords[1], coords[2], coords[3], coords[4], coords[5]);
                    endX = coords[4];
                    endY = coords[5];
                    break;

                // Closes are dropped, because closing is left to buildClosedPaths.
                case PathIterator.SEG_CLOSE:
                    break;

                default :
                    throw new IllegalStateException("Unknown type code in path (" + type + ")");
            }
            iterator.next();
        }
        // The last sub-path has no following move to flush it, so it is added here.
        if (currSeg != null) {
            subPaths.add(new SubPath(currSeg, startX, startY, endX, endY));
        }

        return subPaths;
    }

    // Creates a collection of closed outlines from the subPaths. A path which
    // can't be connected to any further subPaths is closed as it stands and
    // added to the result.
    private static GeneralPath buildClosedPaths(List<SubPath> subPaths) {
        // Consumes the list, removing every sub-path as it is joined or closed. The result holds
        // one closed sub-path per finished chain, and an empty list gives an empty path.
        GeneralPath closedPaths = new GeneralPath();

        SubPath main = null;
        boolean changesMade;

        // Each round first tries exact joins, then a single tolerant join. Only when both fail is
        // the current chain closed and a new one started from the head of the list.
        while (subPaths.size() > 0) {
            if (main == null) {
                main = subPaths.remove(0);
            }
            changesMade = false;

            // One pass can join several pieces, because each test compares against main's ends as
            // they move. For main (0,0)-(10,0), a piece (10,0)-(10,10) is appended forwards,
            // making the end (10,10); a piece (0,10)-(10,10) then matches that end and is appended
            // reversed, leaving the end at (0,10).
            Iterator<SubPath> i = subPaths.iterator();
            SubPath curr;
            while (i.hasNext()) {
                curr = i.next();

                // Look for exact matches and connect up as the limits of the main path.
                if (curr.getStartX() == main.getEndX() && curr.getStartY() == main.getEndY()) {
                    // Append in increasing direction.
                    main.append(curr, NORMAL_PATH);
                    i.remove();
                    changesMade = true;
                } else if (curr.getEndX() == main.getEndX() && curr.getEndY() == main.getEndY()) {
                    // Append it in decreasing direction
                    main.append(curr, REVERSE_PATH);
                    i.remove();
                    changesMade = true;
                } else if (curr.getEndX() == main.getStartX() && curr.getEndY() == main.getStartY()) {
                    // Prepend it in increasing direction.
                    main.prepend(curr, NORMAL_PATH);
                    i.remove();
                    changesMade = true;
                } else if (curr.getStartX() == main.getStartX() && curr.getStartY() == main.getStartY()) {
                    // Prepend it in decreasing direction
                    main.prepend(curr, REVERSE_PATH);
                    i.remove();
                    changesMade = true;
                }
            }

            // Tolerant joins use Manhattan distance, take the first piece under TOLERANCE and end
            // the pass. For main ending at (10,10) and a piece starting at (60,90), the distance
            // is 50 + 80 = 130, below 200, so the piece is appended, and append's connect flag
            // bridges the gap with a straight line.
            if (!changesMade) {
                i = subPaths.iterator();
                while (i.hasNext()) {
                    curr = i.next();

                    // Failing that, look for a close match, using
                    // a very tolerant policy - almost anything is accepted.
                    double dist = Math.abs(main.getEndX() - curr.getStartX()) + Math.abs(main.getEndY() - curr.getStartY());
                    if (dist < TOLERANCE) {
                         // Append as if it was exact.
                        main.append(curr, NORMAL_PATH);
                        i.remove();
                        changesMade = true;
                        break;
                    }
                    dist = Math.abs(main.getEndX() - curr.getEndX()) + Math.abs(main.getEndY() - curr.getEndY());
                    if (dist < TOLERANCE) {
                         // Append as if it was exact.
                        main.append(curr, REVERSE_PATH);
                        i.remove();
                        changesMade = true;
                        break;
                    }
                    dist = Math.abs(main.getStartX() - curr.getEndX()) + Math.abs(main.getStartY() - curr.getEndY());
                    if (dist < TOLERANCE) {
                         // Prepend forwards as if it was exact.
                        main.prepend(curr, NORMAL_PATH);
                        i.remove();
                        changesMade = true;
                        break;
                    }
                    dist = Math.abs(main.getStartX() - curr.getStartX()) + Math.abs(main.getStartY() - curr.getStartY());
                    if (dist < TOLERANCE) {
                         // prepend backwards as if it was exact.
                        main.prepend(curr, REVERSE_PATH);
                        i.remove();
                        changesMade = true;
                        break;
                    }
                }
                if (!changesMade) {
                    // We couldn't find any connectors for the main path, so we'll have to assume we've got a closed outline.
                        // Finish main, make that the last one and carry-on.
                        GeneralPath path = main.getPath();
                        path.closePath();
                        closedPaths.append(path, false);
                        // Clearing main makes the next round start a new chain from the first
                        // remaining piece.
                        main = null;
                }
            }
        }
        // Reached when the last pieces were joined into main, which then still needs closing. A
        // lone remaining piece is closed inside the loop instead.
        if (main != null) {
            // Finish main and add that  to the collection.
            GeneralPath path = main.getPath();
            path.closePath();
            closedPaths.append(path, false);
        }

        return closedPaths;
    }

    /**
     * Returns a new path that traces the same segments backwards and leaves the input unchanged.
     * Elements are copied into an array first, because PathIterator only walks forwards.
     */
    private static GeneralPath reversePath(GeneralPath path) {
        int pathSize = 0;
        AffineTransform identity = new AffineTransform();
        float[] coords = new float[6];

        PathIterator iterator = path.getPathIterator(identity);
        // This first pass only counts elements, to size the array.
        while (!iterator.isDone()) {
            pathSize++;
            iterator.next();
        }
        PathElement[] elements = new PathElement[pathSize];
        iterator = path.getPathIterator(identity);
        int type = 0;
        int pos = 0;
        while (!iterator.isDone()) {
            type = iterator.currentSegment(coords);
            // PathElement copies coords, because this loop reuses that array for every segment.
            elements[pos++] = new PathElement(type, coords);
            iterator.next();
        }

        boolean pathStarted = false;
        boolean isClosed = false;
        GeneralPath reversed = new GeneralPath();
        PathElement curr;
        // Walks from the last element down to index 1, redrawing each element from its own end to
        // the end of the element before it. The first move is never redrawn but supplies the final
        // point. For M(0,0) L(5,0) L(5,5) this gives M(5,5) L(5,0) L(0,0); paths of zero or one
        // element give an empty path.
        for (pos = pathSize - 1; pos > 0; pos--) {
            curr = elements[pos];
            // The first non-close element met from the back gives the new start point.
            if (!pathStarted && curr.getType() != PathIterator.SEG_CLOSE) {
                reversed.moveTo(curr.getEndX(), curr.getEndY());
                pathStarted = true;
            }
            float endX = 0.0f;
            float endY = 0.0f;
            if (elements[pos - 1].getType() != PathIterator.SEG_CLOSE) {
                endX = elements[pos - 1].getEndX();
                endY = elements[pos - 1].getEndY();
            }

            switch (curr.getType()) {
                case PathIterator.SEG_MOVETO:
                    // Close off the current segment, and get ready to move next time.
                    if (isClosed) {
                        reversed.closePath();
                        isClosed = false;
                        pathStarted = false;
                    }
                    break;
                case PathIterator.SEG_LINETO:
                    reversed.lineTo(endX, endY);
                    break;
                case PathIterator.SEG_QUADTO:
                    // A quadratic's single control point is the same in either direction.
                    reversed.quadTo(curr.getCoords()[0], curr.getCoords()[1], endX, endY);
                    break;
                case PathIterator.SEG_CUBICTO:
                    // A cubic's two control points swap order when the curve is run backwards.
                    reversed.curveTo(curr.getCoords()[2], curr.getCoords()[3],
                        curr.getCoords()[0], curr.getCoords()[1], endX, endY);
                    break;
                case PathIterator.SEG_CLOSE:
                    // A close seen from the back is remembered and applied when that sub-path's
                    // move is reached.
                    isClosed = true;
                    break;

                default :
                    throw new IllegalStateException("MfrTraumaTemplateOutline.reversePath() unknown subPath type=" + curr.getType());
            }
        }

        return reversed;
    }

    /**
    * This is a path element - a mutable segment of a path.
    *
    * @see   {link GeneralPath}, {link PathIterator}
    */
    private static class PathElement {
        private int mType;
        private float[] mCoords;

        /**
         * Keeps a private copy of all six values, because the caller's array is overwritten by the
         * next currentSegment call.
         */
        public PathElement(int type, float[] coords) {
            mType = type;
            mCoords = new float[6];
            System.arraycopy(coords, 0, mCoords, 0, 6);
        }

        public float[] getCoords() {
            return mCoords;
        }

        public int getType() {
            return mType;
        }

        /**
         * Returns the x of the last coordinate pair the segment type uses; a close has no end
         * point, so it gives 0.
         */
        public float getEndX() {
            float endX;

            switch (mType) {
                case PathIterator.SEG_MOVETO:
                   endX = mCoords[0];
                   break;

                case PathIterator.SEG_LINETO:
                   endX = mCoords[0];
                   break;

                case PathIterator.SEG_QUADTO:
                   endX = mCoords[2];
                   break;

                case PathIterator.SEG_CUBICTO:
                   endX = mCoords[4];
                   break;

                case PathIterator.SEG_CLOSE:
                   endX = 0.0f;
                   break;

                default:
                    throw new IllegalStateException("MfrTraumaTemplateOutline$PathElement.getEndX() unknown element type: " + mType);
            }

            return endX;
        }

        /**
         * Same per-type rule as getEndX, applied to the y value.
         */
        public float getEndY() {
            float endY;

            switch (mType) {
                case PathIterator.SEG_MOVETO:
                   endY = mCoords[1];
                   break;

                case PathIterator.SEG_LINETO:
                   endY = mCoords[1];
                   break;

                case PathIterator.SEG_QUADTO:
                   endY = mCoords[3];
                   break;

                case PathIterator.SEG_CUBICTO:
                   endY = mCoords[5];
                   break;

                case PathIterator.SEG_CLOSE:
                   endY = 0.0f;
                   break;

                default:
                    throw new IllegalStateException("MfrTraumaTemplateOutline$PathElement.getEndY() unknown element type: " + mType);
            }

            return endY;
        }
    }

    /**
    * This is a disjoint section of a path. It is a mutable segment of a path.
    *
    * @see   {link GeneralPath}
    */
    private static class SubPath {
        /**
         * Start and end of the chain as joined so far: append moves the end, prepend moves the
         * start, and buildClosedPaths matches on these rather than reading the path.
         */
        private float mStartX;
        private float mStartY;

        private float mEndX;
        private float mEndY;

        /**
         * Replaced by prepend with the joined piece's path, which is then changed in place.
         */
        private GeneralPath mPath;

        public SubPath(GeneralPath path, float startX, float startY, float endX, float endY) {
            mPath = path;
            mStartX = startX;
            mStartY = startY;
            mEndX = endX;
            mEndY = endY;
        }

        public String toString() {
            return "<SP: " + mStartX + "," + mStartY + " - " + mEndX + "," + mEndY + ">";
        }

        public float getStartX() {
            return mStartX;
        }

        public float getStartY() {
            return mStartY;
        }

        public float getEndX() {
            return mEndX;
        }

        public float getEndY() {
            return mEndY;
        }

        public GeneralPath getPath() {
            return mPath;
        }

        /**
         * Joins a piece at the end with connect set, so the piece's first move becomes a line from
         * the current end. Reversed, the piece runs from its end to its start, so the chain's new
         * end is the piece's start; forwards, it is the piece's end.
         */
        public void append(SubPath newEnd, int direction) {
            switch (direction) {
                case REVERSE_PATH:
                    mPath.append(reversePath(newEnd.getPath()), true);
                    mEndX = newEnd.getStartX();
                    mEndY = newEnd.getStartY();
                    break;

                case NORMAL_PATH:
                    mPath.append(newEnd.getPath(), true);
                    mEndX = newEnd.getEndX();
                    mEndY = newEnd.getEndY();
                    break;

                default:
                    throw new IllegalArgumentException("MfrTraumaTemplateOutline.PathSeg.append( " + direction + ") unknown direction code.");
            }
        }

        /**
         * Puts a piece before the chain by appending the chain onto the piece's path, or onto its
         * reversed copy, which then becomes this SubPath's path. With NORMAL_PATH, the piece's own
         * GeneralPath is modified. Reversed, the new start is the piece's end; forwards, it is the
         * piece's start.
         */
        public void prepend(SubPath newStart, int direction) {
            GeneralPath x;
            switch (direction) {
                case REVERSE_PATH:
                    x = reversePath(newStart.getPath());
                    x.append(mPath, true);
                    mPath = x;
                    mStartX = newStart.getEndX();
                    mStartY = newStart.getEndY();
                    break;

                case NORMAL_PATH:
                    x = newStart.getPath();
                    x.append(mPath, true);
                    mPath = x;
                    mStartX = newStart.getStartX();
                    mStartY = newStart.getStartY();
                    break;

                default:
                    throw new IllegalArgumentException("MfrTraumaTemplateOutline.PathSeg.prepend( " + direction + ") unknown direction code.");
            }
        }
    }
}
