package com.dranora.env.i18n;

import java.text.DateFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Parses and formats dates. Parsing is strict (not lenient) and must use the whole text; a text
 * that does not parse gives null.
 */
public final class DateParser
{
	private DateParser()
	{
	}

	/**
	 * @param text    the date text, e.g. "20101231"
	 * @param pattern a SimpleDateFormat pattern, e.g. "yyyyMMdd"
	 * @return the date, or null when the text is null or does not match the pattern
	 */
	public static Date parse(String text, String pattern)
	{
		return parse(text, new SimpleDateFormat(pattern));
	}

	/**
	 * Tries the date styles of the locale in turn, shortest first. The short style is tried with
	 * the locale's own year field, so both "31/12/10" and "31/12/2010" give 2010.
	 *
	 * @return the date, or null when the text is null or matches none of the styles
	 */
	public static Date parse(String text, Locale locale)
	{
		DateFormatStyle[] styles = DateFormatStyle.values();
		for (int i = 0; i < styles.length; i++)
		{
			Date date = parse(text, DateFormat.getDateInstance(styles[i].getStyle(), locale));
			if (date != null)
				return date;
		}
		return null;
	}

	/**
	 * @return the date formatted with a SimpleDateFormat pattern, e.g. "yyyyMMdd"
	 */
	public static String format(Date date, String pattern)
	{
		return new SimpleDateFormat(pattern).format(date);
	}

	/**
	 * @return the date formatted in the style for the locale
	 */
	public static String format(Date date, DateFormatStyle style, Locale locale)
	{
		return DateFormatStyle.getDateInstance(style, locale).format(date);
	}

	/**
	 * @return the date formatted in the style for the country locale
	 */
	public static String format(Date date, DateFormatStyle style)
	{
		return format(date, style, LocaleFactory.getCountryInstance().getLocale());
	}

	private static Date parse(String text, DateFormat format)
	{
		if (text == null)
			return null;
		String trimmed = text.trim();
		format.setLenient(false);
		ParsePosition position = new ParsePosition(0);
		Date date = format.parse(trimmed, position);
		if ((date == null) || (position.getIndex() != trimmed.length()))
			return null;
		return date;
	}
}
