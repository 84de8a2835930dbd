package com.dranora.ortho.trauma.bending;

import com.dranora.mechanics.bendy.EdgeSegment;
import com.dranora.ortho.geometry.MPoint;
import com.dranora.ortho.geometry.UPoint;
import com.dranora.ortho.trauma.holes.TemplateHole;

/**
 *  A BendControlLever links an EdgeSegment of a plate to a controlled hole on that plate,
 *  together with its end point in U and M coordinates.
 */
 public class BendControlLever
{   
	/**
	 * mEndU and mEndM are the same end point in two coordinate systems; only the constructor sets
	 * them.
	 */
	UPoint mEndU;
    MPoint mEndM;     
    TemplateHole mHole;             // the template hole I control
    private EdgeSegment mEdgeSegment;  // which edge and direction I control
    //###############################################################
    //                  constructors - destructor
    //###############################################################

	public BendControlLever(UPoint endU, MPoint endM)
	{
		mEndU = endU;
		mEndM = endM;
	}

    /**
     * Our internal EdgeSegment, which denotes our bending edge
     * @param seg
     */
	public void setEdgeSegment(EdgeSegment seg)
	{
		mEdgeSegment = seg;
	}

	public void setHole(TemplateHole hole)
	{
		mHole = hole;
	}

	public EdgeSegment getEdgeSegment()
	{
		return mEdgeSegment;
	}
	
	/**
	 * Returns null until setHole is called, and the edge segment is likewise null until set.
	 */
	public TemplateHole getManagedHole()
	{
		return mHole;
	}
}
