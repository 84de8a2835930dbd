// Stands in for FLEXlm's com.macrovision.flexlm.Feature (commercial, not obtainable).
package com.macrovision.flexlm;

/**
 * A checked-out licence feature. This stand-in never checks a feature out, so none is made.
 */
public abstract class Feature {

    public abstract String getExpirationDate();

    public abstract String getHostIdString();

    public abstract String getIssuer();

    public abstract String getNotice();

    public abstract String getSerialNumber();

    public abstract String getStartDate();

    public abstract String getVendorString();

    public abstract String getVersion();
}
