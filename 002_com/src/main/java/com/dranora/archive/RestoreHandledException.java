package com.dranora.archive;

/** This class holds the same information as {@link RestoreException} but is used to flag that the issue
 * does not need to be reported
 */

public class RestoreHandledException extends RestoreException {

    public RestoreHandledException(String logMessage, String displayMessage) {
        // Both the two-argument and three-argument forms force reporting off.
        super(logMessage, displayMessage, false, false);
    }

    public RestoreHandledException(String logMessage, String displayMessage, boolean deletePrompt) {
        super(logMessage, displayMessage, deletePrompt, false);
    }

    public RestoreHandledException(String logMessage, String displayMessage, boolean deletePrompt, boolean reportException) {
        super(logMessage, displayMessage, deletePrompt, reportException);
    }

}
