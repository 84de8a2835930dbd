// Stand-in for the maker's scheduler client library (its server can't be had): a surgical case of a surgeon.
package com.pellarix.integrations.scheduler;

public class SchedulerCase
{
    private final SchedulerSurgeon mSurgeon;
    private final String mID;
    private final Long mSurgeryDate;

    SchedulerCase(SchedulerSurgeon surgeon, String id, Long surgeryDate)
    {
        mSurgeon = surgeon;
        mID = id;
        mSurgeryDate = surgeryDate;
    }

    SchedulerSurgeon getSurgeon()
    {
        return mSurgeon;
    }

    public String getID()
    {
        return mID;
    }

    /** The date of the surgery in milliseconds since 1970. */
    public Long getSurgeryDate()
    {
        return mSurgeryDate;
    }
}
