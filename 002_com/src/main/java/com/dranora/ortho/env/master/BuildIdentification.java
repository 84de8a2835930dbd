package com.dranora.ortho.env.master;

/**
 * This file contains BuildIdentification information for the current build.
 */
public class BuildIdentification
{
	// build number; "111111111" is replaced by the actual version information
	private static final String BUILD_NUMBER = "111111111";
	
	// branch information; "222222222" is replaced by the actual branch name/version string
	// for branch "0" the branch number is not added to the build number
	private static final String BRANCH_NUMBER = "222222222";
	
	// information on the build
	private static final String BUILD_TYPE = "BuildTypeString";

	// replaced by the actual build date
	private static final String BUILD_DATE = "BuildDateString";

	// the minimal language build necessary to work with
	// this build of DranoRa
	private static final String MIN_LANGUAGE_BUILD = BuildIdentification.getBuildNumber();
	
	public static String getBuildNumber()
	{
		return getBuildNumber(true);
	}

	// Returns the build number, prefixed with the branch number if requested and not "0".
	public static String getBuildNumber(boolean addBranchNumber)
	{
		// Example: branch "3" and build "1234" give "3.1234". Branch "0", or addBranchNumber
		// false, gives "1234".
		if(addBranchNumber && !BRANCH_NUMBER.equals("0"))
			return BRANCH_NUMBER + "." + BUILD_NUMBER;
		else
			return BUILD_NUMBER;
	}

	/**
	 * MIN_LANGUAGE_BUILD is computed during static initialization from the two string constants
	 * above, including the branch prefix.
	 */
	public static String getLanguageBuildNumber()
	{
		return MIN_LANGUAGE_BUILD;
	}//getLanguageBuildNumber

	public static String getBuildType()
	{
		return BUILD_TYPE;
	}

	public static String getBuildDate()
	{
		return BUILD_DATE;
	}
	
}// class BuildIdentification
