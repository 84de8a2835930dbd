package com.dranora.ortho.geometry;

import com.dranora.archive.ObjectArchiveStream;
import com.dranora.archive.ObjectRestoreStream;
import com.dranora.gui.fields.NumberParser;
import com.dranora.ortho.archive.DranoRaArchivable;

import java.io.IOException;
import java.io.OptionalDataException;
import java.io.Serializable;

/**
 * Use Doubles for x, y, & z. This class implements Serializable so it can
 * be input or output from a object stream.
*/
public class MVector
implements DranoRaArchivable, Serializable
{
  private double mX, mY, mZ;

  /**
   * The zero vector.
   */
  public MVector() { }
  /** Creates a cartesian MVector in the XY plane.
  */
  public MVector(double dx, double dy)
  { this(false, dx, dy); }

  public MVector(double x, double y, double z)
  { set(x, y, z); }

  public MVector(MPoint from, MPoint to)
  { this(from.x, from.y, from.z, to.x, to.y, to.z); }

  public MVector(double fromX, double fromY, double fromZ,
                 double toX, double toY, double toZ)
  { set(toX - fromX, toY - fromY, toZ - fromZ); }

  public MVector(double fromX, double fromY, double toX, double toY)
  { this(fromX, fromY, 0, toX, toY, 0); }

  /** The polar or cartesian form can be chosen by setting the
    * polar arg to true or false, respectively. For polar
    * representations, the angle argument is in radians
    * measured counterclockwise from horizontal and the magnitude of this
    * vector from the origin is given by length. For cartesian
    * representations, the arguments are the x and y components.
  */
  public MVector(boolean polar, double angle, double length)
  {
    if (polar)
    { set(length * Math.cos(angle), length * Math.sin(angle)); }
    else
    { set(angle, length); }
  }

  public MVector(MVector v)
  { set(v); }

  public final double getX() { return mX; }

  public final double getY() { return mY; }

  public final double getZ() { return mZ; }

  public void setX(double x) { mX = x; }

  public void setY(double y) { mY = y; }

  public void setZ(double z) { mZ = z; }

  public void set(double x, double y, double z)
  { mX = x; mY = y; mZ = z; }

  /**
   * This overload resets z to 0.
   */
  public final void set(double x, double y)
  { set(x, y, 0); }

  public final void set(MVector v)
  { set(v.mX, v.mY, v.mZ); }

  public final void set(MPoint from, MPoint to)
  { set(to.x - from.x, to.y - from.y, to.z - from.z); }

  /** This class does not support the hashCode function.
  */
  public int hashCode()
  { throw new UnsupportedOperationException("MVector does not support hash codes"); }

  public final boolean equals(Object o)
  {
    boolean isEqual = false;
    if (o != null && o instanceof MVector)
    {
      MVector v = (MVector)o;
      isEqual = Geometry.closeTo(mX, v.mX) &&
        Geometry.closeTo(mY, v.mY) && Geometry.closeTo(mZ, v.mZ);
    }
    return isEqual;
  }

  public final MVector add(MVector a)
  { return new MVector(a.mX + mX, a.mY + mY, a.mZ + mZ); }

  /**
   * Keeps this vector's z rather than adding it to anything.
   */
  public final MPoint add(double x, double y)
  { return new MPoint(x + mX, y + mY, mZ); }

  public final MPoint add(double x, double y, double z)
  { return new MPoint(x + mX, y + mY, z + mZ); }

  public final MPoint add(MPoint p)
  { return add(p.x, p.y, p.z); }

  public final DPoint add(DPoint p)
  { return new DPoint(p.x + mX, p.y + mY, p.z + mZ); }

  /** The dot product is commutative.
  */
  public final double dot(MVector b)
  { return mX * b.mX + mY * b.mY + mZ * b.mZ; }

  /** Returns the cross product of this vector and b (this x b).
  */
  final MVector cross(MVector b)
  {
    double x = mY * b.mZ - mZ * b.mY;
    double y = mZ * b.mX - mX * b.mZ;
    double z = mX * b.mY - mY * b.mX;
    return new MVector(x, y, z);
  }

  /** Returns the cross product of a and this vector (a x this).
  */
  final MVector preCross(MVector a)
  {
    double x = a.mY * mZ - a.mZ * mY;
    double y = a.mZ * mX - a.mX * mZ;
    double z = a.mX * mY - a.mY * mX;
    return new MVector(x, y, z);
  }

  /** Returns the angle of the projection of this vector on the XY plane.
  */
  public final double angle()
  { return Math.atan2(mY, mX); }

  /** Returns the angle between this vector and the argument vector.
  */
  public final double angle(MVector a)
  { return Math.acos(Math.max(-1.0, Math.min(1.0, dot(a) / (magnitude() * a.magnitude())))); }

  /** Returns the magnitude of this vector in three space.
  */
  public final double magnitude()
  { return Math.sqrt(mX * mX + mY * mY + mZ * mZ); }

  /** Returns the angle from the X axis toward the Y axis for this vector,
    * or 0 for a zero-length vector.
  */
  public final double angleXY()
  {
    // asin alone gives only -pi/2 to pi/2, so a negative x is mirrored to pi - posAng. (-1,1)
    // gives 3pi/4 and (-1,-1) gives 5pi/4. The length is that of the projection on XY.
    double mag = Math.sqrt(mX * mX + mY * mY);
    if (!Geometry.closeToZero(mag))
    {
      double posAng = Math.asin(mY / mag);
      return mX < 0 ? Math.PI - posAng : posAng;
    } return 0;
  }

  /** Returns the angle from the X axis toward the Z axis for this vector,
    * or 0 for a zero-length vector.
  */
  public final double angleXZ()
  {
    double mag = Math.sqrt(mX * mX + mZ * mZ);
    if (!Geometry.closeToZero(mag))
    {
      double posAng = Math.asin(mZ / mag);
      return mX < 0 ? Math.PI - posAng : posAng;
    } return 0;
  }

  /** Returns the angle from the Y axis toward the Z axis for this vector,
    * or 0 for a zero-length vector.
  */
  public final double angleYZ()
  {
    double mag = Math.sqrt(mY * mY + mZ * mZ);
    if (!Geometry.closeToZero(mag))
    {
      double posAng = Math.asin(mZ / mag);
      return mY < 0 ? Math.PI - posAng : posAng;
    } return 0;
  }

  /** Returns the arc sine of the X component over the magnitude.
  */
  public final double angleX()
  { return Math.asin(mX / magnitude()); }

  /** Returns the arc sine of the Y component over the magnitude.
  */
  public final double angleY()
  { return Math.asin(mY / magnitude()); }

  /**
   * Keeps the length and places the vector in the XY plane at angX, with z set to 0. A zero-length
   * vector is left unchanged.
   */
  public final void setAngXZ(double angX, double angZ)
  {
    double len = magnitude();
    if (!Geometry.closeToZero(len)) // A zero-length vector has no direction to set.
    { if (Geometry.closeToZero(angZ))
      { set(len * Math.cos(angX), len * Math.sin(angX), 0); }
      else
      { throw new IllegalArgumentException("This routine is unfinished. angZ MUST be zero."); }
    }
  }

  public final void setAngX(double angX)
  { setAngXZ(angX, 0); }

  /** Returns the arc sine of the Z component over the magnitude.
  */
  public final double angleZ()
  { return Math.asin(mZ / magnitude()); }

  /**
   * Turns the vector in the XY plane, keeping its length and dropping z. (1,0) turned by pi/2
   * gives about (0,1).
   */
  public void rotate(double angle)
  { setAngX(angle + angle()); }

  /** Returns the components as &lt;x,y&gt;, or &lt;x,y,z&gt; when z is
    * non-zero.
  */
  public String toString()
  { return "<" + NumberParser.asString2(mX) +
      "," + NumberParser.asString2(mY) +
      (mZ == 0 ? "" : "," + NumberParser.asString2(mZ)) + ">"; }


  public void saveObjectArchive(ObjectArchiveStream save)
  throws java.io.IOException, java.lang.ClassNotFoundException
  { save.writeComplexObject(this, MVECTOR_ARC); }

  /**
   * Lets a containing object archive this vector under its own id.
   */
  public void saveObjectArchive(ObjectArchiveStream save, int objectID)
  throws java.io.IOException, java.lang.ClassNotFoundException
  { save.writeComplexObject(this, objectID); }

  public void saveObjectArchiveData(ObjectArchiveStream save)
  throws java.io.IOException, java.lang.ClassNotFoundException
  {
    // Each component is written under its own id. restoreObjectArchiveData matches these ids.
    save.writeDouble(mX, MVECTOR_DX_ARC);
    save.writeDouble(mY, MVECTOR_DY_ARC);
    save.writeDouble(mZ, MVECTOR_DZ_ARC);
  }

  public void restoreObjectArchiveData(ObjectRestoreStream restore)
  throws OptionalDataException, ClassNotFoundException, IOException
  {
    // Every call resets z before reading one field. z survives only if its field is read last, and
    // an archive without 15112 restores z as 0.
    setZ(0.0);
    switch (restore.getClassID())
    {
      case MVECTOR_DX_ARC: setX(restore.readDouble()); break;
      case MVECTOR_DY_ARC: setY(restore.readDouble()); break;
      case MVECTOR_DZ_ARC: setZ(restore.readDouble()); break;
      // Unknown ids are skipped so other data does not break the restore.
      default: restore.skipObject();
    }
  }

  public void restoreToAction(Object o) {}
}
