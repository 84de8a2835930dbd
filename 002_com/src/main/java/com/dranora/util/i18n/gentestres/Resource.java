package com.dranora.util.i18n.gentestres;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.Properties;

/**
 * A resource bundle properties file: its key/value pairs, its file name (e.g.
 * "ResBundle.properties") and its package folder relative to the source root (e.g.
 * "com/dranora/ortho").
 */
public class Resource
{
	private final Properties mProperties = new Properties();

	private String mName;

	private String mPackage;

	public Resource()
	{
	}

	/**
	 * Loads the properties at the URL. The name is the last part of the URL path. A file that
	 * cannot be read is reported and leaves the resource empty.
	 */
	public Resource(URL url, String pkg)
	{
		String path = url.getPath();
		mName = path.substring(path.lastIndexOf('/') + 1);
		mPackage = pkg;
		InputStream is = null;
		try
		{
			is = url.openStream();
			mProperties.load(is);
		}
		catch (IOException ex)
		{
			System.err.println("Problem reading resource " + url + ". " + ex.getMessage());
		}
		finally
		{
			if (is != null)
			{
				try
				{
					is.close();
				}
				catch (IOException ex)
				{
					System.err.println("Problem closing resource " + url + ". " + ex.getMessage());
				}
			}
		}
	}

	public String getName()
	{
		return mName;
	}

	public void setName(String name)
	{
		mName = name;
	}

	public String getPackage()
	{
		return mPackage;
	}

	public void setPackage(String pkg)
	{
		mPackage = pkg;
	}

	public String getProperty(String key)
	{
		return mProperties.getProperty(key);
	}

	public void setProperty(String key, String value)
	{
		mProperties.setProperty(key, value);
	}

	public Enumeration keys()
	{
		return mProperties.keys();
	}

	/**
	 * Writes the properties in properties file format.
	 */
	public void store(OutputStream os) throws IOException
	{
		mProperties.store(os, null);
	}
}
