package com.pellarix.os.exception;

/**
 * Thrown when the running operating system, or one of its functions, is not supported.
 */
public class OSNotImplementedException extends OSException
{
    private static final long serialVersionUID = 1L;

    public OSNotImplementedException(String message)
    {
        super(message);
    }
}
