package com.dranora.ortho.trauma.bending;

import com.dranora.ortho.geometry.UPoint;
import com.dranora.ortho.trauma.holes.TemplateHole;

/**
 * Extension of UPoint to include info about the controlled hole for this
 * BendPoint, and the bent angle from the line formed from the previous BendPoint
 * and this one, to the line formed by connecting this BendPoint and
 * the next BendPoint
 *  
 *                                      this BendPoint
 *                                         /
 *  previous BendPoint                    /
 *  	*----------------------------*
 *                                   \
 *                                    \
 *                                     * next BendPoint
 *  
 */
public class BendPoint extends UPoint
{
	private TemplateHole mControlledHole;
	private double mBentAngle; 


	// ===============================================================
	// constructors
	// ===============================================================
	public BendPoint(UPoint loc)
	{
		// This constructor leaves the controlled hole null and the bent angle at 0.
		super(loc);
	}

	public BendPoint(UPoint loc, TemplateHole controlledHole, double bentAngle)
	{
		super(loc);
		mControlledHole = controlledHole;
		mBentAngle = bentAngle;
	}
	
	// ===============================================================
	// accessing
	// ===============================================================
	public TemplateHole getHole() 
	{ 
		return mControlledHole; 
	}

	/**
	 * returns the bent angle from the line formed by the previous BendPoint
	 * and this one, to the line formed by connecting this BendPoint and
	 * the next one
	 * @return
	 */
	public double getBentAngle()
	{
		// Measured from the incoming segment (previous to this point) to the outgoing one (this
		// point to the next), in the units the caller passed in.
		return mBentAngle;
	} 
	
}
