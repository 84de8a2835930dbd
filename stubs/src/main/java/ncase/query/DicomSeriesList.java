// Stand-in for ncase.query.DicomSeriesList of the ncase DICOM toolkit (commercial, not obtainable):
// the series of one study.
package ncase.query;

public class DicomSeriesList extends QueryLevelList
{
	public DicomSeriesList(QuerySource source)
	{
		super(source, "SERIES");
	}
}
