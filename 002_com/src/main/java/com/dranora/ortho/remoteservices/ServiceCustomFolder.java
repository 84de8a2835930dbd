package com.dranora.ortho.remoteservices;

import com.dranora.env.i18n.LocaleFactory;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;

/**
 * <code>ServiceCustomFolder</code> is responsible for implementing
 * the {@code ServiceSpecCustomFolder} interface for services
 * that can access digital files, esp. with regard to the
 * structure of the file system.
 * <p>
 * The custom folders are:
 * <ul>
 *   <li><strong>Notes</strong> - forms for creating notes</li>
 *   <li><strong>DataExport</strong> - forms for exporting data</li>
 *   <li><strong>Reports</strong> - report styles</li>
 * </ul>
 * <p>
 * See the javadoc for the particular implementation.
 */
public abstract class ServiceCustomFolder implements ServiceSpecCustomFolder {

    // The following is the RSServiceType that will be returned for
    // any call to the getServiceType() method for this service.
    protected static final RSServiceType SERVICE_TYPE = RSServiceType.CUSTOM;

    /**
     * Folder (directory) containing notes forms.
     */
    public static final String NOTES_FOLDER_NAME = "Notes";

    /**
     * Folder (directory) containing dataexport forms.
     */
    public static final String DATAEXPORT_FOLDER_NAME = "DataExport";

    /**
     * Folder (directory) containing report styles.
     */
    public static final String REPORTS_FOLDER_NAME = "Reports";


    protected RemoteServiceUtil mUtil;
    /**
     * These three URLs are set by the matching make*URL method before each use, so their values
     * follow the last locale asked for.
     */
    protected URL mNotesFormsFolder;
    protected URL mDataExportFolder;
    protected URL mReportStylesFolder;


    /**
     * Constructor that sets the {@code RemoteServiceUtil} for later use.
     */
    public ServiceCustomFolder(RemoteServiceUtil theUtil) {
        mUtil = theUtil;
    }

    /**
     * Returns the service type for this object.
     */
    public RSServiceType getServiceType() {
        return SERVICE_TYPE;
    }


    /**
     * {@code getCustomFolder} is responsible for locating a locale specific folder
     * relative to {@code resource}, using the resource's file as the base.
     *
     * @param locale   Locale to use to determine which local specific folder
     *                 to return
     * @param resource resource that represents the baseline folder
     *
     * @return {@code RemoteResource} that represents the appropriate
     *         locale specific folder
     *
     * @see #getCustomFolder(Locale, RemoteResource, String)
     */
    public static RemoteResource getCustomFolder(final Locale locale, final RemoteResource resource) {
        // The resource's own file part is the prefix that the folder names are appended to.
        return (getCustomFolder(locale, resource, resource.getFile()));
    }

    /**
     * {@code getCustomFolder} is responsible for locating a locale specific folder
     * relative to {@code resource}.
     *
     * <p>The folder {@code Custom_<language>_<country>_<variant>} is checked first,
     * then {@code Custom_<language>_<country>}; if that exists it is preferred.
     * <p>If neither exists, then {@code Custom_<language>} is returned for
     * a non-English language and {@code Custom} for English, without
     * checking for existence.
     *
     * @param locale       Locale to use to determine which local specific folder
     *                     to return
     * @param resource     resource that represents the baseline folder
     * @param customFolder the folder on which search patterns are appended
     *
     * @return {@code RemoteResource} that represents the appropriate
     *         locale specific folder
     */
    public static RemoteResource getCustomFolder(final Locale locale, final RemoteResource resource, final String customFolder) {
        RemoteResource customResource;
        RemoteResource folderResource;
        String language;
        String country;
        String variant;
        String langFolder;

        customResource = null;
        language = locale.getLanguage();
        country = locale.getCountry();
        variant = locale.getVariant();

        // Empty locale parts still add underscores. fr_CA with no variant checks "Custom_fr_CA_",
        // and plain fr checks "Custom_fr__".
        langFolder = "Custom_" + language + '_' + country + '_' + variant;
        // No separator is inserted, so customFolder must already end with one.
        folderResource = resource.makeRemoteResource(customFolder + langFolder, true);
        if (folderResource.exists()) {
            customResource = folderResource;
        }

        // Both checks always run, and this one overwrites the first. The variant folder is used
        // only when the country-level folder is missing.
        langFolder = "Custom_" + language + '_' + country;
        folderResource = resource.makeRemoteResource(customFolder + langFolder, true);
        if (folderResource.exists()) {
            customResource = folderResource;
        }

        if (customResource == null) {
            // if the language isn't English, then look for a default
            // otherwise, neutral implies English
            if (!LocaleFactory.getUKEnglishInstance().getLocale().getLanguage().equals(language)) {
                // The fallback is returned without an existence check and may not exist.
                customResource = resource.makeRemoteResource(customFolder + "Custom" + '_' + language, true);
            } else {
                customResource = resource.makeRemoteResource(customFolder + "Custom", true);
            }
        }

        return customResource;
    }


    /**
     * {@code getCustomFolder} is responsible for locating a locale specific folder
     * relative to the service path.
     *
     * <p>The folder {@code <root>_<language>_<country>_<variant>} is checked first,
     * then {@code <root>_<language>_<country>}; if that exists it is preferred.
     * <p>If neither exists, then {@code <root>_<language>} is returned for
     * a non-English language and {@code <root>} for English, without
     * checking for existence.
     *
     * @param locale   Locale to use to determine which local specific folder
     *                 to return
     * @param separate file separator to use for the provided OS when building
     *                 the output path
     *
     * @return String that represents the appropriate
     *         locale specific folder
     */
    public String getCustomFolder(final Locale locale, final String separate) {
        String customFolder;
        String rootFolder;
        String language;
        String country;
        String variant;
        String langFolder;
        RemoteResource folder;

        customFolder = null;
        rootFolder = getServicePath();

        // From here on, each candidate is rootFolder followed directly by the underscore part. For
        // example, "/data" + "_fr_CA" for a fr_CA locale.
        if (rootFolder.endsWith(separate)) {
            rootFolder = rootFolder.substring(0, rootFolder.length() - separate.length());
        }

        language = locale.getLanguage();
        country = locale.getCountry();
        variant = locale.getVariant();

        // A malformed candidate is treated the same as a missing folder and skipped silently.
        try {
            langFolder = '_' + language + '_' + country + '_' + variant;
            folder = mUtil.makeResource(rootFolder + langFolder, true);
            if (folder.exists()) {
                customFolder = rootFolder + langFolder;
            }
        } catch (MalformedURLException ex) {
        }

        // As in the resource-based version, this check overwrites the variant match when both
        // exist.
        try {
            langFolder = '_' + language + '_' + country;
            folder = mUtil.makeResource(rootFolder + langFolder, true);
            if (folder.exists()) {
                customFolder = rootFolder + langFolder;
            }
        } catch (MalformedURLException ex) {
        }

        if (customFolder == null) {
            // if the language isn't English, then look for a default
            // otherwise, neutral implies English
            customFolder = rootFolder;

            if (!LocaleFactory.getUKEnglishInstance().getLocale().getLanguage().equals(language)) {
                customFolder += '_' + language;
            }
        }

        return customFolder;
    }


    /**
     * {@code getNotesFolder} returns the folder containing note forms
     * for the given locale, creating it if it does not exist.
     *
     * @param locale Locale to use for the custom folder
     *
     * @return the notes folder
     */
    public RemoteResource getNotesFolder(final Locale locale) {
        return (getNotesFolder(locale, null));
    }

    /**
     * Same as getNotesFolder(Locale). A non-empty subFolder selects a child folder of the notes
     * folder, and null or "" means the notes folder itself.
     */
    public RemoteResource getNotesFolder(final Locale locale, final String subFolder)
    {
        RemoteResource folder;

        // The locale is applied on every call by rebuilding mNotesFormsFolder.
        makeNotesURL(locale);
        folder = mUtil.makeResource(mNotesFormsFolder, true);
        if (subFolder != null && subFolder.length() > 0)
        {
            // The trailing '/' makes the child be built in folder form.
            folder = folder.makeChildFolder(subFolder + '/');
        }
        // Looking the folder up creates it when missing, so even a read has a side effect on the
        // store.
        if (!folder.exists())
        {
            folder.createFolder();
        }
        return folder;
    }

    /**
     * {@code getDataExportFolder} returns the folder containing data export
     * forms for the given locale, creating it if it does not exist.
     *
     * @see #getNotesFolder(Locale)
     */
    public RemoteResource getDataExportFolder(final Locale locale) {
        return getDataExportFolder(locale, null);
    }

    /**
     * This is the data export counterpart of getNotesFolder(Locale, String).
     */
    public RemoteResource getDataExportFolder(final Locale locale, String subFolder)
    {
        RemoteResource folder;

        makeDataExportURL(locale);
        folder = mUtil.makeResource(mDataExportFolder, true);
        if (subFolder != null && subFolder.length() > 0)
        {
            folder = folder.makeChildFolder(subFolder + '/');
        }
        if (!folder.exists())
        {
            folder.createFolder();
        }
        return folder;
    }


    /**
     * {@code getReportFolder} is responsible for returning the folder
     * that should contain reporting styles for the language associated
     * with the {@code locale} argument, creating it if it does not exist.
     *
     * @param locale Locale to use for the language of the
     *               report folder sought
     *
     * @return the RemoteResource representing the folder for report
     *         styles
     */
    public RemoteResource getReportFolder(Locale locale) {
        return getReportFolder(locale, null);
    }

    /**
     * This is the report styles counterpart of getNotesFolder(Locale, String).
     */
    public RemoteResource getReportFolder(Locale locale, final String subFolder)
    {
        RemoteResource folder;

        makeReportURL(locale);
        folder = mUtil.makeResource(mReportStylesFolder, true);
        if (subFolder != null && subFolder.length() > 0)
        {
            folder = folder.makeChildFolder(subFolder + '/');
        }
        if (!folder.exists())
        {
            folder.createFolder();
        }
        return folder;
    }


    /**
     * Sets the folder that this object will use as the baseline
     * for locating note forms (sub-folders are OK).
     *
     * @param theFolder remote folder to use for forms
     */
    protected void setNotesFolder(final URL theFolder) {
        mNotesFormsFolder = theFolder;
    }

    /**
     * Sets the folder that this object will use as the baseline
     * for locating dataexport forms (sub-folders are OK).
     */
    protected void setDataExportFolder(final URL theFolder) {
        mDataExportFolder = theFolder;
    }


    /**
     * Sets the folder containing report styles.
     */
    protected void setReportFolder(final URL theFolder) {
        mReportStylesFolder = theFolder;
    }


    /**
     * Sets mNotesFormsFolder determining the protocol in a
     * a URL specific to how the sub-class app uses its servers.
     * <p>Sub-types should fill the URL based upon the
     * provided locale.
     */
    protected abstract void makeNotesURL(Locale locale);

    /**
     * Sets mDataExportFolder determining the protocol in a
     * a URL specific to how the sub-class uses its servers.
     * {@link #makeNotesURL(Locale) makeNotesURL( )}
     */
    protected abstract void makeDataExportURL(Locale locale);


    /**
     * Sets mReportStylesFolder determining the protocol in a
     * a URL specific to how the sub-class uses its servers.
     * {@link #makeNotesURL(Locale) makeNotesURL( )}
     */
    protected abstract void makeReportURL(Locale locale);



}
