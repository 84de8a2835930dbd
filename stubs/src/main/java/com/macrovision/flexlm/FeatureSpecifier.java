// Stands in for FLEXlm's com.macrovision.flexlm.FeatureSpecifier (commercial, not obtainable).
package com.macrovision.flexlm;

/**
 * Names the feature and version asked for in a licence checkout.
 */
public class FeatureSpecifier {

    private final String mName;
    private final String mVersion;

    public FeatureSpecifier(String name, String version) {
        mName = name;
        mVersion = version;
    }

    public String getName() {
        return mName;
    }

    public String getVersion() {
        return mVersion;
    }
}
