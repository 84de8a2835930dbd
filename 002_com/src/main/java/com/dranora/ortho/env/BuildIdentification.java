/*
 * Supplies fixed build identity strings: the build number, optionally prefixed by its branch, plus
 * a build type, a build date and a language build number taken from the build number.
 */
package com.dranora.ortho.env;

public class BuildIdentification {
	
	// To be used for building a program with an identifier of <branch>.<buildnumber>
	private static final String BUILD_NUMBER = "40";
	private static final String BRANCH_NUMBER = "1000";
	
	private static final String BUILD_TYPE = "";
	private static final String BUILD_DATE = "2010/08/06 11:44";
	/**
	 * Set during class initialisation from the constant strings above, so it equals "1000.40".
	 */
	private static final String MIN_LANGUAGE_BUILD = getBuildNumber();
	

	
    public static String getBuildNumber() {
    	return getBuildNumber(true);
    }
   
    public static String getBuildNumber(boolean includeBranch) {
    	String result = null;
    	// A branch of "0" drops the prefix; with branch "1000" and build "40" the result is
    	// "1000.40", and without the branch it is "40".
    	if (includeBranch && !BRANCH_NUMBER.equals("0")) {
    		result = BRANCH_NUMBER + "." + BUILD_NUMBER;
    	} else {
    		result = BUILD_NUMBER;
    	}
    	return result;
    }
    
    public static String getLanguageBuildNumber() {
    	return MIN_LANGUAGE_BUILD;
    }
    
    public static String getBuildType() {
    	return BUILD_TYPE;
    }
    
    public static String getBuildDate() {
    	return BUILD_DATE;
    }
    
}
