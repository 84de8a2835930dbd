package com.pellarix.thread;

import com.pellarix.common.env.Signature;

/**
 * Makes {@link MTLTask}s.
 */
public final class MTLTaskFactory
{
    // ---- Init ----------------------------------------------

    private MTLTaskFactory()
    {
    }

    // ---- Methods -------------------------------------------

    /**
     * Make a task
     * @param runnable  the job to run
     * @param signature names the job, used for its thread and in logs
     * @param duration  DEFAULT for a job that ends by itself, INFINITE for one running until cancelled
     * @param priority  DEFAULT for normal priority, LOW for a background job
     * @return the task, ready to be added to the {@link MTLTaskManager}
     */
    public static MTLTask makeTask(Runnable runnable, Signature signature,
                                   MTLTask.Value duration, MTLTask.Value priority)
    {
        if (runnable == null)
        {
            throw new NullPointerException("Task runnable is null");
        }
        return new MTLTask(runnable, signature, duration, priority);
    }
}
