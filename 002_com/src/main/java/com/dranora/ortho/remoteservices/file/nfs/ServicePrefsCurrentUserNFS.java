package com.dranora.ortho.remoteservices.file.nfs;

import com.dranora.ortho.env.Environment;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * NFS file implementation for managing user preference data.
 *
 */
public class ServicePrefsCurrentUserNFS extends ServiceStreamNFSOld {
	/**
	 * Create the object input stream from file.
	 * @return <code>ObjectInputStream</code> to file
	 */
	public ObjectInputStream inObjectStream() throws IOException {
		FileInputStream in = new FileInputStream(getFile());
		try {
			return new ObjectInputStream(in);
		} catch (IOException e) {
			in.close();
			throw e;
		}
	}

	/**
	 * Create the object output stream from file.
	 * @return <code>ObjectOutputStream</code> to file
	 */
	public ObjectOutputStream outObjectStream() throws IOException {
		return new ObjectOutputStream(new FileOutputStream(getFile()));
	}

	/**
	 * Get the file name associated with this service
	 * implementation.
	 * @return a <code>String</code> value regarding the file name
	 */
	public String getFileName() {
		return "OV_" + Environment.getAPI().getCurrentUserFileName() + ".prf";
	}
}
