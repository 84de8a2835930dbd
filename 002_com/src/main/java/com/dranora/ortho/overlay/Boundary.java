/*
 * Collects shapes as GeneralPaths and treats them as one outline for hit testing, bounding and
 * filling. Other shapes are copied into a new GeneralPath. GeneralPath arguments and paths taken
 * from another Boundary are stored by reference, so later edits to them show through. Null
 * arguments are ignored.
 */
package com.dranora.ortho.overlay;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.GeneralPath;
import java.util.ArrayList;
import java.util.List;

// Joins a set of shapes into a compound shape.
public final class Boundary {
    /**
     * Kept in insertion order; it never holds null.
     */
    private List<GeneralPath> mPaths;

    public Boundary() {
        mPaths = new ArrayList<GeneralPath>();
    }

    public Boundary(Shape shape) {
        this();
        addShape(shape);
    }

    public Boundary(Boundary boundary) {
        this();
        addBoundary(boundary);
    }

    public void addShape(Shape shape) {
        if (shape != null) {
            if (shape instanceof GeneralPath) {
                addPath((GeneralPath)shape);
            } else {
                mPaths.add(new GeneralPath(shape));
            }
        }
    }

    public void addPath(GeneralPath path) {
        if (path != null) {
            mPaths.add(path);
        }
    }

    public void addBoundary(Boundary boundary) {
        if (boundary != null) {
            for (GeneralPath curr : boundary.mPaths) {
                addPath(curr);
            }
        }
    }
    // Returns true if the logical shape contains the specified point
    public boolean contains(int x, int y) {
        // True as soon as any one path contains the point; an empty boundary contains nothing.
        for (GeneralPath curr : mPaths) {
            if (curr.contains(x, y)) {
                return true;
            }
        }
        return false;
    }
    // Returns a Rectangle that bounds all of the shapes that participate in the boundary object
    public Rectangle getBounds() {
        Rectangle bounds = null;
        for (GeneralPath curr : mPaths) {
            if (bounds == null) {
                bounds = curr.getBounds();
            } else {
                // Grows the running rectangle to the union with this path's bounds.
                bounds.add(curr.getBounds());
            }
        }
        // With no paths, an empty Rectangle at (0,0) is returned instead of null, so callers need
        // no null check.
        if (bounds == null) {
            bounds = new Rectangle();
        }
        return bounds;
    }

    /**
     * Fills every path rather than outlining it, which is why callers pass stroked shapes for
     * lines.
     */
    public void draw(Graphics2D graphics) {
        for (GeneralPath curr : mPaths) {
            graphics.fill(curr);
        }
    }
}
