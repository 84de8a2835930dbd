package com.dranora.ortho.wizard.osteotomy.saws;

import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.geometry.ULine;
import com.dranora.ortho.geometry.UPoint;

import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;
import java.util.ArrayList;

public abstract class AbstractCutter implements OsteotomyCutter{
    /*
     * Common logic for the straight cut and the saw-style rounded cut.
     * Subclasses only supply the shape of the blade.
     */
				
	protected static final OVResourceBundle mResBundle =
	        OVResourceBundle.getBundle("com.dranora.ortho.wizard.osteotomy.saws.ResBundle");
	
	protected static final double ALMOST_INFINITY = 1000D;

	/**
	 * Release any system resources
	 */
	public void dispose() {

	}
	/**
	* Execute the Cut out.
	 *
	 * @param wholeOutline The outline to cut out
	 * @param knife The location of the cutting blade
	 * @param insidePoint A reference point indicating which side to keep
	 * @return The portion of the wholeOutline remaining after the cutout
	 */
	public UPoint[] cutOut(UPoint[] wholeOutline, ULine knife, UPoint insidePoint) {
		UPoint[] cutOut = new UPoint[0];
		// Two points or fewer enclose no area, so the result stays an empty array.
		if (wholeOutline.length > 2) {
			Area wholeOutlineArea = makeWholeOutlineArea(wholeOutline);
			Area bladeArea = makeBladeArea(knife, insidePoint);
			// The intersection is done in place on the blade area. Only the part of the outline
			// that lies inside the blade region remains.
			bladeArea.intersect(wholeOutlineArea);
			cutOut = decodeArea(bladeArea);
		}
		return cutOut;
	}
	
	protected abstract Area makeBladeArea(ULine knife, UPoint insidePoint);
	
	protected Area makeWholeOutlineArea(UPoint[] wholeOutline) {
		GeneralPath wholeOutlineShape = new GeneralPath();
		// The path starts at the first outline point, and closePath joins the last point back to
		// it.
		wholeOutlineShape.moveTo((float) wholeOutline[0].x, (float) wholeOutline[0].y);
		for (int i = 0; i < wholeOutline.length; i++) {
			wholeOutlineShape.lineTo((float) wholeOutline[i].x, (float) wholeOutline[i].y);
		}
		wholeOutlineShape.closePath();
		return new Area(wholeOutlineShape);
	}	
	
	/**
	 * Every subpath of the area goes into one flat list. SEG_CLOSE adds no point, so a caller
	 * cannot tell where one piece ends and the next begins.
	 */
	private UPoint[] decodeArea(Area area) {
		//get the baseline outline
		ArrayList decoded = new ArrayList();
		
		AffineTransform at = new AffineTransform();
		float[] coords = new float[6];
		UPoint p;
		//get the outline of the whole thing
		for (PathIterator i = area.getPathIterator(at); !i.isDone(); i.next()) {
			int type = i.currentSegment(coords);
			switch (type) {
				case PathIterator.SEG_MOVETO :
				case PathIterator.SEG_LINETO :
					p = new UPoint(coords[0], coords[1]);
					decoded.add(p);
					break;
				case PathIterator.SEG_CLOSE :
					break;
				// Both input shapes are built only from straight segments, so a curve segment here
				// ends the cut with an exception.
				default :
					throw new IllegalStateException("Unexpected type code in path (" + type + ")");
			}
		}		
		
		// fill up an array of the results
		UPoint[] rtn = new UPoint[decoded.size()];
		decoded.toArray(rtn);
		return rtn;
	}
	
	
}
