// Stand-in for the maker's server-side connectivity library (not obtainable): turns settings into image
// connection configurations. The DIPS image server of the maker can't be had: its default client
// configuration is a folder connection on the folder named by the system property "dipsFolder",
// and no connection at all when that is not set.
package com.pellarix.image.connectivity;

import com.pellarix.common.config.Configuration;

import java.util.Properties;

public final class PhobosImageConnectionConfigProvider
{
    private PhobosImageConnectionConfigProvider()
    {
    }

    public static Configuration convertToConfig(Properties properties)
    {
        return new Configuration(properties);
    }

    public static Configuration getDefaultDipsClientConfig()
    {
        Properties properties = new Properties();
        properties.setProperty("IMAGE_CONNECTION_TYPE", "DIPS_IMAGE_CONNECTION");
        properties.setProperty("imageConnectionNameString", "DIPS");
        String folder = System.getProperty("dipsFolder");
        if (folder != null)
        {
            properties.setProperty("IMAGE_CONNECTION_TYPE", "FOLDER_IMAGE_CONNECTION");
            properties.setProperty("imageConnectionFolderLocationString", folder);
        }
        return new Configuration(properties);
    }
}
