// Stand-in for the maker's scheduler client library (its server can't be had): a part (implant) of a plan
// and how many of it.
package com.pellarix.integrations.scheduler;

public class SchedulerPart
{
    private final String mPartNumber;
    private final String mDescription;
    private int mQuantity = 1;

    public SchedulerPart(String partNumber, String description)
    {
        mPartNumber = partNumber;
        mDescription = description;
    }

    public void incrementQuantity()
    {
        mQuantity++;
    }

    String describe()
    {
        return mQuantity + " x " + mPartNumber + " " + mDescription;
    }
}
