/*
 * Holds the key strings under which feature sets such as OVFeatureSet_DEM and OVFeatureSet_DEV
 * record settings through setFeature, adding to the keys of FeatureKeys. Each key string ends in a
 * suffix that matches the kind of value the shown sets give it. "_yn" keys get "y" or "n", "_enum"
 * keys get a word such as "UserControlOn" or "Disabled", and "_int" keys get a whole number such
 * as "0". Every value is passed as a string. The feature sets name these constants without
 * qualification, so they reach them through their class hierarchy.
 */
package com.dranora.ortho.feature;

import com.dranora.feature.FeatureKeys;

/**
 * Feature keys of the OV feature set, listed here in groups.
 */
public interface OVFeatureKeys extends FeatureKeys {

    /**
     * Fields of an interface are implicitly public, static and final, and these are compile-time
     * constants, so each string is copied into every class that reads it; after changing a string,
     * recompile those classes or they keep the old key. setFeature receives the string, not the
     * constant name, so two constants with equal strings would name the same feature.
     */
    public final static String FEAT_PRODUCT_SPECIES_ENUM = "product_species_enum";
    public final static String FEAT_PRODUCT_NAME = "product_name_str";

    /**
     * The shown sets fill this pair differently: DEM puts "Demonstration Copy" under
     * FEAT_BUILD_NAME, while DEV stores an empty string there and its text under
     * FEAT_BUILD_NAME_I18N.
     */
    public final static String FEAT_BUILD_NAME = "build_name_str";
    public final static String FEAT_BUILD_NAME_I18N = "build_name_i18n_str";
    public final static String FEAT_SPLASH_NAME = "splash_name_str";
    public final static String FEAT_REPORT_TITLE = "report_title_str";
    public final static String FEAT_REPORT_TITLE_I18N = "report_title_i18n_str";
    public final static String FEAT_REPORT_JOBNAME = "report_job_name_str";
    /**
     * The shown sets give short codes here, "DEM" and "DEV".
     */
    public final static String FEAT_BUILD_TYPE_NAME = "build_type_name_str";
    public final static String FEAT_INT_HOST_NAME = "integrating_host_name_str";
    /**
     * Its key string ends in "_ynx", not the "_yn" of the other switches.
     */
    public final static String FEAT_GENERIC_USAGE = "generic_usage_ynx";
    /**
     * The constant names read RETRICTED while their key strings read "restricted"; search stored
     * settings by the string.
     */
    public final static String FEAT_RETRICTED_MFR = "restricted_mfr_str";
    public final static String FEAT_RETRICTED_TEMPLATE  = "restricted_template_str";
    
    


    /**
     * Support contact details are "_str" keys, and neither shown set gives them a value.
     */
    public final static String FEAT_SUPPORT_CONTACT = "support_name_str";
    public final static String FEAT_SUPPORT_TELEPHONE = "support_telephone_str";
    public final static String FEAT_SUPPORT_EMAIL = "support_email_str";
    public final static String FEAT_SUPPORT_WEBSITE = "support_website_str";
    /**
     * The DEM set turns FEAT_USE_USERNAME off.
     */
    public final static String FEAT_USE_USERNAME = "use_username_yn";
    public final static String FEAT_LAUNCHED_BY_INTEGRATOR = "integrated_yn";
    
    public final static String FEAT_USE_CORBA = "use_corba_yn";
    public final static String FEAT_USE_PATHSPEED = "use_pathspeed_yn";
    public final static String FEAT_USE_TEST_MODE = "use_test_mode_yn";

    /**
     * Every key in this group, up to FEAT_RS_CONFIG_FILES, ends in "_enum", giving one choice per
     * store or folder. Only FEAT_RS_DEFAULT's string names the remote service; the others are
     * named for their store alone, such as "logs_enum".
     */
    public final static String FEAT_RS_DEFAULT = "remote_service_enum";
    public final static String FEAT_RS_EXAMINATIONS = "examinations_enum";
    public final static String FEAT_RS_DICOM = "dicom_folder_enum";
    public final static String FEAT_RS_TRANSFER = "transfer_folder_enum";
    public final static String FEAT_RS_WORKLIST_STATUS = "worklist_status_folder_enum";
    public final static String FEAT_RS_LICENSE = "license_enum";
    public final static String FEAT_RS_OUTPUT = "output_folder_enum";
    public final static String FEAT_RS_TEMPLATES = "use_templates_enum";
    public final static String FEAT_RS_PREFS_GENERAL_STORE = "prefs_general_enum";
    public final static String FEAT_RS_PREFS_COMMON_USER_STORE = "prefs_common_user_enum";
    public final static String FEAT_RS_PREFS_USERS_STORE = "prefs_users_enum";
    public final static String FEAT_RS_PREFS_SYSTEM = "prefs_system_enum";
    public final static String FEAT_RS_PREFS_USER_ACCOUNTS = "prefs_user_accounts_enum";
    public final static String FEAT_RS_PREFS_WORKSTATION = "prefs_workstation_enum";
    public final static String FEAT_RS_PREFS_USER = "prefs_user_enum";
    public final static String FEAT_RS_REGISTRATION_FILE_STORE = "prefs_registration_file_enum";
    public final static String FEAT_RS_WARNINGS_FILE_STORE = "prefs_warnings_file_enum";
    public final static String FEAT_RS_CUSTOM_FOLDER = "custom_folder_enum";
    public final static String FEAT_RS_DICOM_INCOMING = "dicom_incoming_enum";
    public final static String FEAT_RS_DICOM_OUTGOING = "dicom_outgoing_enum";
    public final static String FEAT_RS_DICOM_QUERY = "dicom_query_enum";
    public final static String FEAT_RS_DICOM_PENDING_WORKLIST = "dicom_pending_worklist_enum";
    public final static String FEAT_RS_LOGS_STORE = "logs_enum";
    public final static String FEAT_RS_CONFIG_FILES = "config_enum";
    
    public final static String FEAT_INBASKET = "use_in_basket_yn";
    public final static String FEAT_OUTBASKET = "use_out_basket_yn";
    public final static String FEAT_GENERATE_WORKLIST_STATUS = "generate_worklist_status_yn";
    public final static String FEAT_TEMPLATES_CACHE = "cache_templates_yn";
    /**
     * FEAT_RS_CUSTOMSERVICES shares the FEAT_RS_ prefix, but its key begins with "rs_" and ends in
     * "_str", so it holds text rather than an enum word like the group above.
     */
    public final static String FEAT_RS_CUSTOMSERVICES = "rs_customservices_str";


    /**
     * DEM sets commit, save and print to "n", and its getFeaturesString repeats those three; DEV
     * sets save to "y".
     */
    public final static String FEAT_PERMIT_EMAIL = "permit_email_yn";
    public final static String FEAT_PERMIT_COMMIT = "permit_commit_yn";
    public final static String FEAT_PERMIT_SAVE = "permit_save_yn";
    public final static String FEAT_PERMIT_PRINT = "permit_print_yn";
    
    public final static String FEAT_AUTO_DELETE_COMMIT = "auto_delete_commit_yn";
    public final static String FEAT_AUTO_DELETE_SAVE = "auto_delete_save_yn";
    public final static String FEAT_SAVE_ON_STOP = "save_on_stop_yn";
    public final static String FEAT_DRAG_DROP = "permit_dragndrop_yn";
    /**
     * These three are "_enum" keys, not "_yn" ones; DEV sets FEAT_PERMIT_FUTURES to
     * "UserControlOff".
     */
    public final static String FEAT_PERMIT_POSTOP = "permit_post_op_enum";
    public final static String FEAT_PERMIT_FUTURES = "permit_futures_enum";
    public final static String FEAT_PERMIT_TLA = "permit_tla_enum";

    /**
     * DEV sets FEAT_PERMIT_EXPERIMENTS to "n".
     */
    public final static String FEAT_PERMIT_EXPERIMENTS = "permit_experiments_yn";

    public final static String FEAT_PERMIT_WORKSPACE_EXPANSION = "permit_workspace_expansion_yn";
  
    public final static String FEAT_ENABLE_COOKIES = "enable_cookies_yn";
    public final static String FEAT_DUMP_COOKIES = "dump_cookies_yn";
    /**
     * DEV turns on FEAT_PERMIT_DICOM and FEAT_PERMIT_BMP.
     */
    public final static String FEAT_PERMIT_JPG = "permit_jpg_yn";
    public final static String FEAT_PERMIT_DICOM = "permit_dicom_yn";
    public final static String FEAT_PERMIT_BMP = "permit_bmp_yn";
    /**
     * These are "_enum" keys whose values vary by set. DEM gives paediatric, limb deformity and
     * trauma "UserControlOn", while DEV gives trauma "UserControl", so none of them is read as y
     * or n.
     */
    public final static String FEAT_PERMIT_PAEDIATRIC = "permit_paediatric_enum";
    public final static String FEAT_PERMIT_LIMB_DEFORMITY = "permit_limb_deformity_enum";
    public final static String FEAT_PERMIT_TRAUMA = "permit_trauma_enum";
    public final static String FEAT_PERMIT_SPINAL = "permit_spinal_enum";
    public final static String FEAT_PERMIT_TRANSFERS = "permit_transfers_enum";
    public final static String FEAT_PERMIT_IMAGE_STITCH = "permit_image_stitch_enum";
    public final static String FEAT_PERMIT_ZIMMER_TRANSFERS = "permit_zimmer_transfers_enum";
    

    /**
     * DEV sets FEAT_BRING_TO_FRONT to "y" and FEAT_DEBUG_ARCHIVE to "n".
     */
    public final static String FEAT_ARCHIVE_IMAGES = "archive_images_yn";
    public final static String FEAT_BRING_TO_FRONT = "bring_to_front_yn";
    public final static String FEAT_DEBUG_ARCHIVE = "debug_archive_yn";
    public final static String FEAT_CAPTURE_CONSOLE = "capture_console_yn";

    public final static String FEAT_LIGHT_VERSION = "light_version_yn";

    /**
     * FEAT_PATIENT_DETAILS is an "_enum" key, while FEAT_PATIENT_NOTES is a "_yn" switch.
     */
    public final static String FEAT_PATIENT_DETAILS = "patient_details_enum";
    public final static String FEAT_PATIENT_NOTES = "patient_notes_yn";

    public final static String FEAT_DEL_ON_CANCEL =  "delete_on_cancel_enum";
    public final static String FEAT_DELETE_XRAYS_ON_QUIT =  "delete_xrays_on_quit_yn";

    /**
     * DEV sets FEAT_EDIT_EXAM_NAME to "y" and FEAT_FIXED_ARC_NAME to "n".
     */
    public final static String FEAT_EDIT_EXAM_NAME = "edit_exam_name_yn";
    public final static String FEAT_FIXED_ARC_NAME =  "fixed_arc_name_yn";
    /**
     * Keys ending in "_fstr" form their own group, which also covers JPEG quality, the window
     * widths and the line thickness multiplier. Neither shown set gives them a value, so their
     * format is fixed by the code that reads them.
     */
    public final static String FEAT_LINE_END_BAR_LEN = "line_end_bar_len_fstr";

    public final static String FEAT_FIXED_XRAY_FOLDER =  "fixed_xray_folder_str";
    public final static String FEAT_FIXED_OUTPUT_FOLDER =  "fixed_out_folder_str";

    public final static String FEAT_DICOM_SERVICES_FOLDER =  "dicom_services_folder_str";
    public final static String FEAT_DICOM_GROUPING =  "dicom_grouping_str";
    public final static String FEAT_MULTI_MONITORS = "multi_monitors_yn";
    public final static String FEAT_WHICH_MONITOR = "which_monitor_enum";
    /**
     * DEM sets this to "0"; like every value it is passed as a string, even though the key ends in
     * "_int".
     */
    public final static String FEAT_DEFAULT_NUM_USERS = "default_number_users_int";
    public final static String FEAT_USERS_INBASKET = "users_inbasket_yn";
    public final static String FEAT_USERS_DICOMIMPORT = "users_dicomimport_yn";
    /**
     * DEV sets FEAT_ALLOW_FAKE_COMMIT to "y".
     */
    public final static String FEAT_ALLOW_FAKE_COMMIT = "allow_fake_commit_yn";
    public final static String FEAT_EXPORT_FORMAT = "which_export_format_enum";
    /**
     * The key string is "save_xrays_yn", without "allow". DEM turns off both this and
     * FEAT_COMMIT_EXPORT_XRAYS, and its getFeaturesString lists both.
     */
    public final static String FEAT_ALLOW_SAVE_XRAYS = "save_xrays_yn";
    public final static String FEAT_COMMIT_EXPORT_XRAYS = "commit_export_xray_yn";
    public final static String FEAT_COMMIT_EXPORT_REPORT = "commit_export_report_yn";
    public final static String FEAT_COMMIT_EXPORT_FORMAT = "which_commit_export_format_enum";
    public final static String FEAT_DICOM_JPEG_TYPE = "dicom_jpeg_type_enum";
    public final static String FEAT_DICOM_JPEG_QUALITY = "dicom_jpeg_quality_fstr";
    public final static String FEAT_DRAW_ON_OUTPUT_IN_COLOR = "draw_on_output_in_color_enum";
    public final static String FEAT_DRAW_ON_SCREEN_IN_COLOR = "draw_on_screen_in_color_enum";
    public final static String FEAT_USE_OLD_SOP_CLASS = "use_old_sop_class_yn";
    public final static String FEAT_SERIES_HIGH_NUMBER = "series_high_num_int";
    public final static String FEAT_SERIES_NUM_STRATEGY = "series_num_strategy_enum";
    public final static String FEAT_FORCE_SINGLE_SERIES = "force_single_series_yn";
    public final static String FEAT_CHECK_USERS = "check_users_yn";
    public final static String FEAT_ALLOW_SER_WRITE = "allow_ser_write_yn";
    public final static String FEAT_ALLOW_WINDOW_AND_LEVEL = "allow_window_and_level_yn";
    /**
     * The constant name says WIDER, but the key string says "widen"; search stored settings by the
     * string.
     */
    public final static String FEAT_WINDOW_WIDER_MOUSE_DIRECTION = "window_widen_direction_enum";
    public final static String FEAT_LEVEL_BRIGHTER_MOUSE_DIRECTION = "level_brighter_direction_enum";
    public final static String FEAT_MINIMUM_WINDOW_WIDTH = "minimum_window_width_fstr";
    public final static String FEAT_MAXIMUM_WINDOW_WIDTH = "maximum_window_width_fstr";
    public final static String FEAT_MONITOR_CALIBRATION_CURVE = "monitor_calibration_curve_str";
    public final static String FEAT_MONITOR_FULL_RANGE = "monitor_fullrange_yn";
    
    /**
     * These two constants have no FEAT_ prefix, yet they are "_yn" feature keys like the ones
     * around them.
     */
    public final static String PERMIT_UNENCRYPTED_EXPIRED_TEMPLATES = "permit_unencrypted_expired_templates_yn";
    public final static String PERMIT_INCREMENTAL_CREATION = "permit_incremental_creation_yn"; 
    /**
     * DEV sets FEAT_DUPLICATION to "None".
     */
    public final static String FEAT_DUPLICATION = "allow_duplication_enum";
    public final static String FEAT_ENTER_SERIES_DESCRIPTION = "enter_series_description_yn";
    public final static String FEAT_USE_SHORT_SERIES_DESCRIPTION = "use_short_series_description_yn";
    public final static String FEAT_PREPEND_DEFAULT_SERIES_DESCRIPTION_TEXT = "prepend_default_series_description_text_yn";
    public final static String FEAT_MARK_EXAM_READY = "mark_exam_ready_yn";
    public final static String FEAT_MARK_EXAM_UNSAVED = "mark_exam_unsaved_yn";
    public final static String FEAT_SNIFF_DCM = "sniff_dcm_yn";
    public final static String FEAT_DIE_ON_SOFTWARE_EXPIRY = "die_on_software_expiry_yn";
    public final static String FEAT_ARC_TEMP_RENAME = "arc_temp_rename_yn";
    public final static String FEAT_ALWAYS_LOGON = "always_logon_yn";
    public final static String FEAT_WEB_PACS_VIEWER = "web_pacs_yn";
    public final static String FEAT_WEB_PACS_VIEWER_NAME = "web_pacs_name_str";
    public final static String FEAT_IMPORT_SEARCH_PATHS = "import_search_paths_str";
    public final static String FEAT_FORCED_DCM_EXTENSION = "forced_dcm_str";
    public final static String  FEAT_USE_OUTPUT_FOLDER = "use_out_folder_yn";
    public final static String FEAT_DELETE_XRAY_FOLDER_ON_SAVE = "delete_xray_folder_on_save_yn";
    /**
     * FEAT_RENAME_EXAM_FOLDER_ON_SAVE is an "_enum" key, while the save options next to it are
     * "_yn" switches.
     */
    public final static String FEAT_RENAME_EXAM_FOLDER_ON_SAVE = "rename_exam_folder_on_save_enum";
    public final static String FEAT_PROMPT_TO_REPLACE_SAVE = "prompt_to_replace_save_yn";
    public final static String FEAT_RESTRICT_UNREGISTERED_USERS = "restrict_unregistered_users_yn";
    public final static String FEAT_SERIES_DESC_EXTRA_SAVE_TEXT = "series_desc_extra_save_text_str";
    public final static String FEAT_SERIES_DESC_EXTRA_COMMIT_TEXT = "series_desc_extra_commit_text_str";
    public final static String FEAT_REPORT_INSTANCE_POSITION = "report_instance_position_enum";
    public final static String FEAT_DEFAULT_AUTO_IMPORT = "default_auto_import_yn";
    public final static String FEAT_USE_FLAT_OUTPUT_FOLDER = "use_flat_output_folder_yn";
    public final static String FEAT_USE_UNIQUE_OUTPUT_NAMES = "use_unique_output_names_yn";
    public final static String FEAT_USE_UNIQUE_IMPORT_NAMES = "use_unique_import_names_yn";
    public final static String FEAT_PREF_LICENSING_TYPE = "licensing_type_enum";
    public final static String FEAT_GENERATE_SER_FILE_ON_SAVE = "generate_ser_file_on_save_yn";

    public final static String FEAT_ALLOW_OLD_EXAM_FILE = "allow_old_exam_file_yn";
    public final static String FEAT_WRITE_OLD_EXAM_FILE = "write_old_exam_file_yn";

    /**
     * These three key strings end in "_version_str", so they hold text rather than numbers.
     */
    public static final String FEAT_FROM_VERSION_COMMIT_VIEW = "commit_view_version_str";
    public static final String FEAT_FROM_VERSION_SAVE_VIEW = "save_view_version_str";
    public static final String FEAT_FROM_VERSION_SAVE_CONTINUE = "save_continue_version_str";

    /**
     * DEM turns on FEAT_DICOM_IMPORT_FOLDER_BROWSE; the other DICOM switches here are not set by
     * the shown sets.
     */
    public final static String FEAT_DICOM_NETWORK_IMPORT = "dicom_network_import_yn";
    public final static String FEAT_DICOM_NETWORK_EXPORT = "dicom_network_export_yn";
    public final static String FEAT_DICOM_QUERY_CD = "dicom_query_cd_yn";
    public final static String FEAT_DICOM_QUERY_FOLDER = "dicom_query_folder_yn";
    public final static String FEAT_DICOM_IMPORT_FOLDER_BROWSE = "dicom_browse_folder_yn";
    public final static String FEAT_DICOM_NETWORK_QUERY_RETRIEVE = "dicom_network_query_retrieve_yn";
    public final static String FEAT_DICOM_EXTRACT_TAG_FROM_FILENAME = "dicom_extract_tag_from_filename_yn";
    /**
     * The DICOM network and lookup-table keys mix "_str", "_int" and "_yn" suffixes, so the
     * refresh and timeout values are numbers passed as strings.
     */
    public final static String FEAT_DICOM_DEFAULT_CHARSET = "dicom_default_charset_str";
    public final static String FEAT_DICOM_NETWORK_REFRESH = "dicom_network_refresh_int";
    public final static String FEAT_DICOM_NETWORK_TIMEOUT = "dicom_network_timeout_int";
    public final static String FEAT_DICOM_NETWORK_LOGIN = "dicom_network_login_str";
    public final static String FEAT_DICOM_SUPPORT_MODALITY_LUT = "dicom_support_modality_lut_yn";
    public final static String FEAT_DICOM_SUPPORT_VOI_LUT = "dicom_support_voi_lut_yn";
    public final static String FEAT_DICOM_AUTO_EXPAND_LUT = "dicom_auto_expand_lut_yn";
    public final static String FEAT_DICOM_ALLOW_REDUCING_LUT = "dicom_allow_reducing_lut_yn";
    public final static String FEAT_DICOM_ALLOW_WINDOW_ON_VOI_LUT = "dicom_allow_window_on_voi_lut_yn";
    public final static String FEAT_DICOM_OUTPUT_MODALITY = "dicom_output_modality_str";
    public final static String FEAT_BROWSE = "browse_yn";
    /**
     * The exclude lists and the query service list are each a single "_str" value; any splitting
     * into items is left to the code that reads them.
     */
    public final static String FEAT_QUERY_EXCLUDE_LIST = "query_exclude_list_str";
    public final static String FEAT_QUERY_CD_EXCLUDE_LIST = "query_cd_exclude_list_str";
    public final static String FEAT_DICOM_QUERY_SERVICES = "dicom_query_services_list_str";
    public final static String FEAT_USE_GROUPS = "use_groups_yn";
    public final static String FEAT_USE_PASSWORDS = "use_passwords_yn";
    public final static String FEAT_SAVE_SEND_TYPE = "save_send_type_enum";
    public final static String FEAT_COMMIT_SEND_TYPE = "commit_send_type_enum";
    /**
     * The port, the timeouts, the memory limit and the retry count are all "_int" keys, and their
     * strings name no unit.
     */
    public final static String FEAT_DICOM_SENDER_PORT = "dicom_sender_port_int";
    public final static String FEAT_DICOM_SENDER_PREFS_CHECK_TIMEOUT = "dicom_sender_prefs_check_timeout_int";
    public final static String FEAT_DICOM_SENDER_WAIT_TIMEOUT = "dicom_sender_wait_timeout_int";
    public final static String FEAT_DICOM_SENDER_MAX_MEMORY = "dicom_sender_max_memory_int";
    public final static String FEAT_DICOM_SENDER_MAX_RETRIES = "dicom_sender_max_retries_int";    //retry count

    /**
     * One "_str" key for each DICOM query level, from patient to image.
     */
    public static final String FEAT_QUERY_PATIENT_LEVEL_FIELDS = "query_patient_level_fields_str";
    public static final String FEAT_QUERY_STUDY_LEVEL_FIELDS = "query_study_level_fields_str";
    public static final String FEAT_QUERY_SERIES_LEVEL_FIELDS = "query_series_level_fields_str";
    public static final String FEAT_QUERY_IMAGE_LEVEL_FIELDS = "query_image_level_fields_str";

    public static final String FEAT_SHOULD_INSTALL_JAI = "should_install_jai_yn";
    public static final String FEAT_USE_OWN_SECURITY_MANAGER = "use_own_security_manager_yn";
    public static final String FEAT_DICOM_FORCE_NEGATIVES_INTO_SHORT = "dicom_force_negatives_into_short_yn";
    public static final String FEAT_REMOTE_ACTION_CHECK_TIME = "remote_action_check_time_int";
    public static final String FEAT_LIBRARY_CHECK = "library_check_yn";
    public static final String FEAT_SYSTEM_LOOK_AND_FEEL = "system_look_and_feel_yn";
    public static final String FEAT_HEADER_ZIP_CHECK = "header_zip_check_yn";
    public static final String FEAT_BANNER_CACHE_CHECK = "banner_cache_check_yn";
    public static final String FEAT_SHOW_MINIMIZE_BUTTON = "show_minimize_button_yn";
    public final static String FEAT_PRODUCT_HEADER_THREADS = "product_header_threads_int";
    public static final String FEAT_SHOW_ANATOMICAL_MARKERS = "show_anatomical_markers_enum";
    public final static String FEAT_ALLOW_NAME_EDIT = "allow_name_edit_yn";
    /**
     * FEAT_PASSWORD_TIMEOUT holds a number, and FEAT_ALLOW_PASSWORD_TIMEOUT is its separate "_yn"
     * switch.
     */
    public final static String FEAT_PASSWORD_TIMEOUT = "password_timeout_int";
    public final static String FEAT_ALLOW_PASSWORD_TIMEOUT = "allow_password_timeout_yn";
    public final static String FEAT_ALLOW_PREINITIALIZE_JAI = "allow_preinitialize_jai_yn";

    /**
     * FEAT_AUTO_SELECT_RECOMM is stored under "permit_auto_recommendation_enum", a string that
     * starts with "permit" although the constant name does not.
     */
    public static final String FEAT_PERMIT_IMMEDIATE_TEMPLATES = "permit_immediate_templates_enum";
    public static final String FEAT_AUTO_SELECT_RECOMM = "permit_auto_recommendation_enum";

    public static final String FEAT_FEM_NECK_TEMPLATE_ROTATES_AROUND_TIP = "fem_neck_template_rotates_around_tip_yn";

    //Data export feature keys
    public final static String FEAT_DATA_EXPORT = "data_export_enum";
    /**
     * FEAT_DATA_EXPORT, just above, is "Enabled" in DEV and "Disabled" in DEM. The charset, file
     * extension and byte order mark switch shape the exported file, and neither shown set gives
     * them a value.
     */
    public final static String FEAT_DATA_EXPORT_CHARSET = "data_export_charset_str";
    public final static String FEAT_DATA_EXPORT_FILE_EXTENSION = "data_export_file_ext_str";
    public final static String FEAT_DATA_EXPORT_BOM = "data_export_bom_yn";

    /**
     * Three "_int" keys for the DICOM outgoing queue, each given in seconds according to its key
     * string.
     */
    public static final String FEAT_DICOM_OUTGOING_RETRY_SECONDS  = "dicom_outgoing_retry_seconds_int";
    public static final String FEAT_DICOM_OUTGOING_IDLE_SECONDS  = "dicom_outgoing_idle_seconds_int";
    public static final String FEAT_DICOM_OUTGOING_STABLE_SECONDS  = "dicom_outgoing_stable_seconds_int";

    /**
     * The wizard scroll keys are a count, a height and a minimum height, all "_int".
     */
    public static final String FEAT_EXTERNAL_LINE_THICKNESS_MULTIPLIER = "external_line_thickness_multiplier_fstr";
    public static final String FEAT_WIZARD_SCROLL_NUMBER = "wizards_scroll_number_int";
    public static final String FEAT_WIZARD_SCROLL_HEIGHT = "wizards_scroll_height_int";
    public static final String FEAT_WIZARD_SCROLL_HEIGHT_MIN = "wizards_scroll_height_min_int";

    /**
     * One "_yn" switch for each report section.
     */
    public static final String FEAT_ALLOW_PATIENT_REPORT = "allow_patient_report_yn";
    public static final String FEAT_ALLOW_USER_REPORT = "allow_user_report_yn";
    public static final String FEAT_ALLOW_PROCEDURE_REPORT = "allow_procedure_report_yn";
    public static final String FEAT_ALLOW_PLANNING_REPORT = "allow_planning_report_yn";
    public static final String FEAT_ALLOW_XRAY_REPORT = "allow_xray_report_yn";
    public static final String FEAT_ALLOW_NOTES_REPORT = "allow_notes_report_yn";

    public static final String FEAT_OUTGOING_QUEUE_TIMEOUT = "outgoing_queue_timeout_int";

    public final static String FEAT_OUTGOING_QUEUE_AUTO_HIDDEN = "outgoing_queue_auto_hidden_yn";

    /**
     * Its key string, "series_selection_yn", lacks the "allow" in the constant name.
     */
    public final static String FEAT_ALLOW_SERIES_SELECTION = "series_selection_yn";

    public final static String FEAT_CSEND_EXIT_TIMEOUT = "csend_exit_timeout_int";

    /**
     * This is stored under "follow_me_xray_storage_enum"; DEM sets it to "Exclude" and DEV to
     * "UserControlOff".
     */
    public final static String FEAT_FOLLOW_ME_MODE = "follow_me_xray_storage_enum";

    /**
     * Like the two PERMIT_ keys above, this constant has no FEAT_ prefix but is a "_yn" key.
     */
    public final static String IGNORE_PUKKAJ_FETCHFILE_MESSAGES = "ignore_pukkaj_fetchfile_messages_yn";

}
