package com.dranora.gui.propertiesdialog;

import com.dranora.gui.propertiesdialog.types.ItemPropertyType;

/**
 * Identifies a property by name and carries its type and preferred display position.
 */
public class PropertyKey implements Comparable {
    private String mName;
    private String mI18NName;
    ItemPropertyType mType;
    int mPreferedPosition;

    public PropertyKey(String keyName, String i18NName, ItemPropertyType type, int position) {
        mName = keyName;
        // TODO: I18N: this should be done via I18NString or this class should be part of the definition class (which has to be unserializable), not an instantiated object
        mI18NName = i18NName;
        mPreferedPosition = position;
        mType = type;
    }

    public String getName() {
        return mName;
    }

    public String getI18NName() {
        return mI18NName;
    }

    public int getPreferedPosition() {
        return mPreferedPosition;
    }

    public ItemPropertyType getType() {
        return mType;
    }

    /**
     * Requires a non-null type.
     */
    public String toString() {
        return mName + "[" + mType.toString() + "]";
    }

    /**
     * Lower preferred position sorts first, and equal positions fall back to name order. For
     * example, position 1 "b" sorts before position 2 "a". A non-PropertyKey argument throws
     * ClassCastException.
     */
    public int compareTo(Object o) throws ClassCastException {
        PropertyKey pk = (PropertyKey) o;
        int compare = getPreferedPosition() - pk.getPreferedPosition();

        if (compare == 0) {
            compare = getName().compareTo(pk.getName());
        }

        return compare;
    }
}
