/*
 * Maps the template database's field IDs to the two total-shoulder components: the five humeral
 * stem fields go to component 203, "HumeralStem", and the four shoulder head fields to component
 * 204, "ShoulderHead".
 */
package com.dranora.ortho.joint.shoulder.total;

import com.dranora.ortho.manufacturer.MfrTemplateDB;
import com.dranora.ortho.manufacturer.Product;
import com.dranora.templatedb.MfrTemplateLib;

public abstract class ShoulderTotTemplateDB
    extends MfrTemplateDB
{
    public ShoulderTotTemplateDB(Product p, MfrTemplateLib lib)
    {
        super(p, lib);
    }

    public ShoulderTotTemplateDB()
    {
    }

    public int getComponentType (int fieldID)
        throws IllegalArgumentException
    {
        switch (fieldID)
        {
        // humeral stem fields
        case HUMSTEM_DIAM_ID:
        case HUMSTEM_LENGTH_ID:
        case HUMSTEM_TYPE_ID:
        case HUMSTEM_STYLE_ID:
        case HUMSTEM_SURFACE_ID:
            return 203;

        // shoulder head fields
        case SHOULDERHEAD_SIZE_ID:
        case SHOULDERHEAD_TYPE_ID:
        case SHOULDERHEAD_STYLE_ID:
        case SHOULDERHEAD_LENGTH_ID:
            return 204;

        }
        // Any other field ID gives -1 instead of an exception.
        return -1;
    }

    public String getComponentName(int fieldID)
        throws IllegalArgumentException
    {
        // Unmatched field IDs keep this default name.
        String name = "UnknownComponent";
        switch (fieldID)
        {
        case HUMSTEM_DIAM_ID:
        case HUMSTEM_LENGTH_ID:
        case HUMSTEM_TYPE_ID:
        case HUMSTEM_STYLE_ID:
        case HUMSTEM_SURFACE_ID:
            name = "HumeralStem";
            break;

        case SHOULDERHEAD_SIZE_ID:
        case SHOULDERHEAD_TYPE_ID:
        case SHOULDERHEAD_STYLE_ID:
        case SHOULDERHEAD_LENGTH_ID:
            name = "ShoulderHead";
            break;
        }
        return name;
    }
}
