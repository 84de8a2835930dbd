// Stand-in for the maker's server-side connectivity library (not obtainable): the settings of one
// image connection, as name/value pairs.
package com.pellarix.common.config;

import java.util.Properties;

public class Configuration
{
    private final Properties mProperties = new Properties();

    public Configuration(Properties properties)
    {
        mProperties.putAll(properties);
    }

    /** The value of a setting, or the default when it is not set. */
    public String getString(String key, String defaultValue)
    {
        return mProperties.getProperty(key, defaultValue);
    }
}
