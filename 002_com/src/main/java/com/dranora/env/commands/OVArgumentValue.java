/*
 * Pairs an argument value key with an optional localized tooltip and a mutable payload, and
 * delegates the label and icons to the key.
 */
package com.dranora.env.commands;

import com.dranora.ortho.env.lang.I18NString;

import javax.swing.Icon;

public class OVArgumentValue {
    private OVArgumentValueKey mKey;
    private I18NString mToolTip;
    private Object mValue;

    /**
     * Constructor
     * 
     * @param key
     * @param tooltip
     */
    public OVArgumentValue(OVArgumentValueKey key, I18NString tooltip) {
        // The payload stays null until setValue is called.
        mKey = key;
        mToolTip = tooltip;
    }

    /**
     * Constructor
     * 
     * @param key
     * @param tooltip
     * @param value
     */
    public OVArgumentValue(OVArgumentValueKey key, I18NString tooltip,
            Object value) {
        mKey = key;
        mToolTip = tooltip;
        mValue = value;
    }

    public OVArgumentValueKey getKey() {
        return mKey;
    }

    public String getLabel() {
        // Needs a non-null key; the label itself may be null for the default keys.
        return getKey().getLabel();
    }

    public String getToolTip() {
        // The tooltip is resolved to a String on each call; a missing tooltip gives null, which
        // callers such as makeGUIControls test for.
        return mToolTip == null ? null : mToolTip.toString();
    }

    public Object getValue() {
        return mValue;
    }

    public void setValue(Object value) {
        mValue = value;
    }

    public Icon getNormalIcon() {
        return mKey.getNormalIcon();
    }

    public Icon getSelectedIcon() {
        return mKey.getSelectedIcon();
    }

    public void setToolTip(I18NString tooltip) {
        mToolTip = tooltip;

    }
}
