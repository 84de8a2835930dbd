/*
 * Tests how the locale factory's process-wide state behaves: whether changing the language locale
 * also changes the JVM default locale, what listeners are told, and how the UK short-plus date
 * style formats and parses. Every test changes static state. The two fields capture the JVM
 * default and the language locale before the test runs, and restore() puts both back afterwards.
 */
package com.dranora.env.i18n;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Test;

public class LocaleFactoryTest {

    private final Locale mDefault = Locale.getDefault();
    private final Locale mLanguage = LocaleFactory.getLanguageInstance().getLocale();

    @After
    public void restore() {
        // The default is made swappable before the language is set back, then left permanent. The
        // JVM default is restored last and directly, because a swappable language change would
        // have overwritten it.
        LocaleFactory.setDefaultLocaleSwappable();
        LocaleFactory.setLanguageLocale(mLanguage);
        LocaleFactory.setDefaultLocalePermanent();
        Locale.setDefault(mDefault);
    }

    /**
     * While swappable, a language change also becomes the JVM default; once permanent, it no
     * longer does, but the language locale and the listeners still follow.
     */
    @Test
    public void defaultLocaleSwapsThenLocks() {
        final List<Locale> told = new ArrayList<Locale>();
        LocaleChangeListener listener = new LocaleChangeListener() {
            public void newLocale(Locale locale) {
                told.add(locale);
            }
        };
        // Removed again in the finally block, so a failed assertion cannot leave the listener on
        // the static factory for later tests.
        LocaleFactory.addLocaleChangeListener(listener);
        try {
            LocaleFactory.setDefaultLocaleSwappable();
            LocaleFactory.setLanguageLocale(Locale.FRANCE);
            assertEquals(Locale.FRANCE, Locale.getDefault());

            LocaleFactory.setDefaultLocalePermanent();
            assertFalse(LocaleFactory.isDefaultLocaleSwappable());
            LocaleFactory.setLanguageLocale(Locale.GERMANY);
            // Once permanent, the JVM default stays at the France locale that was set while it was
            // still swappable.
            assertEquals(Locale.FRANCE, Locale.getDefault());
            assertEquals(Locale.GERMANY, LocaleFactory.getLanguageInstance().getLocale());
            // The latest notification carries Germany even though the JVM default did not move.
            assertEquals(Locale.GERMANY, told.get(told.size() - 1));
        } finally {
            LocaleFactory.removeLocaleChangeListener(listener);
        }
    }

    @Test
    public void shortPlusHasFourDigitYear() {
        // GregorianCalendar months count from zero, so 11 is December. SHORTPLUS gives a
        // four-digit year that DateParser reads back into the same instant.
        String text = LocaleFactory.getUKEnglishInstance().getDateInstance(DateFormatStyle.SHORTPLUS)
                .format(new GregorianCalendar(2010, 11, 31).getTime());
        assertEquals("31/12/2010", text);
        assertEquals(new GregorianCalendar(2010, 11, 31).getTime(), DateParser.parse(text, Locale.UK));
    }
}
