// Stand-in for the maker's scheduler client library (its server can't be had): a surgeon known to the scheduler.
package com.pellarix.integrations.scheduler;

public class SchedulerSurgeon
{
    private final String mID;
    private final String mName;

    SchedulerSurgeon(String id, String name)
    {
        mID = id;
        mName = name;
    }

    public String getID()
    {
        return mID;
    }

    public String getName()
    {
        return mName;
    }
}
