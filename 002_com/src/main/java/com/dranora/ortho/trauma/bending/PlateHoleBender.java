package com.dranora.ortho.trauma.bending;

import com.dranora.env.typelists.Orientation;
import com.dranora.ortho.geometry.OVTransform;
import com.dranora.ortho.geometry.UPoint;

/**
 * Extension of AbstractHoleBender for plates <BR>
 * All of the functionality is that created by the superclass.
 */
public class PlateHoleBender extends AbstractHoleBender {
	
	public PlateHoleBender(TemplateBendManager bendManager, UPoint root, WizLever[] levers,
						   Orientation plateOrientation, boolean isContralateral, 
						   OVTransform user2Template) 
	{
		// The superclass constructor builds the full hole map, so it is complete before this
		// constructor returns.
		super(bendManager, root, levers, plateOrientation, isContralateral, user2Template);
	}
}
