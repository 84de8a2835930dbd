package com.dranora.env.i18n;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Date and time styles. They match the DateFormat styles, plus SHORTPLUS: the SHORT style of the
 * locale with a four digit year (e.g. "31/12/2010" for the UK rather than "31/12/10").
 */
public enum DateFormatStyle
{
	SHORTPLUS(DateFormat.SHORT),
	MEDIUM(DateFormat.MEDIUM),
	LONG(DateFormat.LONG),
	FULL(DateFormat.FULL);

	/** The matching DateFormat style */
	private final int mStyle;

	private DateFormatStyle(int style)
	{
		mStyle = style;
	}

	/**
	 * @return the DateFormat style constant
	 */
	public int getStyle()
	{
		return mStyle;
	}

	/**
	 * @return a new date format of this style for the locale
	 */
	public static DateFormat getDateInstance(DateFormatStyle style, Locale locale)
	{
		DateFormat format = DateFormat.getDateInstance(style.mStyle, locale);
		if ((style == SHORTPLUS) && (format instanceof SimpleDateFormat))
		{
			SimpleDateFormat simpleFormat = (SimpleDateFormat) format;
			simpleFormat.applyPattern(toFullYear(simpleFormat.toPattern()));
		}
		return format;
	}

	/**
	 * @return a new time format of this style for the locale (SHORTPLUS gives the SHORT time)
	 */
	public static DateFormat getTimeInstance(DateFormatStyle style, Locale locale)
	{
		return DateFormat.getTimeInstance(style.mStyle, locale);
	}

	/**
	 * @return a new date and time format of these styles for the locale
	 */
	public static DateFormat getDateTimeInstance(DateFormatStyle dateStyle, DateFormatStyle timeStyle,
			Locale locale)
	{
		DateFormat format = DateFormat.getDateTimeInstance(dateStyle.mStyle, timeStyle.mStyle, locale);
		if ((dateStyle == SHORTPLUS) && (format instanceof SimpleDateFormat))
		{
			SimpleDateFormat simpleFormat = (SimpleDateFormat) format;
			simpleFormat.applyPattern(toFullYear(simpleFormat.toPattern()));
		}
		return format;
	}

	/**
	 * Replaces a year field of fewer than four letters with "yyyy"; quoted text is left alone.
	 */
	private static String toFullYear(String pattern)
	{
		StringBuffer result = new StringBuffer();
		boolean quoted = false;
		int i = 0;
		while (i < pattern.length())
		{
			char c = pattern.charAt(i);
			if (c == '\'')
			{
				quoted = !quoted;
				result.append(c);
				i++;
			}
			else if (!quoted && (c == 'y'))
			{
				int start = i;
				while ((i < pattern.length()) && (pattern.charAt(i) == 'y'))
					i++;
				result.append((i - start) < 4 ? "yyyy" : pattern.substring(start, i));
			}
			else
			{
				result.append(c);
				i++;
			}
		}
		return result.toString();
	}
}
