/*
 * Holds one shared feature manager whose static methods answer build, release-stage, language,
 * operating-system, JRE, licence and font questions by reading the current FeatureSet that a
 * sub-class creates. A sub-class instance registers itself when constructed, and initialise() then
 * sets the build, creates and validates the feature set and stores a first verification string.
 * doDynamicConfig() later reads every configuration file in ascending sequence order, may rebuild
 * the feature set when a build_str key is found, applies the other key/value pairs with optional
 * expiry dates, and stores a second verification string. Most static accessors go through
 * getFeatureManager(), so they throw until an instance exists.
 */
package com.dranora.feature;

import com.pellarix.os.OS;
import com.pellarix.os.OSFactory;
import com.pellarix.os.exception.OSNotImplementedException;
import com.dranora.gui.fields.NumberParser;
import com.dranora.ortho.env.Log;
import com.dranora.ortho.env.DranoRaDebugControl;
import com.dranora.ortho.remoteservices.RemoteResource;
import com.dranora.ortho.remoteservices.RemoteServices;
import com.dranora.ortho.remoteservices.file.RemoteResourceFile;
import com.dranora.util.DebugUtils;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

public abstract class FeatureManager implements FeatureKeys
{

    protected static final String CONFIG_FOLDER = "Config/";
    /**
     * Extension given to encrypted copies written by makeConfigFile: the extension from
     * RemoteResource with a leading dot.
     */
    protected static final String CONFIG_EXT = "." + RemoteResource.getEncryptConfigExtension();

    // All Config files with no sequence number will be this.
    protected static final int CONFIG_DEFAULT_SEQ = 1000;

    /**
     * Shared instance; each constructor call overwrites it, so the most recently constructed
     * manager answers every static call.
     */
    protected static FeatureManager mFeatureManager = null;

    /**
     * Build name set by initialise() and replaced by configBuildType() when a configuration file
     * supplies build_str.
     */
    protected String mThisBuild;
    /**
     * Replaced as a whole by setFeatureSet(), so any feature set before a build_str change keeps
     * none of its values.
     */
    protected FeatureSet mFeatureSet;

    protected String  mCurrentDebugSignature = null;
    protected int mCurrentDebugLevel     = 0;

    /**
     * Verification strings from FeatureSet.verify(): the initial one after initialise(), the final
     * one after doDynamicConfig(); each stays null until its step completes.
     */
    private String mInitialHashCode  = null;
    private String mFinalHashCode    = null;

    // The most recently constructed instance becomes the shared feature manager.
    // A sub-class CAN BE constructed and then initialised.
    //
    public FeatureManager()
    {
        // Registration happens before initialise(), so static calls made while initialising
        // already see this instance.
        mFeatureManager = this;
    }

    /**
     * Called by initialise() and configBuildType(), in both cases just after mThisBuild has been
     * set.
     */
    protected abstract FeatureSet makeFeatureSet();

    // Initialise Feature Manager by determining the correct configuration
    // to be used as the initial configuration.
    public void initialise( String theBuild )
    {
        // Order matters: the build is set before makeFeatureSet(), and validate() is static and
        // acts on the shared instance. Any exception is printed and swallowed, so on failure the
        // fields stay partly set; for example, if validate() throws, mInitialHashCode stays null.
        try {
            setBuild( theBuild );
            setFeatureSet( makeFeatureSet() );
            validate();
            mInitialHashCode = verify();
        } catch ( Exception e ) {
            DebugUtils.println( "Can't Construct Feature Manager:" );
            e.printStackTrace( System.err );
        }
    }

    // This doDynamicConfig() method may throw an IllegalStateException. An exception
    // will be thrown if there is a configuration file error, for example when
    // multiple build_str values have been found in different
    // configuration files (there can only be one).
    public static void doDynamicConfig()  throws IllegalStateException {
        // Reads the field directly rather than through getFeatureManager(), so an instance must
        // already exist. If updateFeatures() throws, mFinalHashCode keeps its previous value.
        mFeatureManager.updateFeatures();
        mFeatureManager.mFinalHashCode = mFeatureManager.verify();
    }

    // Report some aspect of the build.
    public static void doReports()
    {
        // report() chooses between a full and a single report from flags in the current feature
        // set.
        mFeatureManager.report( mFeatureManager.getBuild() );
    }

    // Throws if the feature manager has not been initialised yet.
    public static FeatureManager getFeatureManager()
    {
        // An explicit NullPointerException with a message, so callers of the static getters see
        // why the lookup failed.
        if (mFeatureManager == null)
            throw new java.lang.NullPointerException( "FeatureManager has not been initialised" );

        return mFeatureManager;
    }


    // in-Method Initial HashCode getter
    public static String getInitialHashCode() { return ( getFeatureManager().mInitialHashCode ); }

    // in-Method Final   HashCode getter
    public static String getFinalHashCode() { return ( getFeatureManager().mFinalHashCode ); }

    // in-Method static getter for Build Major Number
    public static int getBuildMajorNumber()      { return getFeatureManager().getFeatureSet().getFeatureInt( "build_major_int" ); }

    // in-Method static getter for Build Minor Number
    public static int getBuildMinorNumber()      { return getFeatureManager().getFeatureSet().getFeatureInt( "build_minor_int" ); }

    // in-Method static getter for Build Patch Number
    public static int getBuildPatchNumber()      { return getFeatureManager().getFeatureSet().getFeatureInt( "build_patch_int" ); }

    // in-Method static getter for Build Internal Number
    public static int getBuildInternalNumber()   { return getFeatureManager().getFeatureSet().getFeatureInt( "build_internal_int" ); }

    // in-Method static getter for Build Stage
    public static String getBuildStage()        { return getFeatureManager().getFeatureSet().getFeatureStr( "build_stage_enum" ); }

    // in-Method static getter for Build Stage as an int that can be compared
    public static int getBuildStageNumber()     { return getFeatureManager().getFeatureSet().getFeatureInt( "build_stage_int"); }

    // in-Method static getter for Build Description
    public static String getBuildDescription()    { return getFeatureManager().getFeatureSet().getFeatureStr( "build_description_str" ); }

    // in-Method static getter for Supported Languages
    public static boolean isLanguageSupported( String theLanguage, String theCountry )
    {
        // Tries three forms in order and stops at the first match: for "en" and "GB" it checks
        // "en_GB", then "en", then "ALL".
        return getFeatureManager().getFeatureSet().enumContains( "supported_langs_str", theLanguage + '_' + theCountry)
        ||     getFeatureManager().getFeatureSet().enumContains( "supported_langs_str", theLanguage )
        ||     getFeatureManager().getFeatureSet().enumContains( "supported_langs_str", "ALL" );
    }

    // in-Method static getter for Whether Language is licence controlled
    public static boolean isLanguageLicensedControlled(String theLanguage)
    {
        // True unless the language or "ALL" is listed; for example, with "fr" listed,
        // isLanguageLicensedControlled("fr") returns false.
        return !getFeatureManager().getFeatureSet().enumContains( "non_licensed_langs_str", theLanguage )
                && !getFeatureManager().getFeatureSet().enumContains( "non_licensed_langs_str", "ALL" );
    }

    // in-Method static getter for Supported Operating Systems which may throw an exception
    public static boolean isOperatingSystemSupported() throws OSNotImplementedException
    {
        boolean isSupported = false;
        // OSNotImplementedException from getCurrentOS() propagates to the caller; a null OS leaves
        // the result false.
        OS      os = OSFactory.getCurrentOS();

        if ( os != null )
            isSupported = getFeatureManager().getFeatureSet().enumContains( "supported_os_str", os.getName() )
            ||     getFeatureManager().getFeatureSet().enumContains( "supported_os_str", "ALL" );

        return isSupported;
    }

    // in-Method static getter for Minimum Supported JRE Version
    public static String getJREMinimum() { return getFeatureManager().getFeatureSet().getFeatureStr( "jre_minimum_str" ); }

    // in-Method static getter for Maximum Supported JRE Version
    public static String getJREMaximum() { return getFeatureManager().getFeatureSet().getFeatureStr( "jre_maximum_str" ); }

    // in-Method static getter for Unsupported ( Prohibited ) JRE Version
    public static boolean isJRENotSupported( String theVersion ) {
        return getFeatureManager().getFeatureSet().enumContains( "jre_notsupported_str", theVersion );
    }

    // Binary State Features

    // in-Method static getter type = "Dev"
    public static boolean isDevRelease()
    {
        return getBuildStage().equalsIgnoreCase( "Dev" );
    }

    // in-Method static getter type = "Internal"
    public static boolean isInternalRelease()
    {
        return getBuildStage().equalsIgnoreCase( "Internal" );
    }

    // in-Method static getter type = "Alpha"
    public static boolean isAlphaRelease()
    {
        return getBuildStage().equalsIgnoreCase( "Alpha" );
    }

    // in-Method static getter type = "Beta"
    public static boolean isBetaRelease()
    {
        return getBuildStage().equalsIgnoreCase( "Beta" );
    }

    // in-Method static getter type = "Candidate"
    public static boolean isFinalCandidateRelease()
    {
        return getBuildStage().equalsIgnoreCase( "Candidate" );
    }

    // in-Method static getter type = "Final"; a final candidate also counts as final
    public static boolean isFinalRelease()
    {
        return getBuildStage().equalsIgnoreCase( "Final" ) || isFinalCandidateRelease();
    }

    // in-Method static getter for is_demo_yn
    public static boolean isDemo()
    {
        return getFeatureManager().getFeatureSet().getFeatureYN( "is_demo_yn" );
    }

    // in-Method static getter for is_test_yn
    public static boolean isTest()
    {
        return getFeatureManager().getFeatureSet().getFeatureYN( "is_test_yn" );
    }

    // in-Method static getter
    public static boolean isPartnerBuild()
    {
        // Each of the three integration checks compares the same stored value ignoring case, so at
        // most one of them is true for a given value.
        String featureLine = getFeatureManager().getFeatureSet().getFeatureStr("integration_type_enum");

        return featureLine.equalsIgnoreCase( "Partner" );
    }

    // in-Method static getter
    public static boolean isGenericBuild()
    {
        String  featureLine = getFeatureManager().getFeatureSet().getFeatureStr("integration_type_enum");

        return featureLine.equalsIgnoreCase( "Generic" );
    }

    // in-Method static getter
    public static boolean isDirectBuild()
    {
        String featureLine = getFeatureManager().getFeatureSet().getFeatureStr("integration_type_enum");

        return featureLine.equalsIgnoreCase( "Direct" );
    }


    // Flex License Methods

    // in-Method static getter for whether to use licence system
    public static boolean useLicenseSystem()
    {
        return getFeatureManager().getFeatureSet().getFeatureYN("flex_license_yn");
    }

    // in-Method static getter
    public static boolean isFlexUserLicense()
    {
        // The literal "All" in flex_license_type_enum makes each of the four licence-type checks
        // true.
        return( getFeatureManager().getFeatureSet().enumContains("flex_license_type_enum", "User")
             || getFeatureManager().getFeatureSet().enumContains("flex_license_type_enum", "All"));
    }

    // in-Method static getter
    public static boolean isFlexWorkstationLicense()
    {
        return(getFeatureManager().getFeatureSet().enumContains("flex_license_type_enum", "Workstation")
            || getFeatureManager().getFeatureSet().enumContains("flex_license_type_enum", "All"));
    }

    // in-Method static getter
    public static boolean isFlexServerLicense()
    {
        return(getFeatureManager().getFeatureSet().enumContains("flex_license_type_enum", "Server")
            || getFeatureManager().getFeatureSet().enumContains("flex_license_type_enum", "All"));
    }

    // in-Method static getter
    public static boolean isFlexConcurrentLicense()
    {
        return(getFeatureManager().getFeatureSet().enumContains("flex_license_type_enum", "Concurrent")
            || getFeatureManager().getFeatureSet().enumContains("flex_license_type_enum", "All"));
    }

    // in-Method static getter for the concurrent license count
    public static int getFlexConcurrentCount()
    {
        return(getFeatureManager().getFeatureSet().getFeatureInt("flex_license_concurrent_int"));
    }

    // in-Method static getter
    // Parses the comma separated lease times; a single "0" means none.
    public static int[] getFlexLeasePersistentTimes()
    {
        // Each comma-separated piece is parsed separately; for example, "30,abc,60" gives {30,
        // 60}.
        String featureLine = getFeatureManager().getFeatureSet().getFeatureStr("flex_license_lease_persistent_str");
        String[] times = featureLine.split(",");
        ArrayList<Integer> validTimes = new ArrayList();
        for (int timeCount = 0;timeCount<times.length;timeCount++)
        {
            // "0" is skipped only when it is the sole entry, which yields an empty array; "0,30"
            // still gives {0, 30}.
            if((times[timeCount].equals("0"))&&(times.length==1))
            {
                break;
            }
            // Pieces that fail to parse are dropped without logging, and the remaining values keep
            // their order.
            try
            {
                Integer validTime = new Integer(NumberParser.parseIntegerUK(times[timeCount]));
                validTimes.add(validTime);
            }
            catch(Exception ex)
            {
            }
        }
        // Copies the boxed values into a primitive array of exactly the number parsed, which can
        // be zero.
        int[] validInts = new int[validTimes.size()];
        for(int intCount = 0;intCount<validInts.length;intCount++)
        {
            validInts[intCount] = validTimes.get(intCount);
        }
        return(validInts);
    }

    // in-Method static getter
    public static int getFlexLeaseDuration()
    {
        return(getFeatureManager().getFeatureSet().getFeatureInt("flex_license_lease_duration_int"));
    }

    // in-Method static getter
    public static int getFlexLeaseCheckTime()
    {
        return(getFeatureManager().getFeatureSet().getFeatureInt("flex_license_lease_check_int"));
    }

    // in-Method static getter
    public static String getSupportedLicenseHosts() {
        return(getFeatureManager().getFeatureSet().getFeatureStr("flex_license_hosts_str"));
    }


    public static void updateDebugControl( FeatureManagerDebugControl debugControl )
    {
        // Throws through getFeatureManager() if no manager has been constructed.
        debugControl.update(getFeatureManager());
    }

    // in-Method static getter for Default Font
    public static String getDefaultFont()
    { return getFeatureManager().getFeatureSet().getFeatureStr( "default_font_str" );  }

    // in-Method static getter for International Font
    public static String getInternationalFont()
    { return getFeatureManager().getFeatureSet().getFeatureStr( "international_font_str" );  }

    // in-Method static getter for Demo Font
    public static String getDemoFont()
    { return getFeatureManager().getFeatureSet().getFeatureStr( "demo_font_str" );  }

    /**
     * Static, so it validates the shared instance's set and not necessarily the object that called
     * it.
     */
    public static void validate() throws Exception {
        getFeatureManager().getFeatureSet().validate();
    }

    public String verify() {
        // The returned string is what initialise() and doDynamicConfig() store as the initial and
        // final hash codes.
        return ( getFeatureSet().verify() );
    }

    private void report( String theBuild )
    {
        // all_reports_yn takes priority over feature_report_yn; both paths first delete the
        // previous report, and theBuild is used only by the single report.
        if ( doAllFeatureReports() ) {
            RemoteServices.deleteFMReport();
            reportAll();
        } else if ( doFeatureReport() ) {
            RemoteServices.deleteFMReport();
            reportOne( theBuild, getFeatureSet() );
        }
    }

    protected abstract void reportAll();

    protected void reportOne( String theBuild, FeatureSet theFeatures )
    {
        // Writes the feature report through the RemoteServices log.
        RemoteServices.writeLog( 5, "Feature Report [" + theBuild + ']' );
        // The header and column line come before the rows written by FeatureSet.report(), and a
        // blank line ends the report.
        RemoteServices.writeLog( 5, "===================================" );
        RemoteServices.writeLog( 5, "KEY,VALUE,EXPIRY,TAG" );
        theFeatures.report();

        RemoteServices.writeLog( 5, "" );
    }

    public static void setFeature(String featureKey, String valueStr)
    {
        getFeatureManager().getFeatureSet().setFeature(featureKey, valueStr);
    }

    public static void setFeature(String featureKey, String valueStr, String tag)
    {
        // Passes null as the expiry and forwards the tag unchanged.
        getFeatureManager().getFeatureSet().setFeature(featureKey, valueStr, null, tag);
    }

    public static void setFeatures(String featureLine)
    {
        // Forwards a null tag.
        setFeatures(featureLine, null);
    }

    public static void setFeatures(String featureLine, String tag)
    {
        getFeatureManager().getFeatureSet().setFeatures(featureLine, tag);
    }


    public static void revertFeatures(String tag)
    {
        getFeatureManager().getFeatureSet().revertFeatures(tag);
    }

    public static void revertTaggedFeatures()
    {
        // Forwards a null tag to revertFeatures().
        revertFeatures(null);
    }

    protected abstract String getReportFileName( String theFileName );

    public String getBuild()
    {
        return mThisBuild;
    }

    protected void setBuild(String build)
    {
        mThisBuild = build;
    }

    public FeatureSet getFeatureSet()
    {
        return mFeatureSet;
    }

    protected void setFeatureSet(FeatureSet featureSet)
    {
        mFeatureSet = featureSet;
    }

    private boolean doPlaintextConfig()
    {
        // These flags read the current set; when updateFeatures() asks for plain_text_cfg_yn, the
        // set is still the one from initialise(), since files are read only afterwards.
        return( mFeatureSet.getFeatureYN("plain_text_cfg_yn") );
    }

    private boolean doAllFeatureReports()
    {
        return( mFeatureSet.getFeatureYN("all_reports_yn") );
    }

    private boolean doFeatureReport()
    {
        return( mFeatureSet.getFeatureYN("feature_report_yn") );
    }

    // Reads all configuration files in sequence order and applies their
    // key/value pairs (with optional expiry dates) to the feature set.
    //
    private void updateFeatures() throws IllegalStateException
    {

        // Empty until the first build_str is seen; after that it holds that file's name for the
        // duplicate-key message.
        String buildStringProcessedFile = "";         // Configuration file processed that contained "build_str" key.
        // All items from all files are gathered before any is applied, so a feature set rebuilt by
        // a build_str in a later file still receives the values from earlier files.
        List   items                    = new ArrayList();

        try {

            // Get all applicable Config Files
            ArrayList configDescriptors = getConfigFiles();
            if ( configDescriptors != null ) {

                // Process All relevant Config Files
                for ( Iterator i = configDescriptors.iterator(); i.hasNext(); )
                {
                    // Process the next Config File
                    RemoteResource thisFile  = ( (ConfigFileDescriptor) i.next( ) ).getFile();
                    // The factory picks the reader for each file; getFileSequence() has already
                    // read the same file once to sort it.
                    ConfigReader reader      = ConfigReaderFactory.getInstance().getReader( thisFile );

                    Properties   config      = reader.getConfigParams();

                    // A null parameter set aborts the whole update; because items are applied only
                    // after this loop, no value from any file reaches the feature set.
                    if ( config == null )
                    {
                        throw new IllegalStateException( "Error processing Configuration File <" + thisFile + '>' );
                    }
                    else
                    {
                        // Properties enumeration follows hash-table order, not line order within
                        // the file.
                        Enumeration keys = config.keys();
                        while ( keys.hasMoreElements() )
                        {
                            String key   = (String) keys.nextElement();
                            String value = config.getProperty( key );

                            if ( key != null && value != null )
                            {
                                if ( key.equalsIgnoreCase( "build_str" ) )
                                {

                                    // Remember configuration item "build_str". Ensure there
                                    // is only one configuration item with an "build_str"
                                    // key within all configuration files.
                                    if ( buildStringProcessedFile.length() > 0 )
                                    {
                                        // The check ignores case, so "build_str" and "BUILD_STR"
                                        // in one file also throw here, naming that file twice.
                                        throw new IllegalStateException( "Multiple build configuration keys (" +
                                                "build_str" +
                                                ") found within " +
                                                buildStringProcessedFile +
                                                " and " +
                                                thisFile.getName() +
                                                '.');
                                    }
                                    // The build and feature set are replaced at once, before any
                                    // collected item is applied.
                                    configBuildType( value );
                                    buildStringProcessedFile = thisFile.getName();

                                }
                                else if ( key.equalsIgnoreCase("sequence_int") )
                                {
                                    // Don't need to put sequence numbers in a feature set
                                }
                                else if ( key.equalsIgnoreCase("reg_key_str") )
                                {
                                    // Ignore the "reg_key_str" key
                                }
                                else
                                {
                                    // The file name is kept only for the error message written if
                                    // applying this entry fails.
                                    items.add(new FeatureKeyValue( key, value, thisFile.getName() ));
                                }
                            }

                        }
                    }
                }
            }
        }
        catch ( IOException ex )
        {
            // Read failures are wrapped, so callers of doDynamicConfig() see only
            // IllegalStateException.
            throw new IllegalStateException( "Error processing Configuration Files.", ex );
        }

        // Items are applied in the order of the sorted file list, so when two files set the same
        // key, the file with the higher sequence number is applied last.
        for (Iterator i = items.iterator(); i.hasNext();)    // Entry Loop
        {
            FeatureKeyValue entry = (FeatureKeyValue) i.next();
            try {
                String theValue = entry.getValue();
                String expiryDateStr = null;
                // Only the last comma is considered: for "Windows,Linux" the text "Linux" does not
                // parse with the date pattern, so the whole value is kept.
                int sep = theValue.lastIndexOf(",");
                if (sep > -1) {
                    expiryDateStr = theValue.substring(sep + 1).trim();
                    try
                    {
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                        sdf.parse(expiryDateStr);
                        // The date text is removed from the value only after it parses.
                        theValue = theValue.substring(0, sep).trim();
                    }
                    catch (Exception e)
                    {
                        // Not a date, so the whole value is kept
                        expiryDateStr = null;
                    }
                }

                // expiryDateStr is null when the value carried no date.
                mFeatureSet.setFeature(entry.getKey(), theValue, expiryDateStr);
            } catch (Exception e) {
                // A failing entry is logged with its file, key and raw value, and the remaining
                // entries are still applied.
                Log.getErrorLog().println( "Error processing key. File=" + entry.getFileName() +
                        ", Key=" + entry.getKey() +
                        ", Value=" + entry.getValue(), e );
            }
        }
    }

    // RETURN:  ArrayList of ConfigFileDescriptor objects.
    // WARNING: This return may be null.
    //
    private ArrayList getConfigFiles() throws IOException
    {

        // Stays null when no encrypted list is returned or the list is empty; updateFeatures()
        // then applies nothing.
        ArrayList theConfigFiles = null;

        // Plaintext files are converted only when plain_text_cfg_yn is set and configuration is
        // local, and this runs before the encrypted list is fetched.
        if ( doPlaintextConfig() )
        {
            if ( RemoteServices.configLocal() ) {
                RemoteResource fileList[] = RemoteServices.getPlainConfigFiles();
                if ( fileList != null )
                {
                    int numFiles = fileList.length;
                    for ( int fileIndex = 0; fileIndex < numFiles; fileIndex++ )
                    {
                        RemoteResource thisFile = fileList[ fileIndex ];
                        makeConfigFile( thisFile );
                    }
                }
            }
        }

        // Only the encrypted list becomes descriptors; plaintext files are never returned here.
        RemoteResource fileList[] = RemoteServices.getEncryptConfigFiles();
        if ( fileList != null )
        {

            int numFiles        = fileList.length;
            theConfigFiles      = new ArrayList( numFiles );
            for ( int fileIndex = 0; fileIndex < numFiles; fileIndex++ )
            {
                RemoteResource thisFile = fileList[ fileIndex ];
                DebugUtils.println( DranoRaDebugControl.PATHS,
                        "Trying to read config " + thisFile.getFile() );
                // getFileSequence() opens and parses each file to find its sequence before the
                // file is listed.
                ConfigFileDescriptor descriptor = new ConfigFileDescriptor( getFileSequence( thisFile ), thisFile );
                DebugUtils.println( DranoRaDebugControl.PATHS,
                        "Read config file " + thisFile.getFile() );
                theConfigFiles.add( descriptor );
            }

            if ( !theConfigFiles.isEmpty() )
            {
                // Sorts by ascending sequence, and Collections.sort keeps equal sequences in list
                // order; files with sequences 10, none and 2000 sort as 10, 1000, 2000.
                Collections.sort( theConfigFiles );
            }
            else
            {
                DebugUtils.println( DranoRaDebugControl.PATHS, "No Config files found " );
                theConfigFiles = null;
            }
        }

        return ( theConfigFiles );
    }

    private void makeConfigFile( RemoteResource inFile ) throws IOException
    {
        String inName = inFile.getName();
        // Replaces the last extension of the input name with CONFIG_EXT; the name must contain a
        // dot, since a lastIndexOf of -1 makes substring throw.
        String outName = inName.substring( 0, inName.lastIndexOf('.') ).concat( CONFIG_EXT );
        // The encrypted copy goes under the Config folder of the user directory returned by OS.
        File outFile = new File( OS.getUserDir(), CONFIG_FOLDER+outName );

        if ( outFile.exists() )
        {
            // A failed delete is only logged, and the write still goes ahead.
            if ( !outFile.delete() )
            {
                 // Ignore, not fatal
                 DebugUtils.println( "Feature Manager: Failure to delete file: " +
                                     outName );
            }
        }

        RemoteResource outFileRes = new RemoteResourceFile(outFile);

        // Read
        ConfigReader reader = new ConfigReader_Plain( inFile );

        // Write
        ConfigWriter writer = new ConfigWriter_Encrypted( outFileRes );
        // Every parameter read from the plaintext file is written through the encrypting writer.
        writer.writeConfigParams(reader.getConfigParams());

    }

    private int  getFileSequence( RemoteResource theFile ) throws IOException
    {
        // Kept when the file has no sequence_int key, no parsable value for it, or no readable
        // parameters.
        int theSequence = CONFIG_DEFAULT_SEQ;
        ConfigReader reader = ConfigReaderFactory.getInstance().getReader( theFile );

        Properties config = reader.getConfigParams();

        if ( config != null )
        {
            // propertyNames() also lists keys from the Properties defaults, unlike keys().
            Enumeration names = config.propertyNames();
            while ( names.hasMoreElements() )
            {
                String key   = (String)  names.nextElement();
                String value = config.getProperty( key );

                if ( key != null && value != null )
                {
                    // Matching ignores case, so several spellings may exist; the first one that
                    // parses wins, and one that fails parsing lets the loop try the next.
                    if ( key.equalsIgnoreCase( "sequence_int" ) )
                    {
                        try {
                            theSequence = NumberParser.parseIntegerUK( value );
                            break;
                        } catch ( ParseException ignore ) {
                            // try the next value
                        }
                    }
                }
            }
        }

        return( theSequence );
    }

    private void configBuildType( String build )
    {
        // Rebuilding the set after the build changes means makeFeatureSet() always runs with the
        // new build in place.
        setBuild( build );
        setFeatureSet( makeFeatureSet() );
    }

    /**
     * Holds one key/value pair together with the name of the file it came from; the parsing
     * constructor leaves that name empty.
     */
    public static class FeatureKeyValue
    {

        private String mKey   = null;
        private String mValue = null;
        private String mFile  = "";

        public FeatureKeyValue( String line )
        {
            // Drops everything from the first "//" on, then splits at the first '=': "a = b=c //
            // x" gives key "a" and value "b=c".
            int comment = line.indexOf( "//" );
            if ( comment >= 0 ) {
                line = line.substring( 0, comment );
            }

            int separator = line.indexOf( '=' );
            // With no '=' both key and value stay null; with an empty key the key becomes null but
            // the value is kept.
            if ( separator >= 0 ) {
                mKey = line.substring( 0, separator ).trim();
                mValue = line.substring( separator + 1 ).trim();
                if ( mKey.length() < 1 ) {
                    mKey = null;
                }
            }
        }

        public FeatureKeyValue( String key, String value, String file )
        {
            mKey   = key;
            mValue = value;
            mFile  = file;
        }

        public final String getKey()
        {
            return mKey;
        }

        public final String getValue()
        {
            return mValue;
        }

        public final String getFileName()
        {
            return mFile;
        }

    }

    /**
     * Wraps one configuration file with its sequence number so that getConfigFiles() can sort the
     * files.
     */
    public static class ConfigFileDescriptor implements Comparable
    {
        private int mSequence;
        private RemoteResource mFile;

        public ConfigFileDescriptor( int sequence, RemoteResource file )
        {
            mSequence = sequence;
            mFile     = file;
        }

        public int compareTo( Object cfd )
        {
            // Negative when this file sorts first; for sequences 10 and 1000 it returns -990.
            return mSequence - ( (ConfigFileDescriptor) cfd ).getSequence();
        }

        public final int getSequence()
        {
            return mSequence;
        }

        public final RemoteResource getFile()
        {
            return mFile;
        }

    }

}
