/*
 * Maps each of the fifteen finger field IDs to the component it belongs to, five IDs each for
 * proximal, joint and distal, and gives either a number or a name for that component. The numbers
 * 512, 511 and 510 and the names "FingerProximal", "FingerJoint" and "FingerDistal" are the same
 * pairs that FingerTotTemplateLib passes to scanForParts.
 */
package com.dranora.ortho.joint.finger.total;

import com.dranora.ortho.manufacturer.MfrTemplateDB;
import com.dranora.ortho.manufacturer.Product;
import com.dranora.templatedb.MfrTemplateLib;

public abstract class FingerTotTemplateDB extends MfrTemplateDB
{
    //--- Constructors ---
    
    public FingerTotTemplateDB (Product p, MfrTemplateLib lib)
    {
        super(p, lib);
    }
    
    public FingerTotTemplateDB()
    {
        
    }
    
    //--- Instance Methods ---
    
    /**
     * {@inheritDoc}
     */
    @Override
    public int getComponentType(int fieldID) throws IllegalArgumentException
    {
        // An ID outside the fifteen gets -1 instead of an exception. Note that
        // FingerTotTemplateLib.getPartList reads -1 as all three lists combined.
        switch(fieldID)
        {
            //PROXIMAL   
            case FINGER_PROXIMAL_SIZE_ID:
            case FINGER_PROXIMAL_LENGTH_ID:
            case FINGER_PROXIMAL_TYPE_ID:
            case FINGER_PROXIMAL_STYLE_ID:
            case FINGER_PROXIMAL_SURFACE_ID:
                return 512;
                
            //JOINT    
            case FINGER_JOINT_SIZE_ID:
            case FINGER_JOINT_LENGTH_ID:
            case FINGER_JOINT_TYPE_ID:
            case FINGER_JOINT_STYLE_ID:
            case FINGER_JOINT_SURFACE_ID:
                return 511;
                
            //DISTAL    
            case FINGER_DISTAL_SIZE_ID:
            case FINGER_DISTAL_LENGTH_ID:
            case FINGER_DISTAL_TYPE_ID:
            case FINGER_DISTAL_STYLE_ID:
            case FINGER_DISTAL_SURFACE_ID:
                return 510;
                
            default:
                return -1;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getComponentName(int fieldID) throws IllegalArgumentException
    {
        // Uses the same grouping as getComponentType, so the two answers for one ID always
        // describe the same component. An unknown ID gets "UnknownComponent".
        switch(fieldID)
        {
            //PROXIMAL   
            case FINGER_PROXIMAL_SIZE_ID:
            case FINGER_PROXIMAL_LENGTH_ID:
            case FINGER_PROXIMAL_TYPE_ID:
            case FINGER_PROXIMAL_STYLE_ID:
            case FINGER_PROXIMAL_SURFACE_ID:
                return "FingerProximal";
                
            //JOINT    
            case FINGER_JOINT_SIZE_ID:
            case FINGER_JOINT_LENGTH_ID:
            case FINGER_JOINT_TYPE_ID:
            case FINGER_JOINT_STYLE_ID:
            case FINGER_JOINT_SURFACE_ID:
                return "FingerJoint";
                
            //DISTAL    
            case FINGER_DISTAL_SIZE_ID:
            case FINGER_DISTAL_LENGTH_ID:
            case FINGER_DISTAL_TYPE_ID:
            case FINGER_DISTAL_STYLE_ID:
            case FINGER_DISTAL_SURFACE_ID:
                return "FingerDistal";

            default:
                return "UnknownComponent";
        }
    }
}
