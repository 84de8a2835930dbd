// Stand-in for the maker's server-side connectivity library (not obtainable): a problem met while
// answering a request.
package com.pellarix.rdr.mediator.problem;

public class RequestProblem
{
    /** The request could not reach its source (bad settings, peer not answering). */
    public static final long NO_SOURCE = 1;
    /** The source did not answer the request. */
    public static final long REQUEST_FAILED = 2;

    private final long mErrorCode;
    private final String mMessage;

    public RequestProblem(long errorCode, String message)
    {
        mErrorCode = errorCode;
        mMessage = message;
    }

    public String getLoggableMessages()
    {
        return "Error " + mErrorCode + ": " + mMessage;
    }

    public Long getErrorCode()
    {
        return mErrorCode;
    }
}
