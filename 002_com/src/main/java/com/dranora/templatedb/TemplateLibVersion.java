/*
 * Holds a data version (major, minor and build type) and a compatibility number, and orders
 * instances by the data version alone. Serialisation uses a hand-written format: a format tag of
 * 1, then major, minor, the build type name and the compatibility number. Reading restores the
 * fields only when the tag is 1, and an unreadable build type becomes FINAL.
 */
package com.dranora.templatedb;

import com.pellarix.common.versioning.Version;
import com.pellarix.common.versioning.VersionFactory;
import com.pellarix.common.versioning.VersionUtils;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * TemplateLibVersion contains version information that's specific to the CMDSL.
 * 
 */
public class TemplateLibVersion implements Serializable, Comparable<TemplateLibVersion> {
    // This is the version of the archived information
    private static final int VERSION_VERSION_1 = 1;

    /** This is the version of the data in the CMDSL */
    protected Version mVersion;
    /** This is the version that CMDSLs have to be compatible with */
    protected int mCompatibilityVersion;

    public TemplateLibVersion() {
    }

    public TemplateLibVersion(Version version, int versionCompatibility) {
        mVersion = version;
        mCompatibilityVersion = versionCompatibility;
    }

    /**
     * The getters need mVersion to be set; after the no-arg constructor it is null and these calls
     * throw NullPointerException.
     */
    public int getDataVersion() {
        return mVersion.getMajorVersion();
    }

    public int getDataMinorVersion() {
        return mVersion.getMinorVersion();
    }

    public int getCompatibilityVersion() {
        return mCompatibilityVersion;
    }

    public String getBuildVersion() {
        return mVersion.getType().name();
    }

    /**
     * The compatibility number is ignored, so two versions with equal data versions compare as 0
     * even when their compatibility differs.
     */
    public int compareTo(TemplateLibVersion aOther) {
        return mVersion.compareTo(aOther.mVersion);
    }

    private void readObject(ObjectInputStream aIn) throws IOException, ClassNotFoundException {
        int versionVersion = aIn.readInt();
        // For any other tag nothing more is read, and mVersion and mCompatibilityVersion keep
        // their default values.
        if (versionVersion == VERSION_VERSION_1) {
            int dataVersion = aIn.readInt();
            int dataMinorVersion = aIn.readInt();
            String buildVersion = (String) aIn.readObject();
            // FINAL is kept as the build type when the stored name cannot be parsed.
            Version.Type type = Version.Type.FINAL;
            try {
                type = VersionUtils.parseVersionType(buildVersion);
            } catch (Exception ignore) {
                /* ignore */
            }
            mVersion = VersionFactory.createVersion(dataVersion, dataMinorVersion, type);
            mCompatibilityVersion = aIn.readInt();
        }
    }

    private void writeObject(ObjectOutputStream aOut) throws IOException {
        // The order of these writes must match the reads in readObject: tag, major, minor, build
        // type name, compatibility.
        aOut.writeInt(VERSION_VERSION_1);
        aOut.writeInt(getDataVersion());
        aOut.writeInt(getDataMinorVersion());
        aOut.writeObject(getBuildVersion());
        aOut.writeInt(getCompatibilityVersion());
    }
}
