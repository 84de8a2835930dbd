/*
 * Models one bone fragment between a proximal and a distal cut view: it owns the region controller
 * that draws the outline and tracks which slots of a shared Handle array belong to it. Fragments
 * form a chain through proximal and distal links set by connectTo. A rotation or translation moves
 * this fragment's outline and handles, then passes the same change down the distal chain. A drag
 * starts with startDrag, which records the rotation centre and last hit point; each later rotate
 * or translate call applies only the change since the previous hit. setOutline must run first,
 * since it supplies the drawing model and region controller. setDerived then recomputes the
 * translation origin, the rotator angle and the drag handle from the other handles.
 */
package com.dranora.ortho.wizard.osteotomy;

import com.pellarix.common.env.MTLDisposable;
import com.pellarix.common.util.DisposeUtils;
import com.dranora.archive.ObjectArchiveStream;
import com.dranora.archive.ObjectRestoreStream;
import com.dranora.display.api.DrawingLayerID;
import com.dranora.display.api.DrawingModel;
import com.dranora.display.api.Scaling;
import com.dranora.env.typelists.OsteotomyCutType;
import com.dranora.ortho.archive.DranoRaArchivable;
import com.dranora.ortho.env.DranoRaDebugControl;
import com.dranora.ortho.geometry.DPoint;
import com.dranora.ortho.geometry.Geometry;
import com.dranora.ortho.geometry.IdenticalPointsException;
import com.dranora.ortho.geometry.ULine;
import com.dranora.ortho.geometry.UPoint;
import com.dranora.ortho.overlay.Handle;
import com.dranora.region.controller.AutoRegion;
import com.dranora.region.controller.BasicImageRegionController;
import com.dranora.region.controller.ImageRegionController;
import com.dranora.region.version1.ImageRegion;
import com.dranora.util.DebugUtils;

import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.io.IOException;
import java.io.OptionalDataException;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.Set;

/**
 * The <code>OsteotomyFragment</code> class describes a single bone fragment between two
 * {@link OsteotomyCutView}s.
 */
class OsteotomyFragment implements DranoRaArchivable, MTLDisposable {

    /**
     * The outline of the entire fragment.
     */
    private ImageRegionController mRegionController;

    /**
     * My linked prev {@link OsteotomyFragment}, null if none. Its rotator and proximal axis
     * handles are used to derive the translation origin of this {@link OsteotomyFragment}.
     */
    private transient OsteotomyFragment mProximalLink;

    /**
     * My linked next {@link OsteotomyFragment}, null if none. Rotations and translations of this
     * {@link OsteotomyFragment} are passed on to it.
     */
    private transient OsteotomyFragment mDistalLink;

    // handle IDs, -1 where not used.
    protected transient int mTranslationOriginID;
    /**
     * Each ID is an index into the Handle array passed to startDrag, rotate, translate and
     * setDerived; setHandleIDs refuses -1 for the proximal axis and the rotator.
     */
    protected transient int mProxAxislID;
    protected transient int mRotationPivotID;
    private transient int mProxCutlID;
    protected transient int mDragID;
    protected transient int mRotatorID;
    protected transient int mDistCutlID;

    /**
     * The bounding cuts may be null, and dispose sets them to null; the cut getters then fall back
     * to NOT_SET and to -1 or 0.
     */
    protected transient OsteotomyCutView mProxCut;
    protected transient OsteotomyCutView mDistCut;
    /**
     * Centre in user coordinates, taken at startDrag from the pivot handle, or from the proximal
     * axis handle when there is no pivot.
     */
    private transient UPoint mRotCenter;
    private transient UPoint mRotStart;

    /**
     * Distance from centre to rotator when the drag starts; here it is only written to the debug
     * log.
     */
    private transient double mRotRadius;
    private transient DrawingModel mDrawingModel;
    /**
     * Last hit in display coordinates; rotate and translate overwrite it after each step, so every
     * call applies only the increment since the last one.
     */
    private transient DPoint mPrevHit;
    /**
     * Records the layers given to addDrawingLayer and removeDrawingLayer, even when no region
     * controller exists yet; setOutline takes its layers from its own argument, not from this set.
     */
    private final transient Set<DrawingLayerID> tLayerIDs = EnumSet.noneOf(DrawingLayerID.class);

    //used for restoring only
    private AffineTransform mRestoreTransform;
    /**
     * Read only by setOutline on the older display path when no outline is given, so the region is
     * rebuilt from archived state.
     */
    private Handle[] mRestoreHandles;

    /**
     * Constructor.
     */
    OsteotomyFragment(final OsteotomyCutView proximalCutView,
            final OsteotomyCutView distalCutView) {
        mProxCut = proximalCutView;
        mDistCut = distalCutView;
    }

    /**
     * Constructor.
     */
     OsteotomyFragment(final OsteotomyCutView proximalCutView,
            final OsteotomyCutView distalCutView, final AffineTransform aft,
            final Handle[] restoreHandles) {
        mProxCut = proximalCutView;
        mDistCut = distalCutView;
        mRestoreTransform = aft;
        mRestoreHandles = restoreHandles;
    }

    @Override
    public void dispose() {
        if (mRegionController != null) {
            mRegionController.removeFromDrawingModel(mDrawingModel);
        }
        // The controller is removed from the model before it is disposed, so nothing stays drawn
        // from a disposed controller.
        DisposeUtils.dispose(new MTLDisposable[]{mRegionController});
        mRegionController = null;
        mDrawingModel = null;

        //Just set to null. The cuts are not disposed here.
        mProxCut = null;
        mDistCut = null;
    }

    /**
     * Add a layer to the list of drawing layers.
     */
    void addDrawingLayer(final DrawingLayerID layer) {
        tLayerIDs.add(layer);
        if (mRegionController != null) {
            // Forwarded only once setOutline has created the controller; otherwise the layer is
            // only recorded in the set.
            addRegionDrawingLayer(layer);
        }
    }

    /**
     * Remove a layer from the list of drawing layers.
     */
    void removeDrawingLayer(final DrawingLayerID layer) {
        tLayerIDs.remove(layer);
        if (mRegionController != null) {
            removeRegionDrawingLayer(layer);
        }
    }

    /**
     * Clear all drawing layers.
     */
    void clearDrawingLayers() {
        tLayerIDs.clear();
        if (mRegionController != null) {
            mRegionController.clearDrawingLayers();
        }
    }

    @Override
    public String toString() {
        // This string also names the region created in setOutline. Example: cuts numbered 2 and 3
        // give "<FRAG prox:2, dist:3>"; with no cuts it gives "<FRAG prox:-1, dist:0>".
        return "<FRAG prox:" + Integer.toString(getProxCutNumber())
                + ", dist:" + Integer.toString(getDistCutNumber()) + ">";
    }

    void reset(final UPoint[] outline) {
        if (mRegionController != null) {
            // Does nothing until setOutline has created a controller.
            mRegionController.refreshOutline(outline);
        }
    }

    /**
     * Link this {@link OsteotomyFragment} to its proximal and distal neighbours. A null argument
     * leaves the existing link unchanged.
     */
    void connectTo(final OsteotomyFragment prevFrag, final OsteotomyFragment nextFrag) {
        if (prevFrag != null) {
            mProximalLink = prevFrag;
        }
        if (nextFrag != null) {
            mDistalLink = nextFrag;
        }
    }

    void setVisible(final boolean vis) {
        if (mRegionController != null) {
            mRegionController.setVisible(vis);
        }
    }

    Shape getBoundary() {
        // Dereferences the controller directly, so setOutline must have run before this and the
        // other outline getters.
        return mRegionController.getOutline();
    }

    Shape getFragmentOutline() {
        return mRegionController.getClipOutline();
    }

    /**
     * Find the approximate starting point of the fragment.
     */
    DPoint getFragmentStart() {
        return mRegionController.getFragmentStart();
    }

    /**
     * Find the approximate end point of this fragment.
     */
    DPoint getFragmentEnd() {
        return mRegionController.getFragmentEnd();
    }

    void setHandleIDs(final int translationOriginID, final int proxAxisID, final int rotationPivotID,
            final int proxCutID, final int dragID, final int rotatorID, final int distalCutID) {
        // Only the proximal axis and the rotator are required. For example, IDs (-1, 4, -1, -1, 5,
        // 6, -1) are accepted, and only handles 4, 5 and 6 then move with the fragment.
        if (proxAxisID == -1) {
            throw new IllegalArgumentException("The proxAxisID MUST be defined.");
        }
        if (rotatorID == -1) {
            throw new IllegalArgumentException("the rotator MUST be defined.");
        }
        mTranslationOriginID = translationOriginID;
        mProxAxislID = proxAxisID;
        mRotationPivotID = rotationPivotID;
        mProxCutlID = proxCutID;
        mDragID = dragID;
        mRotatorID = rotatorID;
        mDistCutlID = distalCutID;
    }

    /**
     * Create the region controller for the outline of this fragment and add it to the given
     * drawing layers. An exception is thrown if no drawing model is available, or if a model is
     * passed after one has already been set.
     */
    void setOutline(final DrawingModel model, final Iterator<DrawingLayerID> drawingLayers,
            final UPoint[] outline) throws OsteotomyException {
        // The first non-null model is kept. Later calls must pass null; any non-null model after
        // that throws, even the same object.
        if (mDrawingModel == null) {
            mDrawingModel = model;
        } else if (model != null) {
            throw new OsteotomyException("Cannot set a different model than that set in a "
                    + "previous call.");
        }

        // Reached when the first call passes a null model.
        if (mDrawingModel == null) {
            throw new OsteotomyException("mPad must not be null.");
        }

        // The old controller is removed and disposed before the new one is made, so rebuilding
        // never leaves two outlines in the model.
        if (mRegionController != null) {
            mRegionController.removeFromDrawingModel(mDrawingModel);
            DisposeUtils.dispose(new MTLDisposable[]{mRegionController});
        }

        // Three cases: the debug signature picks the newer AutoRegion; otherwise a null outline
        // rebuilds the older region from the restore transform and handles, and a given outline
        // builds it from that outline.
        if (DebugUtils.isSignatureActive(DranoRaDebugControl.USE_NEW_IMAGE_DISPLAY)) {
            mRegionController =
                    new AutoRegion(
                            mDrawingModel, outline, this.toString());
        } else if (outline == null) {
            mRegionController =
                    new com.dranora.region.version1.AutoRegion(
                    mDrawingModel, this.toString(), mRestoreTransform, mRestoreHandles);
        } else {
            mRegionController = new com.dranora.region.version1.AutoRegion(
                    mDrawingModel, outline, this.toString());
        }
        // Only the layers from the iterator are attached; the set kept by addDrawingLayer is not
        // applied here.
        while (drawingLayers.hasNext()) {
            addRegionDrawingLayer(drawingLayers.next());
        }
    }

    private void addRegionDrawingLayer(final DrawingLayerID layer) {
        if (mRegionController != null) {
            mRegionController.addDrawingLayer(layer);
            // The region also joins every layer that DrawingLayerID.getLayersAbove reports above
            // the given one among the working layers.
            final Set<DrawingLayerID> otherLayers =
                    DrawingLayerID.getLayersAbove(DrawingLayerID.WORKING_LAYERS, layer);
            for (final DrawingLayerID drawingLayerID : otherLayers) {
                mRegionController.addDrawingLayer(drawingLayerID);
            }
        }
    }

    private void removeRegionDrawingLayer(final DrawingLayerID layer) {
        if (mRegionController != null) {
            mRegionController.removeDrawingLayer(layer);
            // Mirrors addRegionDrawingLayer: the same layers above are removed, so an add followed
            // by a remove leaves no extra layers behind.
            final Set<DrawingLayerID> otherLayers =
                    DrawingLayerID.getLayersAbove(DrawingLayerID.WORKING_LAYERS, layer);
            for (final DrawingLayerID drawingLayerID : otherLayers) {
                mRegionController.removeDrawingLayer(drawingLayerID);
            }
        }
    }

    /**
     *
     * @param handleID
     * @return whether the handle is the rotator of this fragment.
     */
    boolean rotatesWith(final int handleID) {
        // No -1 guard is needed once setHandleIDs has run, since that method refuses a -1 rotator.
        return handleID == mRotatorID;
    }

    boolean dragsWith(final int handleID) {
        // The -1 check keeps an unused drag slot from matching a hit ID of -1.
        return -1 != mDragID && handleID == mDragID;
    }

    /**
     * Return the HandleId of the ProxFragment rotator - may be -1 if there is no ProxFragment.
     */
    final int getProxFragRotatorHandleId() {
        // Reads the proximal neighbour's fields directly; -1 stands for having no neighbour,
        // matching the unused-handle convention.
        return mProximalLink == null ? -1 : mProximalLink.mRotatorID;
    }

    final int getPrevProxAxisHandleId() {
        return mProximalLink == null ? -1 : mProximalLink.mProxAxislID;
    }

    /**
     * Return the HandleId of the ProxFragment distCut handle - may be -1 if there is no ProxFrag.
     */
    final int getProxFragDistalCutHandleId() {
        return mProximalLink == null ? -1 : mProximalLink.mDistCutlID;
    }

    final int getTranslationOriginHandleId() {
        return mTranslationOriginID;
    }

    final int getProxAxisHandleId() {
        return mProxAxislID;
    }

    final int getPivotHandleId() {
        return mRotationPivotID;
    }

    final int getProxCutHandleId() {
        return mProxCutlID;
    }

    OsteotomyCutType getProxCutType() {
        // Without a proximal cut the type is NOT_SET, and the number getter below returns -1.
        return mProxCut != null ? mProxCut.getType() : OsteotomyCutType.NOT_SET;
    }

    int getProxCutNumber() {
        return mProxCut != null ? mProxCut.getCutNumber() : -1;
    }
    final int getDragHandleId() {
        return mDragID;
    }

    final int getRotHandleId() {
        return mRotatorID;
    }

    final int getDistCutHandleId() {
        return mDistCutlID;
    }

    OsteotomyCutType getDistCutType() {
        return mDistCut != null ? mDistCut.getType() : OsteotomyCutType.NOT_SET;
    }

    int getDistCutNumber() {
        // Without a distal cut the number is 0, unlike -1 for the proximal cut, and toString shows
        // it that way.
        return mDistCut != null ? mDistCut.getCutNumber() : 0;
    }

    ImageRegionController getRegion() {
        return mRegionController;
    }

    void startDrag(final Handle[] handles, final boolean rotating) {
        if (rotating) {
            // Example: pivot ID -1 and proximal axis ID 3 make handle 3 the centre; a pivot ID of
            // 7 makes handle 7 the centre.
            if (getPivotHandleId() == -1) {
                mRotCenter = handles[getProxAxisHandleId()].getUserPoint();
            } else {
                mRotCenter = handles[getPivotHandleId()].getUserPoint();
            }
            mRotStart = handles[mRotatorID].getUserPoint();
            mRotRadius = Geometry.distance(mRotCenter, mRotStart);
            DebugUtils.println(DranoRaDebugControl.OSTEOTOMY,
                    "OsteotomyFragment.startDrag() Radius=" + mRotRadius
                            + ", Center=" + mRotCenter.x + "/" + mRotCenter.y
                            + ", Start=" + mRotStart.x + "/" + mRotStart.y);
            // Rotation hits are measured in display space from the rotator's current position, so
            // the first rotate call turns by the angle from there.
            mPrevHit = handles[mRotatorID].getDisplayPoint();
        } else if (mDragID != -1) {
            // When not rotating and no drag handle is defined, mPrevHit keeps whatever the
            // previous drag left.
            mPrevHit = handles[mDragID].getDisplayPoint();
        }
    }

    void rotate(final DPoint hit, final Handle[] handles) {
        if (mDrawingModel == null) {
            throw new IllegalStateException("mPad should have been set before attempting to rotate.");
        }

        final Scaling scale = mDrawingModel.getScaling();
        // The centre is stored in user coordinates, but hits come in display coordinates, so it is
        // converted with the current scaling.
        DPoint pivot = scale.transform(mRotCenter);
        double angleDelta;
        try {
            // The angle from the previous hit to the new hit is taken around the pivot. Coinciding
            // points throw, nothing turns, and mPrevHit is still moved on.
            angleDelta = Geometry.clockwiseAngle(mPrevHit, pivot, hit);
            rotateFrag(handles, angleDelta, pivot);
        } catch (final IdenticalPointsException ex) {
            // no angle can be found, so nothing is rotated.
        }
        // Updated whether or not a rotation happened, so the next call measures from this hit.
        mPrevHit.setLocation(hit);
    }

    void translate(final DPoint hit, final Handle[] handles) {
        if (mDrawingModel == null) {
            throw new IllegalStateException("mPad should have been set before attempting to translate.");
        }
        // Example: previous hit (100, 50) and new hit (103, 46) give dX 3 and dY -4, applied to
        // this fragment and every fragment after it.
        double dX = hit.x - mPrevHit.x;
        double dY = hit.y - mPrevHit.y;
        translateFrag(handles, dX, dY);
        mPrevHit.setLocation(hit);
    }

    void reScale() {
        // Only these two controller types can be rescaled; any other controller is left as it is.
        if (mRegionController instanceof ImageRegion) {
            ((ImageRegion) mRegionController).reScale();
        } else if (mRegionController instanceof BasicImageRegionController) {
            ((BasicImageRegionController) mRegionController).reScale();
        }
    }

    void setDerived(final int hitHandleID, final Handle[] handles) {
        final int prevRotator = getProxFragRotatorHandleId();
        final int translationOrigin = getTranslationOriginHandleId();
        final int proxAxis = getProxAxisHandleId();
        final int drag = getDragHandleId();
        final int rotator = getRotHandleId();

        int prevProxAxis;
        Handle rotH;
        try {
            if (translationOrigin != -1 && rotator != -1) {
                rotH = handles[rotator];
                // The rotator is drawn at right angles to the arm from the translation origin to
                // itself, which is π/2 added to that arm's angle.
                double hingeArmAng = Geometry.angle(handles[translationOrigin].getDisplayPoint(),
                        rotH.getDisplayPoint());
                rotH.setDisplayAngle(hingeArmAng + Math.PI / 2.0);

                prevProxAxis = getPrevProxAxisHandleId();
                // The origin can only be derived when this fragment has a proximal axis and the
                // proximal neighbour defines both its rotator and its proximal axis.
                if (proxAxis != -1 && prevRotator != -1 && prevProxAxis != -1) {
                    UPoint prevRotPt = handles[prevRotator].getUserPoint();
                    UPoint proxAxisPt = handles[proxAxis].getUserPoint();
                    // When the neighbour's rotator sits on this proximal axis point, there is no
                    // start line and the origin is placed on the rotator.
                    if (prevRotPt.isCloseTo(proxAxisPt)) {
                        // no start line.
                        handles[translationOrigin].setUserPoint(prevRotPt);
                    } else {
                        UPoint prevProxAxisPt = handles[prevProxAxis].getUserPoint();
                        // Otherwise the neighbour's axis runs from its rotator to its proximal
                        // axis, and this proximal axis point projected onto that line becomes the
                        // origin.
                        ULine axis = new ULine(prevRotPt, prevProxAxisPt);
                        UPoint originPt = axis.closestPoint(proxAxisPt);
                        handles[translationOrigin].setUserPoint(originPt);

                        DebugUtils.println(DranoRaDebugControl.OSTEOTOMY,
                                "OsteotomyFragment.setDerived() prevAxis=" + axis
                                        + ", thisProx=" + proxAxisPt + ", newOrig=" + originPt);
                    }
                }
            }
            // The drag handle is placed midway between the proximal axis and the rotator, for
            // example (0,0) and (10,4) give (5,2). This is skipped while that handle is the one
            // being dragged.
            if (hitHandleID != drag && drag != -1 && proxAxis != -1 && rotator != -1) {
                UPoint mid = handles[proxAxis].getUserPoint().midPoint(
                        handles[rotator].getUserPoint());
                handles[drag].setUserPoint(mid);
            }
        } catch (final IdenticalPointsException ex) {
            // derived handles are left as they are.
        }
    }

    /**
     * Turns the outline, then every active handle of this fragment, by the same angle around the
     * same display pivot, then repeats for each fragment further down the distal chain.
     */
    private void rotateFrag(final Handle[] handles, final double angleDelta, final DPoint pivot) {
        //Rotate the outline of the region linked to this fragment
        mRegionController.updateRotation(pivot.x, pivot.y, angleDelta);

        //make a list of all relevant handles in this fragment
        int[] handleIDs = gatherActiveHandles();

        //get transform to transform all the handles
        final AffineTransform rot =
                AffineTransform.getRotateInstance(angleDelta, pivot.x, pivot.y);
        // One scratch point serves every handle, and each is transformed in place.
        final Point2D tmp = new Point2D.Double();
        for (int i = 0; i < handleIDs.length; ++i) {
            DPoint curr = handles[handleIDs[i]].getDisplayPoint();
            tmp.setLocation(curr.x, curr.y);
            rot.transform(tmp, tmp);
            handles[handleIDs[i]].setDisplayPoint(tmp.getX(), tmp.getY());
        }
        // The distal neighbour uses the same pivot and angle, so the fragments below turn as one
        // rigid chain.
        if (mDistalLink != null) {
            mDistalLink.rotateFrag(handles, angleDelta, pivot);
        }
    }

    /**
     * Shifts the outline and the active handles by dX and dY, then passes the same shift down the
     * distal chain.
     */
    private void translateFrag(final Handle[] handles, final double dX, final double dY) {
        //Translate the outline of the region linked to this fragment
        mRegionController.updateTranslation(dX, dY);

        //make a list of all relevant handles in this fragment
        int[] handleIDs = gatherActiveHandles();

        for (int i = 0; i < handleIDs.length; ++i) {
            int handleID = handleIDs[i];
            // The drag handle is left out of the shift, and each fragment in the chain leaves out
            // its own drag handle.
            if (handleID != getDragHandleId()) {
                DPoint curr = handles[handleID].getDisplayPoint();
                handles[handleID].setDisplayPoint(curr.x + dX, curr.y + dY);
            }
        }
        // Every fragment further down the distal chain is shifted by the same amount.
        if (mDistalLink != null) {
            mDistalLink.translateFrag(handles, dX, dY);
        }
    }

    /**
     * Two passes, counting then filling, in the same fixed order, so the array has no empty slots.
     * Example: origin and pivot both -1 give a five-element array.
     */
    private int[] gatherActiveHandles() {
        int count = 0;
        if (getTranslationOriginHandleId() != -1) {
            ++count;
        }
        if (mProxAxislID != -1) {
            ++count;
        }
        if (mRotationPivotID != -1) {
            ++count;
        }
        if (mProxCutlID != -1) {
            ++count;
        }
        if (mDragID != -1) {
            ++count;
        }
        if (mRotatorID != -1) {
            ++count;
        }
        if (mDistCutlID != -1) {
            ++count;
        }

        int[] handleIDs = new int[count];
        int index = 0;
        if (getTranslationOriginHandleId() != -1) {
            handleIDs[index++] = getTranslationOriginHandleId() ;
        }
        if (mProxAxislID != -1) {
            handleIDs[index++] = mProxAxislID;
        }
        if (mRotationPivotID != -1) {
            handleIDs[index++] = mRotationPivotID;
        }
        if (mProxCutlID != -1) {
            handleIDs[index++] = mProxCutlID;
        }
        if (mDragID != -1) {
            handleIDs[index++] = mDragID;
        }
        if (mRotatorID != -1) {
            handleIDs[index++] = mRotatorID;
        }
        if (mDistCutlID != -1) {
            handleIDs[index++] = mDistCutlID;
        }
        return handleIDs;
    }

    @Override
    public void saveObjectArchive(final ObjectArchiveStream save) throws IOException,
            ClassNotFoundException {
        // Writes this fragment under its archive ID; the overload below lets the caller choose the
        // ID.
        save.writeComplexObject(this, OSTEOTOMY_FRAGMENT_ARC);
    }

    public void saveObjectArchive(final ObjectArchiveStream save, final int theObjectID)
            throws IOException, ClassNotFoundException {
        save.writeComplexObject(this, theObjectID);
    }

    @Override
    public void saveObjectArchiveData(final ObjectArchiveStream save) throws IOException,
            ClassNotFoundException {
        // Only these two controller types are written; with any other controller, or none, no
        // region data goes into the archive.
        if (mRegionController instanceof ImageRegion) {
            save.writePluginClassObject( (ImageRegion) mRegionController,
                    8041);
        } else if (mRegionController instanceof BasicImageRegionController) {
            save.writePluginClassObject( (BasicImageRegionController) mRegionController,
                    8041);
        }
    }

    @Override
    public void restoreObjectArchiveData(final ObjectRestoreStream restore)
            throws OptionalDataException, ClassNotFoundException, IOException {
        // A region record creates an empty controller of the current display path's type, which
        // the stream then fills. Any other record is skipped.
        switch (restore.getClassID()) {
            case OSTEOTOMY_FRAGMENT_REGION_ARC:
                if (DebugUtils.isSignatureActive(DranoRaDebugControl.USE_NEW_IMAGE_DISPLAY)) {
                    mRegionController = new AutoRegion();
                } else {
                    mRegionController = new com.dranora.region.version1.AutoRegion();
                }
                mRegionController = restore.restoreObjectReference(mRegionController);
                break;
            default:
                restore.skipObject();
                break;
        }
    }

    @Override
    public void restoreToAction(final Object o) {
        // Passed straight to the region controller, so one must already exist.
        mRegionController.restoreToAction(o);
    }
}
