package com.dranora.examstorage.dicom;

/**
 * A reference to one DICOM entity (an image or a study) by its SOP class and SOP instance UIDs,
 * as written into the referenced image, source image and referenced study sequences.
 */
public class DicomEntityReference
{
	private final String mSOPClass;
	private final String mSOPInstance;

	/**
	 * @param frames the referenced frame numbers; null for the whole entity (not kept)
	 */
	public DicomEntityReference(String sopClass, String sopInstance, String frames)
	{
		mSOPClass = sopClass;
		mSOPInstance = sopInstance;
	}

	public String getSOPClass()
	{
		return mSOPClass;
	}

	public String getSOPInstance()
	{
		return mSOPInstance;
	}
}
