package com.dranora.archive;

import java.io.IOException;
import java.io.OutputStream;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

/**
 * An archive stored as a jar: the manifest carries the specification and implementation details
 * and the attributes of each member, and each member holds one archive stream.
 */
public class ObjectArchive {
    private final Manifest mManifest = new Manifest();

    public ObjectArchive() {
        mManifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
    }

    /**
     * Sets a main attribute of the manifest; a later call with the same key replaces the value.
     */
    public void setMainAttributeKey(String key, String value) {
        mManifest.getMainAttributes().putValue(key, value);
    }

    public void setSpecificationTitle(String title) {
        mManifest.getMainAttributes().put(Attributes.Name.SPECIFICATION_TITLE, title);
    }

    public void setSpecificationVersion(String version) {
        mManifest.getMainAttributes().put(Attributes.Name.SPECIFICATION_VERSION, version);
    }

    public void setSpecificationVendor(String vendor) {
        mManifest.getMainAttributes().put(Attributes.Name.SPECIFICATION_VENDOR, vendor);
    }

    public void setImplementationTitle(String title) {
        mManifest.getMainAttributes().put(Attributes.Name.IMPLEMENTATION_TITLE, title);
    }

    public void setImplementationVersion(String version) {
        mManifest.getMainAttributes().put(Attributes.Name.IMPLEMENTATION_VERSION, version);
    }

    public void setImplementationVendor(String vendor) {
        mManifest.getMainAttributes().put(Attributes.Name.IMPLEMENTATION_VENDOR, vendor);
    }

    /**
     * Sets the manifest attributes of the member archiveName.
     */
    public void addManifestAttributes(String archiveName, Attributes attributes) {
        mManifest.getEntries().put(archiveName, attributes);
    }

    /**
     * Starts the jar on stream, writing the manifest, and opens the member archiveName. Everything
     * written to the returned stream goes into that member; closing it finishes the jar and closes
     * stream.
     */
    public OutputStream getArchiveStream(OutputStream stream, String archiveName) throws IOException {
        JarOutputStream jar = new JarOutputStream(stream, mManifest);
        jar.putNextEntry(new JarEntry(archiveName));
        return jar;
    }
}
