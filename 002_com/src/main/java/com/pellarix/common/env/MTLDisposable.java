package com.pellarix.common.env;

/**
 * An object holding references or resources that must be released explicitly
 * once it is no longer used.
 */
public interface MTLDisposable
{
    /**
     * Releases all references and resources held by this object.
     * The object may not be used after it has been disposed.
     */
    void dispose();
}
