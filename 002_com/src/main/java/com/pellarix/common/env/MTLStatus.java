package com.pellarix.common.env;

/**
 * The states a job or transfer passes through, from not started to finished,
 * cancelled or crashed.
 */
public enum MTLStatus
{
    NOT_STARTED,
    READY,
    ACTIVE,
    SENDING,
    SENT,
    RECEIVING,
    RECEIVED,
    STOPPING,
    FINISHED,
    CANCELLED,
    CRASHED
}
