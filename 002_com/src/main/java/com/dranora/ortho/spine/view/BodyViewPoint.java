/*
 * A 2-D view point of a spine: it extends GPoint and keeps x, y and z in view coordinates for one
 * of six orientation codes. It is paired with a model BodyPoint, and gatherRelevantViewCoordinates
 * and fillBodyPoint are exact inverses for every supported orientation. A point can be built from
 * a model point, whose coordinates are then projected, or from view coordinates, in which case a
 * matching model point is created. The geometry helpers work in view x and y and carry z and the
 * orientation over to the new point.
 */
package com.dranora.ortho.spine.view;

import com.dranora.ortho.bodymodel.BodyPoint;
import com.dranora.ortho.geometry.GPoint;
import com.dranora.ortho.geometry.Geometry;
import com.dranora.ortho.geometry.UPoint;

public class BodyViewPoint 
extends GPoint
{
    private   int       mSpineOrientation;
    private   BodyPoint mModelPoint;
    
    public BodyViewPoint(BodyPoint bodyModelPoint, int spineOrientation) {
        mModelPoint = bodyModelPoint;
        // The orientation must be set before the projection, because the switch in
        // gatherRelevantViewCoordinates reads it.
        mSpineOrientation = spineOrientation;
        gatherRelevantViewCoordinates(mModelPoint);
    }
    
    public BodyViewPoint(double x, double y, double z, int spineOrientation) {
        setLocation(x, y, z);
        // The orientation is set before createMatchingBodyPoint runs, because with the default
        // value of 0 fillBodyPoint would throw IllegalStateException.
        mSpineOrientation = spineOrientation;
        mModelPoint = createMatchingBodyPoint();
    }
    
    public static BodyViewPoint getPolarPoint(BodyViewPoint reference, double radianAngle, double distance) {
        UPoint  pt = Geometry.getPolarPoint(reference.x, 
                                            reference.y,
                                            radianAngle,
                                            distance);
        
        // Only x and y are computed; the new point keeps the reference's z and orientation.
        return new BodyViewPoint(pt.x, pt.y, reference.z, reference.getViewDirection()); 
    }
    
    public BodyViewPoint midPoint(BodyViewPoint bvp2) {
        UPoint pt = Geometry.midPoint(getX(), 
                                      getY(), 
                                      bvp2.getX(), 
                                      bvp2.getY());
        
        // The midpoint uses x and y only and takes z from this point, not from bvp2.
        return new BodyViewPoint(pt.x, pt.y, z, getViewDirection());
    }
    
    public final double angle(BodyViewPoint bvp) {
        return Geometry.angle(getX(),   getY(),
                              bvp.getX(), bvp.getY());
    }

    @Override
    public final int compareTo(Object o) {
        double ox, oy;
        if (o instanceof GPoint) {
            GPoint gp = (GPoint) o;
            ox = gp.getX();
            oy = gp.getY();
        } else {
            // Any argument that is neither a GPoint nor a BodyPoint throws ClassCastException.
            BodyPoint up = (BodyPoint) o;
            ox = up.getX();
            oy = up.getY();
        }
        // Y is used only when the X values are exactly equal; only the sign of the difference is returned.
        double compare = getX() - ox;
        
        if (compare == 0) {
            compare = getY() - oy;
        }
        
        // For example, (2,5) compared with (2,7): the x difference is 0, the y difference is -2,
        // and the result is -1.
        return (int) Math.signum(compare);
    }

    public int getViewDirection() {
        return mSpineOrientation;
    }
    
    
    public BodyPoint createMatchingBodyPoint() {
        BodyPoint   bp = new BodyPoint();
        fillBodyPoint(bp);
        return bp;
    }
    
    
    public void updateCorrespondingModelPointCoordinates() {
        // Writes the current view coordinates back into the BodyPoint given at construction, or
        // the one created for it, so later moves of this point can be pushed to the model.
        fillBodyPoint(mModelPoint);
    }
    
    // Converts the view coordinates back into model coordinates for the orientation codes 100-105.
    private void fillBodyPoint(BodyPoint bp) {
        // This is the inverse of gatherRelevantViewCoordinates. For example, with orientation 104
        // the model point (1,2,3) is viewed as (-1,-3,2), and this switch turns it back into
        // (1,2,3).
        switch (mSpineOrientation) {
            case 100: bp.setLocation(   x,  y,  z); break;
            case 101: bp.setLocation(  -x,  y,  z); break;
            case 102: bp.setLocation(   z,  y,  x); break;
            case 103: bp.setLocation(   z,  y, -x); break;
            case 104: bp.setLocation(  -x,  z, -y); break;
            case 105: bp.setLocation(   x,  z, -y); break;
            default:    throw new IllegalStateException("Unsupported spine orientation <"+mSpineOrientation+">");
        }
    }
    
    // Projects the model coordinates into view coordinates for the orientation codes 100-105.
    private void gatherRelevantViewCoordinates(BodyPoint modelP) {
        switch(mSpineOrientation) {
            case 100: setLocation(  modelP.getX(),    modelP.getY(),  modelP.getZ()); break;
            case 101: setLocation( -modelP.getX(),    modelP.getY(),  modelP.getZ()); break;
            case 102: setLocation( modelP.getZ(),     modelP.getY(),  modelP.getX()); break;
            case 103: setLocation(-modelP.getZ(),     modelP.getY(),  modelP.getX()); break;
            case 104: setLocation(-modelP.getX(),    -modelP.getZ(),  modelP.getY()); break;
            case 105: setLocation( modelP.getX(),    -modelP.getZ(),  modelP.getY()); break;
            default:  throw new IllegalStateException("Unsupported spine orientation <"+mSpineOrientation+">");
        }
    }
}
