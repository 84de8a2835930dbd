// Part of the stand-in for the ncase DICOM toolkit (commercial, not obtainable): where a query list
// gets its results and files from (a DICOM peer, or a folder of DICOM files).
package ncase.query;

import com.pixelmed.dicom.AttributeList;

import java.util.List;

import ncase.util.DataFile;
import ncase.util.QueryException;

public interface QuerySource
{
	/** The matches at a level ("STUDY", "SERIES", "IMAGE") of the identifier's keys. */
	List<AttributeList> find(String level, AttributeList identifier) throws QueryException;

	/** Brings in the files of the entity the identifier names. */
	DataFile[] retrieve(String level, AttributeList identifier) throws QueryException;

	void setStorageRoot(String root);

	/** Removes a held instance (only a folder holds any). */
	void delete(String studyUID, String seriesUID, String instanceUID);
}
