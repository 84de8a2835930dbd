package com.dranora.ortho.trauma.bending;

import com.dranora.env.typelists.Orientation;
import com.dranora.ortho.geometry.Geometry;
import com.dranora.ortho.geometry.MPoint;
import com.dranora.ortho.geometry.OVTransform;
import com.dranora.ortho.geometry.UPoint;
import com.dranora.ortho.geometry.UVector;
import com.dranora.ortho.trauma.holes.BentTemplateHole;
import com.dranora.ortho.trauma.holes.TemplateHole;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Base for objects that perform the bending of known TemplateHoles <BR>
 * 
 * Note - Once constructed, these objects are bound to a group of TemplateHoles and their behavior
 * may not be defined for any others.
 */
public abstract class AbstractHoleBender implements HoleBender {
	
	/**
	 * Keys are the unbent holes and values their bent versions. Only holes controlled by some
	 * lever are present, so canBend and getBentHole cover exactly those.
	 */
	private Map mHoleMap;
	private TemplateBendManager mBendManager;
	
	protected AbstractHoleBender(TemplateBendManager bendManager, UPoint root,
								 WizLever[] levers, Orientation plateOrientation,
								 boolean isContralateral, OVTransform user2Template) {
		mBendManager = bendManager;
		mHoleMap = new HashMap();
		// createHoleMap reads mBendManager, so the manager and the map must be assigned before
		// this call.
		createHoleMap(root, levers, plateOrientation, isContralateral, user2Template);
	}
	
	//--------------------------------------------------------------------
	public boolean canBend(TemplateHole holeToBend) 
	{
		return mHoleMap.containsKey(holeToBend);
	} 

    /**
     * Two HoleBenders are considered equal iff they hold the same holes and
     * each of their bent holes match <BR>
     * @param o
     * @return
     */
	public boolean equals(Object o)
	{
        boolean equals = false;
        if (o instanceof AbstractHoleBender) {
            AbstractHoleBender toCompare = (AbstractHoleBender)o;
            equals = mHoleMap.keySet().equals(toCompare.mHoleMap.keySet());
            if (equals) {
                // Make sure all the offset holes match
                Iterator i = mHoleMap.keySet().iterator();
                // The key sets already match, so every lookup in toCompare finds a value. The loop
                // stops at the first pair that differs.
                while (i.hasNext() && equals) {
                    Object currHole = i.next();
                    BentTemplateHole oHole = (BentTemplateHole)mHoleMap.get(currHole);
                    BentTemplateHole oHoleCompare = (BentTemplateHole)toCompare.mHoleMap.get(currHole);
                    equals = oHoleCompare.equals(oHole);
                }
            }
        }
        return equals;
	}

	public int hashCode()
	{
		// Equal benders hold the same key set, so the hash is taken from the keys alone.
		return mHoleMap.keySet().hashCode();
	}

	
	public BentTemplateHole getBentHole(TemplateHole tHole)
	{
		// Holes not controlled by any lever give null here; check canBend first.
		return (BentTemplateHole)mHoleMap.get(tHole);
	}
	
	/**
	 * Prepare the internal map from each lever's controlled hole to its bent, offset hole
	 */
	protected void createHoleMap(UPoint root, WizLever[] levers, Orientation plateOrientation, 
								 boolean isContralateral, OVTransform user2Template) {
        // reset existing holes
		mHoleMap.clear();
        // A null orientation leaves the map empty, so canBend is false for every hole.
        if (plateOrientation != null) {
            // hole angles are measured relative to the first lever
            double templateAngleU = levers[0].getAngle();
            for (int j = 0; j < levers.length; j++) {
                WizLever currLever = levers[j];
                UPoint leverEnd = currLever.findEnd(root);
                // Each lever starts where the previous one ended, so the lever order sets every
                // hole position.
                root = leverEnd;
                TemplateHole currHole = currLever.getControlledHole();
                if (currHole != null) {
                    // new hole vector components for AP direction (anterior) or ML direction (lateral)
                    UVector holeVector = currLever.getHoleVector();
                    // convert position to template position
                    UPoint holePos = holeVector.add(leverEnd);
                    MPoint holePosT = user2Template.transform(holePos, new MPoint());

                    BentTemplateHole offsetHole = new BentTemplateHole(currHole);
                    // The Y offset is set for both orientations. Template x goes to the X offset
                    // for ANTERIOR and to the negated Z offset otherwise.
                    offsetHole.setDistanceYOffset((float)holePosT.y);
                    double leverHoleDirectionU = currLever.getHoleAngleU();

                    // need the angle between the lever and the original template begin edge.
                    double holeAngleU = Geometry.normaliseAngle(leverHoleDirectionU - templateAngleU);
                    double holeAngleTU = mBendManager.userToTemplateAngleRel(holeAngleU);
					if (plateOrientation == Orientation.ANTERIOR) { // AP offset
						offsetHole.setDistanceXOffset((float)holePosT.x);
						offsetHole.setAPAngleOffset((float)holeAngleTU);
					} else {
						offsetHole.setDistanceZOffset((float)(-holePosT.x));
						offsetHole.setMLAngleOffset((float)holeAngleTU);
					}
                    // If two levers control the same hole, the later lever's offsets replace the
                    // earlier ones.
                    mHoleMap.put(currHole, offsetHole);
                }
            }
        }
	} 
	
    /**
     * A method to assist us in debugging and developing this class
     * @return
     */
	@SuppressWarnings("unused")
    private String dumpHoleMap()
	{
        StringBuffer buff = new StringBuffer();
        buff.append("Holes[");
        buff.append(mHoleMap.size());
        buff.append("]=");
        Iterator i = mHoleMap.keySet().iterator();

        while (i.hasNext()) {
            TemplateHole th = (TemplateHole)i.next();
            buff.append("\n   TemplateHole:");
            buff.append(th);
            BentTemplateHole oh = (BentTemplateHole)mHoleMap.get(th);
            buff.append(" = OffserHole:");
            buff.append(oh);
		}

		return buff.toString();
	}


}
