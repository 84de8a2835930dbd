package com.dranora.ortho.joint.finger.total;

import com.dranora.ortho.manufacturer.MfrTemplateDB;
import com.dranora.ortho.manufacturer.Product;
import com.dranora.templatedb.MfrTemplateLib;

/**
 * Maps each field ID to its component: proximal 512, joint 511, distal 510. FingerTotTemplateLib
 * uses the same IDs to choose its part lists.
 */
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
        switch(fieldID)
        {
            //PROXIMAL   
            case 3100:
            case 3101:
            case 3102:
            case 3103:
            case 3104:
                return 512;
                
            //JOINT    
            case 3110:
            case 3111:
            case 3112:
            case 3113:
            case 3114:
                return 511;
                
            //DISTAL    
            case 3120:
            case 3121:
            case 3122:
            case 3123:
            case 3124:
                return 510;
                
            // Unknown IDs return -1 here, even though the method declares
            // IllegalArgumentException.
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
        // These names match the component names that FingerTotTemplateLib passes to scanForParts
        // and the name FingerTotProximalTemplate gives its superclass.
        switch(fieldID)
        {
            //PROXIMAL   
            case 3100:
            case 3101:
            case 3102:
            case 3103:
            case 3104:
                return "FingerProximal";
                
            //JOINT    
            case 3110:
            case 3111:
            case 3112:
            case 3113:
            case 3114:
                return "FingerJoint";
                
            //DISTAL    
            case 3120:
            case 3121:
            case 3122:
            case 3123:
            case 3124:
                return "FingerDistal";

            default:
                // Unknown IDs get this name instead of an exception.
                return "UnknownComponent";
        }
    }
}
