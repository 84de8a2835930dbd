/*
 * Reads an encrypted configuration resource into Properties. It opens the resource URL through
 * RemoteURLConnection, reads lines through a FormattedReader built with two getHarvey() values
 * inherited from ConfigEncryption, and parses each line as key=value. A failure while connecting
 * or reading yields null rather than partial results.
 */
package com.dranora.feature;

import com.dranora.ortho.env.Log;
import com.dranora.ortho.env.DranoRaDebugControl;
import com.dranora.ortho.remoteservices.RemoteResource;
import com.dranora.ortho.remoteservices.RemoteURLConnection;
import com.dranora.util.DebugUtils;
import com.dranora.util.FormattedReader;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

/**
 *
 * Class to read encrypted config files.
 */
public class ConfigReader_Encrypted extends ConfigEncryption implements ConfigReader {
    
    /**
     * The constructor sets this once, and getConfigParams opens a new connection to it on every
     * call.
     */
    private RemoteResource mRemoteRes=null;
    
    public ConfigReader_Encrypted(RemoteResource res) {
        mRemoteRes = res;
    }
        
    /**
     * Method to get config data from the config file.
     */
    public Properties getConfigParams() {
        
        Properties params = new OVProperties();
        BufferedReader reader = null;
        InputStreamReader streamReader = null;
        InputStream inputStream = null;
        try {
            DebugUtils.println(DranoRaDebugControl.PATHS, "Reading Config " + mRemoteRes);
            
            RemoteURLConnection conn = new RemoteURLConnection(mRemoteRes.getURL());
            conn.connect();
            inputStream = conn.getInputStream();
            streamReader = new InputStreamReader(inputStream);
            // ConfigWriter_Encrypted builds its FormattedWriter with the same two getHarvey()
            // arguments.
            reader = new FormattedReader(streamReader, getHarvey(), getHarvey());
            String line;
            while ((line = reader.readLine()) != null) {
                String key = null, value = null;
                
                // Everything from the first "//" onward is dropped, wherever it appears in the
                // line, before the '=' is searched for.
                int comment = line.indexOf("//");
                if (comment >= 0) { // Sometimes we have comments after the value so chop off those first
                    line = line.substring(0, comment);
                }
                // Only the first '=' splits, so "a = b=c" gives key "a" and value "b=c". Lines
                // without '=' or with an empty key are skipped.
                int separator = line.indexOf('=');
                if (separator >= 0) { // Sometimes users put in a blank line
                    key = line.substring(0, separator).trim();
                    value = line.substring(separator + 1).trim();
                    
                    if (key.length() < 1) {
                        key = null;
                    }
                }
                if (key != null) {
                    // A repeated key overwrites the earlier value, so the last occurrence in the
                    // file wins.
                    params.setProperty(key, value);
                }
            }
        } catch (IOException ex) {
            // Null signals failure to the caller, and any properties parsed before the error are
            // discarded.
            params=null;
            DebugUtils.println(DranoRaDebugControl.PATHS, "Failed to read Config " + mRemoteRes + " , ex=" + ex.getMessage());
        } finally {
            // Each stream is closed separately, outermost first. A close failure is only logged,
            // so the remaining closes still run.
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {
                    Log.getErrorLog().println("ConfigReader_Encrypted.getConfigParams() Could not close BufferedReader stream", e);
                }
            }
            if (streamReader != null) {
                try {
                    streamReader.close();
                } catch (Exception e) {
                    Log.getErrorLog().println("ConfigReader_Encrypted.getConfigParams() Could not close InputStreamReader stream", e);
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                    Log.getErrorLog().println("ConfigReader_Encrypted.getConfigParams() Could not close InputStream stream", e);
                }
            }
        }
        
        return params;
    }          
}
