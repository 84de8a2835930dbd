// Stands in for FLEXlm's com.macrovision.flexlm.HostId (commercial, not obtainable).
package com.macrovision.flexlm;

/**
 * A vendor-defined host id type (keyword=value) that licences can be locked to.
 */
public abstract class HostId {

    public HostId() {
    }

    public abstract HostId createNew(String value) throws FlexlmException;

    public abstract boolean isCurrentHost();

    public abstract HostId[] getCurrentHostIds();

    public abstract String getKeyword();

    public abstract int getType();

    public abstract Object getValue();
}
