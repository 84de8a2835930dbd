/*
 * Holds the program's startup settings in static fields and fills them by parsing an argument list
 * of "-FLAG value" pairs plus plain file arguments. checkArgs(String[], List) walks the list once.
 * A flag either sets a mode or field directly, or marks which field the next non-flag argument
 * fills. Values that no flag claims become files added to the caller's list. Applet parameters can
 * be turned into the same flag/value form by readAppletParams, and a parameter file is read into
 * that form by processParamFolder and then applied through checkArgs. writeArgs records an
 * argument list to a log, and checkArgs(String[]) compares a new list against that record.
 */
package com.dranora.ortho.env;

import com.dranora.gui.fields.NumberParser;
import com.dranora.ortho.api.UserAPI;
import com.dranora.ortho.remoteservices.RSAddress;
import com.dranora.ortho.remoteservices.RSCompatibilityException;
import com.dranora.ortho.remoteservices.RSServerType;
import com.dranora.ortho.remoteservices.RSServiceType;
import com.dranora.ortho.remoteservices.RemoteResource;
import com.dranora.ortho.remoteservices.RemoteServers;
import com.dranora.ortho.remoteservices.RemoteServices;
import com.dranora.ortho.remoteservices.file.RemoteResourceFile;
import com.dranora.util.DebugUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.JApplet;

/**
 * Every member is static, so one set of parsed settings is shared by the whole process.
 * reinitialise clears most of it between runs, but it does not touch mApplicationType, mLanguage,
 * mCountry or mCodeBase.
 */
public class Arguments {

    // Public string constants
    public static final String SERVICETYPE_SEPARATOR = ":";

    // Private string constants
    private static final String MODE_ARG_STRING = "MODE";
    /**
     * Flag names are compared ignoring case, after the leading "-" (or "/") and any ":" suffix are
     * removed. ONESHOT and IMAGE are matched only as prefixes, so their path can be written
     * straight after the name in the same argument.
     */
    private static final String FOLDER_ARG_STRING = "FOLDER";
    private static final String ONESHOT_ARG_STRING = "ONESHOT";
    private static final String INSTALL_ARG_STRING = "INSTALL";
    private static final String INSTALLLANG_ARG_STRING = "INSTALLLANG";
    private static final String CHECKER_ARG_STRING = "CHECKER";
    private static final String HELP_ARG_STRING = "HELP";
    private static final String IMPORTER_ARG_STRING = "IMPORTER";
    private static final String CONFIG_FOLDER_ARG_STRING = "CONFIGFOLDER";
    private static final String CONFIG_CREATE_ARG_STRING = "CONFIGCREATE";
    private static final String DICOM_SENDER_ARG_STRING = "DICOMSENDER";
    private static final String LAUNCH_SENDER_ARG_STRING = "LAUNCHSENDER";
    private static final String AUTO_LAUNCH_SENDER_ARG_STRING = "AUTOLAUNCHSENDER";
    private static final String IMAGE_ARG_STRING = "IMAGE";
    private static final String USERNAME_ARG_STRING = "USERNAME";
    private static final String LANG_ARG_STRING = "LANG";
    private static final String COUNTRY_ARG_STRING = "COUNTRY";
    private static final String XRAY_FOLDER_ARG_STRING = "XRAYFOLDER";
    private static final String IMPORT_FOLDER_ARG_STRING = "IMPORTFOLDER";
    private static final String WORKLIST_STATUS_FOLDER_ARG_STRING = "WORKLISTSTATUSFOLDER";
    private static final String OUTPUT_FOLDER_ARG_STRING = "OUTPUTFOLDER";
    private static final String FULL_NAME_ARG_STRING = "FULLNAME";
    private static final String SOCKET_CHECK_ARG_STRING = "SOCKETCHECK";
    private static final String IMAGE_SERIES_NUM_ARG_STRING = "IMAGESERIESNUM";
    private static final String REPORT_SERIES_NUM_ARG_STRING = "REPORTSERIESNUM";
    private static final String USER_PERMISSIONS_ARG_STRING = "PERMISSIONS";
    private static final String LICENSE_ARG_STRING = "LICENSE";
    private static final String CODEBASE_ARG_STRING = "CODEBASE";
    private static final String DICOM_RETRIEVE_ARG_STRING = "DICOMRETRIEVE";
    private static final String DICOM_SELECTION_ARG_STRING = "DICOMSELECTION";
    private static final String PARAM_FILE_ARG_STRING = "PARAMFILE";
    private static final String SCHEDULER_SURGEON_ID_ARG_STRING = "SCHEDULERSURGEONID";
    private static final String SCHEDULER_CASE_ID_ARG_STRING = "SCHEDULERCASEID";
    private static final String SCHEDULER_PLANNING_ID_ARG_STRING = "SCHEDULERPLANNINGID";
    private static final String AUTO_QUERY_CONNECTION_ARG_STRING = "AUTOQUERYCONNECTION";

    /**
     * These four take an optional service type after SERVICETYPE_SEPARATOR, as in "-HTTPROOT:key".
     * With no suffix the address gets RSServiceType.DEFAULT. The flag is matched with startsWith
     * on the upper-cased name.
     */
    private static final String NFS_ROOT_ARG_STRING = "NFSROOT";
    private static final String SHARED_ROOT_ARG_STRING = "SHAREDROOT";   // Handled the same way as NFSROOT
    private static final String HTTP_ROOT_ARG_STRING = "HTTPROOT";
    private static final String SRVL_ROOT_ARG_STRING = "SRVLROOT";   // Special case of HTTPROOT to take SRVL syntax directly

    /**
     * Values of mApplicationType, which checkArgs returns. UNKNOWN_SYSTEM can only be read before
     * the first checkArgs call, because each call sets DRANORA_SYSTEM before it scans.
     */
    public static final int UNKNOWN_SYSTEM = 0;
    public static final int DRANORA_SYSTEM = 1;
    public static final int HELP_SYSTEM = 2;
    public static final int IMPORTER_SYSTEM = 3;
    public static final int TEMPLATE_INSTALL_SYSTEM = 4;
    public static final int LANGUAGE_INSTALL_SYSTEM = 5;
    public static final int CHECKER_SYSTEM = 6;
    public static final int CONFIG_CREATOR = 7;
    public static final int DICOM_SENDER = 8;

    // Variables 
    private static int mApplicationType = UNKNOWN_SYSTEM;
    /**
     * Set by the ONESHOT flag or by "-MODE ONESHOT". It is cleared only by reinitialise, so a
     * later checkArgs call cannot turn it off.
     */
    private static boolean mOneShotMode;
    private static String mLicenseFile;
    private static String mUserName;
    private static String mFullUserName;
    private static URL mCodeBase;
    private static String mXrayFolder;
    private static String mImportFolder;
    private static String mWorklistStatusFolder;
    private static String mOutputFolder;
    private static String mInstallFolder;
    /**
     * Both sender flags take no value. Once one of them is set, only reinitialise clears it.
     */
    private static boolean mLaunchDicomSender;
    private static boolean mAutoLaunchDicomSender;
    private static String mParamFile;
    /**
     * mSocketToCheck is 0 until a SOCKETCHECK value parses. The two series numbers hold Java's
     * default 0 until reinitialise sets them to -1.
     */
    private static int mSocketToCheck;
    private static int mImageSeriesNum;
    private static int mReportSeriesNum;
    private static String mDicomRetrieveString;
    private static String mDicomSelectionString;
    private static String mLanguage;
    private static String mCountry;
    /**
     * reinitialise sets this to UserAPI.USER_PERMISSION_ALL; before that it holds 0. A PERMISSIONS
     * value that fails to parse leaves the previous number in place.
     */
    private static int mUserPermissions;
    private static String mSchedulerSurgeonID;
    private static String mSchedulerCaseID;
    private static String mSchedulerPlanningID;
    private static String mAutoQueryConnection;
    /**
     * Server addresses, appended in the order their root flags appear. checkArgs calls made from
     * processParamFolder append to this same list. The list is only emptied by reinitialise.
     */
    private static List<RSAddress> mServers = new ArrayList<RSAddress>();

    public static int getApplicationType() {
        return mApplicationType;
    }

    public static boolean isOneShot() {
        return mOneShotMode;
    }

    public static String getLicenseFile() {
        return mLicenseFile;
    }

    public static String getUserName() {
        return mUserName;
    }

    public static String getFullUserName() {
        return mFullUserName;
    }

    public static URL getCodeBase() {
        return mCodeBase;
    }

    public static String getInstallFolder() {
        return mInstallFolder;
    }

    /**
     * The auto-launch flag implies a launch, so this is true when either flag was given.
     */
    public static boolean launchDicomSender() {
        return mLaunchDicomSender || mAutoLaunchDicomSender;
    }

    public static boolean autoLaunchDicomSender() {
        return mAutoLaunchDicomSender;
    }

    public static String getXrayFolder() {
        return mXrayFolder;
    }

    public static String getImportFolder() {
        return mImportFolder;
    }

    public static String getWorklistStatusFolder() {
        return mWorklistStatusFolder;
    }

    public static String getOutputFolder() {
        return mOutputFolder;
    }

    /**
     * The field itself is overwritten, so the translation is done once and every later call
     * returns the same text: for example "C:\dir" is stored and returned as "C=\dir".
     */
    public static String getDicomRetrieveString() {
        if (mDicomRetrieveString != null) {
            // A ":" in the value (e.g. a drive letter in a path) could be
            // confused with the flag ":" separator, so it is translated to "=".
            mDicomRetrieveString = mDicomRetrieveString.replaceAll(":", "=");
        }
        return mDicomRetrieveString;
    }

    /**
     * Returns the value given after DICOMSELECTION, translated and stored back the same way as the
     * retrieve string.
     */
    public static String getDicomFilterString() {
        if (mDicomSelectionString != null) {
            // Same translation as for the retrieve string
            mDicomSelectionString = mDicomSelectionString.replaceAll(":", "=");
        }
        return mDicomSelectionString;
    }

    public static String getParamFile() {
        return mParamFile;
    }

    public static int getSocketToCheck() {
        return mSocketToCheck;
    }

    public static int getImageSeriesNum() {
        return mImageSeriesNum;
    }

    public static int getReportSeriesNum() {
        return mReportSeriesNum;
    }

    public static int getUserPermissions() {
        return mUserPermissions;
    }

    public static String getLanguage() {
        return mLanguage;
    }

    public static String getCountry() {
        return mCountry;
    }

    /**
     * Returns the live list, not a copy, so entries added by later checkArgs calls and the clear
     * done by reinitialise are both visible through a reference obtained earlier.
     */
    public static List<RSAddress> getServers() {
        return mServers;
    }

    public static String getSchedulerSurgeonID() {
        return mSchedulerSurgeonID;
    }

    public static String getSchedulerCaseID() {
        return mSchedulerCaseID;
    }

    public static String getSchedulerPlanningID() {
        return mSchedulerPlanningID;
    }

    public static String getAutoQueryConnection() {
        return mAutoQueryConnection;
    }

    /**
     * Intended before parsing a fresh argument list. mServers is cleared in place rather than
     * replaced. The config folder passed to RemoteServices, the language, the country, the
     * codebase and the application type all keep their values.
     */
    public static void reinitialise() {
        mOneShotMode = false;
        mLicenseFile = null;
        mUserName = null;
        mXrayFolder = null;
        mImportFolder = null;
        mWorklistStatusFolder = null;
        mOutputFolder = null;
        mInstallFolder = null;
        mLaunchDicomSender = false;
        mAutoLaunchDicomSender = false;
        mFullUserName = null;
        mDicomRetrieveString = null;
        mParamFile = null;
        mSocketToCheck = 0;
        mImageSeriesNum = -1;
        mReportSeriesNum = -1;
        mUserPermissions = UserAPI.USER_PERMISSION_ALL;
        mServers.clear();
        mDicomSelectionString = null;
        mSchedulerSurgeonID = null;
        mSchedulerCaseID = null;
        mSchedulerPlanningID = null;
        mAutoQueryConnection = null;
    }

    /**
     * Parses args left to right and returns the resulting application type. Each flag clears every
     * pending "to follow" marker and sets at most one new one, so at most one value is pending at
     * any time. A flag followed directly by another flag therefore gets no value. A non-flag
     * argument with nothing pending is passed to addFiles, and any File it yields is added to
     * files.
     */
    public static int checkArgs(String[] args, List files) {
        String language = null;
        String country = null;

        // Each of these marks that the next non-flag argument is the value for that flag.
        boolean userNameToFollow = false;
        boolean xrayFolderToFollow = false;
        boolean importFolderToFollow = false;
        boolean worklistStatusFolderToFollow = false;
        boolean outputFolderToFollow = false;
        boolean installFolderToFollow = false;
        boolean langToFollow = false;
        boolean countryToFollow = false;
        boolean fullNameToFollow = false;
        boolean socketCheckToFollow = false;
        boolean imageSeriesNumToFollow = false;
        boolean reportSeriesNumToFollow = false;
        boolean permissionsToFollow = false;
        boolean configFolderToFollow = false;
        boolean licenseFileToFollow = false;
        boolean codebaseToFollow = false;
        boolean dicomRetrieveStringToFollow = false;
        boolean dicomSelectionStringToFollow = false;
        boolean paramFileToFollow = false;
        boolean modeToFollow = false;
        boolean examFolderToFollow = false;
        boolean schedulerSurgeonIDToFollow = false;
        boolean schedulerCaseIDToFollow = false;
        boolean schedulerPlanningIDToFollow = false;
        boolean autoQueryConnectionToFollow = false;
        // NONE means no server address is pending. Any other value is the service type to attach
        // to the address that follows.
        RSServiceType nfsServerToFollow = RSServiceType.NONE;
        RSServiceType srvlServerToFollow = RSServiceType.NONE;
        RSServiceType httpServerToFollow = RSServiceType.NONE;

        int i;

        // Every call starts from DRANORA_SYSTEM, and the last mode flag wins. This holds for a
        // call made from processParamFolder too.
        mApplicationType = DRANORA_SYSTEM;

        for (i = 0; i < args.length; i++) {
            // Any argument starting with "-" is taken as a flag, and one starting with "/" too
            // where "/" does not begin a file path (Windows).
            if (args[i].startsWith("-") || (args[i].startsWith("/") && File.separatorChar != '/')) {
                // Clearing every marker here is what drops the pending value of a flag that was
                // immediately followed by another flag.
                userNameToFollow = false;
                xrayFolderToFollow = false;
                importFolderToFollow = false;
                worklistStatusFolderToFollow = false;
                outputFolderToFollow = false;
                installFolderToFollow = false;
                langToFollow = false;
                countryToFollow = false;
                fullNameToFollow = false;
                socketCheckToFollow = false;
                imageSeriesNumToFollow = false;
                reportSeriesNumToFollow = false;
                permissionsToFollow = false;
                configFolderToFollow = false;
                licenseFileToFollow = false;
                codebaseToFollow = false;
                dicomRetrieveStringToFollow = false;
                dicomSelectionStringToFollow = false;
                paramFileToFollow = false;
                modeToFollow = false;
                examFolderToFollow = false;
                schedulerSurgeonIDToFollow = false;
                schedulerCaseIDToFollow = false;
                schedulerPlanningIDToFollow = false;
                autoQueryConnectionToFollow = false;
                nfsServerToFollow = RSServiceType.NONE;
                srvlServerToFollow = RSServiceType.NONE;
                httpServerToFollow = RSServiceType.NONE;

                // Flag arguments
                String flagArg = args[i].substring(1);

                // A flag may carry a service type after a ":"
                String[] fullFlagArg = flagArg.split(":");
                // For example "-SHAREDROOT:key" splits into "SHAREDROOT" and "key". Only the first
                // part is compared against flag names, and the second is read by the root branches
                // below. Without a ":" the split yields one element and flagArg stays whole.
                if (fullFlagArg.length > 1) {
                    flagArg = fullFlagArg[0];
                }

                // The mode flags overwrite one another, so with "-HELP -IMPORTER" the result is
                // IMPORTER_SYSTEM.
                if (flagArg.equalsIgnoreCase(CONFIG_CREATE_ARG_STRING)) {
                    mApplicationType = CONFIG_CREATOR;
                } else if (flagArg.equalsIgnoreCase(HELP_ARG_STRING)) {
                    mApplicationType = HELP_SYSTEM;
                } else if (flagArg.equalsIgnoreCase(IMPORTER_ARG_STRING)) {
                    mApplicationType = IMPORTER_SYSTEM;
                } else if (flagArg.equalsIgnoreCase(INSTALL_ARG_STRING)) {
                    mApplicationType = TEMPLATE_INSTALL_SYSTEM;
                    // INSTALL, INSTALLLANG and CHECKER also take the next non-flag argument as the
                    // install folder.
                    installFolderToFollow = true;
                } else if (flagArg.equalsIgnoreCase(INSTALLLANG_ARG_STRING)) {
                    mApplicationType = LANGUAGE_INSTALL_SYSTEM;
                    installFolderToFollow = true;
                } else if (flagArg.equalsIgnoreCase(CHECKER_ARG_STRING)) {
                    mApplicationType = CHECKER_SYSTEM;
                    installFolderToFollow = true;
                } else if (flagArg.equalsIgnoreCase(DICOM_SENDER_ARG_STRING)) {
                    mApplicationType = DICOM_SENDER;
                } else if (flagArg.equalsIgnoreCase(LAUNCH_SENDER_ARG_STRING)) {
                    mLaunchDicomSender = true;
                } else if (flagArg.equalsIgnoreCase(AUTO_LAUNCH_SENDER_ARG_STRING)) {
                    mAutoLaunchDicomSender = true;
                } else if (flagArg.length() >= ONESHOT_ARG_STRING.length()
                        && flagArg.substring(0, ONESHOT_ARG_STRING.length()).equalsIgnoreCase(ONESHOT_ARG_STRING)) {
                    // The path is cut from the raw argument, not from the split flag, so a drive
                    // colon survives. For example "-ONESHOTD:\exam" gives "D:\exam". One-shot mode
                    // is set even if the path is empty or does not exist; in those cases nothing
                    // is added to files.
                    mOneShotMode = true;
                    String path = args[i].substring(1 + ONESHOT_ARG_STRING.length());
                    if (path.length() > 0) {
                        File fileArg = new File(path);
                        DebugUtils.println(DranoRaDebugControl.PATHS, "Arguments One shot folder=" + fileArg.getPath());
                        if (fileArg.exists()) {
                            files.add(fileArg);
                            DebugUtils.println(DranoRaDebugControl.PATHS, "Arguments One shot folder added=" + fileArg.getPath());
                        }
                    }
                } else if (flagArg.equalsIgnoreCase(SOCKET_CHECK_ARG_STRING)) {
                    // Like the other markers below, this only records that the next non-flag
                    // argument is the value; the field is set in the value branch.
                    socketCheckToFollow = true;
                } else if (flagArg.equalsIgnoreCase(IMAGE_SERIES_NUM_ARG_STRING)) {
                    imageSeriesNumToFollow = true;
                } else if (flagArg.equalsIgnoreCase(REPORT_SERIES_NUM_ARG_STRING)) {
                    reportSeriesNumToFollow = true;
                } else if (flagArg.length() >= IMAGE_ARG_STRING.length()
                        && flagArg.substring(0, IMAGE_ARG_STRING.length()).equalsIgnoreCase(IMAGE_ARG_STRING)) {
                    // This prefix test comes after the exact IMAGESERIESNUM and REPORTSERIESNUM
                    // tests, so those names are not read as an image path "SERIESNUM". With
                    // "-IMAGEC:\scan.dcm" the split leaves flagArg "IMAGEC", and the path taken
                    // from the raw argument is "C:\scan.dcm". The path is not passed through
                    // replaceFunnies.
                    String path = args[i].substring(1 + IMAGE_ARG_STRING.length());
                    if (path.length() > 0) {
                        File file = new File(path);
                        DebugUtils.println(DranoRaDebugControl.PATHS, "Arguments Image folder=" + file.getPath());
                        if (file.exists()) {
                            files.add(file);
                            DebugUtils.println(DranoRaDebugControl.PATHS, "Arguments Image folder added=" + file.getPath());
                        } else {
                            DebugUtils.println("DranoRa.main() IMAGE File does not exist: " + file);
                        }
                    } else {
                        DebugUtils.println("DranoRa.main() IMAGE argument not followed by a filePathName string");
                    }
                } else if (flagArg.equalsIgnoreCase(USERNAME_ARG_STRING)) {
                    userNameToFollow = true;
                } else if (flagArg.equalsIgnoreCase(FULL_NAME_ARG_STRING)) {
                    fullNameToFollow = true;
                } else if (flagArg.equalsIgnoreCase(XRAY_FOLDER_ARG_STRING)) {
                    xrayFolderToFollow = true;
                } else if (flagArg.equalsIgnoreCase(FOLDER_ARG_STRING)) {
                    examFolderToFollow = true;
                } else if (flagArg.equalsIgnoreCase(IMPORT_FOLDER_ARG_STRING)) {
                    importFolderToFollow = true;
                } else if (flagArg.equalsIgnoreCase(WORKLIST_STATUS_FOLDER_ARG_STRING)) {
                    worklistStatusFolderToFollow = true;
                } else if (flagArg.equalsIgnoreCase(OUTPUT_FOLDER_ARG_STRING)) {
                    outputFolderToFollow = true;
                } else if (flagArg.equalsIgnoreCase(LANG_ARG_STRING)) {
                    langToFollow = true;
                } else if (flagArg.equalsIgnoreCase(COUNTRY_ARG_STRING)) {
                    countryToFollow = true;
                } else if (flagArg.equalsIgnoreCase(USER_PERMISSIONS_ARG_STRING)) {
                    permissionsToFollow = true;
                } else if (flagArg.equalsIgnoreCase(CONFIG_FOLDER_ARG_STRING)) {
                    configFolderToFollow = true;
                } else if (flagArg.equalsIgnoreCase(LICENSE_ARG_STRING)) {
                    licenseFileToFollow = true;
                    // The field becomes non-null as soon as the flag is seen, so a LICENSE flag
                    // with no value still leaves an empty string rather than null. A following
                    // value replaces it.
                    mLicenseFile = "";
                } else if (flagArg.equalsIgnoreCase(CODEBASE_ARG_STRING)) {
                    codebaseToFollow = true;
                } else if (flagArg.equalsIgnoreCase(DICOM_RETRIEVE_ARG_STRING)) {
                    dicomRetrieveStringToFollow = true;
                } else if (flagArg.equalsIgnoreCase(DICOM_SELECTION_ARG_STRING)) {
                    dicomSelectionStringToFollow = true;
                } else if (flagArg.equalsIgnoreCase(PARAM_FILE_ARG_STRING)) {
                    paramFileToFollow = true;
                } else if (flagArg.equalsIgnoreCase(MODE_ARG_STRING)) {
                    modeToFollow = true;
                } else if (flagArg.equalsIgnoreCase(SCHEDULER_SURGEON_ID_ARG_STRING)) {
                    schedulerSurgeonIDToFollow = true;
                } else if (flagArg.equalsIgnoreCase(SCHEDULER_CASE_ID_ARG_STRING)) {
                    schedulerCaseIDToFollow = true;
                } else if (flagArg.equalsIgnoreCase(SCHEDULER_PLANNING_ID_ARG_STRING)) {
                    schedulerPlanningIDToFollow = true;
                } else if (flagArg.equalsIgnoreCase(AUTO_QUERY_CONNECTION_ARG_STRING)) {
                    autoQueryConnectionToFollow = true;
                } else if (flagArg.toUpperCase().startsWith(NFS_ROOT_ARG_STRING) || flagArg.toUpperCase().startsWith(SHARED_ROOT_ARG_STRING)) {
                    // NFSROOT and SHAREDROOT both produce an NFS server address.
                    RSServiceType type = RSServiceType.DEFAULT;
                    if (fullFlagArg.length > 1) {
                        // The suffix text is converted by RSServiceType.getServiceType; what it
                        // returns for an unknown key decides whether an address is recorded.
                        type = RSServiceType.getServiceType(fullFlagArg[1]);
                    }
                    nfsServerToFollow = type;
                } else if (flagArg.toUpperCase().startsWith(SRVL_ROOT_ARG_STRING)) {
                    RSServiceType type = RSServiceType.DEFAULT;
                    if (fullFlagArg.length > 1) {
                        type = RSServiceType.getServiceType(fullFlagArg[1]);
                    }
                    srvlServerToFollow = type;
                } else if (flagArg.toUpperCase().startsWith(HTTP_ROOT_ARG_STRING)) {
                    RSServiceType type = RSServiceType.DEFAULT;
                    if (fullFlagArg.length > 1) {
                        type = RSServiceType.getServiceType(fullFlagArg[1]);
                    }
                    httpServerToFollow = type;
                } else {
                    // Unknown flags are only logged. Because the markers were already cleared
                    // above, a value that follows an unknown flag falls through to addFiles.
                    DebugUtils.println("DranoRa.<init>() Unknown flag arg = " + args[i]);
                }
            } else {

                // Only non-flag arguments are decoded and unquoted; flag text, including ONESHOT
                // and IMAGE paths, is used as given.
                String value = replaceFunnies(args[i]);
                // Value following a flag, otherwise a file argument
                if (userNameToFollow) {
                    userNameToFollow = false;
                    mUserName = value;
                } else if (fullNameToFollow) {
                    fullNameToFollow = false;
                    mFullUserName = value;
                } else if (xrayFolderToFollow) {
                    xrayFolderToFollow = false;
                    mXrayFolder = value;
                } else if (examFolderToFollow) {
                    examFolderToFollow = false;
                    // Unlike addFiles, an exam folder must exist and be a directory, and there is
                    // no "%20" retry for names with spaces.
                    File fileArg = new File(value);
                    DebugUtils.println(DranoRaDebugControl.PATHS, "Arguments Exam folder=" + fileArg.getPath());
                    if (fileArg.exists() && fileArg.isDirectory()) {
                        files.add(fileArg);
                        DebugUtils.println(DranoRaDebugControl.PATHS, "Arguments Exam folder added=" + fileArg.getPath());
                    } else {
                        DebugUtils.println("DranoRa.<init>() Exam Folder : " + args[i] + " not found");
                    }
                } else if (importFolderToFollow) {
                    importFolderToFollow = false;
                    mImportFolder = value;
                } else if (worklistStatusFolderToFollow) {
                    worklistStatusFolderToFollow = false;
                    mWorklistStatusFolder = value;
                } else if (outputFolderToFollow) {
                    outputFolderToFollow = false;
                    mOutputFolder = value;
                } else if (installFolderToFollow) {
                    installFolderToFollow = false;
                    mInstallFolder = value;
                } else if (langToFollow) {
                    langToFollow = false;
                    mLanguage = value;
                } else if (countryToFollow) {
                    countryToFollow = false;
                    mCountry = value;
                } else if (nfsServerToFollow != RSServiceType.NONE) {
                    // The last argument is true only when the flag carried no service-type suffix.
                    mServers.add(new RSAddress(nfsServerToFollow, RSServerType.NFS, value, nfsServerToFollow == RSServiceType.DEFAULT));
                    nfsServerToFollow = RSServiceType.NONE;
                } else if (srvlServerToFollow != RSServiceType.NONE) {
                    mServers.add(new RSAddress(srvlServerToFollow, RSServerType.SRVL, value, srvlServerToFollow == RSServiceType.DEFAULT));
                    srvlServerToFollow = RSServiceType.NONE;
                } else if (httpServerToFollow != RSServiceType.NONE) {
                    // Special case - allow HTTP servers to be entered as servlets if parameters included
                    boolean isSRVL = false;
                    try {
                        // A value that checkSRVLAddress accepts is stored as a servlet address
                        // even though it came through HTTPROOT.
                        isSRVL = RemoteServers.checkSRVLAddress(value);
                    } catch (RSCompatibilityException ex) {
                        // Treated as a plain HTTP server
                    }
                    boolean isDefault = httpServerToFollow == RSServiceType.DEFAULT;
                    if (isSRVL) {
                        mServers.add(new RSAddress(httpServerToFollow, RSServerType.SRVL, value, isDefault));
                    } else {
                        mServers.add(new RSAddress(httpServerToFollow, RSServerType.HTTP, value, isDefault));
                    }
                    httpServerToFollow = RSServiceType.NONE;
                } else if (paramFileToFollow) {
                    paramFileToFollow = false;
                    mParamFile = value;
                } else if (socketCheckToFollow) {
                    socketCheckToFollow = false;
                    try {
                        // On a parse failure the exception is logged and mSocketToCheck keeps its
                        // previous value. The three numeric branches below behave the same way.
                        mSocketToCheck = NumberParser.parseInteger(value);
                    } catch (ParseException e) {
                        Log.reportException(e);
                    }
                } else if (imageSeriesNumToFollow) {
                    imageSeriesNumToFollow = false;
                    try {
                        mImageSeriesNum = NumberParser.parseInteger(value);
                    } catch (ParseException e) {
                        Log.reportException(e);
                    }
                } else if (reportSeriesNumToFollow) {
                    reportSeriesNumToFollow = false;
                    try {
                        mReportSeriesNum = NumberParser.parseInteger(value);
                    } catch (ParseException e) {
                        Log.reportException(e);
                    }
                } else if (permissionsToFollow) {
                    permissionsToFollow = false;
                    try {
                        mUserPermissions = NumberParser.parseInteger(value);
                    } catch (ParseException e) {
                        Log.reportException(e);
                    }
                } else if (configFolderToFollow) {
                    configFolderToFollow = false;
                    // The config folder is handed straight to RemoteServices and not stored in
                    // this class, so reinitialise does not undo it.
                    RemoteServices.setConfigFolder(value);
                } else if (licenseFileToFollow) {
                    licenseFileToFollow = false;
                    mLicenseFile = value;
                } else if (codebaseToFollow) {
                    codebaseToFollow = false;
                    try {
                        String path = value;
                        if (!path.endsWith("/")) {
                            path = path + "/";
                        }
                        mCodeBase = new URL(path);
                    } catch (MalformedURLException ex) {
                        Log.reportException(ex);
                    }
                } else if (dicomRetrieveStringToFollow) {
                    dicomRetrieveStringToFollow = false;
                    mDicomRetrieveString = value;
                } else if (dicomSelectionStringToFollow) {
                    dicomSelectionStringToFollow = false;
                    mDicomSelectionString = value;
                } else if (schedulerSurgeonIDToFollow) {
                    schedulerSurgeonIDToFollow = false;
                    mSchedulerSurgeonID = value;
                } else if (schedulerCaseIDToFollow) {
                    schedulerCaseIDToFollow = false;
                    mSchedulerCaseID = value;
                } else if (schedulerPlanningIDToFollow) {
                    schedulerPlanningIDToFollow = false;
                    mSchedulerPlanningID = value;
                } else if (autoQueryConnectionToFollow) {
                    autoQueryConnectionToFollow = false;
                    mAutoQueryConnection = value;
                } else if (modeToFollow) {
                    modeToFollow = false;
                    // Only ONESHOT, HELP and DICOMSENDER are recognised after MODE; any other
                    // value is silently ignored. MODE ONESHOT sets one-shot mode without adding a
                    // folder.
                    if (value.equalsIgnoreCase(ONESHOT_ARG_STRING)) {
                        mOneShotMode = true;
                    } else if (value.equalsIgnoreCase(HELP_ARG_STRING)) {
                        mApplicationType = HELP_SYSTEM;
                    } else if (value.equalsIgnoreCase(DICOM_SENDER_ARG_STRING)) {
                        mApplicationType = DICOM_SENDER;
                    }
                } else {
                    // A value that no flag claimed is treated as a file or folder path.
                    addFiles(value, files);
                }
            }
        }

        return mApplicationType;
    }

    /**
     * LANG and COUNTRY are read here on their own; readAppletParams does not emit them, so
     * checkArgs never sees them from an applet.
     */
    public static void readAppletLanguages(JApplet parms) {
        mLanguage = parms.getParameter(LANG_ARG_STRING);
        mCountry = parms.getParameter(COUNTRY_ARG_STRING);
    }

    /**
     * Turns applet parameters into the "-NAME", "value" pairs that checkArgs parses, in the fixed
     * order below. For example a parameter XRAYFOLDER with value "/x" yields "-XRAYFOLDER", "/x".
     * Parameters that are missing or empty add nothing.
     */
    public static String[] readAppletParams(JApplet parms) {
        List<String> argsList = new ArrayList<String>();

        addArgument(argsList, parms, MODE_ARG_STRING);
        addArgument(argsList, parms, FOLDER_ARG_STRING);
        addArgument(argsList, parms, USERNAME_ARG_STRING);
        addArgument(argsList, parms, XRAY_FOLDER_ARG_STRING);
        addArgument(argsList, parms, IMPORT_FOLDER_ARG_STRING);
        addArgument(argsList, parms, WORKLIST_STATUS_FOLDER_ARG_STRING);
        addArgument(argsList, parms, OUTPUT_FOLDER_ARG_STRING);
        addArgument(argsList, parms, FULL_NAME_ARG_STRING);
        addArgument(argsList, parms, SOCKET_CHECK_ARG_STRING);
        addArgument(argsList, parms, IMAGE_SERIES_NUM_ARG_STRING);
        addArgument(argsList, parms, REPORT_SERIES_NUM_ARG_STRING);
        addArgument(argsList, parms, USER_PERMISSIONS_ARG_STRING);
        addArgument(argsList, parms, LICENSE_ARG_STRING);
        addArgument(argsList, parms, DICOM_RETRIEVE_ARG_STRING);
        addArgument(argsList, parms, DICOM_SELECTION_ARG_STRING);
        addArgument(argsList, parms, PARAM_FILE_ARG_STRING);
        addArgument(argsList, parms, SCHEDULER_SURGEON_ID_ARG_STRING);
        addArgument(argsList, parms, SCHEDULER_CASE_ID_ARG_STRING);
        addArgument(argsList, parms, SCHEDULER_PLANNING_ID_ARG_STRING);
        addArgument(argsList, parms, AUTO_QUERY_CONNECTION_ARG_STRING);
        addArgument(argsList, parms, NFS_ROOT_ARG_STRING);
        addArgument(argsList, parms, SHARED_ROOT_ARG_STRING);
        addArgument(argsList, parms, HTTP_ROOT_ARG_STRING);
        addArgument(argsList, parms, SRVL_ROOT_ARG_STRING);

        // For every service type, parameters named like "SHAREDROOT:key" are also looked up.
        // checkArgs later splits that name at ":" to get the type. NFSROOT is only read without a
        // suffix.
        Collection<RSServiceType> activeTypes = RSServiceType.getAllTypes();
        for (RSServiceType serviceType : activeTypes) {
            addArgument(argsList, parms, SHARED_ROOT_ARG_STRING + SERVICETYPE_SEPARATOR + serviceType.getArgumentKey());
            addArgument(argsList, parms, HTTP_ROOT_ARG_STRING + SERVICETYPE_SEPARATOR + serviceType.getArgumentKey());
            addArgument(argsList, parms, SRVL_ROOT_ARG_STRING + SERVICETYPE_SEPARATOR + serviceType.getArgumentKey());
        }

        return argsList.toArray(new String[argsList.size()]);
    }

    private static void addArgument(List<String> argsList, JApplet parms, String argument) {
        String value;
        value = parms.getParameter(argument);
        // A missing parameter (null) and an empty one are treated alike, and neither adds a flag.
        if (value != null && value.length() > 0) {
            argsList.add("-" + argument);
            argsList.add(value);
        }
    }

    /**
     * Reads a parameter file into an argument list and applies it through checkArgs. checkArgs
     * first resets the application type to DRANORA_SYSTEM, then applies any mode flags from the
     * file. File and folder arguments are collected into a throwaway list, so they have no effect.
     * checkArgs runs only after the whole file is read, so a read error is logged and nothing from
     * the file is applied.
     */
    public static void processParamFolder(String paramFileName) {
        RemoteResource res;
        InputStreamReader isReader = null;
        BufferedReader bReader = null;

        try {
            res = new RemoteResourceFile(paramFileName, false);
            isReader = new InputStreamReader(res.getInputStream());
            bReader = new BufferedReader(isReader);
            ArrayList<String> argList = new ArrayList<String>();
            String line;
            int endOfFlag;

            for (line = bReader.readLine(); line != null; line = bReader.readLine()) {
                line = line.trim();
                // Blank lines and lines starting with "#" are skipped.
                if ((line.length() > 0) && !line.startsWith("#")) {
                    if (line.startsWith("-")) {
                        // Only the first space separates flag from value, so the value may contain
                        // spaces. For example the line -XRAYFOLDER "C:\x rays" becomes
                        // "-XRAYFOLDER" and C:\x rays. A flag line with no space is added whole as
                        // one argument.
                        endOfFlag = line.indexOf(" ");

                        if (endOfFlag != -1) {
                            String flag = line.substring(0, endOfFlag);
                            argList.add(flag);
                            line = line.substring(endOfFlag);
                            line = line.trim();
                        }
                    }
                    // Every double quote is removed, not only surrounding ones. A line that does
                    // not start with "-" is added whole as a single argument.
                    line = line.replaceAll("\"", "");
                    if (line.length() > 0) {
                        argList.add(line);
                    }
                }
            }

            // Copies the collected lines into the array form checkArgs takes.
            String[] args = new String[argList.size()];
            for (int i = 0; i < argList.size(); i++) {
                args[i] = argList.get(i);
            }

            // Apply the arguments read from the file
            checkArgs(args, new ArrayList<File>());
        } catch (Exception ex) {
            Log.reportException("parameter file exception", ex);
        } finally {
            // Both readers are closed separately, and any error while closing is ignored.
            try {
                if (isReader != null) {
                    isReader.close();
                }
            } catch (Exception e) {
            }

            try {
                if (bReader != null) {
                    bReader.close();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Saves args in a layout that checkArgs(String[]) can compare against later. A timestamp
     * header comes first. Each flag starts a new line, a value directly after a flag goes on that
     * line after a space, and any other value gets its own line. For example ["-USERNAME",
     * "user1", "a.dcm"] becomes "-USERNAME user1" and then "a.dcm". An IOException leaves the
     * record incomplete, and nothing is reported.
     */
    public static void writeArgs(String[] args) {
        BufferedWriter writer = null;
        boolean hadFlag = false;
        try {
            writer = new BufferedWriter(new OutputStreamWriter(RemoteServices.outArgumentsLog()));
            writer.write("##Arguments File: " + Log.getTimeStamp());
            for (int i = 0; i < args.length; i++) {
                // hadFlag tells the next value whether it belongs on the flag's line or starts a
                // line of its own.
                if (args[i].startsWith("-")) {
                    hadFlag = true;
                    writer.newLine();
                } else {
                    if (hadFlag) {
                        hadFlag = false;
                        writer.write(" ");
                    } else {
                        writer.newLine();
                        hadFlag = false;
                    }
                }
                writer.write(args[i]);
            }
        } catch (IOException ex) {
            // Don't save the record
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException ex) {
                    // Nothing else we can do
                }
            }
        }
    }

    /**
     * Checks args against the record written by writeArgs and returns true if they fit its layout.
     * A flag must start the next line, a value after a flag must end that same line, and any other
     * value must start the next line. Lines left in the record after the last argument are not
     * checked. Any IOException gives false.
     */
    public static boolean checkArgs(String[] args) {
        BufferedReader reader = null;
        InputStreamReader isr = null;
        boolean matches = true;
        boolean hadFlag = false;
        try {
            isr = new InputStreamReader(RemoteServices.inArgumentsLog());
            reader = new BufferedReader(isr);
            // The header is read and discarded, so its timestamp plays no part in the comparison.
            String argline = reader.readLine();  // Just to get past header

            for (int i = 0; i < args.length && matches; i++) {
                // ready() serves as the test for whether another recorded line is available to
                // read.
                if (reader.ready() && args[i].startsWith("-")) {
                    // If two arguments in a row start with dash, the first must be
                    // a flag type argument with no option. The following argument
                    // is therefore not always on the following line
                    argline = reader.readLine().trim();
                    if (!argline.startsWith(args[i])) {
                        matches = false;
                    }
                    hadFlag = true;
                } else if (hadFlag) {
                    // The value is compared against the end of the line already read for its flag,
                    // because writeArgs wrote it there after a space.
                    if (!argline.endsWith(args[i])) {
                        matches = false;
                    }
                    hadFlag = false;
                } else if (reader.ready()) {
                    argline = reader.readLine().trim();
                    if (!argline.startsWith(args[i])) {
                        matches = false;
                    }
                    hadFlag = false;
                } else {
                    // A plain value with no recorded line left to read counts as a mismatch.
                    if (!reader.ready()) {
                        matches = false;
                    }
                }
            }
        } catch (IOException ex) {
            matches = false;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ex) {
                    // Nothing else we can do
                }
            }
            if (isr != null) {
                try {
                    isr.close();
                } catch (IOException ex) {
                    // Nothing else we can do
                }
            }
        }
        return matches;
    }

    /**
     * Cleans up a data argument: decodes a few escaped characters such as
     * "%20" and strips surrounding quotes.
     */
    protected static String replaceFunnies(String name) {
        // Each code is replaced across the whole string; "%5C" is turned into "/" here.
        String newName = name.replaceAll("%20", " ");
        newName = newName.replaceAll("%23", "#");
        newName = newName.replaceAll("%3A", ":");
        newName = newName.replaceAll("%5C", "/");
        // "%25" is decoded last, so an encoded percent is not decoded a second
        // time: "a%2520b" becomes "a%20b", not "a b".
        newName = newName.replaceAll("%25", "%");
        // Only one leading and one trailing quote are removed. For example "\"C:\a b\"" becomes
        // C:\a b, and a lone quote becomes an empty string.
        if (newName.startsWith("\"")) {
            newName = newName.substring(1);
        }
        if (newName.endsWith("\"")) {
            newName = newName.substring(0, newName.length() - 1);
        }
        return newName;
    }

    /**
     * Adds filePath to files if it exists. If it does not exist and its last name part contains a
     * space, it retries once in the same parent with each space written as "%20", so "scan 1.dcm"
     * is tried as "scan%201.dcm". For a bare name getParent() is null, and File(null, name) then
     * uses the name alone. A path that is still missing is only logged.
     */
    private static void addFiles(String filePath, List files) {
        File fileArg = new File(filePath);
        DebugUtils.println(DranoRaDebugControl.PATHS, "Arguments file/folder=" + fileArg.getPath());
        if (fileArg.exists()) {
            files.add(fileArg);
            DebugUtils.println(DranoRaDebugControl.PATHS, "Arguments file/folder added=" + fileArg.getPath());
        } else if (fileArg.getName().indexOf(' ') != -1) {
            // Retry with the spaces in the file name encoded as "%20"
            String newName = fileArg.getName().replaceAll(" ", "%20");
            DebugUtils.println(DranoRaDebugControl.PATHS, "Filename Converted to" + newName);
            fileArg = new File(fileArg.getParent(), newName);
            if (fileArg.exists()) {
                files.add(fileArg);
                DebugUtils.println(DranoRaDebugControl.PATHS, "Arguments file/folder added=" + fileArg.getPath());
            }
        } else {
            // A missing path without spaces is only logged, and the caller's list is left
            // unchanged.
            DebugUtils.println(DranoRaDebugControl.PATHS, "File does not exist=" + fileArg.getPath());
        }
    }
}
