/*
 * Stores the known points of one vertebra in a fixed array of twelve slots and answers queries
 * over them. Points are added through addPoint or the two addVertebraPoint overloads, which refuse
 * duplicate IDs and fill the first empty slot. The orientation queries use SpineUtils to pick the
 * four point IDs that face a given view and return those points in top-left, top-right,
 * bottom-left, bottom-right slots, with null where a point is unknown. Archiving writes each
 * stored point in turn, and restoring adds each archived point back through addPoint. After
 * dispose the array is null, and every method that scans it will fail.
 */
package com.dranora.ortho.spine.view;

import com.pellarix.common.util.DisposeUtils;
import com.dranora.archive.ObjectArchiveStream;
import com.dranora.archive.ObjectRestoreStream;
import com.dranora.env.typelists.VertebraID;
import com.dranora.ortho.bodymodel.BodyPoint;
import com.dranora.ortho.geometry.Geometry;
import com.dranora.ortho.spine.SpineUtils;
import com.dranora.ortho.spine.UnsupportedKeyException;

import java.io.IOException;
import java.io.OptionalDataException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class BasicVertebraPosition 
implements VertebraPosition {
    /**
     * Transient, so it is neither archived nor restored; it starts at 0, and restoreToAction sets
     * it to -1.
     */
    private transient int mAccuracyLevel = 0;
    /**
     * Unordered slots; empty slots are null. Points fill the first free slot, so the slot order
     * follows the order in which they were added.
     */
    private VertebraPoint[] mVertebraPoints;
    
    
    /**
     * Shared guard for getPoint and buildThenAddVertebraPoint; throws when SpineUtils does not
     * accept the ID.
     */
    private static final void isValidID(int id) throws UnsupportedKeyException {
        if (!SpineUtils.isValidVertebraPointID(id)) {
            throw new UnsupportedKeyException("The following key '"+id+"' is not a valid VertebraPoint key.");
        }
    }
    
    
    /**
     * The array never grows, so once twelve points are stored, further adds return false.
     */
    private static final int MAX_VALID_POINTS = 12;
    
    
    public BasicVertebraPosition() {
        mVertebraPoints = new VertebraPoint[MAX_VALID_POINTS];
    }
    
    
    public int getAccuracyLevel() {
        return mAccuracyLevel;
    }

    public void setAccuracyLevel(int accuracyLevel) {
        mAccuracyLevel = accuracyLevel;
    }
    
    
    public VertebraPoint[] obtainPointsByOrientation(int orientation)
    throws UnsupportedKeyException 
    {
        // The first four entries are read as the IDs for top-left, top-right, bottom-left and
        // bottom-right, in that order.
        int[]           pointIDs = SpineUtils.getPointIDsByOrientation(orientation);
        VertebraPoint[] vPoints = new VertebraPoint[4];
        
        final int   topLeft = 0;
        final int   topRight = 1;
        final int   bottomLeft = 2;
        final int   bottomRight = 3;

        // Scans all twelve slots rather than stopping early, so a point can be found in any slot;
        // each point is routed to the result slot whose ID it matches. For example, a point
        // matching pointIDs[2] in slot 7 ends up in vPoints[2].
        for(int i = 0; i < mVertebraPoints.length; i++) {
            // If the currently known VertebraPoint is not Null then compare the 
            // ID with the target ID of interest. If they match then insert the 
            // point into the array and if they don't match, then ignore and move on.
            if (mVertebraPoints[i] != null) {
                int currentID = mVertebraPoints[i].getID();

                if (currentID == pointIDs[topLeft]) {
                    vPoints[topLeft] = mVertebraPoints[i];
                }
                else if (currentID == pointIDs[topRight]) {
                    vPoints[topRight] = mVertebraPoints[i];
                }
                else if (currentID == pointIDs[bottomLeft]) {
                    vPoints[bottomLeft] = mVertebraPoints[i];
                }
                else if (currentID == pointIDs[bottomRight]) {
                    vPoints[bottomRight] = mVertebraPoints[i];
                }
            } 
        }
        // Always four entries; an entry stays null when that point has not been added.
        return vPoints;
    }

    @Override
    public List<VertebraPoint> obtainClockwisePointsByOrientation(int orientation)
            throws UnsupportedKeyException {
        // The array is in top-left, top-right, bottom-left, bottom-right order, so exchanging the
        // last two entries gives top-left, top-right, bottom-right, bottom-left.
        VertebraPoint[] points = obtainPointsByOrientation(orientation);
        
        // swap bottomLeft with bottom right to get clockwise order
        VertebraPoint temp = points[3];
        points[3] = points[2];
        points[2] = temp;
        
        // Returns a new ArrayList that can be changed without touching the array; null entries for
        // unknown points are kept.
        return new ArrayList<VertebraPoint>(Arrays.asList(points));
    }

    @Override
    public BodyPoint[] obtainBodyPointsByOrientation(int orientation)
    throws UnsupportedKeyException {
        // Keeps the same four-slot layout, so bPoints[i] is the body point of vPoints[i], or null
        // when that point is unknown.
        VertebraPoint[] vPoints = obtainPointsByOrientation(orientation);
        BodyPoint[]     bPoints = new BodyPoint[vPoints.length];

        for (int i = 0; i < vPoints.length; i++) {
            VertebraPoint vPoint = vPoints[i];
            bPoints[i] = (vPoint != null) ? vPoint.getBodyPoint() : null;
        }
        return bPoints;
    }
    
    
    /**
     * Package-private, used by buildThenAddVertebraPoint, restoreObjectArchiveData and clone.
     * Returns false when a point with the same ID is already stored or when no slot is free.
     * Because contains goes through getPoint, an ID that SpineUtils rejects throws
     * UnsupportedKeyException.
     */
    boolean addPoint(VertebraPoint vPoint) throws IllegalArgumentException {
        SpineUtils.checkNullArgument(vPoint, "Cannot store a Null VertebraPoint.");
        boolean     successful = false;
        
        if (!contains(vPoint.getID())) {
            for(int i = 0; i < mVertebraPoints.length; i++) {
                if (mVertebraPoints[i] == null) {
                    mVertebraPoints[i] = vPoint;
                    successful = true;
                    break;
                }
            }
        }
        return successful;
    }
    

    /**
     * Obtain the requested known point
     * @param id the identifier for the specific point sought
     * @return {@code null} if the point does NOT exist, otherwise 
     * a non-Null {@code VertebraPoint}.
     * @throws UnsupportedKeyException if the {@code id} argument
     * is not of the set of accepted Identifier values.
     */
    @Override
    public VertebraPoint getPoint(int id) throws UnsupportedKeyException {
        // Checked before the scan, so an invalid ID throws even when the array holds no points.
        isValidID(id);
        VertebraPoint point = null;
        
        for (int i = 0; i < mVertebraPoints.length; i++) {
            VertebraPoint currentPoint = mVertebraPoints[i];
            
            if (currentPoint != null) {
                if (currentPoint.getID() == id) {
                    point = currentPoint;
                    break;
                }
            }
        }
        return point;
    }

    @Override
    public VertebraPoint[] getKnownPoints() {
        // Returns the backing array itself, null slots included, so callers see later changes and
        // can alter the stored slots.
        return mVertebraPoints;
    }

    @Override
    public boolean equals(Object obj) {
        boolean equal = true;
        // Only the exact same class matches, so a subclass instance is never equal.
        if (obj != null && obj.getClass() == getClass()) {
            
            BasicVertebraPosition other = (BasicVertebraPosition) obj;
            
            // Using the List equals method ensures consistancy in
            // comparing the underlying VertebraPoint.
            List<VertebraPoint> myPoints = Arrays.asList(getKnownPoints());
            List<VertebraPoint> otherPoints = Arrays.asList(other.getKnownPoints());
            
            // Compares slot by slot using VertebraPoint.equals; the same points held in different
            // slots compare unequal, and mAccuracyLevel is not considered.
            equal = myPoints.equals(otherPoints);
        } else {
            equal = false;
        }
        
        return equal;
    }

    @Override
    public int hashCode() {
        int hash = 7;
        // Based on the array contents in slot order, which matches what equals compares.
        hash = 17 * hash + (mVertebraPoints != null ? Arrays.hashCode(mVertebraPoints) : 0);
        return hash;
    }
    
    

    @Override
    public boolean contains(int id) {
        // contains declares no exception yet calls getPoint, so UnsupportedKeyException is
        // unchecked and an invalid ID still propagates from here.
        return getPoint(id) != null;
    }

    @Override
    public final BodyViewPoint calculateCentroidPoint(int viewOrientation) {
        // Body points arrive in top-left, top-right, bottom-left, bottom-right order, and that
        // order is kept when they are passed to the centroid.
        BodyPoint[]     points = obtainBodyPointsByOrientation(viewOrientation);
        BodyViewPoint[] bodyViewPoints = new BodyViewPoint[points.length];
        
        for (int i = 0; i < points.length; i++) {
            // Creating a new BodyViewPoint will copy the relevant view coordinates
            // into the GPoint location and preserve the original BodyPoint unchanged.
            if (points[i] != null) {
                // BodyViewPoint remaps the model coordinates for this orientation so that the
                // centroid is computed in view coordinates.
                bodyViewPoints[i] = new BodyViewPoint(points[i], viewOrientation);
            }
        }
        
        return Geometry.centroid(bodyViewPoints[0], bodyViewPoints[1], bodyViewPoints[2], bodyViewPoints[3]);
    }
    
    
    /**
     * Moves the stored BodyPoint objects in place, so any other holder of the same BodyPoint sees
     * the shift.
     */
    public final void translate(double shiftX, double shiftY, double shiftZ) {
        for (int i = 0; i < mVertebraPoints.length; i++) {
            if (mVertebraPoints[i] != null) {
                BodyPoint bp = mVertebraPoints[i].getBodyPoint();
                bp.translate(shiftX, shiftY, shiftZ);
            }
        }
    }

    @Override
    public boolean addVertebraPoint(int vertPointID, BodyPoint bp, SpineView spineV, VertebraID vertebraID) throws UnsupportedKeyException, IllegalArgumentException {
        SpineUtils.checkNullArgument(bp, "The BodyPoint argument cannot be Null");
        SpineUtils.checkNullArgument(spineV, "The SpineView argument cannot be Null");
        // The null checks come first, so a null argument is rejected before the ID is validated.
        return buildThenAddVertebraPoint(vertPointID, bp, spineV, vertebraID);
    }

    @Override
    public boolean addVertebraPoint(int vertPointID, BodyPoint bp, VertebraID vertebraID) throws UnsupportedKeyException, IllegalArgumentException {
        SpineUtils.checkNullArgument(bp, "The BodyPoint argument cannot be Null");
        // Same path as the overload above, but the new point is built with a null SpineView.
        return buildThenAddVertebraPoint(vertPointID, bp, null, vertebraID);
    }
    
    
    @Override
    public void dispose() {
        DisposeUtils.disposeArray(mVertebraPoints);
        // Any later call that scans the array will throw NullPointerException.
        mVertebraPoints = null;
    }


    @Override
    public void saveObjectArchive(ObjectArchiveStream save) throws IOException, ClassNotFoundException {
        save.writeComplexObject(this, SPINEMODEL_VERTEBRAPOSITION_ARC);
    }

    @Override
    public void saveObjectArchiveData(ObjectArchiveStream save) throws IOException, ClassNotFoundException {
        // Writes only the non-null slots, so empty slots leave no trace in the archive and the
        // accuracy level is not written.
        Iterator<VertebraPoint> it = Arrays.asList(mVertebraPoints).iterator();
        
        while(it.hasNext()) {
            VertebraPoint currentPoint = it.next();
            
            if (currentPoint != null) {
                currentPoint.saveObjectArchive(save);
            }
        }
    }

    @Override
    public void restoreObjectArchiveData(ObjectRestoreStream restore) throws OptionalDataException, ClassNotFoundException, IOException {
        
        // Called once for each archived child object. Points are added through addPoint, so they
        // refill slots from the front in archive order, and a point whose ID is already stored is
        // not added. Objects with any other class ID are skipped.
        switch(restore.getClassID()) {
            case SPINEMODEL_VERTEBRAPOINT_ARC: {
                                    VertebraPoint currentPoint = restore.restoreObjectReference(new BasicVertebraPoint());
                                    addPoint(currentPoint);
                                    break;
                                 }
            
            default:             restore.skipObject();
        }
    }

    @Override
    public void restoreToAction(Object action) {
        // Passes the action on to each stored point, then marks the accuracy level as -1.
        Iterator<VertebraPoint> it = Arrays.asList(mVertebraPoints).iterator();
        
        while(it.hasNext()) {
            VertebraPoint currentPoint = it.next();
            
            if (currentPoint != null) {
                currentPoint.restoreToAction(action);
            }
        }
        
        mAccuracyLevel = -1;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        BasicVertebraPosition clone = (BasicVertebraPosition) super.clone();
        // super.clone copies fields shallowly, so a new array is allocated here to keep the clone
        // from sharing slots with this object.
        clone.mVertebraPoints = new VertebraPoint[mVertebraPoints.length];
        
        for (int i = 0; i < mVertebraPoints.length; i++) {
            VertebraPoint current = mVertebraPoints[i];
            
            if (current != null) {
                VertebraPoint cloneVP = (VertebraPoint) current.clone();
                // Each point is deep-copied and added through addPoint, so the copies fill slots
                // from the front and any gaps in the source array are closed up.
                clone.addPoint(cloneVP);
            }
        }
        
        return clone;
    }
    
    
    /**
     * Returns false when the ID is already present or when the array is full. Checking contains
     * first avoids building a BasicVertebraPoint that would be thrown away.
     */
    private boolean buildThenAddVertebraPoint(int vertPointID, BodyPoint bp, SpineView spineV, VertebraID vertebraID)
    throws UnsupportedKeyException
    {
        isValidID(vertPointID);
        boolean     successful = false;
        
        if (!contains(vertPointID)) {
            VertebraPoint point = new BasicVertebraPoint(vertPointID, bp, spineV, vertebraID);
            successful = addPoint(point);
        }
        return successful;
    }
}
