package com.dranora.ortho.remoteservices;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;

/**
 * Stream service spec for a single file: plain and object streams for reading and writing, plus
 * name, existence check and delete.
 */
public interface ServiceSpecStream extends ServiceSpec {

	/**
	 * Returns the input stream for this spec.
	 * Used to read the file contents.
	 * @return the input stream for this spec.
	 * @throws IOException
	 */
	public InputStream inStream() throws IOException;
	/**
	 * Returns the object input stream for this spec.
	 * Used to read the file contents.
	 * @return the object input stream for this spec.
	 * @throws IOException
	 */
	public ObjectInputStream inObjectStream() throws IOException;
	/**
	 * Returns the ouput stream for this spec.
	 * Used to write the file contents.
	 * @return the output stream for this spec.
	 * @throws IOException
	 */
	public OutputStream outStream() throws IOException;
	/**
	 * Returns the object output stream for this spec.
	 * Used to write the file contents.
	 * @return the object output stream for this spec.
	 * @throws IOException
	 */
	public ObjectOutputStream outObjectStream() throws IOException;
	/**
	 * Returns the file name.
	 * @return the file name.
	 */
	public String getFileName();
	/**
	 * Deletes the file(s).
	 */
	public void delete();
	/**
	 * Check of existence of the appropriate stream.
	 * @return true if file (for the stream) exists, otherwise false.
	 */
	public boolean exists();

	/**
	 * Unlike the other specs, makeResource takes no parent folder; the resource is created only
	 * when makeExist is true.
	 */
	RemoteResource makeResource( String fileName,
			boolean makeExist ) throws MalformedURLException;
}
