package com.dranora.archive;

/**
 * Exception thrown when an error occurs during a restore operation
 *
 */
public class RestoreException extends RuntimeException {

    // Message that is displayed to the user.
    private String mDisplaymessage = null;

    // Is the delete project dialog to show or not.
    private boolean mDeletePrompt = false;

    // should the exception be reported
    private boolean mReportException = true;

    /**
     * @param logMessage The message returned by getLogMessage
     * @param displayMessage The message displayed to the user
     */
    public RestoreException(String logMessage, String displayMessage) {
        // The defaults are no delete prompt and the exception is reported.
        this(logMessage, displayMessage, false, true);
    }

    /**
     * Constructor which allows to optionally show the delete project dialog after opening the error message.
     * @param logMessage
     * @param displayMessage
     * @param deletePrompt
     */
    public RestoreException(String logMessage, String displayMessage, boolean deletePrompt) {
        // The exception is still reported. Only the delete prompt is set here.
        this(logMessage, displayMessage, deletePrompt, true);
    }

    /**
     * Full constructor
     * @param logMessage
     * @param displayMessage
     * @param deletePrompt
     * @param reportException
     */
    public RestoreException(String logMessage, String displayMessage, boolean deletePrompt, boolean reportException) {
        // The log message becomes the Throwable message, which is why getLogMessage returns
        // getMessage(). This is unchecked, so callers need not declare it.
        super(logMessage);
        mDisplaymessage = displayMessage;
        mDeletePrompt = deletePrompt;
        mReportException = reportException;
    }

    /**
     * Return error message that should be displayed.
     * @return mDisplaymessage
     */
    public String getDisplayMessage() {
        // Returns whatever was passed in, including null.
        return mDisplaymessage;
    }

    /**
     * Should the delete project dialog be shown.
     * @return mDeletePrompt
     */
    public boolean showDeleteDialog() {
        return mDeletePrompt;
    }

    /**
     * @return The error message explaining why we couldn't restore the archive.
     */
    public String getLogMessage() {
        return getMessage();
    }

    /**
     * @return false if the exception should not be reported, true otherwise
     */
    public boolean reportException() {
        return mReportException;
    }
}
