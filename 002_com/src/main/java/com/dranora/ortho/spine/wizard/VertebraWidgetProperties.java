/*
 * Holds the editable properties of a vertebra widget. createEntries adds an editable vertebra ID
 * entry that starts as NOT_SET, and saveObjectArchive writes the object under the vertebra widget
 * archive tag.
 */
package com.dranora.ortho.spine.wizard;

import com.dranora.archive.ObjectArchiveStream;
import com.dranora.env.typelists.VertebraID;
import com.dranora.gui.propertiesdialog.ItemProperties;
import com.dranora.gui.propertiesdialog.PropertyKey;
import com.dranora.gui.propertiesdialog.types.ItemPropertyType;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.overlay.widget.WidgetProperties;

import java.io.IOException;

public class VertebraWidgetProperties extends WidgetProperties {

    /**
     * The resource bundle is loaded once with the class; the key labels below read from it.
     */
    private static final OVResourceBundle mResBundle = OVResourceBundle.getBundle("com.dranora.ortho.spine.wizard.ResBundle");
    /**
     * The VertebraID object for this VertebraWidget
     */
    public static final PropertyKey ENTRY_KEY_VERTEBRA_ID = new PropertyKey("vertebra_id_key", mResBundle.getString("vertebra_label"), ItemPropertyType.VERTEBRA_ID, ItemProperties.VERTEBRA_ID_POS);
    /**
     * Shares its type and position with the ID key, but createEntries adds only the ID entry.
     */
    public static final PropertyKey ENTRY_KEY_VERTEBRA_MEASURE = new PropertyKey("vertebra_measure_key", mResBundle.getString("vertebra_measure"), ItemPropertyType.VERTEBRA_ID, ItemProperties.VERTEBRA_ID_POS);

    public VertebraWidgetProperties() {
        // Passes 111 and the widget name and label to WidgetProperties.
        super(111, "VertebraWidget", mResBundle.getString("VertebraWidget"));
    }

    @Override
    public void createEntries() {
        super.createEntries();
        /*
        * Create the editable vertebra id item property entry
         */
        addEntry(ENTRY_KEY_VERTEBRA_ID, true);
        // Every new vertebra widget starts unassigned until a vertebra is chosen or set.
        setEntry(ENTRY_KEY_VERTEBRA_ID, VertebraID.NOT_SET, false);
    }

    /**
     * Saves this object to the archive.
     *
     * @param save The object archive stream.
     * @throws IOException
     * @throws ClassNotFoundException
     */
    @Override
    public void saveObjectArchive(ObjectArchiveStream save) throws IOException, ClassNotFoundException {
        // The whole object is written as one complex object under PROPERTIES_VERTEBRA_WIDGET_ARC.
        save.writeComplexObject(this, PROPERTIES_VERTEBRA_WIDGET_ARC);
    }


}
