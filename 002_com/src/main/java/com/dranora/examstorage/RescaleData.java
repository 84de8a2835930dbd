package com.dranora.examstorage;

public class RescaleData
{
	/**
	 * Slope 1 and intercept 0 leave values unchanged, so hasData is false for this instance.
	 */
	public static final RescaleData EMPTY_RESCALE_DATA = new RescaleData();
	private float mSlope;
	private float mIntercept;


	private RescaleData()
	{
		this(1.0f, 0.0f);
	}

	public RescaleData(float slope, float intercept)
	{
		mSlope     = slope;
		mIntercept = intercept;
	}

	public float getSlope()
	{
		return mSlope;
	}

	public float getIntercept()
	{
		return mIntercept;
	}

	/**
	 * Apply Rescale slope and intercept to a pixel value
	 * @param value The pixel value
	 * @return The rescaled value
	 */
	public int transformValue(int value)
	{
		// The cast truncates toward zero. For example, value 1001, slope 0.5 and intercept -1024
		// give -523.5, which becomes -523.
		int newValue =  (int)(((float)value * mSlope) + mIntercept);
		return newValue;
	}

	public boolean hasData()
	{
		return mSlope != 1.0 || mIntercept != 0.0f;
	}
}
