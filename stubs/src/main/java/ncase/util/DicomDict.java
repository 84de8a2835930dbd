// Stand-in for ncase.util.DicomDict of the ncase DICOM toolkit (commercial, not obtainable): the
// DICOM data dictionary (PixelMed's) and the company UID root for new UIDs.
package ncase.util;

import com.pixelmed.dicom.AttributeList;
import com.pixelmed.dicom.AttributeTag;
import com.pixelmed.dicom.DicomDictionary;

public class DicomDict
{
	private static String sCompanyUID = "2.25";
	private static long sLast;

	/** The description of a "[0xgggg][0xeeee]" key, e.g. "Patient's Name"; null when unknown. */
	public static String getDescription(String key)
	{
		String[] info = getInfo(key);
		return info == null ? null : info[2];
	}

	/** {value representation, multiplicity, description}; null when the tag is unknown. */
	public static String[] getInfo(String key)
	{
		AttributeTag tag = DicomKeys.toTag(key);
		DicomDictionary dict = AttributeList.getDictionary();
		String name = tag == null ? null : dict.getFullNameFromTag(tag);
		if (name == null)
			return null;
		byte[] vr = dict.getValueRepresentationFromTag(tag);
		return new String[]{vr == null ? "UN" : new String(vr), "1", name};
	}

	public static synchronized void setCompanyUID(String uid)
	{
		if (uid != null && uid.length() > 0)
			sCompanyUID = uid;
	}

	/** A new UID under the given root (the company UID when none is given). */
	public static synchronized String uniqueInstanceID(String root)
	{
		String base = (root == null || root.length() == 0) ? sCompanyUID : root;
		long now = Math.max(System.currentTimeMillis() * 1000, sLast + 1);
		sLast = now;
		String uid = base + "." + now + "." + (ProcessHandle.current().pid() % 100000);
		return uid.length() <= 64 ? uid : uid.substring(0, 64);
	}
}
