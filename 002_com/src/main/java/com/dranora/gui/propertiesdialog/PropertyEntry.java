/*
 * Holds one property's value together with its key and its editable and visible flags. It lazily
 * builds and caches the Swing component that shows the property, created from the key's type. The
 * mutators report whether anything actually changed, so callers can react only to real changes.
 * dispose releases the cached component and clears the key and value.
 */
package com.dranora.gui.propertiesdialog;

import com.pellarix.common.env.MTLDisposable;
import com.pellarix.common.util.DisposeUtils;
import com.dranora.gui.propertiesdialog.types.ItemPropertyType;

import javax.swing.JMenuItem;
import java.util.Objects;

public class PropertyEntry implements MTLDisposable {
    private PropertyKey mKey = null;	// name
    private String mValue = null;
    private boolean mEditable = false;
    private boolean mVisible = false;

    /**
     * The cached editor is transient and is not passed on by createCopy, so a copy builds its own.
     */
    private transient ItemPropertyType.OVPropertyComponent mPanelComponent;

    public PropertyEntry(PropertyKey key, String value, boolean editable, boolean visible) {
        setKey(key);
        setValue(value);
        setEditable(editable);
        setVisible(visible);
    }

    public PropertyEntry(boolean editable, boolean visible) {
        this(null, null, editable, visible);
    }

    public PropertyEntry() {
        this(false, false);
    }

    public void dispose() {
        // The component is disposed through DisposeUtils before the references are dropped.
        DisposeUtils.dispose(new MTLDisposable[]{mPanelComponent});
        mPanelComponent = null;
        mKey = null;
        mValue = null;
    }

    /**
     * Returns true only when the stored value actually changes. With "a" stored, setValue("a")
     * gives false and setValue(null) gives true; calling setValue(null) again gives false.
     */
    public boolean setValue(String value) {
        boolean changed = false;

        if (value == null && mValue != null
                || value != null && !value.equals(mValue)) {
            mValue = value;
            changed = true;
        }

        return changed;
    }

    public void removeValue() {
        mValue = null;
    }

    public String getValue() {
        return mValue;
    }

    public void setKey(PropertyKey key) {
        mKey = key;
    }

    // for checking purposes only. NOT to be used to display name.
    public String getKey() {
        if (mKey != null) {
            return mKey.getName();
        } else {
            // Returns an empty string rather than null when no key is set.
            return "";
        }
    }

    public boolean isEditable() {
        return mEditable;
    }

    public void setEditable(boolean editable) {
        mEditable = editable;
    }

    public boolean isVisible() {
        return mVisible;
    }

    public void setVisible(boolean visible) {
        mVisible = visible;
    }

    /**
     * Compares the value stored in the given item properties with this entry's value.
     * @param mProperties the item properties instance.
     * @param propertyKey the property key for checking.
     * @return <code>true</code> if the keys are the same and the values are equal, <code>false</code> otherwise.
     */
    public boolean isDifferentValue(ItemProperties mProperties, PropertyKey propertyKey) {
        boolean matches = false;

        if (propertyKey == mKey) {
            matches = Objects.equals(mProperties.getValue(propertyKey), mValue);
        }

        return matches;
    }

    public PropertyEntry createCopy() {
        return new PropertyEntry(mKey, mValue, mEditable, mVisible);
    }

    /**
     * Copies every field except the cached component, comparing keys by identity. Returns true if
     * any field differed; for example, the same value with another visibility gives true.
     */
    public boolean copy(PropertyEntry otherEntry) {
        boolean changed = setValue(otherEntry.mValue);

        if (mKey != otherEntry.mKey) {
            setKey(otherEntry.mKey);
            changed = true;
        }

        if (mEditable != otherEntry.mEditable) {
            setEditable(otherEntry.mEditable);
            changed = true;
        }

        if (mVisible != otherEntry.mVisible) {
            setVisible(otherEntry.mVisible);
            changed = true;
        }

        return changed;
    }

    public JMenuItem getMenuComponent(ItemProperties properties) {
        // Requires a key to be set. Unlike the panel getters, this builds a new menu item on each
        // call.
        return mKey.getType().getMenuComponent(properties, mKey);
    }

    public ItemPropertyType.OVPropertyComponent getPanelComponent(ItemProperties properties) {
        // Built once and cached. becomingVisible runs both on first creation and on each reuse, so
        // a reused editor refreshes itself. The cache is shared with getReadOnlyPanelComponent, so
        // whichever getter runs first decides the component both return afterwards.
        if (mPanelComponent == null) {
            mPanelComponent = mKey.getType().getPanelComponent(properties, mKey);

            if (mPanelComponent != null) {
                mPanelComponent.becomingVisible();
            }
        } else {
            mPanelComponent.becomingVisible();
        }

        return mPanelComponent;
    }

    public ItemPropertyType.OVPropertyComponent getReadOnlyPanelComponent(ItemProperties properties) {
        // Follows the same caching and refresh steps as getPanelComponent, but builds the type's
        // read-only component when nothing is cached yet.
        if (mPanelComponent == null) {
            mPanelComponent = mKey.getType().getReadOnlyPanelComponent(properties, mKey);

            if (mPanelComponent != null) {
                mPanelComponent.becomingVisible();
            }
        } else {
            mPanelComponent.becomingVisible();
        }

        return mPanelComponent;
    }
}
