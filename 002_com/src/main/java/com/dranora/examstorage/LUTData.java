/*
 * Maps pixel values through a lookup table, optionally stretching the table across values up to
 * maxValue. Two feature flags, read once per construction, decide whether stretching happens and
 * whether it may compress the range.
 */
package com.dranora.examstorage;

import com.dranora.ortho.feature.OVFeatureManager;

public class LUTData
{
	/**
	 * Shared instance with an empty table and offset 0, so hasData() is false.
	 */
	public static final LUTData EMPTY_LUT_DATA = new LUTData();
	private int[]   mLUTData;
	private short   mLUTOffset;
	private boolean mDoAutoExpand;
	private boolean mAllowReducing;


	private LUTData()
	{
		this(null, (short)0);
	}

	public LUTData(int[] data, short lutOffset)
	{
		if (data == null)
		{
			mLUTData = new int[0];
		}
		else
		{
			mLUTData = data;
		}

		mDoAutoExpand  = OVFeatureManager.autoExpandDicomLUT();
		mAllowReducing = OVFeatureManager.allowReducingDicomLUT();
		mLUTOffset     = lutOffset;
	}

	public int[] getLUTData()
	{
		return mLUTData;
	}

	public int getLength()
	{
		return mLUTData.length;
	}

	public boolean hasData()
	{
		return this.getLength() > 0;
	}

	public int transformValue(boolean invert, int minValue, int maxValue, int valueIn)
	{
		int newValue = valueIn;
		int value = valueIn;
		float expandFactor = 1.0f;

		if (mDoAutoExpand)
		{
			// Example: maxValue 4095, offset 0, 1024 entries gives about 4.0, kept only when
			// reducing is allowed; value 2000 then maps to position 500.
			expandFactor = (float)(maxValue - mLUTOffset) / (float)(mLUTData.length - 1);

			// Fall back to 1.0 for a negative factor, or for one above 1.0 when reducing isn't allowed
			if ( (expandFactor < 0) || (expandFactor > 1.0f && (!mAllowReducing)) )
			{
				expandFactor = 1.0f;
			}
		}

		int position = (int)((value - mLUTOffset) / expandFactor);

		// Clamping keeps out-of-range inputs on the first or last entry.
		if (position < 0)
		{
			position = 0;
		}
		else if (position > mLUTData.length - 1)
		{
			position = mLUTData.length - 1;
		}

		if (invert)
		{
			newValue = mLUTData[ mLUTData.length - position - 1 ];
		}
		else
		{
			newValue = mLUTData[ position ];
		}

		return newValue;
	}

	public int getLUTOffset()
	{
		return mLUTOffset;
	}

	public double getDefaultWindowCenter()
	{
		double winCtrLUT = 0;

		if (this.getLength() > 0)
		{
			// Takes the middle entry, e.g. index 2 for four entries.
			winCtrLUT = mLUTData[this.getLength() / 2];
		}

		return winCtrLUT;
	}
}
