/*
 * Looks up a locale-specific ResourceBundle whose base name is the package path plus ".ResBundle",
 * loading its data through a PluginResourceLoader that holds resource bytes keyed by name. Those
 * bytes arrive through addPluginResources or, on archive restore, from the resources entry read in
 * restoreObjectArchiveData, and saving writes the same map back out. The package path is not
 * archived, so it must be set through the constructor or setPackagePath before getResbundle can
 * find a bundle.
 */
package com.dranora.ortho.manufacturer;

import com.dranora.archive.ObjectArchiveStream;
import com.dranora.archive.ObjectRestoreStream;
import com.dranora.env.i18n.LocaleFactory;
import com.dranora.ortho.archive.DranoRaArchivable;
import com.dranora.ortho.env.lang.ResourceBundleAccess;
import com.dranora.templatedb.TemplateDBArchivable;
import com.dranora.util.PluginResourceLoader;

import java.io.IOException;
import java.io.OptionalDataException;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

/**
 * An implementation of ResourceBundleAccess for ResourceBundles contained within plugins.
 *
 * OVTResBundleAccess.java
 *
 */
public class OVTResBundleAccess implements ResourceBundleAccess, DranoRaArchivable {
    /**
     * Appended to the package path to form the base name: a path "a.b" gives "a.b.ResBundle".
     */
    private static final String RESBUNDLE_EXTENSION = ".ResBundle";

    /**
     * One loader per instance serves as both the class loader handed to ResourceBundle.getBundle
     * and the store whose map is archived, so whatever is added here is what lookups see.
     */
    private final PluginResourceLoader mPluginResourceLoader = new PluginResourceLoader();
    /**
     * If never set, string concatenation turns null into "null.ResBundle", and that name is what
     * getBundle receives.
     */
    private String mPackagePath;

    public OVTResBundleAccess(String packagePath) {
        this();
        mPackagePath = packagePath;
    }

    public OVTResBundleAccess() {
    }

    public void setPackagePath(String packagePath) {
        mPackagePath = packagePath;
    }

    @Override
    public ResourceBundle getResbundle() {
        ResourceBundle resourceBundle = null;
        try {
            // The locale is read on every call, so a language change applies to the next lookup,
            // with getBundle doing its usual fallback search over candidate locales.
            Locale locale = LocaleFactory.getLanguageInstance().getLocale();
            resourceBundle = ResourceBundle.getBundle(mPackagePath + RESBUNDLE_EXTENSION, locale, mPluginResourceLoader);
        }
        catch (Exception ignore) {
        }

        // Null means the lookup failed for any reason, including no matching bundle; callers must
        // check for it.
        return resourceBundle;
    }

    void addPluginResources(Map<String, byte[]> resources) {
        mPluginResourceLoader.addPluginResources(resources);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void saveObjectArchive(ObjectArchiveStream save) throws IOException, ClassNotFoundException {
        save.writeComplexObject(this, TemplateDBArchivable.TEMPLATELIB_RESBUNDLE_ACCESS_ARC);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void saveObjectArchiveData(ObjectArchiveStream save) throws IOException, ClassNotFoundException {
        // The whole map goes out as one object under the resources ID, the only ID
        // restoreObjectArchiveData reads back; the package path is not written.
        save.writeUserDefinedObject(mPluginResourceLoader.getPluginResources(), TemplateDBArchivable.TEMPLATELIB_RESBUNDLE_RESOURCES_ARC);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void restoreObjectArchiveData(ObjectRestoreStream restore)
            throws OptionalDataException, ClassNotFoundException, IOException {
        // Any ID other than TEMPLATELIB_RESBUNDLE_RESOURCES_ARC is skipped, so extra entries do not
        // stop the restore.
        switch(restore.getClassID()) {
            case TemplateDBArchivable.TEMPLATELIB_RESBUNDLE_RESOURCES_ARC:
                // Unchecked cast: the entry is taken to be the map written by
                // saveObjectArchiveData.
                @SuppressWarnings("unchecked")
                Map<String, byte[]> resources = (Map<String, byte[]>)restore.readObject();
                mPluginResourceLoader.addPluginResources(resources);
                break;
            default:
                restore.skipObject();
                break;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void restoreToAction(Object restoringObject) {

    }

}// end of OVTResBundleAccess
