/*
 * Names an argument value by a text label and optionally by two icons, loaded through the JAR
 * resource loader, for the normal and selected states. Keys sort by label, and the selected icon
 * falls back to the normal one when none was given.
 */
package com.dranora.env.commands;

import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.resources.OVHolderLoaderType;
import com.dranora.resources.OVIconHolder;
import com.dranora.resources.ResourceLoaderJAR;

import javax.swing.Icon;

public class OVArgumentValueKey implements Comparable {

    /**
     * Declared before NONE so that it is already initialized when NONE reads its label from it.
     */
    private static final OVResourceBundle mResBundle = OVResourceBundle
            .getResourceBundle("com.dranora.env.commands.ResBundle"); //$NON-NLS-1$
    // default argument value keys
    public static final OVArgumentValueKey STRING = new OVArgumentValueKey(null);
    public static final OVArgumentValueKey BOOLEAN = new OVArgumentValueKey(null);
    public static final OVArgumentValueKey ACTION = new OVArgumentValueKey(null);
    public static final OVArgumentValueKey NONE = new OVArgumentValueKey(
            mResBundle.getString("none"), null); //$NON-NLS-1$

    private final String mID;
    private final OVIconHolder mNormalIcon;
    private final OVIconHolder mSelectedIcon;

    /**
     * Constructor
     * 
     * @param text
     */
    public OVArgumentValueKey(String text) {
        this(text, null);
    }

    /**
     * Constructor
     * 
     * @param text
     * @param normalIcon
     */
    public OVArgumentValueKey(String text, String normalIcon) {
        this(text, normalIcon, null);
    }

    /**
     * Constructor which takes icons for normal and selected states.
     * 
     * @param text
     * @param normalIcon
     * @param selectedIcon
     */
    public OVArgumentValueKey(String text, String normalIcon, String selectedIcon) {
        mID = text;
        // Icons are only looked up when a name is given; a null name leaves the holder null, and
        // the getters then return null.
        mNormalIcon = normalIcon != null ? getIcon(normalIcon) : null;
        mSelectedIcon = selectedIcon != null ? getIcon(selectedIcon) : null;
    }

    public String getLabel() {
        return mID;
    }

    public Icon getNormalIcon() {
        return (mNormalIcon == null ? null : mNormalIcon.getIcon());
    }

    public Icon getSelectedIcon() {
        // For example, a key built with only a normal icon returns that icon for the selected
        // state as well.
        OVIconHolder iconHolderToUse = (mSelectedIcon == null ? mNormalIcon
                : mSelectedIcon);
        if (iconHolderToUse != null) {
            return iconHolderToUse.getIcon();
        } else {
            return null;
        }
    }

    public String toString() {
        return getLabel();
    }

    public int compareTo(Object obj) {
        if (obj instanceof OVArgumentValueKey) {
            return getLabel().compareTo(((OVArgumentValueKey) obj).getLabel());
        } else {
            // For other objects both sides are compared as strings; for example, the label "Alpha"
            // against the string "Beta" gives a negative result.
            return toString().compareTo(obj.toString());
        }
    }

    private static OVIconHolder getIcon(String name) {
        return ResourceLoaderJAR.getResourceAsIconHolder(name,
                OVHolderLoaderType.ON_DEMAND);
    }
}
