/*
 * Declares what region displays need from their controller: linking to a Region and its ID, border
 * style, outline, shadow and clip shapes, fragment end points, and rotation and translation
 * updates. It extends Displayable and the incremental node creation contract, so implementers can
 * also be built node by node.
 */
package com.dranora.region.controller;

import com.dranora.display.api.Displayable;
import com.dranora.display.api.DrawingModel;
import com.dranora.ortho.geometry.DPoint;
import com.dranora.ortho.geometry.UPoint;
import com.dranora.ortho.geometry.UVector;
import com.dranora.ortho.overlay.incremental.IncrementallyCreatableAdditionalNodes;
import com.dranora.region.Region;

import java.awt.Color;
import java.awt.Shape;

/**
 * Interface for controllers of image regions.
 * 
 * 
 */
public interface ImageRegionController extends Displayable,
    IncrementallyCreatableAdditionalNodes {

    // get the IDs of the Region that has been restored
    public int retoredRegionID();

	public int getControlledRegionID();

    public void setControlledRegion( Region r);

    public void setBorder(Color borderColour, float borderWidth); 
    
    public float getBorderOpacity();
    
    public Color getBorderColor();
    
    /**
	 * This method will set <b>just</b> the outline of this controlled region.
	 * 
	 */
	public void refreshOutline(UPoint[] newOutlineP);
    
	public void setDebugID(String id);

	public Shape getOutline();
    
	public Shape getShadowOutline();

	public Shape getClipOutline();
    
	public DPoint getFragmentStart();
    
	public DPoint getFragmentEnd();
    
	/**
	 * AutoRegion calls this with the new origin as the pivot and the change in angle of its
	 * origin-to-rotator line.
	 */
	public void updateRotation(double x, double y, double angle);
    
	public void updateTranslation(double dx, double dy);

        public void setTranslation( UVector t);

        public void removeFromDrawingModel( DrawingModel model);
}
