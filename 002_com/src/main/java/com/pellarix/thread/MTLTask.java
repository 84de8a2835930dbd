package com.pellarix.thread;

import com.pellarix.common.env.Signature;

/**
 * A job for the {@link MTLTaskManager}: a runnable with a signature naming it,
 * its expected run time and its priority. Tasks are made by {@link MTLTaskFactory};
 * one task may be added again after it has ended or been cancelled.
 */
public final class MTLTask
{
    /**
     * Run time and priority settings of a task. For the run time, DEFAULT is a
     * job that ends by itself and INFINITE one that runs until cancelled; for
     * the priority, DEFAULT is normal and LOW below normal.
     */
    public enum Value
    {
        DEFAULT,
        INFINITE,
        LOW
    }

    // ---- Local Members -------------------------------------

    private final Runnable mRunnable;
    private final Signature mSignature;
    private final Value mDuration;
    private final Value mPriority;

    // ---- Init ----------------------------------------------

    MTLTask(Runnable runnable, Signature signature, Value duration, Value priority)
    {
        mRunnable = runnable;
        mSignature = signature;
        mDuration = duration;
        mPriority = priority;
    }

    // ---- Methods -------------------------------------------

    Runnable getRunnable()
    {
        return mRunnable;
    }

    Signature getSignature()
    {
        return mSignature;
    }

    Value getDuration()
    {
        return mDuration;
    }

    Value getPriority()
    {
        return mPriority;
    }

    @Override
    public String toString()
    {
        return (mSignature != null) ? mSignature.getIDName() : super.toString();
    }
}
