package com.dranora.orthovet.wizard.osteotomy;

import com.dranora.ortho.geometry.UPoint;
import com.dranora.ortho.geometry.URectangle;
import com.dranora.ortho.wizard.osteotomy.saws.AbstractSawBladeSet;
import com.dranora.ortho.wizard.osteotomy.saws.SawBlade;

/**
 * Encapsulates the logic required to compute default handle positions for TPLO templates (A and B) that
 * depend on the size of the template.
 */
public class TPLODefaultPositionsVET
{
    /**
     * Default plateau angle.
     */
    private static final double DEFAULT_TPA = Math.toRadians(15.0);
    
    private UPoint mPlatCaud;
    private UPoint mPlatCran;
    private UPoint mBladeSize;
    private UPoint mBladeEnd;
    private UPoint mTalusCaud;
    private UPoint mTalusCran;
    private UPoint mTalusArc;
    
    /**
     * Constructor.
     * @param cm one centimetre expressed in user coordinates
     * @param img the image area for the view the template appears in
     * @param beLeftSide true for a left-measuring wizard, false for right.
     */
    public TPLODefaultPositionsVET(double cm, URectangle img, boolean beLeftSide) {
        UPoint ctr = img.getCenter();
        
        //
        // Set up initial plateau points.
        //
        
        UPoint midPlat = new UPoint(ctr.x, img.getY() + img.getHeight() * 0.8);
        double platAng; // The angle orienting the plateau
        double bladeSizeHandleAng; // The angle orienting the blade size handles
        
        // The right side mirrors the left across a vertical line, so each angle becomes pi minus
        // the left one. For example, 15 degrees becomes 165, and 240 becomes -60.
        if (beLeftSide) {
            platAng = DEFAULT_TPA;
            bladeSizeHandleAng = Math.toRadians(240.0);
        } else {
            platAng = Math.PI - DEFAULT_TPA;
            bladeSizeHandleAng = Math.toRadians(-60);
        }
        
        // The caudal and cranial points sit 1.5 cm either side of midPlat along platAng, so the
        // default plateau is 3 cm long and centred on midPlat.
        mPlatCaud = midPlat.polarPoint(platAng, -cm * 1.5);
        mPlatCran = midPlat.polarPoint(platAng, cm * 1.5);
        
        //
        // Blade size and end - from the smallest available blade
        //
        
        SawBlade smallest = AbstractSawBladeSet.getCurrentSet().getSmallestBlade();
        double smallestMM;
        double smallestAngle;
        
        // With no blade available, a 20 mm radius and a 60 degree arc are used. The arc is in
        // radians because it is added to an angle below.
        if (smallest == null) {
            smallestMM = 20;
            smallestAngle = Math.toRadians(60);
        } else {
            smallestMM = smallest.getRadiusMM();
            smallestAngle = smallest.getArc();
        }
        
        // Multiplying cm by millimetres and 0.1 turns millimetres into user units, so a 20 mm
        // radius gives 2 cm. The handle sits that far from midPlat, which is also the default
        // blade centre.
        mBladeSize = midPlat.polarPoint(bladeSizeHandleAng, cm * smallestMM * 0.1);
        
        //
        // Set up initial talus points.
        //
        
        double talY = img.getY() + img.getHeight() * 0.1;
        // The three talus points lie on a circle of radius 0.7 cm centred at (ctr.x, talY).
        // Cranial and caudal swap sides with laterality, and the arc point is the same on both
        // sides.
        double talR = cm * 0.7;
        
        if (beLeftSide) {
            mTalusCran = new UPoint(ctr.x + talR, talY);
            mTalusArc = new UPoint(ctr.x, talY + talR);
            mTalusCaud = new UPoint(ctr.x - talR, talY);
            // The blade end sits at the same radius, turned by the blade arc, added on the left
            // and subtracted on the right to keep the mirror.
            mBladeEnd = midPlat.polarPoint(bladeSizeHandleAng + smallestAngle, cm * smallestMM * 0.1);
        } else {
            mTalusCran = new UPoint(ctr.x - talR, talY);
            mTalusArc = new UPoint(ctr.x, talY + talR);
            mTalusCaud = new UPoint(ctr.x + talR, talY);
            mBladeEnd = midPlat.polarPoint(bladeSizeHandleAng - smallestAngle, cm * smallestMM * 0.1);
        }
    }

    public final UPoint getPlateauCranialPoint() {
        return mPlatCran;
    }
    
    public final UPoint getPlateauCaudalPoint() {
        return mPlatCaud;
    }
    
    /**
     * Returns default center of saw blade.
     */
    public final UPoint getBladeCenterPoint() {
        return mPlatCran.midPoint(mPlatCaud);
    }
    
    public final UPoint getBladeSizeHandle() {
        return mBladeSize;
    }
    
    public final UPoint getBladeEndHandle() {
        return mBladeEnd;
    }
    
    public final UPoint getTalusCranialPoint() {
        return mTalusCran;
    }
    
    public final UPoint getTalusArcPoint() {
        return mTalusArc;
    }
    
    public final UPoint getTalusCaudalPoint() {
        return mTalusCaud;
    }
}
