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

    /**
     * Stem fields map to component 203 and head fields to 204. Unknown fields return -1 instead of
     * throwing.
     */
    public int getComponentType (int fieldID)
        throws IllegalArgumentException
    {
        switch (fieldID)
        {
        // humeral stem fields
        case 2403:
        case 2404:
        case 2405:
        case 2406:
        case 2407:
            return 203;

        // shoulder head fields
        case 2450:
        case 2451:
        case 2452:
        case 2453:
            return 204;

        }
        return -1;
    }

    /**
     * Field groups must match getComponentType. Unknown fields are named "UnknownComponent".
     */
    public String getComponentName(int fieldID)
        throws IllegalArgumentException
    {
        String name = "UnknownComponent";
        switch (fieldID)
        {
        case 2403:
        case 2404:
        case 2405:
        case 2406:
        case 2407:
            name = "HumeralStem";
            break;

        case 2450:
        case 2451:
        case 2452:
        case 2453:
            name = "ShoulderHead";
            break;
        }
        return name;
    }
}
