package com.dranora.region.version1;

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
import com.dranora.ortho.geometry.DLine;
import com.dranora.ortho.geometry.DPoint;
import com.dranora.ortho.geometry.DVector;
import com.dranora.ortho.geometry.Geometry;
import com.dranora.ortho.geometry.UDimension;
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
import com.dranora.region.controller.ImageRegionController;
import com.dranora.util.DebugUtils;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.io.IOException;
import java.io.OptionalDataException;
import java.util.EnumSet;
import java.util.Observable;
import java.util.Set;

public abstract class ImageRegion extends DisplayListItem implements Region, IncrementallyCreatableAdditionalNodes, ImageRegionController {

   private final static Color DEFAULT_BORDER_COLOR = Color.DARK_GRAY;
   /**
    * Each constructor except the empty one takes the next ID from this shared counter, starting at
    * 10.
    */
   private static int mIDTally = 10;

   /**
    * It stays -1 only for an empty region until an archive restores it.
    */
   private int mUniqueID = -1;
   private AffineTransform mRegionTransform;
   private Set<DrawingLayerID> mRegionDrawingLayers;

   /**
    * Transient fields are not archived. They are rebuilt after restore or start from their
    * defaults.
    */
   private transient Figure mOutlineFig;
   protected transient boolean tRestored;
   private transient GeneralPath mBodyPath;
   private transient Shape mBorderShape;
   private transient float mBorderOpacity = 0.0f;
   private transient Color mBorderColor = DEFAULT_BORDER_COLOR;
   /**
    * Shared scratch points reused to avoid allocation, so the methods that use them must not run
    * concurrently on one region.
    */
   private transient Point2D mTmpDsp = new Point2D.Double();
   private transient Point2D mTmpUsr = new Point2D.Double();
   private transient Point2D mTmpRgn = new Point2D.Double();
   private transient DLine mTempSeg = new DLine();
   private transient String mDebugID;
   private transient ArchivableMetaData mArchivableMetaData;

   /**
    * Set up a new image region
    *
    * @param model   drawing model
    * @param outline region outline
    */
   public ImageRegion(DrawingModel model, UPoint outline[]) {
      super(model);
      mUniqueID = mIDTally++;
      mRegionDrawingLayers = EnumSet.noneOf(DrawingLayerID.class);
      refreshOutline(outline);
      // Add to models region set
      getDrawingModel().addRegion(this);
      }

   /**
    * Set up a new image region
    *
    * @param model drawing model
    * @param start display coordinates of the first point
    */
   public ImageRegion(DrawingModel model, DPoint start) {
      super(model);
      mUniqueID = mIDTally++;
      mRegionDrawingLayers = EnumSet.noneOf(DrawingLayerID.class);

      // Starts with just the first vertex. The others are added during incremental creation.
      mHandles = new Handle[1];
      mHandles[0] = new Handle(model, start);

      init();
      // Add to models region set
      getDrawingModel().addRegion(this);
      }

   /**
    * Set up a new image region
    *
    * @param model   drawing model
    * @param aft     Initial region transform.
    * @param handles set of handles
    */
   public ImageRegion(DrawingModel model, AffineTransform aft, Handle[] handles) {
      super(model);
      mUniqueID = mIDTally++;
      mHandles = handles;
      // The given transform object is kept, not copied, and later moves and rotations change it in
      // place. init() is not called here.
      mRegionTransform = aft;
      mRegionDrawingLayers = EnumSet.noneOf(DrawingLayerID.class);
      // Add to models region set
      getDrawingModel().addRegion(this);
      }

   /**
    * Create a new Region by scaling an existing Region
    *
    * @param model     Drawing model
    * @param copyItem  self copy -- do not scale or adjust this item
    * @param copyScale copy scale factor (e.g 1/2 means half scale)
    */
   public ImageRegion(DrawingModel model, ImageRegion copyItem, double copyScale) {
      super(model);
      mUniqueID = mIDTally++;
      mRegionDrawingLayers = EnumSet.noneOf(DrawingLayerID.class);

      Handle[] copyHandles = copyItem.getHandles();
      mHandles = new Handle[copyHandles.length];
      // Get the top left most user coordinates of the copied handles
      double minX = -1, minY = -1;
      for (int i = 0; i < copyHandles.length; i++) {
         UPoint userPoint = copyHandles[i].getUserPoint();
         // -1 marks "not yet set", so the first handle always seeds minX and minY.
         if (minX == -1 || userPoint.x < minX)
            minX = userPoint.x;
         if (minY == -1 || userPoint.y < minY)
            minY = userPoint.y;
         }
      // The copy is scaled about its top-left corner so that corner stays put. With minX 10 and
      // copyScale 0.5, adjX is 5 - 10 = -5, so x 30 becomes 15 + 5 = 20 and x 10 stays at 10.
      double adjX = minX * copyScale - minX;
      double adjY = minY * copyScale - minY;
      // Scale the handles and shift them back to the original top left
      for (int i = 0; i < copyHandles.length; i++) {
         Handle copyHandle = copyHandles[i];
         UPoint userPoint = new UPoint(copyHandle.getUserPoint());
         userPoint.x *= copyScale;
         userPoint.x -= adjX;
         userPoint.y *= copyScale;
         userPoint.y -= adjY;

         mHandles[i] = new Handle(model, userPoint);
         }

      init();
      setExplicitColor(copyItem.getExplicitColor());
      setProperties(new ToolProperties(copyItem.getProperties(), this));
      getDrawingModel().addRegion(this);
      }

   /**
    * Construct an empty image region
    */
   public ImageRegion() {
      // The layer set must exist before restore, which adds archived layers to it.
      setProperties(new ToolProperties());
      mRegionDrawingLayers = EnumSet.noneOf(DrawingLayerID.class);
      init();
      }


   public void addRegionDrawingLayer(DrawingLayerID layer) {
      mRegionDrawingLayers.add(layer);
      }

   public void removeRegionDrawingLayer(DrawingLayerID layer) {
      mRegionDrawingLayers.remove(layer);
      }

   public void clearRegionDrawingLayers() {
      mRegionDrawingLayers.clear();
      }

   public boolean isRegionOnLayer(DrawingLayerID layer) {
      return mRegionDrawingLayers.contains(layer);
      }

   public void removeFromDrawingModel(DrawingModel drawingModel) {
      // Only the model this region belongs to may remove it.
      if (getDrawingModel() == drawingModel)
         drawingModel.removeRegion(this);
      else
         throw new IllegalStateException("Trying to remove a region from another DrawingModel.");
      }

   public int getID() {
      // Guards against using a region that was neither constructed with an ID nor restored.
      if (mUniqueID == -1)
         throw new IllegalStateException("Unique ID has not been set or restored.");
      return mUniqueID;
      }

   /**
    * Get the ID of the controlled region.  If no such region
    * exists, return -1.
    *
    * @return ID of controlled region, -1 if no such region.
    */
   public int getControlledRegionID() {
      // Unlike getID this does not check, so it returns -1 for an unrestored empty region.
      return mUniqueID;
      }

   public int retoredRegionID() {
      return mUniqueID;
      }

   /**
    * Set the region which this controller controls.  In most cases,
    * we expect the controller will create the region, but the linked
    * dimension RegionController, for example, sometimes controls an
    * an image existing region.
    * <p>
    * Only used for incremental creation.
    *
    * @param region Region to be controlled
    */
   public void setControlledRegion(Region region) {
      // Ignored -- restored in constructor for incremental since we use
      // mUniqueID to simplify restoration of dimensions and
      // rectangle probes.
      }

   /**
    * Move a newly created point to a given position.
    *
    * @param shiftDown  True if the shift key is currently down
    * @param rightButton True if the user is using the right button.
    * @param position The current drag position.
    */
   @Override
   public void moveCreatedNode(boolean shiftDown, boolean rightButton, DPoint position) {
      // An image region has its vertices created when needed, so
      // moveCreatedNode() has nothing do to at this point.
      }

   /**
    * Move a node associated with a segment.
    */
   public void moveNode(int nodeNum, DPoint newPos) {
      // nodeNum must be a valid handle index. It is not checked.
      mHandles[nodeNum].setDisplayPoint(newPos);
      }


   /**
    * Set the border color.
    *
    * @param color   New border color. If null, the default border color is used.
    * @param opacity Current opacity
    */
   public void setBorder(Color color, float opacity) {
      // A null colour means the default dark grey.
      if (color != null)
         mBorderColor = color;
      else
         mBorderColor = DEFAULT_BORDER_COLOR;
      mBorderOpacity = opacity;
      }

   public float getBorderOpacity() {
      return mBorderOpacity;
      }

   public Color getBorderColor() {
      return mBorderColor;
      }

   /**
    * Update the region outline after an editing operation.
    *
    * @param outline user coord vertices of the new outline.
    */
   public void refreshOutline(UPoint[] outline) {
      // Image outline has changed.  Let's fix region since
      // we've more than likely changed the outline.
      mHandles = new Handle[outline.length];
      for (int i = 0; i < outline.length; i++)
         mHandles[i] = new Handle(getDrawingModel(), outline[i]);
      init();
      }

   /**
    * Hit test, restricted to the body of the region.
    */
   @Override
   public final boolean hitMe(int x, int y) {
      boolean isHit = super.hitMe(x, y);
      if (isHit) {
         // Narrows the inherited hit to the inside of the polygon built by updateBounds. The
         // border ring alone does not count here.
         isHit = mBodyPath.contains(x, y);
         }
      return isHit;
      }

   public float getOpacity() {
      float opacity = 1.0f;
      ItemProperties toolProperties = getProperties();
      if (toolProperties != null) {
         // TRANSPARENT halves the opacity, and otherwise the region is fully opaque.
         boolean transparent = BooleanPropertyType.getValue(toolProperties, ToolProperties.TRANSPARENT);
         if (transparent)
            opacity = 0.5f;
         }
      return opacity;
      }

   public float getEdgeEnhancementLevel() {
      float edges = 0.0f;
      ItemProperties toolProperties = getProperties();
      // With no properties, edge enhancement is on (1.0), while getOpacity treats missing
      // properties as fully opaque.
      boolean enhance = toolProperties == null;
      if (!enhance)
         enhance = BooleanPropertyType.getValue(toolProperties, ToolProperties.EDGES);
      if (enhance)
         edges = 1.0f;
      return edges;
      }

   /**
    * Set a debug ID string
    */
   public void setDebugID(String id) {
      mDebugID = id;
      }

   /**
    * Notify help about the current context.
    */
   @Override
   public void notifyHelp() {
      ItemProperties properties = getProperties();
      if (properties != null) {
         HelpContext helpContext = properties.getHelpContext();
         Help.setHelpContext(helpContext);
         }
      }

   /**
    * Return a string rep
    */
   public String toString() {
      return mDebugID != null ? mDebugID : super.toString();
      }

   /**
    * Observer implementation
    */
   public void update(Observable o, Object arg) {
      updateIndicatorRoots();
      rebuildFigures();
      // Propagate the update
      setChanged();
      super.update(o, arg);
      }

   /**
    * React to any properties change.
    *
    * @param o   the item whose properties changed
    * @param arg the properties themselves
    */
   public void updateFromProperties(Observable o, Object arg) {

      super.updateFromProperties(o, arg);

      ItemProperties properties = getProperties();
      // Check for knowledge of user-selected colour.  If
      // not set or set to DEFAULT behave like default.
      if (properties.isValueSet(ToolProperties.COLOUR)) {
         Colour c = ColourPropertyType.getValue(properties, ToolProperties.COLOUR);
         if (c == Colour.NaC || c == Colour.DEFAULT) {
            setExplicitColor(null);
            setChanged();
            }
         else {
            setExplicitColor(c.getColor());
            setChanged();
            }
         }
      }

   /**
    * Finish and cleanup during an incremental creation operation.
    */
   public void finishIncrementalCreation() {
      update(null, null);
      }

   /**
    * Archives this region under the given object ID, as a plugin class object so that its own class
    * is restored.
    */
   public void saveObjectArchive(final ObjectArchiveStream save, final int objectID)
           throws IOException, ClassNotFoundException {
      save.writePluginClassObject(this, objectID);
      }

   /**
    * The superclass data is written first. Each field carries a tag that restoreObjectArchiveData
    * switches on, so a tag must stay the same in both methods or stored archives will not restore
    * that field.
    */
   public void saveObjectArchiveData(final ObjectArchiveStream save)
           throws IOException, ClassNotFoundException {
      super.saveObjectArchiveData(save);
      // Put common things here
      save.writeInt(mUniqueID, IMAGEREGION_UNIQUE_ID_ARC);
      save.writeFloat(mBorderOpacity, IMAGEREGION_BORDER_OPACITY_ARC);
      save.writeSimpleObject(mBorderColor, IMAGEREGION_BORDER_COLOR_ARC);
      save.writeAffineTransform(mRegionTransform, IMAGEREGION_TRANSFORM_ARC);
      if (mRegionDrawingLayers != null) {
         for (DrawingLayerID layer : mRegionDrawingLayers)
            save.writeInt(layer.getArchiveID(), DISPLAY_ITEM_LAYERS_ARC);
         }
      }

   public void restoreObjectArchiveData(final ObjectRestoreStream restore)
           throws OptionalDataException, ClassNotFoundException,
                  IOException {
      switch (restore.getClassID()) {
         case IMAGEREGION_UNIQUE_ID_ARC:
            mUniqueID = restore.readInt();
            if (mUniqueID >= mIDTally)
               mIDTally = mUniqueID + 1;
            break;
         case IMAGEREGION_BORDER_OPACITY_ARC:
            mBorderOpacity = restore.readFloat();
            break;
         case IMAGEREGION_BORDER_COLOR_ARC:
            mBorderColor = (Color)restore.readSimpleObject();
            break;
         case IMAGEREGION_TRANSFORM_ARC:
            mRegionTransform = restore.readAffineTransform();
            break;
         // This tag can occur many times, once per layer. Each occurrence adds to the set created
         // in the constructor.
         case DISPLAY_ITEM_LAYERS_ARC:
            mRegionDrawingLayers.add(DrawingLayerID.getLayerIDFromArchiveID(restore.readInt()));
            break;
         // Tags not handled here belong to the superclass.
         default:
            super.restoreObjectArchiveData(restore);
            break;
         }
      }

   public final ArchivableMetaData getArchivableMetaData() {
      // Created on first use and cached. The field is transient, so it is recreated after restore.
      if (mArchivableMetaData == null)
         mArchivableMetaData = new RegionArchivableMetaData(getArchiveKey());
      return mArchivableMetaData;
      }

   protected abstract int getArchiveKey();

   /**
    * Restore this new object into the edit region contained in a particular
    * view.  Since the view is coming back from an archive (i.e. read), we
    * need to prepare the object to interact with the set of other allready
    * restored and displayed objects.
    *
    * @param vw View of object where we are about to display.
    */
   public void restoreToAction(Object vw) {
      TemplatingView view = (TemplatingView)vw;
      super.restoreToAction(view);

      view.getDrawingModel();

      tRestored = true;

      // Make sure that emptyness is represented properly.
      if (mHandles == null)
         mHandles = new Handle[0];

      // Colour is taken from the properties before the figures are rebuilt, so the figures are
      // built with it.
      updateFromProperties(null, null);
      // The following call will fix up and resplit
      // spline segments on restore.
      updateIndicatorRoots();
      rebuildFigures();
      }

   public void nudgeMe(int dX, int dY) {
      updateTranslation(dX, dY);
      }

   /**
    * Return the user coordinate outline of this image region.
    *
    * @return Geometric outline of region as copied path
    */
   public Shape getOutline() {

      GeneralPath outline = new GeneralPath();
      // With no handles the outline is an empty path. Points are narrowed to float.
      if (mHandles.length > 0) {
         UPoint curr = mHandles[0].getUserPoint();
         outline.moveTo((float)curr.x, (float)curr.y);
         for (int indx = 1; indx < mHandles.length; indx++) {
            curr = mHandles[indx].getUserPoint();
            outline.lineTo((float)curr.x, (float)curr.y);
            }
         outline.closePath();
         }
      return outline;
      }

   /**
    * Return the affine transform from which the image is transformed.
    *
    * @return Region transform as copied transform.
    */
   public AffineTransform getRegionTransform() {
      // A clone is returned so callers cannot change the region's transform.
      return (AffineTransform)mRegionTransform.clone();
      }

   /**
    * Return the image to display screen space transform path associated
    * with the outline.
    */
   public Shape getShadowOutline() {
      ItemProperties toolProperties = getProperties();
      boolean showShadow =
              BooleanPropertyType.getValue(toolProperties, ToolProperties.SHOW_SHADOW);
      Shape shp = null;
      if (showShadow) {
         try {
            AffineTransform toDsp = getDrawingModel().getScaling().getToDisplayTransform();
            DPoint imageTL = getDrawingModel().getDisplayImageAreaD().getRef();
            AffineTransform toImg = AffineTransform.getTranslateInstance(-imageTL.x, -imageTL.y);
            // inv is applied first, then the display scaling, then a shift that puts the display
            // image area's top-left at the origin.
            AffineTransform inv = mRegionTransform.createInverse();
            toDsp.preConcatenate(toImg);
            inv.preConcatenate(toDsp);
            shp = inv.createTransformedShape(getOutline());
            } catch (NoninvertibleTransformException ex) {
            DebugUtils.println("Unexpected exception in getShadowOutline(): " + ex.getMessage(), true, ex);
            }
         }
      // Null when SHOW_SHADOW is off or the region transform cannot be inverted.
      return shp;
      }

   /**
    * Return the display path associated with the outline.
    *
    * @return Display transformed outline shape
    */
   public Shape getClipOutline() {
      DrawingModel model = getDrawingModel();
      Shape outline;
      // Without a model or scaling, an empty path is returned rather than failing.
      if (model == null || model.getScaling() == null)
         outline = new GeneralPath();
      else {
         AffineTransform toDsp = getDrawingModel().getScaling().getToDisplayTransform();
         outline = toDsp.createTransformedShape(getOutline());
         }
      return outline;
      }

   public DPoint getFragmentStart() {
      // Needs at least one handle. With a single handle, start and end are the same point.
      UPoint curr = mHandles[0].getUserPoint();
      return getDrawingModel().getScaling().transform(curr);
      }

   public DPoint getFragmentEnd() {
      // Needs at least one handle.
      UPoint curr = mHandles[mHandles.length - 1].getUserPoint();
      return getDrawingModel().getScaling().transform(curr);
      }

   /**
    * Translate the region by the given amount in display coordinates.
    *
    * @param tr Current total displacement in display coordinates
    */
   public void setTranslation(DVector tr) {
      Scaling scale = getDrawingModel().getScaling();
      if (scale == null)
         throw new IllegalStateException("ScalingModel is null");
      setTranslation(scale.iTransform(tr));
      }

   /**
    * Translate the region by the given amount in user coordinates.
    *
    * @param tr Current total displacement in user coordinates
    */
   public void setTranslation(UVector tr) {
      // tr is the total displacement so far, not a step. Subtracting the transform's current
      // translation turns it into a delta, so repeated calls during one drag do not add up.
      try {
         // If the inverse fails, it throws before anything is changed, so the region is left as it
         // was and the error is logged.
         AffineTransform inv = mRegionTransform.createInverse();
         // Move based on region coord system
         mTmpUsr.setLocation(tr.getX() - mRegionTransform.getTranslateX(), tr.getY() - mRegionTransform.getTranslateY());
         inv.deltaTransform(mTmpUsr, mTmpRgn);
         double dXR = mTmpRgn.getX();
         double dYR = mTmpRgn.getY();
         mRegionTransform.translate(dXR, dYR);
         // Translate output handles
         mTmpRgn.setLocation(dXR, dYR);
         // The region-space delta is mapped back to user space so the handles move exactly as far
         // as the transform did.
         mRegionTransform.deltaTransform(mTmpRgn, mTmpUsr);
         for (int i = 0; i < mHandles.length; i++) {
            UPoint loc = mHandles[i].getUserPoint();
            mHandles[i].setUserPoint(loc.x + mTmpUsr.getX(), loc.y + mTmpUsr.getY());
            }
         }
      catch (Exception ex) {
         Log.reportException(ex);
         }
      }

   public void updateTranslation(double dX, double dY) {
      Scaling scale = getDrawingModel().getScaling();
      if (scale == null)
         throw new IllegalStateException("ScalingModel is null");
      try {
         AffineTransform inv = mRegionTransform.createInverse();
         UDimension uDist = scale.iDTransform(dX, -dY);
         // Move based on region coord system
         mTmpDsp.setLocation(uDist.width, uDist.height);
         // Only the delta is transformed, so the transform's own translation does not leak into
         // the offset.
         inv.deltaTransform(mTmpDsp, mTmpRgn);
         // Offset in region coordinates
         double dXR = mTmpRgn.getX();
         double dYR = mTmpRgn.getY();
         mRegionTransform.translate(dXR, dYR);
         }
      catch (NoninvertibleTransformException ex) {
         Log.reportException(ex);
         }
      // Translate output handles
      for (int i = 0; i < mHandles.length; i++) {
         DPoint loc = mHandles[i].getDisplayPoint();
         mHandles[i].setDisplayPoint(loc.x + dX, loc.y + dY);
         }
      }

   /**
    * Update a change in rotation.  This means:
    * <ul><li>A transform </li>
    * <li>Rotate bounds and handles</li></ul>
    *
    * @param axisX display x-coord of rotation axis
    * @param axisY display y-coord of rotation axis
    * @param dAng  differential ang in radians
    */
   public void updateRotation(double axisX, double axisY, double dAng) {

      Scaling scale = getDrawingModel().getScaling();
      if (scale == null)
         throw new IllegalStateException("ScalingModel is null");

      UPoint uAxis = scale.iTransform(axisX, axisY);

      // The transform and the handles both turn by -dAng (vertexAng - dAng below), so the image
      // stays in step with its outline.
      rotateTransform(uAxis.x, uAxis.y, -dAng);

      // Handle recalc -- rotate about axis
      for (int i = 0; i < mHandles.length; i++) {
         UPoint handle = mHandles[i].getUserPoint();
         double vertexRadius = Geometry.distance(uAxis, handle);
         // A handle lying on the axis has no defined angle and is left where it is.
         if (vertexRadius > 0.0) {
            double vertexAng = Geometry.angle(uAxis, handle);
            mHandles[i].setUserPoint(Geometry.getPolarPoint(uAxis, vertexAng - dAng, vertexRadius));
            }
         }
      }

   public void dispose() {
      super.dispose();
      }

   /**
    * Change the display order of this region.
    *
    * @param order new display order
    */
   public void changeDisplayOrder(DisplayOrder order) {
      super.changeDisplayOrder(order);
      // @todo Think about adding callback methods to the drawing
      // model so it can better cache display lists.
      if (getDrawingModel() != null) {
         getDrawingModel().changeRegionDisplayOrder(this, order);
         getDrawingModel().repaint();
         }
      }

   /**
    * Delete the specified node -- a handle in this case.
    *
    * @param handle Node number (aka handle number).
    */
   public boolean deleteNode(int handle) {
      boolean nodeDeleted = deleteHandle(handle);
      // Bounds and figures are rebuilt only when a handle was actually removed.
      if (nodeDeleted) {
         setDerived();
         update(null, null);
         }
      return nodeDeleted;
      }

   /**
    * Add a node at this point.  This will only be called
    * when the item is selected.
    * <p>
    * If a node was added, return true, otherwise return
    * false.
    */
   public boolean addNode(DPoint hitPoint) {
      boolean nodeAdded = false;
      // Hit someone else. Maybe add a vertex.
      int oldLen = mHandles.length;
      int hitSeg = findHitSegment(hitPoint);
      if (hitSeg >= 0) {
         mFirstHitPoints = null;
         // Add a new handle as needed - We have to
         // copy over all the old values.
         Handle[] newSet = new Handle[oldLen + 1];
         int dst = 0;
         for (int src = 0; src < oldLen; src++) {
            newSet[dst++] = mHandles[src];
            // The new handle goes right after the start of the hit segment, which puts it between
            // that segment's endpoints. With four handles and hitSeg 3, it is appended on the
            // closing edge from 3 back to 0.
            if (src == hitSeg) {
               Handle newHandle = new Handle(getDrawingModel(), hitPoint);
               // The new handle shares the region's colour manager so it is drawn like the other
               // handles.
               newHandle.setColourAncestor(getColourManager());
               newSet[dst++] = newHandle;
               }
            }
         mHandles = newSet;
         nodeAdded = true;
         }
      if (nodeAdded) {
         setDerived();
         update(null, null);
         }
      return nodeAdded;
      }

   /**
    * Checked the indicated point to see if we can possibly
    * add a node at this spot.
    *
    * @param hitPoint Position of node candidate.
    * @return True if the node can be added at this point,
    *         otherwise false.
    */
   public boolean canAddNodeAt(DPoint hitPoint) {
      int segID = findHitSegment(hitPoint);
      return segID >= 0;
      }

   /**
    * Any node of an image region may be deleted.
    */
   public boolean canDelNode(int nodeNum) {
      return true;
      }

   /**
    * Return the total node count of this item. There is
    * one node for each vertex.
    *
    * @return Total number of nodes.
    */
   public int getNodeCount() {
      return getActiveHandleCount();
      }

   /**
    * Check to see if we've hit anybody.  For the image, specialized
    * hit tests are performed.
    */
   protected void startBodyDrag(boolean shiftDown, boolean rightButton, int hitX, int hitY) {
      // Presses inside the body or on its border start a normal drag. Anything else only sets
      // mDragState to 1.
      if ((mBodyPath != null && mBodyPath.contains(hitX, hitY))
              || (mBorderShape != null && mBorderShape.contains(hitX, hitY))) {
         super.startBodyDrag(shiftDown, rightButton, hitX, hitY);
         }
      else {
         mDragState = 1;
         }
      }

   /**
    * Return a figurelet tracking the image region border.
    *
    * @param handleIndeces display indeces tracked by figure
    * @return border figure;
    */
   protected Figure makeImageFigure(int[] handleIndeces) {
      ImageRegionFigure fig = new ImageRegionFigure(handleIndeces);
      ItemProperties properties = getProperties();
      // With no properties, both highlights and outline are shown. Highlights use an alpha of
      // 0.05.
      boolean showHighlights = properties == null;
      if (!showHighlights)
         showHighlights = BooleanPropertyType.getValue(properties, ToolProperties.SHOW_HIGHLIGHTS);
      boolean showOutline = properties == null;
      if (!showOutline)
         showOutline = BooleanPropertyType.getValue(properties, ToolProperties.SHOW_OUTLINE);
      fig.setTransparency(showHighlights ? 0.05f : 0, showOutline ? 1f : 0f);
      return fig;
      }

   /**
    * Due to changes in fundamentals, this image region needs to be rebuilt.
    */
   protected void setDerived() {
      rebuildFigures();
      updateBounds();
      }

   /**
    * Update the bounding shape of this image -- exclude text.
    *
    * @return Boundary shape
    */
   protected Boundary updateBounds() {
      Boundary bounds = new Boundary(super.updateBounds());

      Shape shadow = getShadowOutline();
      bounds.addShape(shadow);

      // Now add in the Handles ...
      if (mHandles.length > 0) {
         mBodyPath = new GeneralPath();
         for (int h = 0; h < mHandles.length; h++) {
            DPoint loc = mHandles[h].getDisplayPoint();
            if (h == 0)
               mBodyPath.moveTo((float)loc.getX(), (float)loc.getY());
            else
               mBodyPath.lineTo((float)loc.getX(), (float)loc.getY());
            }
         mBodyPath.closePath();
         bounds.addPath(mBodyPath);
         // Add in the shape of the border as well
         mBorderShape = STROKE_FACTORY.createStrokedShape(mBodyPath);
         bounds.addShape(mBorderShape);
         }

      return bounds;
      }

   /**
    * Do any additional work do to rebuild figures.  By default, the
    * only thing rebuilt is the outline of the image.
    */
   protected void rebuildFigures() {
      if (mHandles != null) {
         // The old outline figure is removed first so that rebuilding never leaves two outlines in
         // the list.
         if (mOutlineFig != null)
            mFigureList.removeFigure(mOutlineFig);
         int handleSet[] = new int[mHandles.length];
         if (isIncrementallyCreatable()) {
            IncrementalCreationManager creationManager = getIncrementalCreationManager();
            if (creationManager != null && !creationManager.isCreating()) {
               // Once incremental creation has finished, one extra slot repeats handle 0 to close
               // the outline. Three handles give {0, 1, 2, 0}. While creation is still running,
               // the outline stays open.
               handleSet = new int[mHandles.length + 1];
               // Add closing handle to the outline once incremental
               // creation is finished.
               handleSet[mHandles.length] = 0; // Always 0
               }
            }
         for (int i = 0; i < mHandles.length; i++)
            handleSet[i] = i;
         mOutlineFig = makeImageFigure(handleSet);
         mFigureList.addFigure(mOutlineFig);
         }
      }

   protected int findHitSegment(DPoint hitPoint) {
      double minDist = Integer.MAX_VALUE;
      int hitSeg = -1;
      // Segments are only tested when the point lies within the stroked border, so hits deep
      // inside the body never add a node.
      if (mBorderShape != null && mBorderShape.contains(((int)hitPoint.x), ((int)hitPoint.y))) {
         if (mHandles.length > 0) {
            // Get the distance to all the line segments. The shortest distance is the one we
            // will take -- but as a bounded distance --- again, this would likely have not
            // been selected if the point were not within the local image.  So this comes into
            // play only when we're close to the exterior but within the image.
            int segmentID = 0;
            // Segment h-1 runs from handle h-1 to handle h. The returned index is the segment's
            // start handle, and -1 means nothing was hit.
            for (int h = 1; h < mHandles.length; h++) {
               DPoint start = mHandles[segmentID].getDisplayPoint();
               DPoint end = mHandles[h].getDisplayPoint();
               mTempSeg.setLine(start, end);
               double dist = mTempSeg.boundedDistance(hitPoint);
               if (dist < minDist) {
                  minDist = dist;
                  hitSeg = segmentID;
                  }
               segmentID = h;
               }
            // Finally, wrap around check
            DPoint start = mHandles[segmentID].getDisplayPoint();
            DPoint end = mHandles[0].getDisplayPoint();
            mTempSeg.setLine(start, end);
            double dist = mTempSeg.boundedDistance(hitPoint);
            if (dist < minDist) {
               minDist = dist;
               hitSeg = segmentID;
               }
            }
         }
      return hitSeg;
      }

   protected void rotateTransform(double axisX, double axisY, double dAng) {
      try {
         // Rotation requires the image to be pinned at the
         // rotation axis.
         mTmpDsp.setLocation(axisX, axisY);
         // The axis is mapped into region coordinates so that the rotation keeps that point fixed.
         mRegionTransform.inverseTransform(mTmpDsp, mTmpRgn);
         double ctrX = mTmpRgn.getX();
         double ctrY = mTmpRgn.getY();
         mRegionTransform.rotate(dAng, ctrX, ctrY);
         }
      catch (Exception ex) {
         Log.reportException(ex);
         }
      }

   protected void scaleTransform(double xScale, double yScale) {
      try {
         // Only the image transform is scaled. The handles are left untouched.
         mRegionTransform.scale(xScale, yScale);
         }
      catch (Exception ex) {
         Log.reportException(ex);
         }
      }

   protected void init() {
      if (mRegionTransform == null) {
         mRegionTransform = new AffineTransform();
         }
      updateIndicatorRoots();
      }


   /**
    * Dump handles data for debugging.
    */
   protected void dumpHandles(String note) {
      StringBuffer out = new StringBuffer();
      out.append("Dump of handles for ").append(getClass().getName());
      out.append("  Note: ").append(note);
      for (int i = 0; i < mHandles.length; i++) {
         out.append("\n  ").append(i).append("=").append(mHandles[i]);
         out.append(", dsply=").append(mHandles[i].getDisplayPoint());
         }
      DebugUtils.println(out.toString());
      }

   /**
    * Draw diagnostics.  Essentially, this will draw crossed
    * at PLACES interesting.
    */
   protected void drawDiagnostic(AffineTransform aft, Color orig) {
      GeneralPath fig = new GeneralPath();
      // A cross and a diagonal are drawn in red at the origin, then in orig through aft. The
      // graphics colour is restored afterwards.
      fig.moveTo(0f, -5f);
      fig.lineTo(0f, 5f);
      fig.moveTo(-5f, 0f);
      fig.lineTo(5f, 0f);
      // Draw origin line
      fig.moveTo(0f, 0f);
      fig.lineTo(100f, 100f);

      Graphics2D g2d = getDrawingModel().getGraphicsContext();
      Color saved = g2d.getColor();
      g2d.setColor(Color.RED);
      g2d.draw(fig);
      g2d.setColor(orig);
      g2d.draw(aft.createTransformedShape(fig));
      g2d.setColor(saved);
      }
   }
