package com.dranora.archive;

import com.pellarix.archive.MTLArchivable;

import java.io.IOException;
import java.io.OptionalDataException;

/**
 * <p>A Archivable provides restoring and saving capabilities
 * to an object. A Object that restores and saves an object from an
 * ObjectArchive is a Archivable.</p>
 * 
 * <p>A Archivable may also be versionable. This allows a restored Object
 * to version the archived representation of an object. This is useful
 * when implementing multiple versions of a Archivable object.</p>
 */
public interface Archivable extends MTLArchivable {
	/**
	 * @brief Restore the object from an ObjectRestoreStream
	 * @param restore the stream to restore from
	 * @throws OptionalDataException thrown if the data is optional
	 * @throws ClassNotFoundException thrown if the class is nonexistent (in path)
	 * @throws IOException thrown on IO exception
	 */
	@Deprecated
	public void restoreObjectArchive(ObjectRestoreStream restore) throws OptionalDataException, ClassNotFoundException, IOException;
	
	/**
	 * @brief Save data to an archive stream.
	 * @param save the ObjectArchiveStream to save to
	 * @throws IOException thrown on IO exception
	 * @throws ClassNotFoundException thrown if the class is nonexistent (in path)
	 */
	public void saveObjectArchive(ObjectArchiveStream save) throws IOException, ClassNotFoundException;
}
