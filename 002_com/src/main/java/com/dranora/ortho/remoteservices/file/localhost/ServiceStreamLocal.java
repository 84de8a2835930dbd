package com.dranora.ortho.remoteservices.file.localhost;

import com.dranora.ortho.remoteservices.file.RemoteServiceUtilFile;
import com.dranora.ortho.remoteservices.file.ServiceStreamFile;

import java.io.File;

/**
 * Abstract base implementation for locally-hosted streams
 *
 */
public abstract class ServiceStreamLocal extends ServiceStreamFile {

    /** <code>int</code> indication to place the stream at
     * an application-specific level.
     */
    public static final int APPLICATION_FILE = 1;

    /** <code>int</code> indication to place the stream at
     * a user-specific level.
     */
    public static final int USER_FILE = 2;

    /**
     * Get the location of the folder in which the hosted stream
     * is contained.
     * @return a <code>File</code> representing the hosting folder
     */
    protected File getFolder() {
        return RemoteServiceUtilFile.getLocalStore(null, null, appendBuildName());
    }

    /**
     * Determine if the build name is appended to the end of the
     * file store path.
     * @return <code>boolean</code> true if build subfolder is
     * appended; otherwise false
     */
    protected boolean appendBuildName() { return true; }

}
