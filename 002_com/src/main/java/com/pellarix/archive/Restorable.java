package com.pellarix.archive;

import com.dranora.archive.ObjectRestoreStream;

import java.io.IOException;
import java.io.OptionalDataException;

/**
 * A non-transient object that can be restored from an <code>ObjectRestoreStream</code>.
 */
public interface Restorable {
	
	/**
	 * Reads this object's state back from the stream written by Storable.saveObjectArchiveData.
	 */
	public void restoreObjectArchiveData (ObjectRestoreStream stream)
	throws OptionalDataException, ClassNotFoundException, IOException;
	
	public void restoreToAction(Object action);

}
