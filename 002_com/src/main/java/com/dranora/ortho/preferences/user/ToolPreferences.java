/*
 * Stores the toolbar location and per-tool string properties under a "tools" node. Each tool gets
 * a subnode named after it. setToolProperties writes one key per non-null string property, and
 * getToolProperties reads every key of the named subnode back into a Properties object.
 */
package com.dranora.ortho.preferences.user;

import com.dranora.gui.propertiesdialog.ItemProperties;
import com.dranora.gui.propertiesdialog.PropertyKey;
import com.dranora.gui.propertiesdialog.types.StringPropertyType;

import java.util.Iterator;
import java.util.Properties;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

/**
 * Account for various tool preferences
 */
public class ToolPreferences {

    private Preferences mToolPrefs;

    public ToolPreferences(Preferences user) {
        mToolPrefs = user.node("tools");
    }

    /**
     * Returns "North" when no location has been saved.
     */
    public final String getToolBarLocation() {
        return mToolPrefs.get("toolbar_location", "North");
    }

    public final void setToolBarLocation(String location) {
        mToolPrefs.put("toolbar_location", location);
    }

    public final Properties getToolProperties(String toolName) {
        Properties properties = new Properties();
        try {
            // node() creates the subnode if it is absent, so an unknown tool yields an empty
            // Properties.
            Preferences toolPrefs = mToolPrefs.node(toolName);
            String[] entryKeys = toolPrefs.keys();
            for (int i = 0; entryKeys.length > i; i++) {
                String entry = toolPrefs.get(entryKeys[i], null);
                if (entry != null) {
                    properties.put(entryKeys[i], entry);
                }
            }
        } catch (BackingStoreException ex) {
            System.err.println("UNKNOWN");
        } catch (IllegalStateException ex) {
            // Node has been removed; nothing to read.
        }
        return properties;
    }

    public final void setToolProperties(ItemProperties properties) {
        Iterator<PropertyKey> i = properties.iterator();
        while (i.hasNext()) {
            PropertyKey key = i.next();
            // Reads the property as a string and skips null values; the subnode is chosen from the
            // properties' name, not from this value.
            String toolName = StringPropertyType.getValue(properties, key);
            if (toolName != null) {
                Preferences toolPrefs = mToolPrefs.node(properties.getName());
                toolPrefs.put(key.getName(), toolName);
            }
        }
    }

    /**
     * Clears the toolbar location and removes every tool subnode.
     */
    public void resetPrefs() {
        try {
            mToolPrefs.clear();
            for (String child : mToolPrefs.childrenNames()) {
                mToolPrefs.node(child).removeNode();
            }
        } catch (BackingStoreException ex) {
        }
    }
}
