/*
 * Fetches a config resource over a RemoteURLConnection and turns its lines into properties. Each
 * line goes through FeatureManager.FeatureKeyValue, and lines with a key are set into an
 * OVProperties object, so a later duplicate key replaces an earlier one. An IOException while
 * connecting or reading makes getConfigParams return null instead of the pairs read so far. The
 * streams are closed whether or not the read succeeded.
 */
package com.dranora.feature;

import com.dranora.ortho.env.DranoRaDebugControl;
import com.dranora.ortho.env.Log;
import com.dranora.ortho.remoteservices.RemoteResource;
import com.dranora.ortho.remoteservices.RemoteURLConnection;
import com.dranora.util.DebugUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

/**
 * Class to read plain text config files: "key=value" lines, with "//" comments.
 */
public class ConfigReader_Plain implements ConfigReader {

    private RemoteResource mRemoteRes = null;

    public ConfigReader_Plain(RemoteResource res) {
        mRemoteRes = res;
    }

    /**
     * Method to get config data from the config file. Lines are parsed as in
     * FeatureManager.FeatureKeyValue; lines without a key are skipped and a repeated key
     * overwrites the earlier value.
     */
    public Properties getConfigParams() {

        Properties params = new OVProperties();
        BufferedReader reader = null;
        InputStream inputStream = null;
        try {
            DebugUtils.println(DranoRaDebugControl.PATHS, "Reading plain Config " + mRemoteRes);

            RemoteURLConnection conn = new RemoteURLConnection(mRemoteRes.getURL());
            conn.connect();
            inputStream = conn.getInputStream();
            // No charset is given, so the bytes are decoded with the platform default charset.
            reader = new BufferedReader(new InputStreamReader(inputStream));
            String line;
            while ((line = reader.readLine()) != null) {
                FeatureManager.FeatureKeyValue pair = new FeatureManager.FeatureKeyValue(line);
                if (pair.getKey() != null) {
                    params.setProperty(pair.getKey(), pair.getValue());
                }
            }
        } catch (IOException ex) {
            // Pairs read before the failure are dropped, so callers get either every pair or null.
            params = null;
            DebugUtils.println(DranoRaDebugControl.PATHS, "Failed to read Config " + mRemoteRes + " , ex=" + ex.getMessage());
        } finally {
            // Closing the reader also closes the input stream it wraps, so the stream is closed
            // directly only when the reader was never built.
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {
                    Log.getErrorLog().println("ConfigReader_Plain.getConfigParams() Could not close BufferedReader stream", e);
                }
            } else if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                    Log.getErrorLog().println("ConfigReader_Plain.getConfigParams() Could not close InputStream stream", e);
                }
            }
        }

        return params;
    }
}
