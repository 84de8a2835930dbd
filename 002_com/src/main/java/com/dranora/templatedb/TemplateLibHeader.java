/*
 * Holds the version number read from the head of a template library stream. The stream constructor
 * accepts only an ObjectInputStream and reads one object from it. An Integer becomes the version;
 * anything else leaves it at 0.
 */
package com.dranora.templatedb;

import com.dranora.util.DebugUtils;

import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.Serializable;

//////////////////////////////////////////////////////////////
///////////////// Class TemplateLibHeader ////////////////////
//////////////////////////////////////////////////////////////

public class TemplateLibHeader implements Serializable
{
	private static final int MAX_HEADER_SIZE = 1024;
	private int mVersion;
	
	public TemplateLibHeader()
	{
		mVersion = 0;
	}
	
	@Override
	public String toString()
	{
		return("{TemplateLibHeader: ver=" + mVersion + "}");
	}
	
	public TemplateLibHeader(InputStream in)
	{
		if(in instanceof ObjectInputStream)
		{
			readTemplateHeader((ObjectInputStream)in);
		}
		else
		{
			throw new IllegalArgumentException
			(
				"TemplateLibHeader.<init> must be passed an ObjectInputStream"
			);
		}
	}
	
	public void setVersion(int ver)
	{
		mVersion = ver;
	}
	
	public int getVersion()
	{
		return(mVersion);
	}
	
	private void readTemplateHeader(ObjectInputStream in)
	{
		// Any read failure is logged and rethrown as IllegalStateException, so the constructor
		// either completes or fails outright.
		try
		{
			Object obj= in.readObject();
			if(obj instanceof Integer)
			{
				mVersion = ((Integer)obj).intValue();
			}
		}
		catch(Exception e)
		{
			DebugUtils.println("TemplateLibHeader.readTemplateHeader() Error while reading header:\n" + e);
			throw new IllegalStateException("TemplateLibHeader.readTemplateHeader() could not read header", e);
		}
	}
}
