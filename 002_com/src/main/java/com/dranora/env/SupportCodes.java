/*
 * Holds only constants: two web addresses, one page name, and support codes grouped by area. Each
 * code is a distinct token wrapped in square brackets, so no code appears inside another and each
 * can be matched on its own within a longer message. As interface fields they are implicitly
 * public, static and final, so a class can read them by qualified name or implement the interface
 * to use them unqualified.
 */
package com.dranora.env;

/**
 * This interface holds the support codes that are rasied when certain
 * types of exceptions occur.
 */
public interface SupportCodes
{
    public static final String  BUYNOW_URL					= "http://www.product-vendor.example/buy";
    public static final String  LICENSE_URL					= "http://www.product-vendor.example/license";
    /**
     * Only a page name with no scheme or host, unlike the two full addresses above, so it must be
     * joined to some base location before it can be opened.
     */
    public static final String  LIBINS_URL_PAGE				= "libraries_installer.htm";

    // Support codes, that map help links to support strings.
    public static final String	FEATUREMANAGER1				= "[FM1EXC]";
    public static final String	FEATUREMANAGER2				= "[FM2EXC]";
    public static final String	REMOTESERVICES1				= "[RS1EXC]";
    public static final String	REMOTESERVICES2				= "[RS2EXC]";
    public static final String	STARTUP_EXCEPTION			= "[STEXC]";
    /**
     * These four codes cover two severities, critical and warning, each crossed with two cases,
     * compatible and missing.
     */
    public static final String	LIBRARIES_CRITICAL_COMPATIBLE = "[LIBCC]";
    public static final String	LIBRARIES_CRITICAL_MISSING = "[LIBCM]";
    public static final String	LIBRARIES_WARNING_COMPATIBLE = "[LIBWC]";
    public static final String	LIBRARIES_WARNING_MISSING = "[LIBWM]";
    public static final String	LIBRARY_CRITICAL_INSTALLED = "[LICINS]";
    public static final String	PATCH_UNSUPPORTED			= "[PATCH]";
    public static final String	OPERATING_SYSTEM			= "[OSEXP]";
    public static final String	SOFTWARE_EXPIRED			= "[SWEXP]";
    public static final String	VERSION						= "[VERNUM]";
    public static final String	JAVA_VERSION				= "[JRENUM]";
    public static final String	TEMPLATE_UNSUPPORTED 		= "[TMPUSP]";
    public static final String  TEMPLATE_CORRUPT			= "[TMPCOR]";
    public static final String  TEMPLATE_CONFLICT			= "[TMPCON]";
    public static final String  IMAGE_LOAD_OTHER			= "[IMGOTHER]";
    public static final String  IMAGE_LOAD_ERROR			= "[IMGERR]";
    public static final String  IMAGE_LOAD_EXCEPTION		= "[IMGEXP]";
    public static final String  IMAGE_LOAD_MEMORY			= "[IMGMEM]";

    // LICENSE
    public static final String  LIC_NOT_FOUND               = "[LICEXST]";
    public static final String  LIC_INCORRECT_BUILD			= "[LICBLD]";
    public static final String  LIC_NOT_THIS_HOST			= "[LICHOST]";
    public static final String  LIC_EXPIRED					= "[LICEXPY]";
    public static final String  LIC_DEMO_EXPIRED			= "[LICDMEXPY]";
    public static final String  LIC_EARLY					= "[LICEARY]";
    public static final String  LIC_OTHER_ERROR				= "[LICOTHER]";
    /**
     * The text of this code does not follow the constant's name, so a lookup by text must use the
     * bracketed value, not the name.
     */
    public static final String  LIC_HEARTBEAT				= "[LICLEASE]";

    // FEATURE
    public static final String  FEAT_INCORRECT_BUILD		= "[FEATBLD]";
    /**
     * The license, feature, maintenance, concurrent and language groups reuse the same suffixes
     * (EXST, HOST, EXPY, EARY, OTHER) after a group prefix, so a new group can follow the same
     * pattern.
     */
    public static final String  FEAT_NOT_THIS_HOST			= "[FEATHOST]";
    public static final String  FEAT_EXPIRED 				= "[FEATEXPY]";
    public static final String  FEAT_EARLY 					= "[FEATEARY]";
    public static final String  FEAT_OTHER_ERROR			= "[FEATOTHER]";

    // MAINTENANCE
    public static final String  MAINT_EXCEEDED				= "[MAINTEXC]";
    public static final String  MAINT_NOT_FOUND             = "[MAINTEXST]";
    public static final String  MAINT_NOT_THIS_HOST 		= "[MAINTHOST]";
    public static final String  MAINT_EXPIRED 				= "[MAINTEXPY]";
    public static final String  MAINT_EARLY 				= "[MAINTEARY]";
    public static final String  MAINT_OTHER_ERROR 			= "[MAINTOTHER]";

    // CONCURRENT
    public static final String  CONC_NOT_FOUND              = "[CONCEXST]";
    public static final String  CONC_NOT_THIS_HOST 			= "[CONCHOST]";
    public static final String  CONC_EXPIRED 				= "[CONCEXPY]";
    public static final String  CONC_EARLY 					= "[CONCEARY]";
    public static final String  CONC_OTHER_ERROR 			= "[CONCOTHER]";

    // LANGUAGE
    public static final String  LANG_NOT_FOUND              = "[LANGEXST]";
    /**
     * Keep each new code unique across the whole interface, since two constants sharing one text
     * could not be told apart by value.
     */
    public static final String  LANG_NOT_THIS_HOST 			= "[LANGHOST]";
    public static final String  LANG_EXPIRED 				= "[LANGEXPY]";
    public static final String  LANG_EARLY 					= "[LANGEARY]";
    public static final String  LANG_OTHER_ERROR 			= "[LANGOTHER]";
}
