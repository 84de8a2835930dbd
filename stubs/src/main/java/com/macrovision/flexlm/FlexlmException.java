// Stands in for FLEXlm's com.macrovision.flexlm.FlexlmException (commercial, not obtainable).
package com.macrovision.flexlm;

/**
 * A failed licence operation, with the FLEXlm major (negative) and minor error numbers.
 */
public class FlexlmException extends Exception {

    private final int mMajor;
    private final int mMinor;

    public FlexlmException(int major, int minor) {
        this(major, minor, "FLEXlm error");
    }

    FlexlmException(int major, int minor, String reason) {
        super(reason + " (" + major + "," + minor + ")");
        mMajor = major;
        mMinor = minor;
    }

    public int getMajor() {
        return mMajor;
    }

    public int getMinor() {
        return mMinor;
    }
}
