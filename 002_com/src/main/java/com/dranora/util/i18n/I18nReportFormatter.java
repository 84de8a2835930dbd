/*
 * Formats log records: a message starting with "File" gets a blank line before it and an underline
 * of "=" characters, and any other message is written as is on its own line.
 */
package com.dranora.util.i18n;

import java.util.logging.Formatter;
import java.util.logging.LogRecord;

public class I18nReportFormatter extends Formatter
{
    @Override
    public String format(LogRecord record)
    {
        StringBuffer formattedMsg = new StringBuffer();

        String msg = record.getMessage() + "\n";
        if (msg.startsWith("File"))
        {                             
            formattedMsg.append("\n");
            formattedMsg.append(msg);
            // The appended newline counts too, so "File a" (6 characters) gets an underline of 7
            // "=" characters.
            for (int i = 0; i < msg.length(); i++)
            {
                formattedMsg.append("=");
            }
            formattedMsg.append("\n");
        }
        else
        {
            formattedMsg.append(msg);
        }

        return formattedMsg.toString();
    }
}
