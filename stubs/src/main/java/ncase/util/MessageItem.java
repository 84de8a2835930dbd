// Stand-in for ncase.util.MessageItem of the ncase DICOM toolkit (commercial, not obtainable): the
// values an in-box or out-box event carries, by "[0xgggg][0xeeee]" key.
package ncase.util;

import java.util.HashMap;
import java.util.Map;

public class MessageItem
{
	private final Map<String, String> mValues = new HashMap<String, String>();

	public MessageItem put(String key, String value)
	{
		mValues.put(key, value);
		return this;
	}

	public String getString(String key)
	{
		return mValues.get(key);
	}
}
