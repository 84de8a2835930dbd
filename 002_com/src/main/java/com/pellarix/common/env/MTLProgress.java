package com.pellarix.common.env;

/**
 * The progress of a job: its status and how many of its parts are done.
 */
public interface MTLProgress
{
    /**
     * @return the current status of the job
     */
    MTLStatus getStatus();

    /**
     * @return a progress that does not change any more, holding the current values
     */
    MTLProgress getSnapshot();

    /**
     * @return the number of parts done so far
     */
    int getCurrentParts();

    /**
     * @return the number of parts in total
     */
    int getTotalParts();
}
