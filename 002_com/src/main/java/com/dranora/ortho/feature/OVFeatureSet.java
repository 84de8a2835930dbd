/*
 * Supplies a default set of named settings and, for each setting whose value must come from a
 * fixed list, the list of values it allows. The constructor first builds one sorted set of
 * lower-cased constants per value group. It then stores a default for every setting through the
 * inherited setFeature, passing every value as text, including numbers such as "120" and "0.001".
 * getEnum maps a setting key to its allowed-value set by exact string comparison and passes any
 * key it does not recognise to the superclass. The class is abstract, so these defaults reach use
 * only through a subclass, whose constructor runs after this one; setAppletFeatures changes three
 * of the defaults when a caller invokes it.
 */
package com.dranora.ortho.feature;

import com.dranora.examstorage.dicom.DicomElementTagLibrary;
import com.dranora.feature.FeatureSet;

import java.util.Set;
import java.util.TreeSet;

/**
 * DranoRa specific feature set
 */
@SuppressWarnings("nls")
public abstract class OVFeatureSet extends FeatureSet implements OVFeatureKeys
{
    /**
     * Private, so the only use of this text is as the default value of report_title_i18n_str set
     * in the constructor.
     */
    private static final String REPORT_TITLE_I18N = "report_title";

    protected static final String OV_XRAY_FLDR = "XRays";

    /**
     * Both values are already lower case, which is why the constructor adds them to
     * mEnumProductType without the toLowerCase call that every other group gets; the stored forms
     * still follow the all-lower-case convention of the other sets.
     */
    public static final String ENUM_PRODUCT_SPECIES_HUMAN = "human";
    public static final String ENUM_PRODUCT_SPECIES_ANIMAL = "animal";

    // ...for enum_export_format
    public static final String ENUM_EXPORT_FORMAT_NONE = "None";
    /**
     * Mixed-case constants like these are the forms passed to setFeature as defaults, while the
     * allowed-value sets hold lower-cased copies; for example "DICOM_COLOR" is stored in
     * mEnumExportFormat as "dicom_color".
     */
    public static final String ENUM_EXPORT_FORMAT_JPEG = "JPEG";
    public static final String ENUM_EXPORT_FORMAT_DICOM = "DICOM";
    public static final String ENUM_EXPORT_FORMAT_DICOM_COLOR = "DICOM_COLOR";
    public static final String ENUM_EXPORT_FORMAT_DICOM_COLOR_RAW = "DICOM_COLOR_RAW";

    // ...for enum_dicom_jpeg_type
    public static final String ENUM_JPEG_LOSSY = "JPEG_LOSSY";
    public static final String ENUM_JPEG_LOSSLESS = "JPEG_LOSSLESS";
    public static final String ENUM_JPEG_2000_LOSSY = "JPEG2000_LOSSY";
    public static final String ENUM_JPEG_2000_LOSSLESS = "JPEG2000_LOSSLESS";

    // ...for enum_series_num_strategy
    public static final String ENUM_SERIES_NUM_NONE = "None";
    public static final String ENUM_SERIES_NUM_LOW = "Low";
    public static final String ENUM_SERIES_NUM_HIGH = "High";

    // ...for enum_remote_service
    public static final String ENUM_REMOTE_SERVICE_NONE = "None";
    /**
     * "Default" is the starting value for every folder and storage key the constructor sets except
     * remote_service_enum, which alone starts at "Local"; getEnum maps all of these keys to
     * mEnumRemoteServices.
     */
    public static final String ENUM_REMOTE_SERVICE_DEFAULT = "Default";
    public static final String ENUM_REMOTE_SERVICE_LOCAL = "Local";
    public static final String ENUM_REMOTE_SERVICE_NFS = "NFS";
    public static final String ENUM_REMOTE_SERVICE_HTTP = "HTTP";
    public static final String ENUM_REMOTE_SERVICE_SRVL = "SRVL";
    public static final String ENUM_RS_CUSTOMSERVICES_ALL= "All";

    // ...for enum_which_monitor
    public static final String ENUM_MONITOR_LEFT = "Left";
    public static final String ENUM_MONITOR_RIGHT = "Right";
    public static final String ENUM_MONITOR_DEFAULT = "Default";

    // for enum_delete_on_cancel
    public static final String ENUM_DELETE_NONE = "None";
    /**
     * "All" and "None" share their text with constants in other groups, so
     * ENUM_DELETE_ALL.equals(ENUM_DUP_ALL) is true; each group still has its own set, so the
     * shared text does not merge the lists.
     */
    public static final String ENUM_DELETE_ALL = "All";
    public static final String ENUM_DELETE_UNSAVED = "Unsaved";

    // for enum_patient_details
    public static final String ENUM_PATIENT_DETAILS_NONE = "None";
    public static final String ENUM_PATIENT_DETAILS_DISPLAY = "Display";
    public static final String ENUM_PATIENT_DETAILS_EDIT = "Edit";

    // for enum_permit_* features
    public static final String ENUM_INCLUDE = "Include";
    public static final String ENUM_EXCLUDE = "Exclude";
    public static final String ENUM_USER_CONTROL = "UserControl";

    /**
     * These two values have no group comment of their own. They are added to both
     * mEnumIncludeExcludeUser and mEnumDrawingInColor next to ENUM_USER_CONTROL, and
     * follow_me_xray_storage_enum defaults to ENUM_USER_CONTROL_OFF.
     */
    public static final String ENUM_USER_CONTROL_ON = "UserControlOn";
    public static final String ENUM_USER_CONTROL_OFF = "UserControlOff";

    // for data_export_enum
    public static final String ENUM_ENABLED = "Enabled";
    public static final String ENUM_DISABLED = "Disabled";
    public static final String ENUM_AUTOMATIC = "Automatic";

    // for draw_on_output_in_color_enum, draw_on_screen_in_color_enum
    public static final String ENUM_DRAWING_MONOCHROME = "Mono";
    public static final String ENUM_DRAWING_COLOR = "Color";

    // ... for enum_report_instance_position
    public static final String ENUM_REPORT_INSTANCE_FIRST = "First";
    public static final String ENUM_REPORT_INSTANCE_LAST = "Last";

    // ... for enum_mouse_direction (for brightness and contrast)
    public static final String ENUM_EAST = "East";
    public static final String ENUM_WEST = "West";
    public static final String ENUM_NORTH = "North";
    public static final String ENUM_SOUTH = "South";

    // ...for enum_licensing
    public static final String ENUM_WORKSTATION = "Workstation";
    public static final String ENUM_SYSTEM = "System";
    public static final String ENUM_USER = "User";

    // ...for enum_duplication_type
    public static final String ENUM_DUP_NONE = "None";
    public static final String ENUM_DUP_EXAM = "Exam";
    public static final String ENUM_DUP_IMAGES = "Images";
    public static final String ENUM_DUP_ALL = "All";

    // ...for enum_rename_exam_folder_type
    public static final String ENUM_RENAME_NEVER = "Never";
    public static final String ENUM_RENAME_DICOM_ONLY = "Dicom_Only";
    public static final String ENUM_RENAME_ALWAYS = "Always";

    // ...for save_send_type_enum and commit_send_type_enum
    public static final String ENUM_SEND_USER_CONTROL = "UserControl";
    /**
     * ENUM_SEND_USER_CONTROL above has the same text, "UserControl", as ENUM_USER_CONTROL, so
     * either constant produces the same stored value and the same lower-cased set member.
     */
    public static final String ENUM_SEND_LOCAL = "Local";
    public static final String ENUM_SEND_OVSERVER = "OVServer";
    public static final String ENUM_SEND_REMOTE = "Remote";

    /**
     * Each set below lists the lower-cased values allowed for one or more enumerated settings.
     * Each is final, assigned once in the constructor, and handed out by getEnum for the keys
     * mapped to it.
     */
    protected final Set<String> mEnumProductType;

    /**
     * Shared by which_export_format_enum and which_commit_export_format_enum, which both default
     * to "JPEG".
     */
    protected final Set<String> mEnumExportFormat;

    protected final Set<String> mEnumDicomJpegType;
    protected final Set<String> mEnumRemoteServices;
    protected final Set<String> mEnumMonitor;
    protected final Set<String> mEnumDeleteOnCancel;
    protected final Set<String> mEnumPatientDetails;
    protected final Set<String> mEnumSeriesNumStrategy;
    /**
     * Shared by fourteen keys in getEnum: the twelve keys beginning permit_ and ending _enum, plus
     * show_anatomical_markers_enum and follow_me_xray_storage_enum.
     */
    protected final Set<String> mEnumIncludeExcludeUser;
    protected final Set<String> mEnumEnabledDisabledAuto;
    protected final Set<String> mEnumDrawingInColor;
    protected final Set<String> mEnumReportInstancePosition;
    protected final Set<String> mEnumMouseDirection;
    protected final Set<String> mEnumPrefLicencingType;
    protected final Set<String> mEnumDuplicationType;
    protected final Set<String> mEnumRenameType;
    /**
     * Holds the four send targets used by both save_send_type_enum and commit_send_type_enum, and
     * both of those keys default to "UserControl".
     */
    protected final Set<String> mEnumSendType;

    /**
     * Runs in two phases. First every allowed-value set is assigned, which Java requires for each
     * final field before the constructor ends. Then the defaults are stored. After that the fields
     * keep the same set references, although the sets themselves are ordinary mutable TreeSets.
     */
    public OVFeatureSet()
    {
        // TreeSet keeps its elements in natural String order and ignores duplicates, so iterating
        // any of these sets yields its values alphabetically whatever the insertion order, and
        // adding the same value twice leaves one entry.
        mEnumProductType = new TreeSet<>();
        mEnumProductType.add(ENUM_PRODUCT_SPECIES_HUMAN);
        mEnumProductType.add(ENUM_PRODUCT_SPECIES_ANIMAL);
        
        // A worked example of the lower-casing and ordering: the five inserts store "none",
        // "jpeg", "dicom", "dicom_color" and "dicom_color_raw". Iteration returns them as "dicom",
        // "dicom_color", "dicom_color_raw", "jpeg", "none", because a prefix sorts before its
        // longer forms.
        mEnumExportFormat = new TreeSet<>();
        // TreeSet comparison of Strings is case-sensitive, so contains("JPEG") on this set is
        // false while contains("jpeg") is true; a value must be lower-cased before it is tested
        // against any of these sets.
        mEnumExportFormat.add(ENUM_EXPORT_FORMAT_NONE.toLowerCase());
        mEnumExportFormat.add(ENUM_EXPORT_FORMAT_JPEG.toLowerCase());
        mEnumExportFormat.add(ENUM_EXPORT_FORMAT_DICOM.toLowerCase());
        mEnumExportFormat.add(ENUM_EXPORT_FORMAT_DICOM_COLOR.toLowerCase());
        mEnumExportFormat.add(ENUM_EXPORT_FORMAT_DICOM_COLOR_RAW.toLowerCase());

        // Stores "jpeg_lossy", "jpeg_lossless", "jpeg2000_lossy" and "jpeg2000_lossless";
        // dicom_jpeg_type_enum defaults to "JPEG_LOSSY", which lower-cases to the first of these.
        mEnumDicomJpegType = new TreeSet<>();
        mEnumDicomJpegType.add(ENUM_JPEG_LOSSY.toLowerCase());
        mEnumDicomJpegType.add(ENUM_JPEG_LOSSLESS.toLowerCase());
        mEnumDicomJpegType.add(ENUM_JPEG_2000_LOSSY.toLowerCase());
        mEnumDicomJpegType.add(ENUM_JPEG_2000_LOSSLESS.toLowerCase());

        mEnumSeriesNumStrategy = new TreeSet<>();
        mEnumSeriesNumStrategy.add(ENUM_SERIES_NUM_NONE.toLowerCase());
        mEnumSeriesNumStrategy.add(ENUM_SERIES_NUM_LOW.toLowerCase());
        mEnumSeriesNumStrategy.add(ENUM_SERIES_NUM_HIGH.toLowerCase());

        mEnumRemoteServices = new TreeSet<>();
        mEnumRemoteServices.add(ENUM_REMOTE_SERVICE_NONE.toLowerCase());
        mEnumRemoteServices.add(ENUM_REMOTE_SERVICE_DEFAULT.toLowerCase());
        mEnumRemoteServices.add(ENUM_REMOTE_SERVICE_LOCAL.toLowerCase());
        mEnumRemoteServices.add(ENUM_REMOTE_SERVICE_NFS.toLowerCase());
        mEnumRemoteServices.add(ENUM_REMOTE_SERVICE_HTTP.toLowerCase());
        mEnumRemoteServices.add(ENUM_REMOTE_SERVICE_SRVL.toLowerCase());

        mEnumMonitor = new TreeSet<>();
        mEnumMonitor.add(ENUM_MONITOR_LEFT.toLowerCase());
        mEnumMonitor.add(ENUM_MONITOR_RIGHT.toLowerCase());
        mEnumMonitor.add(ENUM_MONITOR_DEFAULT.toLowerCase());

        mEnumDeleteOnCancel = new TreeSet<>();
        mEnumDeleteOnCancel.add(ENUM_DELETE_NONE.toLowerCase());
        mEnumDeleteOnCancel.add(ENUM_DELETE_ALL.toLowerCase());
        mEnumDeleteOnCancel.add(ENUM_DELETE_UNSAVED.toLowerCase());

        mEnumPatientDetails = new TreeSet<>();
        mEnumPatientDetails.add(ENUM_PATIENT_DETAILS_NONE.toLowerCase());
        mEnumPatientDetails.add(ENUM_PATIENT_DETAILS_DISPLAY.toLowerCase());
        mEnumPatientDetails.add(ENUM_PATIENT_DETAILS_EDIT.toLowerCase());

        // Besides "include" and "exclude", this set admits "usercontrol", "usercontrolon" and
        // "usercontroloff", so a key mapped here accepts the plain user-control value as well as
        // its explicit on and off forms.
        mEnumIncludeExcludeUser = new TreeSet<>();
        mEnumIncludeExcludeUser.add(ENUM_INCLUDE.toLowerCase());
        mEnumIncludeExcludeUser.add(ENUM_EXCLUDE.toLowerCase());
        mEnumIncludeExcludeUser.add(ENUM_USER_CONTROL.toLowerCase());
        mEnumIncludeExcludeUser.add(ENUM_USER_CONTROL_ON.toLowerCase());
        mEnumIncludeExcludeUser.add(ENUM_USER_CONTROL_OFF.toLowerCase());

        mEnumEnabledDisabledAuto = new TreeSet<>();
        mEnumEnabledDisabledAuto.add(ENUM_ENABLED.toLowerCase());
        mEnumEnabledDisabledAuto.add(ENUM_DISABLED.toLowerCase());
        mEnumEnabledDisabledAuto.add(ENUM_AUTOMATIC.toLowerCase());

        // Shares the three user-control values with mEnumIncludeExcludeUser but replaces include
        // and exclude with "mono" and "color"; its iteration order is "color", "mono",
        // "usercontrol", "usercontroloff", "usercontrolon".
        mEnumDrawingInColor = new TreeSet<>();
        mEnumDrawingInColor.add(ENUM_DRAWING_MONOCHROME.toLowerCase());
        mEnumDrawingInColor.add(ENUM_DRAWING_COLOR.toLowerCase());
        mEnumDrawingInColor.add(ENUM_USER_CONTROL.toLowerCase());
        mEnumDrawingInColor.add(ENUM_USER_CONTROL_ON.toLowerCase());
        mEnumDrawingInColor.add(ENUM_USER_CONTROL_OFF.toLowerCase());

        mEnumReportInstancePosition = new TreeSet<>();
        mEnumReportInstancePosition.add(ENUM_REPORT_INSTANCE_FIRST.toLowerCase());
        mEnumReportInstancePosition.add(ENUM_REPORT_INSTANCE_LAST.toLowerCase());

        mEnumMouseDirection = new TreeSet<>();
        mEnumMouseDirection.add(ENUM_EAST.toLowerCase());
        mEnumMouseDirection.add(ENUM_WEST.toLowerCase());
        mEnumMouseDirection.add(ENUM_NORTH.toLowerCase());
        mEnumMouseDirection.add(ENUM_SOUTH.toLowerCase());
        
        // Holds exactly two values, "workstation" and "system"; licensing_type_enum defaults to
        // "Workstation", which lower-cases to the first.
        mEnumPrefLicencingType = new TreeSet<>();
        mEnumPrefLicencingType.add(ENUM_WORKSTATION.toLowerCase());
        mEnumPrefLicencingType.add(ENUM_SYSTEM.toLowerCase());

        mEnumDuplicationType = new TreeSet<>();
        mEnumDuplicationType.add(ENUM_DUP_NONE.toLowerCase());
        mEnumDuplicationType.add(ENUM_DUP_EXAM.toLowerCase());
        mEnumDuplicationType.add(ENUM_DUP_IMAGES.toLowerCase());
        mEnumDuplicationType.add(ENUM_DUP_ALL.toLowerCase());

        mEnumRenameType = new TreeSet<>();
        mEnumRenameType.add(ENUM_RENAME_NEVER.toLowerCase());
        mEnumRenameType.add(ENUM_RENAME_DICOM_ONLY.toLowerCase());
        mEnumRenameType.add(ENUM_RENAME_ALWAYS.toLowerCase());

        mEnumSendType = new TreeSet<>();
        mEnumSendType.add(ENUM_SEND_USER_CONTROL.toLowerCase());
        mEnumSendType.add(ENUM_SEND_LOCAL.toLowerCase());
        mEnumSendType.add(ENUM_SEND_OVSERVER.toLowerCase());
        mEnumSendType.add(ENUM_SEND_REMOTE.toLowerCase());

        // Every set above is created before the first setFeature call, so if anything reached from
        // setFeature calls the overridable getEnum, the fields it returns are already assigned
        // rather than null.
        setFeature("product_species_enum", ENUM_PRODUCT_SPECIES_HUMAN);
        setFeature("remote_service_enum", ENUM_REMOTE_SERVICE_LOCAL);
        // The keys from here to custom_folder_enum all start at "Default", and each one is listed
        // in the second-to-last branch of getEnum. A new key of this kind needs an entry in both
        // places to resolve to mEnumRemoteServices.
        setFeature("examinations_enum", ENUM_REMOTE_SERVICE_DEFAULT);
        setFeature("use_in_basket_yn", "y");
        setFeature("use_out_basket_yn", "n");
        setFeature("dicom_folder_enum", ENUM_REMOTE_SERVICE_DEFAULT);
        setFeature("transfer_folder_enum", ENUM_REMOTE_SERVICE_DEFAULT);
        setFeature("generate_worklist_status_yn", "n");
        setFeature("worklist_status_folder_enum", ENUM_REMOTE_SERVICE_DEFAULT);
        setFeature("license_enum", ENUM_REMOTE_SERVICE_DEFAULT);
        setFeature("output_folder_enum", ENUM_REMOTE_SERVICE_DEFAULT);
        setFeature("use_templates_enum", ENUM_REMOTE_SERVICE_DEFAULT);
        setFeature("prefs_general_enum", ENUM_REMOTE_SERVICE_DEFAULT);
        setFeature("prefs_common_user_enum", ENUM_REMOTE_SERVICE_DEFAULT);
        setFeature("prefs_users_enum", ENUM_REMOTE_SERVICE_DEFAULT);
        setFeature("prefs_registration_file_enum", ENUM_REMOTE_SERVICE_DEFAULT);
        setFeature("prefs_warnings_file_enum", ENUM_REMOTE_SERVICE_DEFAULT);
        setFeature("logs_enum", ENUM_REMOTE_SERVICE_DEFAULT);
        setFeature("config_enum", ENUM_REMOTE_SERVICE_DEFAULT);
        setFeature("prefs_system_enum", ENUM_REMOTE_SERVICE_DEFAULT);
        setFeature("prefs_user_accounts_enum", ENUM_REMOTE_SERVICE_DEFAULT);
        setFeature("prefs_workstation_enum", ENUM_REMOTE_SERVICE_DEFAULT);
        setFeature("prefs_user_enum", ENUM_REMOTE_SERVICE_DEFAULT);
        setFeature("dicom_incoming_enum", ENUM_REMOTE_SERVICE_DEFAULT);
        setFeature("dicom_outgoing_enum", ENUM_REMOTE_SERVICE_DEFAULT);
        setFeature("dicom_query_enum", ENUM_REMOTE_SERVICE_DEFAULT);
        setFeature("dicom_pending_worklist_enum", ENUM_REMOTE_SERVICE_DEFAULT);
        setFeature("custom_folder_enum", ENUM_REMOTE_SERVICE_DEFAULT);
        setFeature("permit_email_yn", "y");

        setFeature("product_name_str", "DranoRa");
        setFeature("web_pacs_name_str", "WebPACSViewer");
        setFeature("build_name_str", "");
        setFeature("splash_name_str", "DranoRa");
        setFeature("report_title_i18n_str", REPORT_TITLE_I18N);
        setFeature("report_job_name_str", "DranoRa_Report");
        setFeature("integrating_host_name_str", "Host");
        // Unlike every other default, build_stage_enum is set through a four-argument setFeature
        // overload with a null value and two boolean flags; getEnum has no branch for this key, so
        // its allowed values come from the superclass.
        setFeature("build_stage_enum", null, true, false);
        setFeature("build_type_name_str", "");

        setFeature("support_name_str", "");
        setFeature("support_telephone_str", "");
        setFeature("support_email_str", "");
        setFeature("support_website_str", "");

        setFeature("use_username_yn", "y");
        setFeature("integrated_yn", "n");
        setFeature("use_corba_yn", "n");
        setFeature("use_pathspeed_yn", "n");
        setFeature("use_test_mode_yn", "n");
        setFeature("permit_dragndrop_yn", "y");
        setFeature("auto_delete_commit_yn", "n");
        setFeature("auto_delete_save_yn", "n");
        setFeature("permit_experiments_yn", "n");
        setFeature("enable_cookies_yn", "n");
        setFeature("dump_cookies_yn", "n");
        setFeature("permit_jpg_yn", "y");
        setFeature("permit_bmp_yn", "n");
        setFeature("permit_dicom_yn", "n");
        // Output drawing defaults to the user-control value and screen drawing to "Color"; both
        // lower-case to members of mEnumDrawingInColor, "usercontrol" and "color".
        setFeature("draw_on_output_in_color_enum", ENUM_USER_CONTROL);
        setFeature("draw_on_screen_in_color_enum", ENUM_DRAWING_COLOR);
        setFeature("capture_console_yn", "n");
        setFeature("bring_to_front_yn", "n");
        setFeature("debug_archive_yn", "n");
        setFeature("archive_images_yn", "n");
        setFeature("light_version_yn", "n");
        setFeature("patient_details_enum", ENUM_PATIENT_DETAILS_EDIT);
        setFeature("patient_notes_yn", "n");
        setFeature("edit_exam_name_yn", "n");
        setFeature("fixed_arc_name_yn", "y");
        setFeature("delete_on_cancel_enum", ENUM_DELETE_NONE);
        setFeature("delete_xrays_on_quit_yn", "n");
        setFeature("generic_usage_ynx", "y");
        setFeature("line_end_bar_len_fstr", "0.3");
        setFeature("fixed_xray_folder_str", "");
        setFeature("fixed_out_folder_str", "");
        setFeature("dicom_services_folder_str", "");
        setFeature("dicom_grouping_str", "AccessionID,SeriesUID");
        setFeature("multi_monitors_yn", "y");
        setFeature("which_monitor_enum", ENUM_MONITOR_DEFAULT);
        // Numeric defaults are passed as strings too: "9999" here, later "120", "300" and "1000"
        // for _int keys, and "0.001" or "1.2" for _fstr keys, so setFeature never receives a
        // number and any reader must parse the text.
        setFeature("default_number_users_int", "9999");
        setFeature("users_inbasket_yn", "n");
        setFeature("users_dicomimport_yn", "n");
        setFeature("allow_fake_commit_yn", "n");
        // Both export-format keys start at "JPEG" and share mEnumExportFormat, so a change to the
        // allowed formats affects both settings at once.
        setFeature("which_export_format_enum", ENUM_EXPORT_FORMAT_JPEG);
        setFeature("which_commit_export_format_enum", ENUM_EXPORT_FORMAT_JPEG);
        setFeature("dicom_jpeg_type_enum", ENUM_JPEG_LOSSY);
        setFeature("dicom_jpeg_quality_fstr", "1.0");
        setFeature("save_xrays_yn", "y");
        setFeature("commit_export_xray_yn", "n");
        setFeature("commit_export_report_yn", "n");
        setFeature("use_old_sop_class_yn", "n");
        setFeature("series_high_num_int", "100");
        setFeature("series_num_strategy_enum", ENUM_SERIES_NUM_LOW);
        setFeature("force_single_series_yn", "y");
        setFeature("allow_ser_write_yn", "y");
        setFeature("allow_window_and_level_yn", "y");
        // Both direction keys take compass values from mEnumMouseDirection; widening defaults to
        // "East" and the brighter-level direction to "South".
        setFeature("window_widen_direction_enum", ENUM_EAST);
        setFeature("level_brighter_direction_enum", ENUM_SOUTH);
        setFeature("minimum_window_width_fstr", "0.001");
        setFeature("maximum_window_width_fstr", "10.0");
        setFeature("monitor_calibration_curve_str", "");
        setFeature("monitor_fullrange_yn", "n");
        setFeature("permit_incremental_creation_yn", "n");
        // Starts at "Images", one of the four values in mEnumDuplicationType: "none", "exam",
        // "images" and "all".
        setFeature("allow_duplication_enum", ENUM_DUP_IMAGES);
        setFeature("enter_series_description_yn", "n");
        setFeature("use_short_series_description_yn", "y");
        setFeature("prepend_default_series_description_text_yn", "y");
        setFeature("mark_exam_ready_yn", "n");
        setFeature("mark_exam_unsaved_yn", "n");
        setFeature("sniff_dcm_yn", "n");
        setFeature("die_on_software_expiry_yn", "y");
        setFeature("save_on_stop_yn", "n");
        setFeature("arc_temp_rename_yn", "n");
        setFeature("always_logon_yn", "n");
        setFeature("import_search_paths_str", "");
        setFeature("forced_dcm_str", "");
        setFeature("use_out_folder_yn", "n");
        setFeature("delete_xray_folder_on_save_yn", "n");
        // Starts at "Never". The rename set holds "never", "dicom_only" and "always", so the
        // mixed-case "Dicom_Only" matches only after lower-casing.
        setFeature("rename_exam_folder_on_save_enum", ENUM_RENAME_NEVER);
        setFeature("prompt_to_replace_save_yn", "n");
        setFeature("restrict_unregistered_users_yn", "y");
        setFeature("series_desc_extra_save_text_str", "");
        setFeature("series_desc_extra_commit_text_str", "");
        setFeature("report_instance_position_enum", ENUM_REPORT_INSTANCE_FIRST);
        setFeature("default_auto_import_yn", "n");
        setFeature("use_flat_output_folder_yn", "n");
        setFeature("use_unique_output_names_yn", "n");
        setFeature("use_unique_import_names_yn", "n");
        setFeature("licensing_type_enum", ENUM_WORKSTATION);
        setFeature("generate_ser_file_on_save_yn", "n");
        setFeature("allow_old_exam_file_yn", "y");
        setFeature("write_old_exam_file_yn", "y");
        setFeature("browse_yn", "y");
        setFeature("use_passwords_yn", "n");
        setFeature("use_groups_yn", "n");
        // Both send-type keys start at ENUM_SEND_USER_CONTROL, whose text "UserControl"
        // lower-cases to "usercontrol", a member of mEnumSendType.
        setFeature("save_send_type_enum", ENUM_SEND_USER_CONTROL);
        setFeature("commit_send_type_enum", ENUM_SEND_USER_CONTROL);
        setFeature("dicom_support_modality_lut_yn", "y");
        setFeature("dicom_support_voi_lut_yn", "y");
        setFeature("dicom_auto_expand_lut_yn", "y");
        setFeature("dicom_allow_reducing_lut_yn", "n");
        setFeature("dicom_allow_window_on_voi_lut_yn", "n");
        setFeature("dicom_output_modality_str", "OT");
        setFeature("dicom_force_negatives_into_short_yn", "n");
        setFeature("remote_action_check_time_int", "0");
        setFeature("library_check_yn", "n");
        setFeature("system_look_and_feel_yn", "n");
        setFeature("header_zip_check_yn", "y");
        setFeature("banner_cache_check_yn", "y");
        setFeature("allow_name_edit_yn", "n");
        setFeature("allow_password_timeout_yn", "n");
        setFeature("allow_preinitialize_jai_yn", "y");
        setFeature("password_timeout_int", "300");
        setFeature("show_minimize_button_yn", "n");
        setFeature("product_header_threads_int", "2");
        // Three of the include/exclude keys start away from Exclude: show_anatomical_markers_enum
        // and permit_immediate_templates_enum at "Include", and permit_auto_recommendation_enum at
        // "UserControl".
        setFeature("show_anatomical_markers_enum", ENUM_INCLUDE);
        setFeature("ignore_pukkaj_fetchfile_messages_yn", "n");
        setFeature("permit_immediate_templates_enum", ENUM_INCLUDE);
        setFeature("permit_auto_recommendation_enum", ENUM_USER_CONTROL);
        setFeature("fem_neck_template_rotates_around_tip_yn", "n");
        setFeature("allow_patient_report_yn", "y");
        setFeature("allow_user_report_yn", "y");
        setFeature("allow_procedure_report_yn", "y");
        setFeature("allow_planning_report_yn", "y");
        setFeature("allow_xray_report_yn", "y");
        setFeature("allow_notes_report_yn", "y");
        setFeature("commit_view_version_str", "6.0.0");
        setFeature("save_view_version_str", "6.0.0");
        setFeature("save_continue_version_str", "6.0.0");
        setFeature("dicom_network_import_yn", "n");
        setFeature("dicom_network_export_yn", "n");
        setFeature("dicom_query_cd_yn", "n");
        setFeature("dicom_browse_folder_yn", "n");
        setFeature("dicom_query_folder_yn", "n");
        setFeature("dicom_network_query_retrieve_yn", "n");
        setFeature("dicom_extract_tag_from_filename_yn", "n");
        // Built at construction by joining the braces forms of three DICOM tags from
        // DicomElementTagLibrary with commas, which gives a three-entry list;
        // query_cd_exclude_list_str below receives an identical value built the same way.
        setFeature("query_exclude_list_str", DicomElementTagLibrary.DICOM_SOURCE_AE.toBracesString() + ','
                        + DicomElementTagLibrary.DICOM_DESTINATION_AE.toBracesString() + ','
                        + DicomElementTagLibrary.DICOM_STUDY_DATE.toBracesString());
        setFeature("query_cd_exclude_list_str", DicomElementTagLibrary.DICOM_SOURCE_AE.toBracesString() + ','
                        + DicomElementTagLibrary.DICOM_DESTINATION_AE.toBracesString() + ','
                        + DicomElementTagLibrary.DICOM_STUDY_DATE.toBracesString());
        setFeature("dicom_query_services_list_str", "");
        setFeature("dicom_network_refresh_int", "0");
        setFeature("dicom_network_timeout_int", "120");
        setFeature("outgoing_queue_timeout_int", "1");
        setFeature("outgoing_queue_auto_hidden_yn", "n");
        setFeature("series_selection_yn", "y");
        setFeature("csend_exit_timeout_int", "1000");
        setFeature("permit_commit_yn", "y");
        setFeature("permit_save_yn", "n");
        setFeature("permit_print_yn", "y");
        // These ten permit keys start at "Exclude". Together with the three set above, they cover
        // thirteen of the fourteen keys that getEnum maps to mEnumIncludeExcludeUser; the last,
        // follow_me_xray_storage_enum, is set at the end of the constructor.
        setFeature("permit_post_op_enum", ENUM_EXCLUDE);
        setFeature("permit_paediatric_enum", ENUM_EXCLUDE);
        setFeature("permit_limb_deformity_enum", ENUM_EXCLUDE);
        setFeature("permit_trauma_enum", ENUM_EXCLUDE);
        setFeature("permit_spinal_enum", ENUM_EXCLUDE);
        setFeature("permit_transfers_enum", ENUM_EXCLUDE);
        setFeature("permit_image_stitch_enum", ENUM_EXCLUDE);
        setFeature("permit_zimmer_transfers_enum", ENUM_EXCLUDE);
        setFeature("permit_futures_enum", ENUM_EXCLUDE);
        setFeature("permit_tla_enum", ENUM_EXCLUDE);
        setFeature("permit_workspace_expansion_yn", "n");
        setFeature("restricted_mfr_str", "");
        setFeature("restricted_template_str", "");
        setFeature("check_users_yn", "y");
        setFeature("restrict_unregistered_users_yn", "y");
        setFeature("dicom_sender_port_int", "5104");
        setFeature("dicom_sender_prefs_check_timeout_int", "30");
        setFeature("dicom_sender_wait_timeout_int", "20");
        setFeature("dicom_sender_max_memory_int", "200");
        setFeature("dicom_sender_max_retries_int", "10");
        // Each field list alternates a label and a number. "Patient Name,170,Patient
        // ID,100,DOB,90,Sex,36" is four pairs; the study level string repeats those four and adds
        // five more for nine, the series level has three pairs and the image level five.
        setFeature("query_patient_level_fields_str", "Patient Name,170,Patient ID,100,DOB,90,Sex,36");
        setFeature("query_study_level_fields_str", "Patient Name,170,Patient ID,100,DOB,90,Sex,36,Study Date,90,Modalities,60,"
						+ "Study Description,350,Study ID,100,Accession Number,100");
        setFeature("query_series_level_fields_str", "Series Description,170,Modality,60,Body Part Examined,170");
        setFeature("query_image_level_fields_str", "Image Number,60,X,60,Y,60,Frames,50,ImageUID,100");
        setFeature("should_install_jai_yn", "y");
        setFeature("use_own_security_manager_yn", "y");
        // "Automatic" lower-cases to "automatic" in mEnumEnabledDisabledAuto, the only set getEnum
        // returns for data_export_enum.
        setFeature("data_export_enum", ENUM_AUTOMATIC);
        setFeature("data_export_charset_str", "ISO-8859-1");
        setFeature("data_export_file_ext_str", "xls");
        setFeature("data_export_bom_yn", "n");
        setFeature("dicom_outgoing_retry_seconds_int", "30");
        setFeature("dicom_outgoing_idle_seconds_int", "10");
        setFeature("dicom_outgoing_stable_seconds_int", "20");
        setFeature("external_line_thickness_multiplier_fstr", "1.2");
        // The last default, "UserControlOff", is one of the two explicit user-control values held
        // in mEnumIncludeExcludeUser.
        setFeature("follow_me_xray_storage_enum", ENUM_USER_CONTROL_OFF);
    }

    /**
     * Tests featureKey against each known key with exact, case-sensitive equals, in order, and
     * returns the set of the first branch that matches. It returns the field itself rather than a
     * copy, so a caller that adds to the result changes the allowed values for every key sharing
     * that set. A null featureKey throws NullPointerException at the first equals. For example,
     * "which_commit_export_format_enum" fails the first test, matches the second alternative of
     * the next one and returns mEnumExportFormat.
     */
    @Override
    protected Set<String> getEnum(
            String featureKey)
    {
        Set<String> enumSet;
        if (featureKey.equals("product_species_enum"))
        {
            enumSet = mEnumProductType;
        }
        else if (featureKey.equals("which_export_format_enum")
                        || featureKey.equals("which_commit_export_format_enum"))
        {
            enumSet = mEnumExportFormat;
        }
        else if (featureKey.equals("dicom_jpeg_type_enum"))
        {
            enumSet = mEnumDicomJpegType;
        }
        else if (featureKey.equals("which_monitor_enum"))
        {
            enumSet = mEnumMonitor;
        }
        else if (featureKey.equals("delete_on_cancel_enum") || featureKey.equals("delete_on_cancel_enum"))
        {
            enumSet = mEnumDeleteOnCancel;
        }
        else if (featureKey.equals("permit_paediatric_enum")
                        || featureKey.equals("permit_limb_deformity_enum")
                        || featureKey.equals("permit_trauma_enum")
                        || featureKey.equals("permit_spinal_enum")
                        || featureKey.equals("permit_transfers_enum")
                        || featureKey.equals("permit_image_stitch_enum")
                        || featureKey.equals("permit_zimmer_transfers_enum")
                        || featureKey.equals("permit_post_op_enum")
                        || featureKey.equals("permit_futures_enum")
                        || featureKey.equals("permit_tla_enum")
                        || featureKey.equals("show_anatomical_markers_enum")
                        || featureKey.equals("permit_immediate_templates_enum")
                        || featureKey.equals("permit_auto_recommendation_enum")
                        || featureKey.equals("follow_me_xray_storage_enum"))
        {
            enumSet = mEnumIncludeExcludeUser;
        }
        else if (featureKey.equals("data_export_enum"))
        {
            enumSet = mEnumEnabledDisabledAuto;
        }
        else if (featureKey.equals("draw_on_output_in_color_enum")
                        || featureKey.equals("draw_on_screen_in_color_enum"))
        {
            enumSet = mEnumDrawingInColor;
        }
        else if (featureKey.equals("series_num_strategy_enum"))
        {
            enumSet = mEnumSeriesNumStrategy;
        }
        else if (featureKey.equals("report_instance_position_enum"))
        {
            enumSet = mEnumReportInstancePosition;
        }
        else if (featureKey.equals("patient_details_enum"))
        {
            enumSet = mEnumPatientDetails;
        }
        else if (featureKey.equals("licensing_type_enum"))
        {
            enumSet = mEnumPrefLicencingType;
        }
        else if (featureKey.equals("allow_duplication_enum"))
        {
            enumSet = mEnumDuplicationType;
        }
        else if (featureKey.equals("rename_exam_folder_on_save_enum"))
        {
            enumSet = mEnumRenameType;
        }
        else if (featureKey.equals("save_send_type_enum") || featureKey.equals("commit_send_type_enum"))
        {
            enumSet = mEnumSendType;
        }
        else if (featureKey.equals("remote_service_enum")
                        || featureKey.equals("prefs_general_enum")
                        || featureKey.equals("prefs_common_user_enum")
                        || featureKey.equals("prefs_users_enum")
                        || featureKey.equals("prefs_registration_file_enum")
                        || featureKey.equals("prefs_warnings_file_enum")
                        || featureKey.equals("logs_enum")
                        || featureKey.equals("config_enum") || featureKey.equals("examinations_enum")
                        || featureKey.equals("dicom_folder_enum")
                        || featureKey.equals("transfer_folder_enum")
                        || featureKey.equals("worklist_status_folder_enum")
                        || featureKey.equals("license_enum") || featureKey.equals("output_folder_enum")
                        || featureKey.equals("use_templates_enum")
                        || featureKey.equals("prefs_system_enum")
                        || featureKey.equals("prefs_user_accounts_enum")
                        || featureKey.equals("prefs_workstation_enum")
                        || featureKey.equals("prefs_user_enum")
                        || featureKey.equals("custom_folder_enum")
                        || featureKey.equals("dicom_incoming_enum")
                        || featureKey.equals("dicom_outgoing_enum")
                        || featureKey.equals("dicom_query_enum")
                        || featureKey.equals("dicom_pending_worklist_enum"))
        {
            // Twenty-four keys resolve here, the most of any set, and they are the same
            // twenty-four folder and storage keys the constructor sets. The set holds six values:
            // "none", "default", "local", "nfs", "http" and "srvl".
            enumSet = mEnumRemoteServices;
        }
        else if (featureKey.equals("window_widen_direction_enum")
                        || featureKey.equals("level_brighter_direction_enum"))
        {
            enumSet = mEnumMouseDirection;
        }
        else
        {
            // Keys not listed above, such as build_stage_enum, fall through to the superclass. A
            // new enumerated key added in the constructor therefore needs a branch here, or it
            // gets whatever the superclass returns for it.
            enumSet = super.getEnum(featureKey);
        }
        return enumSet;
    }

    /**
     * Public and not called from the constructor, so its values apply only when a caller invokes
     * it after construction. It gives library_check_yn "y" in place of the constructor's "n", and
     * gives config_enum and use_templates_enum "HTTP" in place of "Default".
     */
    public void setAppletFeatures()
    {
        setFeature("library_check_yn", "y");
        // "HTTP" lower-cases to "http", which is in mEnumRemoteServices, the set getEnum returns
        // for both config_enum and use_templates_enum.
        setFeature("config_enum", ENUM_REMOTE_SERVICE_HTTP);
        setFeature("use_templates_enum", ENUM_REMOTE_SERVICE_HTTP);
    }
}
