// Stand-in for ncase.util.EncodingRules of the ncase DICOM toolkit (commercial, not obtainable):
// switches for how a file is encoded.
package ncase.util;

import java.util.HashMap;
import java.util.Map;

public class EncodingRules
{
	/** Encapsulated JPEG fragments are written with undefined length. */
	public static final String JPEG_LENGTH_IS_UNKNOWN = "JPEG_LENGTH_IS_UNKNOWN";

	private final Map<Object, Boolean> mRules = new HashMap<Object, Boolean>();

	public void setRule(Object rule, boolean on)
	{
		mRules.put(rule, on);
	}
}
