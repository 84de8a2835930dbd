package com.dranora.env;

import java.io.PrintStream;

/**
 * Exception with no stack trace output, thrown to notify the app to exit if
 * running as an applet.
 */
public class OVAppletKillException extends RuntimeException
{
    /**
     * Creates an exception with given message.
     *
     * @param message Message to indicate exception occured.
     */
    public OVAppletKillException(String message)
    {
        // The message is kept only for getMessage(); printing the stack trace to a PrintStream
        // prints nothing.
        super(message);
    }

    /**
     * Creates an exception with no message.
     */
    public OVAppletKillException()
    {
        // Passing null means getMessage() returns null.
        this(null);
    }

    /**
     * Overridden so that no stack trace is printed.
     *
     * @param s Print stream to print trace to
     */
    public void printStackTrace(PrintStream s)
    {
    }
}
