package com.dranora.display.model;

import com.pellarix.common.env.MTLDisposable;
import com.pellarix.common.util.DisposeUtils;
import com.dranora.archive.ObjectArchiveStream;
import com.dranora.archive.ObjectRestoreStream;
import com.dranora.display.api.Displayable;
import com.dranora.display.api.DrawingLayerID;
import com.dranora.display.api.DrawingModel;
import com.dranora.env.typelists.DisplayOrder;
import com.dranora.ortho.env.DranoRaDebugControl;
import com.dranora.ortho.series.XRay;
import com.dranora.region.Region;
import com.dranora.region.image.BasicImageRegion;
import com.dranora.util.DebugUtils;

import java.io.IOException;
import java.io.OptionalDataException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Keeps the X-ray, its coordinate-space manager and the Regions drawn on the image, in stacking
 * order.
 */
public class BasicImageManager implements ImageManager
{

    //  For displaying the image
    private ImageSpaceManager mImageSpaceManager;

    //  The parent data model
    private transient DrawingModel mParentModel;


    //  A list of Regions, ie.  BasicImageRegions
    private transient List<Region> mRegions;

    //  The X-Ray image (if there is one)
    private XRay mXRay;

    /**
     *  ImageManager constructor: creates the Region list and the ImageSpaceManager.
     *
     */
    public BasicImageManager(DrawingModel model) {
        mParentModel = model;

        //  Create the list of BasicImageRegions
        mRegions = new ArrayList<Region>();

        //  create the ImageSpaceManager, to handle the coordinate spaces associated with image manipulations.
        mImageSpaceManager = new ImageSpaceManager(this);
    }

    /**
     * Used for restoring from an archive. The transient model and Region list are rebuilt in
     * restoreToAction.
     */
    public BasicImageManager() {
        super();
    }

    @Override
    public void dispose() {
        DisposeUtils.dispose(new MTLDisposable[] {mImageSpaceManager, mXRay});
        mImageSpaceManager = null;
        mXRay = null;
        DisposeUtils.clearCollection(mRegions);
    }

    public void addRegion(Region region) {
        mRegions.add(region);
    }

    public void removeRegion(Region region) {
        // Only the first occurrence is removed.
        if (mRegions.contains(region)) {
            mRegions.remove(region);
        }
    }

    public Region findRegionByID (int regionID) {
        Iterator<Region> i = mRegions.iterator();
        while (i.hasNext()) {
            Region curr = i.next();
            if (curr.getID() == regionID) {
                return (curr);
            }
        }
        return (null);
    }

    /**
     *  Changes the stack order of the front to back drawing of the Regions on the Image.
     *  @param region the Region to reorder
     *  @param order what to do with the stack order
     */
    @Override
    public final void changeRegionDisplayOrder(Region region, DisplayOrder order) {
        // Index 0 is the back of the stack and the last index is the front. A region not in the
        // list is ignored.
        int max = mRegions.size();
        int currIndex = mRegions.indexOf(region);
        if (max > 0) {
            if (currIndex >= 0) {
                // Removing first shrinks the list, so max-1 is still a valid insert position. With
                // 4 regions, the one at index 1 moved FORWARDS goes back in at 2, and moved
                // TO_FRONT goes in at 3.
                mRegions.remove(region);
                int newPosition = calcNewPosition(order, currIndex, max-1);
                mRegions.add(newPosition, region);
            }
        }
    }

    @Override
    public List<Region>getRegions() {
        return (mRegions);
    }

    /**
     *  Sets the XRay image held by this manager
     *
     *  @param xray the series representation of the image
     */
    public void addXRay(final XRay xray) {
        mXRay = xray;
    }

    /**
     *  Return the current XRay image
     *
     *  @return the current image
     */
    public final XRay getXRay() {
        return (mXRay);
    }

    @Override
    public void saveObjectArchive(ObjectArchiveStream save) throws ClassNotFoundException, IOException {
        save.writeComplexObject(this, IMAGE_MANAGER_ARC);
    }

    @Override
    public void saveObjectArchiveData(ObjectArchiveStream save) throws ClassNotFoundException, IOException {
        // Requires an X-ray. The X-ray is written first, then the space manager, then Regions
        // under 10980 only while the new image display flag is on.
        mXRay.saveObjectArchive(save);
        mImageSpaceManager.saveObjectArchive(save);
        if (DebugUtils.isSignatureActive(DranoRaDebugControl.USE_NEW_IMAGE_DISPLAY)) {
            for (Region region : mRegions) {
                save.writeComplexObject(region, IMAGEREGION_ARC);
            }
        }
    }

    @Override
    public void restoreObjectArchiveData(ObjectRestoreStream restore) throws ClassNotFoundException, IOException, OptionalDataException {
        int classID = restore.getClassID();

        switch (classID) {
            case 5000: {
                mXRay = restore.restoreObjectReference(new XRay());
                break;
            }
            case 10980: {
                // Region records are restored only when the same flag is on.
                if (DebugUtils.isSignatureActive(DranoRaDebugControl.USE_NEW_IMAGE_DISPLAY)) {
                    BasicImageRegion region = restore.restoreObjectReference(new BasicImageRegion());
                    if (mRegions == null) {
                        mRegions = new ArrayList<Region>();
                    }
                    mRegions.add(region);
                }
                break;
            }
            case 4320: {
                mImageSpaceManager = restore.restoreObjectReference(new ImageSpaceManager());
                break;
            }
            default: {
                restore.skipObject();
                break;
            }
        }
    }

    @Override
    public void restoreToAction(Object model)  {
        mParentModel = (WorkspaceModel) model;

        // Requires the X-ray to have been restored from the archive.
        mXRay.restoreToAction(null);

        if (mRegions == null) {
            mRegions = new ArrayList<Region>();
        }

        // The model must be a WorkspaceModel. Regions are collected from the Displayables on every
        // layer.
        Iterator<Displayable> i = mParentModel.getDisplayblesIterator(DrawingLayerID.NO_LAYER_ID);
        while (i.hasNext()) {
            Displayable curr = i.next();
            if (curr instanceof Region && !mRegions.contains(curr)) {
                mRegions.add((Region)curr);
            }
        }

        // Runs once the parent model and the Region list are in place.
        mImageSpaceManager.restoreToAction(this);
    }

    /**
     *  Utility method - converts a DisplayOrder command to a new position in the Region list
     *
     *  @param order the command
     *  @param currPos the current position in the list
     *  @param max the highest index in the list
     *
     *  @return the new position
     */
    private int calcNewPosition(DisplayOrder order, int currPos, int max) {
        // The result is kept within 0..max, so BACKWARDS at 0 stays at 0 and FORWARDS at max stays
        // at max. BLANK keeps the position, and any other unlisted order throws.
        int result;

        if (order != DisplayOrder.BLANK) {
            if (order == DisplayOrder.TO_BACK) {
                result = 0;
            } else if (order == DisplayOrder.BACKWARDS) {
                result = currPos <= 0 ? 0 : currPos - 1;
            } else if (order == DisplayOrder.FORWARDS) {
                result = currPos >= max ? max : currPos + 1;
            } else if (order == DisplayOrder.TO_FRONT) {
                result = max;
            } else {
                throw new IllegalArgumentException("Unknown Command: " + order);
            }
        } else {
            result = currPos;
        }
        return (result);
    }
}
