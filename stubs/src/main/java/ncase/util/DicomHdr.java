// Stand-in for ncase.util.DicomHdr of the ncase DICOM toolkit (commercial, not obtainable): the
// header of a DICOM file (everything before the pixel data), read with PixelMed.
package ncase.util;

import java.io.IOException;

public class DicomHdr extends Hdr
{
	public DicomHdr(String path) throws IOException
	{
		this(path, 0, false);
	}

	/**
	 * @param depth not used: the whole header is read
	 * @param dump print the attributes to the console
	 */
	public DicomHdr(String path, int depth, boolean dump) throws IOException
	{
		super(DicomKeys.read(path, true));
		if (dump)
			System.out.println(mList);
	}

	public boolean containsKey(String key)
	{
		return mList != null && DicomKeys.contains(mList, key);
	}

	public String getString(String key)
	{
		return DicomKeys.getString(mList, key);
	}

	public int[] getIntegerArray(String key)
	{
		return DicomKeys.getIntegerArray(mList, key);
	}

	public Hdr getSequenceItems(String key, int index)
	{
		return DicomKeys.getItem(mList, key, index);
	}

	public void clear()
	{
		if (mList != null)
			mList.clear();
	}

	public void dispose()
	{
		mList = null;
	}
}
