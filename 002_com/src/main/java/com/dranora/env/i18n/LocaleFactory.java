package com.dranora.env.i18n;

import java.text.DateFormat;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * Holds the locales the program works in: the language locale (texts, messages and
 * language-dependent dates), the country locale (numbers, dates of the country) and a fixed UK
 * English one (files and logs). Both start as the JVM default locale.
 * <p>
 * While the default locale is swappable, each change of the language locale also becomes the JVM
 * default locale. setDefaultLocalePermanent() sets the JVM default to the language locale once
 * more and locks it: later language changes (e.g. from the language chooser) no longer touch the
 * JVM default.
 */
public class LocaleFactory
{
	private static final LocaleFactory UK_ENGLISH = new LocaleFactory(Locale.UK);

	private static LocaleFactory mLanguageInstance = new LocaleFactory(Locale.getDefault());

	private static LocaleFactory mCountryInstance = new LocaleFactory(Locale.getDefault());

	private static boolean mDefaultLocaleSwappable = false;

	private static final List<LocaleChangeListener> mListeners = new ArrayList<LocaleChangeListener>();

	private final Locale mLocale;

	private LocaleFactory(Locale locale)
	{
		mLocale = locale;
	}

	public static synchronized LocaleFactory getLanguageInstance()
	{
		return mLanguageInstance;
	}

	public static synchronized LocaleFactory getCountryInstance()
	{
		return mCountryInstance;
	}

	public static LocaleFactory getUKEnglishInstance()
	{
		return UK_ENGLISH;
	}

	/**
	 * Sets the language locale. The listeners are told when it differs from the current one.
	 */
	public static void setLanguageLocale(Locale locale)
	{
		List<LocaleChangeListener> listeners;
		synchronized (LocaleFactory.class)
		{
			if (mDefaultLocaleSwappable)
				Locale.setDefault(locale);
			if (locale.equals(mLanguageInstance.mLocale))
				return;
			mLanguageInstance = new LocaleFactory(locale);
			listeners = new ArrayList<LocaleChangeListener>(mListeners);
		}
		for (Iterator<LocaleChangeListener> iter = listeners.iterator(); iter.hasNext();)
			iter.next().newLocale(locale);
	}

	public static synchronized void setCountryLocale(Locale locale)
	{
		mCountryInstance = new LocaleFactory(locale);
	}

	/**
	 * From now on, language locale changes also set the JVM default locale.
	 */
	public static synchronized void setDefaultLocaleSwappable()
	{
		mDefaultLocaleSwappable = true;
	}

	/**
	 * Sets the JVM default locale to the language locale and keeps it there.
	 */
	public static synchronized void setDefaultLocalePermanent()
	{
		Locale.setDefault(mLanguageInstance.mLocale);
		mDefaultLocaleSwappable = false;
	}

	public static synchronized boolean isDefaultLocaleSwappable()
	{
		return mDefaultLocaleSwappable;
	}

	public static synchronized void addLocaleChangeListener(LocaleChangeListener listener)
	{
		if (!mListeners.contains(listener))
			mListeners.add(listener);
	}

	public static synchronized void removeLocaleChangeListener(LocaleChangeListener listener)
	{
		mListeners.remove(listener);
	}

	public Locale getLocale()
	{
		return mLocale;
	}

	/**
	 * @return a new date format in the default (MEDIUM) style
	 */
	public DateFormat getDateInstance()
	{
		return getDateInstance(DateFormatStyle.MEDIUM);
	}

	/**
	 * @return a new date format in the style
	 */
	public DateFormat getDateInstance(DateFormatStyle style)
	{
		return DateFormatStyle.getDateInstance(style, mLocale);
	}

	/**
	 * @return a new time format in the style
	 */
	public DateFormat getTimeInstance(DateFormatStyle style)
	{
		return DateFormatStyle.getTimeInstance(style, mLocale);
	}

	/**
	 * @return a new date and time format in the styles
	 */
	public DateFormat getDateTimeInstance(DateFormatStyle dateStyle, DateFormatStyle timeStyle)
	{
		return DateFormatStyle.getDateTimeInstance(dateStyle, timeStyle, mLocale);
	}

	/**
	 * @return a new message formatter for the locale (MessageFormat is not thread safe, so each
	 *         caller gets its own)
	 */
	public MessageFormat getMessageFormatter()
	{
		return new MessageFormat("", mLocale);
	}
}
