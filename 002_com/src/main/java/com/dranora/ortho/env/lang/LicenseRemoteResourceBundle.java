package com.dranora.ortho.env.lang;

import com.dranora.env.i18n.LocaleFactory;
import com.dranora.ortho.env.Log;
import com.dranora.ortho.remoteservices.RemoteResource;
import com.dranora.ortho.remoteservices.RemoteServices;

import java.util.Locale;

/**
 * File naming is name_country_lang.xxx, where country is the user's country and
 * lang is the user's preferred language.
 */

public class LicenseRemoteResourceBundle extends RemoteResourceBundle {


   /**
    * Country-first lookup order: user country_language, then user country, then UK
    * country_language, then UK country, then the key with no suffix. Each step runs only if every
    * earlier step returned null. For example, country FR with language de tries FR_de, then FR.
    */
   protected RemoteResource getFile(String key) {
      String language = "";
      boolean translatedFileFound = false;
      Locale currentLocale = LocaleFactory.getLanguageInstance().getLocale();  
      Locale currentUserCountry = LocaleFactory.getCountryInstance().getLocale();
      Locale ukEnglishLocale = LocaleFactory.getUKEnglishInstance().getLocale();
      RemoteResource file = null;
   
      if (!translatedFileFound) {
         // Locale incates the language refers to the language the user has chosen but the country
         // refers to the country the user is currently in. 
      
         language = currentUserCountry.getCountry()+ '_' + currentLocale.getLanguage(); //Use local country and preferred language
         file = getFile(key, language);
         translatedFileFound = (file != null);
      }
      
      
      if (!translatedFileFound) {
         language = currentUserCountry.getCountry(); //Use country and default languuage
         file = getFile(key, language);    
         translatedFileFound = (file != null);     
      }

      if (!translatedFileFound) {
         language = ukEnglishLocale.getCountry()+ '_' + currentLocale.getLanguage(); //Use combination       
         file = getFile(key, language);
         translatedFileFound = (file != null);
      }
   
      if (!translatedFileFound) {
         language = ukEnglishLocale.getCountry(); //Use combination      
         file = getFile(key, language);    
         translatedFileFound = (file != null);
      }  
   
      if (file == null) {
        language = ""; // Use english default
        file = getFile(key, language);    
        translatedFileFound = (file != null);
      }
   
      // translatedFileFound is also set by the unsuffixed step, so this logs only when every step
      // failed and file is null. It logs only for a user country whose locale language differs
      // from UK English's.
      if (!currentUserCountry.getLanguage().equals(ukEnglishLocale.getLanguage()) && !translatedFileFound) { // Language-country 
         Log.getErrorLog().println("Translated language file <"+ key + "> in <"+currentUserCountry.toString()+"> not found. Substituted UK English.");
      }
   
      return file;
   }
   
    protected RemoteResource makeResource(String root) {
      return RemoteServices.makeLicenseAgreementResource(root);
   }
}
