// Stand-in for ncase.dicom.DicomEventListener of the ncase DICOM toolkit (commercial, not obtainable).
package ncase.dicom;

public interface DicomEventListener
{
	void dicomActionPerformed(DicomEvent event);
}
