// Stand-in for the maker's scheduler client library (its server can't be had): gives the scheduler kept in
// the folder named by the system property "scheduler.folder".
package com.pellarix.integrations.scheduler;

import java.io.File;

public final class SchedulerFactory
{
    /** The system property naming the scheduler's folder. */
    public static final String FOLDER_PROPERTY = "scheduler.folder";

    /** No scheduler: every operation fails. */
    public static final Scheduler NO_SCHEDULER = new Scheduler(null);

    private static Scheduler sScheduler;

    private SchedulerFactory()
    {
    }

    public static synchronized Scheduler getInstance()
    {
        if (sScheduler == null)
        {
            String folder = System.getProperty(FOLDER_PROPERTY);
            sScheduler = folder == null ? NO_SCHEDULER : new Scheduler(new File(folder));
        }
        return sScheduler;
    }

    public static synchronized void reset()
    {
        sScheduler = null;
    }
}
