package com.dranora.image.featurefinder;

import com.dranora.ortho.geometry.GPoint;

/**
 * A class to represent a point in the FeatureExtractionGeometry coordinate space.
 */
public class FPoint extends GPoint {

    public FPoint() {
    }

    public FPoint(double x, double y) {
      setLocation(x, y);
    }
    
    /** 
     * Create a point at the x and y location of the given FPoint.
     */
    public FPoint(FPoint copy) {
      setLocation(copy.x, copy.y);
    }
    
    /** 
     * Compare by x's and then y's and z's and return whether it's
     * either <, =, >.
     */
    public int compareTo(Object o) {
      // Orders by x, then y, then z, returning only the sign of the first nonzero difference. A
      // NaN difference counts as equal, and a non-FPoint argument throws ClassCastException.
      FPoint up = (FPoint)o;
      double compare = getX() - up.getX();
      if ( compare == 0) {
        compare = getY() - up.getY();
        if (compare == 0) {
          compare = getZ()- up.getZ();
        }
      }
      if (compare > 0) {
        return 1;
      } else if (compare < 0) {
        return -1;
      } else {
        return 0;
      }
    }
    
    @Override
    public String toString() {
      return "(" + super.toString() + "fu)";
    }

    /**
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object o) {
      boolean retVal = false;
      if (o instanceof FPoint) {
        FPoint d = (FPoint)o;
        // Exact double comparison, so 0.0 equals -0.0 and NaN never matches.
        if ((x == d.x) && (y == d.y) && (z == d.z)) {
          retVal = true;
        }
      }
      return retVal;
    }
}
