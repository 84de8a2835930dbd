/*
 * Sets the country locale to Germany before every test and restores it after, so the comma decimal
 * separator tells the locale-following forms apart from the UK forms. The UK forms must still read
 * and write a decimal point.
 */
package com.dranora.gui.fields;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.dranora.env.i18n.LocaleFactory;

import java.text.ParseException;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The ...UK forms keep the UK number format whatever the country; the others follow the country
 * locale.
 */
public class NumberParserTest {

    private Locale mCountry;

    @Before
    public void setGermany() {
        // The current country locale is saved before it is changed, for restoreCountry().
        mCountry = LocaleFactory.getCountryInstance().getLocale();
        LocaleFactory.setCountryLocale(Locale.GERMANY);
    }

    @After
    public void restoreCountry() {
        LocaleFactory.setCountryLocale(mCountry);
    }

    @Test
    public void ukFormsUseDecimalPoint() throws ParseException {
        assertEquals(1234.5, NumberParser.parseDoubleUK("1234.5"), 0.0);
        // parseFloatUK must accept surrounding spaces.
        assertEquals(2.5f, NumberParser.parseFloatUK(" 2.5 "), 0.0f);
        assertEquals(42, NumberParser.parseIntegerUK("42"));
        assertEquals("1.5", NumberParser.asStringUK(1.5));
    }

    @Test
    public void localFormsUseCountryLocale() throws ParseException {
        assertEquals(1.5, NumberParser.parseDouble("1,5"), 0.0);
        // asString2 pads to two decimals, asString0 rounds 3.2 to 3, and asString1_4 keeps one
        // decimal for 1.0, all with German commas.
        assertEquals("1,50", NumberParser.asString2(1.5));
        assertEquals("3", NumberParser.asString0(3.2));
        assertEquals("1,0", NumberParser.asString1_4(1.0));
    }

    @Test
    public void trailingTextOnlyAcceptedWhenAsked() throws ParseException {
        // With false, parsing stops after 0.14 and ignores the rest. The one-argument form below
        // rejects the same text.
        assertEquals(0.14, NumberParser.parseDoubleUK("0.14\\0.14", false), 0.0);
        try {
            NumberParser.parseDoubleUK("0.14\\0.14");
            fail("trailing text accepted");
        } catch (ParseException expected) {
        }
        try {
            // A fraction is an error for the integer form rather than being cut off.
            NumberParser.parseIntegerUK("1.5");
            fail("fraction accepted as integer");
        } catch (ParseException expected) {
        }
        try {
            NumberParser.parseDouble("abc");
            fail("text accepted as number");
        } catch (ParseException expected) {
        }
    }
}
