package com.dranora.env.i18n;

import java.util.Locale;

/**
 * Told when the language locale changes.
 */
public interface LocaleChangeListener
{
	public void newLocale(Locale locale);
}
