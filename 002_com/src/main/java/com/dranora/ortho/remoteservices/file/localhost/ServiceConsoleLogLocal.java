/*
 * Writes the console log through byte or object output streams on the file from getFile(). When
 * that file is null and the stream constructor throws NullPointerException, it falls back to the
 * superclass stream. Reading is not supported, so both input methods return null.
 */
package com.dranora.ortho.remoteservices.file.localhost;

import com.dranora.ortho.remoteservices.RSServiceType;
import com.dranora.ortho.remoteservices.file.RemoteResourceFile;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

public class ServiceConsoleLogLocal extends ServiceStreamLocal {
	public RSServiceType getServiceType() {
		return RSServiceType.LOGGING;	
	}

	@Override
	public InputStream inStream() throws IOException {
		// Not needed for Console Log
		return null;
	}

	@Override
	public OutputStream outStream() throws IOException {
		try {
			return new FileOutputStream(getFile());
		}
		catch (NullPointerException e) {
			return super.outStream();
		}
	}

	@Override
	public ObjectInputStream inObjectStream() throws IOException {
		// Not needed for Console Log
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

	public String getFileName() {
		// The Logs folder is carried inside the returned name, joined with FOLDER_SEPARATOR,
		// rather than passed as a separate folder argument.
		return "Logs" + RemoteResourceFile.FOLDER_SEPARATOR + "console.txt";
	}

}
