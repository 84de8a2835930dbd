package com.dranora.examstorage;

import com.dranora.examstorage.dicom.InterpretedDate;
import com.dranora.examstorage.dicom.PersonName;
import com.pixelmed.dicom.AttributeTag;

/**
 * The data set (tags and values) of one image, whichever DICOM toolkit holds it. The meta info
 * classes read from and write into it.
 */
public interface ImageDataSet
{
	/**
	 * The toolkit's own object behind this data set.
	 */
	public Object getNativeSet();

	public PersonName getPatientName();

	public InterpretedDate getPatientDOB();

	/**
	 * The value of the tag as text, or null when it is absent.
	 */
	public String getString(AttributeTag tag);

	public int getInt(AttributeTag tag, int defaultInt);

	public float getFloatValue(AttributeTag tag, double defaultValue);
}
