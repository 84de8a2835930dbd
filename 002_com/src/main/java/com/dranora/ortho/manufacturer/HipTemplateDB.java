package com.dranora.ortho.manufacturer;

import com.dranora.templatedb.MfrTemplateLib;

/**
 * Hip template database that maps its field IDs to prosthesis components.
 */
public abstract class HipTemplateDB extends MfrTemplateDB
{
    /**
     * @param p   The product that describes this prosthesis
     * @param lib the library to read manufacturer data from
     */
    public HipTemplateDB(Product p, MfrTemplateLib lib)
    {
        super(p, lib);
    }

    public HipTemplateDB()
    {
    }

    /**
     * Get the typeID of the ProthesisComponent that the field is part of, given one of the
     * fields from this database.
     *
     * @param fieldID the unique identifier for the database field to query
     * @return typeID the unique identifier for the prosthesis component
     */
    @Override
    public int getComponentType(int fieldID) throws IllegalArgumentException
    {
        // 101 = head, 1 = stem and 102 = femoral plug. HipStemTemplate looks up records with types
        // 1 and 101. Keep these cases in step with getComponentName.
        int typeID = -1;

        switch (fieldID)
        {
            case SHELL_SOCKET_ID:
            case HEAD_LENGTH_ID:
            {
                typeID = 101;
                break;
            }
            case STEM_DIAM_ID:
            case STEM_OFFS_ID:
            case HIP_STEM_LENGTH_ID:
            case STEM_TYPE_ID:
            {
                typeID = 1;
                break;
            }
            case PLUG_DIAM_ID:
            {
                typeID = 102;
                break;
            }
            // Unknown fields return -1 rather than throwing.
            default:
            {
                typeID = -1;
            }
        }
        return typeID;
    }

    /**
     * Get the name of the ProthesisComponent that the field is part of, given one of the
     * fields from this database.
     *
     * @param fieldID the unique identifier for the database field to query
     * @return the name of the component
     */
    @Override
    public String getComponentName(int fieldID)
            throws IllegalArgumentException
    {
        // Unknown fields get this name rather than an exception.
        String name = "UnknownComponent";

        switch (fieldID)
        {
            case SHELL_SOCKET_ID:
            case HEAD_LENGTH_ID:
            {
                name = "Head";
                break;
            }
            case STEM_DIAM_ID:
            case STEM_OFFS_ID:
            case HIP_STEM_LENGTH_ID:
            case STEM_TYPE_ID:
            {
                name = "Stem";
                break;
            }
            case PLUG_DIAM_ID:
            {
                name = "FemoralPlug";
                break;
            }
        }

        return name;
    }
}
