package com.pellarix.common.versioning;

/**
 * A version made of major, minor and patch numbers and a release type.
 * Versions are ordered by major, minor and patch number and then by release
 * type, so 2.1 DEVELOPMENT &lt; 2.1 ALPHA &lt; 2.1 BETA &lt; 2.1 FINAL &lt; 2.1.1 DEVELOPMENT.
 * Instances are created by {@link VersionFactory} and never change.
 */
public final class Version implements Comparable<Version>
{
    /**
     * Release types in ascending order
     */
    public enum Type
    {
        DEVELOPMENT,
        ALPHA,
        BETA,
        FINAL
    }

    // ---- Local Members -------------------------------------

    private final int mMajor;
    private final int mMinor;
    private final int mPatch;
    private final Type mType;

    // ---- Init ----------------------------------------------

    Version(int major, int minor, int patch, Type type)
    {
        if (type == null)
        {
            throw new NullPointerException("Version type is null");
        }
        mMajor = major;
        mMinor = minor;
        mPatch = patch;
        mType = type;
    }

    // ---- Methods -------------------------------------------

    public int getMajorVersion()
    {
        return mMajor;
    }

    public int getMinorVersion()
    {
        return mMinor;
    }

    public int getPatchVersion()
    {
        return mPatch;
    }

    public Type getType()
    {
        return mType;
    }

    @Override
    public int compareTo(Version other)
    {
        int result = Integer.compare(mMajor, other.mMajor);
        if (result == 0)
        {
            result = Integer.compare(mMinor, other.mMinor);
        }
        if (result == 0)
        {
            result = Integer.compare(mPatch, other.mPatch);
        }
        if (result == 0)
        {
            result = mType.compareTo(other.mType);
        }
        return result;
    }

    @Override
    public boolean equals(Object obj)
    {
        return (obj instanceof Version) && (compareTo((Version) obj) == 0);
    }

    @Override
    public int hashCode()
    {
        return ((mMajor * 31 + mMinor) * 31 + mPatch) * 31 + mType.ordinal();
    }

    @Override
    public String toString()
    {
        return VersionUtils.getVersionString(this, true, true, true, true);
    }
}
