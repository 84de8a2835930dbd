package com.pellarix.common.versioning;

/**
 * Creates {@link Version}s.
 */
public final class VersionFactory
{
    // ---- Init ----------------------------------------------

    private VersionFactory()
    {
    }

    // ---- Methods -------------------------------------------

    /**
     * @return the FINAL version major.minor with patch 0
     */
    public static Version createVersion(int major, int minor)
    {
        return createVersion(major, minor, 0, Version.Type.FINAL);
    }

    /**
     * @return the version major.minor with patch 0 and the given type
     */
    public static Version createVersion(int major, int minor, Version.Type type)
    {
        return createVersion(major, minor, 0, type);
    }

    /**
     * @return the version major.minor.patch with the given type
     */
    public static Version createVersion(int major, int minor, int patch, Version.Type type)
    {
        return new Version(major, minor, patch, type);
    }
}
