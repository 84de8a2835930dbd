package com.dranora.ortho.trauma.bending;

import com.dranora.ortho.trauma.holes.BentTemplateHole;
import com.dranora.ortho.trauma.holes.TemplateHole;

/**
 * Interface for objects that map TemplateHoles to their bent versions
 */
public interface HoleBender {
	 //===============================================================
    // accessing
    //===============================================================

	/**
	 * Method which determines if a TemplateHole can be bent by this bender
	 * @param holeToBend
	 * @return boolean
	 */
	public abstract boolean canBend(TemplateHole holeToBend);

	/**
	 * method to return the bent representation corresponding to the TemplateHole passed in
	 * @param tHole
	 * @return BentTemplateHole
	 */
	public abstract BentTemplateHole getBentHole(TemplateHole tHole);
	}
