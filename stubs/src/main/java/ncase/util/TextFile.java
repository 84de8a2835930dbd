// Stand-in for ncase.util.TextFile of the ncase DICOM toolkit (commercial, not obtainable): a text
// message returned in place of a file, e.g. why a retrieve failed.
package ncase.util;

public class TextFile extends DataFile
{
	private final String mText;

	public TextFile(String text)
	{
		mText = text;
	}

	public String getData()
	{
		return mText;
	}
}
