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
     * The radial stem and radial body IDs (2900-2914) share type 601, the carpal IDs map to 602
     * and the ulnar IDs to 603. An unknown ID returns -1 rather than throwing.
     */
    public int getComponentType(int fieldID) throws IllegalArgumentException
    {
        switch (fieldID)
        {
            case 2900:
            case 2901:
            case 2902:
            case 2903:
            case 2904:
            case 2910:
            case 2911:
            case 2912:
            case 2913:
            case 2914:
                return 601;

            case 2920:
            case 2921:
            case 2922:
            case 2923:
            case 2924:
                return 602;

            case 2930:
            case 2931:
            case 2932:
            case 2933:
            case 2934:
                return 603;
        }
        // default case: not found
        return -1;
    }

    /**
     * Uses the same grouping as getComponentType, so the two methods must change together. An
     * unknown ID yields "UnknownComponent" instead of an exception.
     */
    public String getComponentName(int fieldID) throws IllegalArgumentException
    {
        switch (fieldID)
        {
            case 2900:
            case 2901:
            case 2902:
            case 2903:
            case 2904:
            case 2910:
            case 2911:
            case 2912:
            case 2913:
            case 2914:
                return "WristRadial";

            case 2920:
            case 2921:
            case 2922:
            case 2923:
            case 2924:
                return "WristCarpal";

            case 2930:
            case 2931:
            case 2932:
            case 2933:
            case 2934:
                return "WristUlnar";
        }
        return "UnknownComponent";
    }
}
