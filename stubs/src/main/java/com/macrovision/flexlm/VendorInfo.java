// Stands in for FLEXlm's com.macrovision.flexlm.VendorInfo (commercial, not obtainable).
package com.macrovision.flexlm;

import java.security.PublicKey;
import java.util.ArrayList;
import java.util.List;

/**
 * The vendor's name, keys and registered host id types, supplied by the program.
 */
public abstract class VendorInfo {

    private final List<HostId> mHostIds = new ArrayList<HostId>();

    public VendorInfo() {
    }

    public void registerVendorHostId(HostId hostId) throws FlexlmException {
        mHostIds.add(hostId);
    }

    public abstract String getVendorName();

    public abstract PublicKey getPublicKey(int strength);

    public abstract int[] getVendorKeys();

    public abstract int[] getCroKeys();

    public abstract int[] getEncryptionSeeds();

    public abstract int getDefaultStrength();
}
