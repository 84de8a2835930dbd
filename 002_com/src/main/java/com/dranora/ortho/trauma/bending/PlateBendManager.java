/*
 * Hands the PlateTemplate to the TraumaBendManager constructor and adds no state or behaviour of
 * its own.
 */
package com.dranora.ortho.trauma.bending;

import com.dranora.ortho.trauma.plates.PlateTemplate;

/**
 * Bend manager for plate templates.
 */
public class PlateBendManager extends TraumaBendManager {
	public PlateBendManager (PlateTemplate template) 
	{
		super(template);
	}
}
