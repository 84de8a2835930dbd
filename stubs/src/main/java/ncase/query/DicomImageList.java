// Part of the stand-in for the ncase DICOM toolkit (commercial, not obtainable): the images of one
// series; each row gives its file.
package ncase.query;

import ncase.util.DataFileSource;

public class DicomImageList extends QueryLevelList implements DataFileSource
{
	public DicomImageList(QuerySource source)
	{
		super(source, "IMAGE");
	}
}
