// Stand-in for part of the ncase DICOM toolkit (commercial, not obtainable): reads and writes the
// toolkit's "[0xgggg][0xeeee]" keys (with "[n]." sequence steps) on a PixelMed AttributeList.
package ncase.util;

import com.pixelmed.dicom.Attribute;
import com.pixelmed.dicom.AttributeFactory;
import com.pixelmed.dicom.AttributeList;
import com.pixelmed.dicom.AttributeTag;
import com.pixelmed.dicom.DicomDictionary;
import com.pixelmed.dicom.DicomInputStream;
import com.pixelmed.dicom.OtherByteAttribute;
import com.pixelmed.dicom.SequenceAttribute;
import com.pixelmed.dicom.SequenceItem;
import com.pixelmed.dicom.TagFromName;
import com.pixelmed.dicom.ValueRepresentation;

import java.io.File;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

public final class DicomKeys
{
	private DicomKeys()
	{
	}

	/** "[0x0020][0x000d]" for a tag. */
	public static String toKey(AttributeTag tag)
	{
		return String.format("[0x%04x][0x%04x]", tag.getGroup(), tag.getElement());
	}

	/** The tag of a plain key, e.g. "[0x0020][0x000d]"; null when it is not one. */
	public static AttributeTag toTag(String key)
	{
		try
		{
			String k = key.trim();
			int mid = k.indexOf("][");
			int group = Integer.parseInt(k.substring(3, mid), 16);
			int element = Integer.parseInt(k.substring(mid + 4, k.indexOf(']', mid + 2)), 16);
			return new AttributeTag(group, element);
		}
		catch (RuntimeException ex)
		{
			return null;
		}
	}

	/** Reads a file; stops before the pixel data when headerOnly. */
	public static AttributeList read(String path, boolean headerOnly) throws java.io.IOException
	{
		AttributeList list = new AttributeList();
		try (DicomInputStream in = new DicomInputStream(new File(path)))
		{
			if (headerOnly)
				list.read(in, TagFromName.PixelData);
			else
				list.read(in);
		}
		catch (com.pixelmed.dicom.DicomException ex)
		{
			throw new java.io.IOException(ex.getMessage(), ex);
		}
		return list;
	}

	/** The attribute a key names, following "[0x....][0x....][n]." sequence steps. */
	public static Attribute find(AttributeList list, String key)
	{
		if (list == null || key == null)
			return null;
		String rest = key.trim();
		AttributeList current = list;
		while (true)
		{
			int dot = rest.indexOf("].[");
			if (dot < 0)
				break;
			String step = rest.substring(0, dot + 1);
			rest = rest.substring(dot + 2);
			int idx = step.lastIndexOf('[');
			int index = Integer.parseInt(step.substring(idx + 1, step.length() - 1));
			Attribute seq = current.get(toTag(step.substring(0, idx)));
			if (!(seq instanceof SequenceAttribute) || ((SequenceAttribute) seq).getNumberOfItems() <= index)
				return null;
			current = ((SequenceAttribute) seq).getItem(index).getAttributeList();
		}
		AttributeTag tag = toTag(rest);
		return tag == null ? null : current.get(tag);
	}

	public static boolean contains(AttributeList list, String key)
	{
		return find(list, key) != null;
	}

	/** The value as text, several values separated by backslashes; null when absent. */
	public static String getString(AttributeList list, String key)
	{
		Attribute a = find(list, key);
		if (a == null)
			return null;
		if (isBinary(a))
		{
			byte[] b = getBytes(a);
			return b == null ? null : new String(b).replace("\0", "").trim();
		}
		return a.getDelimitedStringValuesOrNull();
	}

	/** Binary values come back as byte[], sequences as the attribute, the rest as text. */
	public static Object get(AttributeList list, String key)
	{
		Attribute a = find(list, key);
		if (a == null)
			return null;
		if (a instanceof SequenceAttribute)
			return a;
		if (isBinary(a))
			return getBytes(a);
		String s = a.getDelimitedStringValuesOrNull();
		return s == null ? "" : s;
	}

	public static int[] getIntegerArray(AttributeList list, String key)
	{
		Attribute a = find(list, key);
		try
		{
			return a == null ? null : a.getIntegerValues();
		}
		catch (com.pixelmed.dicom.DicomException ex)
		{
			return null;
		}
	}

	/** The item of a sequence as a header; null when absent. */
	public static Hdr getItem(AttributeList list, String key, int index)
	{
		Attribute a = find(list, key);
		if (a instanceof SequenceAttribute && ((SequenceAttribute) a).getNumberOfItems() > index)
			return new Hdr(((SequenceAttribute) a).getItem(index).getAttributeList());
		return null;
	}

	public static Enumeration keys(AttributeList list)
	{
		Vector<String> keys = new Vector<String>();
		for (Iterator it = list.keySet().iterator(); it.hasNext(); )
			keys.add(toKey((AttributeTag) it.next()));
		return keys.elements();
	}

	/**
	 * Sets a value. A key ending in ".vr" gives the value representation of the key before it (the
	 * value is kept). Several values are separated by backslashes; "" gives an attribute without a
	 * value (a return key of a query).
	 */
	public static void put(AttributeList list, String key, String value)
	{
		try
		{
			if (key.endsWith(".vr"))
			{
				AttributeTag tag = toTag(key.substring(0, key.length() - 3));
				Attribute old = list.get(tag);
				byte[] vr = value.getBytes();
				Attribute a = AttributeFactory.newAttribute(tag, vr);
				if (old != null)
				{
					if (ValueRepresentation.isOtherByteVR(vr) || ValueRepresentation.isUnknownVR(vr))
						a.setValues(getBytes(old));
					else
						addValues(a, old.getDelimitedStringValuesOrEmptyString());
				}
				list.put(a);
				return;
			}
			AttributeTag tag = toTag(key);
			byte[] vr = list.getDictionary().getValueRepresentationFromTag(tag);
			if (vr == null)
				vr = ValueRepresentation.LO;
			Attribute a = AttributeFactory.newAttribute(tag, vr);
			addValues(a, value);
			list.put(a);
		}
		catch (com.pixelmed.dicom.DicomException ex)
		{
			throw new IllegalArgumentException("Cannot set " + key + ": " + ex.getMessage(), ex);
		}
	}

	public static void put(AttributeList list, String key, byte[] value)
	{
		try
		{
			Attribute a = new OtherByteAttribute(toTag(key));
			a.setValues(value);
			list.put(a);
		}
		catch (com.pixelmed.dicom.DicomException ex)
		{
			throw new IllegalArgumentException("Cannot set " + key + ": " + ex.getMessage(), ex);
		}
	}

	/** Appends an item holding the two references to a sequence, creating it if needed. */
	public static void addReferenceItem(AttributeList list, AttributeTag sequence, Object sopClass, Object sopInstance)
	{
		Attribute a = list.get(sequence);
		if (!(a instanceof SequenceAttribute))
		{
			a = new SequenceAttribute(sequence);
			list.put(a);
		}
		AttributeList item = new AttributeList();
		put(item, toKey(TagFromName.ReferencedSOPClassUID), String.valueOf(sopClass));
		put(item, toKey(TagFromName.ReferencedSOPInstanceUID), String.valueOf(sopInstance));
		((SequenceAttribute) a).addItem(item);
	}

	/** The tag whose dictionary keyword or description matches, ignoring case and spaces. */
	public static AttributeTag tagForName(String name)
	{
		if (name == null)
			return null;
		AttributeTag plain = name.startsWith("[") ? toTag(name) : null;
		if (plain != null)
			return plain;
		String wanted = name.replace(" ", "").replace("_", "").toLowerCase();
		DicomDictionary dict = AttributeList.getDictionary();
		for (Iterator it = dict.getTagIterator(); it.hasNext(); )
		{
			AttributeTag tag = (AttributeTag) it.next();
			String n = dict.getNameFromTag(tag);
			String full = dict.getFullNameFromTag(tag);
			if ((n != null && n.toLowerCase().equals(wanted))
					|| (full != null && full.replace(" ", "").replace("'", "").toLowerCase().equals(wanted)))
				return tag;
		}
		return null;
	}

	private static void addValues(Attribute a, String value) throws com.pixelmed.dicom.DicomException
	{
		if (value == null || value.length() == 0)
			return;
		for (String v : value.split("\\\\", -1))
			a.addValue(v);
	}

	private static boolean isBinary(Attribute a)
	{
		byte[] vr = a.getVR();
		return ValueRepresentation.isOtherByteVR(vr) || ValueRepresentation.isUnknownVR(vr)
				|| ValueRepresentation.isOtherByteOrWordVR(vr);
	}

	private static byte[] getBytes(Attribute a)
	{
		try
		{
			// PixelMed gives OW values (pixel data of more than 8 bits) as bytes only in a chosen
			// order; DICOM's is little-endian
			if (ValueRepresentation.isOtherWordVR(a.getVR()))
				return a.getByteValues(false);
			return a.getByteValues();
		}
		catch (com.pixelmed.dicom.DicomException ex)
		{
			return null;
		}
	}
}
