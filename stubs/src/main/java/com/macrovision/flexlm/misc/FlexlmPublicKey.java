// Stands in for FLEXlm's com.macrovision.flexlm.misc.FlexlmPublicKey (commercial, not obtainable).
package com.macrovision.flexlm.misc;

import java.security.PublicKey;

/**
 * A vendor's licence-signing public key, given as hex text.
 */
public class FlexlmPublicKey implements PublicKey {

    private final String mVendor;
    private final String mHexKey;

    public FlexlmPublicKey(String vendor, String hexKey) {
        mVendor = vendor;
        mHexKey = hexKey;
    }

    public String getAlgorithm() {
        return "FLEXlm";
    }

    public String getFormat() {
        return "RAW";
    }

    /** The key bytes decoded from the hex text. */
    public byte[] getEncoded() {
        byte[] bytes = new byte[mHexKey.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(mHexKey.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    public String toString() {
        return mVendor + ":" + mHexKey;
    }
}
