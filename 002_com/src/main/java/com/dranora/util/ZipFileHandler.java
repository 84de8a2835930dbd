package com.dranora.util;

import com.dranora.ortho.env.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unpacks zip files.
 */
public final class ZipFileHandler
{
	private static final int BUFFER_SIZE = 8192;

	private ZipFileHandler()
	{
	}

	/**
	 * Unpacks every entry of the zip file into the folder, keeping the folders inside the zip and
	 * replacing files that exist. An entry that would lie outside the folder is refused.
	 *
	 * @return true when all entries were unpacked
	 */
	public static boolean unzipAll(String zipFileName, String toFolderName)
	{
		ZipInputStream zis = null;
		try
		{
			File toFolder = new File(toFolderName).getCanonicalFile();
			zis = new ZipInputStream(new FileInputStream(zipFileName));
			byte[] buffer = new byte[BUFFER_SIZE];
			ZipEntry entry;
			while ((entry = zis.getNextEntry()) != null)
			{
				File target = new File(toFolder, entry.getName()).getCanonicalFile();
				if (!target.getPath().startsWith(toFolder.getPath() + File.separator))
					throw new IOException("Zip entry outside the target folder: " + entry.getName());
				if (entry.isDirectory())
				{
					target.mkdirs();
				}
				else
				{
					target.getParentFile().mkdirs();
					OutputStream os = new FileOutputStream(target);
					try
					{
						copy(zis, os, buffer);
					}
					finally
					{
						os.close();
					}
				}
				zis.closeEntry();
			}
			return true;
		}
		catch (IOException ex)
		{
			Log.reportException("ZipFileHandler.unzipAll(" + zipFileName + ", " + toFolderName + ") failed", ex);
			return false;
		}
		finally
		{
			if (zis != null)
			{
				try
				{
					zis.close();
				}
				catch (IOException ex)
				{
					// Nothing more to do
				}
			}
		}
	}

	private static void copy(InputStream is, OutputStream os, byte[] buffer) throws IOException
	{
		int count;
		while ((count = is.read(buffer)) > 0)
			os.write(buffer, 0, count);
	}
}
