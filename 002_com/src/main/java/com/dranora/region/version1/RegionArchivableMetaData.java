/*
 * Archive metadata for a region, holding its archive key and giving the region restorer's key as
 * factory type and reference as archivable type.
 */
package com.dranora.region.version1;

import com.pellarix.archive.ArchivableMetaData;
import com.pellarix.archive.ArchivableType;

public class RegionArchivableMetaData implements ArchivableMetaData {
	private final int mArchiveKey;

	public RegionArchivableMetaData(int archiveKeyForDisplayable) {
		mArchiveKey = Integer.valueOf(archiveKeyForDisplayable);
	}

	public int getArchiveKey() {
		return mArchiveKey;
	}

	public int getFactoryType() {
		return RegionRestorer.RESTORER_KEY;
	}

	public ArchivableType getArchivableType() {
		return ArchivableType.REFERENCE;
	}
}
