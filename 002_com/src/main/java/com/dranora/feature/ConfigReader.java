package com.dranora.feature;

import java.util.Properties;

/**
 * Reads the key=value pairs of a config file.
 */
public interface ConfigReader
{
	/**
	 * @return the pairs of the file, or null when it cannot be read
	 */
	public Properties getConfigParams();
}
