package com.dranora.ortho.gui;

import com.dranora.ortho.env.lang.OVResourceBundle;

import java.util.HashSet;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.Set;

/**
 * Provides a API for getting possible Series Descriptions.
 *
 */
public class SeriesDescriptionAccessor
{
  // This provides some help with internationalisation
  private static final Locale [] LOCALE = {new Locale("", ""),
                                           Locale.ENGLISH,
                                           Locale.FRENCH,
                                           Locale.GERMAN,
                                           new Locale("da"),
                                           new Locale("es"),
                                           new Locale("nl")};

  /**
   * Built on the first request and kept for the life of the class. Every caller receives this same
   * mutable set, so a change made by one caller is seen by all.
   */
  private static Set<String> sReturnSet;

  private SeriesDescriptionAccessor()
  {
    // The API
  }

  /**
   * Returns a set that corresponds to the provided seriesType from the
   * allowable set of locales.
   */
  private static Set<String> getStringSet(final String seriesType)
  {
    // Identical strings from different locales are stored once.
    Set<String> returnList = new HashSet<String>();

    for (int i = 0; i < LOCALE.length; i++)
    {
      OVResourceBundle resBundle = OVResourceBundle.getBundle(
                                        "com.dranora.ortho.gui.ResBundle", LOCALE[i]);

      try
      {
        // A key missing in one locale is skipped, so a key found nowhere adds nothing and the
        // result may be empty.
        returnList.add(resBundle.getString_strict(seriesType));
      }
      catch (MissingResourceException mre)
      {
        // Do nothing, series type not found in current locale
      }
    }

    return returnList;
  }

  /**
   * Returns a set contains all the series description values. This is the
   * combination of the Committed_record, Committed_record_short, Saved_record
   * and Saved_record_short values in all the supported locales.
   */
  public static synchronized Set<String> getSeriesDescriptions()
  {
    // Synchronisation makes the first caller build the set exactly once; the bundles are not read
    // again afterwards.
    if (sReturnSet == null)
    {
      sReturnSet = new HashSet<String>();
      Set<String> seriesDescription1 = getStringSet("Committed_record");
      Set<String> seriesDescription2 = getStringSet("Committed_record_short");
      Set<String> seriesDescription3 = getStringSet("Saved_record");
      Set<String> seriesDescription4 = getStringSet("Saved_record_short");

      sReturnSet.addAll(seriesDescription1);
      sReturnSet.addAll(seriesDescription2);
      sReturnSet.addAll(seriesDescription3);
      sReturnSet.addAll(seriesDescription4);
    }

    return sReturnSet;
  }
}
