package com.dranora.region.controller;

import com.pellarix.archive.ArchivableMetaData;
import com.dranora.archive.ObjectArchiveStream;
import com.dranora.archive.ObjectRestoreStream;
import com.dranora.display.api.DrawingLayerID;
import com.dranora.display.api.DrawingModel;
import com.dranora.display.api.Scaling;
import com.dranora.env.typelists.Colour;
import com.dranora.env.typelists.DisplayOrder;
import com.dranora.gui.propertiesdialog.ItemProperties;
import com.dranora.gui.propertiesdialog.types.BooleanPropertyType;
import com.dranora.gui.propertiesdialog.types.ColourPropertyType;
import com.dranora.ortho.env.Log;
import com.dranora.ortho.figure.Figure;
import com.dranora.ortho.geometry.DDimension;
import com.dranora.ortho.geometry.DLine;
import com.dranora.ortho.geometry.DPoint;
import com.dranora.ortho.geometry.Geometry;
import com.dranora.ortho.geometry.UPoint;
import com.dranora.ortho.geometry.UVector;
import com.dranora.ortho.help.Help;
import com.dranora.ortho.help.context.HelpContext;
import com.dranora.ortho.overlay.Boundary;
import com.dranora.ortho.overlay.DisplayListItem;
import com.dranora.ortho.overlay.Handle;
import com.dranora.ortho.overlay.incremental.IncrementalCreationManager;
import com.dranora.ortho.overlay.incremental.IncrementallyCreatableAdditionalNodes;
import com.dranora.ortho.series.TemplatingView;
import com.dranora.ortho.toolbar.buttons.displaylistitem.ToolProperties;
import com.dranora.region.Region;
import com.dranora.region.image.BasicImageRegion;
import com.dranora.region.version1.RegionArchivableMetaData;
import com.dranora.util.DebugUtils;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.io.IOException;
import java.io.OptionalDataException;
import java.util.Observable;

public abstract class BasicImageRegionController extends DisplayListItem implements ImageRegionController,
        IncrementallyCreatableAdditionalNodes {
    // ///////////////////////////////////// Constants ////////////////////////////////////////
    private static final Color DEFAULT_BORDER_COLOR = Color.DARK_GRAY;

    // ///////////////////////////////////// Variables ////////////////////////////////////////
    private Region mControlledRegion;
    private transient Figure mOutlineFig;
    private transient GeneralPath mOutlineD;
    private transient Shape mBorderShape;
    private transient float mBorderOpacity = 0.0f;
    private transient Color mBorderColor = DEFAULT_BORDER_COLOR;
    private transient DLine mTempSeg = new DLine();
    private transient String mDebugID;

    protected transient boolean mStartDragAngleSet;
    protected transient DPoint mRotatePoint;
    protected transient boolean mRotating;
    private transient int mSegMoveStart;
    private transient int mSegMoveEnd;
    private transient DDimension mAlreadyMoved;
    private transient int mRestoredRegionID; // ID only used to faciliate restoration of binary file
    private transient ArchivableMetaData mArchivableMetaData;

    // ///////////////////////////////////// Constructors /////////////////////////////////////

    /**
     * Constructs an ImageRegionController controller connected to the provided drawing model. An image region associated
     * with the passed outline is created and added to the DrawingModel.
     * @param model - DrawingModel that this tool is to be added to.
     * @param outline - array of UPoints to be used for the outline of the region controller.
     */
    public BasicImageRegionController(DrawingModel model, UPoint[] outline) {
        super(model);
        // The region must exist before refreshOutline, because refreshOutline calls setDerived,
        // and updateBounds passes the user-space outline to the region and uses its transform for
        // the shadow.
        this.setControlledRegion( new BasicImageRegion(this) );
        this.refreshOutline(outline);
        this.init();
        // The region is registered with the model only after the controller is fully set up.
        model.addRegion(mControlledRegion);
    }

    /**
     * Constructs an ImageRegionController controller connected to the provided drawing model. An image region is
     * created and added to the DrawingModel.
     * @param model - DrawingModel that this tool is to be added to.
     * @param start - The initial DPoint for the controller. The controller will be created with a single handle at the
     * specified start point.
     */
    public BasicImageRegionController(DrawingModel model, DPoint start) {
        super(model);
        // Starts with a single handle. The outline grows later through incremental creation.
        mHandles = new Handle[1];
        mHandles[0] = new Handle(model, start);
        this.init();
        this.setControlledRegion(new BasicImageRegion(this));
        model.addRegion(mControlledRegion);
    }

    /**
     * Constructs an ImageRegionController based on the passed orig only scaling the outline (rather than cloning it).
     * @param model
     * @param orig
     * @param copyScale
     */
    public BasicImageRegionController(DrawingModel model, ImageRegionController orig, double copyScale) {
        super(model);
        BasicImageRegionController copyItem = (BasicImageRegionController)orig;

        // First, scale the outline, keeping its minimum corner in place
        Handle[] copyHandles = copyItem.getHandles();
        mHandles = new Handle[copyHandles.length];
        double minX = -1.0;
        double minY = -1.0;
        for( int i = 0; i < copyHandles.length; i++ ) {
            UPoint userPoint = copyHandles[i].getUserPoint();
            if( minX == -1.0 || userPoint.x < minX ) {
                minX = userPoint.x;
            }
            if( minY == -1.0 || userPoint.y < minY ) {
                minY = userPoint.y;
            }
        }
        // The scaled copy keeps its minimum corner fixed: each point is scaled about the origin,
        // then shifted back by (min * scale - min). For example, with minX = 10 and scale 2, adjX
        // = 10, so x = 10 stays at 10 and x = 30 becomes 50.
        double adjX = (minX * copyScale) - minX;
        double adjY = (minY * copyScale) - minY;
        for( int i = 0; i < copyHandles.length; i++ ) {
            Handle copyHandle = copyHandles[i];
            UPoint userPoint = new UPoint(copyHandle.getUserPoint());
            userPoint.x *= copyScale;
            userPoint.x -= adjX;
            userPoint.y *= copyScale;
            userPoint.y -= adjY;
            mHandles[i] = new Handle(model, userPoint);
        }

        this.setControlledRegion(new BasicImageRegion(this));
        this.init();

        // Now copy colour and properties
        this.setExplicitColor(copyItem.getExplicitColor());
        this.setProperties(new ToolProperties(copyItem.getProperties(), this));

        // Finally add this controller (with it's region) to the drawing model to make it live!
        model.addRegion(mControlledRegion);
    }

    /**
     * Constructs an empty BasicImageRegionController. For internal use only.
     */
    public BasicImageRegionController() {
        this.init();
    }

    // Drawing Layer Management
    public void addRegionDrawingLayer(DrawingLayerID layer) {
        mControlledRegion.addDrawingLayer(layer);
    }

    public void removeRegionDrawingLayer(DrawingLayerID layer) {
        mControlledRegion.removeDrawingLayer(layer);
    }

    public void clearRegionDrawingLayers() {
        mControlledRegion.clearDrawingLayers();
    }

    public void removeFromDrawingModel(DrawingModel drawingModel) {
        drawingModel.removeRegion(mControlledRegion);
    }

    public void setTranslation(UVector templateTranslation) {
        mControlledRegion.setTranslation(templateTranslation);
    }

    // internal inter-object references
    public int getControlledRegionID() {
        return mControlledRegion.getID();
    }

    public void setControlledRegion(Region region) {
        mControlledRegion = region;
    }

    // /////////////// Implementation of IncrementallyCreatable ////////////
    public void moveCreatedNode(boolean shiftDown, boolean rightButton, DPoint position) {
    }

    public void moveNode(int nodeNum, DPoint newPos) {
        // nodeNum must be a valid handle index.
        mHandles[nodeNum].setDisplayPoint(newPos);
        this.setDerived();
    }

    // ///////////////////////////////////// Public Methods ///////////////////////////////////
    /**
     * Allows the border of the region to be set by specifying color and opacity. To use the classes default border,
     * specify null for color.
     * @param color - Color for border, or null to use the default.
     * @param opacity - float 0 - 1 to represent opacity of border, where 0 is fully transparent, and 1 is opaque.
     */
    public void setBorder(Color color, float opacity) {
        if( color != null ) {
            // Null selects the default border colour. Opacity is stored as given, without
            // clamping.
            mBorderColor = color;
        } else {
            mBorderColor = DEFAULT_BORDER_COLOR;
        }
        mBorderOpacity = opacity;
        this.setDerived();
    }

    public float getBorderOpacity() {
        return mBorderOpacity;
    }

    public Color getBorderColor() {
        return mBorderColor;
    }

    public void refreshOutline(UPoint[] outline) {
        mHandles = new Handle[outline.length];

        DrawingModel model = this.getDrawingModel();

        for( int i = 0; i < outline.length; i++ ) {
            mHandles[i] = new Handle(model, outline[i]);
        }
        this.setDerived();
    }

    public final boolean hitMe(int x, int y) {
        // See if outline was hit.
        boolean isHit = super.hitMe(x, y);
        if( isHit ) {
            // A point counts only if the superclass reports a hit and the point also lies inside
            // the closed display-space outline.
            isHit = mOutlineD.contains(x, y);
        }
        return isHit;
    }

    // ///////////////////////////////////// Public Utility Methods ///////////////////////////
    /**
     * Returns appropriate opacity based on transparency parameter.
     * @return opacity in the range 0.0 for fully transparent, to 1.0 for fully opaque.
     */
    public float getOpacity() {
        // Determine if item should be transparent
        float opacity = 1.0f; // Full opacity, i.e. opaque

        ItemProperties toolProperties = this.getProperties();
        if( toolProperties != null ) {
            boolean transparent = BooleanPropertyType.getValue(toolProperties, ToolProperties.TRANSPARENT);
            if( transparent ) {
                opacity = 0.5f;
            }
        }
        return opacity;
    }

    /**
     * Returns edge enhancement level as defined by edge enhancement checkbox in tool properties.
     * @return float value in the range 0 (edges not enchanced) to 1 (edges fully enhanced).
     */
    public float getEdgeEnhancementLevel() {
        float edges = 0.0f; // Edges not enhanced
        ItemProperties toolProperties = this.getProperties();
        // No properties means edges are enhanced, 1.0.
        boolean enhance = (toolProperties == null);
        if( !enhance ) {
            enhance = BooleanPropertyType.getValue(toolProperties, ToolProperties.EDGES);
        }
        if( enhance ) {
            edges = 1.0f; // Edges enhanced
        }
        return edges;
    }

    /**
     * Allows a debug ID to be specified, to allow a specific Drawable to be identified when it is rendered. This ID is
     * simply a string, making your own identification system a possibility.
     * @param id - String that uniquely identifies the drawable.
     */
    public void setDebugID(String id) {
        mDebugID = id;
    }

    public void notifyHelp() {
        ItemProperties properties = this.getProperties();
        if( properties != null ) {
            Help.setHelpContext(properties.getHelpContext());
        }
    }

    public HelpContext getIncrementalHelpContext() {
        HelpContext helpContext = Help.NONE;
        ItemProperties properties = this.getProperties();
        if( properties != null ) {
            helpContext = properties.getHelpContext();
        }
        return helpContext;
    }

    public String toString() {
        if( mDebugID != null ) {
            return mDebugID;
        } else {
            return super.toString();
        }
    }

    // ///////////////////////////////////// Observer Methods /////////////////////////////////
    public void update(Observable o, Object arg) {
        this.updateIndicatorRoots();
        this.rebuildFigures();
        this.setChanged();
        super.update(o, arg);
    }

    /**
     * Provides opportunity to synchronise to broadcasts from the property dialog.
     * @param o - Observable broadcasting the change that has occurred.
     * @param arg - Map containing details to allow the change to be synchronised to its state with the property
     * dialog.
     */
    public void updateFromProperties(Observable o, Object arg) {
        super.updateFromProperties(o, arg);

        ItemProperties properties = this.getProperties();
        // Apply an explicit colour if one is set
        if( properties.isValueSet(ToolProperties.COLOUR) ) {
            Colour c = ColourPropertyType.getValue(properties, ToolProperties.COLOUR);
            // NaC and DEFAULT both clear the explicit colour and always mark a change. Any other
            // colour marks a change only if it differs from the current one.
            if( c == Colour.NaC || c == Colour.DEFAULT ) {
                this.setExplicitColor(null);
                this.setChanged();
            } else {
                Color colourToSet = c.getColor();
                if( !colourToSet.equals(this.getExplicitColor()) ) {
                    this.setExplicitColor(colourToSet);
                    this.setChanged();
                }
            }
        }
    }

    public void finishIncrementalCreation() {
        this.update(null, null);
    }

    // ///////////////////////////////////// Archive Mediated Persistence /////////////////////
    public void saveObjectArchiveData(ObjectArchiveStream save) throws IOException, ClassNotFoundException {
        super.saveObjectArchiveData(save);
        // These three tags must match the cases in restoreObjectArchiveData. The region is saved
        // by ID only.
        save.writeInt(mControlledRegion.getID(), IMAGEREGION_UNIQUE_ID_ARC);
        save.writeFloat(mBorderOpacity, IMAGEREGION_BORDER_OPACITY_ARC);
        save.writeSimpleObject(mBorderColor, IMAGEREGION_BORDER_COLOR_ARC);
    }

    public void restoreObjectArchiveData(ObjectRestoreStream restore) throws OptionalDataException,
            ClassNotFoundException, IOException {
        switch (restore.getClassID()) {
            case IMAGEREGION_BORDER_OPACITY_ARC:
                mBorderOpacity = restore.readFloat();
                break;
            case IMAGEREGION_BORDER_COLOR_ARC:
                mBorderColor = (Color)restore.readSimpleObject();
                break;
            case IMAGEREGION_UNIQUE_ID_ARC:
                // The ID is only stored here, not looked up. It is exposed through retoredRegionID
                // for reconnecting to the region.
                mRestoredRegionID = restore.readInt();
                break;
            // Tags not handled here belong to the superclass.
            default:
                super.restoreObjectArchiveData(restore);
                break;
        }

    }

    public final ArchivableMetaData getArchivableMetaData() {
        // Built once, on first use, from getArchiveKey, so an override must always return the same
        // key.
        if( mArchivableMetaData == null ) {
            mArchivableMetaData = new RegionArchivableMetaData(getArchiveKey());
        }
        return mArchivableMetaData;
    }

    /**
     * Subclasses override this to archive under their own key.
     */
    protected int getArchiveKey() {
        return REGION_V2_CONTROLLER_ARC;
    }

    public void restoreToAction(Object vw) {
        TemplatingView view = (TemplatingView)vw;
        super.restoreToAction(view);
        // Later code reads mHandles.length, so a missing handle array becomes an empty one.
        if( mHandles == null )
        {
            // Archive had no handles; start with an empty set
            mHandles = new Handle[0];
        }
        // Reapplies the explicit colour from the restored properties.
        this.updateFromProperties(null, null);

        this.updateIndicatorRoots();
        this.rebuildFigures();
    }

    // We need to know the archive ID of the region this controller controls
    public int retoredRegionID() {
        return mRestoredRegionID;
    }

    /**
     * DO NOT support ArrowDirectionKeys! Attempting to move the ROI by tenths of a pixel is a futile exercise; it just
     * doesn't work well.
     */
    public void nudgeMe(int dX, int dY) {
    }

    public Shape getOutline() {
        GeneralPath outline = new GeneralPath();
        // No handles gives an empty path. Coordinates are narrowed to float.
        if( mHandles.length > 0 ) {
            UPoint curr = mHandles[0].getUserPoint();
            outline.moveTo((float)curr.x, (float)curr.y);
            for( int indx = 1; indx < mHandles.length; indx++ ) {
                curr = mHandles[indx].getUserPoint();
                outline.lineTo((float)curr.x, (float)curr.y);
            }
            outline.closePath();
        }
        return outline;
    }

    /**
     * Returns the shadow of the outline in image space, or null if user requests shadow supression
     */
    public Shape getShadowOutline() {
        ItemProperties toolProperties = this.getProperties();
        // With no properties the shadow is shown, and the same default applies to edges and
        // highlights elsewhere.
        boolean showShadow = (toolProperties == null);
        if( !showShadow ) {
            showShadow = BooleanPropertyType.getValue(toolProperties, ToolProperties.SHOW_SHADOW);
        }
        Shape shp = null;
        if( showShadow ) {
            try {
                AffineTransform toDsp = this.getDrawingModel().getScaling().getToDisplayTransform();
                DPoint imageTL = this.getDrawingModel().getDisplayImageAreaD().getRef();
                AffineTransform toImg = AffineTransform.getTranslateInstance(-imageTL.x, -imageTL.y);
                // preConcatenate applies the argument after the existing transform, so the
                // translation comes last.
                toDsp.preConcatenate(toImg); // First toDsp applied, then translate
                // The shadow maps the user-space outline back through the inverse of the region
                // transform, then to display space, then shifts it so the image area's top-left is
                // the origin. A transform that cannot be inverted ends up in the catch and gives
                // null.
                AffineTransform inv = mControlledRegion.getRegionTransform().createInverse();
                inv.preConcatenate(toDsp); // First inv, then toDsp
                Shape outline = this.getOutline();
                shp = inv.createTransformedShape(outline);
            } catch (Exception ex) {
                // On failure we just return a null shape
            }
        }
        return shp;
    }

    public Shape getClipOutline() {
        // Create an affine transformation mapping from user coords to display coords
        AffineTransform toDsp = this.getDrawingModel().getScaling().getToDisplayTransform();
        return toDsp.createTransformedShape(this.getOutline());
    }

    /**
     * The assumption is made that a fragment is open, i.e. that the fragement is some portion of polyline, so the start
     * and end point (together with segments in between) are displayed.
     */
    public DPoint getFragmentStart() {
        // Requires at least one handle, and so does getFragmentEnd.
        UPoint curr = mHandles[0].getUserPoint();
        return this.getDrawingModel().getScaling().transform(curr);
    }

    public DPoint getFragmentEnd() {
        UPoint curr = mHandles[mHandles.length - 1].getUserPoint();
        return this.getDrawingModel().getScaling().transform(curr);
    }

    /**
     * Rotate region and outline by angle dAng about the axis point.
     * @param axisX - X coordinate of axis in display coords.
     * @param axisY - Y coordinate of axis in display coords.
     * @param dAng - Rotation angle in radians.
     */
    public void updateRotation(double axisX, double axisY, double dAng) {
        // Rotate region
        Scaling scale = this.getDrawingModel().getScaling();
        if( scale == null ) {
            throw new IllegalStateException("ScalingModel is null");
        }
        // The region is rotated about the axis in display coordinates, while the handles are
        // rotated in user space about the same axis converted by iTransform.
        UPoint uAxis = scale.iTransform(axisX, axisY); // Axis in user space
        mControlledRegion.rotate(dAng, axisX, axisY);

        // Rotate outline
        for( int i = 0; i < mHandles.length; i++ ) {
            UPoint handle = mHandles[i].getUserPoint();
            double vertexRadius = Geometry.distance(uAxis, handle);
            // A handle lying on the axis has no defined angle and stays where it is.
            if( vertexRadius > 0.0 ) {
                double vertexAng = Geometry.angle(uAxis, handle);
                // Subtracting dAng keeps the handles turning with the region in user space.
                mHandles[i].setUserPoint(Geometry.getPolarPoint(uAxis, vertexAng - dAng, vertexRadius));
            }
        }
    }

    public void dispose() {
        // The region is removed from the model and the reference dropped. A second call skips this
        // because the field is already null.
        if( mControlledRegion != null ) {
            DrawingModel model = this.getDrawingModel();
            if( model != null ) {
                model.removeRegion(mControlledRegion);
            }
            mControlledRegion = null;
        }
        super.dispose();
    }

    public void changeDisplayOrder(DisplayOrder order) {
        super.changeDisplayOrder(order);
        DrawingModel model = this.getDrawingModel();
        if( model != null ) {
            if( mControlledRegion != null ) {
                // Keeps the region in the same display order as its controller.
                model.changeRegionDisplayOrder(mControlledRegion, order);
                model.repaint();
            }
        }
    }

    public boolean deleteNode(int handle) {
        // When a handle is removed, the derived shapes are rebuilt and observers are updated.
        boolean nodeDeleted = this.deleteHandle(handle);
        if( nodeDeleted ) {
            this.setDerived();
            this.update(null, null);
        }
        this.setDerived();
        return nodeDeleted;
    }

    public boolean createNode(int nodeNum, DPoint hitPoint) {
        if( nodeNum > 0 ) {
            Handle end = new Handle(this.getDrawingModel(), hitPoint);
            // The new end handle goes after the last handle, on the closing segment. Nothing is
            // added for node 0, yet true is still returned.
            int endPrecedingSegment = (mHandles.length - 1); // Implied wrap-around segment
            this.addHandle(end, endPrecedingSegment);
            this.setDerived();
            this.update(null, null);
        }
        return true;
    }

    public boolean addNode(DPoint hitPoint) {
        boolean nodeAdded = false;
        int oldLen = mHandles.length;
        int hitSeg = this.findHitSegment(hitPoint);
        if( hitSeg >= 0 ) {
            // Cached drag start points are indexed by handle, and the insertion below shifts those
            // indices, so the cache is dropped.
            mFirstHitPoints = null;

            Handle[] newSet = new Handle[oldLen + 1];
            int dst = 0;
            for( int src = 0; src < oldLen; src++ ) {
                newSet[dst++] = mHandles[src];
                // The new handle goes straight after the start of the hit segment, splitting that
                // segment. A hit on the closing segment appends it after the last handle.
                if( src == hitSeg ) {
                    Handle newHandle = new Handle(this.getDrawingModel(), hitPoint);
                    newHandle.setColourAncestor(this); // So that handles can draw their selected state!
                    newSet[dst++] = newHandle;
                }
            }
            mHandles = newSet;
            nodeAdded = true;
        }

        if( nodeAdded ) {
            this.setDerived();
            this.update(null, null);
        }

        return nodeAdded;
    }

    public boolean canAddNodeAt(DPoint hitPoint) {
        int segID = this.findHitSegment(hitPoint);
        return (segID >= 0);
    }

    public boolean canDelNode(int nodeNum) {
        return true;
    }

    public int getNodeCount() {
        return this.getActiveHandleCount();
    }

    public boolean isDragCreatable() {
        return false;
    }

    public void startDrag(boolean shiftDown, boolean right, int hitX, int hitY) {
        super.startDrag(shiftDown, right, hitX, hitY);
        this.setDerived();
    }

    public void continueDrag(boolean shiftDown, int hitX, int hitY) {
        super.continueDrag(shiftDown, hitX, hitY);
        this.setDerived();
    }

    public void startHandleDrag(boolean shiftDown, boolean rightButton, int hitX, int hitY) {
        if( !rightButton && !shiftDown ) {
            super.startHandleDrag(shiftDown, rightButton, hitX, hitY);
        } else {
            // Use handle as a rough guide to the location of the body & pass on
            DPoint handleLoc = mHandles[mDragHandleIndex].getDisplayPoint();
            this.startBodyDrag(shiftDown, rightButton, (int)handleLoc.x, (int)handleLoc.y);
        }
    }

    public void startBodyDrag(boolean shiftDown, boolean right, int hitX, int hitY) {
        // This method is overridden to both rotate and line drag itself. It should behave the same way as a handle drag
        if( mOutlineD != null && mOutlineD.contains(hitX, hitY) ) {
            super.startBodyDrag(shiftDown, right, hitX, hitY);
        } else if( mBorderShape != null && mBorderShape.contains(hitX, hitY) ) {
            super.startBodyDrag(shiftDown, right, hitX, hitY);
        } else {
            // Neither outline nor border hit
            mDragState = 1;
        }
        if( mDragState != 1 ) {
            // Reset before the hit test so that a segment left from an earlier drag cannot make
            // moveMe move a single segment when this drag moves the whole body or rotates.
            mSegMoveStart = -1;
            // Shift or the right button rotates; otherwise the hit segment, if any, is dragged,
            // and failing that the whole body.
            mRotating = shiftDown || right;
            if( mRotating ) {
                this.startRotate(hitX, hitY);
            } else {
                if( !right ) {
                    // Always allow connected line dragging
                    mSegMoveStart = this.findHitSegment(new DPoint(hitX, hitY));
                    if( mSegMoveStart >= 0 ) {
                        // The segment after the last handle wraps back to handle 0, which closes
                        // the polygon.
                        mSegMoveEnd = ((mSegMoveStart + 1) >= mHandles.length) ? 0 : (mSegMoveStart + 1);
                    } else {
                        // A fresh zero offset starts each whole-body drag. moveMe subtracts it to
                        // turn totals into increments, so it must be reset here and not carried
                        // over from an earlier drag.
                        mAlreadyMoved = new DDimension();
                    }
                }
            }
            this.setDerived();
        }
    }

    public void continueBodyDrag(boolean shiftDown, int hitX, int hitY) {
        // A segment drag takes priority over rotation while it is active.
        if( mSegMoveStart >= 0 ) {
            super.continueBodyDrag(shiftDown, hitX, hitY);
        } else {
            if( mRotating ) {
                this.rotate(hitX, hitY);
            } else {
                super.continueBodyDrag(shiftDown, hitX, hitY);
            }
        }
        this.setDerived();
    }

    public void endBodyDrag(boolean shiftDown) {
        super.endBodyDrag(shiftDown);
        // A body drag also ends incremental creation.
        if( this.isIncrementallyCreatable() ) {
            this.getIncrementalCreationManager().stopIncrementalCreation();
        }
    }

    /**
     * Move for either line drag or whole body drag.
     */
    public void moveMe(int dX, int dY) {
        if( mSegMoveStart >= 0 && mSegMoveEnd >= 0 ) {
            if( mFirstHitPoints != null ) {
                // Both ends are placed from their positions at drag start plus the total offset,
                // so repeated calls do not build up error.
                mHandles[mSegMoveStart].setDisplayPoint(mFirstHitPoints[mSegMoveStart].x + dX,
                                                        mFirstHitPoints[mSegMoveStart].y + dY);
                mHandles[mSegMoveEnd].setDisplayPoint(mFirstHitPoints[mSegMoveEnd].x + dX,
                                                      mFirstHitPoints[mSegMoveEnd].y + dY);
                this.setDerived();
            }
        } else {
            super.moveMe(dX, dY);
            // dX/dY are the total offset since the drag started, but the region takes increments.
            // Only the part not already applied is passed on, so calls with dX = 3 then 7 move the
            // region by 3 and then 4.
            mControlledRegion.updateTranslation(dX - mAlreadyMoved.width, dY - mAlreadyMoved.height);
            mAlreadyMoved.width = dX;
            mAlreadyMoved.height = dY;
        }
    }

    public void updateTranslation(double dX, double dY) {
        mControlledRegion.updateTranslation(dX, dY);
    }

    protected void startRotate(int hitX, int hitY) {
        if( mRotatePoint == null ) {
            mRotatePoint = new DPoint();
        }
        mRotatePoint.x = hitX;
        mRotatePoint.y = hitY;
        mStartDragAngleSet = false;
        this.setLineRoot(hitX, hitY);
        // Refreshes every indicator root at once after the line root moves.
        this.update(null, null); // So avoid problem of not all new roots being set!
    }

    protected void rotate(int hitX, int hitY) {
        DPoint hit = new DPoint(hitX, hitY);
        // Only rotate once the pointer is far enough from the rotate point
        if( Geometry.distance(hit, mRotatePoint) > 20.0 ) {
            double absAng = Geometry.angle(mRotatePoint, hit);
            if( mStartDragAngleSet ) {
                double angleDelta = absAng - mStartDragAngle;
                this.updateRotation(mRotatePoint.x, mRotatePoint.y, angleDelta);
            }
            mStartDragAngle = absAng;
            mStartDragAngleSet = true;
        }
        this.updateIndicatorRoots();
        this.rebuildFigures();
    }

    protected void endRotate() {
        // Figure rotated, now kill the indicators
        this.killIndicatorRoots();
        this.update(null, null); // And update any entries to match
    }

    protected Figure makeImageFigure(int[] handleIndeces) {
        ImageRegionFigure fig = new ImageRegionFigure(handleIndeces);
        fig.setColourAncestor(this);
        ItemProperties properties = this.getProperties();
        boolean showHighlights = (properties == null);
        if( !showHighlights ) {
            showHighlights = BooleanPropertyType.getValue(properties, ToolProperties.SHOW_HIGHLIGHTS);
        }
        boolean showOutline = (properties == null);
        if( !showOutline ) {
            showOutline = BooleanPropertyType.getValue(properties, ToolProperties.SHOW_OUTLINE);
        }

        // Suppressing the outline (making region invisible) isn't an option; always show it
        showOutline = true;

        // Highlights give a faint 0.05 fill. Because showOutline is forced true above, the outline
        // is always fully opaque.
        fig.setTransparency(showHighlights ? 0.05f : 0.0f, showOutline ? 1.0f : 0.0f);
        return fig;
    }

    protected void setDerived() {
        this.rebuildFigures();
        this.updateBounds();
    }

    protected Boundary updateBounds() {
        Boundary bounds = new Boundary(super.updateBounds());

        // Basic region controller contributes its shadow
        Shape shadow = this.getShadowOutline();
        bounds.addShape(shadow);

        // With no handles the outline and border shapes from the previous build are kept.
        if( mHandles.length > 0 ) {
            // mOutlineD (display space) serves hitMe and startBodyDrag. The user-space copy
            // becomes the region's outline. mBorderShape, the stroked outline, is the zone
            // findHitSegment accepts.
            mOutlineD = new GeneralPath();
            GeneralPath outlineU = new GeneralPath();
            for( int h = 0; h < mHandles.length; h++ ) {
                DPoint loc = mHandles[h].getDisplayPoint();
                UPoint pos = mHandles[h].getUserPoint();
                if( h == 0 ) {
                    mOutlineD.moveTo((float)loc.getX(), (float)loc.getY());
                    outlineU.moveTo((float)pos.getX(), (float)pos.getY());
                } else {
                    mOutlineD.lineTo((float)loc.getX(), (float)loc.getY());
                    outlineU.lineTo((float)pos.getX(), (float)pos.getY());
                }
            }
            mOutlineD.closePath();
            outlineU.closePath();
            mControlledRegion.setOutline(outlineU);

            bounds.addPath(mOutlineD);

            mBorderShape = super.STROKE_FACTORY.createStrokedShape(mOutlineD);
            bounds.addShape(mBorderShape);
        }

        return bounds;
    }

    // ///////////////////////////////////// Private/Protected Methods /////////////////////////
    protected void rebuildFigures() {
        if( mHandles != null ) {
            // The old outline figure is removed first so the list holds only one outline figure.
            if( mOutlineFig != null ) {
                mFigureList.removeFigure(mOutlineFig);
            }

            int[] handleSet = new int[mHandles.length];
            if( this.isIncrementallyCreatable() ) {
                IncrementalCreationManager creationManager = this.getIncrementalCreationManager();
                if( creationManager != null && !creationManager.isCreating() ) {
                    // Creation finished: close the figure back to the first handle
                    handleSet = new int[mHandles.length + 1];
                    handleSet[mHandles.length] = 0;
                }
            }
            for( int i = 0; i < mHandles.length; i++ ) {
                handleSet[i] = i;
            }
            mOutlineFig = this.makeImageFigure(handleSet);
            mFigureList.addFigure(mOutlineFig);
        }
    }

    /**
     * Returns the index of the handle that starts the nearest segment. Segment i runs from handle
     * i to i + 1, and the last one runs from the final handle back to handle 0. Returns -1 when
     * the point is outside the stroked border or there are no handles.
     */
    protected int findHitSegment(DPoint hitPoint) {
        double minDist = Integer.MAX_VALUE;
        int hitSeg = -1;

        // Only consider hits on the border
        if( mBorderShape != null && mBorderShape.contains((int)hitPoint.x, (int)hitPoint.y) ) {
            if( mHandles.length > 0 ) {
                int segmentID = 0;
                for( int h = 1; h < mHandles.length; h++ ) {
                    DPoint start = mHandles[segmentID].getDisplayPoint();
                    DPoint end = mHandles[h].getDisplayPoint();
                    mTempSeg.setLine(start, end);
                    double dist = mTempSeg.boundedDistance(hitPoint);
                    if( dist < minDist ) {
                        minDist = dist;
                        hitSeg = segmentID;
                    }
                    segmentID = h;
                }
                // Last line when closing back to 1st point
                DPoint start = mHandles[segmentID].getDisplayPoint();
                DPoint end = mHandles[0].getDisplayPoint();
                mTempSeg.setLine(start, end);
                double dist = mTempSeg.boundedDistance(hitPoint);
                if( dist < minDist ) {
                    minDist = dist;
                    hitSeg = segmentID;
                }
            }
        }
        return hitSeg;
    }

    /**
     * Default scaling implementation scales the region transform.
     */
    protected void scaleTransform(double xScale, double yScale) {
        // A scaling failure is logged, not thrown.
        try {
        mControlledRegion.getRegionTransform().scale(xScale, yScale);
        } catch(Exception ex) {
        	Log.reportException(ex);
        }
    }

    protected void init() {
        mRotating = false;
        this.updateIndicatorRoots();
    }

    protected void dumpHandles(String note) {
        StringBuffer out = new StringBuffer();
        out.append("Dump of handles for ");
        out.append(this.getClass().getName());
        out.append("  Note: ");
        out.append(note);
        for( int i = 0; i < mHandles.length; i++ ) {
            out.append("\n  ");
            out.append(i);
            out.append("=");
            out.append(mHandles[i]);
            out.append(", dsply=");
            out.append(mHandles[i].getDisplayPoint());
        }
        DebugUtils.println(out.toString());
    }

    /**
     * This is a debug routine only; you have to put a call to it in to detect it! Draws a display space diagnostic icon
     * and overdraws it transformed by the requested transform in the requested colour.
     */
    protected void drawDiagnostic(AffineTransform transform, Color color) {
        GeneralPath fig = new GeneralPath();
        fig.moveTo(0f, -5f);
        fig.lineTo(0f, 5f);
        fig.moveTo(-5f, 0f);
        fig.lineTo(5f, 0f);
        fig.moveTo(0f, 0f);
        fig.lineTo(100f, 100f);

        Graphics2D g2d = this.getDrawingModel().getGraphicsContext();
        // internal icon always in red
        Color saved = g2d.getColor();
        g2d.setColor(Color.RED);
        g2d.draw(fig);

        // Transformed overdraw in requested colour
        g2d.setColor(color);
        g2d.draw(transform.createTransformedShape(fig));
        g2d.setColor(saved);
    }
}
