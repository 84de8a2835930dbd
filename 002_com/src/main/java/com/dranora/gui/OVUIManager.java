/*
 * Installs the application's colours, fonts, borders and option-pane button labels into the Swing
 * UIDefaults table, and reads fonts and colours back with fallbacks. updateUIDefaults caches the
 * shared table through getUIDefaults, then runs each setter in turn, and every setter writes into
 * that same cached object. Order matters in one place: setBorderDefaults reads "Table.gridColor",
 * which setColourDefaults writes, so colours must be set before borders. getFont and getColor
 * return the table's entry for a key, or the caller's default when there is none of that type.
 */
package com.dranora.gui;

import com.dranora.ortho.env.lang.OVResourceBundle;

import java.awt.Color;
import java.awt.Font;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.UIDefaults;
import javax.swing.UIManager;

/**
 * Static Class to Set UI Manager Properties
 * 
 */
public abstract class OVUIManager {

    private static final OVResourceBundle mImgBundle =
        OVResourceBundle.getImageBundle("com.dranora.gui.ResImages");

    /**
     * Supplies the localised option-pane button texts; its "Yes", "OK", "No" and "Cancel" keys are
     * looked up each time setStringDefaults runs.
     */
    private static final OVResourceBundle mResBundle =
        OVResourceBundle.getBundle("com.dranora.gui.ResBundle");

    /**
     * Null until the first getUIDefaults call; from then on every setter and getter works on this
     * one cached table.
     */
    private static UIDefaults mUIDefaults = null;

    public static void updateUIDefaults() {
        // make sure the UI defaults are initialised
        getUIDefaults();
        setColourDefaults();
        setFontDefaults();
        setCursorDefaults();
        setIconDefaults();
        // Must stay after setColourDefaults, because the header cell border takes its colour from
        // the "Table.gridColor" entry that step writes.
        setBorderDefaults();
        setStringDefaults();
    }

    /**
     * Returns the font stored under uiKey, or defaultFont when the key is absent or holds
     * something other than a Font; for example, after setFontDefaults, getFont("Label.font", f)
     * yields the standard bold font instead of f.
     */
    public static Font getFont(String uiKey, Font defaultFont) {
        Font uiFont = getUIDefaults().getFont(uiKey);
        if (uiFont != null) {
            defaultFont = uiFont;
        }
        return defaultFont;
    }

    /**
     * Same fallback rule as getFont; for example, after setColourDefaults,
     * getColor("Table.gridColor", Color.GRAY) yields the paler DranoRa colour rather than gray.
     */
    public static Color getColor(String uiKey, Color defaultColor) {
        Color uiColor = getUIDefaults().getColor(uiKey);
        if (uiColor != null) {
            defaultColor = uiColor;
        }
        return defaultColor;
    }

    /**
     * Package-private so other classes in this package share the same cached table; only the first
     * call reaches UIManager.
     */
    static UIDefaults getUIDefaults() {
        if (mUIDefaults == null) {
            mUIDefaults = UIManager.getDefaults();
        }
        return mUIDefaults;
    }

    /**
     * Most components get the factory background and foreground pair; selection, focus, header,
     * grid and split-pane keys instead use the DranoRa colour or paler variants of it, with the
     * level argument to paler interpreted by OVColorFactory.
     */
    static void setColourDefaults() {
        UIDefaults uiDefaults = getUIDefaults();

        uiDefaults.put("Label.background", OVColorFactory.getBackgroundColor());
        uiDefaults.put("Label.foreground", OVColorFactory.getForegroundColor());

        uiDefaults.put("Button.background", OVColorFactory.getBackgroundColor());
        uiDefaults.put("Button.highlight", OVColorFactory.getDranoRaLighterColor());

        uiDefaults.put("Menu.background", OVColorFactory.getBackgroundColor());
        uiDefaults.put("Menu.foreground", OVColorFactory.getForegroundColor());
        uiDefaults.put("MenuItem.background", OVColorFactory.getBackgroundColor());
        uiDefaults.put("MenuItem.foreground", OVColorFactory.getForegroundColor());
        uiDefaults.put("MenuItem.disabledForeground", OVColorFactory.getDisabledColor());

        uiDefaults.put("TabbedPane.background", OVColorFactory.getBackgroundColor());
        uiDefaults.put("TabbedPane.foreground", OVColorFactory.getForegroundColor());

        uiDefaults.put("RadioButton.background", OVColorFactory.getBackgroundColor());
        uiDefaults.put("RadioButton.foreground", OVColorFactory.getForegroundColor());

        uiDefaults.put("CheckBox.background", OVColorFactory.getBackgroundColor());
        uiDefaults.put("CheckBox.foreground", OVColorFactory.getForegroundColor());

        uiDefaults.put("ToolBar.background", OVColorFactory.getBackgroundColor());
        uiDefaults.put("ToolBar.foreground", OVColorFactory.getForegroundColor());

        uiDefaults.put("TitledBorder.background", OVColorFactory.getBackgroundColor());
        uiDefaults.put("TitledBorder.foreground", OVColorFactory.getForegroundColor());

        uiDefaults.put("TextField.background", OVColorFactory.getBackgroundColor());
        uiDefaults.put("TextField.foreground", OVColorFactory.getForegroundColor());
        // Selected text is drawn in the background colour so it reads against the paler DranoRa
        // selection fill set on the next key.
        uiDefaults.put("TextField.selectionForeground", OVColorFactory
            .getBackgroundColor());
        uiDefaults.put("TextField.selectionBackground", OVColorFactory
            .paler(OVColorFactory.getDranoRaColor()));

        uiDefaults.put("TextArea.background", OVColorFactory.getBackgroundColor());
        uiDefaults.put("TextArea.foreground", OVColorFactory.getForegroundColor());

        uiDefaults.put("ComboBox.background", OVColorFactory.getBackgroundColor());
        uiDefaults.put("ComboBox.foreground", OVColorFactory.getForegroundColor());
        uiDefaults.put("ComboBox.selectionBackground", OVColorFactory
            .getDranoRaColor());
        uiDefaults.put("ComboBox.selectionForeground", OVColorFactory
            .getBackgroundColor());

        uiDefaults.put("Panel.background", OVColorFactory.getBackgroundColor());
        uiDefaults.put("Panel.foreground", OVColorFactory.getForegroundColor());

        uiDefaults.put("ScrollPane.background", OVColorFactory.getBackgroundColor());
        uiDefaults.put("ScrollPane.foreground", OVColorFactory.getForegroundColor());

        uiDefaults.put("Table.background", OVColorFactory.getBackgroundColor());
        uiDefaults.put("Table.foreground", OVColorFactory.getForegroundColor());
        // Alternate table rows use a paler form of the foreground colour, so striping stays tied
        // to whatever foreground the factory returns.
        uiDefaults.put("Table.alternateBackground", OVColorFactory.paler(OVColorFactory
            .getForegroundColor(), 4));
        uiDefaults.put("Table.selectionForeground", OVColorFactory.getBackgroundColor());
        uiDefaults.put("Table.selectionBackground", OVColorFactory.paler(OVColorFactory
            .getDranoRaColor(), 0));
        uiDefaults.put("Table.focusCellForeground", OVColorFactory.getBackgroundColor());
        // The focused cell uses the same scheme as combo box selection: background-coloured text
        // on the full DranoRa colour.
        uiDefaults.put("Table.focusCellBackground", 
                       OVColorFactory.getDranoRaColor());
        // setBorderDefaults reads this entry back, so changing the grid colour also changes the
        // divider between table header cells.
        uiDefaults.put("Table.gridColor", OVColorFactory.paler(OVColorFactory
            .getDranoRaColor(), 2));

        uiDefaults.put("TableHeader.background", OVColorFactory.paler(OVColorFactory
            .getDranoRaColor(), 3));
        uiDefaults.put("TableHeader.foreground", OVColorFactory.paler(OVColorFactory
            .getForegroundColor(), 1));

        uiDefaults.put("List.background", OVColorFactory.getBackgroundColor());
        uiDefaults.put("List.foreground", OVColorFactory.getForegroundColor());

        uiDefaults.put("Dialog.background", OVColorFactory.getBackgroundColor());
        uiDefaults.put("Dialog.foreground", OVColorFactory.getForegroundColor());

        uiDefaults.put("Window.background", OVColorFactory.getBackgroundColor());
        uiDefaults.put("Window.foreground", OVColorFactory.getForegroundColor());

        uiDefaults.put("ToolTip.background", OVColorFactory
            .getTooltipBackgroundColor());
        uiDefaults.put("ToolTip.foreground", OVColorFactory.getForegroundColor());

        uiDefaults.put("Viewport.background", OVColorFactory.getBackgroundColor());

        uiDefaults.put("ProgressBar.foreground", OVColorFactory
            .getDranoRaLighterColor());

        uiDefaults.put("OptionPane.background", OVColorFactory.getBackgroundColor());

        // All four split-pane keys use the DranoRa colour at a paler level, giving the divider a
        // single tinted look.
        uiDefaults.put("SplitPane.background", OVColorFactory.paler(OVColorFactory
            .getDranoRaColor(), 3));
        uiDefaults.put("SplitPane.highlight", OVColorFactory.paler(OVColorFactory
            .getDranoRaColor(), 4));
        uiDefaults.put("SplitPane.shadow", OVColorFactory.paler(OVColorFactory
            .getDranoRaColor(), 3));
        uiDefaults.put("SplitPane.foreground", OVColorFactory.paler(OVColorFactory
            .getDranoRaColor(), 3));
    }

    /**
     * Public, unlike the other setters, so fonts can be reapplied on their own; each key gets a
     * constant from OVFontFactory, with bold for labels and table headers, medium bold for titled
     * borders, the big font for tabs and a separate font for tooltips.
     */
    public static void setFontDefaults() {
        UIDefaults uiDefaults = getUIDefaults();

        uiDefaults.put("Label.font", OVFontFactory.STANDARD_BOLD_FONT.getFont());
        uiDefaults.put("Button.font", OVFontFactory.STANDARD_FONT.getFont());
        uiDefaults.put("MenuBar.font", OVFontFactory.STANDARD_FONT.getFont());
        uiDefaults.put("Menu.font", OVFontFactory.STANDARD_FONT.getFont());
        uiDefaults.put("MenuItem.font", OVFontFactory.STANDARD_FONT.getFont());
        uiDefaults.put("CheckBox.font", OVFontFactory.STANDARD_FONT.getFont());
        uiDefaults.put("RadioButton.font", OVFontFactory.STANDARD_FONT.getFont());
        uiDefaults.put("TitledBorder.font", OVFontFactory.MEDIUM_BOLD_FONT.getFont());
        uiDefaults.put("TextField.font", OVFontFactory.STANDARD_FONT.getFont());
        uiDefaults.put("TextArea.font", OVFontFactory.STANDARD_FONT.getFont());
        uiDefaults.put("ComboBox.font", OVFontFactory.STANDARD_FONT.getFont());
        uiDefaults.put("List.font", OVFontFactory.STANDARD_FONT.getFont());
        uiDefaults.put("TabbedPane.font", OVFontFactory.BIG_FONT.getFont());
        uiDefaults.put("Dialog.font", OVFontFactory.STANDARD_FONT.getFont());
        uiDefaults.put("ToolTip.font", OVFontFactory.TOOLTIP_FONT.getFont());

        uiDefaults.put("TableHeader.font", OVFontFactory.STANDARD_BOLD_FONT.getFont());
        uiDefaults.put("Table.font", OVFontFactory.STANDARD_FONT.getFont());
    }

    static void setIconDefaults() {
    }

    static void setCursorDefaults() {
    }

    static void setBorderDefaults() {
        UIDefaults uiDefaults = getUIDefaults();

        // A one-pixel line on the right edge only, in the table grid colour, so header cells are
        // divided like the grid columns below them; it uses whatever "Table.gridColor" holds at
        // call time.
        uiDefaults.put("TableHeader.cellBorder", BorderFactory.createMatteBorder(0, 0,
            0, 1, uiDefaults.getColor("Table.gridColor")));

        // Table scroll panes get the shared line border from OVBorderFactory.
        uiDefaults.put("Table.scrollPaneBorder", OVBorderFactory.createLineBorder());
    }

    /**
     * Replaces the JOptionPane button labels with strings from mResBundle, so dialogs show the
     * bundle's wording instead of the look and feel's.
     */
    private static void setStringDefaults() {
        UIDefaults uiDefaults = getUIDefaults();
        uiDefaults.put("OptionPane.yesButtonText", mResBundle.getString("Yes"));
        uiDefaults.put("OptionPane.okButtonText", mResBundle.getString("OK"));
        uiDefaults.put("OptionPane.noButtonText", mResBundle.getString("No"));
        uiDefaults.put("OptionPane.cancelButtonText", mResBundle.getString("Cancel"));
    }

    /**
     * Resolves imagePath with Class.getResource relative to this class, and stores an ImageIcon
     * under uiKey only when the resource is found; otherwise the existing entry is left as it was.
     */
    private static void setIcon(UIDefaults uiDefaults, String uiKey, String imagePath) {
        Icon icon = null;

        URL normalURL = OVUIManager.class.getResource(imagePath);
        if (normalURL != null) {
            icon = new ImageIcon(normalURL);
            if (icon != null) {
                uiDefaults.put(uiKey, icon);
            }
        }
    }
}
