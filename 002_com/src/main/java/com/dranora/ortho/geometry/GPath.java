/*
 * Wraps one GeneralPath and exposes it as an AWT Shape, with package-level builders that take
 * GPoint vertices. Every Shape query, iteration and transform is delegated to the wrapped path,
 * which is the only state. Subclasses supply a one-character type code that toString puts in front
 * of a readable segment list.
 */
package com.dranora.ortho.geometry;

import com.dranora.gui.fields.NumberParser;

import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

abstract class GPath implements Shape
{
    /**
     * Owned path; all building, hit testing and iteration go through it.
     */
    private GeneralPath mPath;

    public GPath()
    {
        mPath = new GeneralPath();
    }

    public GPath(Shape shape)
    {
        // GeneralPath(Shape) copies the shape's outline, so later changes to shape are not seen
        // here.
        mPath = new GeneralPath(shape);
    }

    void append(GPath p, boolean connect)
    {
        // With connect true, p's opening moveTo becomes a lineTo from this path's current point,
        // joining the two outlines.
        mPath.append(p.mPath, connect);
    }
    
    boolean contains(GPoint p)
    {
        // GPoint is a Point2D, so the JDK test on x and y applies and z is ignored.
        return mPath.contains(p);
    }
  
    void curveTo(GPoint p1, GPoint p2, GPoint p3)
    {
        // Coordinates are narrowed to float for GeneralPath, so stored vertices keep only float
        // precision.
        mPath.curveTo((float) p1.x, (float) p1.y, (float) p2.x, (float) p2.y, (float) p3.x, (float) p3.y);
    }
  
    void quadTo(GPoint p1, GPoint p2)
    {
        mPath.quadTo((float) p1.x, (float) p1.y, (float) p2.x, (float) p2.y);
    }
  
    void lineTo(GPoint p)
    {
        mPath.lineTo((float) p.x, (float) p.y);
    }
  
    void moveTo(GPoint p)
    {
        mPath.moveTo((float) p.x, (float) p.y);
    }
  
    Point2D getCurrentPoint2D()
    {
        // Per Path2D, returns null while no moveTo has been added.
        return mPath.getCurrentPoint();
    }
  
    Shape createTransformShape(AffineTransform xf)
    {
        // Returns a new shape and leaves this path unchanged, unlike transform, which changes it
        // in place.
        return mPath.createTransformedShape(xf);
    }

    public final void reset()
    {
        mPath.reset();
    }
  
    public final void closePath()
    {
        mPath.closePath();
    }
  
    public final int getWindingRule()
    {
        return mPath.getWindingRule();
    }
  
    public final void setWindingRule(int rule)
    {
        mPath.setWindingRule(rule);
    }
  
    public final void transform(AffineTransform xf)
    {
        mPath.transform(xf);
    }
  
    public final boolean contains(double x, double y)
    {
        return mPath.contains(x, y);
    }
  
    public final boolean contains(double x, double y, double w, double h)
    {
        return mPath.contains(x, y, w, h);
    }
  
    public final boolean contains(Point2D p)
    {
        return mPath.contains(p);
    }
  
    public final boolean contains(Rectangle2D r)
    {
        return mPath.contains(r);
    }
  
    public final Rectangle getBounds()
    {
        return mPath.getBounds();
    }
  
    public final Rectangle2D getBounds2D()
    {
        return mPath.getBounds2D();
    }
  
    public final PathIterator getPathIterator(AffineTransform at)
    {
        return mPath.getPathIterator(at);
    }
  
    public final PathIterator getPathIterator(AffineTransform at, double flatness)
    {
        return mPath.getPathIterator(at, flatness);
    }
  
    public final boolean intersects(double x, double y, double w, double h)
    {
        return mPath.intersects(x, y, w, h);
    }
  
    public final boolean intersects(Rectangle2D r)
    {
        return mPath.intersects(r);
    }

    public final String toString()
    {
        StringBuilder buff = new StringBuilder();
        // Six slots fit a cubic segment, the largest a PathIterator can report.
        double[] coords = new double[6];
        buff.append('[');
        buff.append(getType());
        buff.append("PATH: ");
        // The identity transform lists coordinates as stored; output follows the pattern [TPATH:
        // <Mx,y><Lx,y><X>], where T is getType() and numbers come from NumberParser.asString0.
        for (PathIterator i = getPathIterator(new AffineTransform()); !i.isDone(); i.next())
        {
            int type = i.currentSegment(coords);
            switch (type)
            {
              case PathIterator.SEG_MOVETO :
                  buff.append("<M");
                  buff.append(NumberParser.asString0(coords[0]));
                  buff.append(",");
                  buff.append(NumberParser.asString0(coords[1]));
                  break;
              case PathIterator.SEG_LINETO :
                  buff.append("<L");
                  buff.append(NumberParser.asString0(coords[0]));
                  buff.append(",");
                  buff.append(NumberParser.asString0(coords[1]));
                  break;
              case PathIterator.SEG_QUADTO :
                  buff.append("<Q");
                  buff.append(NumberParser.asString0(coords[0]));
                  buff.append(",");
                  buff.append(NumberParser.asString0(coords[1]));
                  buff.append(",");
                  buff.append(NumberParser.asString0(coords[2]));
                  buff.append(",");
                  buff.append(NumberParser.asString0(coords[3]));
                  break;
              case PathIterator.SEG_CUBICTO :
                  buff.append("<C");
                  buff.append(NumberParser.asString0(coords[0]));
                  buff.append(",");
                  buff.append(NumberParser.asString0(coords[1]));
                  buff.append(",");
                  buff.append(NumberParser.asString0(coords[2]));
                  buff.append(",");
                  buff.append(NumberParser.asString0(coords[3]));
                  buff.append(",");
                  buff.append(NumberParser.asString0(coords[4]));
                  buff.append(",");
                  buff.append(NumberParser.asString0(coords[5]));
                  break;
              case PathIterator.SEG_CLOSE :
                  buff.append("<X");
                  break;
              // Unknown segment codes are printed as numbers rather than dropped.
              default :
                  buff.append("<?");
                  buff.append(type);
                  break;
            }
            buff.append(">");
        }
        buff.append(']');
        return buff.toString();
    }

    /**
     * Single character naming the path kind, shown first in toString.
     */
    abstract char getType();
}
