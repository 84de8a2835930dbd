/*
 * Plain holder of five user-space points for one cut: tip, base, center and the proximal and
 * distal base points, with public fields and no null checks.
 */
package com.dranora.ortho.wizard.osteotomy;

import com.dranora.ortho.geometry.UPoint;

/**
 * Container for cut location data.
 */
public class CutLocation
{
    public UPoint mTip;
    public UPoint mBase;
    public UPoint mCenter;
    public UPoint mBaseProx;
    public UPoint mBaseDist;
    
    public CutLocation(UPoint tip, UPoint base, UPoint center, UPoint baseProx, UPoint baseDist)
    {
        mTip = tip;
        mBase = base;
        mCenter = center;
        mBaseProx = baseProx;
        mBaseDist = baseDist;
    }
    
    /**
     * A single shared instance, built from no-arg points, whose public fields any caller could
     * reassign.
     */
    public static final CutLocation NOT_SET = new CutLocation( new UPoint(), 
							                                   new UPoint(), 
							                                   new UPoint(), 
							                                   new UPoint(), 
							                                   new UPoint() );
    
}
