// Stand-in for the maker's scheduler client library (its server can't be had): the side of the body a plan is for.
package com.pellarix.integrations.scheduler;

public enum SchedulerBodySide
{
    UNKNOWN, LEFT_SIDE, RIGHT_SIDE, BILATERAL
}
