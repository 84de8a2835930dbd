/*
 * Writes the startup log to console.txt through byte or object output streams. When getFile()
 * returns null and the file stream constructor throws NullPointerException, it falls back to the
 * superclass stream. Both input methods return null, so the log is not read back here. getFile()
 * asks RemoteServiceUtilFile for the file with a null folder argument and build-name appending
 * off, unlike the arguments log, which uses the Logs folder with appending on.
 */
package com.dranora.ortho.remoteservices.file.localhost;

import com.dranora.ortho.remoteservices.RSServiceType;
import com.dranora.ortho.remoteservices.file.RemoteServiceUtilFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

public class ServiceStartupLogLocal extends ServiceStreamLocal {
    public RSServiceType getServiceType() {
        return RSServiceType.LOGGING;
    }

    @Override
    public InputStream inStream() throws IOException {
        // Not needed for Startup Log
        return null;
    }

    @Override
    public OutputStream outStream() throws IOException {
        try {
            // Each call opens a new FileOutputStream, which truncates any existing startup log.
            return new FileOutputStream(getFile());
        }
        catch (NullPointerException e) {
            return super.outStream();
        }
    }

    @Override
    public ObjectInputStream inObjectStream() throws IOException {
        // Not needed for Startup Log
        return null;
    }

    @Override
    public ObjectOutputStream outObjectStream() throws IOException {
        try {
            return new ObjectOutputStream(new FileOutputStream(getFile()));
        }
        catch (NullPointerException e) {
            return super.outObjectStream();
        }
    }

    @Override
    protected File getFile() {
        return RemoteServiceUtilFile.getLocalStore(getFileName(), null, appendBuildName(), false);
    }

    public String getFileName() {
        return "console.txt";
    }

    @Override
    protected boolean appendBuildName() {
        return false;
    }
}
