package com.pellarix.common.env;

/**
 * Identifies a job or a log source by a name and a description.
 */
public final class Signature implements MTLIdentifier
{
    // ---- Local Members -------------------------------------

    private final String mName;
    private final String mDescription;

    // ---- Init ----------------------------------------------

    private Signature(String name, String description)
    {
        mName = name;
        mDescription = description;
    }

    /**
     * Create a new signature
     * @param name        short name identifying the job
     * @param description description of what the job does
     * @return the new signature
     */
    public static Signature createSignature(String name, String description)
    {
        return new Signature(name, description);
    }

    // ---- Methods -------------------------------------------

    @Override
    public String getIDName()
    {
        return mName;
    }

    @Override
    public String getIDDescription()
    {
        return mDescription;
    }

    @Override
    public String toString()
    {
        return mName;
    }
}
