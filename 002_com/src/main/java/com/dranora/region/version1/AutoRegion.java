package com.dranora.region.version1;

import com.dranora.archive.ObjectArchiveStream;
import com.dranora.display.api.DrawingModel;
import com.dranora.display.api.VectorPad;
import com.dranora.gui.propertiesdialog.ItemProperties;
import com.dranora.ortho.geometry.Geometry;
import com.dranora.ortho.geometry.UPoint;
import com.dranora.ortho.help.Help;
import com.dranora.ortho.help.context.HelpContext;
import com.dranora.ortho.overlay.DisplayListItemProperties;
import com.dranora.ortho.overlay.Handle;
import com.dranora.ortho.toolbar.buttons.displaylistitem.ToolProperties;

import java.awt.Graphics;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.io.IOException;

/**
 * AutoRegion - a Region created by the auto align process.
 * Has controlling points (origin and rotator) which may be
 * varied by the user.
 */
public class AutoRegion extends EditableImageRegion {
	
	//*** CLASS DATA 
	
	//*** INSTANCE DATA
	
	protected Point2D 		mOriginPoint;			// origin used for alignment process
	/**
	 * Both points are null until setControllingPoints is first called.
	 */
	protected Point2D       mRotatorPoint;			// rotator used for alignment process
	
	//*** CONSTRUCTORS
	
	/**
	 * Create an auto region action
	 * @param model the DrawingModel this is for
	 * @param debugID identifier for debugging
	 * @param imageTransform to apply to the image
	 * @param pathPoints handles defining the outline
	 */
	public AutoRegion(DrawingModel model, String debugID, AffineTransform imageTransform, Handle[] pathPoints) {
		super(model, imageTransform, pathPoints);
		setDebugID(debugID);
	}
	
	/**
	 * Create an auto region action after auto target detection
	 * @param model
	 * @param boundary
	 * @param debugID
	 */
	public AutoRegion(DrawingModel model, UPoint[] boundary, String debugID) {
		super(model,boundary); 
		setDebugID(debugID);
	}

	public AutoRegion() { init(); }
	
	//***  Region  ***************************************************************
	
	/**
	 * Returns this region's Help Context (none).
	 */
	public HelpContext getHelpContext() { return Help.NONE; }

	//***  Drawer2D  ************************************************************

	/**
	 * Draws this region.
	 * @param hostPanel
	 * @param g
	 */
	public void draw(VectorPad hostPanel, Graphics g, boolean active)  {
		super.draw(hostPanel, g, active);
	}

	//***  EditableRegion  ******************************************************

	protected void setupProperties() {
		setProperties(new ToolProperties());
	}
	
	/**
	 * AutoRegion are not lockable or hidable.
	 */
	protected void initialiseProperties() {
		// Lock is forced off and show forced on, then both entries are hidden from the properties
		// dialog. This happens before the superclass initialisation runs.
		ItemProperties props = getProperties();
		if(props != null) {
			props.setEntry(DisplayListItemProperties.ENTRY_KEY_LOCK, "false", false);
			props.setEntry(DisplayListItemProperties.ENTRY_KEY_SHOW, "true", false);

			props.setVisible(DisplayListItemProperties.ENTRY_KEY_LOCK, false);
			props.setVisible(DisplayListItemProperties.ENTRY_KEY_SHOW, false);
			props.setEntry(ToolProperties.SHOW_SHADOW, "true", false);
		}
		super.initialiseProperties();
	}
	
	/**
	 * AutoRegion images are always fully opaque.
	 */
	public float getOpacity() {
		return 1f;
	}
	
	/**
	 * AutoRegion images are not HFlipped 
	 */
	public boolean getHFlipStatus() {
		return false;
	}
	
	/**
	 * AutoRegion images do not need automatic 
	 * image enhancement.
	 */
	public float getEdgeEnhancementLevel() {
		return 0f;
	}
	
	//******  METHODS  ********************************************************************
	
	/**
	 * Sets the controlling points.
	 */
	public void setControllingPoints(Point2D origin, Point2D rotator) { 
		// The first call copies the coordinates, so later changes to the caller's points have no
		// effect. Later calls reuse the stored objects.
		if(mOriginPoint == null) mOriginPoint = new Point2D.Double(origin.getX(), origin.getY());
		else mOriginPoint.setLocation(origin);
		if(mRotatorPoint == null) mRotatorPoint = new Point2D.Double(rotator.getX(), rotator.getY());
		else  mRotatorPoint.setLocation(rotator);
	}	
	
	/**
	 * Updates the controlling points, translates and
	 * rotates the image to match
	 * @param origin
	 * @param rotator
	 */
	public void updateControllingPoints(Point2D origin, Point2D rotator) {
		// setControllingPoints must have been called first, otherwise the stored points are null.
		double tX = origin.getX() - mOriginPoint.getX();
		double tY = origin.getY() - mOriginPoint.getY();	
		double ang = Geometry.angle(origin, rotator)  - Geometry.angle(mOriginPoint, mRotatorPoint);
		// Translating first brings the old origin onto the new one, so the rotation about the new
		// origin keeps it fixed. For example, if the origin moves from (10,10) to (15,10), the
		// region translates by (5,0) and then rotates by the change in origin-to-rotator angle
		// about (15,10). Rotating first would pivot about a point the image has not reached yet.
		translate(tX, tY);						// the order is important here!
		rotate(ang, origin.getX(), origin.getY());
		// The new points become the baseline for the next update's deltas.
		setControllingPoints(origin, rotator);
	}
	
	//***  Archiving  ***********************************************************
	
	
	protected int getArchiveKey() { return REGION_V1_AUTO_REGION_ARC; }

	/**
	 * Archive this.
	 */
	public void saveObjectArchive(ObjectArchiveStream save) throws IOException,ClassNotFoundException {
		// The same key as getArchiveKey; keep the two in step.
		save.writePluginClassObject(this, REGION_V1_AUTO_REGION_ARC);
	}
 }
