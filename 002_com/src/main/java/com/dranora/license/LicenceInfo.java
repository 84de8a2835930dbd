package com.dranora.license;

import com.macrovision.flexlm.FlexlmConstants;
import com.macrovision.flexlm.FlexlmException;
import com.macrovision.flexlm.VendorInfo;
import com.macrovision.flexlm.misc.FlexlmPublicKey;

import java.security.PublicKey;

/**
 * Implementation of VendorInfo that supplies the FlexLM framework with
 * the vendor name, public keys and vendor key material.
 */
public final class LicenceInfo extends VendorInfo implements FlexlmConstants {

    /**
     * Adds no setup of its own. Any FlexlmException comes from the VendorInfo constructor.
     */
    public LicenceInfo() throws FlexlmException {
    }

    /**
     * Returns the name of the vendor.
     */
    @Override
    public final String getVendorName() {
        return "orthview";
    }

    /**
     *  Returns the vendor public key for the given key strength,
     *  or null for an unknown strength.
     */
    @Override
    public final PublicKey getPublicKey(int strength) {
        // Every key is tied to getVendorName(). Only strengths 2, 3 and 4 are known; any other
        // strength gives null.
        switch (strength) {
            case 2:
                return new FlexlmPublicKey(getVendorName(),
                        "728F998157B072D7D7D7E00049C26392"); //$NON-NLS-1$
            case 3:
                return new FlexlmPublicKey(getVendorName(),
                        "719167321CEE42A56DE01BE3D07A10450AFE284287D3"); //$NON-NLS-1$
            case 4:
                return new FlexlmPublicKey(getVendorName(),
                        "72A38BA8A743464E61EED242731335CC568972000AA3745FE376410830D9AE"); //$NON-NLS-1$
            default:
                return null;
        }
    }

    /**
     * Returns the encryption seed set.
     *
     * @return An array that contains the encryption seed set.
     */
    @Override
    public final int[] getEncryptionSeeds() {
        return new int[] { 0, 0 };
    }


    /**
     * Returns the vendor keys.
     *
     * @return An array of integers that represents the vendor keys.
     */
    @Override
    public final int[] getVendorKeys() {
        return new int[] { 0, 0, 0,
                0 };
    }


    /**
     * Returns the CRO keys.
     *
     * @return An array of integers that represents the CRO keys.
     */
    @Override
    public final int[] getCroKeys() {
        return new int[] { 0, 0 };
    }


    /**
     * Must be one of the strengths that getPublicKey() has a key for, or checks at the default
     * strength get no key.
     */
    @Override
    public final int getDefaultStrength() {
        return 4;
    }
}
