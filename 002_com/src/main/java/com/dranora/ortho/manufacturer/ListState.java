package com.dranora.ortho.manufacturer;

import com.dranora.templatedb.MeasurementItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * What a ProsthesisPanel knows about one of its lists or radio sets: the field it shows, the
 * measurement items offered (sorted by measurement) and the item last recommended from a
 * measurement.
 */
public class ListState
{
	private final int mFieldID;
	private List<MeasurementItem> mMeasures;
	private MeasurementItem mRecommended;

	public ListState(int fieldID, List<MeasurementItem> measures)
	{
		mFieldID = fieldID;
		setMeasuresList(measures);
	}

	public int getFieldID()
	{
		return mFieldID;
	}

	/**
	 * The items the recommendation is chosen from, smallest measurement first.
	 */
	public List<MeasurementItem> getMeasures()
	{
		return mMeasures;
	}

	/**
	 * Replaces the items the recommendation is chosen from, e.g. with sizes recalculated for a
	 * measured depth. The list is copied and sorted by measurement.
	 */
	@SuppressWarnings("unchecked")
	public void setMeasuresList(List<MeasurementItem> measures)
	{
		mMeasures = new ArrayList<MeasurementItem>(measures);
		Collections.sort((List)mMeasures);
	}

	public MeasurementItem getRecommended()
	{
		return mRecommended;
	}

	public void setRecommended(MeasurementItem recommended)
	{
		mRecommended = recommended;
	}

	/**
	 * Returns the first item with the given code, or null.
	 */
	public MeasurementItem getItemForCode(int code)
	{
		for (MeasurementItem item : mMeasures)
		{
			if (item.getCode() == code)
				return item;
		}
		return null;
	}
}
