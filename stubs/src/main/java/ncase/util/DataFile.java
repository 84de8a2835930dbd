// Stand-in for ncase.util.DataFile of the ncase DICOM toolkit (commercial, not obtainable): one
// file handed back by a query or retrieve.
package ncase.util;

public class DataFile
{
	/** Where the file lies on disk; null when it lives only in memory. */
	public String path;

	/** A value of the file by key; a plain data file has none. */
	public String getString(String key)
	{
		return null;
	}
}
