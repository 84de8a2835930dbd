package com.dranora.ortho.overlay.widget;

import com.dranora.archive.ObjectArchiveStream;
import com.dranora.gui.propertiesdialog.ItemProperties;
import com.dranora.ortho.help.Help;
import com.dranora.ortho.help.context.HelpContext;

import java.io.IOException;

/**
 * Properties for Widget objects.
 */
public class WidgetProperties extends ItemProperties {

    /**
     * Constructs a WidgetProperties.
     *
     * @param className   The id of the properties.
     * @param shortName   The objects short name.
     * @param i18nName    The objects full name.
     * @param helpContext The help context.
     */
    public WidgetProperties(int className, String shortName, String i18nName, HelpContext helpContext) {
        // className is an int id, not a Java class name.
        super(className, shortName, i18nName, helpContext);
    }

    /**
     * Constructs a WidgetProperties without a help context.
     *
     * @param className The id of the properties.
     * @param shortName The objects short name.
     * @param i18nName  The objects full name.
     */
    public WidgetProperties(int className, String shortName, String i18nName) {
        // Help.NONE is used when no help context is given.
        this(className, shortName, i18nName, Help.NONE);
    }

    /**
     * Create the entries map for the overlay, entries are retrieved internally
     * or externally using the key (identifier) against the underlying map, hence
     * we should build keys (with high certainty of uniqueness), consuming classes should
     * use the keys created here, rather than supplying their own
     */
    @Override
    public void createEntries() {
        // The base entries are made first, and the lock entry is then set on top of them.
        super.createEntries();

        // Every widget starts unlocked. BasicWidget.isLocked reads this entry through
        // BooleanPropertyType, so the stored text must be a boolean value.
        setEntry(ENTRY_KEY_LOCK, "false", false);
    }

    /**
     * Save/Load archive support.
     *
     * @param save save-load-ordered output
     */
    public void saveObjectArchive(ObjectArchiveStream save) throws IOException, ClassNotFoundException {
        // The whole object is written as one complex object under the number 10022.
        save.writeComplexObject(this, PROPERTIES_WIDGET_ARC);
    }
}
