package com.dranora.integrations.imagestitch;

import com.dranora.ortho.env.lang.I18NString;

/**
 * Exception thrown when image stitching has a problem.
 */
public class ImageStitcherException extends Exception
{
    /**
     * The localized string for messages, tooltips etc.
     */
    I18NString mUserMessage;

    /**
     * Constructs the exception with a user message.
     * 
     * @param reason The core reason string.
     * @param userMessage The localized user message.
     */
    public ImageStitcherException(String reason, I18NString userMessage)
    {
        super(reason);
        // Stored as passed, with no null check, and returned unchanged by getUserMessage.
        mUserMessage = userMessage;
    }

    /**
     * Constructs the exception with a user message.
     * 
     * @param reason The core reason string.
     * @param cause The original exception.
     * @param userMessage The localized user message.
     */
    public ImageStitcherException(String reason, Throwable cause, I18NString userMessage)
    {
        // The cause is kept so getCause and the stack trace show the underlying failure.
        super(reason, cause);
        mUserMessage = userMessage;
    }

    /**
     * Returns the user message.
     * 
     * @return The user message as given to the constructor.
     */
    public I18NString getUserMessage()
    {
        // May be null if the constructor was given null.
        return mUserMessage;
    }
}
