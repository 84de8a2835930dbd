/*
 * Groups several tool settings into one toolbar slot and keeps, per group, the tool last shown.
 * The constructor takes its identity from the first tool and creates a ToolBarGroupProperties
 * named group_ plus that tool's ID. It then applies any values that OVPreferences holds under that
 * name. ToolBarButton reads the default_tool entry to pick its main button and writes it back
 * through setDefaultSettings, which saves to OVPreferences when the entry is accepted.
 * restoreProperties maps the group name back to the tool's ID to find its component in
 * ToolBarSystem.
 */
package com.dranora.ortho.toolbar.buttons;

import com.dranora.archive.ObjectArchiveStream;
import com.dranora.gui.propertiesdialog.ItemProperties;
import com.dranora.gui.propertiesdialog.PropertyKey;
import com.dranora.gui.propertiesdialog.types.ItemPropertyType;
import com.dranora.ortho.help.context.HelpContext;
import com.dranora.ortho.preferences.OVPreferences;
import com.dranora.ortho.toolbar.ToolBarComponent;
import com.dranora.ortho.toolbar.ToolBarComponentSettings;
import com.dranora.ortho.toolbar.ToolBarSystem;
import com.dranora.ortho.toolbar.toolbars.ToolBar;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Store settings
 */
public class ToolBarButtonListSettings extends ToolBarComponentSettings {
    /**
     * Key of the group property that names the tool to show on the main button.
     */
    public static final PropertyKey DEFAULT_TOOL = new PropertyKey("default_tool", "", ItemPropertyType.STRING, -1);
    /**
     * Member tools in the order they were added; this is the menu order, and the first entry is
     * the fallback main button.
     */
    private List<ToolBarButtonSettings> mSettings = new ArrayList<ToolBarButtonSettings>();
    private ToolBarGroupProperties mProperties;
    /**
     * Preferences read at construction and applied by loadProperties; transient, so they are not
     * serialized with the settings.
     */
    private transient Properties tLoadedProperties = null;

    public ToolBarButtonListSettings(ToolBarButtonSettings settings) {
        super(settings.getUniqueID(), settings.getDisplayName(), settings.getToolTipText(), settings.getHelpContext(), settings.getButtonType());
        // Example: a tool with ID zoom gives the group properties the ID group_zoom, which is also
        // the key used to load stored preferences.
        String groupID = "group_" + settings.getUniqueID();
        mProperties = new ToolBarGroupProperties(groupID, settings.getDisplayName(), settings.getHelpContext());
        addToolBarButtonSettings(settings);
        // Loaded after the first tool is added and the properties object exists, since
        // loadProperties writes into mProperties.
        tLoadedProperties = OVPreferences.getToolProperties(groupID);
        loadProperties();
    }

    /**
     * Add settings
     *
     * @param settings
     */
    public void addToolBarButtonSettings(ToolBarButtonSettings settings) {
        mSettings.add(settings);
    }

    /**
     * Creates the tool bar component
     *
     * @param parentToolBar
     * @return
     */
    public ToolBarComponent createToolBarComponent(ToolBar parentToolBar) {
        return new ToolBarButton(this, parentToolBar);
    }

    /**
     * The group has no action of its own; clicks run the chosen member tool's action through
     * ToolBarButton.
     */
    public void performAction() {
    }

    /**
     * Get their settings
     *
     * @return
     */
    public List<ToolBarButtonSettings> getSettings() {
        // Returns the list itself, so additions made through it are seen by every later caller.
        return mSettings;
    }

    /**
     * Set default settings
     *
     * @param defaultSettings
     */
    public void setDefaultSettings(String defaultSettings) {
        // Delegates to ToolBarGroupProperties.setEntry, which ignores null and saves preferences
        // only when the inherited setEntry returns true.
        mProperties.setEntry(DEFAULT_TOOL, defaultSettings);
    }

    public ItemProperties getProperties() {
        return mProperties;
    }

    /**
     * Has properties
     * @return
     */
    public boolean hasProperties() {
        // True as soon as one member has a non-null properties object; an empty group gives false.
        // ToolBarButton uses this to decide whether to create a properties dialog.
        boolean found = false;
        for (ToolBarButtonSettings settings : mSettings) {
            if (settings.getProperties() != null) {
                found = true;
                break;
            }
        }
        return found;
    }

    /**
     * Load properties
     */
    public void loadProperties() {
        // Applies the preferences captured in the constructor; they are not read again from
        // OVPreferences here.
        mProperties.loadProperties(tLoadedProperties);
    }

    /**
     * Properties class to allow restoring.
     */
    public static class ToolBarGroupProperties extends ItemProperties {
        public ToolBarGroupProperties(String uniqueID, String displayName, HelpContext helpContext) {
            super(0, uniqueID, displayName, helpContext);
        }

        /**
         * Create entries
         */
        public void createEntries() {
            // Declares default_tool as the group's entry.
            addEntry(DEFAULT_TOOL, false);
        }

        /**
         * Set the value if different.
         *
         * @param key
         * @param value
         */
        public void setEntry(PropertyKey key, String value) {
            // Null values are skipped; a value accepted by the inherited setEntry is written to
            // OVPreferences at once.
            if (value != null && super.setEntry(key, value)) {
                OVPreferences.setToolProperties(this);
            }
        }

        /**
         * Restore properties
         */
        public void restoreProperties() {
            String groupID = getName();
            // Strips the group_ prefix to get the tool ID, so group_zoom becomes zoom; a null name
            // or one without the prefix is looked up unchanged.
            ToolBarComponent tool = ToolBarSystem.getComponent(groupID != null && groupID.startsWith("group_") ? groupID.substring("group_".length()) : groupID);
            // Nothing is restored when no component or no settings are found.
            if (tool != null) {
                ToolBarComponentSettings settings = tool.getSettings();
                if (settings != null) {
                    restoreProperties(groupID, settings.getDisplayName(), settings.getHelpContext());
                }
            }
        }

        /**
         * Save stream
         *
         * @param os
         * @throws IOException
         */
        public void saveObjectArchive(ObjectArchiveStream os) throws ClassNotFoundException, IOException {
            // Always throws IllegalArgumentException, so a group's properties are never written to
            // an object archive.
            throw new IllegalArgumentException();
        }
    }
}
