/*
 * Restore stream whose debug flag, off by default, gates both record traces and the warning logged
 * before an object is skipped. Errors reported by the base stream go to the application log.
 */
package com.dranora.ortho.archive;

import com.dranora.archive.ObjectRestoreStream;
import com.dranora.ortho.env.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OptionalDataException;

public class OrthoRestoreStream extends ObjectRestoreStream {
	private boolean mDebug = false;
	private boolean mSave = false;
	public OrthoRestoreStream(InputStream inputStream) throws IOException {
		super(inputStream);
	}

	public void setDebug(boolean debug) {
		mDebug = debug;
	}
	public void setSave(boolean save) {
		mSave = save;
	}
	public boolean isSave() {
		return (mSave);
	}
	@Override public void dbgDisplay(int theClassID, int theTypeID) {
		if (mDebug) {
			OrthoArchiveDebug.dbgDisplay(theClassID, theTypeID);
		}
	}
	/**
	 * Logs the current record's class ID and the skipped ID only when debug and warn are both set,
	 * then always delegates, so skipping happens whatever the flags are.
	 */
	@Override  public void skipObject(int classID, boolean warn) throws IOException, OptionalDataException, ClassNotFoundException {
		if (mDebug && warn) {
			Log.reportError("OrthoRestoreStream.skipObject(), Skipping item:  " + this.getClassID()+ ", " + classID);
		}
		super.skipObject(classID, warn);
	}

	@Override protected void reportError(String message) {
		Log.reportError(message);
	}

}
