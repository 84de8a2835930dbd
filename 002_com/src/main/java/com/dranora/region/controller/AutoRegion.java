package com.dranora.region.controller;

import com.dranora.archive.ObjectArchiveStream;
import com.dranora.display.api.DrawingLayerID;
import com.dranora.display.api.DrawingModel;
import com.dranora.gui.propertiesdialog.ItemProperties;
import com.dranora.ortho.geometry.Geometry;
import com.dranora.ortho.geometry.UPoint;
import com.dranora.ortho.help.Help;
import com.dranora.ortho.help.context.HelpContext;
import com.dranora.ortho.overlay.DisplayListItemProperties;
import com.dranora.ortho.toolbar.buttons.displaylistitem.ToolProperties;

import java.awt.geom.Point2D;
import java.io.IOException;

/**
 * Specialised ImageRegionController whose position is driven by
 * an origin point and a rotator point.
 *  
 * 
 */
public class AutoRegion extends BasicImageRegionController { 

  /**
   * Last origin and rotator applied. updateControllingPoints measures its move against these, so
   * both stay null until setControllingPoints is first called.
   */
  protected Point2D mOriginPoint;
  protected Point2D mRotatorPoint;

  /** Part of the translation not yet applied because moves are whole units. */
  private double mRemainderX, mRemainderY;

  public AutoRegion ( DrawingModel dModel, UPoint[] outlineDefinition, String 
        debugID) {
    super( dModel, outlineDefinition);

    setDebugID(debugID);
  }
  
  public AutoRegion( ) { init(); }

  @Override
  public HelpContext getHelpContext() {
      return Help.NONE;
  }
  
  /** Overrides the superclass method so required layers can be
   * added to the region controller.
   */
  public void addDrawingLayer(DrawingLayerID dl){
    // The layer is added to the controller first and then to the controlled region, so both are
    // drawn on it.
    super.addDrawingLayer(dl);
    addRegionDrawingLayer(dl);
  }

  /** Remove a particular layer from the set of layers that
   * the region is visible on.
   *@param dl   Layer to remove.
   */
  public void removeDrawingLayer(DrawingLayerID dl){
    super.removeDrawingLayer(dl);
    removeRegionDrawingLayer( dl);
  }

  /** Stop the region being visible on any layer.
   */
  public void clearDrawingLayers(){
    super.clearDrawingLayers();
    clearRegionDrawingLayers();
  }

	@Override
	protected void setupProperties() {
		final ItemProperties tmp = new ToolProperties();
		setProperties(tmp);
	}

	@Override
	protected void initialiseProperties() {
		final ItemProperties properties = getProperties();
		if (properties != null){
			// Lock and show are fixed and hidden from the dialog. They are set before superclass
			// initialisation runs.
			properties.setEntry(DisplayListItemProperties.ENTRY_KEY_LOCK, "false", false);
			properties.setEntry(DisplayListItemProperties.ENTRY_KEY_SHOW, "true", false);
			properties.setVisible(DisplayListItemProperties.ENTRY_KEY_LOCK,  false);
			properties.setVisible(DisplayListItemProperties.ENTRY_KEY_SHOW,  false);
			properties.setEntry(ToolProperties.SHOW_SHADOW, "true", false);
    }
    super.initialiseProperties();
	}

  /**
   * Fixed values: this region is always fully opaque, never flipped and never edge-enhanced,
   * whatever the properties say.
   */
  public float getOpacity() {
    return 1;
  }

  public boolean getHFlipStatus() {
    return false;
  }

  public float getEdgeEnhancementLevel() {
    return 0.00f;
  }

  /**
   * The first call copies the points. Later calls overwrite the same objects, so the caller's
   * points are never kept by reference.
   */
  public void setControllingPoints( Point2D origin, Point2D rotator) { 
    if( mOriginPoint == null) {
      mOriginPoint = new Point2D.Double( origin.getX(), origin.getY());
    } else {
      mOriginPoint.setLocation(origin);
    }
    if( mRotatorPoint == null) {
      mRotatorPoint = new Point2D.Double(rotator.getX(),rotator.getY());
    } else {
      mRotatorPoint.setLocation(rotator);
    }
  }

  /**
   * Requires setControllingPoints first, or mOriginPoint is null. Translation is rounded to whole
   * units: origin (10.0,5.0) to (12.6,4.4) moves by (3,-1), and the (-0.4,0.4) left over is added
   * to the next move. Rotation is the change in angle of the origin-to-rotator line, applied about
   * the new origin.
   */
  public void updateControllingPoints( Point2D origin, Point2D rotator) {
    double tX = origin.getX() - mOriginPoint.getX() + mRemainderX,
      tY = origin.getY() - mOriginPoint.getY() + mRemainderY,
      ang = Geometry.angle( origin, rotator) -
      Geometry.angle( mOriginPoint, mRotatorPoint);

    int mX = (int)Math.round(tX), mY = (int)Math.round(tY);
    mRemainderX = tX - mX;
    mRemainderY = tY - mY;
    moveMe( mX, mY);
    updateRotation(origin.getX(),origin.getY(),ang);
    // Stored last so the next update measures from these points.
    setControllingPoints( origin, rotator);
  }

  //
  // ObjectArchiveable implementation
  protected int getArchiveKey() { return REGION_V2_AUTO_REGION_ARC; }
  public void saveObjectArchive(ObjectArchiveStream save) 
    throws IOException, ClassNotFoundException { 
    // Key matches getArchiveKey.
    save.writePluginClassObject(this,REGION_V2_AUTO_REGION_ARC);
  }

}
