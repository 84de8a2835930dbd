package com.dranora.env.commands;

import com.dranora.ortho.env.lang.I18NString;

/**
 * Label and tooltip are both optional, and the getters return null when they are unset. There is
 * no equals override, so keys compare by identity.
 */
public class OVCommandKey {
    private I18NString mLabel;
    private I18NString mToolTip;

    /**
     * Constructor
     */
    public OVCommandKey() {
        // A key built this way has no label, so OVCommand.getLabel returns null for it.
        this(null, null);
    }

    /**
     * Constructor
     * 
     * @param toolTip
     */
    public OVCommandKey(I18NString toolTip) {
        this(null, toolTip);
    }

    /**
     * Constructor
     * 
     * @param label
     * @param toolTip
     */
    public OVCommandKey(I18NString label, I18NString toolTip) {
        mLabel = label;
        mToolTip = toolTip;
    }

    /**
     * Get label associated with key
     * 
     * @return label
     */
    public String getLabel() {
        if (mLabel != null) {
            return mLabel.toString();
        } else {
            return null;
        }
    }

    /**
     * Get tooltip associated with key
     * 
     * @return tooltip
     */
    public String getToolTip() {
        if (mToolTip != null) {
            return mToolTip.toString();
        } else {
            return null;
        }
    }

}
