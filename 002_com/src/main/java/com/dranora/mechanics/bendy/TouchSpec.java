/*
 * Value holder pairing a stock segment with the anvil segment it touches, the contact point and an
 * optional translation vector.
 */
package com.dranora.mechanics.bendy;

import com.dranora.ortho.geometry.UPoint;
import com.dranora.ortho.geometry.UVector;

public class TouchSpec {

    private AnvilSegment mAnvilSeg;
    private StockSegment mStockSeg;
    private UVector mTranslate;
    private UPoint mTouchPoint;

    public TouchSpec(StockSegment stockSeg, AnvilSegment anvilSeg, UPoint touchPoint, UVector translate) {
        mStockSeg = stockSeg;
        mAnvilSeg = anvilSeg;
        mTouchPoint = touchPoint;
        mTranslate = translate;
    }

    /**
     * Leaves the translation vector null, so getVector returns null for specs made this way.
     */
    public TouchSpec(StockSegment stockSeg, AnvilSegment anvilSeg, UPoint touchPoint) {
        mStockSeg = stockSeg;
        mAnvilSeg = anvilSeg;
        mTouchPoint = touchPoint;
    }
    
    public StockSegment getStockSeg() { return mStockSeg;}
     
    public AnvilSegment getAnvilSeg() { return mAnvilSeg;}
    
    public UPoint getTouchPoint() { return mTouchPoint;}
    
    public UVector getVector() { return mTranslate;}

    /**
     * Reads end A of both segments, so both must be non-null here.
     */
    public String toString() {
        return "<TouchSpec: stock=" + mStockSeg.getEndA() + ", anvil=" + mAnvilSeg.getEndA() + ">";
    }
}
