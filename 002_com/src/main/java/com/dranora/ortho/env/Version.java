package com.dranora.ortho.env;

import com.dranora.env.i18n.DateFormatStyle;
import com.dranora.env.i18n.LocaleFactory;
import com.dranora.gui.dialogs.OVDialogFactory;
import com.dranora.gui.dialogs.OVDialogType;
import com.dranora.gui.fields.NumberParser;
import com.dranora.license.LicenseManager;
import com.dranora.ortho.env.lang.I18NString;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.feature.OVFeatureManager;
import com.dranora.util.DebugUtils;
import com.dranora.util.ValidityDate;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * Collects static information concerning the build IDs in a single place.
 *
 *
 */
public class Version
{

    /**
     * Default OVResourceBundle
     */
    private static OVResourceBundle mResBundle
        = OVResourceBundle.getBundle("com.dranora.ortho.env.ResBundle");

    /**
     * Company constants
     */
    public static final String COMPANY_NAME = "Example Vendor Inc";

    /**
     * Build Date for current build
     */
    private static int mBuildYear = 0;
    /**
     * 0 means the build date has not been parsed yet. The month is stored 0-based, so a January
     * build leaves mBuildMonth at 0 and getBuildMonth parses again on each call.
     */
    private static int mBuildMonth = 0;
    private static int mBuildDay = 0;

    /**
     * Hardcoded expiry date to allow vewing a specific build for evaluation (currently 31/12/06)
     */
    private static final boolean mForceExpiry = false;
    private static final int mExpiryYear  = 2006;
    private static final int mExpiryMonth = 12;
    private static final int mExpiryDay   = 31;

    /**
     * Min and Max Versions for ETemplates supported by this software build
     */
    private static final int MIN_TEMPLATE_VERSION = 1;
    private static final int MAX_TEMPLATE_VERSION = 3;
    
    /** default minimum version of DranoRa which can restore a
     *  patient commit file. */
    public static final String DEFAULT_MIN_RESTORE_COMMIT_VIEW_VERSION = "6.0.0";
    
    /** default minimum version of DranoRa which can restore a
     *  patient save file. */
    public static final String DEFAULT_MIN_RESTORE_SAVE_VIEW_VERSION = "6.0.0";

    /** default minimum version of DranoRa which can restore a
     *  patient save file and continue editing the file. */
    public static final String DEFAULT_MIN_RESTORE_SAVE_CONTINUE_VERSION = "6.0.0";
    
    /**
     * Full build string for the program.
     */
    public static String getFullBuildString()
    {
        String buildString;

        buildString = getVersionString();

        // development or final release
        if ( getBuildStageString().length() > 0 )
        {
            // A non-empty stage is appended after a space, for example "6.2 Beta 3 (build text)".
            buildString += ( ' ' + getBuildStageString() );
        }

        buildString += " (" + getBuildString() + ")";

        return buildString;
    }

    /**
     * Just the new release number as a string
     */
    public static String getVersion()
    {
        String internalString = "";
        String patchString    = "";
        String minorString    = "";
        String majorString    = "";
        String versionString  = "";

        if (OVFeatureManager.getBuildInternalNumber() > 0)
        {
            internalString = "." + OVFeatureManager.getBuildInternalNumber();
        }
        if (OVFeatureManager.getBuildPatchNumber() > 0)
        {
            patchString = "." + OVFeatureManager.getBuildPatchNumber();
        }
        else if (!internalString.equals(""))
        {
            // The placeholder keeps the internal number in fourth position.
            patchString = ".0";
        }
        if (OVFeatureManager.getBuildMinorNumber() > 0)
        {
            minorString = "." + OVFeatureManager.getBuildMinorNumber();
        }
        else // doesn't have a minor component, but at least will need an empty one to fill in...
        {
            minorString = ".0";
        }
        if (OVFeatureManager.getBuildMajorNumber() > 0)
        {
            majorString = Integer.toString(OVFeatureManager.getBuildMajorNumber());
        }
        else // it has to have a major release number.
        {
            // A major number of 0 or less means the build data is missing.
            throw new IllegalStateException("Version Number not set.");
        }

        versionString = majorString + minorString + patchString + internalString;

        return versionString;
    }
    
    /**
     * The release number followed by the build type name, if any
     */
    public static String getVersionString()
    {
        String buildString   = "";
        
        if (OVFeatureManager.getBuildTypeName().length() > 0)
        {
            buildString = " " + OVFeatureManager.getBuildTypeName();
        }

        return Version.getVersion() + buildString;
    }

    /**
     * Build stage for the program, dev, alpha, beta, release candidate etc.
     */
    public static String getBuildStageString()
    {
        String internalString = "";

        if ( !OVFeatureManager.isFinalRelease() )
        {
            if ( OVFeatureManager.getBuildStageNumber() > 0 )
            {
                internalString = OVFeatureManager.getBuildStageString() + " " + OVFeatureManager.getBuildStageNumber();
            }
            else
            {
                // A non-final build must have a stage number above 0. Without one, an error is
                // shown and Environment.quit() is called. If that returns, the stage string is
                // empty.
                String msg = mResBundle.getString
                    ("unable_to_start",
                     new I18NString[]
                     {
                         I18NString.getI18NString( OVFeatureManager.getProductName() ),
                         I18NString.getI18NString( "[VERNUM]" ),
                     });

                OVDialogFactory.showMessage(msg,OVDialogType.ERROR);

                Environment.quit();
            }
        }
        else if ( OVFeatureManager.isFinalCandidateRelease() )
        {
            // this is because FC1 is just called FC and FC2 is called FC 2
            if ( OVFeatureManager.getBuildStageNumber() > 1 )
            {
                internalString = OVFeatureManager.getBuildStageString() + " " + OVFeatureManager.getBuildStageNumber();
            }
            else
            {
                internalString = OVFeatureManager.getBuildStageString();
            }
        }

        return internalString;
    }


    /**
     * Returns complete build information for the program.
     */
    public static String getBuildString()
    {
        return getBuildString(null);
    }
    /**
     * Returns complete build information for the specified locale
     * @param locale the Locale for the returned String
     */
    public static String getBuildString(Locale locale)
    {
        OVResourceBundle resBundle = mResBundle;

        if (locale != null)
        {
            // A null locale uses the default bundle loaded at class initialisation.
            resBundle = OVResourceBundle.getBundle("com.dranora.ortho.env.ResBundle",locale);
        }

        String buildString = resBundle.getString(
            "build",I18NString.getI18NString(BuildIdentification.getBuildNumber() + BuildIdentification.getBuildType())
            );

        if (BuildIdentificationPatch.isPatchInstalled())
        {
            buildString += "/" + resBundle.getString(
                "patch",I18NString.getI18NString(BuildIdentificationPatch.getPatchNumber())
                );
        }

        return buildString;

    } // public static String getBuildString(Locale)

    /**
     * user friendly release date representation
     */
    public static String getReleaseDateString()
    {
        // GregorianCalendar months are 0-based, which matches the value stored by setBuildDate.
        Calendar releaseDate = new GregorianCalendar( getBuildYear(), getBuildMonth(), getBuildDay() );
        DateFormat fmt = LocaleFactory.getLanguageInstance().getDateInstance( DateFormatStyle.LONG );

        return fmt.format( releaseDate.getTime() );
    }

    public static ValidityDate getReleaseDate()
    {
        return new ValidityDate( getBuildYear(), getBuildMonth(), getBuildDay() );
    }

    /**
     * Whether this build has an expiry date
     */
    public static boolean hasExpiryDate()
    {
        // This can be true while getExpiryDate() returns null, for a final demo that uses the
        // license system. checkSoftware then performs no date check.
        return ( hasForcedExpiryDate() || !OVFeatureManager.isFinalRelease() || OVFeatureManager.isDemo() );
    }

    /**
     * Whether this build has the hardcoded expiry date
     */
    public static boolean hasForcedExpiryDate()
    {
        return ( ( !OVFeatureManager.useLicenseSystem() ) && ( OVFeatureManager.isDemo() ) );
    }

    /**
     * Returns the current expiry date of the build, ie. it is invalid after this date
     */
    public static ValidityDate getExpiryDate()
    {
        ValidityDate expiryDate = null;

        if ( hasForcedExpiryDate() )
        {
            // The forced date is 31 December of mExpiryYear.
            expiryDate = new ValidityDate( mExpiryYear, Calendar.DECEMBER, mExpiryDay );
        }
        else if ( !OVFeatureManager.isFinalRelease() )
        {
            // getReleaseDate() returns a new object, so adding to it leaves the build date fields
            // unchanged. A non-final build expires six months after its build date, for example
            // built on the 15th of the third month and expiring on the 15th of the ninth.
            expiryDate = getReleaseDate();
            expiryDate.add( GregorianCalendar.MONTH, 6 );
        }

        return expiryDate;
    }

    /**
     * user friendly expiry date representation, or an empty string if there is none
     */
    public static String getExpiryDateString()
    {
        ValidityDate date = getExpiryDate();
        if ( date != null )
        {
            Calendar releaseDate = new GregorianCalendar( date.get( Calendar.YEAR ), date.get( Calendar.MONTH ), date.get( Calendar.DAY_OF_MONTH ) );
            DateFormat fmt = LocaleFactory.getLanguageInstance().getDateInstance( DateFormatStyle.LONG );

            return fmt.format( releaseDate.getTime() );
        }

        return "";
    }

    /**
     * Returns the special message for the default locale
     */
    public static String getSpecialMessage()
    {
        return getSpecialMessage(null);
    }

    /**
     * Returns the special message for the given locale
     */
    public static String getSpecialMessage(Locale locale)
    {
        OVResourceBundle resBundle = mResBundle;

        if (locale != null)
        {
            resBundle = OVResourceBundle.getBundle("com.dranora.ortho.env.ResBundle",locale);
        }

        // is this a custom build?
        String buildNameString = OVFeatureManager.getBuildName();

        // anything special?
        String specialString = (
            (OVFeatureManager.getBuildDescription().length() == 0)
            ? ""
            : (OVFeatureManager.getBuildDescription() + ".")
            );

        // is the debugging on?
        String releaseString = "";
        String debugString = "";
        // The debug notice replaces any release notice. Only one of the two strings is ever
        // non-empty.
        if (DebugUtils.isEnabled())
        {
            debugString = resBundle.getString("debug_enabled");
        }
        else if (
            OVFeatureManager.isDevRelease() ||
            OVFeatureManager.isInternalRelease() ||
            OVFeatureManager.isAlphaRelease())
        {
            releaseString = resBundle.getString("internal_use_only");
        }
        else if (OVFeatureManager.isDemo())
        {
            if (OVFeatureManager.isBetaRelease())
            {
                releaseString = resBundle.getString("not_for_clinical_use_beta");
            }
            else
            {
                releaseString = resBundle.getString("not_for_clinical_use");
            }
        }
        else if (OVFeatureManager.isBetaRelease())
        {
            releaseString = resBundle.getString("clinical_evaluation_only_beta");
        }
        else if (OVFeatureManager.isFinalCandidateRelease())
        {
            releaseString = resBundle.getString("clinical_evaluation_only");
        }

        // All four parts are always joined with spaces, so empty parts leave extra spaces in the
        // result.
        return debugString + ' ' + buildNameString + ' ' + specialString + ' ' + releaseString;

    } // public static String getSpecialMessage()


    /**
     * Returns a OVResourceBundle message containing the copyright message.
     */
    public static String getCopyrightMessage(Locale locale)
    {
        OVResourceBundle legalBundle = OVResourceBundle.getLegalBundle("com.dranora.ortho.ResLegalBundle",locale);

        return legalBundle.getString
        ("copyright_message",
         new I18NString[]
            {
            I18NString.getI18NString(Integer.toString(getBuildYear())),
            I18NString.getI18NString(Version.COMPANY_NAME),
        });

    } // public static String getCopyrightMessage()

    /**
     * Checks if DranoRa expired
     */
    public static boolean checkSoftware()
    {
        boolean okToCarryOn = true;
        ValidityDate end = null; // end date for the version - we use a ValidityDate so
        							// if the version is corrupt we currently won't be allowed to invoke

        if (hasExpiryDate())
        {
        	end = Version.getExpiryDate();
        }
        
        // An invalid end date only logs its error message, and running continues.
        if ( end != null && end.isValid())
        {
            GregorianCalendar now = new GregorianCalendar();
            GregorianCalendar finalMonth = new GregorianCalendar();
            // The warning period is the 30 days before the end date.
            finalMonth.add(GregorianCalendar.DAY_OF_MONTH, 30);  
        		

            int expirationCode = 5554;
            
            if (now.after(end))
            {
            	// Demo builds and license type 1001 get a different expiry code from other builds.
            	if(OVFeatureManager.isDemo() || LicenseManager.getManager().getLicenseType() == 1001)
            	{
            		expirationCode = 5564;
            	}
            	else
            	{
            		expirationCode = 5560;
            	}
                ValidationManager.getManager().createWarningBeforeDate( expirationCode, end, OVFeatureManager.getProductName(), 5, 1);
                // An expired build carries on unless the feature manager says to stop on expiry.
                okToCarryOn = !OVFeatureManager.dieOnSoftwareExpiry();
            }
            else if (finalMonth.after(end)) {
            	if(OVFeatureManager.isDemo())
            	{
            		expirationCode = 5558;
            	}
            	else
            	{
            		expirationCode = 5559;
            	}
                ValidationManager.getManager().createWarningBeforeDate( expirationCode, end, OVFeatureManager.getProductName(), 5, 7);
            }
        }
        else if ( end != null )
        {
            // corrupt dates
            String msg = end.getErrMsg();

            if (msg != null)
            {
                Log.reportError(msg);
            }
        }

        return okToCarryOn;
    }

    public static int getMaxETemplateVersion()
    {
        return MAX_TEMPLATE_VERSION;
    }

    public static int getMinETemplateVersion()
    {
        return MIN_TEMPLATE_VERSION;
    }

    private static int getBuildYear()
    {
        if (mBuildYear == 0)
            setBuildDate();
        return mBuildYear;
    }

    private static int getBuildMonth()
    {
        if (mBuildMonth == 0)
            setBuildDate();
        return mBuildMonth;

    }

    private static int getBuildDay()
    {
        if (mBuildDay == 0)
            setBuildDate();
        return mBuildDay;
    }

    /**
     * Expects "yyyy/MM/dd mm". A part that fails to parse leaves its field at 0, so the next
     * getter call parses again. A missing "/" or space makes indexOf return -1, and the resulting
     * substring exception is not caught here.
     */
    private static void setBuildDate()
    {
        String buildStr = BuildIdentification.getBuildDate();
        int part=0;

        // expecting buildString in the format
        // "yyyy/MM/dd mm"
        part = buildStr.indexOf("/");
        try
        {
             mBuildYear = NumberParser.parseIntegerUK(buildStr.substring(0,part));
        }
        catch (ParseException pe)
        {
            // do nothing
        }

        String restStr = buildStr.substring(part+1);
        part = restStr.indexOf("/");
        try
        {
            // Minus 1 converts the text's 1-based month to the 0-based Calendar month, so "03"
            // becomes 2.
            mBuildMonth = NumberParser.parseIntegerUK(restStr.substring(0,part)) - 1;
        }
        catch (ParseException pe)
        {
            // do nothing
        }

        restStr = restStr.substring(part+1);
        part = restStr.indexOf(" ");
        try
        {
             mBuildDay = NumberParser.parseIntegerUK(restStr.substring(0,part));
        }
        catch (ParseException pe)
        {
            // do nothing
        }
    }

}
