/*
 * Holds the shared integer and string codes for the licensing code, on top of the FlexLM constants
 * it extends. The version strings and LEASE_PERIOD are fixed values. License kinds use codes from
 * 1000 up, grouped by hundreds. Lease results and integrity states use small codes.
 */
package com.dranora.license;

import com.macrovision.flexlm.FlexlmConstants;

/**
 * Used to store all license constants
 */
public interface LicenseConstants extends FlexlmConstants {

    public static final String LICENSE_VERSION = "1.1";
    public static final String FEATURE_VERSION = "1.1";
    public static final String MAINTENANCE_VERSION = "1.0";
    public static final String CONCURRENT_VERSION = "1.0";
    public static final String LANGUAGE_VERSION = "1.0";
    public static final int LEASE_PERIOD = 12;

    // License Type
    public static final int NO_SET = 1000;
    /**
     * Codes in the 1000s are plain types, the 1100s are time limited and the 1200s are permanent,
     * so a range check can tell the kinds apart.
     */
    public static final int DEMONSTRATION_LICENSE = 1001;
    public static final int TEMPORARY_LICENSE = 1002;

    // Limited time based license
    public static final int TIMEBAISED_WORKSTATION_LICENSE = 1101;
    public static final int TIMEBAISED_USER_LICENSE = 1102;
    public static final int TIMEBAISED_CONCURRENT_LICENSE = 1103;
    public static final int TIMEBAISED_SITE_LICENSE = 1104;

    // Permanent desktop license
    public static final int PERMANENT_LICENSE = 1201;
    public static final int PERMANENT_WORKSTATION_LICENSE = 1202;
    public static final int PERMANENT_USER_LICENSE = 1203;
    public static final int PERMANENT_CONCURRENT_LICENSE = 1204;
    public static final int PERMANENT_SITE_LICENSE = 1205;

    /**
     * Lease and integrity codes overlap: 101 is both LEASE_LICENSE_ERROR and INTEGRITY_NOTICE, so
     * a bare value does not show which group it belongs to.
     */
    public static final int LEASE_TIMEOUT = -99999;
    public static final int LEASE_LICENSE_ERROR = 101;
    public static final int LEASE_WRITE_ERROR = 102;
    public static final int LEASE_LOCK_ERROR = 103;
    public static final int LEASE_VALID = 111;
    public static final int LEASE_ALLOCATED = 112;
    public static final int LEASE_STALE = 113;

    // state of integrity data
    public static final int INTEGRITY_FULL = 100;
    public static final int INTEGRITY_NOTICE = 101;
    public static final int INTEGRITY_HOSTID = 102;
    public static final int INTEGRITY_SERIAL = 103;


}
