// Part of the stand-in for the ncase DICOM toolkit (commercial, not obtainable): one level of a
// study-root query (study, series or image) answered by a QuerySource.
package ncase.query;

import com.pixelmed.dicom.Attribute;
import com.pixelmed.dicom.AttributeList;
import com.pixelmed.dicom.AttributeTag;
import com.pixelmed.dicom.TagFromName;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ncase.tree.QueryListModel;
import ncase.util.DataFile;
import ncase.util.DicomKeys;
import ncase.util.QueryException;

public abstract class QueryLevelList extends QueryListModel
{
	static final AttributeTag[] STUDY_KEYS = {TagFromName.PatientName, TagFromName.PatientID,
		TagFromName.PatientBirthDate, TagFromName.PatientSex, TagFromName.StudyInstanceUID, TagFromName.StudyDate,
		TagFromName.StudyTime, TagFromName.StudyID, TagFromName.AccessionNumber, TagFromName.StudyDescription,
		TagFromName.ModalitiesInStudy};
	static final AttributeTag[] SERIES_KEYS = {TagFromName.SeriesInstanceUID, TagFromName.Modality,
		TagFromName.SeriesNumber, TagFromName.SeriesDescription, TagFromName.SeriesDate, TagFromName.BodyPartExamined};
	static final AttributeTag[] IMAGE_KEYS = {TagFromName.SOPInstanceUID, TagFromName.SOPClassUID,
		TagFromName.InstanceNumber};

	final QuerySource mSource;
	final String mLevel;
	/** Keys that pick the entities of this level: the parents' UIDs and any filter values. */
	final AttributeList mKeys = new AttributeList();
	final List<AttributeList> mResults = new ArrayList<AttributeList>();

	QueryLevelList(QuerySource source, String level)
	{
		mSource = source;
		mLevel = level;
	}

	@Override
	public void runQuery(Object filter) throws QueryException
	{
		AttributeList identifier = new AttributeList();
		identifier.putAll(mKeys);
		for (AttributeTag tag : returnKeys())
		{
			if (identifier.get(tag) == null)
				DicomKeys.put(identifier, DicomKeys.toKey(tag), "");
		}
		List<AttributeList> found = mSource.find(mLevel, identifier);
		int before = mRows.size();
		mRows.clear();
		mResults.clear();
		if (before > 0)
			fireIntervalRemoved(this, 0, before - 1);
		Set<String> seen = new HashSet<String>();
		for (AttributeList r : found)
		{
			String row = rowText(r);
			String unique = row;
			for (int n = 2; !seen.add(unique); n++)
				unique = row + " [" + n + "]";
			mRows.add(unique);
			mResults.add(r);
		}
		if (!mRows.isEmpty())
			fireIntervalAdded(this, 0, mRows.size() - 1);
	}

	@Override
	public boolean isExpandable(String row)
	{
		return !"IMAGE".equals(mLevel) && mRows.contains(row);
	}

	@Override
	public QueryListModel getExpansionInstance(String row)
	{
		int i = mRows.indexOf(row);
		if (i < 0 || "IMAGE".equals(mLevel))
			return null;
		QueryLevelList child = "STUDY".equals(mLevel) ? new DicomSeriesList(mSource) : new DicomImageList(mSource);
		child.mKeys.putAll(uidKeys(i));
		return child;
	}

	@Override
	public DataFile[] getDataFiles(int index, Object options)
	{
		try
		{
			if (index < 0 || index >= mResults.size())
				return null;
			return mSource.retrieve(mLevel, uidKeys(index));
		}
		catch (QueryException ex)
		{
			System.err.println("Retrieve failed: " + ex.getMessage());
			return null;
		}
	}

	/** The value of a named field ("Series Description" or a "[0x....][0x....]" key) of a row. */
	public String getFieldValue(String row, String field)
	{
		int i = mRows.indexOf(row);
		AttributeTag tag = DicomKeys.tagForName(field);
		if (i < 0 || tag == null)
			return null;
		return Attribute.getDelimitedStringValuesOrNull(mResults.get(i), tag);
	}

	/** The UIDs that name the entity of a row and its parents. */
	AttributeList uidKeys(int index)
	{
		AttributeList keys = new AttributeList();
		AttributeList r = mResults.get(index);
		for (AttributeTag tag : new AttributeTag[]{TagFromName.StudyInstanceUID, TagFromName.SeriesInstanceUID,
			TagFromName.SOPInstanceUID})
		{
			String v = Attribute.getSingleStringValueOrNull(mKeys, tag);
			if (v == null || v.length() == 0)
				v = Attribute.getSingleStringValueOrNull(r, tag);
			if (v != null && v.length() > 0)
				DicomKeys.put(keys, DicomKeys.toKey(tag), v);
			if (tag.equals(levelUID()))
				break;
		}
		return keys;
	}

	AttributeTag levelUID()
	{
		return "STUDY".equals(mLevel) ? TagFromName.StudyInstanceUID
				: "SERIES".equals(mLevel) ? TagFromName.SeriesInstanceUID : TagFromName.SOPInstanceUID;
	}

	AttributeTag[] returnKeys()
	{
		return "STUDY".equals(mLevel) ? STUDY_KEYS : "SERIES".equals(mLevel) ? SERIES_KEYS : IMAGE_KEYS;
	}

	private String rowText(AttributeList r)
	{
		StringBuilder sb = new StringBuilder();
		AttributeTag[] shown = "STUDY".equals(mLevel)
				? new AttributeTag[]{TagFromName.PatientName, TagFromName.PatientID, TagFromName.StudyDate, TagFromName.StudyDescription}
				: "SERIES".equals(mLevel)
				? new AttributeTag[]{TagFromName.Modality, TagFromName.SeriesNumber, TagFromName.SeriesDescription}
				: new AttributeTag[]{TagFromName.InstanceNumber, TagFromName.SOPInstanceUID};
		for (AttributeTag tag : shown)
		{
			String v = Attribute.getDelimitedStringValuesOrEmptyString(r, tag).trim();
			if (v.length() > 0)
				sb.append(sb.length() > 0 ? "  " : "").append(v.replace('^', ' ').trim());
		}
		return sb.length() > 0 ? sb.toString() : Attribute.getSingleStringValueOrDefault(r, levelUID(), "?");
	}
}
