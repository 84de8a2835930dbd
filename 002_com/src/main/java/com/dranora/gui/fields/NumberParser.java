package com.dranora.gui.fields;

import com.dranora.env.i18n.LocaleFactory;

import java.text.NumberFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.util.Locale;

/**
 * Parses and formats numbers. The ...UK forms use the UK number format (decimal point, e.g.
 * "1234.5"), for files and DICOM values; the others use the number format of the current country
 * locale, for text the user sees or types (e.g. "1234,5" in Germany).
 * <p>
 * A parse takes the whole text (trimmed) unless wholeText is false, when a number at the start of
 * the text is enough (e.g. "0.14\0.14" gives 0.14). Text without a number throws ParseException.
 */
public final class NumberParser
{
	private NumberParser()
	{
	}

	private static Locale getLocale()
	{
		return LocaleFactory.getCountryInstance().getLocale();
	}

	private static Locale getUKLocale()
	{
		return LocaleFactory.getUKEnglishInstance().getLocale();
	}

	/**
	 * @return a new integer format for the current locale
	 */
	public static NumberFormat getIntegerFormatter()
	{
		return NumberFormat.getIntegerInstance(getLocale());
	}

	/**
	 * @return a new number format for the UK
	 */
	public static NumberFormat getUKNumberFormatter()
	{
		return NumberFormat.getNumberInstance(getUKLocale());
	}

	/* - Parsing ------------------------------------------ */

	public static int parseInteger(String text) throws ParseException
	{
		return toInt(text, parse(text, true, true, getLocale()));
	}

	public static int parseIntegerUK(String text) throws ParseException
	{
		return toInt(text, parse(text, true, true, getUKLocale()));
	}

	public static float parseFloat(String text) throws ParseException
	{
		return parseFloat(text, true);
	}

	public static float parseFloat(String text, boolean wholeText) throws ParseException
	{
		return parse(text, wholeText, false, getLocale()).floatValue();
	}

	public static float parseFloatUK(String text) throws ParseException
	{
		return parseFloatUK(text, true);
	}

	public static float parseFloatUK(String text, boolean wholeText) throws ParseException
	{
		return parse(text, wholeText, false, getUKLocale()).floatValue();
	}

	public static double parseDouble(String text) throws ParseException
	{
		return parseDouble(text, true);
	}

	public static double parseDouble(String text, boolean wholeText) throws ParseException
	{
		return parse(text, wholeText, false, getLocale()).doubleValue();
	}

	public static double parseDoubleUK(String text) throws ParseException
	{
		return parseDoubleUK(text, true);
	}

	public static double parseDoubleUK(String text, boolean wholeText) throws ParseException
	{
		return parse(text, wholeText, false, getUKLocale()).doubleValue();
	}

	private static Number parse(String text, boolean wholeText, boolean integerOnly, Locale locale)
			throws ParseException
	{
		if (text == null)
			throw new ParseException("No number given", 0);
		String trimmed = text.trim();
		NumberFormat format = integerOnly ? NumberFormat.getIntegerInstance(locale)
				: NumberFormat.getNumberInstance(locale);
		ParsePosition position = new ParsePosition(0);
		Number number = format.parse(trimmed, position);
		if ((number == null) || (position.getIndex() == 0))
			throw new ParseException("Not a number: \"" + text + "\"", position.getErrorIndex());
		if (wholeText && (position.getIndex() != trimmed.length()))
			throw new ParseException("Not a number: \"" + text + "\"", position.getIndex());
		return number;
	}

	private static int toInt(String text, Number number) throws ParseException
	{
		long value = number.longValue();
		if ((number.doubleValue() != value) || (value < Integer.MIN_VALUE) || (value > Integer.MAX_VALUE))
			throw new ParseException("Not an integer: \"" + text + "\"", 0);
		return (int) value;
	}

	/* - Formatting --------------------------------------- */

	public static String asString(int value)
	{
		return NumberFormat.getIntegerInstance(getLocale()).format(value);
	}

	public static String asString(long value)
	{
		return NumberFormat.getIntegerInstance(getLocale()).format(value);
	}

	public static String asString(float value)
	{
		return NumberFormat.getNumberInstance(getLocale()).format(value);
	}

	public static String asString(double value)
	{
		return NumberFormat.getNumberInstance(getLocale()).format(value);
	}

	public static String asStringUK(int value)
	{
		return NumberFormat.getIntegerInstance(getUKLocale()).format(value);
	}

	public static String asStringUK(double value)
	{
		return NumberFormat.getNumberInstance(getUKLocale()).format(value);
	}

	/** @return the value with no decimal places, e.g. "12" */
	public static String asString0(double value)
	{
		return format(value, 0, 0);
	}

	/** @return the value with one decimal place, e.g. "12.0" */
	public static String asString1(double value)
	{
		return format(value, 1, 1);
	}

	/** @return the value with two decimal places, e.g. "12.00" */
	public static String asString2(double value)
	{
		return format(value, 2, 2);
	}

	/** @return the value with three decimal places, e.g. "12.000" */
	public static String asString3(double value)
	{
		return format(value, 3, 3);
	}

	/** @return the value with up to one decimal place, e.g. "12" or "12.5" */
	public static String asString0_1(double value)
	{
		return format(value, 0, 1);
	}

	/** @return the value with up to four decimal places, e.g. "12" or "12.125" */
	public static String asString0_4(double value)
	{
		return format(value, 0, 4);
	}

	/** @return the value with one to four decimal places, e.g. "12.0" or "12.125" */
	public static String asString1_4(double value)
	{
		return format(value, 1, 4);
	}

	/** @return the value with at least two digits, e.g. "05" */
	public static String asString00(int value)
	{
		NumberFormat format = NumberFormat.getIntegerInstance(getLocale());
		format.setMinimumIntegerDigits(2);
		return format.format(value);
	}

	private static String format(double value, int minFractionDigits, int maxFractionDigits)
	{
		NumberFormat format = NumberFormat.getNumberInstance(getLocale());
		format.setMinimumFractionDigits(minFractionDigits);
		format.setMaximumFractionDigits(maxFractionDigits);
		return format.format(value);
	}
}
