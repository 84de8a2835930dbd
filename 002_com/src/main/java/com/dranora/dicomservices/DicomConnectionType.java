/*
 * Describes which of three services a DICOM connection supports: local, query and store. Two
 * shared presets cover local-only support and no support. The no-argument constructor enables all
 * three, and instances compare by their three flags.
 */
package com.dranora.dicomservices;

public class DicomConnectionType
{
	public static final DicomConnectionType TYPE_LOCAL_ONLY = new DicomConnectionType(true, false, false);
	public static final DicomConnectionType TYPE_NONE = new DicomConnectionType(false, false, false);

	private boolean mSupportsLocal;
	private boolean mSupportsQuery;
	private boolean mSupportsStore;

	public DicomConnectionType(boolean supportsLocal, boolean supportsQuery,
		boolean supportsStore) {
		mSupportsLocal = supportsLocal;
		mSupportsQuery = supportsQuery;
		mSupportsStore = supportsStore;
	}

	public DicomConnectionType() {
		this(true, true, true);
	}

	public boolean canDoLocal() {
		return mSupportsLocal;
	}

	public boolean canBeQueried() {
		return mSupportsQuery;
	}

	public boolean canDoStore() {
		return mSupportsStore;
	}

	@Override
	public final boolean equals(Object o) {
		boolean equals = false;

		if (o != null && o instanceof DicomConnectionType && o.getClass().equals(getClass())) {
			DicomConnectionType oType = (DicomConnectionType)o;

			if (mSupportsLocal == oType.mSupportsLocal
				&& mSupportsQuery == oType.mSupportsQuery
				&& mSupportsStore == oType.mSupportsStore) {
				equals = true;
			}
		}

		return equals;
	}

	@Override
	public int hashCode() {
		// Packs the flags into a number from 0 to 7, with local worth 4, query 2 and store 1. For
		// example TYPE_LOCAL_ONLY gives 4, TYPE_NONE gives 0 and the default type gives 7, so each
		// distinct combination hashes differently.
		int hash = mSupportsLocal ? 1 : 0;
		hash = hash * 2 + (mSupportsQuery ? 1 : 0);
		hash = hash * 2 + (mSupportsStore ? 1 : 0);
		return hash;
	}
}
