/*
 * Stores the current user's preferences as serialized objects in OV_ plus the user file name plus
 * .prf, read and written through object streams on getFile().
 */
package com.dranora.ortho.remoteservices.file.localhost;

import com.dranora.ortho.env.Environment;
import com.dranora.ortho.remoteservices.RSServiceType;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class ServicePrefsCurrentUserLocal extends ServiceStreamLocal {
	public RSServiceType getServiceType() {
		return RSServiceType.PREFERENCES;	
	}

	@Override
	public ObjectInputStream inObjectStream() throws IOException {
		// If the ObjectInputStream constructor fails, for example on an empty or non-serialized
		// file, the file stream is closed. Any failure while closing is attached to the original
		// exception as suppressed, and the original is rethrown.
		FileInputStream fis = new FileInputStream(getFile());
		try {
			return new ObjectInputStream(fis);
		} catch (IOException e) {
			try {
				fis.close();
			} catch (IOException ce) {
				e.addSuppressed(ce);
			}
			throw e;
		}
	}

	@Override
	public ObjectOutputStream outObjectStream() throws IOException {
		return new ObjectOutputStream(new FileOutputStream(getFile()));
	}

	public String getFileName() {
		return "OV_" + Environment.getAPI().getCurrentUserFileName() + ".prf";
	}

	protected int getFileType() {
		return 1;
	}
}
