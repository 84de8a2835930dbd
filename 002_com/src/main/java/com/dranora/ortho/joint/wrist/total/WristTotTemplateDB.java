/*
 * Maps each wrist field ID to the component it belongs to, as a number in getComponentType and as
 * a name in getComponentName. The radial stem and radial body IDs share one component, 601 or
 * "WristRadial". Carpal IDs give 602 or "WristCarpal", and ulnar IDs give 603 or "WristUlnar".
 * Both methods group the IDs the same way, so a new ID must be added to both switches.
 */
package com.dranora.ortho.joint.wrist.total;

import com.dranora.ortho.manufacturer.MfrTemplateDB;
import com.dranora.ortho.manufacturer.Product;
import com.dranora.templatedb.MfrTemplateLib;

abstract public class WristTotTemplateDB extends MfrTemplateDB
{
    public WristTotTemplateDB(Product container, MfrTemplateLib resourceTemplateLib)
    {
        super(container, resourceTemplateLib);
    }

    public WristTotTemplateDB()
    {
        super();
    }

    /**
     * The switch has no default branch. Any ID outside these twenty falls out of the switch and
     * returns -1 rather than throwing, so callers must check for -1 before using the result as a
     * component type.
     */
    public int getComponentType(int fieldID) throws IllegalArgumentException
    {
        switch (fieldID)
        {
            case WRIST_RADIAL_STEM_SIZE_ID:
            case WRIST_RADIAL_STEM_LENGTH_ID:
            case WRIST_RADIAL_STEM_TYPE_ID:
            case WRIST_RADIAL_STEM_STYLE_ID:
            case WRIST_RADIAL_STEM_SURFACE_ID:
            case WRIST_RADIAL_BODY_SIZE_ID:
            case WRIST_RADIAL_BODY_LENGTH_ID:
            case WRIST_RADIAL_BODY_TYPE_ID:
            case WRIST_RADIAL_BODY_STYLE_ID:
            case WRIST_RADIAL_BODY_SURFACE_ID:
                return 601;

            case WRIST_CARPAL_SIZE_ID:
            case WRIST_CARPAL_LENGTH_ID:
            case WRIST_CARPAL_TYPE_ID:
            case WRIST_CARPAL_STYLE_ID:
            case WRIST_CARPAL_SURFACE_ID:
                return 602;

            case WRIST_ULNAR_SIZE_ID:
            case WRIST_ULNAR_LENGTH_ID:
            case WRIST_ULNAR_TYPE_ID:
            case WRIST_ULNAR_STYLE_ID:
            case WRIST_ULNAR_SURFACE_ID:
                return 603;
        }
        // default case: not found
        return -1;
    }

    /**
     * An ID outside the twenty gives "UnknownComponent" rather than an exception, matching the -1
     * that getComponentType returns for the same ID.
     */
    public String getComponentName(int fieldID) throws IllegalArgumentException
    {
        switch (fieldID)
        {
            case WRIST_RADIAL_STEM_SIZE_ID:
            case WRIST_RADIAL_STEM_LENGTH_ID:
            case WRIST_RADIAL_STEM_TYPE_ID:
            case WRIST_RADIAL_STEM_STYLE_ID:
            case WRIST_RADIAL_STEM_SURFACE_ID:
            case WRIST_RADIAL_BODY_SIZE_ID:
            case WRIST_RADIAL_BODY_LENGTH_ID:
            case WRIST_RADIAL_BODY_TYPE_ID:
            case WRIST_RADIAL_BODY_STYLE_ID:
            case WRIST_RADIAL_BODY_SURFACE_ID:
                return "WristRadial";

            case WRIST_CARPAL_SIZE_ID:
            case WRIST_CARPAL_LENGTH_ID:
            case WRIST_CARPAL_TYPE_ID:
            case WRIST_CARPAL_STYLE_ID:
            case WRIST_CARPAL_SURFACE_ID:
                return "WristCarpal";

            case WRIST_ULNAR_SIZE_ID:
            case WRIST_ULNAR_LENGTH_ID:
            case WRIST_ULNAR_TYPE_ID:
            case WRIST_ULNAR_STYLE_ID:
            case WRIST_ULNAR_SURFACE_ID:
                return "WristUlnar";
        }
        return "UnknownComponent";
    }
}
