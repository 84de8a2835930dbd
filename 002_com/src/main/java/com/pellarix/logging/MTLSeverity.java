package com.pellarix.logging;

/**
 * How serious a logged message is.
 */
public enum MTLSeverity
{
    INFO,
    WARNING,
    ERROR
}
