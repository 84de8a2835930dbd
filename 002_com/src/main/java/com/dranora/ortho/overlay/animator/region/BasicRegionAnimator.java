package com.dranora.ortho.overlay.animator.region;

import com.pellarix.archive.ArchivableMetaData;
import com.pellarix.archive.ArchivableType;
import com.pellarix.common.util.DisposeUtils;
import com.pellarix.common.util.validation.ParameterValidation;
import com.dranora.display.api.DrawingLayerID;
import com.dranora.display.api.DrawingModel;
import com.dranora.display.api.Scaling;
import com.dranora.display.api.VectorPad;
import com.dranora.gui.propertiesdialog.ItemPropertiesList;
import com.dranora.ortho.env.DranoRaDebugControl;
import com.dranora.ortho.geometry.ULine;
import com.dranora.ortho.geometry.UPoint;
import com.dranora.ortho.geometry.UVector;
import com.dranora.ortho.help.Help;
import com.dranora.ortho.help.context.HelpContext;
import com.dranora.ortho.help.context.HelpContextCategoryID;
import com.dranora.ortho.help.context.HelpContextElementID;
import com.dranora.ortho.help.context.HelpContextSectionID;
import com.dranora.ortho.overlay.Boundary;
import com.dranora.ortho.overlay.DisplayListItem;
import com.dranora.ortho.overlay.DisplayableArchivableMetaData;
import com.dranora.ortho.overlay.Handle;
import com.dranora.ortho.overlay.animator.displayable.AnimateableDisplayableAccessor;
import com.dranora.ortho.series.KeyLocations;
import com.dranora.region.controller.AutoRegion;
import com.dranora.region.controller.BasicImageRegionController;
import com.dranora.region.controller.ImageRegionController;
import com.dranora.util.DebugUtils;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.GeneralPath;
import java.util.EnumSet;
import java.util.Set;

/**
 * A basic region animator.
 */
public class BasicRegionAnimator extends DisplayListItem implements RegionAnimator {

    private static final int ORIGIN_H = 0;

    private static final int ROTATOR_H = 1;

    /**
     * Two handles, indexed by ORIGIN_H (0) and ROTATOR_H (1).
     */
    private static final int HANDLE_COUNT = 1 + ROTATOR_H;

    protected static final int NO_DRAG = 0;

    private static final ArchivableMetaData BASIC_ANIMATOR_ARCHIVABLE_METADATA = new DisplayableArchivableMetaData(
            ArchivableType.REFERENCE, 29000, 29050);

    private transient AnimateableDisplayableAccessor mAnimateableDisplayableAccessor;

    private transient Boundary mBounds;

    /**
     * The image controller for the image clip.
     */
    private transient ImageRegionController mRegionController;

    private transient UPoint mStartDrag;

    private transient ULine mConstraintLine;

    private transient Set<DrawingLayerID> layerIDs;

    /**
     * Constructs a new BasicRegionAnimator
     */
    public BasicRegionAnimator(AnimateableDisplayableAccessor animateableDisplayableAccessor) {
        super(animateableDisplayableAccessor.getView().getDrawingModel());
        mHandles = new Handle[HANDLE_COUNT];
        mAnimateableDisplayableAccessor = animateableDisplayableAccessor;
        // This set must exist before createRegion, which replays every recorded layer onto a new
        // region; here it is empty, so nothing is replayed.
        layerIDs = EnumSet.noneOf(DrawingLayerID.class);
        createRegion(mAnimateableDisplayableAccessor);
        // This replaces the array allocated above with the origin and rotator handles, which the
        // next two lines then position.
        buildHandlesList();
        // Put the handles in the correct places
        mHandles[ORIGIN_H].setUserPoint(mAnimateableDisplayableAccessor
                .getAnimatorOrigin());
        mHandles[ROTATOR_H].setUserPoint(mAnimateableDisplayableAccessor
                .getAnimatorRotator());
        // The item is registered with the model only after its region and handles are set up.
        getDrawingModel().addItem(this);
    }

    /**
     * For serialization
     */
    public BasicRegionAnimator() {
        // The fields are transient, so the layer set is recreated here; addDrawingLayer would fail
        // without it.
        layerIDs = EnumSet.noneOf(DrawingLayerID.class);
    }

    /**
     * Disposes of the region controller and removes this item from the drawing model.
     */
    public void dispose() {

        // The region leaves the drawing model before it is disposed.
        if (mRegionController != null) {
            mRegionController.removeFromDrawingModel(getDrawingModel());
        }
        DisposeUtils.dispose(mRegionController);
        // Clearing the reference lets update build a new region if it is called later.
        mRegionController = null;
        DrawingModel model = getDrawingModel();
        if (model != null) {
            model.removeDisplayable(this);
        }

        // After this, methods that use the partner without a null check must not be called.
        mAnimateableDisplayableAccessor = null;
    }

    /**
     * Can this item be removed ? A basic region animator is non-removable.
     *
     * @return <code>true</code> iff the item can be deleted.
     */
    public boolean canDelete() {
        return false;
    }

    /**
     * Adds a drawing layer to the animator
     *
     * @param layer the ID of the layer.
     */
    public void addDrawingLayer(DrawingLayerID layer) {
        super.addDrawingLayer(layer);
        // Layers are recorded even when no region exists yet, so a region created later by update
        // receives them too.
        layerIDs.add(layer);

        if (mRegionController != null) {
            addRegionDrawingLayer(layer);
        }
    }

    /**
     * Removes a drawing layer from the animator
     *
     * @param layer the ID of the layer.
     */
    public void removeDrawingLayer(DrawingLayerID layer) {
        super.removeDrawingLayer(layer);
        layerIDs.remove(layer);
        if (mRegionController != null) {
            mRegionController.removeDrawingLayer(layer);
        }
    }

    /**
     * Clears all the drawing layers of the animator
     */
    public void clearDrawingLayers() {
        super.clearDrawingLayers();
        layerIDs.clear();
        if (mRegionController != null) {
            mRegionController.clearDrawingLayers();
        }
    }

    /**
     * Shows the selection.
     *
     * @return <code>true</code> iff set selection caused a state change.
     */
    public boolean setSelection(boolean selected) {
        boolean superChangeMade = super.setSelection(selected);
        boolean newlySelected = false;
        if (mAnimateableDisplayableAccessor.getView() != null) {
            if (selected) {
                // Only selecting makes this the view's current item; deselecting leaves the view
                // unchanged.
                newlySelected = mAnimateableDisplayableAccessor.getView().
                        setCurrentDisplayListItem(this);
            }
        }
        // True if either the base selection state or the view's current item changed.
        return superChangeMade || newlySelected;
    }

    /**
     * Returns the items tooltip
     *
     * @return the items tool tip
     */
    public String getTooltip() {
        String tooltip = super.getTooltip();
        // The base tooltip is kept when no partner is set.
        if (getAnimateableDisplayableAccessor() != null) {
            tooltip = getAnimateableDisplayableAccessor().getTooltip();
        }
        return tooltip;
    }

    /**
     * Gets the displayable partner of this animator.
     * @return the displayable partner of this animator.
     */
    protected AnimateableDisplayableAccessor getAnimateableDisplayableAccessor() {
        return mAnimateableDisplayableAccessor;
    }

    public void setAnimateableDisplayableAccessor(AnimateableDisplayableAccessor animateableDisplayableAccessor) {
        // A null partner is rejected.
        ParameterValidation.checkNotNull(animateableDisplayableAccessor);
        mAnimateableDisplayableAccessor = animateableDisplayableAccessor;
    }
    
    public Boundary getActiveDisplayBounds() {
        Boundary bounds = super.getActiveDisplayBounds();
        // Add the region shape to the outline
        if (mRegionController != null) {
            bounds.addShape(mRegionController.getClipOutline());
        }
        // If the bounds are empty, add a small spacer so they are not zero sized.
        Rectangle maxRectangle = bounds.getBounds();
        // Only an empty rectangle at the origin matches, so maxX and maxY are both 0 and the
        // spacer is (0, 0, 10, 10), giving the bounds a non-zero size.
        if (maxRectangle != null && maxRectangle.equals(new Rectangle())) {
            int maxX = (int) maxRectangle.getMaxX();
            int maxY = (int) maxRectangle.getMaxY();
            Rectangle spacer = new Rectangle(maxX, maxY, maxX + 10, maxY + 10);             
            bounds.addShape(spacer);           
        }
        return bounds;
    }

    /**
     * Tests if this item should receive the mouse click.
     *
     * @param x mouse x coordinate in display space
     * @param y mouse y coordinate in display space
     * @return <code>true</code> iff a mouse click at (x and y) causes the selection event to be forwarded to this item.
     */
    public boolean hitMe(int x, int y) {
        boolean hit = false;
        Boundary bounds = getBoundary();
        if (bounds != null) {
            // Hits are tested against the region clip outline, not the padded active display
            // bounds.
            hit = bounds.contains(x, y);
        }
        return hit;
    }

    /** Gets the help context for this item
     *
     * @return the help context
     */
    final public HelpContext getHelpContext() {
        return Help.getContextInstance(HelpContextCategoryID.TEMPLATING_ANIMATION,
                getHelpSectionID(),
                getHelpElementID());
    }

    /** Gets the help section ID for this item
     *
     * @return the help section ID
     */
    public HelpContextSectionID getHelpSectionID() {
        return HelpContextSectionID.NONE;
    }

    /** Gets the help element ID for this item
     *
     * @return the help element ID
     */

    public HelpContextElementID getHelpElementID() {
        return HelpContextElementID.NONE;
    }

    /**
     * Gets the boundary of the figure
     * @return the boundary of the figure.
     */
    public Boundary getBoundary() {
        // The bounds are computed lazily on first use, including after deserialization, when the
        // transient field is null.
        if (mBounds == null) {
            updateBounds();
        }
        return mBounds;
    }

    /**
     * Creates the region controller from the partner's animator outline points
     *
     * @param partner the partner providing the outline points
     */
    protected void createRegion(AnimateableDisplayableAccessor partner) {
        UPoint[] outline = partner.getAnimatorOutline();
        // An empty outline leaves no region; update tries again on each call while none exists.
        if (outline.length > 0) {
            // The debug signature chooses which AutoRegion implementation is built; both use the
            // same name.
            if (DebugUtils.isSignatureActive(DranoRaDebugControl.USE_NEW_IMAGE_DISPLAY)) {
                mRegionController = new AutoRegion(getDrawingModel(), outline, "TemplateAnimator");
            } else {
                mRegionController = new com.dranora.region.version1.AutoRegion(getDrawingModel(), outline, "TemplateAnimator");
            }
            for (DrawingLayerID layer : layerIDs) {
                addRegionDrawingLayer(layer);
            }
        }
    }

    private void addRegionDrawingLayer(DrawingLayerID layer) {
        if (mRegionController != null) {
            mRegionController.addDrawingLayer(layer);
            // Each layer is added to the region together with every working layer above it.
            Set<DrawingLayerID> otherLayers = DrawingLayerID.getLayersAbove(DrawingLayerID.WORKING_LAYERS, layer);
            // Now add the other layers we need for the display below
            for (DrawingLayerID drawingLayerID : otherLayers) {
                mRegionController.addDrawingLayer(drawingLayerID);
            }
        }
    }

    /**
     * @see RegionAnimator#update()
     */
    public void update() {

        // Get the translation from the partner template transform
        UVector templateTranslation = getAnimateableDisplayableAccessor().getAnimatorTranslation();
        // if for any reason our region is missing,  try and create a new one.
        if (mRegionController == null) {
            // The model's measurements are updated first, then the region is rebuilt from the
            // partner's current outline.
            getDrawingModel().updateAllMeasurements(null);
            createRegion(getAnimateableDisplayableAccessor());
        }
        if (mRegionController != null) {
            mRegionController.setTranslation(templateTranslation);
        }
    }

    /**
     * Update boundaries: returns this item's current bounds,
     * after recalculating them.
     *
     * @see DisplayListItem#updateBounds()
     */
    protected Boundary updateBounds() {
        // Calc the internal values
        setDerived();
        // Get the bounds of the item.
        mBounds = calcBounds();
        return mBounds;
    }

    /**
     * Calculates the correct bounds for this item.
     * @return the correct bounds
     */
    protected Boundary calcBounds() {
        Boundary bounds = new Boundary();
        if (mRegionController != null) {
            Shape bound = mRegionController.getClipOutline();
            bounds.addShape(bound);
        }
        return bounds;
    }

    /**
     * Sets up this widgets properties list
     */
    protected void setupProperties() {
        setProperties(mAnimateableDisplayableAccessor.getProperties());
    }

    /**
     * Gets the list of properties for the get properties list method in the ItemProperties interface definition.
     *
     * @return the ItemPropertiesList for the item.
     */
    public ItemPropertiesList getPropertiesList() {
        return mAnimateableDisplayableAccessor.getPropertiesList();
    }

    /**
     * Re-scale the item on window or image resize.
     * Called on resize.
     */
    public void reScale() {
        // Check scaling has been set ?
        if (getDrawingModel().getDrawingPanelUBoundary().getWidth() > 0.0 &&
                getDrawingModel().getDrawingPanelUBoundary().getHeight() > 0.0) {
            for (int i = 0; i < mHandles.length; ++i) {
                if (mHandles[i] == null) {
                    // Both handles must exist before a rescale.
                    throw new DisplayListException(this, "Handle[" + i + "] is null");
                }
                mHandles[i].reScale(getDrawingModel());
            }

            // Only BasicImageRegionController regions are rescaled here; other region types are
            // left as they are.
            if (mRegionController instanceof BasicImageRegionController) {
                ((BasicImageRegionController) mRegionController).reScale();
            }
            // The bounds are saved again after the handles and region have been rescaled.
            saveUpdatedBounds();
        }
    }

    /**
     * Draws the item. When boundary debugging is active, also draws the
     * animator outline and the region clip outline.
     *
     * @param panel The panel that has this display list.
     * @param g The graphics to draw on.
     * @param selected <code>true</code> iff the object is currently shown on the screen as selected.
     */
    public void draw(VectorPad panel, Graphics g, boolean selected) {
        super.draw(panel, g, selected);
        if (DebugUtils.isSignatureActive(DranoRaDebugControl.SHOW_BOUNDARIES)) {
            Graphics2D g2d = (Graphics2D) g;
            Color saved = g2d.getColor();
            UPoint[] outline = getAnimateableDisplayableAccessor().getAnimatorOutline();
            if (outline.length > 0) {
                GeneralPath path = new GeneralPath();
                path.moveTo((float) outline[0].x, (float) outline[0].y);
                for (int i = 1; i < outline.length; i++) {
                    path.lineTo((float) outline[i].x, (float) outline[i].y);
                }
                path.closePath();
                // The outline is given in user coordinates and is drawn after conversion to
                // display space, whereas the clip outline is drawn unchanged.
                Shape dShape = getDrawingModel().getScaling().getToDisplayTransform().createTransformedShape(path);
                g2d.setColor(Color.BLUE);
                ((Graphics2D) g).draw(dShape);
            }
            g2d.setColor(Color.ORANGE);
            if (mRegionController != null) {
                g2d.draw(mRegionController.getClipOutline());
            }
            // The original colour is restored so later drawing is not tinted.
            g2d.setColor(saved);
        }
    }

    // ---------------------------------------------------
    // ------------- Private / Protected Methods ---------
    // ---------------------------------------------------
    /**
     * Builds the handles list.
     * <p>This list contains the origin and rotator handles, both initially hidden.
     * This method is called by the constructor.
     */
    protected void buildHandlesList() {
        mHandles = new Handle[HANDLE_COUNT];
        mHandles[ORIGIN_H] = new Handle(getDrawingModel());
        mHandles[ROTATOR_H] = new Handle(getDrawingModel());
        // Styles
        mHandles[ORIGIN_H].setDisplayStyle(Handle.DRAG_HANDLE_STYLE);
        mHandles[ROTATOR_H].setDisplayStyle(Handle.ROTATOR_STYLE);
        mHandles[ORIGIN_H].setVisible(false);
        mHandles[ROTATOR_H].setVisible(false);

    }

    /**
     * Refresh the tool tips. Currently does nothing.
     */
    private void refreshTooltips() {
    }

    /**
     * Shows the origin and rotator handles once a region exists.
     */
    protected void buildDisplay() {

        if (mRegionController != null) {
            // Show the handles
            mHandles[ORIGIN_H].setVisible(true);
            mHandles[ROTATOR_H].setVisible(true);
            // The rotator keeps the same style that buildHandlesList gave it.
            mHandles[ROTATOR_H].setDisplayStyle(Handle.ROTATOR_STYLE);
        }
        refreshTooltips();
    }

    /**
     * Adds the figure to the display.
     *
     * @param fragmentId ignored in this case
     */
    protected void addFigures(int fragmentId) {
    }

    /**
     * Sets up the derived values. Currently no derived values are needed.
     */
    protected void setDerived() {
        if (getDrawingModel() != null) {
            if (mRegionController != null) {
            }
        }
    }

    /**
     * Moves this graphic item by dX, dY in display coordinates.
     * Does nothing for this item.
     *
     * @param dX change in x position
     * @param dY change in y position
     */
    public void nudgeMe(int dX, int dY) {
    }

    /**
     * Starts a body drag, constrained to the partner's animator constraint axis.
     *
     * @param shiftDown <code>true</code> iff the shift  key was pressed
     * @param rightButton <code>true</code> iff the right mouse button was used
     * @param hitX  mouse x coordinate in display space of the initial drag position
     * @param hitY  mouse y coordinate in display space of the initial drag position
     */
    protected void startBodyDrag(boolean shiftDown, boolean rightButton, int hitX, int hitY) {
        mConstraintLine = getAnimateableDisplayableAccessor().getAnimatorConstraintAxis();
        if (mConstraintLine != null) {
            Scaling scaling = getDrawingModel().getScaling();
            UPoint rawStart = scaling.iTransform(hitX, hitY);
            // The start point is projected onto the constraint axis, so every later step lies
            // along that axis.
            mStartDrag = mConstraintLine.closestPoint(rawStart);
            AnimateableDisplayableAccessor partner = getAnimateableDisplayableAccessor();
            // A zero displacement is reported when the drag starts, before any mouse movement.
            partner.updateAccessorPosition(new UVector(), true);
        }
    }

    /**
     * Continue the body drag of this fragment, only on receipt of a MouseEvent.MOUSE_DRAGGED
     *
     * @param shiftDown <code>true</code> iff the shift  key was pressed
     * @param hitX mouse x coordinate in display space
     * @param hitY mouse y coordinate in display space
     */
    protected void continueBodyDrag(boolean shiftDown, int hitX, int hitY) {
        
        // mStartDrag is set only after a constraint axis was found, so a body drag with no axis is
        // ignored.
        if (mStartDrag != null) {
            Scaling scaling = getDrawingModel().getScaling();
            UPoint rawHit = scaling.iTransform(hitX, hitY);
            UPoint constrainedHit = mConstraintLine.closestPoint(rawHit);
            UVector newManualDrag = new UVector(constrainedHit,
                    mStartDrag);
            AnimateableDisplayableAccessor partner =
                    getAnimateableDisplayableAccessor();
            partner.updateAccessorPosition(newManualDrag, false);
            // Each drag event sends only the step since the previous event, not the total from the
            // drag start: hits at 12 and then 15 after a start at 10 send steps of 2 and then 3.
            mStartDrag = constrainedHit;
            update();
        }
    }

    /**
     * End the current drag on an item.
     *
     * @param shiftDown iff the shift key was pressed.
     */
    protected void endDrag(boolean shiftDown) {
        super.endBodyDrag(false);
        // Clearing the start point makes any later continueBodyDrag call do nothing until a new
        // drag starts.
        mStartDrag = null;
    }

    protected void printPointList(UPoint[] list) {
        StringBuffer buff = new StringBuffer("  ");
        // The list must hold at least one point; an empty array throws here.
        buff.append(list[0]);
        for (int i = 1; i < list.length; i++) {
            buff.append(", ");
            buff.append(list[i]);
        }
        DebugUtils.println(buff.toString());
    }

    /**
     * Gets the named keypoint from the drawing model
     * @param ref the name of the key point
     * @return the KeyPoint with the correct name or null
     */
    final protected UPoint getKeyPoint(String ref) {
        UPoint pt = null;
        // Null when the model has no key location with that name.
        KeyLocations.Location loc = getDrawingModel().getKeyLocation(ref);
        if (loc != null) {
            pt = loc.getPosition();
        }
        return pt;
    }

    /**
     * Gets the basic region animator's archivable meta data.
     *
     * @return the archivable meta data
     */
    public ArchivableMetaData getArchivableMetaData() {
        return BASIC_ANIMATOR_ARCHIVABLE_METADATA;
    }
}
