package com.pellarix.os.exception;

/**
 * Thrown when an operating system command could not be run, failed, or did
 * not give the value asked for.
 */
public class OSCommandException extends OSException
{
    private static final long serialVersionUID = 1L;

    public OSCommandException(String message)
    {
        super(message);
    }

    public OSCommandException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
