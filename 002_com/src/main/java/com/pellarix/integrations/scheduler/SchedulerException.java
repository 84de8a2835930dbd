// Stand-in for the maker's scheduler client library (its server can't be had): a failed scheduler operation.
package com.pellarix.integrations.scheduler;

public class SchedulerException extends Exception
{
    public SchedulerException(String message)
    {
        super(message);
    }

    public SchedulerException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
