package com.dranora.util;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.Writer;

/**
 * The twin of FormattedReader: writes lines encrypted, one encrypted line per line, so that a
 * FormattedReader with the same keys reads them back.
 */
public class FormattedWriter extends BufferedWriter
{
	Crypt mFormatter;

	public FormattedWriter(Writer out, byte[] key, byte[] key2)
	{
		super(out);
		mFormatter = new Crypt(key, key2);
	}

	// Encrypts a line and writes it, followed by a line separator
	public void writeLine(String line) throws IOException
	{
		write(mFormatter.encryptString(line));
		newLine();
	}
}
