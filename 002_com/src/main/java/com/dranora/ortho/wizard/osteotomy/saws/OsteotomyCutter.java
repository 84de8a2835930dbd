package com.dranora.ortho.wizard.osteotomy.saws;

import com.dranora.ortho.geometry.ULine;
import com.dranora.ortho.geometry.UPoint;

/**
 * AbstractCutter implements this for both the straight and dome cuts by intersecting a blade
 * region with the outline.
 */
public interface OsteotomyCutter{
	/**
	 * Returns a polygon formed by cutting out of wholeOutline a knife-shaped piece that
	 * is reachable from insidePoint.
	 * @param wholeOutline The entire shape of concern.  The main portion of the perimeter
	 * should be connected by short lines between successive entries in the array.
	 * @param knife The ULine defining the two ends of the cut knife
	 * @param insidePoint An arbitrary point somewhere on the inside of the outline
	 * @return The other half of the cut, inclusive of the knife outline
	 */
	public UPoint[] cutOut(UPoint[] wholeOutline, ULine knife,
	    UPoint insidePoint);
}
