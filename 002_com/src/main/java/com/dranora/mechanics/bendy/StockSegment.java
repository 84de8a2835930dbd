/*
 * Segment of the stock outline that works out how an anvil segment acts on it and how far the
 * stock must move to touch it. vectorTo first classifies the pair by projecting each anvil end
 * perpendicularly onto the stock. Then, by that type and by whether the lines are parallel, it
 * picks candidate anvil points and keeps the one nearest the stock line. The result is an
 * Influence holding the type, the translation vector and the two touch points; for type 3 only the
 * type is set.
 */
package com.dranora.mechanics.bendy;

import com.dranora.mechanics.bendy.model.FlexibleShapeNode;
import com.dranora.mechanics.bendy.model.Segment;
import com.dranora.ortho.geometry.Geometry;
import com.dranora.ortho.geometry.ULine;
import com.dranora.ortho.geometry.UPoint;
import com.dranora.ortho.geometry.UVector;

public class StockSegment extends Segment {

    public StockSegment(FlexibleShapeNode pointA, FlexibleShapeNode pointB) {
        super(pointA, pointB);
    }
    
    // influence types: 2 = within, 3 = none, 4 = straddles, 5 = overlap at A, 6 = overlap at B
    public Influence vectorTo(AnvilSegment anvilSeg) {
        // Worked case: stock from (0,0) to (10,0) and anvil from (2,3) to (8,5); both anvil ends
        // project onto the stock, giving type 4, the anvil ends become the candidates, and the
        // closer one, (2,3) at distance 3, gives the vector (0,3) from (2,0).
        ULine anvilLine = anvilSeg.getLine();
        ULine stockLine = getLine();

        Influence influence = influenceType(stockLine, anvilLine);
        int influenceType = influence.getType();
        
        // For parallel lines every overlapping type yields the same perpendicular shift, taken
        // from end A to its nearest point on the anvil line.
        if (stockLine.isParallelTo(anvilLine)) {
            
            switch (influenceType) {
                case 2: 
                case 4: 
                case 5: 
                case 6: {
                    UPoint closest = anvilLine.closestPoint(getEndA());
                    influence.setTranslationVector(new UVector(getEndA(), closest));
                    influence.setStockTouchPoint(getEndA());
                    influence.setAnvilTouchPoint(closest);
                }   
                    break;
                case 3: 
                    break;
                default: throw new IllegalArgumentException("Unknown influence type "+influenceType);
            }
            
        } else {
            
            switch (influenceType) {
                case 2:    {    
                    // Type 2, stock inside the anvil's span: the candidates are where the
                    // perpendiculars through the stock ends meet the anvil line.
                    ULine perpA = stockLine.perpendicularThroughPoint(getEndA());
                    ULine perpB = stockLine.perpendicularThroughPoint(getEndB());
                    UPoint anvilA = Geometry.crossingPoint(anvilLine, perpA);
                    UPoint anvilB = Geometry.crossingPoint(anvilLine, perpB);
                    vectorTo(influence, stockLine, anvilA, anvilB);
                }
                    break;
                case 3:       
                    break;
                case 4: {
                    UPoint anvilA = anvilSeg.getEndA();
                    UPoint anvilB = anvilSeg.getEndB();
                    vectorTo(influence, stockLine, anvilA, anvilB);
                }
                    break;
                case 5: {
                    UPoint anvilA = anvilSeg.getEndA();
                    
                    ULine perpA = stockLine.perpendicularThroughPoint(getEndA());
                    ULine perpB = stockLine.perpendicularThroughPoint(getEndB());
                    // Only the anvil start projects onto the stock; the other candidate is the
                    // in-bounds crossing of a stock-end perpendicular, trying end A before end B.
                    UPoint anvilB1 = perpA.crossingInBoundsOf(anvilLine); 
                    UPoint anvilB2 = perpB.crossingInBoundsOf(anvilLine); 
                    UPoint anvilB = anvilB1 != null ? anvilB1 : anvilB2;
                    vectorTo(influence, stockLine, anvilA, anvilB);
                }
                    break;
                    
                case 6: {
                    ULine perpA = stockLine.perpendicularThroughPoint(getEndA());
                    ULine perpB = stockLine.perpendicularThroughPoint(getEndB());
                    UPoint anvilA1 = perpA.crossingInBoundsOf(anvilLine); 
                    UPoint anvilA2 = perpB.crossingInBoundsOf(anvilLine); 
                    UPoint anvilA = anvilA1 != null ? anvilA1 : anvilA2;
                    UPoint anvilB = anvilSeg.getEndB();
                    vectorTo(influence, stockLine, anvilA, anvilB);
                }
                    break;
                default: throw new IllegalArgumentException("Unknown influence type "+influenceType);
            }
            
        }
        
        return influence;
    }
    
    /**
     * Projects both anvil candidates onto the stock line and keeps the pair with the shorter gap;
     * on a tie the B pair wins because the comparison is strict.
     */
    private final void vectorTo(Influence influence, ULine stockLine, UPoint anvilA, UPoint anvilB) {
        UPoint stockA = stockLine.closestPoint(anvilA);
        UPoint stockB = stockLine.closestPoint(anvilB);
        
        double distA = Geometry.distance(anvilA, stockA);
        double distB = Geometry.distance(anvilB, stockB);
        
        if (distA < distB) {
            influence.setTranslationVector(new UVector(stockA, anvilA));
            influence.setAnvilTouchPoint(anvilA);
            influence.setStockTouchPoint(stockA);
        } else {
            influence.setTranslationVector(new UVector(stockB, anvilB));
            influence.setAnvilTouchPoint(anvilB);
            influence.setStockTouchPoint(stockB);
        }
    }

    /**
     * Type codes: both anvil ends projecting onto the stock gives 4, only the start gives 5, only
     * the end gives 6, and neither gives 3, which becomes 2 when the perpendicular through the
     * stock start crosses the anvil.
     */
    private static final Influence influenceType(ULine stockLine, ULine anvilLine) {
        UPoint stockInfluencedByAnvilA = influencePoint(stockLine, anvilLine.getStartPoint());
        UPoint stockInfluencedByAnvilB = influencePoint(stockLine, anvilLine.getEndPoint());
        
        int typeA = (stockInfluencedByAnvilA==null) ? 3 : 2;
        int typeB = (stockInfluencedByAnvilB==null) ? 3 : 2;
        
        int segInfType;
        if ((typeA==2) && (typeB==2)) {
            segInfType = 4;
            
        } else if ((typeA==3) && (typeB==3)) {
            // neither anvil end projects onto the stock; the stock may still lie within the anvil's span
            segInfType = 3;
            // A zero-length stock has no direction for a perpendicular, so it stays type 3;
            // influencePoint also returns null for it.
            if (!Geometry.closeToZero(stockLine.getLength())) {
                // the perpendicular through the stock start crosses the anvil
                ULine perp = stockLine.perpendicularThroughPoint(stockLine.getStartPoint());
                if (perp.crossingInBoundsOf(anvilLine) != null) {
                    segInfType = 2;
                }
            }
            
        } else {
            if ((typeA==2) && (typeB==3)) {
                segInfType = 5;            
            } else {
                segInfType = 6;            
            } 
        }
        
        return new Influence(segInfType);
    }

    /**
     * Returns the crossing of the perpendicular through the anvil point with the stock line when
     * it is in bounds, or null when it is not or when the stock has no length.
     */
    private static final UPoint influencePoint(ULine stockLine, UPoint anvilPoint) {
        UPoint pt = null;
        if (!Geometry.closeToZero(stockLine.getLength())) {
            ULine perp = stockLine.perpendicularThroughPoint(anvilPoint);
            pt = perp.crossingInBoundsOf(stockLine);
        }
        return pt;
    }

    /**
     * Maps type codes to readable names; any other code gives a placeholder label.
     */
    private String typeToString(int type) {
        switch (type) {
            case 2:    return "WITHIN";
            case 3:       return "NONE";
            case 4: return "STRADDLES";
            case 5: return "OVERLAP_A";
            case 6: return "OVERLAP_B";
            default: return "???TYPE???";
        }
    }

    /**
     * Result for one anvil segment; it starts as type 3 with the NO_INFLUENCE vector and null
     * touch points until vectorTo fills them in.
     */
    public static class Influence {
        private int mType = 3;
        private UVector mTranslationVector = NO_INFLUENCE;
        private UPoint mAnvilTouchPoint;
        private UPoint mStockTouchPoint;
        
        protected Influence(int type) {
            mType = type;
        }

        public int getType() {return mType;}
        public UVector getTranslationVector() {return mTranslationVector;}
        public UPoint getAnvilTouchPoint() {return mAnvilTouchPoint;}
        public UPoint getStockTouchPoint() {return mStockTouchPoint;}

        public void setTranslationVector(UVector vec) {mTranslationVector = vec;}
        public void setAnvilTouchPoint(UPoint p) {mAnvilTouchPoint = p;}
        public void setStockTouchPoint(UPoint p) {mStockTouchPoint = p;}
    }
    
}
