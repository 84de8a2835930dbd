package com.dranora.util;

/**
 * Small maths helpers.
 */
public final class OVMath
{
	private OVMath()
	{
	}

	/**
	 * @return -1, 0 or 1 as the value is negative, zero or positive (0 for NaN)
	 */
	public static int signum(double value)
	{
		if (value > 0.0)
			return 1;
		if (value < 0.0)
			return -1;
		return 0;
	}
}
