/*
 * Polygon figure for an image region that skips drawing when there are no handles and draws
 * unselected regions with a transparent colour. Before each draw it compares the drawing model's
 * display image area against a cached rectangle and asks the model to repaint when that area has
 * changed.
 */
package com.dranora.region.controller;

import com.dranora.display.api.DrawingModel;
import com.dranora.display.api.Scaling;
import com.dranora.display.api.VectorPad;
import com.dranora.gui.OVColorFactory;
import com.dranora.ortho.figure.PolygonFigure;
import com.dranora.ortho.geometry.DRectangle;
import com.dranora.ortho.overlay.Handle;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;

public class ImageRegionFigure extends PolygonFigure {

    /**
     * Cached integer copy of the display image area; null means no area has been seen yet, so the
     * next check counts as a change.
     */
    private transient Rectangle mDisplayRect;
    
    public ImageRegionFigure( int[] handleIndeces) {
        super( handleIndeces);
        setTransparency( 0.05f, 1f);
    }

    public void dispose() {
    	super.dispose();
    	// Dropping the cache makes any later handleImageChanges call treat the area as changed and
    	// repaint.
    	mDisplayRect = null;
    }
	public void draw(VectorPad panel, Handle[] handles, Graphics g,
            boolean selected, boolean visible){

		// Nothing is drawn without handles, and in that case the image area check does not run
		// either.
		if ( handles != null && handles.length > 0){
        	Graphics2D g2d = (Graphics2D)g;
        
        	handleImageChanges( getDrawingModel());
        	
        	/*
        	 *  Unselected regions are drawn with a transparent colour so they
        	 *  don't obscure the regions drawn beneath them; the previous colour
        	 *  is restored afterwards.
        	 */            
        	Color strokeColor = null;            
        	// Selected figures are forced to the standard style. Unselected ones draw with a
        	// transparent colour.
        	if (selected){
        		// The style is set on the figure itself and this method does not put it back, so
        		// it remains after the region is deselected.
        		this.setStyle( STANDARD_STYLE);
        	}else{
        		// The current graphics colour is saved here and restored after super.draw, leaving
        		// g as it was for later drawing.
        		strokeColor = g2d.getColor();                
        		g2d.setColor( OVColorFactory.TRANSPARENT);
        	}

        	super.draw( panel, handles, g, selected, visible);

        	if (strokeColor != null) g2d.setColor( strokeColor);
		}
    }
    
	@Override
	public void fill(VectorPad panel, Handle[] handles, Graphics g, boolean selected, boolean visible){
		
		if ( handles != null && handles.length > 0){
			super.fill(panel, handles, g, selected, visible);
		}
	}
    
    protected void handleImageChanges( DrawingModel dm) {
        if( dm != null) {
            Scaling scaling = dm.getScaling();
            if( scaling != null) {
                boolean hasChanged = false;
        		DRectangle imgBox = dm.getDisplayImageAreaD();
                if( mDisplayRect == null) {
                    hasChanged = true;
                    mDisplayRect = new Rectangle( (int)imgBox.getX(), 
                                                  (int)imgBox.getY(), 
                                                  (int)imgBox.getWidth(), 
                                                  (int)imgBox.getHeight());
                } else {
                    // Values are truncated to int before comparing, so an x moving from 10.2 to
                    // 10.7 stays 10 and does not count as a change.
                    hasChanged =
                        mDisplayRect.x != (int)imgBox.getX() ||
                        mDisplayRect.y != (int)imgBox.getY() ||
                        mDisplayRect.width != (int)imgBox.getWidth() ||
                        mDisplayRect.height != (int)imgBox.getHeight();
                    if( hasChanged) {
                        mDisplayRect.x = (int)imgBox.getX();
                        mDisplayRect.y = (int)imgBox.getY();
                        mDisplayRect.width = (int)imgBox.getWidth();
                        mDisplayRect.height = (int)imgBox.getHeight();
                    }
                }
                
                 // If the display image area has changed, redisplay.
                if( hasChanged) {
                    // A repaint happens on the first check and on each later change of the
                    // truncated area.
                    dm.repaint();
                }
            }
        }
    }
}
