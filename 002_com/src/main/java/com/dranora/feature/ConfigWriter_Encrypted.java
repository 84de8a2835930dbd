/*
 * Writes Properties to a resource as one key=value line per entry. The lines go through a
 * FormattedWriter built with the getHarvey() values, which is the line format
 * ConfigReader_Encrypted parses.
 */
package com.dranora.feature;

import com.dranora.ortho.remoteservices.RemoteResource;
import com.dranora.util.FormattedWriter;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Enumeration;
import java.util.Properties;

/**
 * The class writes the config data encrypted to the resource.
 *
 */
public class ConfigWriter_Encrypted extends ConfigEncryption implements ConfigWriter {
    
    private RemoteResource mResource = null;
    
    public ConfigWriter_Encrypted( RemoteResource resource ) {
        mResource = resource;
    }

    /**
     * Writes the passed Properties p to the resource.
     */
    public void writeConfigParams(Properties p)
    {
        FormattedWriter writer = null;
        try
        {
            writer = new FormattedWriter(new OutputStreamWriter(mResource.getOutputStream()), getHarvey(), getHarvey());
            
            // Entries come out in the Properties table's enumeration order, not insertion order.
            // Each key is cast to String, so a non-String key throws ClassCastException.
            for(Enumeration keys = p.keys(); keys.hasMoreElements(); )
            {
                String key = (String)keys.nextElement();
                String value = p.getProperty(key);
                String theLine = key + "=" + value;
                writer.writeLine(theLine);
            }
        }
        catch (IOException ex)
        {
            // A write failure is only printed to standard error, and the caller gets no exception.
            System.err.println("Caught IOexception writing writer file");
        }
        finally
        {
            
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException ex) {
                    System.err.println("Caught exception closing writer file");
                }
            }
        }
    }
}
