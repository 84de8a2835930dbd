// Part of the stand-in for the ncase DICOM toolkit (commercial, not obtainable): answers queries from
// the DICOM files under a folder (a DICOM folder, a CD, an in-box), read with PixelMed.
package ncase.query;

import com.pixelmed.dicom.Attribute;
import com.pixelmed.dicom.AttributeList;
import com.pixelmed.dicom.AttributeTag;
import com.pixelmed.dicom.DicomDirectory;
import com.pixelmed.dicom.TagFromName;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ncase.util.DataFile;
import ncase.util.DicomFile;
import ncase.util.DicomKeys;

public class FolderSource implements QuerySource
{
	private final File mRoot;

	public FolderSource(String root)
	{
		mRoot = new File(root);
	}

	@Override
	public List<AttributeList> find(String level, AttributeList identifier)
	{
		AttributeTag uid = "STUDY".equals(level) ? TagFromName.StudyInstanceUID
				: "SERIES".equals(level) ? TagFromName.SeriesInstanceUID : TagFromName.SOPInstanceUID;
		Map<String, AttributeList> found = new LinkedHashMap<String, AttributeList>();
		for (Map.Entry<String, AttributeList> e : scan().entrySet())
		{
			AttributeList header = e.getValue();
			if (!matches(header, identifier))
				continue;
			String key = Attribute.getSingleStringValueOrEmptyString(header, uid);
			if (found.containsKey(key))
				continue;
			AttributeList result = new AttributeList();
			for (Iterator it = identifier.keySet().iterator(); it.hasNext(); )
			{
				AttributeTag tag = (AttributeTag) it.next();
				Attribute a = header.get(tag);
				if (a != null)
					result.put(a);
			}
			found.put(key, result);
		}
		return new ArrayList<AttributeList>(found.values());
	}

	@Override
	public DataFile[] retrieve(String level, AttributeList identifier)
	{
		List<DataFile> files = new ArrayList<DataFile>();
		for (Map.Entry<String, AttributeList> e : scan().entrySet())
		{
			if (matches(e.getValue(), identifier))
			{
				try
				{
					files.add(new DicomFile(true, e.getKey()));
				}
				catch (Exception ex)
				{
					System.err.println("Cannot read " + e.getKey() + ": " + ex.getMessage());
				}
			}
		}
		return files.toArray(new DataFile[0]);
	}

	@Override
	public void setStorageRoot(String root)
	{
	}

	@Override
	public void delete(String studyUID, String seriesUID, String instanceUID)
	{
		for (Map.Entry<String, AttributeList> e : scan().entrySet())
		{
			AttributeList h = e.getValue();
			if (same(h, TagFromName.StudyInstanceUID, studyUID) && same(h, TagFromName.SeriesInstanceUID, seriesUID)
					&& same(h, TagFromName.SOPInstanceUID, instanceUID))
				new File(e.getKey()).delete();
		}
	}

	private static boolean same(AttributeList h, AttributeTag tag, String value)
	{
		return value == null || value.equals(Attribute.getSingleStringValueOrEmptyString(h, tag));
	}

	/**
	 * The headers of all DICOM files under the root (DICOMDIR files themselves left out); when the
	 * root is a DICOMDIR file (a CD), those of the files it references.
	 */
	private Map<String, AttributeList> scan()
	{
		Map<String, AttributeList> headers = new LinkedHashMap<String, AttributeList>();
		if (mRoot.isFile())
			scanDirectory(headers);
		else
			scan(mRoot, headers);
		return headers;
	}

	/** Reads the DICOMDIR of the root with PixelMed and the headers of the files it references. */
	private void scanDirectory(Map<String, AttributeList> headers)
	{
		try
		{
			DicomDirectory directory = new DicomDirectory(DicomKeys.read(mRoot.getPath(), false));
			for (String path : directory.findAllContainedReferencedFileNames(mRoot.getParent()))
			{
				AttributeList h = DicomKeys.read(path, true);
				if (h.get(TagFromName.SOPInstanceUID) != null)
					headers.put(path, h);
			}
		}
		catch (Exception ex)
		{
			System.err.println("Cannot read the DICOMDIR " + mRoot + ": " + ex.getMessage());
		}
	}

	private void scan(File folder, Map<String, AttributeList> headers)
	{
		File[] children = folder.listFiles();
		if (children == null)
			return;
		java.util.Arrays.sort(children);
		for (File f : children)
		{
			if (f.isDirectory())
				scan(f, headers);
			else if (!f.getName().equalsIgnoreCase("DICOMDIR") && looksLikeDicom(f))
			{
				try
				{
					AttributeList h = DicomKeys.read(f.getPath(), true);
					if (h.get(TagFromName.SOPInstanceUID) != null)
						headers.put(f.getPath(), h);
				}
				catch (Exception ex)
				{
					// not a DICOM file
				}
			}
		}
	}

	private static boolean looksLikeDicom(File f)
	{
		try (java.io.InputStream in = new java.io.FileInputStream(f))
		{
			byte[] b = new byte[132];
			int n = in.readNBytes(b, 0, 132);
			if (n == 132 && b[128] == 'D' && b[129] == 'I' && b[130] == 'C' && b[131] == 'M')
				return true;
			// files without preamble: start with a group 0x0008 or 0x0002 tag
			return n >= 4 && (b[0] == 8 || b[0] == 2) && b[1] == 0;
		}
		catch (Exception ex)
		{
			return false;
		}
	}

	/** True when every non-empty key matches: * and ? wildcards, "a-b" ranges for dates. */
	static boolean matches(AttributeList header, AttributeList keys)
	{
		for (Iterator it = keys.keySet().iterator(); it.hasNext(); )
		{
			AttributeTag tag = (AttributeTag) it.next();
			if (tag.getGroup() == 0x0008 && tag.getElement() == 0x0052)
				continue;
			String want = Attribute.getDelimitedStringValuesOrEmptyString(keys, tag).trim();
			if (want.length() == 0 || want.equals("*"))
				continue;
			String have = Attribute.getDelimitedStringValuesOrEmptyString(header, tag).trim();
			if (want.indexOf('-') >= 0 && (tag.equals(TagFromName.StudyDate) || tag.equals(TagFromName.PatientBirthDate)
					|| tag.equals(TagFromName.SeriesDate)))
			{
				String from = want.substring(0, want.indexOf('-'));
				String to = want.substring(want.indexOf('-') + 1);
				if ((from.length() > 0 && have.compareTo(from) < 0) || (to.length() > 0 && have.compareTo(to) > 0))
					return false;
				continue;
			}
			StringBuilder re = new StringBuilder();
			for (char c : want.toCharArray())
				re.append(c == '*' ? ".*" : c == '?' ? "." : java.util.regex.Pattern.quote(String.valueOf(c)));
			if (!java.util.regex.Pattern.compile(re.toString(), java.util.regex.Pattern.CASE_INSENSITIVE).matcher(have).matches())
				return false;
		}
		return true;
	}
}
