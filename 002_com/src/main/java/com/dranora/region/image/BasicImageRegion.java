package com.dranora.region.image;

import com.dranora.archive.ObjectArchiveStream;
import com.dranora.archive.ObjectRestoreStream;
import com.dranora.display.api.DrawingLayerID;
import com.dranora.display.api.DrawingModel;
import com.dranora.display.api.Scaling;
import com.dranora.env.typelists.DisplayOrder;
import com.dranora.gui.propertiesdialog.ItemProperties;
import com.dranora.gui.propertiesdialog.types.BooleanPropertyType;
import com.dranora.ortho.archive.DranoRaArchivable;
import com.dranora.ortho.env.Log;
import com.dranora.ortho.geometry.DPoint;
import com.dranora.ortho.geometry.DVector;
import com.dranora.ortho.geometry.OVTransform;
import com.dranora.ortho.geometry.UDimension;
import com.dranora.ortho.geometry.UPoint;
import com.dranora.ortho.geometry.UVector;
import com.dranora.ortho.toolbar.buttons.displaylistitem.ToolProperties;
import com.dranora.region.Region;
import com.dranora.region.controller.ImageRegionController;

import java.awt.Color;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.io.IOException;
import java.io.OptionalDataException;
import java.util.EnumSet;
import java.util.Set;

/**
 * A basic implementation of an image region, containing a
 * transform (for moving and rotating the image), An outline
 * shape (defining the visible area of the image) and 
 * archiving and restoration capabilities.
 */
public class BasicImageRegion  implements Region, DranoRaArchivable {
	
	//*** CLASS DATA
	
	private static final Color		DEFAULT_BORDER_COLOR = Color.DARK_GRAY;
	/**
	 * Next ID to hand out, shared by every instance. The controller constructor advances it, and a
	 * restore moves it past the restored ID, so IDs start at 1000 and are never handed out twice.
	 */
	private static int				mIDTally = 1000;
	
	//**** INSTANCE DATA
	
	private int						mUniqueID = -1;				// this shape's unique identifier
	private OVTransform				mRegionTransform;			// transform (move, rotate) for this object
	private Set<DrawingLayerID>			mDrawingLayers;				// the drawing layers to which this belongs
		
	private transient ImageRegionController	mController;		// back-reference to controlling action
	private transient Shape					mBodyPath;			// un-transformed outline
	private transient float					mBorderOpacity = 0f;
	private transient Color					mBorderColor = DEFAULT_BORDER_COLOR;
	private transient Point2D				mTmpDsp = new Point2D.Double();
	private transient Point2D				mTmpUsr = new Point2D.Double();
	private transient Point2D				mTmpRgn = new Point2D.Double();
	private transient String				mDebugID;
	private transient boolean				mVisible = true;
	
	
	//*** CONSTRUCTORS
	
	public BasicImageRegion(ImageRegionController controller) {
		// Takes the current tally and then increments it. The first region gets 1000 and the next
		// gets 1001.
		mUniqueID = mIDTally++;
		mController = controller;
		mDrawingLayers = EnumSet.noneOf(DrawingLayerID.class);
		init();
	}
	
	/**
	 * Used for restoration. mUniqueID stays -1, so getID throws until restoreObjectArchiveData
	 * reads the ID and restoreToAction supplies a controller.
	 */
	public BasicImageRegion() {
		mDrawingLayers = EnumSet.noneOf(DrawingLayerID.class);
		init();
	}
	
	/**
	 * After this the region must not be used again. The layer and transform methods would
	 * dereference null.
	 */
	public void dispose() {
		mDrawingLayers.clear();
		mDrawingLayers = null;
		mRegionTransform = null;
		mController = null;
		mBodyPath = null;
	}
	//***  Region  ****************************************************************
	
	public int getID() {
		// -1 is the "no ID yet" marker left by the no-argument constructor.
		if(mUniqueID == -1) throw new IllegalStateException("Unique ID" +
				" has not been set or restored.");
		return mUniqueID;
	}
	
	/**
	 * Adds a drawing layer on which this region is allowed to be drawn. 
	 */
	public void addDrawingLayer(DrawingLayerID layer) {
		mDrawingLayers.add(layer);
	}
	
	/**
	 * Removes the specified drawing layer from this region.
	 */
	public void removeDrawingLayer(DrawingLayerID layer) {
		mDrawingLayers.remove(layer);
	}
	
	/**
	 * Clears all drawing layers from this region.
	 */
	public void clearDrawingLayers() {
		mDrawingLayers.clear();
	}
	
	/**
	 * Tests for the requested membership of this item.
	 * @return true if this item belongs to the specified layer.
	 */
	public boolean isOnLayer(DrawingLayerID layer) {
		return (mDrawingLayers.contains(layer));
	}
	
	/**
	 * Sets the un-transformed outline of this region.
	 */
	public void setOutline(Shape shape) { mBodyPath = shape; }
	
	/**
	 * Gets the un-transformed outline of this region.
	 */
	public Shape getOutline() { return mBodyPath; }
	
	/**
	 * Shows the outline of this region with a solid line
	 * @param color	the line color
	 * @param opacity  0f == transparent ; 1f == opaque 
	 */
	public void setBorder(Color color, float opacity) {
		if(color != null) mBorderColor = color;
		else mBorderColor = DEFAULT_BORDER_COLOR;
		mBorderOpacity = opacity;
	}
	public float getBorderOpacity() { return mBorderOpacity; }
	public Color getBorderColor() { return mBorderColor; }
	public void setVisible(boolean visible) { mVisible = visible; }
	public boolean isVisible() { return mVisible; }
	
	/**
	 * Returns 0.5 if the controller's properties mark this region
	 * as transparent, otherwise 1.
	 */
	public float getOpacity() {
		// Needs a controller, otherwise this throws NullPointerException. With no properties the
		// region is fully opaque.
		ItemProperties props = mController.getProperties();
		float opacity = 1f;
		if(props != null) {
			boolean transparent = BooleanPropertyType.getValue(props, ToolProperties.TRANSPARENT);
			if(transparent) opacity = 0.5f;
		}
		return ( opacity);
	}

	public float getEdgeEnhancementLevel() {
		float level = 0;
		ItemProperties props = mController.getProperties();
		// Unlike getOpacity, missing properties mean edges are on, which gives level 1.
		boolean edges = (props == null);
		if(!edges) edges = BooleanPropertyType.getValue(props, ToolProperties.EDGES);
		if(edges) level = 1f;
		return level;
	}

	public void setDebugID(String ID) { mDebugID = ID; }
	
	/**
	 * Callers get a clone rather than the live field, so edits to the result do not move the
	 * region.
	 */
	public OVTransform getRegionTransform() { return (OVTransform) mRegionTransform.clone(); }
	
	public Shape getShadowOutline() {
		Shape shp = null;
		boolean showShadow = true;
		if(mController != null) {
			mController.getProperties();
		}
		if(showShadow) {
			try {
				// The outline goes through the inverse region transform, then display scaling,
				// then a shift that puts the image area's top-left at 0,0. Any failure, such as a
				// non-invertible transform, returns null.
				AffineTransform toDsp = getDrawingModel().getScaling().getToDisplayTransform();
				DPoint imageTL = getDrawingModel().getDisplayImageAreaD().getRef();
				AffineTransform toImg = AffineTransform.getTranslateInstance(-imageTL.x, -imageTL.y);
				toDsp.preConcatenate(toImg);
				AffineTransform inv = mRegionTransform.createInverse();
				inv.preConcatenate(toDsp);
				Shape outline = getOutline(); 
				shp = inv.createTransformedShape(outline);
			}
			catch(Exception ex) { }
		}
		return (shp);
	}
	
	/**
	 * Gets the outline of the enclosing Region in Display (screen, mouse, component)
	 * coordinates, un-transformed.
	 */
	public Shape getClipOutline() {
		// Only display scaling is applied here. The region transform is not.
		AffineTransform toDsp = getDrawingModel().getScaling().getToDisplayTransform();
		return (toDsp.createTransformedShape(getOutline()));
	}
	
	/**
	 * Translates the enclosing Region by the requested amount in 
	 * Display (component) coordinates.
	 */
	public void translate(double dX, double dY) { 
		updateTranslation(dX,dY); 
	}

	/**
	 * Set translation to the requested displacement in Display (screen,
	 * mouse, component) coordinates
	 */
	public void setTranslation(DVector tr) {
		Scaling scale = getDrawingModel().getScaling();
		if(scale == null) throw new IllegalStateException("ScalingModel is null");
		setTranslation(scale.iTransform(tr));
	}

	/**
	 * Set the translation to the requested displacement in Universal (mm)
	 * coordinates
	 */
	public void setTranslation(UVector tr) {
		// Rotation and scale are kept; only the translation part changes. If inversion fails, the
		// failure is logged and the transform is left as it was.
		try {
			// Get the transformation to apply to the region, i.e. inverse
			AffineTransform inv = mRegionTransform.createInverse();
			// Determine the change from the current user translation, in region coordinates, i.e. deltaTransform
			mTmpUsr.setLocation(tr.getX() - mRegionTransform.getTranslateX(), tr.getY() - mRegionTransform.getTranslateY());
			inv.deltaTransform(mTmpUsr, mTmpRgn);
			// Now we know the required change in region coordinates
			double xR = mTmpRgn.getX(), yR = mTmpRgn.getY();
			// Get its current translation, assuming other parameters are
			// the same
			double currX = mRegionTransform.getTranslateX();
			double currY = mRegionTransform.getTranslateY();
			// Determine the vector from the current transform translation to the required
			// transform translation (to the required final point)
			double dXR = xR;
			double dYR = yR;
			// Perform this translation. If this is the *exact* inverse of the user translation
			// then this should set the region transform to the user translation. If the
			// user then calls getRegionTransform and inverts this, they get the
			// the user translation
			mRegionTransform.translate(dXR, dYR);
		}
		catch(Exception ex) { Log.reportException(ex); }
	}

	
	public void updateTranslation(double dX, double dY) {
		Scaling scale = getDrawingModel().getScaling();
		if(scale == null) throw new IllegalStateException("ScalingModel is null");
		// A downward drag of 10 pixels becomes a negative universal y distance.
		UDimension uDist = scale.iDTransform(dX, -dY); // screen is top down
		try {
			// deltaTransform uses only the linear part of the inverse. The distance is therefore
			// re-expressed in region coordinates, because translate() applies in the transform's
			// input space.
			AffineTransform inv = mRegionTransform.createInverse();
			mTmpDsp.setLocation(uDist.width, uDist.height);
			inv.deltaTransform(mTmpDsp, mTmpRgn);
			double dXR = mTmpRgn.getX(), dYR = mTmpRgn.getY();
			mRegionTransform.translate(dXR, dYR);
		}
		catch(Exception ex) { Log.reportException(ex); }
	}
	
	
	/**
	 * Rotate this Region by the requested angle
	 * about the requested axis, in Display (screen,
	 * mouse, component) coordinates
	 */
	public void rotate(double angle, double x, double y) {
		updateRotation(x, y, angle);
	}
	
	
	/**
	 * Rotates the enclosing Region by the requested angle.
	 * @param axisX		x of the axis point about which rotation occurs
	 *                   (may be the centre) in Display (screen,
	 * 					mouse, component) coordinates
	 * @param axisY		y of the axis point
	 * @param dAng      the angle to rotate by (+ve
	 * 					anticlockwise).
	 */
	public void updateRotation(double axisX, double axisY, double dAng) {
		Scaling scale = getDrawingModel().getScaling();
		if(scale == null) throw new IllegalStateException("ScalingModel is null");
		UPoint uAxis = scale.iTransform(axisX, axisY);
		// The sign is reversed to match the y flip applied when display coordinates become
		// universal ones.
		rotateTransform(uAxis.x, uAxis.y, -dAng);
	}
	
	
	/**
	 * Move this region in the vertical display order.
	 */
	public void changeDisplayOrder(DisplayOrder order) {
		// Does nothing if there is no drawing model, but it still needs a controller to ask.
		if(getDrawingModel() != null) {
			getDrawingModel().changeRegionDisplayOrder(this, order);
			getDrawingModel().repaint();
		}
	}	
	//***  DranoRaArchivable  ***************************************************
	
	/**
	 * Archives this region into an archive output stream
	 * @param save the archive stream
	 */
	public void saveObjectArchive(ObjectArchiveStream save) throws IOException, ClassNotFoundException {
		// The tags written in saveObjectArchiveData must match the cases read in
		// restoreObjectArchiveData.
		save.writeComplexObject(this, IMAGEREGION_ARC);
	}

	/**
	 * Archives this region into an archive output stream under the given object ID
	 * @param save the archive stream
	 */
	public void saveObjectArchive(ObjectArchiveStream save, int objectID) throws IOException, ClassNotFoundException {
		save.writeComplexObject(this, objectID);
	}
	
	/**
	 * Writes the data for this region to an archive stream.
	 * @param save the archive stream
	 */
	public void saveObjectArchiveData(ObjectArchiveStream save) throws IOException,ClassNotFoundException {
		// save the unique ID for this Region, its transform and its drawing layers
		save.writeInt(mUniqueID, IMAGEREGION_UNIQUE_ID_ARC);
		mRegionTransform.saveObjectArchive(save);
		if(mDrawingLayers != null) {
			for(DrawingLayerID layer : mDrawingLayers) {
				// One int record is written per layer, and each is read back by the 10003 case.
				save.writeInt(layer.getArchiveID(), DISPLAY_ITEM_LAYERS_ARC);
			}
		}
	}
	
	public void restoreObjectArchiveData(ObjectRestoreStream restore) throws OptionalDataException,ClassNotFoundException,IOException {
		// Called once per record. Records with unknown IDs are skipped so the stream stays
		// aligned.
		switch(restore.getClassID()) {
			case IMAGEREGION_UNIQUE_ID_ARC : mUniqueID = restore.readInt(); mIDTally = Math.max(mIDTally, mUniqueID + 1); break;
			case 4330 : mRegionTransform = restore.restoreObjectReference(new OVTransform()); break;
			// Layers go into the set created by the constructor. An EnumSet ignores a layer that
			// is restored twice.
			case DISPLAY_ITEM_LAYERS_ARC : int layerID = restore.readInt(); mDrawingLayers.add(DrawingLayerID.getLayerIDFromArchiveID(layerID)); break;
			case IMAGEREGION_BORDER_OPACITY_ARC : mBorderOpacity = restore.readFloat(); break;
			case IMAGEREGION_BORDER_COLOR_ARC : mBorderColor = (Color) restore.readSimpleObject(); break; 
			default: 
				restore.skipObject(); break;
		}
		return;
	}
	
	/**
	 * Sets the controller of this region after restoration.
	 * @param action   the ImageRegionController for this region
	 */
	public void restoreToAction(Object action) {
		// Any object that is not an ImageRegionController throws ClassCastException.
		mController = (ImageRegionController) action;
	}
	

	//***  METHODS  ***************************************************************
	
	protected DrawingModel getDrawingModel() {
		// A restored region has no controller until restoreToAction runs.
		return mController.getDrawingModel();
	}
	
	
	protected void rotateTransform(double axisX, double axisY, double dAng) {
		try {  
			mTmpDsp.setLocation(axisX, axisY);
			// The axis arrives in universal coordinates. rotate(theta, x, y) composes in region
			// coordinates, so the axis is mapped back first. A singular transform is logged and
			// leaves the rotation unchanged.
			mRegionTransform.inverseTransform(mTmpDsp, mTmpRgn);
			double ctrX = mTmpRgn.getX();
			double ctrY = mTmpRgn.getY();	
			mRegionTransform.rotate(dAng, ctrX, ctrY);
		}
		catch(Exception ex) { Log.reportException(ex); }
	}
	
	protected void scaleTransform(double xScale, double yScale) {
		try {  
			mRegionTransform.scale(xScale, yScale);
		}
		catch(Exception ex) { Log.reportException(ex); }
	}
	
	/**
	 * Actions which extend this class must
	 * call super.init();
	 */
	protected void init() { 
		// Replaces the transform with a fresh OVTransform. Subclasses that override this and skip
		// super.init() are left without a transform.
		mRegionTransform = new OVTransform();
	}
	
}
