package com.dranora.ortho.joint.hip.hemiarthroplasty;

import com.dranora.ortho.manufacturer.MfrTemplateDB;
import com.dranora.ortho.manufacturer.Product;
import com.dranora.templatedb.MfrTemplateLib;

/**
 *
 * An abstract template database for hip hemi-arthroplasty prostheses.
 *
 */

public abstract class HipHemiArthroTemplateDB
    extends MfrTemplateDB
{
	/**
	 * A simple constructor which does not load an
	 * external table of templates.
	 */
	public HipHemiArthroTemplateDB()
	{super();}
	
    /**
     * Constructs an instance of the hemi-arthroplasty database.
     * @param p The product.
     * @param libFile The template library.
     */
	public HipHemiArthroTemplateDB(Product p, MfrTemplateLib libFile)
	{super(p, libFile);}
	
	
    /**
     * Unknown IDs give -1 rather than an exception. 701 and 702 must match the part types
     * HipHemiArthroTemplateLib scans for. The stem group includes the neck angle ID 3206.
     */
    public int getComponentType(int componentID)
        throws IllegalArgumentException
    {
    	int type = -1;
        switch (componentID)
        {
	    	case 3200:
	    	case 3201:
	    	case 3202:
	    	case 3203:
	    	case 3204:
	    	case 3205:
	    	case 3206:
	    		type = 701;
	    	break;
	    	
	    	case 3250:
	    	case 3251:
	    	case 3252:
	    	case 3253:
	    	case 3254:
				type = 702;
		    	break;
        }
        
        return type;
    }
	
    public String getComponentName(int componentID)
        throws IllegalArgumentException
    {
    	// Unknown IDs give this name. The two names must match those passed to scanForParts in
    	// HipHemiArthroTemplateLib.
    	String name = "UnknownComponent";
        switch (componentID)
        {
	    	case 3200:
	    	case 3201:
	    	case 3202:
	    	case 3203:
	    	case 3204:
	    	case 3205:
	    	case 3206:
				name = "HipHemiStem";
	   		break;
	    	
	    	case 3250:
	    	case 3251:
	    	case 3252:
	    	case 3253:
	    	case 3254:
				name = "HipHemiHead";
		    break;    	           	
        }
        
        return name;
    }
	
}
