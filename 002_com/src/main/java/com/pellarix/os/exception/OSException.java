package com.pellarix.os.exception;

/**
 * Base of the exceptions thrown by the operating system access.
 */
public class OSException extends Exception
{
    private static final long serialVersionUID = 1L;

    public OSException(String message)
    {
        super(message);
    }

    public OSException(String message, Throwable cause)
    {
        super(message, cause);
    }

    /**
     * @return the message of this exception, followed by the message of its cause if there is one
     */
    public String getExceptionMessage()
    {
        String message = getMessage();
        if (getCause() != null)
        {
            message += " (" + getCause() + ")";
        }
        return message;
    }
}
