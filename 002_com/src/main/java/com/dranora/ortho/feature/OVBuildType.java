package com.dranora.ortho.feature;

/**
 * The build type this program is built as, which picks the built-in feature set
 * (OVFeatureManager.makeFeatureSet). Config files may still switch it with build_str.
 */
public final class OVBuildType
{
	/**
	 * The development build: the one built-in feature set that carries its own build numbers.
	 */
	private static final String BUILD_TYPE = "dev";

	private OVBuildType()
	{
	}

	public static String getBuildType()
	{
		return BUILD_TYPE;
	}
}
