/*
 * Parses release version strings such as "2.1.3b4_PRO" into major, minor and patch numbers, a
 * release stage with its own number, a build type and demo/server flags, and turns them back into
 * text. The string constructor works in a fixed order: it splits off the build type, then strips a
 * stage letter and its number, then reads dot-separated numbers, and fields it cannot read keep
 * their defaults. compareTo orders by the three numbers alone, while compareAllTo also weighs the
 * stage and its number. The same fields are written to and read back from an archive stream under
 * fixed negative ids.
 */
package com.dranora.util;

import com.pellarix.archive.MTLArchivable;
import com.dranora.archive.ObjectArchiveStream;
import com.dranora.archive.ObjectRestoreStream;
import com.dranora.gui.fields.NumberParser;

import java.io.IOException;
import java.io.OptionalDataException;
import java.text.ParseException;

public class VersionTranslator implements Comparable, MTLArchivable {
    /**
     * Stage codes rise from development to final, so comparing two codes as integers ranks stages
     * in that order for compareAllTo; the raw codes are also what gets archived, so changing a
     * value changes how stored data reads back.
     */
    private static final int DEVELOPMENT = 101;    
    private static final int ALPHA = 102;
    private static final int BETA = 103;
    private static final int FINALCANDIDATE = 104;
    private static final int FINAL = 105;
    
    /**
     * Display names used by getReleaseTypeString; FINAL has no name, so a final release adds no
     * stage text to getVersionNumber.
     */
    private static final String DEVELOPMENT_NAME = "development";
    private static final String ALPHA_NAME = "alpha";
    private static final String BETA_NAME = "beta";
    private static final String FINALCANDIDATE_NAME = "final candidate";
    
    private Integer mMajor = 0;
    private Integer mMinor = 0;
    private Integer mPatch = 0;
    /**
     * Defaults to FINAL, so a parsed string with no stage marker counts as a final release.
     */
    private Integer mReleaseType = FINAL;    
    /**
     * Number that follows the stage marker, e.g. 4 in "3b4"; zero means none and is left out of
     * the text form.
     */
    private Integer mTypeVersion = 0;
    /**
     * Stays empty for the numeric and empty constructors and for strings containing DEVELOPMENT;
     * otherwise the string constructor sets it to the text after the first separator, or to "STD"
     * when there is no separator.
     */
    private String mBuildType = "";
    private boolean mIsDemo = false;
    private boolean mIsServer = false;
    
    /**
     * Stage stays FINAL and build type empty, so toString gives only the numbers, e.g. (2, 1, 0)
     * prints "2.1".
     */
    public VersionTranslator(int major, int minor, int patch) {
        mMajor = major;
        mMinor = minor;
        mPatch = patch;
    }
    
   /**
   * Returns a flat integer for a version string of the form
   *   major.minor.patch.revision
   * @param String verStr
   * @return int flatVersion, consisting of integer value of four dot-delimited
   *   fields in decimal description.  Each will evaluate in range 0-99 giving
   *   a 32-bit value.
   */
  public final static int getFlatIntVersion(String verStr) {
    // Holds the four fields in order; any field not reached or not numeric stays 0.
    int[] fields = new int[4];
    int startIndx = 0;
    int len = verStr.length();
    String fieldStr = null;
    int fieldN = 0;
    while (fieldN < 4 && startIndx < len) {
      // A field ends at the next dot; only when no dot remains does an underscore end it, and
      // otherwise the rest of the string is the last field, so "4.1_2" yields 4, 1 and 2.
      int endIndx = verStr.indexOf('.', startIndx);
      if (endIndx < 0) {
        // look for underbar
        endIndx = verStr.indexOf('_', startIndx);
      }
      if (endIndx < 0) {
        endIndx = len;
      }
      fieldStr = verStr.substring(startIndx, endIndx);
      try {
        fields[fieldN] = Integer.parseInt(fieldStr);
      }
      catch (NumberFormatException ex) {
        // A non-numeric field stops the scan, so "3.x.5" keeps only 3 and the later fields stay 0.
        break;  // no higher fields
      }
      startIndx = endIndx + 1;
      fieldN++; 
    }
    int code = fields[3] + fields[2] * 100 + fields[1] * 10000 + fields[0] * 1000000;
    return code;         
  }

  public VersionTranslator() {
  }

  /**
   * Parses by position: separators first, then a stage marker, then dotted numbers. Failed reads
   * inside the dotted part are swallowed and keep the prior value, but Integer.valueOf in the
   * DEVELOPMENT branch and for a number part without any dot throws NumberFormatException on
   * non-numeric text.
   */
  public VersionTranslator(String versionNum) {
        String version = versionNum;
        
        int containsDevelopment = versionNum.indexOf("DEVELOPMENT");
        
        if(containsDevelopment != - 1) { 
            mReleaseType = DEVELOPMENT;
            
            // Skips the 11 letters of DEVELOPMENT plus one following character, so "DEVELOPMENT_5"
            // leaves "5", which becomes the minor number while major and patch stay 0.
            version = version.substring(containsDevelopment + 12, versionNum.length());
            
            mMinor = Integer.valueOf(version);
            versionNum = "";
        }
        else {
            int prefixUnder = version.indexOf('_');
            int prefixBlank = version.indexOf(' ');            
            int prefixDemo = version.indexOf(45);            
        
            // An underscore takes priority over a blank; the text before it becomes the number
            // part and the text after it, up to prefixDemo when that is found, becomes the build
            // type, so "2.1.3b4_PRO" splits into "2.1.3b4" and "PRO".
            if (prefixUnder != -1){
                versionNum = version.substring(0, prefixUnder);
                if (prefixDemo != -1){
                    mBuildType = version.substring(prefixUnder + 1, prefixDemo);
                }
                else{
                    mBuildType = version.substring(prefixUnder + 1);
                }
            }
            else if (prefixBlank != -1) {
                versionNum = version.substring(0, prefixBlank);
                if (prefixDemo != -1){
                    mBuildType = version.substring(prefixBlank + 1, prefixDemo);
                }
                else{
                    if (prefixUnder != -1) {
                        mBuildType = version.substring(prefixUnder + 1);
                    }
                    else {
                        mBuildType = version.substring(prefixBlank + 1);
                    }
                }
            }
            else{
                // With no separator the whole string is the number part and the build type
                // defaults to "STD".
                versionNum = version;
                mBuildType = "STD";
            }
            
            String itemStr = "";
            // Compares everything after prefixDemo with a single letter; when prefixDemo is -1
            // this is the whole string.
            itemStr = version.substring(prefixDemo + 1);
            if (itemStr.equals("S")){
                mIsServer = true;
            }
            
            itemStr = "";
            itemStr = version.substring(prefixDemo + 1);
            if (itemStr.equals("D")){
                mIsDemo = true;
            }
            else if (mBuildType.equals("DEM")){
                mIsDemo = true;
            }           
        
            // Only the number part is searched, and the first match in the order a, b, fc, d, i
            // wins, so a part holding both 'a' and 'b' becomes alpha; d and i both mean
            // DEVELOPMENT.
            int prefixAlpha = versionNum.indexOf('a');
            int prefixBeta = versionNum.indexOf('b');
            int prefixFinalCandidate = versionNum.indexOf("fc");        
            int prefixDevelopment = versionNum.indexOf('d');
            int prefixInternal = versionNum.indexOf('i');
            int versionEnd = versionNum.length();

            if (prefixAlpha != -1) { 
                mReleaseType = ALPHA;
                try{
                    // The digits after the marker become the stage number and the marker onward is
                    // cut off, so "2.1.3b4" handled by the beta branch leaves stage number 4 and
                    // "2.1.3".
                    mTypeVersion = NumberParser.parseIntegerUK(versionNum.substring(prefixAlpha + 1, versionEnd));
                }
                catch (ParseException e) {}
                versionNum = versionNum.substring(0, prefixAlpha);
            }
            else if (prefixBeta != -1) { 
                mReleaseType = BETA;
                try{
                    mTypeVersion = NumberParser.parseIntegerUK(versionNum.substring(prefixBeta + 1, versionEnd));
                }
                catch (ParseException e) {}
                versionNum = versionNum.substring(0, prefixBeta);
            }
            else if (prefixFinalCandidate != -1) {
                mReleaseType = FINALCANDIDATE;
                try{
                    mTypeVersion = NumberParser.parseIntegerUK(versionNum.substring(prefixFinalCandidate + 2, versionEnd));
                }
                catch (ParseException e) {}
                versionNum = versionNum.substring(0, prefixFinalCandidate);
            }
            else if (prefixDevelopment != -1) { 
                mReleaseType = DEVELOPMENT;
                try{
                    mTypeVersion = NumberParser.parseIntegerUK(versionNum.substring(prefixDevelopment + 1, versionEnd));
                }
                catch (ParseException e) {}
                versionNum = versionNum.substring(0, prefixDevelopment);
            }
            else if (prefixInternal != -1) { 
                mReleaseType = DEVELOPMENT;
                try{
                    mTypeVersion = NumberParser.parseIntegerUK(versionNum.substring(prefixInternal + 1, versionEnd));
                }
                catch (ParseException e) {}
                versionNum = versionNum.substring(0, prefixInternal);
            }
            else {
                // No stage letter in the number part, so the full original string, build type
                // included, is searched; "1.0_beta" becomes BETA with stage number 0.
                String versLower = version.toLowerCase();
                if (versLower.indexOf("alpha") > -1){ mReleaseType = ALPHA; }
                else if (versLower.indexOf("beta") > -1){ mReleaseType = BETA; }
            }
            
            // Reads up to three dot-separated numbers in turn; a fourth part is cut off but not
            // stored, and a trailing part with no dot fills whichever of minor or patch is
            // current, so "2.1.3" gives 2, 1 and 3 and "2.1" gives 2 and 1 with patch 0.
            int prefixDot = versionNum.indexOf('.');
            versionEnd = versionNum.length();
            if (prefixDot != -1){
                try{
                    mMajor = NumberParser.parseIntegerUK(versionNum.substring(0, prefixDot));
                }
                catch (ParseException e) {}
                versionNum = versionNum.substring(prefixDot + 1, versionEnd);

                prefixDot = versionNum.indexOf('.');
                versionEnd = versionNum.length();
                if (prefixDot != -1){
                    try{
                        mMinor = NumberParser.parseIntegerUK(versionNum.substring(0, prefixDot));
                    }
                    catch (ParseException e) {}
                    versionNum = versionNum.substring(prefixDot + 1, versionEnd);
                
                    prefixDot = versionNum.indexOf('.');
                    versionEnd = versionNum.length();
                    if (prefixDot != -1){
                        try{
                            mPatch = NumberParser.parseIntegerUK(versionNum.substring(0, prefixDot));
                        }
                        catch (ParseException e) {
                        }
                        versionNum = versionNum.substring(prefixDot + 1, versionEnd);
                    }
                    else {
                        try{
                            mPatch = NumberParser.parseIntegerUK(versionNum);
                        }
                        catch (ParseException e) {}
                    }
                }
                else{
                    try{
                        mMinor = NumberParser.parseIntegerUK(versionNum);
                    }
                    catch (ParseException e) {}
                }
            }
            else{
                // No dot at all, so the whole number part must be an integer, e.g. "7" sets major
                // 7.
                mMajor = Integer.valueOf(versionNum);
                versionNum = "";
            }
        }
    }

    /**
     * Appends the build type after an underscore and "-D" for demo builds not already typed DEM;
     * 2.1.3 beta 4 with build type PRO prints "2.1.3.beta.4_PRO", and a parsed plain "2.1" prints
     * "2.1_STD".
     */
    public String toString(){
        String extention = "";
        if (mBuildType.length() > 0){
            extention = '_' + getBuildType();
        }
        
        if(mIsDemo && !mBuildType.equals("DEM")){
            extention += "-D";
        }

        return getVersionNumber()
        + extention ;
    }
    
    public String getVersionNumber(){
        // release type and type version are appended as separate dot-delimited parts
        String version = getMajorString() + '.' + getMinorString();
        // Patch is left out when zero, so 2.1.0 prints as "2.1".
        if (getPatch().intValue() > 0)
            version += '.' + getPatchString();

        if (getReleaseTypeString().length() > 0)
            version += '.' + getReleaseTypeString();
        if (getTypeVersionString().length() > 0)
            version += '.' + getTypeVersionString();

        return version;
    }
    
    public String getMajorString() {
        return mMajor.toString();
    }  
 
    public Integer getMajor() {
        return mMajor;
    }       
     
    public String getMinorString() {
        return mMinor.toString();
    }    
    
    public Integer getMinor() {
        return mMinor;
    }    

    public String getPatchString() {
        return mPatch.toString();
    }    
    
    public Integer getPatch() {
        return mPatch;
    } 

    public String getReleaseTypeString() {
        // FINAL and any other code, such as an unknown one restored from an archive, map to an
        // empty string.
        switch (mReleaseType){
            case DEVELOPMENT: return DEVELOPMENT_NAME;
            case ALPHA: return ALPHA_NAME;
            case BETA: return BETA_NAME;
            case FINALCANDIDATE: return FINALCANDIDATE_NAME;
            default:
                return "";
        }
    }

    public Integer getReleaseType() {
        return mReleaseType;
    }

    public String getTypeVersionString() {
        // only output type version if non-zero
        if (mTypeVersion.intValue() != 0){
            return mTypeVersion.toString();
        }
        return "";
    }

    public Integer getTypeVersion() {
        return mTypeVersion;
    }

    public String getBuildType() {
        return mBuildType;
    }
    
    public boolean isDevelopment(){
        return (mReleaseType.intValue() == DEVELOPMENT);
    }
    
    public boolean isAlpha(){
        return (mReleaseType.intValue() == ALPHA);
    }
    
    public boolean isBeta(){
        return (mReleaseType.intValue() == BETA);
    }

    public boolean isCandidate(){
        return (mReleaseType.intValue() == FINALCANDIDATE);
    }
    
    public boolean isFinal(){
        return (mReleaseType.intValue() == FINAL);
    }
    
    public boolean isDemo(){
        return mIsDemo;
    }
    
    public boolean isServer(){
        return mIsServer;
    }
    
    public boolean compareAllTo(VersionTranslator versionID){
        // This is true only when this version's major/minor/patch are at or below the other's.
        // Release type must also be at or below the other's, and type version is compared only
        // when the release types match, even when the number is strictly lower.
        int releaseID = this.compareTo(versionID);

        if (releaseID <= 0){
            // Stage codes compare in numeric order, development lowest and final highest; this
            // 1.2.0 beta 3 against 1.2.0 beta 5 gives 0, 0 and -1, so true, while against 1.2.0
            // alpha 9 the stage difference is positive, so false.
            int releaseDifference = mReleaseType.compareTo(versionID.getReleaseType());
            int versionDifference = mTypeVersion.compareTo(versionID.getTypeVersion());
            
            if ((releaseDifference < 0) || ((releaseDifference == 0) && (versionDifference <= 0))){
                return true;
            }
        }
        
        return false;
    }
    
    // equivalent to Java String.compareTo specification
    public int compareTo(Object otherVersion)throws ClassCastException{
        // Weights the -1, 0 or 1 results of Integer.compareTo by 100, 10 and 1 so the first
        // differing field decides the sign: 2.0.9 against 1.5.0 gives 100 - 10 + 1 = 91. Stage,
        // stage number and build type are ignored, so 1.2.0 alpha and 1.2.0 final compare as 0; a
        // non-VersionTranslator argument throws ClassCastException.
        VersionTranslator versionID = (VersionTranslator) otherVersion;

        int majorDifference = mMajor.compareTo(versionID.getMajor());
        int minorDifference = mMinor.compareTo(versionID.getMinor());
        int patchDifference = mPatch.compareTo(versionID.getPatch());
        
        return (majorDifference * 100 + minorDifference * 10 + patchDifference);
    }
  
    // ----------------------------------------------------------------------
    //                              Archived  Methods
    // ----------------------------------------------------------------------   
 
    /**
     * saveObjectArchive 
     * @param save ObjectArchiveStream
     * @throws ClassNotFoundException
     * @throws IOException
     */    
    public void saveObjectArchive(ObjectArchiveStream save) throws 
        ClassNotFoundException, IOException {
        // Writes this object as a complex entry under id -400000, apart from the per-field ids
        // used for the data.
        save.writeComplexObject(this, -400000);
    }

    /**
     * saveObjectArchiveData 
     * @param save ObjectArchiveStream
     * @throws ClassNotFoundException
     * @throws IOException
     */ 
    public void saveObjectArchiveData(ObjectArchiveStream save) throws 
        ClassNotFoundException, IOException {
        // Each field goes under its own id, and these ids must match the cases in
        // restoreObjectArchiveData or the value is skipped when read back.
        save.writeInt(mMajor.intValue(), -400001);
        save.writeInt(mMinor.intValue(), -400002);
        save.writeInt(mPatch.intValue(), -400003);
        save.writeInt(mReleaseType.intValue(), -400004);
        save.writeInt(mTypeVersion.intValue(), -400005);
        save.writeSimpleObject(mBuildType, -400006);
        save.writeBoolean(mIsDemo, -400007);
        save.writeBoolean(mIsServer, -400008);
    }
         
    /**
     * restoreObjectArchiveData 
     * @param restore ObjectRestoreStream
     * @throws ClassNotFoundException
     * @throws IOException
     * @throws OptionalDataException
     */    
    public void restoreObjectArchiveData(ObjectRestoreStream restore) throws 
        ClassNotFoundException, IOException, OptionalDataException {
         
        // Each call reads the one value whose id the stream reports and stores it in the matching
        // field; ids this class does not know are skipped, so fields missing from the stream keep
        // their defaults.
        switch(restore.getClassID()) {
             
            case -400001:
                mMajor = new Integer(restore.readInt());
                break;
            case -400002:
                mMinor = new Integer(restore.readInt());
                break;
            case -400003:
                mPatch = new Integer(restore.readInt());
                break;
            case -400004:
                mReleaseType = new Integer(restore.readInt());
                break;
            case -400005:
                mTypeVersion = new Integer(restore.readInt());
                break;
            case -400006:
                mBuildType = restore.readString();
                break;
            case -400007:
                mIsDemo = restore.readBoolean();
                break;
            case -400008:
                mIsServer = restore.readBoolean();
                break;
             default:
                 restore.skipObject();  
                 break;    
        }     
    } 

    
    public void restoreToAction(Object o) { }
} // end of class VersionTranslator
