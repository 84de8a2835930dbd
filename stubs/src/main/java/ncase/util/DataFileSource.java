// Stand-in for ncase.util.DataFileSource of the ncase DICOM toolkit (commercial, not obtainable):
// marks a query list whose rows each give data files.
package ncase.util;

public interface DataFileSource
{
}
