/*
 * Extends Point2D with public x, y and z doubles, so AWT geometry can use it while the geometry
 * code reads and writes coordinates directly. Two-argument setLocation clears z, while
 * three-argument setLocation and translate keep it, and closeness tests use only x and y. Equality
 * is exact and class-sensitive over all three coordinates, and archiving stores each coordinate as
 * a tagged double.
 */
package com.dranora.ortho.geometry;

import com.dranora.archive.ObjectArchiveStream;
import com.dranora.archive.ObjectRestoreStream;
import com.dranora.gui.fields.NumberParser;
import com.dranora.ortho.archive.DranoRaArchivable;

import java.awt.geom.Point2D;
import java.io.IOException;
import java.io.OptionalDataException;
import java.io.Serializable;

public abstract class GPoint extends Point2D implements Comparable, DranoRaArchivable, Serializable
{
    /**
     * Public and mutable; GLine's fill methods write these directly when a GPoint is passed as a
     * result register.
     */
    public double x;
    public double y;
    /**
     * Third coordinate, ignored by Point2D and by closeness checks.
     */
    public double z;
    private transient ULine tLine;

    public final void setLocation(double X, double Y)
    {
        x = X;
        y = Y;
        // Point2D.setLocation(Point2D) routes through this method, so copying from another Point2D
        // also clears z.
        z = 0.0;
    }
    
    public final void setLocation(double X, double Y, double Z)
    {
        x = X;
        y = Y;
        z = Z;
    }
    
    public final void translate(double X, double Y, double Z)
    {
        x += X;
        y += Y;
        z += Z;
    }

    public final double getX()
    {
        return x;
    }

    public final double getY()
    {
        return y;
    }

    public final double getZ()
    {
        return z;
    }

    public boolean isBetween(double pX, double pY, double qX, double qY)
    {
        boolean isBetween = false;
        // True when the point is near either end; otherwise both angles must be at most PI/2, the
        // same test as GLine.isInsideBounds, using x and y only.
        if (!isCloseTo(pX, pY) && !isCloseTo(qX, qY))
        {
            double a1 = Geometry.angle(pX, pY, qX, qY, x, y); // from Q
            double a2 = Geometry.angle(qX, qY, pX, pY, x, y); // from P
            isBetween = (a2 <= Math.PI / 2 && a1 <= Math.PI / 2);
        }
        else
            isBetween = true;
        return isBetween;
    }

    public final boolean isCloseTo(GPoint p)
    {        
        // The four-value Point2D.distance measures in x and y only, so points that differ just in
        // z count as close.
        return Geometry.closeToZero(distance(x, y, p.x, p.y));
    }

    public final boolean isCloseTo(double pX, double pY)
    {
        return Geometry.closeToZero(distance(x, y, pX, pY));
    }

    public String toString()
    {
        // z is shown only when it is nonzero.
        return (NumberParser.asString3(x) + "," + NumberParser.asString3(y) +
                (z == 0 ? "" : "," + NumberParser.asString3(z)));
    }

    public void saveObjectArchive(ObjectArchiveStream save) throws IOException, ClassNotFoundException
    {
        // UPOINT_ARC is used as the id when the caller gives none.
        save.writeComplexObject(this, UPOINT_ARC);
    }

    public void saveObjectArchive(ObjectArchiveStream save, int objectID) throws IOException, ClassNotFoundException
    {
        save.writeComplexObject(this, objectID);
    }

    public void saveObjectArchiveData(ObjectArchiveStream save) throws IOException, ClassNotFoundException
    {
        save.writeDouble(x, UPOINT_X_ARC);
        save.writeDouble(y, UPOINT_Y_ARC);
        save.writeDouble(z, UPOINT_Z_ARC);
    }

    public void restoreObjectArchiveData(ObjectRestoreStream restore) throws OptionalDataException, ClassNotFoundException, IOException
    {
        // Each call reads one value whose tag picks the coordinate it fills; unknown tags are
        // skipped.
        switch(restore.getClassID())
        {
            case UPOINT_X_ARC:
                x = restore.readDouble();
                break;
            case UPOINT_Y_ARC:
                y = restore.readDouble();
                break;
            case UPOINT_Z_ARC:
                z =  restore.readDouble();
                break;
            default:
                restore.skipObject();
                break;
        }
    }

    /**
     * Intentionally does nothing for geometric classes
     */
    public void restoreToAction(Object action)
    {
        // do nothing
    }

    public boolean equals(Object o)
    {
        boolean retVal = false;
        // The same runtime class is required and coordinates compare with == with no tolerance;
        // isCloseTo is the tolerant test.
        if (o != null && o.getClass() == getClass()) {
            GPoint other = (GPoint)o;
            if (x == other.x && y == other.y && z == other.z) {
                retVal = true;
            }
        }
        return retVal;
    }

    public int hashCode()
    {
        // Folds each coordinate's 64-bit pattern, high and low halves XORed, in the order x, y, z
        // with multiplier 23 from seed 7.
        int hash = 7;
        hash = 23 * hash + (int) (java.lang.Double.doubleToLongBits(this.x) ^ (java.lang.Double.doubleToLongBits(this.x) >>> 32));
        hash = 23 * hash + (int) (java.lang.Double.doubleToLongBits(this.y) ^ (java.lang.Double.doubleToLongBits(this.y) >>> 32));
        hash = 23 * hash + (int) (java.lang.Double.doubleToLongBits(this.z) ^ (java.lang.Double.doubleToLongBits(this.z) >>> 32));
        return hash;
    }
}
