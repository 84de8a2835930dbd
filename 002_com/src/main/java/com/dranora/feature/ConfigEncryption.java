package com.dranora.feature;

/**
 * Holds the key of encrypted config files, shared by ConfigReader_Encrypted and
 * ConfigWriter_Encrypted so that a file written by one is read back by the other.
 * <p>
 * The key is this build's own: config files encrypted with another key do not read back.
 */
public abstract class ConfigEncryption
{
	/** Seed of the config key, see Crypt */
	private static final String CONFIG_KEY = "DranoRa config key, build-own, 2026";

	/**
	 * @return a new copy of the key bytes
	 */
	protected byte[] getHarvey()
	{
		try
		{
			return CONFIG_KEY.getBytes("UTF-8");
		}
		catch (java.io.UnsupportedEncodingException ex)
		{
			throw new IllegalStateException(ex);
		}
	}
}
