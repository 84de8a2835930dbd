// Stand-in for ncase.query.DicomStudyRootList of the ncase DICOM toolkit (commercial, not
// obtainable): the study level of a study-root query.
package ncase.query;

import com.pixelmed.dicom.AttributeTag;

import ncase.util.DicomKeys;
import ncase.util.QueryException;

public class DicomStudyRootList extends QueryLevelList
{
	public DicomStudyRootList(QuerySource source)
	{
		super(source, "STUDY");
	}

	/**
	 * Sets a matching key by its DICOM name ("patientid", "Patient's Name", case and spaces do not
	 * matter) or "[0x....][0x....]" key. Empty or unknown names are ignored.
	 */
	public void setParameter(String name, String value)
	{
		AttributeTag tag = DicomKeys.tagForName(name);
		if (tag == null)
			return;
		if (value == null || value.length() == 0)
			mKeys.remove(tag);
		else
			DicomKeys.put(mKeys, DicomKeys.toKey(tag), value);
	}

	/** Where retrieved files are put. */
	public void setStorageRoot(String root)
	{
		mSource.setStorageRoot(root);
	}

	public void doQuery() throws QueryException
	{
		runQuery(null);
	}

	/** Removes a held instance (received files of an in-box, files of a folder). */
	public void deleteInstance(String studyUID, String seriesUID, String instanceUID, boolean wholeStudy)
	{
		mSource.delete(studyUID, wholeStudy ? null : seriesUID, wholeStudy ? null : instanceUID);
	}
}
