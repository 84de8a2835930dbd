/*
 * Opens the shared preferences file through object streams on getFile(). When getFile() yields
 * null and the file stream constructor throws NullPointerException, it falls back to the
 * superclass object stream.
 */
package com.dranora.ortho.remoteservices.file.localhost;

import com.dranora.ortho.remoteservices.RSServiceType;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * One shared "DranoRa.prf" for all users, read and written as serialized objects.
 */
public class ServicePrefsGeneralLocal extends ServiceStreamLocal {
	public RSServiceType getServiceType() {
		return RSServiceType.PREFERENCES;	
	}

	@Override
	public ObjectInputStream inObjectStream() throws IOException {
		try {
			FileInputStream in = new FileInputStream(getFile());
			try {
				return new ObjectInputStream(in);
			}
			catch (IOException e) {
				// Closes the file stream when reading the serialization header fails, so the
				// handle is not left open, and then rethrows the IOException.
				in.close();
				throw e;
			}
		}
		catch (NullPointerException e) {
			return super.inObjectStream();
		}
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
		return "DranoRa.prf";
	}
	
}
