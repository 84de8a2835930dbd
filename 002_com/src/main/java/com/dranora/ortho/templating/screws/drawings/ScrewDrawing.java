package com.dranora.ortho.templating.screws.drawings;

import com.dranora.env.typelists.ScrewType;
import com.dranora.ortho.geometry.BezierSpline;
import com.dranora.ortho.geometry.DPoint;
import com.dranora.ortho.geometry.Geometry;
import com.dranora.ortho.overlay.Handle;

import java.awt.Shape;
import java.awt.geom.GeneralPath;

/**
 * A collection of functions and variables used by
 * StylizedScrewGraphic to draw particular screws. Other functions
 * relating to screw drawing that do not fit into all screws likely also belong
 * here.
 */
public abstract class ScrewDrawing {

  /** Positive angle in radians between an arc on one side of a circle and one
    * on the other side of the circle when that side does not reach far enough
    * to have a single arc, and so would need to connect two.
    */
  protected static final double CIRCLE_COMPENSATION_ANGLE = Math.toRadians(10);

  /** Double the acute angle of a chevron-like thread indention. */
  protected static final double THREAD_ANGLE = Math.toRadians(20);

  /** An integer signifying that a screw is spherical. */
  protected static final int SPHERICAL = 0;
  /** An integer signifying that a screw is cylindrical. */
  protected static final int CYLINDRICAL = 1;
  /** An integer signifying that a screw is flat. */
  protected static final int FLAT = 2;
  /** An integer signifying that a screw is countersunk. */
  protected static final int COUNTERSUNK = 3;

  /**
   * Indicates that an action occurs with upwards progression. The position with
   * smaller x or y is treated as being the upper position; the one with bigger
   * x or y is the lower position.
   */
  protected static final PathDirection UPWARDS = new PathDirection("UP");
  /**
   * Indicates that an action occurs with downwards progression. The position
   * with smaller x or y is treated as being the upper position; the one with
   * bigger x or y is the lower position.
   */
  protected static final PathDirection DOWNWARDS = new PathDirection("DN");

  /** The index in Screw#getHandles() for the head of the screw. */
  protected int mHeadH;
  /** The index in Screw#getHandles() for the tip of the screw. */
  protected int mTipH;

  /** The type of screw associated with the Screw class in question. */
  protected ScrewType mType;

  /** The minimum screw head diameter in pixels. */
  private double mMinScrewHeadDiam = Double.NaN;

  /**
   * Sets the indices in Screw#getHandles() which correspond to the
   * locations of the head and tip of the screw.
   * 
   * @param head -
   *          the handle index of the head, which must be 0 or greater.
   * @param tip -
   *          the handle index of the tip, which must be 0 or greater.
   */
  protected ScrewDrawing(int head, int tip, ScrewType type) {
    mHeadH = head;
    mTipH = tip;
    mType = type;
  }

  public final void setHeadHandleIndex(int head)
    throws IllegalArgumentException {
    if (head < 0)
      throw new IllegalArgumentException(
      "Head handle index cannot be less than 0.");
    mHeadH = head;
  }

  public final void setTipHandleIndex(int tip)
    throws IllegalArgumentException {
    if (tip < 0)
      throw new IllegalArgumentException(
      "Head handle index cannot be less than 0.");
    mTipH = tip;
  }

  /**
   * Converts the shaft width that is reported to the width which is drawn. By
   * default, this is the raw shaft width.
   * 
   * @param rawShaftW The real shaft width.
   * @return The width which is used as the shaft width for drawing.
   */
  public double getShaftWidth(double rawShaftW) {
    return rawShaftW;
  }

  /**
   * Converts from input to actual drawn length. This is usually the true drawn
   * length, but some drawings may have certain drawing length implications
   * (e.g. arrow heads).
   * By default, the raw drawn length of the screw is the drawn length.
   * 
   * @param rawScrewLen
   *          The real length of the screw.
   * @return The length of the screw as would be drawn with this drawing.
   * @see #getShaftWidth(double) getShaftWidth
   */
  public double getDrawnLen(double rawScrewLen) {
    return rawScrewLen;
  }

  /**
   * Returns a path depicting the screw drawn with this drawing.
   * 
   * @param handles
   *          The handles of the screw.
   * @param minHeadDiameter
   *          The minimum screw head diameter for this screw.
   * @param rawLength
   *          The raw length as reported by Screw#getLength().
   * @param includeThreads
   *          Whether the drawing should consider animating or some other
   *          similar reason for wanting to know whether to draw the threads.
   * @return The path describing the drawing of the screw.
   */
  public Shape makePath(Handle[] handles, double threadDiam,
    double minHeadDiameter, double rawLength, boolean includeThreads) {
    // The head radius getters used below may read the minimum head diameter, and getMinHeadDiam
    // throws until it is set, so this call has to come before them.
    setMinHeadDiam(minHeadDiameter);
    // Thread diameter is raised to at least 2.0, so an input of 0.5 is drawn as 2.0. The shaft
    // diameter and any thread sizes derived from it get a floor too.
    if (threadDiam < 2.0) {
      threadDiam = 2.0;
    }

    DPoint headD = handles[mHeadH].getDisplayPoint();// Top.
    DPoint tipD = handles[mTipH].getDisplayPoint();// Bottom

    // The axis runs from the head handle to the tip handle. Positive offsets along perpAng trace
    // one side of the outline and negative offsets trace the other.
    double axisAng = Geometry.angle(headD, tipD);
    double perpAng = axisAng + Math.PI / 2;

    // The full shaft diameter and length must be accounted for
    // in the drawn shaft width and length for proper positioning.
    double shaftDiam = getShaftDiameter(threadDiam);
    double headRadius;
    if (hasHead()) {
      headRadius = getHeadTopRadius();
    } else {
      headRadius = 0.0;
    }
    double shaftRadius = shaftDiam / 2.0;
    // The head top sits headProjection behind the head handle, so it is taken off the length to
    // keep the whole outline at rawLength. For example, headRadius 5 gives a projection of 1, and
    // rawLength 40 then puts the tip 39 past the handle.
    double headProjection = headRadius * 0.2;
    double length = rawLength - headProjection;
    double drawnLength = getDrawnLen(length);

    // Stations along the axis, measured from ref. With headRadius 5 they are: topHead at -1,
    // headRim at 0, lockThreadEnd at 3.5, topShaft at 5.
    DPoint ref = Geometry.getPolarPoint(headD, axisAng, 0);
    DPoint topHead = Geometry.getPolarPoint(ref, axisAng, -headProjection);
    DPoint headRim = Geometry.getPolarPoint(ref, axisAng, 0);
    DPoint lockThreadEnd = Geometry.getPolarPoint(ref, axisAng, 0.7 * headRadius);
    DPoint topShaft = Geometry.getPolarPoint(ref, axisAng, headRadius);
    
    // Stopping the shaft one shaft radius short of the tip makes the point's sides meet at a right
    // angle.
    DPoint endShaft = Geometry.getPolarPoint(ref, axisAng, drawnLength
        - shaftRadius);
    DPoint tip = Geometry.getPolarPoint(ref, axisAng, drawnLength);
    GeneralPath path = new GeneralPath();
    
    // The outline is one continuous path. It runs down the +perp side (head, shaft, tip point) and
    // back up the -perp side, so these calls must stay in this order.
    if (hasHead()) {
      appendHead(path, axisAng, DOWNWARDS, threadDiam, shaftRadius,
          topHead, headRim, lockThreadEnd, topShaft);
      appendShaft(path, axisAng, DOWNWARDS, shaftRadius, topShaft, endShaft);
    } else {
      // With no head, the path starts on the axis at ref and steps out to the +perp shaft edge,
      // where appendShaft expects to begin.
      path.moveTo((float)ref.x, (float)ref.y);
      DPoint shaftEdge = ref.polarPoint(perpAng, shaftRadius);
      path.lineTo((float)shaftEdge.x, (float)shaftEdge.y);
      appendShaft(path, axisAng, DOWNWARDS, shaftRadius, ref, endShaft);
    }
    appendTip(path, axisAng, DOWNWARDS, shaftRadius, endShaft, tip);
    appendTip(path, axisAng, UPWARDS, shaftRadius, endShaft, tip);
    if (hasHead()) {
      appendShaft(path, axisAng, UPWARDS, shaftRadius, topShaft, endShaft);
      appendHead(path, axisAng, UPWARDS, threadDiam, shaftRadius, topHead,
          headRim, lockThreadEnd, topShaft);
    } else {
      appendShaft(path, axisAng, UPWARDS, shaftRadius, topShaft, endShaft);
    }
    // This joins the last point back to the moveTo start. When a head is drawn both are the head
    // top on the axis, so no edge is added there.
    path.closePath();
    
    if (includeThreads) {
      // Threads are measured from topShaft using the length before getDrawnLen. With the default
      // getDrawnLen, 39 - 5 = 34 ends exactly at the tip.
      return addThreads(path, topShaft, threadDiam, length - headRadius,
          axisAng, perpAng);
    } else {
      return path;
    }
  }
  
  protected abstract double getHeadFlatRadius();
  
  protected abstract double getHeadTopRadius();
  
  protected abstract double getHeadBottomRadius();

  /**
   * Appends the screw head portion of the screw to the given path.
   * 
   * @param path
   *          - the path on which to append the head.
   * @param axisAng
   *          - the angle of the axis of the screw.
   * @param direction
   *          - whether to draw the head from the top (DOWNWARDS) or from the
   *          bottom (UPWARDS) of the screw.
   * @param threadDiam
   *          - the diameter of the thread diameter to use.
   * @param shaftRadius
   *          - the screw shaft radius (not diameter).
   * @param top
   *          - the top of the screw head.
   * @param rim
   *          - the point that lies on the rim of the screw head if it were
   *          spherical. This is so curves can coherently mesh.
   * @param lockThreadEnd
   *          - the point on the axis where the locking part of the head ends.
   * @param end
   *          - the point on the center of the top of the screw shaft, where
   *          the head ends.
   */
  protected void appendHead(GeneralPath path, double axisAng,
    PathDirection direction, double threadDiam, double shaftRadius,
    DPoint top, DPoint rim, DPoint lockThreadEnd, DPoint end) {
    double perpAng = axisAng + Math.PI / 2;
    double headFlatRadius = getHeadFlatRadius();
    double headTopRadius = getHeadTopRadius();
    double lockingHeadMinRadius = getHeadBottomRadius();
    DPoint rimEdge = Geometry.getPolarPoint(rim, perpAng, headTopRadius);
    DPoint shaftEdge = Geometry.getPolarPoint(end, perpAng, shaftRadius);
    double headArcAng = Geometry.angle(rimEdge, rim, shaftEdge);
    // The curved head uses control handles whose length is the head top radius scaled by
    // BezierSpline.approxCircularArc for headArcAng.
    double influencerLen = headTopRadius * BezierSpline.approxCircularArc(
        headArcAng);

    if (direction == DOWNWARDS) {
      // DOWNWARDS begins a new subpath here, so it must be the first segment appended. It goes
      // from the top across the flat, out to the rim, then down a profile to the shaft edge.
      path.moveTo((float)top.x, (float)top.y);
      DPoint p = Geometry.getPolarPoint(top, perpAng, headFlatRadius);
      path.lineTo((float)p.x, (float)p.y);
      DPoint edgeHead = Geometry.getPolarPoint(rim, perpAng, headTopRadius);
      path.lineTo((float)edgeHead.x, (float)edgeHead.y);
      DPoint edgeEnd = Geometry.getPolarPoint(end, perpAng, shaftRadius);
      // Locking is checked before head style, so a locking screw gets the tapered profile whatever
      // getHeadStyle returns.
      if (isLocking()) {
        p = Geometry.getPolarPoint(lockThreadEnd, perpAng,
            lockingHeadMinRadius);
        path.lineTo((float)p.x, (float)p.y);
        path.lineTo((float)edgeEnd.x, (float)edgeEnd.y);
      } else if (getHeadStyle() == CYLINDRICAL) {
        p = Geometry.getPolarPoint(lockThreadEnd, perpAng, headTopRadius);
        path.lineTo((float)p.x, (float)p.y);
        p = Geometry.getPolarPoint(end, perpAng, headTopRadius);
        path.lineTo((float)p.x, (float)p.y);
        path.lineTo((float)edgeEnd.x, (float)edgeEnd.y);
      } else {
        // Remember that path direction is downwards.
        // Thus arc angle should be negative, this is done with the
        // extra Math.PI.
        DPoint h1 = Geometry.getPolarPoint(edgeHead, axisAng, influencerLen);
        DPoint h2 = Geometry.getPolarPoint(edgeEnd, axisAng + Math.PI -
            headArcAng, influencerLen);
        path.curveTo((float)h1.x, (float)h1.y, (float)h2.x, (float)h2.y,
            (float)edgeEnd.x, (float)edgeEnd.y);
      }
    } else if (direction == UPWARDS) {
      // UPWARDS adds no moveTo. It continues from the -perp shaft top edge left by appendShaft,
      // which is edgeEnd, and mirrors the downward profile in reverse order.
      DPoint edgeEnd, edgeHead;
      edgeEnd = Geometry.getPolarPoint(end, perpAng, -shaftRadius);
      edgeHead = Geometry.getPolarPoint(rim, perpAng, -headTopRadius);

      if (isLocking()) {
        DPoint p = Geometry.getPolarPoint(lockThreadEnd, perpAng,
            -lockingHeadMinRadius);
        path.lineTo((float)p.x, (float)p.y);
        path.lineTo((float)edgeHead.x, (float)edgeHead.y);
      } else if (getHeadStyle() == CYLINDRICAL) {
        // The lockThreadEnd point would be collinear with this side at full radius, so it is
        // skipped.
        DPoint p = Geometry.getPolarPoint(end, perpAng, -headTopRadius);
        path.lineTo((float)p.x, (float)p.y);
        path.lineTo((float)edgeHead.x, (float)edgeHead.y);
      } else {
        // The handles mirror the downward curve and are swapped, because the curve is now
        // traversed from the shaft to the rim.
        DPoint h1 = Geometry.getPolarPoint(edgeEnd, axisAng - Math.PI +
            headArcAng, influencerLen);
        DPoint h2 = Geometry.getPolarPoint(edgeHead, axisAng, influencerLen);
        path.curveTo((float)h1.x, (float)h1.y, (float)h2.x, (float)h2.y,
            (float)edgeHead.x, (float)edgeHead.y);
      }
      // The path ends back on the axis at the head top, where the DOWNWARDS segment began.
      DPoint p = Geometry.getPolarPoint(top, perpAng, -headFlatRadius);
      path.lineTo((float)p.x, (float)p.y);
      path.lineTo((float)top.x, (float)top.y);
    } else {
      // Directions are compared by identity, so only the UPWARDS and DOWNWARDS instances are
      // accepted.
      throw new IllegalArgumentException("Unknown path direction: " +
          direction);
    }
  }

  /**
   * Appends a basic shaft to the path.
   * 
   * @param path -
   *          the GeneralPath on which to add the shaft.
   * @param axisAng
   *          - the angle of the axis of the screw. Points that stand to the
   *          side of the axis are accessed by adding a right angle.
   * @param direction
   *          - whether to draw the shaft from its upper side (DOWNWARDS) or
   *          from its lower side (UPWARDS).
   * @param shaftRadius
   *          - the shaftRadius for the shaft.
   * @param top
   *          - the center of the top of the shaft.
   * @param end
   *          - the point on the center of the bottom of the screw shaft.
   */
  protected void appendShaft(GeneralPath path, double axisAng,
    PathDirection direction, double shaftRadius, DPoint top, DPoint end) {
    double perpAng = axisAng + Math.PI / 2;
    // Each direction adds a single line. It assumes the current point is the opposite end of the
    // same shaft side: the +perp top edge when going down, the -perp bottom edge when going up.
    if (direction == DOWNWARDS) {
      DPoint p = Geometry.getPolarPoint(end, perpAng, shaftRadius);
      path.lineTo((float)p.x, (float)p.y);
    } else if (direction == UPWARDS) {
      DPoint p = Geometry.getPolarPoint(top, perpAng, -shaftRadius);
      path.lineTo((float)p.x, (float)p.y);
    } else {
      throw new IllegalArgumentException("Unknown path direction: " +
          direction);
    }
  }

  /**
   * Appends a basic pointed tip to the path.
   * 
   * @param path -
   *          the GeneralPath on which to add the tip.
   * @param axisAng
   *          - the angle of the axis of the screw. Points that stand to the
   *          side of the axis are accessed by adding a right angle.
   * @param direction
   *          - whether to draw the tip from its right side (DOWNWARDS) or from
   *          its left side (UPWARDS).
   * @param shaftRadius
   *          - the radius of the shaft at the tip.
   * @param top
   *          - the center of the end of the shaft, where the tip begins.
   * @param end
   *          - the point of the tip.
   */
  protected void appendTip(GeneralPath path, double axisAng,
    PathDirection direction, double shaftRadius, DPoint top, DPoint end) {
    double perpAng = axisAng + Math.PI / 2;
    // Going down, the line runs from the +perp shaft end to the point. Going up, it runs from the
    // point to the -perp shaft end, and top is used only then.
    if (direction == DOWNWARDS) {
      path.lineTo((float)end.x, (float)end.y);
    } else if (direction == UPWARDS) {
      DPoint p = Geometry.getPolarPoint(top, perpAng, -shaftRadius);
      path.lineTo((float)p.x, (float)p.y);
    } else {
      throw new IllegalArgumentException("Unknown path direction: " +
          direction);
    }
  }

  /**
   * Returns the shaft diameter for a screw with the given diameter.
   * 
   * @param screwDiam
   *          - the reported screw diameter
   * @return The drawn diameter.
   */
  protected abstract double getShaftDiameter(double screwDiam);

  /**
   * Returns the min screw head diameter.
   * @return The min screw head diameter.
   * @throws IllegalStateException
   *           if the min screw head diameter has not yet been set using
   *           setMinHeadDiam(double).
   */
  protected final double getMinHeadDiam() {
    // NaN marks "not set". Passing NaN to setMinHeadDiam returns it to that state.
    if (Double.isNaN(mMinScrewHeadDiam))
      throw new IllegalStateException("mScrewHeadDiam has not yet been set.");
    return mMinScrewHeadDiam;
  }

  protected int getHeadStyle() {
    // SPHERICAL sends non-locking heads to the curved profile in appendHead.
    return SPHERICAL;
  }

  /**
   * Adds the thread drawn within the shaft.
   * 
   * @param path
   *          - the path to which threading should be appended.
   * @param shaftTop
   *          - the top of the shaft.
   * @param threadDiam
   *          - the thread diameter.
   * @param shaftLength
   *          - the length of the screw shaft.
   * @param axisAng
   *          - the angle of the axis of the screw.
   * @param perpAng
   *          - the angle perpendicular to the axis of the screw.
   * @return The path with threading added.
   */
  protected abstract Shape addThreads(GeneralPath path, DPoint shaftTop,
    double threadDiam, double shaftLength, double axisAng, double perpAng);

  /**
   * Returns whether the screw should be drawn with a partial thread. This is
   * merely a convenience method based on screw type.
   * @return true if the screw type is a partially threaded screw type, else
   *         false.
   */
  protected boolean isPartThreaded() {
    return mType.isPartThreaded();
  }

  /**
   * Returns whether the screw should be drawn a locking screw. This is
   * merely a convenience method based on screw type.
   * @return true if the screw type is a locking screw type, else false.
   */
  protected boolean isLocking() {
    return mType.isLocking();
  }

  /**
   * Whether the screw shaft is drawn with a head or should be drawn end-first.
   * Override to draw some screws like headless unicortical screws.
   * 
   * @return True if the shaft should be drawn with a head, else false.
   */
  protected boolean hasHead() {
    // When false, makePath skips appendHead and uses a head radius of 0, so topShaft falls on ref.
    return true;
  }

  /**
   * Sets the min head diameter which can subsequently be retrieved by invoking
   * getMinHeadDiam().
   * 
   * @param headDiam
   *          - the minimum head diameter associated with this screw.
   */
  protected void setMinHeadDiam(double headDiam) {
    // There is no range check. makePath overwrites this value on every call.
    mMinScrewHeadDiam = headDiam;
  }

  /**
   * A basic class for telling appendHead and appendShaft, for example, in which
   * direction to draw. These are used to tell functions that the screw head
   * should be drawn from top to bottom or bottom to top.
   */
  protected static class PathDirection {

    /** Stores the direction for debugging. */
    private String mDirection;

    /**
     * Constructs with some string for debugging.
     * 
     * @param direction
     *          - the string describing the direction. Any string will do, it
     *          will be used in toString. Ex: "up".
     */
    protected PathDirection(String direction) {
      // Used only by toString. Equality of directions is by reference.
      mDirection = direction;
    }

    /**
     * {@inheritDoc}
     * Returns the direction string given to the constructor (for debugging).
     */
    @Override
    public String toString() {
      return mDirection;
    }
  }
}
