/*
 * Holds the properties shared by every prosthesis: display order, colour and orientation.
 * createEntries registers those three keys, and restoreToAction rebuilds the ID, names and help
 * context from a restored Prosthesis's type container. getColour and getColor read the colour
 * entry for the ColourProvider API, falling back to the templating preference colour.
 */
package com.dranora.ortho.manufacturer;

import com.pellarix.common.env.MTLDisposable;
import com.dranora.archive.ObjectArchiveStream;
import com.dranora.display.model.colour.ColourProvider;
import com.dranora.env.typelists.Colour;
import com.dranora.gui.propertiesdialog.ItemProperties;
import com.dranora.gui.propertiesdialog.ItemPropertyParent;
import com.dranora.gui.propertiesdialog.PropertyKey;
import com.dranora.gui.propertiesdialog.types.ColourPropertyType;
import com.dranora.gui.propertiesdialog.types.ItemPropertyType;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.help.context.HelpContext;
import com.dranora.ortho.preferences.OVPrefColourProvider;
import com.dranora.ortho.prosthesis.prosthesistype.ProsthesisTypeContainer;

import java.awt.Color;
import java.io.IOException;

/**
 * Properties collection used to store information that is general to all types of prostheses.
 */
public class ProsthesisProperties extends ItemProperties implements ColourProvider, MTLDisposable {

    /** Resource bundle for the property labels. */
    private static final OVResourceBundle mResBundle =
            OVResourceBundle.getBundle("com.dranora.ortho.manufacturer.ResBundle");

    /** Property key for display order */
    public static final PropertyKey ENTRY_KEY_ORDER = new PropertyKey("order_key",
            mResBundle.getString("order_label"), ItemPropertyType.DISPLAY_ORDER, 9991);

    /** Property key for prosthesis colour. */
    public static final PropertyKey ENTRY_KEY_COLOR = new PropertyKey("colour_key",
            mResBundle.getString("colour_label"), ItemPropertyType.COLOR, ItemProperties.PROSTHESIS_COLOR_POS);

    /** Property key for prosthesis orientation. */
    public static final PropertyKey ENTRY_KEY_ORIENTATION = new PropertyKey("orientation_key",
            mResBundle.getString("orientation_label"), ItemPropertyType.ORIENTATION, ItemProperties.TRAUMA_ORIENTATION_POS);

    /**
     * Fixes the property ID at 101, the same ID that restoreToAction sets again after a restore.
     */
    public ProsthesisProperties(String name, String i18nName, HelpContext helpContext, ItemPropertyParent prosthesis) {
        this(101, name, i18nName, helpContext, prosthesis);
    }

    protected ProsthesisProperties(int id, String name, String i18nName, HelpContext helpContext,
                                   ItemPropertyParent parent) {
        super(id, name, i18nName, helpContext, parent);
    }

    public ProsthesisProperties() {
    }

    @Override
    public void createEntries() {
        addEntry(ENTRY_KEY_ORDER, true);
        addEntry(ENTRY_KEY_COLOR, true);
        addEntry(ENTRY_KEY_ORIENTATION, true);
    }

    public void saveObjectArchive(ObjectArchiveStream save) throws IOException, ClassNotFoundException {
        save.writeComplexObject(this, PROPERTIES_PROSTHESIS_ARC);
    }

    /**
     * The base restore runs first. Only a Prosthesis argument then has its ID reset to 101 and its
     * name, internationalised name and help context (for ID 101) reloaded from its type container;
     * any other object gets the base restore alone.
     */
    @Override
    public void restoreToAction(Object obj) {
        super.restoreToAction(obj);

        if (obj instanceof Prosthesis) {
            Prosthesis p = (Prosthesis) obj;
            ProsthesisTypeContainer ptc = p.getProsthesisTypeContainer();
            setID(101);
            restoreProperties(ptc.getProsthesisType().getKey(),
                    ptc.getProsthesisTypeI18N(), ptc.getHelpContext(101));
        }
    }

    /**
     * Deliberately empty, so the no-argument restore does nothing here; the three-argument
     * restoreProperties called from restoreToAction is a separate overload.
     */
    @Override
    public void restoreProperties() {
        // NOP
    }

    public void notifyAfterRestore() {
        notifyObservers();
    }

    /**
     * Returns Colour.NaC when the colour entry has no value, so callers can tell "not set" apart
     * from an explicit Colour.DEFAULT.
     */
    public Colour getColour() {
        Colour c = Colour.NaC;

        if (isValueSet(ENTRY_KEY_COLOR)) {
            c = ColourPropertyType.getValue(this, ENTRY_KEY_COLOR);
        }

        return c;
    }

    /**
     * Implementation of the ColourProvider API.
     * If a project colour isn't set, this should return the default templating colour.
     */
    public Color getColor() {
        // The templating preference colour is the default. It is kept when getColour gives NaC
        // (unset) or DEFAULT, for example a fresh properties object. Any other Colour is replaced
        // by that Colour's own AWT Color.
        Color value = OVPrefColourProvider.TEMPLATING.getColor();
        Colour col = getColour();
        if (col != Colour.NaC && col != Colour.DEFAULT) {
            value = getColour().getColor();
        }

        return value;
    }
}
