// Stand-in for ncase.util.JPegDataFile of the ncase DICOM toolkit (commercial, not obtainable):
// the bytes of a JPEG (or other ImageIO-readable) image.
package ncase.util;

public class JPegDataFile extends DataFile
{
	final byte[] mBytes;

	public JPegDataFile(byte[] bytes)
	{
		mBytes = bytes;
	}
}
