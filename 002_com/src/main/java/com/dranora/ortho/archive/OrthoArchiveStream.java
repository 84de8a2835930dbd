/*
 * Archive output stream with a save flag, false until setSave is called. It passes record traces
 * to the shared debug printer only while the feature manager reports that archive debugging is on.
 */
package com.dranora.ortho.archive;

import com.dranora.archive.ObjectArchiveStream;
import com.dranora.ortho.feature.OVFeatureManager;

import java.io.IOException;
import java.io.OutputStream;

public class OrthoArchiveStream extends ObjectArchiveStream {
	private boolean mSave = false;
	public OrthoArchiveStream(OutputStream outputStream) throws IOException {
		super(outputStream);
	}

	public void setSave(boolean save) {
		mSave = save;
	}
	public boolean isSave() {
		return (mSave);
	}
	@Override public void dbgDisplay(int theClassID, int theTypeID) {
		if (OVFeatureManager.debugArchive()) {
			OrthoArchiveDebug.dbgDisplay(theClassID, theTypeID);
		}
	}

}
