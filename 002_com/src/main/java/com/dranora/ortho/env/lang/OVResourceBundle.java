package com.dranora.ortho.env.lang;

import com.dranora.env.i18n.LocaleFactory;
import com.dranora.gui.fields.NumberParser;
import com.dranora.ortho.env.Log;
import com.dranora.ortho.feature.OVFeatureManager;
import com.dranora.util.DebugUtils;

import java.text.MessageFormat;
import java.text.ParseException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.Random;
import java.util.ResourceBundle;

/**
 * Wraps ResourceBundle. It caches loaded bundles per locale and path, can defer loading until the
 * locale is known, and in getString tries feature-specific sibling bundles before falling back to
 * key placeholders.
 */
public class OVResourceBundle {
      
   private static final Map<Locale, Map<String, CachedResBundle>> mLocaleToPathToBundleMap =
                                                                                               /* strategy: this singleton cache stores 
                                                                                                * ResourceBundles distinctly for each
                                                                                                * locale and bundle path, so that they can be 
                                                                                                * reused each time they're requested without calling
                                                                                                * ResourceBundle.getBundle again. */
         new HashMap<Locale, Map<String, CachedResBundle>>();

   
 
   
  /**
   * Map the given ResourceBundle path to the object.
   *
   * @param   bundlePath    The path of the ResourceBundle describing the locales for
   *                        which this object is responsible
   *
   * @exception MissingResourceException if the ResourceBundle file cannot be found
   */
   public static OVResourceBundle getBundle(String bundlePath)
                                    throws MissingResourceException {
       return getBundle(bundlePath, (Locale)null);
   }
   
   /**
    * Map the given ResourceBundle path to the object.
    *
    * @param   bundlePath    The path of the ResourceBundle describing the locales for
    *                        which this object is responsible
    *
    * @exception MissingResourceException if the ResourceBundle file cannot be found
    */
    public static OVResourceBundle getBundle(String bundlePath, Locale locale)
                                    throws MissingResourceException {
        return new OVResourceBundle(bundlePath, locale);
    }
  
    
   // ----------------------------------------------------------------------------------
   //                                  L E G A C Y     M E T H O D S
   // ----------------------------------------------------------------------------------

   /**
    * Create a ResourceBundle object for the given ResourceBundle path.
    *
    * @param resourceBundle
    *    The java path to the ResourceBundle definition
    * @return
    *    An OVResourceBundle bundle object.
    * @throws MissingResourceException
    *    Thrown if the resource file cannot be found.
    */
   public static OVResourceBundle getResourceBundle(String resourceBundle)
                                    throws MissingResourceException {
      return getBundle(resourceBundle);
   }

   /**
    * Create a ResourceBundle object for the given ResourceBundle path.
    *
    * @param fileName
    *    The java path to the ResourceBundle definition
    * @return
    *    The OVResourceBundle bundle object.
    * @throws MissingResourceException
    *    Thrown if the resource file cannot be found.
    */
   public static OVResourceBundle getTemplateConstantsBundle(String fileName)
                                    throws MissingResourceException {
      return getBundle(fileName);
   }

   /**
    * Create a ResourceBundle object for the given ResourceBundle path.
    *
    * @param fileName
    *    The java path to the ResourceBundle definition
    * @return
    *    The OVResourceBundle bundle object.
    * @throws MissingResourceException
    *    Thrown if the resource file cannot be found.
    */
   public static OVResourceBundle getMsrmntsKeyBundle(String fileName)
                                    throws MissingResourceException {
      return getBundle(fileName);
   }

   /**
    * Create a ResourceBundle object for the given ResourceBundle path.
    *
    * @param fileName
    *    The java path to the ResourceBundle definition
    * @return
    *    The OVResourceBundle bundle object.
    * @throws MissingResourceException
    *    Thrown if the resource file cannot be found.
    */
   public static OVResourceBundle getImageBundle(String fileName)
            throws MissingResourceException {
      return getImageBundle(fileName, null);
   }

   /**
    * Create a ResourceBundle object for the given ResourceBundle path.
    *
    * @param fileName
    *    The java path to the ResourceBundle definition
    * @param locale
    *    The locale the ResourceBundle will be loaded with.
    * @return
    *    The OVResourceBundle bundle object.
    * @throws MissingResourceException
    *    Thrown if the resource file cannot be found.
    */
   public static OVResourceBundle getImageBundle(String fileName, Locale locale)
            throws MissingResourceException {
      return getBundle(fileName, locale);
   }

   /**
    * Create a ResourceBundle object for the given ResourceBundle path.
    *
    * @param fileName
    *    The java path to the ResourceBundle definition
    * @return
    *    The OVResourceBundle bundle object.
    * @throws MissingResourceException
    *    Thrown if the resource file cannot be found.
    */
   public static OVResourceBundle getFileBundle(String fileName)
            throws MissingResourceException {
      return getBundle(fileName);
   }

   /**
    * Create a ResourceBundle object for the given ResourceBundle path.<p>
    * Can be used to get legal (end user, library) text ResourceBundle objects.
    *
    * @param fileName
    *    The java path to the ResourceBundle definition
    * @return The ResourceBundle bundle object.
    * @throws MissingResourceException
    *    Thrown if the resource file cannot be found.
    */
   public static OVResourceBundle getLegalBundle(String fileName)
                                    throws MissingResourceException {
      return getLegalBundle(fileName, null);
   }

   /**
    * Create a OVResourceBundle object for the given ResourceBundle path.<p>
    * Can be used to get legal (end user, library) text ResourceBundle objects.
    *
    * @param fileName
    *    The java path to the ResourceBundle definition
    * @param locale
    *    The locale the ResourceBundle will be loaded with.
    * @return
    *    The OVResourceBundle bundle object.
    * @throws MissingResourceException
    *    Thrown if the resource file cannot be found.
    */
   public static OVResourceBundle getLegalBundle(String fileName, Locale locale)
                                    throws MissingResourceException {
      return getBundle(fileName, locale);
   }

  // --------------------------------------------------------------------------------
  //                                  I N S T A N C E    F I E L D S
  // --------------------------------------------------------------------------------  
   private ResourceBundle mResBundle;
   private String         mBundleName;
   private Map<String, String>   mReverseLookup;

   // --------------------------------------------------------------------------------
   //                                  C O N S T R U C T O R
   // --------------------------------------------------------------------------------
   
   private static ResourceBundle getBundleFromSingletonMap(Locale locale, String bundlePath) 
                                                              throws MissingResourceException { 
      
      // A null locale means the language locale at the time of the call. The warning flags that
      // this locale may still change, while the cache entry stays keyed on the locale found now.
      if (locale == null) {
         locale = LocaleFactory.getLanguageInstance().getLocale();
         if (LocaleFactory.isDefaultLocaleSwappable()) {
            DebugUtils.println("WARNING:  OVResourceBundle being used, on the default Locale, when the default Locale may not yet be final: "
                  + bundlePath, true);
         }
      }
      Map<String, CachedResBundle> pathToBundleMap = mLocaleToPathToBundleMap.get(locale);
       
      if  (pathToBundleMap == null) {
         pathToBundleMap = new HashMap<String, CachedResBundle>(300);
         mLocaleToPathToBundleMap.put(locale, pathToBundleMap);
      }
   
      // Failed loads are cached too. A MissingResourceException is stored and rethrown on every
      // later request, so a bundle missing once stays missing for that locale and path for the
      // life of the process.
      CachedResBundle cachedResBundle = pathToBundleMap.get(bundlePath);
      if (cachedResBundle == null) {
         try {
             ResourceBundle rb = ResourceBundle.getBundle(bundlePath, locale);
             cachedResBundle = new CachedResBundle(rb);
         } catch (java.util.MissingResourceException m) {
             cachedResBundle = new CachedResBundle(m);
         }
         pathToBundleMap.put(bundlePath, cachedResBundle);
     }
      
     if  (cachedResBundle.mMissingResourceException != null)
        throw cachedResBundle.mMissingResourceException;
    
     return cachedResBundle.mResourceBundle;
   

      
   }
   
   /**
    * Construct a resource bundle specified by a resource file. 
    * 
    * @param resourcePath -   The java path to the ResourceBundle definition
    *
    * @param locale - the locale the ResourceBundle will be loaded with ... if this parameter 
    *    is null then the ResourceBundle will be loaded lazily once the software knows what
    *    the current Locale is.
    * @exception MissingResourceException if the ResourceBundle file cannot be found
    */
   private OVResourceBundle(String resourcePath, Locale locale) throws MissingResourceException{
      // With a null locale nothing is loaded here, so a missing bundle throws only on the first
      // lookup.
      mBundleName = resourcePath;
      if (locale != null) {
         mResBundle = getBundleFromSingletonMap(locale, mBundleName);
      }     
   }
   

   // --------------------------------------------------------------------------------
   //                                   P R I V A T E     M E T H O D S
   // --------------------------------------------------------------------------------

   
   /**
    * Gets the ResourceBundle object for the OVResourceBundle, creating it on the fly
    * if required. 
    * @return The ResourceBundle
    */
   private ResourceBundle getResourceBundle() throws MissingResourceException {

      // The lazily loaded bundle uses the language locale at first use and is then kept. Later
      // locale changes do not affect this instance.
      if (mResBundle == null) {
         // the OVResourceBundle was constructed without a locale,
         // so load it now using the language locale
         
          mResBundle = getBundleFromSingletonMap((Locale)null,
                                                 mBundleName);
         
      }
   
      return mResBundle;
   }


   // --------------------------------------------------------------------------------
   //                                   P U B L I C  M E T H O D S
   // --------------------------------------------------------------------------------

   /**
    * Returns the strict OVResourceBundle version of the ResourceBundle getString functionality.
    * @param key
    *          The parameter key reference in the PropertyFiles file
    * @return
    *          The ResourceBundle's String.
    * @exception MissingResourceException - if no object for the given key can be found
    */
   public String getString_strict(String key) throws MissingResourceException {
      return getResourceBundle().getString(key);
   }
   
   /**
    * Returns the translated String for the given key. Bundles extended with the
    * feature manager's append keys are tried first, then this bundle itself.
    * 
    * For user-type Strings, getI18NString should be used instead of this method.
    * @param key
    *          The parameter key reference in the PropertyFiles file
    * @return
    *          The ResourceBundle's String.
    */
   public String getString(String key) {
      
      String theString = null;
      // Each feature append key names a sibling bundle: mBundleName plus that suffix. The first
      // sibling holding the key wins. For example, bundle Msgs with append key Ext tries MsgsExt.
      String [] appendKeys = OVFeatureManager.getResourceBundleAppendKeys();
      for (int i = 0; i < appendKeys.length && theString == null; i++) {
         String appendKey = appendKeys[i];
         // A bundle whose name already ends with the suffix is not extended a second time.
         if (mBundleName.endsWith(appendKey)) {
            continue;
         }
         try {
            //Try finding resource with extended key
            String vetBundleName = mBundleName + appendKey;
            // The sibling is loaded in the locale of the bundle actually found, which can be more
            // general than the one requested. If this bundle is not loaded yet, the sibling loads
            // lazily in the language locale.
            Locale locale = null;
            if (mResBundle != null) {
               locale = mResBundle.getLocale();
            }
            OVResourceBundle vetBundle = new OVResourceBundle(vetBundleName, locale);
            theString = vetBundle.getString_strict(key);
   
         } catch (Exception ex) {
            //Failed to find resource with extended key
            //There is absolutely no need to log the error
            theString = null;
         }
      }
      if (theString == null) {
         try {
            //Try finding resource with original key
            theString = getString_strict(key);
   
         } catch (MissingResourceException ex) {
            //Failed to find resource with original key either
            theString = key;
            Log.reportError("OVResourceBundle.getString() Cannot find resource \"" + key
                  + "\" in ResourceBundle \"" + mBundleName + "\"");
            if (!OVFeatureManager.isFinalCandidateRelease()&& !OVFeatureManager.isFinalRelease()) { //Opt: use a constant here
               theString = "<I18N key " + key + " not found>";
            }
         }
      }

      // Strings starting with "/" are never padded. Padding applies only when the
      // additional_length system property gives a positive percentage.
      if (!theString.startsWith("/")) {
         double additionalLengthPercentage = getAdditionalLengthPercentage();
         if (additionalLengthPercentage > 0) {
            theString   += " ";
            int size    = theString.length();
            double decimalPercentage = additionalLengthPercentage / 100.0;
            // Example: "hello world" becomes 12 characters with the added space; at 50% that adds
            // 6 '~'. One space in 12 characters gives each '~' an 8.3% chance of a following
            // space. One line gives round(0.5) = 1, so at most one newline is added, with a 50%
            // chance per step.
            int additionalText       = (int)(decimalPercentage * size);
            // A fresh unseeded Random per call means the padding for the same key differs between
            // calls.
            Random randomGenerator   = new Random();
            String [] words          = theString.split(" ");
            double spaceCount        = words.length - 1;
            double spacePercentage   = spaceCount / size * 100.0;
            String [] lines          = theString.split("\n");
            int lineCount            = Math.round((float)(lines.length * decimalPercentage));
            double additionalTextPercentage = (double)additionalText / size * 100.0;
            for (int i = 0; i < additionalText; i++) {
               theString += "~";
               if (randomGenerator.nextInt(100) < spacePercentage) {
                  theString += " ";
               }
               if (lineCount > 0 &&  randomGenerator.nextInt(100) < additionalTextPercentage) {
                  theString += "\n";
                  lineCount--;
               }
            }
         }
      }
      return theString;
   }

   // System property name giving the percentage by which returned strings are padded
   private static final String ADDITIONAL_LENGTH_PERCENTAGE_KEY  = "additional_length";
   private static double mAdditionalLengthPercentage = -1;
   
   /**
    * -1 marks "not read yet". The property is read once and cached. A missing or unparsable value
    * leaves 0, which means no padding.
    */
   private static final double getAdditionalLengthPercentage() {
      if (mAdditionalLengthPercentage == -1.0) {
         mAdditionalLengthPercentage = 0;
         String systemValue = System.getProperty(ADDITIONAL_LENGTH_PERCENTAGE_KEY);
         if (systemValue != null) {
            try {
               mAdditionalLengthPercentage = NumberParser.parseDouble(systemValue);
               System.out.println("Additional Length Oversize Percentage set to " + String.valueOf(mAdditionalLengthPercentage) + "%");
            } catch (ParseException ex) {
               //mAdditionalLengthPercentage remains 0
            }
         }
      }
      return mAdditionalLengthPercentage;
   }

   /**
    * Returns the translated I18NString for the given key.  This method
    * should be used for all user-type Strings, such as buttons and menu items.
    * @param key
    *          The parameter key reference in the PropertyFiles file
    * @return
    *          The ResourceBundle's translated I18NString.
    */
   public I18NString getI18NString(String key) {
      // Applies the same sibling-bundle lookup, placeholders and padding as getString.
      return I18NString.getI18NString(getString(key));
   }


   /**
    * Returns the translated String for the given message key 
    * with the given parameters added to the end of the message.  This method
    * takes a single I18NString as the parameter.  All String message parameters
    * must first be translated before using this method, so that any
    * String formatting in the find function will work. 
    *
    * @param messageKey
    *          The parameter key reference in the PropertyFiles file<br>
    *          E.g. "ReadFromFile=Following files match {0}".
    * @param params
    *          The String parameter, such as a file name.<br>
    *          "HexahedronBuccal.stl"
    * @return
    *          The translated String following form the above formats.<br>
    *          "Following files match HexahedronBuccal.stl"
    */
   public String getString(String messageKey, I18NString params) {
      return getString(messageKey, new I18NString[]{params});
   }

   /**
    * Returns the translated String for the given message key 
    * with the given parameters added to the end of the message.  This method
    * takes an array of I18NStrings for its parameters.  All String message parameters
    * must first be translated before using this method, so that any
    * String formatting in the find function will work. 
    *
    * @param messageKey
    *          The parameter key reference in the PropertyFiles file<br>
    *          E.g. "ReadFromFile=Following files match {0}, {1}".
    * @param params
    *          An array of I18NStrings to be added into
    *          the message
    * @return
    *          The translated String following form the above formats.<br>
    *          e.g.,
    *          "Following files match maxillaBuccal.stl, maxillaLing.stl"
    */
   public String getString(String messageKey, I18NString[] params) {
      // This formatted lookup skips the append-key sibling bundles and the padding used by
      // getString(String). Only a missing key is caught; an invalid pattern throws
      // IllegalArgumentException to the caller.
      String theString = messageKey;
      try {
         //MessageFormat is not thread safe
         MessageFormat formatter = LocaleFactory.getLanguageInstance().getMessageFormatter();
         String formatterPattern = getResourceBundle().getString(messageKey);
         // Every quote is doubled, so patterns cannot use MessageFormat quoting. For example,
         // "Can't open {0}" becomes "Can''t open {0}" and formats back to a single quote.
         formatterPattern = sanitiseString(formatterPattern);
         formatter.applyPattern(formatterPattern);
         // Each I18NString is formatted through toString. Placeholders beyond the array length, or
         // every placeholder when params is null, stay as literal {n}.
         theString = formatter.format(params);

      } catch (MissingResourceException ex) {
         Log.reportException("Cannot find resource \"" + messageKey + "\" in ResBundle \""
               + mBundleName + "\"", ex);
         if (!OVFeatureManager.isFinalCandidateRelease() && !OVFeatureManager.isFinalRelease()) { //Opt: use a constant here
            theString = "<I18N key " + messageKey + " not found>";
         }

      } 
 
      return theString;
   }

   /**
    * Returns the translated I18NString for the given message key 
    * with the given parameters added to the end of the message.  This method
    * takes an array of I18NStrings for its parameters.  All String message parameters
    * must first be translated before using this method, so that any
    * String formatting in the find function will work. 
    * @param key
    *          the parameter key reference in the PropertyFiles file
    * @param params
    *          an array of I18NStrings to be added into the message
    * @return
    *          The translated I18NString following form the above formats.<br>
    *          e.g., "ErrorOpeningDownloadedFile= Error opening file {0}.  Please
    *                    open manually"<br>
    *                    "Error opening file theFile.PDF.  Please open manually"
    */    
   public I18NString getI18NString(String key, I18NString[] params) {
      return I18NString.getI18NString(getString(key, params));
   }


   /**
    * Reverse-look up: given a value, return the key
    * 
    * @param value
    * 
    * @return key
    */
   public String reverseLookup(String value) {
      // Built once on the first call from the loaded bundle's keys. When two keys share a value,
      // the key enumerated last wins. An unknown value returns null.
      if (mReverseLookup == null) {
         mReverseLookup = generateReverseLookupMap();
      }
      return mReverseLookup.get(value);
   }

  /**
   * Return an enumeration of the ResourceBundle's keys.
   * @return
   *    Enumeration of the ResourceBundle's keys.
   */  
   
   public Enumeration getKeys() {
      return getResourceBundle().getKeys();
   }

   /**
    * Display the name of the bundle (the path used to find it).
    *
    * @return the unique resource bundle name
    */
   public String toString() {
      return mBundleName;
   }

   /**
    * Create a reverse lookup map. When making this
    * map, the keys and values are reversed.
    * @return Map a set of key-value pairs (values first, then keys)
    *            whose values correspond to the keys
    *            in the core OVResourceBundle
    */
   private Map<String, String> generateReverseLookupMap() {
      Map<String, String> result = new HashMap<String, String>();
      ResourceBundle resBundle = getResourceBundle();
      Enumeration keys = resBundle.getKeys();
      while (keys.hasMoreElements()) {
         String key = (String)keys.nextElement();
         result.put(resBundle.getString(key),key);
      }
      return result;
   }

   //A single quote in a translated pattern would otherwise be treated as a quoting
   //character by MessageFormat and break the formatting.
   //The solution is to sanitise the patterns by converting each single quote to two single quotes.
   private String sanitiseString(String aString) {
     return aString.replaceAll("'", "''");
   }

   /**
     * Tiny class to cache what the constructor did: either succeed, or throw an exception.
     * And if successful, have a reference to the bundle.
     */
    private static class CachedResBundle {
       /**
        * Exactly one of the two fields is non-null: either the loaded bundle or the failure to
        * rethrow.
        */
       private final ResourceBundle mResourceBundle;
       private final MissingResourceException mMissingResourceException;
       
       private CachedResBundle(ResourceBundle resourceBundle) {
          this.mResourceBundle = resourceBundle;
          this.mMissingResourceException = null;
       }

       private CachedResBundle(MissingResourceException missingResourceException) {
          this.mResourceBundle = null;
          this.mMissingResourceException =  missingResourceException;
      }
   }
}
