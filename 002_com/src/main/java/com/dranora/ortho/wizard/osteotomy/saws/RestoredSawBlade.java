package com.dranora.ortho.wizard.osteotomy.saws;

import com.dranora.archive.ObjectRestoreStream;

import java.io.IOException;
import java.io.OptionalDataException;

public class RestoredSawBlade extends AbstractSawBlade{
	/*
	 * Template values instantiated as a placeholder for a subsequent restoreFrom call to
	 * ObjectRestoreStream.restoreObjectArchiveData() to fill in
	 */
	public RestoredSawBlade() {
		// Both fields start at zero and keep that value if the archive lacks tag 8901 or 8902.
		super(0.0d, 0.0d);
	}
	
	public static SawBlade restoreSawBlade (ObjectRestoreStream restore) throws OptionalDataException, ClassNotFoundException, IOException{
		// The cast assumes the restored object is a SawBlade.
		return (SawBlade)restore.restoreObjectReference(new RestoredSawBlade());
	}
}
