/*
 * Constants naming the entries of a feature set and the value types those entries use. Every key
 * ends, after its last underscore, in a suffix matching one of the FEAT_TYPE values (yn, int, str
 * or enum), so a key's name also records the type of its value. None of the keys here uses ynx or
 * fstr.
 */
package com.dranora.feature;

/**
 * Names of entries in a feature set
 */
public interface FeatureKeys
{
    /**
     * Type tags; the trailing comments give the form each type's value takes.
     */
    public static final String FEAT_TYPE_YN   = "yn";   // Boolean Yes/No
    public static final String FEAT_TYPE_YNX  = "ynx";  // Boolean Yes/No/Demo
    public static final String FEAT_TYPE_STR  = "str";  // String which can be all, comma separated, range, wildcard or single value
    public static final String FEAT_TYPE_FSTR = "fstr"; // Feature or function string, this is a colon separated string which can be used for ui control or executable control
    public static final String FEAT_TYPE_INT  = "int";  // Integer
    public static final String FEAT_TYPE_ENUM = "enum"; // Enumeration
    
    /**
     * FEAT_BUILD holds a string and FEAT_SEQUENCE an integer.
     */
    public static final String FEAT_BUILD                 = "build_str";     // build details
    public static final String FEAT_SEQUENCE              = "sequence_int";
    
    /**
     * A licence key string plus yes/no flags for the demo and test flavours.
     */
    public static final String FEAT_LICENCE               = "reg_key_str";
    public static final String FEAT_DEMO                  = "is_demo_yn";    // is flavour demo
    public static final String FEAT_TEST                  = "is_test_yn";    // is flavour test

    /**
     * A yes/no entry for plain-text configuration.
     */
    public static final String FEAT_PLAINTXT              = "plain_text_cfg_yn";

    /**
     * The build version is split into separate integer parts. The stage appears twice, once as an
     * enumeration and once as an integer.
     */
    public static final String FEAT_BUILD_MAJOR_NUM       = "build_major_int";
    public static final String FEAT_BUILD_MINOR_NUM       = "build_minor_int";
    public static final String FEAT_BUILD_PATCH_NUM       = "build_patch_int";
    public static final String FEAT_BUILD_INTERNAL_NUM    = "build_internal_int";
    public static final String FEAT_BUILD_STAGE           = "build_stage_enum";
    public static final String FEAT_BUILD_STAGE_NUM       = "build_stage_int";
    public static final String FEAT_BUILD_DESCRIPTION     = "build_description_str";

    public static final String FEAT_FEATURE_REPORT        = "feature_report_yn";
    public static final String FEAT_ALL_REPORTS           = "all_reports_yn";

    /**
     * The debug level is an integer and the debug signature a string.
     */
    public static final String FEAT_DEBUG_LEVEL           = "debug_level_int";
    public static final String FEAT_DEBUG_SIG             = "debug_sig_str";

    /**
     * Minimum, maximum and not-supported JRE entries, all strings.
     */
    public static final String FEAT_JRE_MIN               = "jre_minimum_str";
    public static final String FEAT_JRE_MAX               = "jre_maximum_str";
    public static final String FEAT_JRE_NS                = "jre_notsupported_str";

    /**
     * The integration type is an enumeration. The flex licence group mixes a yes/no switch, an
     * enumerated type, a host string, a persistent-lease string and integer counts and durations.
     */
    public static final String FEAT_INTERGRATION_TYPE     = "integration_type_enum";
    public static final String FEAT_FLEX_LICENSE_SYSTEM   = "flex_license_yn";
    public static final String FEAT_FLEX_LICENSE_TYPE     = "flex_license_type_enum";
    public static final String FEAT_FLEX_LICENSE_HOSTS    = "flex_license_hosts_str";
    public static final String FEAT_FLEX_LICENSE_CONCURRENT = "flex_license_concurrent_int";
    public static final String FEAT_FLEX_LICENSE_LEASE_PERSISTENT = "flex_license_lease_persistent_str";
    public static final String FEAT_FLEX_LICENSE_LEASE_DURATION = "flex_license_lease_duration_int";
    public static final String FEAT_FLEX_LICENSE_LEASE_CHECK = "flex_license_lease_check_int";


    /**
     * Language, font and operating-system entries, all strings.
     */
    public static final String FEAT_SUPPORTED_LANGUAGES   = "supported_langs_str";
    public static final String FEAT_NON_LICENSED_LANGUAGES = "non_licensed_langs_str";
    public static final String FEAT_DEFAULT_FONT=       "default_font_str";
    public static final String FEAT_INTERNATIONAL_FONT=       "international_font_str";
    public static final String FEAT_DEMO_FONT=           "demo_font_str";
    public static final String FEAT_SUPPORTED_OS=         "supported_os_str";
 
  
}
