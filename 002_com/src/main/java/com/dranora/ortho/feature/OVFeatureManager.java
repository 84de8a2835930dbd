package com.dranora.ortho.feature;

import com.dranora.env.i18n.LocaleFactory;
import com.dranora.env.typelists.Species;
import com.dranora.feature.FeatureManager;
import com.dranora.feature.FeatureSet;
import com.dranora.license.LicenseManager;
import com.dranora.ortho.env.Environment;
import com.dranora.ortho.env.Log;
import com.dranora.ortho.env.DranoRaDebugControl;
import com.dranora.ortho.env.PathSettings;
import com.dranora.ortho.env.Version;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.remoteservices.RSServerType;
import com.dranora.ortho.remoteservices.RSServiceType;
import com.dranora.util.DebugUtils;
import com.dranora.util.VersionTranslator;

import java.io.File;
import java.util.Collection;
import java.util.HashSet;
import java.util.Locale;

/**
 * A manager that configures Features to be DranoRa specific.
 */
public class OVFeatureManager extends FeatureManager
        implements OVFeatureKeys {

    /**
     * Constant string for Integrated Build.
     */
    private static final String FM_INT_BUILD = "int";
    /**
     * Constant string for Standalone Build.
     */
    private static final String FM_ST_BUILD = "st";
    /**
     * Constant string for DM Build.
     */
    private static final String FM_DM_BUILD = "dm";
    /**
     * Constant string for dev (testing) Build.
     */
    private static final String FM_DEV_BUILD = "dev";
    /**
     * Constant string for Demo Build.
     */
    private static final String FM_DEM_BUILD = "dem";
    /**
     * Constant string for Standard DranoRa Build.
     */
    private static final String FM_STD_BUILD = "std";
    /**
     * Constant string for RSR Build.
     */
    private static final String FM_RSR_BUILD = "rsr";
    /**
     * Only generic usage is allowed.
     */
    public static final int ONLY_GENERIC = 55;
    /**
     * Generic usage is not allowed.
     */
    public static final int NO_GENERIC = 56;
    /**
     * Generic usage is allowed.
     */
    public static final int ALLOW_GENERIC = 57;
    /**
     * Delete exam data on cancel (never).
     */
    public static final int DELETE_NONE = 0;
    /**
     * Delete exam data on cancel (always).
     */
    public static final int DELETE_ALL = 1;
    /**
     * Delete exam data on cancel (if unsaved).
     */
    public static final int DELETE_UNSAVED = 2;
    /**
     * Feature should be included if context dependent.
     */
    public static final int INCLUDE_FEATURE = 1;
    /**
     * Feature should be excluded if context dependent.
     */
    public static final int EXCLUDE_FEATURE = 2;
    /**
     * Feature should be available to the user.
     */
    public static final int USER_CONTROL_FEATURE = 3;
    /**
     * Feature is black and white only.
     */
    public static final int MONOCHROME_FEATURE = 4;
    /**
     * Feature may use colour where context dependent.
     */
    public static final int COLOUR_FEATURE = 5;
    /**
     * Feature should be available to the user, and default to on.
     */
    public static final int USER_CONTROL_FEATURE_ON = 6;
    /**
     * Feature should be available to the user, and default to off.
     */
    public static final int USER_CONTROL_FEATURE_OFF = 7;
    /**
     * The names the preferences switch on: permitted (always on), not permitted, user controlled
     * defaulting on or off, and plain user control (shown as a preview, defaulting on).
     */
    public static final int PERMITTED = INCLUDE_FEATURE;
    public static final int NOT_PERMITTED = EXCLUDE_FEATURE;
    public static final int DEFAULT_ON = USER_CONTROL_FEATURE_ON;
    public static final int DEFAULT_OFF = USER_CONTROL_FEATURE_OFF;
    public static final int PREVIEW_ON = USER_CONTROL_FEATURE;
    /**
     * Feature should be enabled.
     */
    public static final int ENABLED = 101;
    /**
     * Feature should be disabled.
     */
    public static final int DISABLED = 201;
    /**
     * Feature should decide its own state depending on configuration/inputs.
     */
    public static final int AUTOMATIC = 301;
    /**
     * The Human Product.
     */
    public static final int PRODUCT_HUMAN = 100;
    /**
     * The Animal Product.
     */
    public static final int PRODUCT_ANIMAL = 200;
    /**
     * The location/name of the report file to write to.
     */
    private static final String REPORT_FILE_NAME
            = new File(PathSettings.getLogPath(), "fm_report").toString();
    /**
     * The filename extension for the report file to write to.
     */
    private static final String REPORT_FILE_EXT = ".txt";
    /**
     * Flag: if the required features are for an Applet.
     */
    private boolean mApplet = false;
    
    /**
     * Constructor.
     * 
     * @param isApplet determines whether it's running as an applet (true).
     */
    public OVFeatureManager(boolean isApplet) {
        // This field is assigned before initialise so that any call to makeFeatureSet made during
        // initialisation already sees the applet flag.
        mApplet = isApplet;
        initialise(OVBuildType.getBuildType());
    }

    @Override
    protected FeatureSet makeFeatureSet() {
        OVFeatureSet features = null;

        String theBuild = getBuild();

        // Build names are matched without regard to case. Each name must also appear in reportAll,
        // which creates one set per build for the report file.
        if (theBuild.equalsIgnoreCase(FM_INT_BUILD)) {
            features = new OVIntegratedFeatureSet();
        } else if (theBuild.equalsIgnoreCase(FM_ST_BUILD)) {
            features = new OVStandaloneFeatureSet();
        } else if (theBuild.equalsIgnoreCase(FM_DEV_BUILD)) {
            features = new OVFeatureSet_DEV();
        } else if (theBuild.equalsIgnoreCase(FM_DEM_BUILD)) {
            features = new OVFeatureSet_DEM();
        } else if (theBuild.equalsIgnoreCase(FM_STD_BUILD)) {
            features = new OVFeatureSet_STD();
        } else if (theBuild.equalsIgnoreCase(FM_RSR_BUILD)) {
            features = new OVFeatureSet_RSR();
        } else {
            // Any other build name stops construction of the feature set. FM_DM_BUILD is not among
            // the names accepted here, so "dm" also ends up here.
            throw new IllegalStateException(
                    "Attempt to create invalid Feature Set: " + theBuild);
        }

        // Applet adjustments are applied after the build-specific set has been chosen, so they
        // apply on top of every build type alike.
        if (mApplet) {
            features.setAppletFeatures();
        }

        return features;
    }

    /**
     * Access the FeatureManager with correct DranoRa
     * dynamic feature access methods.
     * 
     * @return The OVFeatureManager.
     */
    public static OVFeatureManager getOVFeatureManager() {
        // The cast fails with a ClassCastException if the installed manager is some other
        // FeatureManager subclass, so this is only valid once an OVFeatureManager has been
        // created.
        return (OVFeatureManager) FeatureManager.getFeatureManager();
    }

    /**
     * Check if the feature is under user control.
     * @param controlSetting The feature control setting .
     * @return If under user control.
     */
    public static boolean featureUserControlled(int controlSetting) {
        boolean userControlled = false;

        // Only the three user-control codes count. INCLUDE_FEATURE, EXCLUDE_FEATURE and the colour
        // codes all give false.
        switch (controlSetting) {
            case USER_CONTROL_FEATURE: 
            case USER_CONTROL_FEATURE_ON:
            case USER_CONTROL_FEATURE_OFF:
                userControlled = true;
                break;
            default:
                break;
        }

        return userControlled;
    }

    /**
     * @return enumeration value of product species for this build.
     */
    public static Species getProductSpecies() {
        String val = getFeatureManager().getFeatureSet()
                .getFeatureStr("product_species_enum");

        // Only the value "animal", in any case, selects the animal product. Empty or unknown
        // values give HUMAN, and several getters below depend on that default.
        if (val.equalsIgnoreCase("animal")) {
            return Species.ANIMAL;
        } else {
            // Assume human if not explicitly animal.
            return Species.HUMAN;
        }
    }
    
    /**
     * Some properties still need to be shared between Genesis and DranoRa.
     * Thus, if a OV specific one is defined, <MySuffix> string is appended.
     * @return array of suffices to add to bundle accessors.
     */
    public static String[] getResourceBundleAppendKeys() {
        String[] appendKeys = new String[0];
        
        // Human builds get an empty array, so bundle lookups add no suffix at all.
        if (getProductSpecies() == Species.ANIMAL) {
           appendKeys = new String[] {"VET"};
        }

        return appendKeys;
    }

    /**
     * Help method to obtain whether DranoRa is in Demo mode.
     * 
     * @return true if DranoRa is in demo mode.
     */
    public static boolean isDemo() {
        // Static methods are hidden, not overridden, so calls through FeatureManager and through
        // this class reach the same base implementation.
        return FeatureManager.isDemo();
    }

    /**
     * Returns true if this is a Light version. This means that some features
     * are unavailable.
     * 
     * @return true if Light
     */
    public static boolean isLight() {
        return getFeatureManager().getFeatureSet().getFeatureYN("light_version_yn");
    }

    /**
     * Returns true if DranoRa was called by another program (like a PACS).
     * 
     * @return true if DranoRa was launched from a PACS or similar.
     */
    public static boolean isLaunchedByIntegrator() {
        return getFeatureManager().getFeatureSet().getFeatureYN("integrated_yn");
    }

    /**
     * Help method to use corba Connectivity.
     *
     * @return true to use corba.
     */
    public static boolean useCorba() {
        return getFeatureManager().getFeatureSet().getFeatureYN("use_corba_yn");
    }

    /**
     * Help method to use pathspeed connectivity.
     * 
     * @return true to use pathspeed.
     */
    public static boolean usePathspeed() {
        return getFeatureManager().getFeatureSet().getFeatureYN("use_pathspeed_yn");
    }

    /**
     * 
     * @return true if test mode set for remote systems. 
     */
    public static boolean useTestMode() {
        return getFeatureManager().getFeatureSet().getFeatureYN("use_test_mode_yn");
    }

    /**
     * 
     * @return true if want to use pathspeed and is also running in test mode. 
     */
    public static boolean usePathspeedTestMode() {
        // Both flags must be on. Test mode on its own does not imply the pathspeed test mode.
        return usePathspeed() && useTestMode();
    }

    /**
     * Help method to obtain whether DranoRa should use the in basket.
     * 
     * @return true if DranoRa should use the in basket.
     */
    public static boolean useInBasket() {
        return getFeatureManager().getFeatureSet().getFeatureYN("use_in_basket_yn");
    }

    /**
     * @return true if the out basket should be used.
     */
    public static boolean useOutBasket() {
        return getFeatureManager().getFeatureSet().getFeatureYN("use_out_basket_yn");
    }

    /**
     * @return true if the minimize button is to be shown on the tool bar.
     */
    public static boolean showMinimizeButton() {
        return getFeatureManager().getFeatureSet().getFeatureYN("show_minimize_button_yn");
    }

    /**
     * @return true if drag and drop is permitted.
     */
    public static boolean permitDragNDrop() {
        return getFeatureManager().getFeatureSet().getFeatureYN("permit_dragndrop_yn");
    }

    /**
     * @return true if the console out or error output should be captured.
     */
    public static boolean captureConsole() {
        return getFeatureManager().getFeatureSet().getFeatureYN("capture_console_yn");
    }

     /**
     * @return true if JPG images are permitted.
     */
    public static boolean permitJPG() {
        return getFeatureManager().getFeatureSet().getFeatureYN("permit_jpg_yn");
    }

    /**
     * @return true if windows bitmap files should be exported (and imported) as
     *         an Image type.
     */
    public static boolean permitBMP() {
        return getFeatureManager().getFeatureSet().getFeatureYN("permit_bmp_yn");
    }

    /**
     * @return true if dicom files are permited to be imported.
     */
    public static boolean permitDicom() {
        // A light version never permits DICOM, whatever permit_dicom_yn says. Every DICOM getter
        // that checks permitDicom inherits this rule.
        return getFeatureManager().getFeatureSet().getFeatureYN("permit_dicom_yn")
                && !isLight();
    }

    /**
     * @return true if the window should be brought to front when activities
     *         happen.
     */
    public static boolean bringToFront() {
        return getFeatureManager().getFeatureSet().getFeatureYN("bring_to_front_yn");
    }

    /**
     * @return true if archive debug messages should be sent to the console.
     */
    public static boolean debugArchive() {
        // Either the feature flag or an active ARCHIVING debug signature is enough to turn archive
        // debugging on.
        return getFeatureManager().getFeatureSet().getFeatureYN("debug_archive_yn")
                || DebugUtils.isSignatureActive(DranoRaDebugControl.ARCHIVING);
    }

    /**
     * @return true if the experiments menu and panel should be shown. 
     */
    public static boolean permitExperiments() {
        return getFeatureManager().getFeatureSet().getFeatureYN("permit_experiments_yn");
    }

    /**
     * @return true if cookies should be enabled.
     */
    public static boolean enableCookies() {
        return getFeatureManager().getFeatureSet().getFeatureYN("enable_cookies_yn");
    }

    /**
     * @return true if cookies should be dumped.
     */
    public static boolean dumpCookies() {
        return getFeatureManager().getFeatureSet().getFeatureYN("dump_cookies_yn");
    }

    /**
     * @return one of INCLUDE_FEATURE, EXCLUDE_FEATURE or USER_CONTROL_FEATURE
     *         indicating if the Trauma interface should be included in the
     *         system.
     */
    public static int permitTrauma() {
        return getControlFeature("permit_trauma_enum");
    }

    /**
     * @return one of INCLUDE_FEATURE, EXCLUDE_FEATURE or USER_CONTROL_FEATURE
     *         indicating if the Spinal interface should be included in the
     *         system.
     */
    public static int permitSpinal() {
        return getControlFeature("permit_spinal_enum");
    }

    /**
     * @return one of INCLUDE_FEATURE, EXCLUDE_FEATURE or USER_CONTROL_FEATURE
     *         indicating if the Paediatric Assessment interface should be
     *         included in the system.
     */
    public static int permitPaediatricAssessment() {
        return getControlFeature("permit_paediatric_enum");
    }

    /**
     * @return one of INCLUDE_FEATURE, EXCLUDE_FEATURE or USER_CONTROL_FEATURE
     *         indicating if the Limb Deformity interface should be included in
     *         the system.
     */
    public static int permitLimbDeformity() {
        return getControlFeature("permit_limb_deformity_enum");
    }

    /**
     * @return one of INCLUDE_FEATURE, EXCLUDE_FEATURE or USER_CONTROL_FEATURE
     *         indicating if the transfers interface should be included in the
     *         system.
     */
    public static int permitTransfers() {
        return getControlFeature("permit_transfers_enum");
    }

    /**
     * @return one of INCLUDE_FEATURE, EXCLUDE_FEATURE or USER_CONTROL_FEATURE
     *         indicating if the image stitch interface should be included in the
     *         system.
     */
    public static int permitImageStitch() {
        return getControlFeature("permit_image_stitch_enum");
    }

    /**
     * @return one of INCLUDE_FEATURE, EXCLUDE_FEATURE or USER_CONTROL_FEATURE
     *         indicating if the zimmer transfers interface should be included
     *         in the system.
     */
    public static int permitZimmerTransfers() {
        return getControlFeature("permit_zimmer_transfers_enum");
    }

    /**
     * @return one of INCLUDE_FEATURE, EXCLUDE_FEATURE or USER_CONTROL_FEATURE
     *         indicating if the futures interface should be included in the
     *         system.
     */
    public static int permitFutures() {
        return getControlFeature("permit_futures_enum");
    }

    /**
     * @return one of INCLUDE_FEATURE, EXCLUDE_FEATURE or USER_CONTROL_FEATURE
     *         indicating if TLA menu functionality should be included in the
     *         system.
     */
    public static int permitTLA() {
        return getControlFeature("permit_tla_enum");
    }

    /**
     * What type of Data Export is available.
     * 
     * @return one of ENABLED, DISABLED, AUTOMATIC.
     */
    public static int getDataExportFeature() {
        String val = getFeatureManager().getFeatureSet()
                .getFeatureStr("data_export_enum");

        if (val.equalsIgnoreCase("Enabled")) {
            return ENABLED;
        } else if (val.equalsIgnoreCase("Disabled")) {
            return DISABLED;
        } else if (val.equalsIgnoreCase("Automatic")) {
            return AUTOMATIC;
        } else {
            Log.reportError("Feature data_export_enum set to illegal value '"
                    + val + "'. Disabling.");
            return DISABLED;
        }
    }

    /**
     * @return one of MONOCHROME_FEATURE, COLOUR_FEATURE or USER_CONTROL_FEATURE
     *         indicating if the drawings on the output images should be
     *         coloured.
     */
    public static int getDrawOnOutputInColor() {
        String val = getFeatureManager().getFeatureSet()
                .getFeatureStr("draw_on_output_in_color_enum");

        if (val.equalsIgnoreCase("Mono")) {
            return MONOCHROME_FEATURE;
        } else if (val.equalsIgnoreCase("Color")) {
            return COLOUR_FEATURE;
        } else if (val.equalsIgnoreCase("UserControl")) {
            return USER_CONTROL_FEATURE;
        } else if (val.equalsIgnoreCase("UserControlOn")) {
            return USER_CONTROL_FEATURE_ON;
        } else if (val.equalsIgnoreCase("UserControlOff")) {
            return USER_CONTROL_FEATURE_OFF;
        } else {
            Log
                    .reportError("Feature draw_on_output_in_color_enum set to illegal value '"
                            + val + "'. Excluding.");
            return EXCLUDE_FEATURE;
        }
    }

    /**
     * @return one of MONOCHROME_FEATURE, COLOUR_FEATURE or USER_CONTROL_FEATURE
     *         indicating if the drawings on the screen images should be
     *         coloured.
     */
    public static int getDrawOnScreenInColor() {
        String val = getFeatureManager().getFeatureSet()
                .getFeatureStr("draw_on_screen_in_color_enum");

        if (val.equalsIgnoreCase("Mono")) {
            return MONOCHROME_FEATURE;
        } else if (val.equalsIgnoreCase("Color")) {
            return COLOUR_FEATURE;
        } else if (val.equalsIgnoreCase("UserControl")) {
            return USER_CONTROL_FEATURE;
        } else if (val.equalsIgnoreCase("UserControlOn")) {
            return USER_CONTROL_FEATURE_ON;
        } else if (val.equalsIgnoreCase("UserControlOff")) {
            return USER_CONTROL_FEATURE_OFF;
        } else {
            Log
                    .reportError("Feature draw_on_screen_in_color_enum set to illegal value '" 
                            + val + "'. Excluding.");
            return EXCLUDE_FEATURE;
        }
    }

    /**
     * @param isAuto determines default type packing. 
     * @return does OV support Dicom Archiving.
     */
    public static boolean exportArchive(boolean isAuto) {
        boolean archive = false;
        // The "None" that getExportImageFormat returns when nothing is exported never matches a
        // DICOM format, so archiving is off in that case.
        String format = getExportImageFormat(isAuto);

        // Unlike most settings in this class, the format is compared case-sensitively. Only these
        // three exact spellings count as archiving; a format such as "dicom" in lower case does
        // not.
        if (format.equals("DICOM")
                || format.equals("DICOM_COLOR")
                || format.equals("DICOM_COLOR_RAW")) {
            archive = true;
        }

        return archive;
    } 

    /**
     * @param isAuto determines default type packing. 
     * @return the type of archive (if required).
     */
    public static String getExportImageFormat(boolean isAuto) {

        // An automatic export uses the commit format only when commit export of x-rays is on. If
        // it is off, an automatic request falls through to the same save check as a manual one.
        if (isAuto && commitExportXrays()) {
            return getFeatureManager().getFeatureSet()
                    .getFeatureStr("which_commit_export_format_enum");
        } else if (saveXRaysAndReport()) {
            return getFeatureManager().getFeatureSet()
                    .getFeatureStr("which_export_format_enum");
        } else {
            // This literal "None" is what exportArchive and other callers receive when neither
            // export route applies. No setting is read in this case.
            return "None";
        }
    }

    /**
     * @return the type of JPEG encoding when creating DICOM messages
     */
    public static String getJpegInDicomType() {
        return getFeatureManager().getFeatureSet()
                .getFeatureStr("dicom_jpeg_type_enum");
    }

    /**
     * @return the save quality (0.0~1.0) for JPEG encoding when creating
     *         DICOM messages.
     */
    public static double getJpegInDicomQuality() {
        double qual = getFeatureManager().getFeatureSet()
                .getFeatureDbl("dicom_jpeg_quality_fstr");

        // The quality is clamped to the range 0.0 to 1.0 and an error is logged for each
        // correction. For example, 1.4 becomes 1.0 and -0.2 becomes 0.0. A NaN value fails both
        // comparisons and is returned unchanged.
        if (qual < 0) {
            qual = 0;
            Log.reportError("DICOM JPEG encoding quality was less than zero. Set to zero.");
        } else if (qual > 1) {
            Log.reportError("DICOM JPEG encoding quality was greater than 1.0. Set to 1.0.");
            qual = 1;
        }

        return qual;
    }

    /**
     * @return true if the old sop class should be used to write out Dicom xray
     *         files. 
     */
    public static boolean getUseOldSOPClass() {
        return getFeatureManager().getFeatureSet()
                .getFeatureYN("use_old_sop_class_yn");
    }

    /**
     * Get the max DICOM series number.
     * 
     * @return The highest series number.
     * 
     */
    public static int getSeriesHighNumber() {
        return getFeatureManager().getFeatureSet()
                .getFeatureInt("series_high_num_int");
    }

    /**
     * Get the series number strategy.
     * 
     * @return the type of the Series Number strategy.
     */
    public static String getSeriesNumberStrategy() {
        return getFeatureManager().getFeatureSet().getFeatureStr("series_num_strategy_enum");
    }

     /**
     * Get the option if a force a single Dicom Seiries should be used.
     * 
     * @return the option
     */
    public static boolean getForceSingleSeries() {
        return getFeatureManager().getFeatureSet()
                .getFeatureYN("force_single_series_yn");
    }

    /**
     * Do we save the x-rays and report for non-commit exits.
     * 
     * @return yes/no decision
     */
    public static boolean saveXRaysAndReport() {
        return getFeatureManager().getFeatureSet()
                .getFeatureYN("save_xrays_yn");
    }

    /**
     * Does commiting an exam cause the generation and export of xray images.
     * 
     * @return true if Xrays are exported.
     */
    public static boolean commitExportXrays() {
        return getFeatureManager().getFeatureSet()
                .getFeatureYN("commit_export_xray_yn");
    }

    /**
     * Does commiting an exam cause the generation and export of report.
     * 
     * @return true if report is exported.
     */
    public static boolean commitExportReport() {
        return getFeatureManager().getFeatureSet()
                .getFeatureYN("commit_export_report_yn");
    }

    /**
     * Permit Post-op range of functions.
     * 
     * @return one of INCLUDE_FEATURE, EXCLUDE_FEATURE or USER_CONTROL_FEATURE
     *         indicating if post-op functions are allowed.
     */
    public static int permitPostOp() {
        return getControlFeature("permit_post_op_enum");
    }

    /**
     * Allow the selection of i-recommendations be controlled.
     * 
     * @return one of INCLUDE_FEATURE, EXCLUDE_FEATURE or USER_CONTROL_FEATURE
     *         indicating if auto recommendations are allowed.
     */
    public static int permitAutoSelectiRecommendations() {
        return getControlFeature("permit_auto_recommendation_enum");
    }

    /**
     * Allow the immediate ability to apply selected templates to a calc.
     * 
     * @return one of INCLUDE_FEATURE, EXCLUDE_FEATURE or USER_CONTROL_FEATURE
     *         indicating if templates is allowed.
     */
    public static int permitImmediateTemplates() {
        return getControlFeature("permit_immediate_templates_enum");
    }

    /**
     * Should the template rotate around the centre or the tip?
     * 
     * @return true if it rotates around the tip.
     */
    public static boolean femoralNeckTemplateRotatesAroundTip() {
        return getFeatureManager().getFeatureSet()
                .getFeatureYN("fem_neck_template_rotates_around_tip_yn");
    }

    /**
     * Should images be archived.
     * 
     * @return true if it should.
     */
    public static boolean archiveImages() {
        // Light versions never archive images, whatever archive_images_yn says.
        return getFeatureManager().getFeatureSet().getFeatureYN("archive_images_yn")
                && !isLight();
    }

    /**
     * Should we display patient details.
     * 
     * @return true if it should.
     */
    public static boolean displayPatientDetails() {
        boolean displayPatientDetails = true;
        String strType = getFeatureManager().getFeatureSet()
                .getFeatureStr("patient_details_enum");

        // Only "None" (any case) hides the details. Empty or unknown values leave them shown, so
        // displayPatientDetails and editPatientDetails can disagree only in this one direction.
        if (strType.equalsIgnoreCase("None")) {
            displayPatientDetails = false;
        }

        return displayPatientDetails;
    }

    /**
     * Should patient details be edited.
     * 
     * @return true if they should be editable
     */
    public static boolean editPatientDetails() {
        boolean editPatientDetails = false;
        String strType = getFeatureManager().getFeatureSet()
                .getFeatureStr("patient_details_enum");

        // Editing needs the exact value "Edit" in any case. Any other value, including one that
        // shows the details, leaves them read-only.
        if (strType.equalsIgnoreCase("Edit")) {
            editPatientDetails = true;
        }

        return editPatientDetails;
    }

    /**
     * Should patient notes be displayed/edited.
     * 
     * @return true if they should
     */
    public static boolean hasPatientNotes() {
        // Light versions never have patient notes, whatever patient_notes_yn says.
        return getFeatureManager().getFeatureSet().getFeatureYN("patient_notes_yn")
                && !isLight();
    }

    /**
     * Get the type of deletion on cancel.
     * 
     * @return 0:no delete, 1:all delete or 2:delete on unsaved.
     */
    public static int deleteOnCancel() {
        String strType = getFeatureManager().getFeatureSet()
                .getFeatureStr("delete_on_cancel_enum");
        int type = DELETE_NONE;

        // Values other than "All" and "Unsaved", including an empty one, keep DELETE_NONE, so
        // nothing is deleted on cancel.
        if (strType.equalsIgnoreCase("All")) {
            type = DELETE_ALL;
        } else if (strType.equalsIgnoreCase("Unsaved")) {
            type = DELETE_UNSAVED;
        }

        return type;
    }

    /**
     * Should the xrays be deleted when quiting.
     * 
     * @return true if they should.
     */
    public static boolean deleteXRaysOnQuit() {
        return getFeatureManager().getFeatureSet().getFeatureYN("delete_xrays_on_quit_yn");
    }

    /**
     * Get the product image to use on the splash screen.
     * 
     * @return the product image name (w/o extension).
     */
    public static String getSplashName() {
        return getFeatureManager().getFeatureSet().getFeatureStr("splash_name_str");
    }

    /**
     * What is the product name to use on the splash screen.
     * 
     * @return the product name
     */
    public static String getProductName() {
        return getFeatureManager().getFeatureSet().getFeatureStr("product_name_str");
    }

    /**
     * What is the support name.
     * 
     * @return the support name
     */
    public static String getSupportName() {
        return getFeatureManager().getFeatureSet().getFeatureStr("support_name_str");
    }

    /**
     * What is the support telephone.
     * 
     * @return the support telephone
     */
    public static String getSupportTelephone() {
        return getFeatureManager().getFeatureSet().getFeatureStr("support_telephone_str");
    }

    /**
     * What is the support email address.
     * 
     * @return the support email address
     */
    public static String getSupportEmail() {
        return getFeatureManager().getFeatureSet().getFeatureStr("support_email_str");
    }

    /**
     * What is the support website.
     * 
     * @return the support website
     */
    public static String getSupportWebsite() {
        return getFeatureManager().getFeatureSet().getFeatureStr("support_website_str");
    }

    /**
     * Get the length of color end bars in image coords.
     * 
     * @return the end bar length.
     */
    public static double getEndBarLength() {
        return getFeatureManager().getFeatureSet().getFeatureDbl("line_end_bar_len_fstr");
    }

    /**
     * Get the report title.
     * 
     * @return the report title
     */
    public static String getReportTitle() {
        String reportTitle = getFeatureManager().getFeatureSet().getFeatureStr("report_title_str");

        // Only an empty title falls back to the report bundle, and the lookup key is taken from
        // report_title_i18n_str. Unlike getBuildName, no explicit locale is passed here.
        if (reportTitle.length() == 0) {
            OVResourceBundle resBundle = OVResourceBundle
                    .getBundle("com.dranora.ortho.report.ResBundle");
            reportTitle = resBundle.getString(
                    getFeatureManager().getFeatureSet().getFeatureStr("report_title_i18n_str"));
        }

        return reportTitle;
    }

    /**
     * Get the report job name.
     * 
     * @return the job name
     */
    public static String getReportJobName() {
        return getFeatureManager().getFeatureSet().getFeatureStr("report_job_name_str");
    }

    /**
     * @return the integrating host name address where the corba activity is managed.
     */
    public static String getHostName() {
        return getFeatureManager().getFeatureSet().getFeatureStr("integrating_host_name_str");
    }

    /**
     * Check how generic templates may be used, from the
     * "generic_usage_ynx" feature.
     * 
     * @return ALLOW_GENERIC, ONLY_GENERIC, NO_GENERIC or 0
     */
    public static int restrictGenericUsage() {
        String usage = getFeatureManager().getFeatureSet().getFeatureYNX("generic_usage_ynx");

        // The letters match in either case. Anything other than Y, N or X gives 0, which equals
        // none of ALLOW_GENERIC, ONLY_GENERIC or NO_GENERIC (57, 56 and 55).
        if (usage.equalsIgnoreCase("X")) {
            return ONLY_GENERIC;
        } else if (usage.equalsIgnoreCase("N")) {
            return NO_GENERIC;
        } else if (usage.equalsIgnoreCase("Y")) {
            return ALLOW_GENERIC;
        } else {
            return DELETE_NONE;
        }
    }

    /**
     * Return the manufacturer to restrict the templates to. Return "" if
     * unrestricted.
     * 
     * @return the restricted mfr string
     */
    public static String restrictToMfr() {
        return getFeatureManager().getFeatureSet().getFeatureStr("restricted_mfr_str");
    }

    /**
     * Return the template id to restrict the templates to. Return "" if
     * unrestricted.
     * 
     * @return the restricted template id string
     */
    public static String restrictToTemplate() {
        return getFeatureManager().getFeatureSet().getFeatureStr("restricted_template_str");
    }

    /**
     * Return the name and type of the build. AND Actually this is THE build
     * type. NOT the "Feature" set to use, as these two are not necessarily the
     * same.
     * 
     * @return the type name.
     */
    public static String getBuildTypeName() {
        String buildTypeName = getFeatureManager().getFeatureSet().getFeatureStr("build_type_name_str");

        // The animal marker is appended directly with no separator, so a human "std" build and an
        // animal "stdv" build report different names.
        if (getProductSpecies() == Species.ANIMAL) {
            buildTypeName += "v";
        }

        // The checks below see the name after the animal suffix has been added, so the order of
        // these two steps matters. For example, an animal "dem" build is already "demv" here, no
        // longer equals "dem", and so becomes "demv-D" when in demo mode without the license
        // system. A human "std" demo build without the license system becomes "std-D". Any name
        // starting with "dm", in any case, never gets the marker.
        if (!useLicenseSystem() && isDemo()
                && !buildTypeName.equalsIgnoreCase(FM_DEM_BUILD)
                && !buildTypeName.toLowerCase().startsWith(FM_DM_BUILD)) {
            buildTypeName += "-D";
        }

        return buildTypeName;
    }

    /**
     * Return whether the passed buildType is compatible with this
     * build.
     * 
     * @param buildType string.
     * @return true whether the passed buildType is compatible with this build.
     */
    public static boolean isBuildTypeCompatible(String buildType) {
        // The raw build_type_name_str is compared first, case-sensitively, so a caller holding the
        // plain name matches even when this build decorates its name. For example, with a raw
        // "std" on an animal demo build without the license system, both "std" and "stdv-D" are
        // accepted, but "STD" is not.
        String configBuildType = getFeatureManager().getFeatureSet().getFeatureStr("build_type_name_str");

        // Check basic fields.
        if (configBuildType.equals(buildType)) {
            return true;
        }

        // Now compare against the build type name with its extras added.
        configBuildType = getBuildTypeName();

        if (configBuildType.equals(buildType)) {
            return true;
        }

        return false;
    }

    /**
     * Return the Xray directory to use if xrays are to be permanently stored in
     * a fixed location. or "" if the decision is to be made at runtime.
     * 
     * @return the fixed xray folder.
     */
    public static String getFixedXrayFolder() {
        return getFeatureManager().getFeatureSet().getFeatureStr("fixed_xray_folder_str");
    }

    /**
     * Return the outgoing directory to use if xrays are to be permanently
     * stored in a fixed location or "" if the decision is to be made at
     * runtime.
     * 
     * @return the fixed output folder.
     */
    public static String getFixedOutputFolder() {
        return getFeatureManager().getFeatureSet().getFeatureStr("fixed_out_folder_str");
    }

   /**
     * Return the path to any DICOM services.
     * 
     * @return the dicom services folder.
     */
    public static String getDicomServicesFolder() {
        return getFeatureManager().getFeatureSet().getFeatureStr("dicom_services_folder_str");
    }

    /**
     * Determines if all monitors should be used to display images etc. OR
     * just use the first one. 
     * 
     * @return if the all monitors should be used.
     */
    public static boolean useMultipleMonitors() {
        return getFeatureManager().getFeatureSet().getFeatureYN("multi_monitors_yn");
    }

    /**
     * Determines if the leftmost monitor should be used to display images etc.
     * 
     * @return if the leftmost monitor should be used.
     */
    public static boolean useLeftmostMonitor() {
        // Values other than "Left", "Right" and "Default" make all three monitor tests false, so
        // callers need their own fallback for that case.
        return ((getFeatureManager()).getFeatureSet()
                .getFeatureStr("which_monitor_enum")).equalsIgnoreCase("Left");
    }

    /**
     * Determines if the rightmost monitor should be used to display images
     * etc.
     * 
     * @return if the rightmost monitor should be used.
     */
    public static boolean useRightmostMonitor() {
        return ((getFeatureManager()).getFeatureSet()
                .getFeatureStr("which_monitor_enum")).equalsIgnoreCase("Right");
    }

    /**
     * Determines if the default monitor should be used to display images etc.
     * 
     * @return if the default monitor should be used.
     */
    public static boolean useDefaultMonitor() {
        return ((getFeatureManager()).getFeatureSet()
                .getFeatureStr("which_monitor_enum")).equalsIgnoreCase("Default");
    }

    /**
     * Does DranoRa use a remote service.
     * 
     * @return FTP, HTTP or HTTPS or NONE
     */
    public static RSServerType getExaminationService() {
        return getRemoteServiceFeat("examinations_enum");
    }

    /**
     * Does DranoRa get directly cd dicom data.
     * 
     * @return FTP, HTTP or HTTPS or NONE
     */
    public static RSServerType getDicomService() {
        return getRemoteServiceFeat("dicom_folder_enum");
    }

    /**
     * Does DranoRa get outgoing exams from a transfer folder, or a remote service.
     * 
     * @return FTP, HTTP or HTTPS or NONE
     */
    public static RSServerType getTransferService() {
        return getRemoteServiceFeat("transfer_folder_enum");
    }

    /**
     * Does DranoRa generate worklist status.
     * 
     * @return yes/no decision.
     */
    public static boolean generateWorklistStatus() {
        return getFeatureManager().getFeatureSet()
                .getFeatureYN("generate_worklist_status_yn");
    }

    /**
     * The remote worklist status service.
     * 
     * @return RSServerType
     */
    public static RSServerType getWorklistStatusService() {
        return getRemoteServiceFeat("worklist_status_folder_enum");
    }

    /**
     * Does DranoRa have a separate remote service for License Information.
     * 
     * @return FTP, HTTP, HTTPS or NONE
     */
    public static RSServerType getLicenseService() {
        return getRemoteServiceFeat("license_enum");
    }

    /**
     * Does DranoRa have a separate remote service for exam results.
     * 
     * @return FTP, HTTP, HTTPS or NONE
     */
    public static RSServerType getOutputService() {
        return getRemoteServiceFeat("output_folder_enum");
    }

    /**
     * Should DranoRa use a remote templates service.
     * rather than its local installation file.
     * 
     * @return FTP, HTTP, HTTPS or NONE
     */
    public static RSServerType getTemplatesService() {
        return getRemoteServiceFeat("use_templates_enum");
    }

    /**
     * Should DranoRa cache templates on disk.
     * 
     * @return yes/no decision.
     */
    public static boolean cacheTemplates() {
        boolean cache = false;

        // Only do this for non-local systems.
        if (getTemplatesService() != RSServerType.LOCAL) {
            cache = getFeatureManager().getFeatureSet().getFeatureYN("cache_templates_yn");
        }

        return cache;
    }

    /**
      * Do log entries get posted to a server.
      *
      * @return FTP, HTTP, HTTPS or NONE
      */
     public static RSServerType getLogService() {
         return getRemoteServiceFeat("logs_enum");
     }

     /**
      * What remote services are allowed to be customised.
      *
      * @return the customisable service types.
      */
     public static Collection<RSServiceType> getCustomisableRSServiceTypes() {
         // A HashSet collapses equal service types, so naming a type twice has the same effect as
         // naming it once.
         Collection<RSServiceType> types = new HashSet<RSServiceType>();

         String typesString = getFeatureManager().getFeatureSet()
                .getFeatureStr("rs_customservices_str");

         // Now for each one, work out its type.
         if (typesString.equalsIgnoreCase("All")) {
             types.addAll(RSServiceType.getAllTypes());
         } else {
             // DEFAULT is always included when an explicit list is given, even if the list leaves
             // it out or is empty.
             types.add(RSServiceType.DEFAULT);
             // The entries are not trimmed, so "a, b" passes " b" with its leading space to
             // getServiceType. An empty setting still yields one empty entry from split.
             String[] splitTypes = typesString.split(",");

             for (int i = 0; i < splitTypes.length; i++) {
                 RSServiceType serviceType = RSServiceType.getServiceType(splitTypes[i]);
                 types.add(serviceType);
             }
         }

         return types;
     }

    /**
     * Does DranoRa use a remote config service.
     * 
     * @return FTP, HTTP OR HTTPS or NONE
     */
    public static RSServerType getConfigService() {
        return getRemoteServiceFeat("config_enum");
    }

    /**
     * Determine if the dicom viewer can expand the workspace.
     * 
     * @return yes/no decision.
     */
    public static boolean permitWorkspaceExpansion() {
        return getFeatureManager().getFeatureSet()
                .getFeatureYN("permit_workspace_expansion_yn");
    }

    /**
     * Should users be commiting data without having to have a license.
     * 
     * @return yes/no.
     */
    public static boolean permitCommit() {
        boolean commit = getFeatureManager().getFeatureSet()
                .getFeatureYN("permit_commit_yn");

        // A set permit_commit_yn always wins. Otherwise commit is still allowed whenever the
        // license system is off and the build is not in demo mode, so only licensed or demo builds
        // can be restricted by this flag.
        return commit || (!useLicenseSystem() && !isDemo());
    }

    /**
     * Should users be printing data without having to have a license.
     * 
     * @return yes/no.
     */
    public static boolean permitPrint() {
        boolean print = getFeatureManager().getFeatureSet()
                .getFeatureYN("permit_print_yn");
        // Same rule as permitCommit: the flag, or no license system and no demo mode.
        return print || (!useLicenseSystem() && !isDemo());
    }


    /**
     * Should users be saving data without having to have a license.
     * 
     * @return yes/no.
     */
    public static boolean permitSave() {
        boolean save = getFeatureManager().getFeatureSet()
                .getFeatureYN("permit_save_yn");

        // Same rule as permitCommit. saveOnStop depends on this result, so changing it changes
        // shutdown behaviour too.
        return save || (!useLicenseSystem() && !isDemo());
    }

    /**
     * Ask the license manager or the environment whether the user is
     * unregistered.
     * 
     * @return true if it is an unregistereed user.
     */
    public static boolean isUserUnregistered() {
        // The license manager is consulted only when the license system is in use and it reports
        // license type 1203. In that one case the answer is simply the inverse of isUserLicensed.
        // Every other combination, including a license system that reports any other type, falls
        // through to the environment API.
        if (useLicenseSystem() 
                && LicenseManager.getManager().getLicenseType()
                    == 1203) {

            return !LicenseManager.getManager().isUserLicensed();
        }
        return Environment.getAPI().isUserUnregistered();
    }

    /**
     * Save On Stop feature, checked when OV is shut down.
     * 
     * @return true if it should call the SAVE option of shutdown, not the
     * COMMIT option
     */
    public static boolean saveOnStop() {
        // save_on_stop_yn alone is not enough. A build that may not save, under the license rules
        // in permitSave, never saves on stop.
        boolean save = getFeatureManager().getFeatureSet().getFeatureYN("save_on_stop_yn");
        // Dependant on license status.
        return save && permitSave();
    }

    /**
     * Controls whether the archive name is fixed.
     * 
     * @return true if the archive name is fixed.
     */
    public static boolean useFixedArchiveName() {
        return getFeatureManager().getFeatureSet().getFeatureYN("fixed_arc_name_yn");
    }

    /**
     * Controls whether we can rename the Exam Names.
     * 
     * @return true if the exam folders can be renamed by the user.
     */
    public static boolean permitExamNameEdit() {
        return getFeatureManager().getFeatureSet().getFeatureYN("edit_exam_name_yn");
    }

    /**
     * Controls whether we can do Fake Commit. 
     * 
     * @return true if a fake commit is allowed.
     */
    public static boolean allowFakeCommit() {
        // Fake commit needs both its own flag and the commit permission, so it inherits the
        // license and demo rules of permitCommit.
        return getFeatureManager().getFeatureSet().getFeatureYN("allow_fake_commit_yn") 
            && permitCommit();
    }

    /**
     * @return what sort of Release build this is as a string.
     */
    public static String getBuildStageString() {
        // The bundle is loaded for the current language locale on each call, so a change of locale
        // is picked up the next time this is called.
        Locale currentLocale = LocaleFactory.getLanguageInstance().getLocale();
        OVResourceBundle mResBundle = OVResourceBundle.getBundle(
                "com.dranora.ortho.feature.ResBundle", currentLocale);
        String releaseType = mResBundle.getString("Build_Internal");
        
        // The first true test wins, in the order alpha, beta, candidate, final. If none is true,
        // the "Build_Internal" text set above is kept.
        if (isAlphaRelease()) {
            releaseType = mResBundle.getString("Build_Alpha");
        } else if (isBetaRelease()) {
            releaseType = mResBundle.getString("Build_Beta");
        } else if (isFinalCandidateRelease()) {
            releaseType = mResBundle.getString("Build_Candidate");
        } else if (isFinalRelease()) {
            // A final release adds no stage text at all, so callers get an empty string.
            releaseType = ""; // Nothing extra.
        }

        return releaseType;
    }

    /**
     * Return the name of the build.
     * 
     * @return the build name.
     */
    public static String getBuildName() {
        String buildTypeName = getFeatureManager().getFeatureSet()
                .getFeatureStr("build_type_name_str");
        String buildName = getFeatureManager().getFeatureSet()
                .getFeatureStr("build_name_str");

        // No set override of build name, use a resource bundle.
        if (buildName.length() == 0) {
            Locale currentLocale = LocaleFactory.getLanguageInstance().getLocale();
            OVResourceBundle resBundle = OVResourceBundle.getBundle(
                    "com.dranora.ortho.feature.ResBundle", currentLocale);
            buildName = resBundle.getString(getFeatureManager().getFeatureSet()
                    .getFeatureStr("build_name_i18n_str"));
        }
        
        // If it is a demo, but not a demo only build.
        if (isDemo() && !buildTypeName.equalsIgnoreCase(FM_DEM_BUILD)) {
            buildName += " (DEMO)"; 
        }
        
        // If got a name, or a demo mark, add the sentence terminator.
        if (buildName.length() > 0) {
            // The terminator is added only when there is some text. An empty name that is not in
            // demo mode stays "", while "Foo" in demo mode becomes "Foo (DEMO). ".
            buildName += ". ";
        }

        return buildName;
    }

    /**
     * Where the general settings go.
     * 
     * @return General remote system.
     */
    public static RSServerType prefsGeneralStore() {
        return getRemoteServiceFeat("prefs_general_enum");
    }

    /**
     * Where the common user settings go.
     * 
     * @return  Common User remote system.
     */
    public static RSServerType prefsCommonUserStore() {
        return getRemoteServiceFeat("prefs_common_user_enum");
    }

    /**
     * Where the user settings go.
     * 
     * @return User remote system.
     */
    public static RSServerType prefsUserStore() {
        return getRemoteServiceFeat("prefs_users_enum");
    }

    /**
     * Where the system preferences are stored.
     * 
     * @return The Remote system preference store type.
     */
    public static RSServerType preferencesSystem() {
        return getRemoteServiceFeat("prefs_system_enum");
    }

    /**
     * Where the user accounts are stored.
     * 
     * @return The Remote user accounts preference store type.
     */
    public static RSServerType preferencesUserAccounts() {
        return getRemoteServiceFeat("prefs_user_accounts_enum");
    }

    /**
     * Where the workstation preferences are stored.
     * 
     * @return The Workstation remote system.
     */
    public static RSServerType preferencesWorkstation() {
        return getRemoteServiceFeat("prefs_workstation_enum");
    }

    /**
     * Where the user preferences are stored.
     * 
     * @return The User remote system.
     */
    public static RSServerType preferencesUser() {
        return getRemoteServiceFeat("prefs_user_enum");
    }

    /**
     * Where the registration data is stored.
     * 
     * @return The registration remote system.
     */
    public static RSServerType prefsRegistrationStore() {
        return getRemoteServiceFeat("prefs_registration_file_enum");
    }

    /**
     * Where the system warnings data is stored.
     * 
     * @return The warnings remote system.
     */
    public static RSServerType prefsWarningsStore() {
        return getRemoteServiceFeat("prefs_warnings_file_enum");
    }

    /**
     * Where the custom folder will be located (if used).
     * 
     * @return Custom Folder remote system.
     */
    public static RSServerType getCustomFolderService() {
        return getRemoteServiceFeat("custom_folder_enum");
    }

    /**
     * Where the dicom incoming exams will be located (if used).
     * 
     * @return Incoming Folder folder remote system.
     */
    public static RSServerType getDicomIncomingService() {
        return getRemoteServiceFeat("dicom_incoming_enum");
    }

    /**
     * Where the dicom outgoing exams will be located (if used).
     * 
     * @return Outgoing Folder folder remote system.
     */
    public static RSServerType getDicomOutgoingService() {
        return getRemoteServiceFeat("dicom_outgoing_enum");
    }

    /**
     * The location of the dicom query response data store.
     * 
     * @return The Dicom Query service location
     */
    public static RSServerType getDicomQueryService() {
        return getRemoteServiceFeat("dicom_query_enum");
    }

    /**
     * The location of the dicom Pending Worklist store.
     * 
     * @return The Dicom  Pending Worklist service location
     */
    public static RSServerType getDicomPendingWorklistService() {
        return getRemoteServiceFeat("dicom_pending_worklist_enum");
    }

    /**
     * How many users by default are setup.
     * 
     * @return number of users.
     */
    public static int getDefaultUserCount() {
        return getFeatureManager().getFeatureSet()
                .getFeatureInt("default_number_users_int");
    }

    /**
     * Have separate inbasket folders for each user. 
     * 
     * @return true if so.
     */
    public static boolean useSeparateInBaskets() {
        return getFeatureManager().getFeatureSet()
                .getFeatureYN("users_inbasket_yn");
    }

    /**
     * Have separate Dicom Import folders for each user. 
     * 
     * @return true if so.
     */
    public static boolean useSeparateDicomImportFolders() {
        return getFeatureManager().getFeatureSet()
                .getFeatureYN("users_dicomimport_yn");
    }

    /**
     * How to group dicom procedure dicom. 
     * 
     * @return the grouping, or empty if dicom is not permitted.
     */
    public static String getDicomGrouping() {
        // Without DICOM permission the grouping is always "", even when dicom_grouping_str is set.
        if (permitDicom()) { // Dependent on this flag.
            return getFeatureManager().getFeatureSet().getFeatureStr("dicom_grouping_str");
        }

        return "";
    }

    /**
     * The paths to search for the import dir. 
     * 
     * @return List of strings or empty.
     */
    public static String getImportSearchPaths() {
        // Without DICOM permission no search paths are returned, even when import_search_paths_str
        // is set.
        if (permitDicom()) { // Dependent on this flag.
            return getFeatureManager().getFeatureSet().getFeatureStr("import_search_paths_str");
        }

        return "";
    }

    /**
     * Should the import dir always set a ext to the header files?
     * 
     * @return the forced extension
     */
    public static String getForcedDicomExtension() {
        return getFeatureManager().getFeatureSet().getFeatureStr("forced_dcm_str");
    }

    /**
     * Use an output folder. 
     * 
     * @return true if so.
     */
    public static boolean useOutputFolder() {
        return getFeatureManager().getFeatureSet().getFeatureYN("use_out_folder_yn");
    }

    /**
     * Use a flat output folder?
     * 
     * @return yes/no 
     */
    public static boolean useFlatOutputFolder() {
        boolean useFlatFolder = false;

        // The flat-folder flag is ignored, and false is returned, unless an output folder is in
        // use.
        if (useOutputFolder()) {
            useFlatFolder = getFeatureManager().getFeatureSet()
                    .getFeatureYN("use_flat_output_folder_yn");
        }

        return useFlatFolder;
    }

    /**
     * Use unique names for outputed files? 
     * 
     * @return yes/no 
     */
    public static boolean useUniqueOutputNames() {
        return getFeatureManager().getFeatureSet()
                .getFeatureYN("use_unique_output_names_yn");
    }

    /**
     * Use unique names for imported files? 
     * 
     * @return yes/no 
     */
    public static boolean useUniqueImportNames() {
        return getFeatureManager().getFeatureSet()
                .getFeatureYN("use_unique_import_names_yn");
    }

    /**
     * Are users permited to send email using DranoRa. 
     * 
     * @return yes/no 
     */
    public static boolean permitEmail() {
        return getFeatureManager().getFeatureSet()
                .getFeatureYN("permit_email_yn");
    }

    /**
     * @return should the workstation pref be used as default when flagging 
     * a workstation based licence. 
     */
    public static boolean usePrefWorkstationLicence() {
        // Pref settings use workstation.
        return getFeatureManager().getFeatureSet()
                .getFeatureStr("licensing_type_enum").equalsIgnoreCase("Workstation");
    }

    /**
     * @return should the system pref be used as default when flagging 
     * a system licence. 
     */
    public static boolean usePrefSystemLicence() {
        // Pref settings use system.
        return getFeatureManager().getFeatureSet()
                .getFeatureStr("licensing_type_enum").equalsIgnoreCase("System");
    }

    /**
     * should the incomming xray folder be deleted on saving?
     * Only applies when an output folder is used.
     * 
     * @return yes/no 
     */
    public static boolean deleteXrayFolderOnSave() {
        // Without an output folder this is always false, even when delete_xray_folder_on_save_yn
        // is set.
        return useOutputFolder()
            && getFeatureManager().getFeatureSet()
                    .getFeatureYN("delete_xray_folder_on_save_yn");
    }

    /**
     * @return how the exam folder should be renamed on save.
     * 
     */
    public static String getRenameOnSaveType() {
        return getFeatureManager().getFeatureSet()
                    .getFeatureStr("rename_exam_folder_on_save_enum");
    }

    /**
     * Do we read the users file?
     * 
     * @return boolean.
     */
    public static boolean checkUsers() {
        return getFeatureManager().getFeatureSet().getFeatureYN("check_users_yn");
    }

    /**
     * Used for windows logins. 
     * 
     * @return boolean.
     */
    public static boolean useUsername() {
        return getFeatureManager().getFeatureSet().getFeatureYN("use_username_yn");
    }

    /**
     *  Is the ser file format enabled for writing.
     * 
     * @return yes/no 
     */
    public static boolean allowSERWriting() {
        return getFeatureManager().getFeatureSet().getFeatureYN("allow_ser_write_yn");
    }

    /**
     * Should a ser file be generated on save.
     * 
     * @return yes/no 
     */
    public static boolean writeSEROnSave() {
        // Generating a ser file on save also needs ser writing to be allowed. Either flag off
        // gives false.
        return allowSERWriting()
        && getFeatureManager().getFeatureSet().getFeatureYN("generate_ser_file_on_save_yn");
    }

    /**
     * Is the old exam file format enabled for reading.
     *  
     * @return yes/no 
     */
    public static boolean allowOldExamFileName() {
        return getFeatureManager().getFeatureSet().getFeatureYN("allow_old_exam_file_yn");
    }

    /**
     * Control whether if at all Old Exam files are written.
     * 
     * @return yes/no 
     */
    public static boolean writeOldExamFileName() {
        return getFeatureManager().getFeatureSet().getFeatureYN("write_old_exam_file_yn");
    }

    /**
     * Lowest version capable of viewing the commit version of OV. 
     * 
     * @return version string
     */
    public static String getViewCommitVer() {
        return getFeatureManager().getFeatureSet().getFeatureStr("commit_view_version_str");
    }

    /**
     * Lowest version capable of viewing the save version of OV. 
     * 
     * @return version string
     */
    public static String getViewSaveVer() {
        return getFeatureManager().getFeatureSet().getFeatureStr("save_view_version_str");
    }

     /**
     * Lowest version capable of using the SAVE version of OV. 
     * 
     * @return version string
     */
    public static String getUseSaveVer() {
        return getFeatureManager().getFeatureSet().getFeatureStr("save_continue_version_str");
    }

    /**
     * Is the commit object compatible.
     * 
     * @param version to check. 
     * 
     * @return true if the version is at least the allowed version
     */
    public static boolean canViewCommit(VersionTranslator version) {
        String featuredVersion = getFeatureManager().getFeatureSet().getFeatureStr(
                "commit_view_version_str");

        // If nothing is set, default to the current version (that must be compatible!)
        if (featuredVersion.length() == 0) {
            // An empty setting falls back to the running version, so only objects at least as new
            // as this build pass the check below.
            featuredVersion = Version.getVersion();
        }

        // Featured version must be lower than or same as what was requested.
        VersionTranslator allowedVersion = new VersionTranslator(featuredVersion);

        // A compareTo result below 1 means zero or negative, so a version equal to the configured
        // minimum is accepted. With a configured minimum of "4.2", a requested "4.2" compares as
        // equal and passes. Anything that sorts before the minimum in VersionTranslator's ordering
        // is refused.
        return (allowedVersion.compareTo(version) < 1);
    }

    /** 
     * Is the save object compatible with this system.
     * @param version to check.
     * @return true if the version is at least the allowed version
     */
    public static boolean canViewSave(VersionTranslator version) {
        String featuredVersion = getFeatureManager().getFeatureSet()
                .getFeatureStr("save_view_version_str");

        // If nothing is set, default to the current version (that must be compatible!)
        if (featuredVersion.length() == 0) {
            featuredVersion = Version.getVersion();
        }

        // Featured version must be lower than or same as what was requested.
        VersionTranslator allowedVersion = new VersionTranslator(featuredVersion);

        // Same rule as canViewCommit, applied to the save-view minimum. Equal versions pass.
        return (allowedVersion.compareTo(version) < 1);
    }

    /**
     * Is the save object compatible with this system.
     * @param version to check.
     * @return true if the version is at least the allowed version
     */
    public static boolean canUseSave(VersionTranslator version) {
        String featuredVersion = getFeatureManager().getFeatureSet().getFeatureStr(
                "save_continue_version_str");

        // If nothing is set, default to the current version (that must be compatible!)
        if (featuredVersion.length() == 0) {
            featuredVersion = Version.getVersion();
        }

        // Featured version must be lower than or same as what was requested.
        VersionTranslator allowedVersion = new VersionTranslator(featuredVersion);

        // Same rule as canViewCommit, applied to the minimum version for continuing a save. Equal
        // versions pass.
        return (allowedVersion.compareTo(version) < 1);
    }

    /** 
     * Is window and leve edit support enabled. 
     * 
     * @return if support is enabled
     */
    public static boolean allowWindowAndLevel() {
        // Always enabled.
        return true;
    }

    /**
     * @return the direction the window triggers a wider range
     */
    public static String getWindowWidenDirection() {
        return getFeatureManager().getFeatureSet().getFeatureStr("window_widen_direction_enum");
    }

    /**
     * @return the direction the window triggers a more brighter range
     */
    public static String getLevelBrighterDirection() {
        return getFeatureManager().getFeatureSet().getFeatureStr("level_brighter_direction_enum");
    }

    /**
     * @return the minimum window width
     */
    public static double getMinimumWindowWidth() {
        return getFeatureManager().getFeatureSet()
            .getFeatureDbl("minimum_window_width_fstr");
    }

    /**
     * @return the maximum window width
     */
    public static double getMaximumWindowWidth() {
        return getFeatureManager().getFeatureSet().
               getFeatureDbl("maximum_window_width_fstr");
    }

    /**
     * Is a monitor calibration enabled.
     * 
     * @return the monitor calibration curve
     */
    public static String getMonitorCalibrationCurve() {
        return getFeatureManager().getFeatureSet().getFeatureStr("monitor_calibration_curve_str");
    }

    /**
     * Are we forcing the display of the monitor to a full range.
     * 
     * @return true if we are.
     */
    public static boolean permitForceMonitorFullRange() {
        return getFeatureManager().getFeatureSet()
            .getFeatureYN("monitor_fullrange_yn");
    }

    /**
     * Are we permited to use not-encrypted-after-expiry templates.
     * 
     * @return true if we are.
     */
    public static boolean permitUnencryptedExpiredTemplates() {
        return getFeatureManager().getFeatureSet()
                .getFeatureYN("permit_unencrypted_expired_templates_yn");
    }

    /**
     * Are we permited to use Incremental Creation of certain updates.
     * 
     * @return true if we are.
     */
    public static boolean permitIncrementalCreation() {
        return getFeatureManager().getFeatureSet()
                .getFeatureYN("permit_incremental_creation_yn");
    }

    /**
     * Exam duplication or no duplication.
     * 
     * @return allow or not
     */
    public static boolean allowDuplicateExam() {
        boolean allow = false;
        String strType = getFeatureManager().getFeatureSet()
                .getFeatureStr("allow_duplication_enum");

        // "All" enables both exam and image duplication. The same setting is read by
        // allowDuplicateImages.
        if (strType.equalsIgnoreCase("Exam")
                || strType.equalsIgnoreCase("All")) {
            allow = true;
        }

        return allow;
    }

    /**
     * Image duplication or no duplication.
     * 
     * @return allow or not
     */
    public static boolean allowDuplicateImages() {
        boolean allow = false;
        String strType = getFeatureManager().getFeatureSet()
                .getFeatureStr("allow_duplication_enum");

        // "All" also enables exam duplication, in allowDuplicateExam.
        if (strType.equalsIgnoreCase("Images")
                || strType.equalsIgnoreCase("All")) {
            allow = true;
        }

        return allow;
    }

    /**
     * Commit data should be deleted once sent. 
     * 
     * @return delete or not.
     */
    public static boolean autoDeleteCommit() {
        return getFeatureManager().getFeatureSet().getFeatureYN("auto_delete_commit_yn");
    }

    /**
     * Save data should be deleted once sent. 
     * 
     * @return delete or not.
     */
    public static boolean autoDeleteSave() {
        return getFeatureManager().getFeatureSet().getFeatureYN("auto_delete_save_yn");
    }

    /**
     * Environment should ask user for a Series Description. 
     * 
     * @return prompt or not.
     */
    public static boolean promptForSeriesDescription() {
        return getFeatureManager().getFeatureSet().getFeatureYN("enter_series_description_yn");
    }

    /** 
     * Should a SHORT dicom Series Description be used.
     * 
     * @return yes / no.
      */
    public static boolean useShortDefaultSeriesDescription() {
        return getFeatureManager().getFeatureSet().getFeatureYN("use_short_series_description_yn");
    }

    /** 
     * Should the standard string be added before the the default description text.
     * 
     * @return prepend or not
      */
    public static boolean prependDefaultSeriesDescriptionText() {
        return getFeatureManager().getFeatureSet().getFeatureYN("prepend_default_series_description_text_yn");
    }

    /** 
     * Should the UI always try to logon/logoff, or just stay logged in. 
     * 
     * @return yes / no.
      */
    public static boolean alwaysLogon() {
        return getFeatureManager().getFeatureSet().getFeatureYN("always_logon_yn");
    }

    /**
     * Does this build have a web based pacs viewer interface.
     * 
     * @return yes / no.
     */
    public static boolean hasWebPACSViewer() {
        return getFeatureManager().getFeatureSet().getFeatureYN("web_pacs_yn");
    }

    /**
     * The name of the web pacs viewer.
     * 
     * @return name.
     */
    public static String getWebPACSViewerName() {
        return getFeatureManager().getFeatureSet().getFeatureStr("web_pacs_name_str");
    }

    /**
     * Should completion of exams mark them ready for transfer.  
     * 
     * @return yes / no.
     */
    public static boolean markExamReady() {
        return getFeatureManager().getFeatureSet().getFeatureYN("mark_exam_ready_yn");
    }

    /**
     * Should completion of exams mark them unsaved. 
     * 
     * @return yes / no.
     */
    public static boolean markExamUnsaved() {
        return getFeatureManager().getFeatureSet().getFeatureYN("mark_exam_unsaved_yn"); 
    }

    /**
     * Control whether files are sniffed to check for Dicom content. 
     * @return yes/no 
     */
    public static boolean sniffDicom() {
        return getFeatureManager().getFeatureSet().getFeatureYN("sniff_dcm_yn");
    }

    /**
     * If today is at or past the license expiry, should the build stop completely.  
     * 
     * @return yes / no.
     */
    public static boolean dieOnSoftwareExpiry() {
        return getFeatureManager().getFeatureSet().getFeatureYN("die_on_software_expiry_yn");
    }

    /**
     * Should archive files be renamed temporarily while processed. 
     * 
     * @return true if they should
     */
    public static boolean arcTempRename() {
        return getFeatureManager().getFeatureSet().getFeatureYN("arc_temp_rename_yn");
    }

    /**
     * Should OV prompt for how to handle a save attempt over a previous one. 
     * 
     * @return true if it should
     */
    public static boolean promptToReplaceSave() {
        return getFeatureManager().getFeatureSet().getFeatureYN("prompt_to_replace_save_yn");
    }

    /**
     * Should OV deny access to any activity where the user is unregistered? 
     * 
     * @return true if it should
     */
    public static boolean restrictUnregisteredUsers() {
        return getFeatureManager().getFeatureSet().getFeatureYN("restrict_unregistered_users_yn");
    }

    /**
     * The extra text to add to the series description of a commited or
     * saved exam.
     * 
     * @param commit is true if this is for the commit extra text, or the save.
     * 
     * @return the extra text
     */
    public static String getSeriesDescriptionExtraText(boolean commit) {
        // The commit flag picks the setting: true reads the commit text and false reads the save
        // text.
        if (commit) {
            return getFeatureManager().getFeatureSet().getFeatureStr("series_desc_extra_commit_text_str");
        }
        return getFeatureManager().getFeatureSet().getFeatureStr("series_desc_extra_save_text_str");
    }

    /**
     * Should OV report the instance number as the last in series. 
     * 
     * @return whether the report is positioned last.
     */
    public static boolean reportPositionLast() {
        boolean posLast = false;

        if (getForceSingleSeries()) { // Must have a single series.
            // The report is placed last only when a single series is forced. Without that,
            // report_instance_position_enum is not read at all.
            if (getFeatureManager().getFeatureSet().
                    getFeatureStr("report_instance_position_enum").equalsIgnoreCase("Last")) {
                posLast = true;
            }
        }

        return posLast;
    }

    /**
     * Should dicom files be imported from the in basket.
     * Requires both the in basket and dicom to be enabled.
     * @see #useInBasket()
     * @see #permitDicom()
     * 
     * @return yes / no.
     */
    public static boolean useDicomImport() {
        // Both the in basket and DICOM permission are required, so a light version never imports
        // DICOM from the in basket.
        return useInBasket() && permitDicom();
    }

    /** 
     * Should auto import be used by default.
     * @return yes / no.
      */
    public static boolean defaultAutoImport() {
        return getFeatureManager().getFeatureSet().getFeatureYN("default_auto_import_yn");
    }

    /** 
     * Does this build support DICOM Network Import. 
     * @return yes / no.
      */
    public static boolean doDicomNetworkImports() {
        // Network import needs DICOM permission as well as its own flag.
        return permitDicom() 
            && getFeatureManager().getFeatureSet().getFeatureYN("dicom_network_import_yn");
    }

    /** 
     * Does this build support DICOM Network Export. 
     * @return yes / no.
      */
    public static boolean doDicomNetworkExports() {
        // Network export needs DICOM permission, its own flag, and at least one of the commit
        // exports for report or x-rays. With both commit exports off it is false.
        return permitDicom() 
            && getFeatureManager().getFeatureSet().getFeatureYN("dicom_network_export_yn")
                && (commitExportReport() || commitExportXrays());
    }

    /** 
     * Does this build support DICOM Media (CD / DVD etc) queries. 
     * @return yes / no.
      */
    public static boolean doQueryCD() {
        // CD queries need DICOM permission as well as their own flag.
        return permitDicom() 
            && getFeatureManager().getFeatureSet().getFeatureYN("dicom_query_cd_yn");
    }

    /** 
     * Does this build support DICOM Query Folder Import. 
     * @return yes / no.
      */
    public static boolean doQueryFolder() {
        // Folder queries need DICOM permission as well as their own flag.
        return permitDicom() 
            && getFeatureManager().getFeatureSet().getFeatureYN("dicom_query_folder_yn");
    }

    /** 
     * Does this build support DICOM Browse Folder Import. 
     * @return yes / no.
      */
    public static boolean doBrowseFolder() {
        // Folder browsing needs DICOM permission as well as its own flag.
        return permitDicom() 
            && getFeatureManager().getFeatureSet().getFeatureYN("dicom_browse_folder_yn");
    }

    /** 
     * Does this build support DICOM Query/Retrieve Import. 
     * @return yes / no.
      */
    public static boolean doQueryRetrieve() {
        // Query/retrieve needs DICOM permission as well as its own flag.
        return permitDicom()
            && getFeatureManager().getFeatureSet().getFeatureYN("dicom_network_query_retrieve_yn");
    }

     /** 
     * Should a dicom tag be extracted from the filename. 
     * @return yes / no.
      */
    public static boolean extractDicomTagFromFilename() {
        // Tag extraction from file names needs DICOM permission as well as its own flag.
        return permitDicom()
            && getFeatureManager().getFeatureSet().getFeatureYN("dicom_extract_tag_from_filename_yn");
    }

    /**
     * Name of the modality when sending DICOM info to a PACS. 
     * @return the modality.
     */
    public static String getDicomOutputModality() {
        return getFeatureManager().getFeatureSet().getFeatureStr("dicom_output_modality_str");
    }

    /** 
     * The tags that will be taken out of all dicom queries. 
     * @return the tags.
      */
    public static String getQueryExcludeList() {
        return getFeatureManager().getFeatureSet().getFeatureStr("query_exclude_list_str");
    }

    /** 
     * The tags that will be taken out of all dicom cd queries. 
     * @return the tags.
      */
    public static String getQueryCDExcludeList() {
        return getFeatureManager().getFeatureSet().getFeatureStr("query_cd_exclude_list_str");
    }

    /** 
     * The dicom query services list. 
     * @return the services list.
      */
    public static String getDicomQueryServices() {
        return getFeatureManager().getFeatureSet().getFeatureStr("dicom_query_services_list_str");
    }

    /** 
     * The default dicom character set.
     * @return the default charset to use on the DICOM dataset.
      */
    public static String getDicomDefaultCharset() {
        return getFeatureManager().getFeatureSet().getFeatureStr("dicom_default_charset_str");
    }

     /** 
     * The refresh time, to see how the download from a query is going.  
     * @return the refresh time.
      */
    public static int getDicomQueryRefreshTime() {
        return getFeatureManager().getFeatureSet().getFeatureInt("dicom_network_refresh_int");
    }

    /** 
     * The timeout for dicom network activity.
     * @return the timeout.
      */
    public static int getDicomTimeout() {
        return getFeatureManager().getFeatureSet().getFeatureInt("dicom_network_timeout_int");
    }

     /** 
     * The login string used for dicom network interactions.
     * @return the login string.
      */
    public static String getDicomLogin() {
        return getFeatureManager().getFeatureSet().getFeatureStr("dicom_network_login_str");
    }

    /** 
     * Should the modality lut be read and applied to the incoming series.
      * @return yes / no.
     */
    public static boolean supportModalityLUT() {
        return getFeatureManager().getFeatureSet().getFeatureYN("dicom_support_modality_lut_yn");
    }

    /** 
     * Should the voi LUT lut be read and applied to the incoming series.
      * @return yes / no.
     */
    public static boolean supportVOILUT() {
        return getFeatureManager().getFeatureSet().getFeatureYN("dicom_support_voi_lut_yn");
    }

    /** 
     * Should the dicom LUT be automatically expanded.
      * @return yes / no.
     */
    public static boolean autoExpandDicomLUT() {
        return getFeatureManager().getFeatureSet().getFeatureYN("dicom_auto_expand_lut_yn");
    }

    /** 
     * Should the dicom LUT be allowed to be reduced.
      * @return yes / no.
     */
    public static boolean allowReducingDicomLUT() {
        return getFeatureManager().getFeatureSet().getFeatureYN("dicom_allow_reducing_lut_yn");
    }

   /** 
     * Should windowing be allowed on the voi LUT. 
      * @return yes / no.
     */
    public static boolean allowWindowOnDicomVOILUT() {
        return getFeatureManager().getFeatureSet().getFeatureYN("dicom_allow_window_on_voi_lut_yn");
    }

    /** 
     * Should dicom with -ve numbers be forced into short types.
      * @return yes / no.
     */
    public static boolean forceDicomNegativeValuesInToShorts() {
        return getFeatureManager().getFeatureSet().getFeatureYN("dicom_force_negatives_into_short_yn");
    }

    /** 
     * Should a timer check for remote actions.
     * Set the value to zero (or less) if you don't want
     * checking done on a timer cycle.
     * @return yes / no.
     */
    public static boolean doRemoteActionChecksOnTimer() {
        // Zero or a negative check time turns the timer off. For example, 30 enables it and 0 or
        // -5 does not.
        return getFeatureManager().getFeatureSet().getFeatureInt("remote_action_check_time_int") > 0;
    }

    /** 
     * How long before checking for remote actions again.
      * @return the check time.
     */
    public static int getRemoteActionCheckTime() {
        return getFeatureManager().getFeatureSet().getFeatureInt("remote_action_check_time_int");
    }

    /**
     * Should the browse button be used.
     * Only if the xray folder is not fixed.
     * 
     * @return yes / no.
     */
    public static boolean doBrowse() {
        // A null and an empty fixed folder both mean the folder can be changed. Any non-empty
        // fixed folder hides browsing, whatever browse_yn says.
        boolean canChangeXRayFolder = getFixedXrayFolder() == null || getFixedXrayFolder().length() == 0;
        return getFeatureManager().getFeatureSet().getFeatureYN("browse_yn") && canChangeXRayFolder;
    }

    /**
     * Should groups be used.
     * 
     * @return yes / no.
     */
    public static boolean useGroups() {
        return getFeatureManager().getFeatureSet().getFeatureYN("use_groups_yn");
    }

    /**
     * Should passwords  be used.
     * 
     * @return yes / no.
     */
    public static boolean usePasswords() {
        return getFeatureManager().getFeatureSet().getFeatureYN("use_passwords_yn");
    }

    /**
     * @return true if dicom network import, export or query/retrieve are allowed.
     */
    public static boolean usesDicomNetworkServices() {
        // All three parts call permitDicom, so a light version always gives false here.
        return doDicomNetworkImports() || doDicomNetworkExports() || doQueryRetrieve();
    }

    /**
     * @param feature to check on
     * @return true if the passed feature is set to "Local" or "UserControl".
     */
    public static boolean isDefaultSendTypeLocal(String feature) {
        boolean sendLocal = false;

        // "Local" and "UserControl" both count as local, in any case. Every other value, including
        // an empty one, gives false.
        if (getFeatureManager().getFeatureSet()
                .getFeatureStr(feature)
                    .equalsIgnoreCase("Local")
                || getFeatureManager().getFeatureSet()
                .getFeatureStr(feature)
                    .equalsIgnoreCase("UserControl")) {

            sendLocal = true;
        }

        return sendLocal;
    }

    /**
     * What SEND options are available for saved data.
     * 
     * @return the send type.
     */
    public static String getSavedDataSendType() {
        return getFeatureManager().getFeatureSet()
                .getFeatureStr("save_send_type_enum");
    }

    /**
     * What SEND options are available for data commits.
     * 
     * @return the send type.
     */
    public static String getCommittedDataSendType() {
        return getFeatureManager().getFeatureSet()
                .getFeatureStr("commit_send_type_enum");
    }

    /**
     * What Dicom sender port is used?
     * 
     * @return the port.
     */
    public static int getDicomSenderPort() {
        return getFeatureManager().getFeatureSet().getFeatureInt("dicom_sender_port_int");
    }

     /**
     * How long before a prefs check is taken.
     * 
     * @return the timeout before checking again.
     */
    public static int getDicomSenderPrefsCheckTimeout() {
        return getFeatureManager().getFeatureSet().getFeatureInt("dicom_sender_prefs_check_timeout_int");
    }

    /**
     * How long before a file is considered not sent?
     * 
     * @return the active file transmission timeout.
     */
    public static int getDicomSenderWaitTimeout() {
        return getFeatureManager().getFeatureSet().getFeatureInt("dicom_sender_wait_timeout_int");
    }

     /**
     * What is the maximum amount of memory for the dicom sender.
     * 
     * @return the memory size.
     */
    public static int getDicomSenderMemory() {
        return getFeatureManager().getFeatureSet().getFeatureInt("dicom_sender_max_memory_int");
    }

    /**
     * How many times will a failed instance be retried?
     * 
     * @return the retry count.
     */
    public static int getDicomSenderMaxRetries() {
        return getFeatureManager().getFeatureSet().getFeatureInt("dicom_sender_max_retries_int");
    }

   /**
     * What query fields are used for the patient level?
     * 
     * @return search fields..
     */
    public static String getPatientQueryFields() {
        return getFeatureManager().getFeatureSet().getFeatureStr("query_patient_level_fields_str");
    }

   /**
     * What query fields are used for the study level?
     * 
     * @return search fields..
     */
    public static String getStudyQueryFields() {
        return getFeatureManager().getFeatureSet().getFeatureStr("query_study_level_fields_str");
    }

   /**
     * What query fields are used for the series level?
     * 
     * @return search fields..
     */
    public static String getSeriesQueryFields() {
        return getFeatureManager().getFeatureSet().getFeatureStr("query_series_level_fields_str");
    }

   /**
     * What query fields are used for the image level?
     * 
     * @return search fields..
     */
    public static String getImageQueryFields() {
        return getFeatureManager().getFeatureSet().getFeatureStr("query_image_level_fields_str");
    }

    /**
     * Should OV install JAI? 
     * 
     * @return yes / no.
     */
     
    public static boolean shouldInstallJAI() {
        return getFeatureManager().getFeatureSet().getFeatureYN("should_install_jai_yn");
    }

    /**
     * Should OV use its own Security Manager?
     * 
     * @return yes / no.
     */
    public static boolean useOwnSecurityManager() {
        return getFeatureManager().getFeatureSet().getFeatureYN("use_own_security_manager_yn");
    }

    /**
     * @return the default character set to export text to csv file as.
     */
    public static String getDataExportCharset() {
        return getFeatureManager().getFeatureSet().getFeatureStr("data_export_charset_str");
    }

    /**
     * @return the file extension for data export files.
     */
    public static String getDataExportFileExtension() {
        return getFeatureManager().getFeatureSet().getFeatureStr("data_export_file_ext_str");
    }

     /**
      * Decide if you should export Unicode text data to file 
      * starting with the BOM.
      *
      * @return yes / no.
      */
     public static boolean getDataExportUsingBOM() {
         return getFeatureManager().getFeatureSet().getFeatureYN("data_export_bom_yn");
     }

     /**
      * In what interval in seconds should DranoRa check the outgoing folder
      * for transfers needing to be performed.
      * 
      * @return seconds as int.
      */
     public static int getDicomOutgoingRetrySeconds() {
         return getFeatureManager().getFeatureSet().getFeatureInt("dicom_outgoing_retry_seconds_int");
     }

     /**
      * After how many idle seconds should DranoRa conside a client out of action
      * for transfers.
      * 
      * @return seconds as int.
      */
     public static int getDicomOutgoingIdleSeconds() {
         return getFeatureManager().getFeatureSet().getFeatureInt("dicom_outgoing_idle_seconds_int");
     }

      /**
      * After how many stable seconds should DranoRa conside a report out of action
      * for transfers.
      * 
      * @return seconds as int.
      */
     public static int getDicomOutgoingStableSeconds() {
         return getFeatureManager().getFeatureSet().getFeatureInt("dicom_outgoing_stable_seconds_int");
     }

     /**
      * How thick should lines be for external output.
      * 
      * @return the numerical line thickness multiplier
      */
     public static float getExternalLineThicknessMultiplier() {
         // The stored double is narrowed to float, so precision beyond float range is lost.
         return ((float) getFeatureManager().getFeatureSet().getFeatureDbl("external_line_thickness_multiplier_fstr"));
     }
     /**
     * The location of the report file for this build.
     * The .txt extension is added on.
     * @param theBuild type describing build
     * @return location and file name for report file.
     */
    @Override
    protected String getReportFileName(String theBuild) {
        // For example, the build "std" gives a file named fm_report_std.txt in the log path.
        return REPORT_FILE_NAME + "_" + theBuild + REPORT_FILE_EXT;
    }

    /**
     * Should DranoRa do a library check.
     * 
     * @return yes / no.
     */
    public static boolean getLibraryCheck() {
        return getFeatureManager().getFeatureSet().getFeatureYN("library_check_yn");
    }

    /**
     * Should DranoRa do a header zip check.
     * 
     * @return yes / no.
     */
    public static boolean getHeaderZipCheck() {
        FeatureSet featureSet = getFeatureManager().getFeatureSet();
        boolean featureYN = featureSet.getFeatureYN("header_zip_check_yn");
        return featureYN;
    }

    /**
     * Should DranoRa do a banner cache check.
     * 
     * @return yes / no.
     */
    public static boolean getBannerCacheCheck() {
        FeatureSet featureSet = getFeatureManager().getFeatureSet();
        boolean featureYN = featureSet.getFeatureYN("banner_cache_check_yn");
        return featureYN;
    }

    /**
     * The number of threads to use to preload product headers.
     * 
     * @return the number defined.
     */
    public static int getProductLoaderThreads() {
        return getFeatureManager().getFeatureSet().getFeatureInt("product_header_threads_int");
    }

    /**
     * Should DranoRa use the system look and feel.
     * 
     * @return yes / no.
     */
    public static boolean getSystemLookAndFeelCheck() {
        return getFeatureManager().getFeatureSet().getFeatureYN("system_look_and_feel_yn");
    }

    @Override
    protected void reportAll() {
        // Each build set is created fresh for the report and is not given the applet adjustments
        // that makeFeatureSet applies. The list must stay in step with the names accepted in
        // makeFeatureSet.
        reportOne(FM_INT_BUILD, new OVIntegratedFeatureSet());
        reportOne(FM_ST_BUILD, new OVStandaloneFeatureSet());
        reportOne(FM_DEV_BUILD, new OVFeatureSet_DEV());
        reportOne(FM_DEM_BUILD, new OVFeatureSet_DEM());
        reportOne(FM_STD_BUILD, new OVFeatureSet_STD());
        reportOne(FM_RSR_BUILD, new OVFeatureSet_RSR());
    }

    /**
     * @return which mode to switch on anatomical marker display.
     */
    public static int showAnatomicalMarkers() {
        return getControlFeature("show_anatomical_markers_enum");
    }

    /**
     * @param feature the feature to query the remote service for.
     * @return the specified remote service type.
     */
    protected static RSServerType getRemoteServiceFeat(final String feature) {
        String srvValue = getFeatureManager().getFeatureSet().getFeatureStr(
                feature);

        // If specific setting (rather than the default) return the type.
        if (srvValue.equalsIgnoreCase("Default")) {
            // Only a setting of "Default" (any case) is redirected to the shared
            // remote_service_enum. Any other value, including an empty one, goes straight to
            // getRemoteServerType.
            srvValue = getFeatureManager().getFeatureSet().getFeatureStr(
                    "remote_service_enum");

            // The redirect is followed only once. A shared setting that is also "Default" becomes
            // "None" rather than being looked up again.
            if (srvValue.equalsIgnoreCase("Default")) {
                // Fall back to no remote service.
                srvValue = "None";
            }
        }

        // Every service getter in this class resolves through this one method, so a change to the
        // Default handling affects all of them together.
        return RSServerType.getRemoteServerType(srvValue);
    }

    /**
     * @param featureString - the feature string.
     * @return one of INCLUDE_FEATURE, EXCLUDE_FEATURE or USER_CONTROL_FEATURE.
     */
    protected static int getControlFeature(final String featureString) {
        String val = getFeatureManager().getFeatureSet()
                .getFeatureStr(featureString);

        // Matching ignores case, so "include" and "INCLUDE" are equivalent. Every permit*Enum
        // getter and showAnatomicalMarkers share this mapping.
        if (val.equalsIgnoreCase("Include")) {
            return INCLUDE_FEATURE;
        } else if (val.equalsIgnoreCase("Exclude")) {
            return EXCLUDE_FEATURE;
        } else if (val.equalsIgnoreCase("UserControl")) {
            return USER_CONTROL_FEATURE;
        } else if (val.equalsIgnoreCase("UserControlOn")) {
            return USER_CONTROL_FEATURE_ON;
        } else if (val.equalsIgnoreCase("UserControlOff")) {
            return USER_CONTROL_FEATURE_OFF;
        } else {
            // An unrecognised value, including an empty one, is logged with the feature name and
            // treated as excluded, so a mistyped setting turns the feature off rather than on.
            Log.reportError("Feature " + featureString
                    + " set to illegal value '" + val + "'. Excluding.");
            return EXCLUDE_FEATURE;
        }
    }
    /** 
     * Can the user name be edited in an OV dialog.
     * @return yes /no.
     */
    public static boolean getAllowNameEdit() {
        return getFeatureManager().getFeatureSet().getFeatureYN("allow_name_edit_yn");
    }
    /**
     * @return the password timeout.
     */
    public static int getPasswordTimeout() {
        return getFeatureManager().getFeatureSet().getFeatureInt("password_timeout_int");
    }
    /**
     * @return whether the password timeout is allowed.
     */
    public static boolean getAllowPasswordTimeout() {
        return getFeatureManager().getFeatureSet().getFeatureYN("allow_password_timeout_yn");
    }
    /**
     * @return should Java Preinitialize JAI.
     */
    public static boolean getAllowPreInitializeJAI() {
        return getFeatureManager().getFeatureSet().getFeatureYN("allow_preinitialize_jai_yn");
    }
    /** 
     * @return whether the patient report is allowed.
    */
    public static boolean allowPatientReport() {
        return getFeatureManager().getFeatureSet()
                .getFeatureYN("allow_patient_report_yn");
    }
    /** 
     * @return whether the user report is allowed.
    */
    public static boolean allowUserReport() {
        return getFeatureManager().getFeatureSet()
                .getFeatureYN("allow_user_report_yn");
    }
    /** 
     * @return whether the procedure report is allowed.
    */
    public static boolean allowProcedureReport() {
        return getFeatureManager().getFeatureSet()
                .getFeatureYN("allow_procedure_report_yn");
    }
    /** 
     * @return whether the planning report is allowed.
    */
    public static boolean allowPlanningReport() {
        return getFeatureManager().getFeatureSet()
                .getFeatureYN("allow_planning_report_yn");
    }
    /** 
     * @return whether the x-rays report is allowed.
    */
    public static boolean allowXraysReport() {
        return getFeatureManager().getFeatureSet()
                .getFeatureYN("allow_xray_report_yn");
    }
    /** 
     * @return whether the notes report is allowed.
    */
    public static boolean allowNotesReport() {
        return getFeatureManager().getFeatureSet()
                .getFeatureYN("allow_notes_report_yn");
    }
     /**
     * @return the outgoing queue timeout.
     */
    public static int getOutgoingQueueTimeout() {
        return getFeatureManager().getFeatureSet()
                .getFeatureInt("outgoing_queue_timeout_int");
    }
    /**
     * @return whether the outgoing queue is automatically hidden.
     */
    public static boolean isOutgoingQueueAutoHidden() {
        return getFeatureManager().getFeatureSet()
                .getFeatureYN("outgoing_queue_auto_hidden_yn");
    }
    /**
     * Maximum time to wait before exiting CSEND.
     * 
     * @return the timeout.
     */
    public static int getCSendExitTimeout() {
        return getFeatureManager().getFeatureSet().getFeatureInt("csend_exit_timeout_int");
    }
    /**
     * Feature does the use get given access to series selection etc.
     * 
     * @return true it they should.
     */
    public static boolean allowSelectSeries() {
        return getFeatureManager().getFeatureSet()
                .getFeatureYN("series_selection_yn");
    }

    /**
     * Is follow me Xray storage used.
     * 
     * @return one of INCLUDE_FEATURE, EXCLUDE_FEATURE, USER_CONTROL_FEATURE_ON
     *         or USER_CONTROL_FEATURE_OFF.
     */
    public static int followMeMode() {
        // Any value not matched below, including "UserControl", an empty string or a misspelling,
        // leaves the mode at USER_CONTROL_FEATURE_OFF. Unlike getControlFeature, no error is
        // logged and the result is never USER_CONTROL_FEATURE.
        int mode = USER_CONTROL_FEATURE_OFF;
        String val = getFeatureManager().getFeatureSet()
                .getFeatureStr("follow_me_xray_storage_enum");

        if (val.equalsIgnoreCase("Include")) {
            mode = INCLUDE_FEATURE;
        } else if (val.equalsIgnoreCase("Exclude")) {
            mode = EXCLUDE_FEATURE;
        } else if (val.equalsIgnoreCase("UserControlOn")) {
            mode = USER_CONTROL_FEATURE_ON;
        }

        return mode;
    }

    /**
     * Should messages about delivery of files to pukkaj be left out
     * of the main log file.
     * 
     * @return true it they should.
     */
    public static boolean ignorePukkaJFetchFilesMessages() {
        return getFeatureManager().getFeatureSet().getFeatureYN("ignore_pukkaj_fetchfile_messages_yn");
    }
}
