package com.dranora.region;

import com.pellarix.common.env.MTLDisposable;
import com.dranora.display.api.DrawingLayerID;
import com.dranora.mechanics.RigidBodyShape;
import com.dranora.ortho.geometry.DVector;
import com.dranora.ortho.geometry.UVector;

import java.awt.Color;
import java.awt.Shape;
import java.awt.geom.AffineTransform;

/**
 * Position is held as an outline plus a translation and rotation. setOutline resets the
 * translation, so call it before setTranslation, translate or rotate, or the move is lost.
 */
public interface Region extends RigidBodyShape, MTLDisposable {
	/**
	 * Value for a region with no ID assigned. A getID result equal to this must not be treated as
	 * a unique region ID.
	 */
	int UNDEFINED_ID = -1;

	/**
	 * Get a shape representing the shadow casting region outline. The outline may not be the same as the region image
	 * in order to allow, for example, an enhanced border to be displayed for the region.
	 * 
	 * @return
	 */
	Shape getShadowOutline();

	/**
	 * Get the clipping outline for this region.
	 * @return
	 */
	Shape getClipOutline();
    
	/**
	 * Get the unique ID of this region.
	 * 
	 * @return
	 */
	int getID();

	/**
	 * Get the AffineTransform applied to the image outline.
	 * @return
	 */
	public AffineTransform getRegionTransform();

	/**
	 * Get the image opacity for the region display.
	 * @return
	 */
	public float getOpacity();

	/**
	 * Set the border colour for this region.
	 * 
	 * @param borderColour
	 * @param borderWidth
	 */
	public void setBorder(Color borderColour, float borderWidth);

	/**
	 * Get the border opacity.
	 * @return
	 */
	public float getBorderOpacity();

	/**
	 * Get the border colour.
	 * @return
	 */
	public Color getBorderColor();

	/**
	 * Get the edge enhancement level 1.00 = 100%, 0.00 0% etc.
	 * @return
	 */
	public float getEdgeEnhancementLevel();

	/**
	 * Set the visibility for this region.
	 * @param isVisible
	 */
	public void setVisible(boolean isVisible);

	
	/**
	 * Counterpart of setVisible. Which layers the region is drawn on is managed separately through
	 * the DrawingLayer methods below.
	 */
	boolean isVisible();
	
	
	/** Set the outline for the region. This will reset the translation.
	 * @param outline New outline.
	 */
	void setOutline(Shape outline);
    
	/** Set the translation for the region.
	 * @param t New translation.
	 */
	public void setTranslation(DVector t);
    
	/** Set the translation for the region.
	 * @param t New translation.
	 */
	public void setTranslation(UVector t);

	/** Apply a translation to the current translation.
	 *@param dx X-component of vector.
	 *@param dy Y-component of vector.
	 */
	public void translate(double dx, double dy);
    
	/** Rotate the current rotation by the given angle around
	 * the given rotation point.
	 *
	 *@param xc Xcomponent of rotation centre
	 *@param yc Ycomponent of rotation centre
	 *@param angle Angle (radians)
	 */
	public void rotate( double xc, double yc, double angle);

	/**
	 * Set the optional debug ID for the region.
	 * @param id
	 */
	public void setDebugID(String id);
    
	
	//
	// DrawingLayer visibility methods
	//
    
	/** Method used to add a new DrawingLayer to make region
	 * visible on.
	 *@param dl   DrawingLayer.
	 */
	public void addDrawingLayer(DrawingLayerID dl);
    
	/** Method to stop the region being displayed
	 * on the specified DrawingLayer.
	 *@param dl   DrawingLayer
	 */
	public void removeDrawingLayer(DrawingLayerID dl);
    
	/** Method to clear all DrawingLayers of region.
	 */
	public void clearDrawingLayers();
    
	/** Method to determine if region is on a
	 * particular DrawingLayer.
	 *@param dl   DrawingLayer.
	 */
	public boolean isOnLayer(DrawingLayerID dl);
}
