/*
 * Serves files as a ResourceBundle: the lookup key is treated as a file path and resolved to a
 * RemoteResource, trying locale-specific variants before the unlocalized file. getFile(key) walks
 * a chain of language tags. getFile(key, language) tries a suffixed filename and then a language
 * subdirectory. checkFile asks the subclass's makeResource for a candidate and keeps it only if it
 * exists. Found resources go into one static table shared by all instances, whose keys getKeys
 * reports.
 */
package com.dranora.ortho.env.lang;

import com.dranora.env.i18n.LocaleFactory;
import com.dranora.ortho.env.Log;
import com.dranora.ortho.env.DranoRaDebugControl;
import com.dranora.ortho.remoteservices.RemoteResource;
import com.dranora.util.DebugUtils;
import com.dranora.util.FileManagement;

import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.ResourceBundle;

public abstract class RemoteResourceBundle extends ResourceBundle {

    /**
     * Keyed by the full candidate path and shared by every subclass; only existing resources are
     * stored, so misses are checked again on each lookup.
     */
    private static final Dictionary mCache = new Hashtable();

    public RemoteResourceBundle() {
    }

    protected Object handleGetObject(String key) {
        DebugUtils.println(DranoRaDebugControl.LANGUAGE,
                "RemoteResourceBundle findfile=" + key);
        // A null result makes ResourceBundle's lookup go to a parent bundle or throw
        // MissingResourceException.
        return getFile(key);
    }

    public Enumeration getKeys() {
        return mCache.keys();
    }

    protected RemoteResource getFile(String key) {
        boolean translatedFileFound = false;
        Locale currentLocale = LocaleFactory.getLanguageInstance().getLocale();
        Locale ukEnglishLocale = LocaleFactory.getUKEnglishInstance().getLocale();
        RemoteResource file = null;
        String language;

        // For a locale fr_CA and key "help/intro.html", this first tries "help/intro_fr_CA.html".
        language = currentLocale.toString();//Use language preferred language and preferred country. 
        file = getFile(key, language);
        translatedFileFound = (file != null);

        if (!translatedFileFound) {
            language = currentLocale.getLanguage() + '_' + currentLocale.getCountry();//Use language/ local country info. 
            // Skipped when the rebuilt tag equals toString, as it does for a locale with no
            // variant, so the same candidate is not checked twice.
            if (!language.equals(currentLocale.toString())) {
                file = getFile(key, language);
                translatedFileFound = (file != null);
            }
        }

        if (!translatedFileFound) {
            language = currentLocale.getLanguage();//Use only language preference
            file = getFile(key, language);
            translatedFileFound = (file != null);
        }

        // translatedFileFound is not updated here, so a file found in the English fallback still
        // counts as untranslated and triggers the log below.
        if (!translatedFileFound) {
            language = ukEnglishLocale.getLanguage();//Use english language preference
            file = getFile(key, language);
        }

        if (file == null) {
            // An empty tag makes checkFile look for the key exactly as given.
            language = ""; // Use default
            file = getFile(key, language);
        }

        // Logged only for users whose language differs from UK English.
        if (!currentLocale.getLanguage().equals(ukEnglishLocale.getLanguage())
                && !translatedFileFound) {
            Log.getErrorLog().println("Translated language file <" + key + "> in <" + currentLocale.toString() + "> not found. Substituted English.");
        }

        return file;
    }

    protected RemoteResource getFile(String key, String language) {
        RemoteResource file = null;
        file = checkFile(key, language);

        // Second layout, for example key "help/intro.html" with "fr" gives "help/fr/intro.html"
        // and then "help/fr/intro_fr.html"; a key with no separator skips this.
        if (file == null && language != null && language.length() > 0) {
            // Look for a file of the form directory + separator + language + separator + filename
            String fileSeparator = FileManagement.getFileSeparator(key);
            int index = key.lastIndexOf(fileSeparator);
            if (index >= 0) {
                String rootDir = key.substring(0, index) + fileSeparator + language;
                // The substring keeps the leading separator, so joining rootDir and filename needs
                // no extra separator.
                String filename = key.substring(index, key.length());
                String newkey = rootDir + filename;
                file = checkFile(newkey);
                if (file == null) {
                    //Same location, with the language also appended to the filename
                    file = checkFile(newkey, language);
                }
            }
        }
        return file;
    }

    protected RemoteResource checkFile(String key, String language) {
        RemoteResource file = null;

        if (language != null && language.length() > 0) {
            String newKey = key;
            int lastDotPosition = key.lastIndexOf('.');
            if (lastDotPosition >= 0) {
                // Inserts the tag before the last dot, for example "intro.html" with "fr" gives
                // "intro_fr.html"; with no dot the key is checked unchanged.
                newKey = key.substring(0, lastDotPosition) + '_' + language + key.substring(lastDotPosition);
            }

            file = checkFile(newKey);
        } else {
            file = checkFile(key);
        }
        return file;
    }

    protected RemoteResource checkFile(String key) {
        RemoteResource file = (RemoteResource) mCache.get(key);
        if (file == null) {
            try {
                file = makeResource(key);
                // A resource that does not exist, or any exception from makeResource or exists, is
                // treated as not found and is not cached.
                if (file != null && file.exists()) {
                    mCache.put(key, file);
                } else {
                    file = null;
                }
            } catch (Exception ex) {
                file = null;
            }
        }

        if (DebugUtils.isSignatureActive(DranoRaDebugControl.LANGUAGE)) {
            if (file != null) {
                DebugUtils.println("\t #### FOUND <" + key + "> ####");
            } else {
                DebugUtils.println("\t checking: " + key);
            }
        }
        return file;
    }

    /**
     * Subclass hook that turns a candidate path into a resource of its own kind; checkFile calls
     * it only after a cache miss.
     */
    protected abstract RemoteResource makeResource(String root);
}
