package com.dranora.ortho.remoteservices.srvl;

import com.dranora.ortho.remoteservices.RemoteResourceInformation;

/**
 * The information about a servlet resource, read from the server's reply
 * to an INFORMATION request: the file size and the modification time,
 * separated by {@link RemoteResourceSrvl#DATA_SEPARATOR}.
 * A part that can't be read stays {@link #UNKNOWN}.
 */
public class RemoteResourceInformationSrvl extends RemoteResourceInformation
{
	/**
	 * Reads the size and modification time from the server reply.
	 * @param response reply of the form "size:time"
	 */
	public RemoteResourceInformationSrvl(String response)
	{
		super();
		String[] parts = response.trim().split(RemoteResourceSrvl.DATA_SEPARATOR);
		mFileSize = parseLong(parts, 0);
		mModificationDate = parseLong(parts, 1);
	}

	private static long parseLong(String[] parts, int index)
	{
		if (index < parts.length)
		{
			try
			{
				return Long.parseLong(parts[index].trim());
			}
			catch (NumberFormatException e) { }
		}
		return UNKNOWN;
	}
}
