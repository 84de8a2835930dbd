/*
 * Picks the ConfigReader for a configuration resource. The path and File overloads wrap the target
 * in a RemoteResourceFile and pass it to getReader(RemoteResource), which chooses the encrypted or
 * plain reader from the file-name extension. getInstance creates one shared factory on first use.
 */
package com.dranora.feature;

import com.dranora.ortho.remoteservices.RemoteResource;
import com.dranora.ortho.remoteservices.file.RemoteResourceFile;

import java.io.File;
import java.net.MalformedURLException;

/**
 * Returns a reader for the config file/
 *
 */
public class ConfigReaderFactory {
    
    private static ConfigReaderFactory mInstance = null;
    
    private ConfigReaderFactory() {
    }
    
    public static ConfigReaderFactory getInstance() {
        if(mInstance == null ) {
            mInstance = new ConfigReaderFactory();
        }
        return mInstance;
    }

    public ConfigReader getReader(RemoteResource resource) {
        ConfigReader reader = null;
        // Only the name's extension decides; the content is never inspected.
        if( isEncrypted(resource) ) {
            reader = new ConfigReader_Encrypted(resource);
        }
        else {
            reader = new ConfigReader_Plain(resource);
        }
        return reader;        
    }

    public ConfigReader getReader( String pathToFile ) {
        ConfigReader reader = null;
        File f = new File(pathToFile);
        reader = getReader(f);
        return reader;
    }

    public ConfigReader getReader( File f ) {
        ConfigReader reader = null;
        RemoteResource res = null;
        // If RemoteResourceFile throws MalformedURLException this returns null, so callers of both
        // the path and File overloads must handle a null reader.
        try {
            res = new RemoteResourceFile(f);
            reader = getReader(res);
        } catch(MalformedURLException ex) {};
        return reader;
    }
    
    private boolean isEncrypted(RemoteResource res) {
        boolean encrypted = false;
        String name = res.getName();
        // For "settings.cfg" the last dot is at 8, so the extension is "cfg". A name with no dot
        // (-1) or whose only dot is first (0) is treated as plain, and the comparison is
        // case-sensitive.
        int count = name.lastIndexOf('.');
        if ( count > 0 ) {
            String fileExtension = name.substring(count + 1, name.length());
            if (fileExtension.equals(RemoteResource.getEncryptConfigExtension())
                        || fileExtension.equals(RemoteResource.getOldEncryptConfigExtension())) {
                encrypted = true;
            } 
        }
        return encrypted;
    }    
}
