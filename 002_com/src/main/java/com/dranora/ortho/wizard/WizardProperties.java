/*
 * Builds the property record for a Wizard from its toString text, display name and help context,
 * and on restore reloads those three values from the parent Wizard before letting the superclass
 * finish.
 */
package com.dranora.ortho.wizard;

import com.dranora.archive.ObjectArchiveStream;
import com.dranora.gui.propertiesdialog.ItemProperties;
import com.dranora.gui.propertiesdialog.ItemPropertyParent;
import com.dranora.ortho.overlay.DisplayListItemProperties;

import java.io.IOException;

public class WizardProperties extends DisplayListItemProperties {


    public WizardProperties(Wizard wizard) {
        // The fixed id 105 applies when the caller gives none.
        this(105, wizard);
    }

    public WizardProperties(int id, Wizard wizard) {
        super(id, wizard.toString(), wizard.getDisplayName(), wizard.getHelpContext(), wizard);
    }

    public WizardProperties(ItemProperties displayableProperties, Wizard wizard) {
        super(displayableProperties, wizard);
    }

    public WizardProperties() {
    }

    public void saveObjectArchive(ObjectArchiveStream save) throws IOException, ClassNotFoundException {
        save.writeComplexObject(this, PROPERTIES_WIZARD_ARC);
    }

    @Override
    public void restoreProperties() {
        ItemPropertyParent parent = getPropertyParent();
        if (parent != null && parent instanceof Wizard) {
            Wizard display = (Wizard) parent;
            restoreProperties(display.toString(), display.getDisplayName(), display.getHelpContext());
        }
        // Runs whether or not the parent is a Wizard, so the superclass restore is never skipped;
        // the Wizard values are applied first.
        super.restoreProperties();
    }
}
