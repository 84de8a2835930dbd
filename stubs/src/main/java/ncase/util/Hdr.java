// Stand-in for ncase.util.Hdr of the ncase DICOM toolkit (commercial, not obtainable): a set of
// DICOM attributes (a header or a sequence item), held in a PixelMed AttributeList.
package ncase.util;

import com.pixelmed.dicom.AttributeList;

public class Hdr
{
	AttributeList mList;

	Hdr(AttributeList list)
	{
		mList = list;
	}

	/** The value of a "[0xgggg][0xeeee]" key: text, or byte[] for binary values. */
	public Object get(String key)
	{
		return DicomKeys.get(mList, key);
	}
}
