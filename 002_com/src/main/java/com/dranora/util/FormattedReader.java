/*
 * Reads lines like a BufferedReader, passing each line through a Crypt built from the two keys; a
 * null at end of stream is returned unchanged.
 */
package com.dranora.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;

public class FormattedReader extends BufferedReader
{
	Crypt mFormatter;

	public FormattedReader(Reader in, byte[] key, byte[] key2)
	{
		super( in);
		mFormatter = new Crypt( key, key2);
	}

	// Reads a line and decrypts it
	public String readLine() throws IOException
	{
		String theLine = super.readLine();
		if(theLine != null)
			theLine = mFormatter.decryptString(theLine);
		return theLine;
	}
}
