/*
 * Holds the editable screw properties of a prosthesis, the screw type and the insertion order, on
 * top of ProsthesisProperties. A static block loads the screws resource bundle and builds the two
 * property keys with their localised labels. createEntries registers both keys after the inherited
 * entries, and the typed getters and setters then read and write values through those keys. Each
 * setter passes updateObserver straight to setEntry, so the caller decides whether observers hear
 * the change.
 */
package com.dranora.ortho.trauma.screws;

import com.dranora.archive.ObjectArchiveStream;
import com.dranora.env.typelists.ScrewType;
import com.dranora.gui.propertiesdialog.ItemProperties;
import com.dranora.gui.propertiesdialog.ItemPropertyParent;
import com.dranora.gui.propertiesdialog.PropertyKey;
import com.dranora.gui.propertiesdialog.types.ItemPropertyType;
import com.dranora.gui.propertiesdialog.types.ScrewInsertionOrderPropertyType;
import com.dranora.gui.propertiesdialog.types.ScrewTypePropertyType;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.help.context.HelpContext;
import com.dranora.ortho.manufacturer.ProsthesisProperties;

import java.io.IOException;

public class ScrewProsthesisProperties extends ProsthesisProperties {
    private static final OVResourceBundle mResBundle;

    public static final Integer UNSPECIFIED_ORDER = new Integer(0);

    public static final int SCREW_TYPE = 101;

    public static final PropertyKey ENTRY_KEY_TYPE;
    public static final PropertyKey ENTRY_KEY_INSERTION;

    static {
        mResBundle = OVResourceBundle.getBundle("com.dranora.ortho.trauma.screws.ResBundle");
        // The bundle is assigned first because both key labels are looked up in it; the type key
        // sits at ItemProperties.SCREW_TYPE_POS under the Screw_Type label.
        ENTRY_KEY_TYPE = new PropertyKey(
                "type_key",
                mResBundle.getString("Screw_Type"),
                ItemPropertyType.SCREWTYPE,
                ItemProperties.SCREW_TYPE_POS
        );

        // The insertion key uses the SCREWORDER property type and the fixed position 6003.
        ENTRY_KEY_INSERTION = new PropertyKey(
                "insertion_key",
                ScrewProsthesisProperties.mResBundle.getString("Screw_Insertion"),
                ItemPropertyType.SCREWORDER,
                6003
        );
    }

    public ScrewProsthesisProperties(
            String theName,
            String theDialogKey,
            HelpContext theHelpTopic,
            ItemPropertyParent thePropertyParent) {
        // Passes the fixed first argument 106 to the base constructor, followed by the caller's
        // name, dialog key, help topic and parent.
        super(106, theName, theDialogKey, theHelpTopic,
                thePropertyParent);
    }

    public ScrewProsthesisProperties() {
    }

    public void createEntries() {
        // Base entries come first, then both screw entries, each added with the flag true, so the
        // keys used by the getters and setters exist once this has run.
        super.createEntries();

        addEntry(ENTRY_KEY_TYPE, true);
        addEntry(ENTRY_KEY_INSERTION, true);
    }

    public ScrewType getScrewType() {
        return ScrewTypePropertyType.getValue(this, ENTRY_KEY_TYPE);
    }

    public void setScrewType(ScrewType theType, boolean updateObserver) {
        setEntry(ENTRY_KEY_TYPE, theType, updateObserver);
    }

    /**
     * Returns the order as a String, as produced by ScrewInsertionOrderPropertyType, while the
     * setters store an Integer or an Integer array.
     */
    public String getInsertionOrder() {
        return ScrewInsertionOrderPropertyType.getValue(this, ENTRY_KEY_INSERTION);
    }

    public void setInsertionOrder(int theOrder, boolean updateObserver) {
        setEntry(ENTRY_KEY_INSERTION, new Integer(theOrder), updateObserver);
    }

    public void setInsertionOrders(Integer[] theOrders, boolean updateObserver) {
        // Stores the whole array under the insertion key instead of a single boxed value.
        setEntry(ENTRY_KEY_INSERTION, theOrders, updateObserver);
    }

    public void saveObjectArchive(ObjectArchiveStream theOutputStream)
            throws IOException, ClassNotFoundException {
        // Writes this object as one complex archive record with class ID 10017.
        theOutputStream.writeComplexObject(
                this,
                10017
        );
    }

    public void restoreProperties() {
        super.restoreProperties();
    }
}
