/*
 * Handles the arguments log as a plain file named arguments.txt in a "Logs" local store, offering
 * byte input, byte output and object output streams on it. Each stream method gets the file from
 * getFile(), which asks RemoteServiceUtilFile for the store location and passes the flag from
 * appendBuildName(). When getFile() yields null, the file stream constructor throws
 * NullPointerException, and the method falls back to the superclass stream. Object input is not
 * offered and returns null.
 */
package com.dranora.ortho.remoteservices.file.localhost;

import com.dranora.ortho.remoteservices.RSServiceType;
import com.dranora.ortho.remoteservices.file.RemoteServiceUtilFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

public class ServiceArgumentsLogLocal extends ServiceStreamLocal {
	public RSServiceType getServiceType() {
		return RSServiceType.DEFAULT;	
	}

	@Override
	public InputStream inStream() throws IOException {
		try {
			return new FileInputStream(getFile());
		}
		catch (NullPointerException e) {
			return super.inStream();
		}
	}

	@Override
	public OutputStream outStream() throws IOException {
		try {
			// FileOutputStream opens without append, so each call truncates any earlier arguments
			// log.
			return new FileOutputStream(getFile());
		}
		catch (NullPointerException e) {
			return super.outStream();
		}
	}

	@Override
	public ObjectInputStream inObjectStream() throws IOException {
		// Not needed for Arguments Log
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
        return RemoteServiceUtilFile.getLocalStore(getFileName(), "Logs", appendBuildName(), false);
    }

	public String getFileName() {
		return "arguments.txt";
	}

    @Override
    protected boolean appendBuildName() {
        return true;
    }
}
