package com.pellarix.os;

import com.pellarix.os.exception.OSNotImplementedException;

/**
 * Gives the {@link OS} of the running system.
 */
public final class OSFactory
{
    private static OS mCurrentOS;

    // ---- Init ----------------------------------------------

    private OSFactory()
    {
    }

    // ---- Methods -------------------------------------------

    /**
     * @return the operating system the program runs on
     * @throws OSNotImplementedException if that system is not supported
     */
    public static synchronized OS getCurrentOS() throws OSNotImplementedException
    {
        if (mCurrentOS == null)
        {
            String name = System.getProperty("os.name", "");
            if (name.startsWith("Linux"))
            {
                mCurrentOS = new OSLinux();
            }
            else if (name.startsWith("Windows"))
            {
                mCurrentOS = new OSWindows();
            }
            else
            {
                throw new OSNotImplementedException("Operating system <" + name + "> is not implemented");
            }
        }
        return mCurrentOS;
    }
}
