// Stands in for FLEXlm's com.macrovision.flexlm.License (commercial, not obtainable).
package com.macrovision.flexlm;

/**
 * A licence checkout of one feature against licence text.
 *
 * The FLEXlm engine that verifies licence signatures can't be had, so this stand-in verifies
 * nothing and therefore grants nothing: checkout() refuses every licence, whatever the text,
 * keys, host ids or dates.
 */
public class License {

    /** FLEXlm's "invalid licence key / signature" error. */
    private static final int LM_BADCODE = -8;

    private final FeatureSpecifier mSpecifier;

    public License(FeatureSpecifier specifier, String licenseText, VendorInfo vendorInfo,
            ConnectionDataAdapter connectionData) {
        mSpecifier = specifier;
    }

    /**
     * Always throws: no licence can be verified without the FLEXlm engine.
     */
    public void checkout(int count) throws FlexlmException {
        throw new FlexlmException(LM_BADCODE, 0,
                "Licence for feature " + mSpecifier.getName() + " can't be verified: no FLEXlm engine");
    }

    /**
     * Returns the checked-out feature; never one, as checkout() never succeeds.
     */
    public Feature getFeature() {
        return null;
    }
}
