// Stand-in for ncase.dicom.DicomPDU of the ncase DICOM toolkit (commercial, not obtainable): the
// association request (calling and called AE titles, abstract syntax).
package ncase.dicom;

public class DicomPDU
{
	final int mContextID;
	final String mCallingAE;
	final String mCalledAE;
	String mAbstractSyntax = "1.2.840.10008.1.1";

	public DicomPDU(int contextID, String callingAE, String calledAE)
	{
		mContextID = contextID;
		mCallingAE = callingAE;
		mCalledAE = calledAE;
	}

	public void setAbstractSyntax(String uid)
	{
		mAbstractSyntax = uid;
	}
}
