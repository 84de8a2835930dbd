/*
 * Maps template field IDs to the component they describe in a shoulder resurfacing template
 * database.
 */
package com.dranora.ortho.joint.shoulder.resurface;

import com.dranora.ortho.manufacturer.MfrTemplateDB;
import com.dranora.ortho.manufacturer.Product;
import com.dranora.templatedb.MfrTemplateLib;

 public abstract class ShoulderRsfTemplateDB extends MfrTemplateDB
{

    public ShoulderRsfTemplateDB( Product product, MfrTemplateLib templateLib )
    {
        super( product, templateLib );
    }

    /**
     * For restore mechanism!!
     */
    public ShoulderRsfTemplateDB(){}


    /**
     * Only HUMHEAD_SIZE_ID is known, giving component type 200 and the name HumeralHead. Any other
     * ID returns -1 here and UnknownComponent from getComponentName, rather than throwing.
     */
    public int  getComponentType( int fieldID )
    throws IllegalArgumentException
    {
        switch ( fieldID )
        {
            case HUMHEAD_SIZE_ID:  return 200;
            default:
                return -1;
        }
    }

    public String getComponentName( int fieldID )
    throws IllegalArgumentException
    {
        switch ( fieldID )
        {
            case HUMHEAD_SIZE_ID:  return "HumeralHead";
            default:
                return "UnknownComponent";
        }
    }

  
}
