/*
 * Shared base for toolbar tools that create display list items. Each instance owns one
 * ToolProperties object holding the tool's default item properties, and it keeps the saved
 * preferences fetched at construction. Subclasses set defaults through getProperties and then load
 * saved values over them. The observer methods register listeners on that same object, and
 * loadProperties applies the fetched preferences.
 */
package com.dranora.ortho.toolbar.buttons.displaylistitem;

import com.dranora.env.typelists.DisplayOrder;
import com.dranora.gui.propertiesdialog.ItemProperties;
import com.dranora.ortho.env.ActionSet;
import com.dranora.ortho.env.lang.I18NString;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.help.context.HelpContext;
import com.dranora.ortho.preferences.OVPreferences;
import com.dranora.ortho.toolbar.buttons.ButtonType;
import com.dranora.ortho.toolbar.buttons.ToolBarButtonSettings;

import java.util.Observer;
import java.util.Properties;

import javax.swing.Icon;

/**
 * Base class for tool configurations that create display list items.
 */
public abstract class DisplayListItemButtonSettings extends ToolBarButtonSettings {

    private static final OVResourceBundle mResBundle = OVResourceBundle.getResourceBundle("com.dranora.ortho.toolbar.buttons.displaylistitem.ResBundle");

    /**
     * Created in each constructor from the tool's name, display text and help key; getProperties
     * returns this same object on every call, so entries set through it remain in place.
     */
    private ToolProperties mDefaultProperties = null;

    /**
     * The tool's settings read from the preferences, copied into the tool properties object by loadProperties().
     */
    private transient Properties tLoadedProperties = null;

    public DisplayListItemButtonSettings(String name, String nameText, String tooltipText, Icon buttonIcon, int eventKey, HelpContext helpKey, ButtonType type, ActionSet.SafeAction action) {
        super(name, nameText, tooltipText, buttonIcon, eventKey, helpKey, type, action);
        mDefaultProperties = new ToolProperties(0, name, nameText, helpKey);
        // Only stored here; nothing reaches mDefaultProperties until loadProperties runs.
        tLoadedProperties = OVPreferences.getToolProperties(getUniqueID());
    }

    public DisplayListItemButtonSettings(String name, String nameText, String tooltipText, Icon buttonIcon, int eventKey, HelpContext helpKey, ButtonType type) {
        super(name, nameText, tooltipText, buttonIcon, eventKey, helpKey, type);
        mDefaultProperties = new ToolProperties(0, name, nameText, helpKey);
        // Only this constructor seeds the order entry with DisplayOrder.BLANK; the constructor
        // that takes an action leaves it unset.
        getProperties().setEntry(ToolProperties.ENTRY_KEY_ORDER, DisplayOrder.BLANK, false);
        tLoadedProperties = OVPreferences.getToolProperties(getUniqueID());
    }

    @Override
    public String getCreationFailedMessage() {
        // The display name is localized before it is substituted into the default_warning_message
        // text.
        return mResBundle.getString("default_warning_message", I18NString.getI18NString(getDisplayName()));
    }

    /**
     * Listeners attach to the default properties object, not to this settings object.
     */
    public void addObserver(Observer o) {
        mDefaultProperties.addObserver(o);
    }

    public void deleteObserver(Observer o) {
        mDefaultProperties.deleteObserver(o);
    }

    public void deleteObservers() {
        mDefaultProperties.deleteObservers();
    }

    @Override
    public ItemProperties getProperties() {
        return mDefaultProperties;
    }

    /**
     * Loads the properties read from the preferences when this object was created.
     */
    public void loadProperties() {
        // Applies the values held in tLoadedProperties since construction rather than reading the
        // preferences again.
        mDefaultProperties.loadProperties(tLoadedProperties);
    }
}
