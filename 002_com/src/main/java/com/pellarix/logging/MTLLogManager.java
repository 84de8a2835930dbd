package com.pellarix.logging;

/**
 * Holds the log the library writes to. The program sets its own log with
 * {@link #setDefaultLog(MTLLog)}; until then the library has no log.
 */
public final class MTLLogManager
{
    private static MTLLogManager mInstance;

    // ---- Local Members -------------------------------------

    private volatile MTLLog mDefaultLog;

    // ---- Init ----------------------------------------------

    private MTLLogManager()
    {
    }

    /**
     * @return the log manager; every call returns the same one
     */
    public static synchronized MTLLogManager createLogManager()
    {
        if (mInstance == null)
        {
            mInstance = new MTLLogManager();
        }
        return mInstance;
    }

    // ---- Methods -------------------------------------------

    /**
     * @param log the log the library writes to from now on
     */
    public void setDefaultLog(MTLLog log)
    {
        mDefaultLog = log;
    }

    /**
     * @return the log set by {@link #setDefaultLog(MTLLog)}, or null if none is set
     */
    public MTLLog getDefaultLog()
    {
        return mDefaultLog;
    }
}
