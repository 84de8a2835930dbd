/*
 * Serves resources held in memory as name-to-bytes entries and falls back to other class loaders
 * for names it does not hold. getResourceAsStream wraps stored bytes in a new stream, else asks
 * the parent, then the current thread's context loader; getResource tries findResource, the
 * parent, then Class.getResource on this class.
 */
package com.dranora.util;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Map;
import java.util.TreeMap;

/**
 * This Object acts as a ClassLoader to allow accessing resources from objects
 * passed in as a map<String, byte[]>
 *
 * Usage - Object.class.getResource<filename>);
 */
public class PluginResourceLoader extends ClassLoader {
    private final Map<String, byte[]> mResources = new TreeMap<String, byte[]>();

    @Override
    public URL getResource(String resourceName) {
        URL theResource = this.findResource(resourceName);
        if (theResource == null) {
            ClassLoader myParent = this.getParent();
            if (myParent != null) {
                theResource = myParent.getResource(resourceName);
            }
        }
        if (theResource == null) {
            // Class.getResource resolves a name without a leading "/" against this class's
            // package.
            theResource = PluginResourceLoader.class.getResource(resourceName);
        }
        // And, if not found, null
        return (theResource);
    }

    /**
     * Returns the live map itself, not a copy.
     */
    public synchronized Map<String, byte[]> getPluginResources() {
        return (mResources);
    }

    /**
     * An entry whose name is already present has its bytes replaced.
     */
    public synchronized void addPluginResources(Map<String, byte[]> theResources) {
        mResources.putAll(theResources);
    }

    @Override
    public synchronized InputStream getResourceAsStream(String name) {
        InputStream theStream = null;
        byte[] data = mResources.get(name);
        if (data != null) {
            // Each call gets its own stream over the stored array, so reading one stream does not
            // move another's position.
            theStream = new ByteArrayInputStream(data);
        }
        if (theStream == null) {
            ClassLoader myParent = this.getParent();
            if (myParent != null) {
                theStream = myParent.getResourceAsStream(name);
            }
            if (theStream == null) {
                theStream = Thread.currentThread().getContextClassLoader().getResourceAsStream(name);
            }
        }
        return (theStream);
    }
}
