package com.dranora.ortho.remoteservices.file.nfs;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * NFS file implementation for managing general preference data.
 *
 */
public class ServicePrefsGeneralNFS extends ServiceStreamNFSOld {

	/**
	 * Create the object input stream from file.
	 * @return <code>ObjectInputStream</code> to file
	 */
	public ObjectInputStream inObjectStream() throws IOException {
		try {
			FileInputStream fis = new FileInputStream(getFile());
			try {
				return new ObjectInputStream(fis);
			} catch (IOException ioe) {
				fis.close();
				throw ioe;
			}
		} catch (NullPointerException npe) {
			return super.inObjectStream();
		}
	}

	/**
	 * Create the object output stream from file.
	 * @return <code>ObjectOutputStream</code> to file
	 */
	public ObjectOutputStream outObjectStream() throws IOException {
		try {
			return new ObjectOutputStream(new FileOutputStream(getFile()));
		} catch (NullPointerException npe) {
			return super.outObjectStream();
		}
	}

	/**
	 * Get the file name associated with this service
	 * implementation.
	 * @return a <code>String</code> value regarding the file name
	 */
	public String getFileName() {
		return "DranoRa.prf";
	}
}
