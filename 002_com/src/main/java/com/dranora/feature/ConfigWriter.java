package com.dranora.feature;

import java.util.Properties;

/**
 * Writes key=value pairs to a config file.
 */
public interface ConfigWriter
{
	public void writeConfigParams(Properties p);
}
