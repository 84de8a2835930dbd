package com.dranora.ortho.wizard.osteotomy;

import com.dranora.archive.ObjectArchiveStream;
import com.dranora.gui.propertiesdialog.ItemProperties;
import com.dranora.gui.propertiesdialog.ItemPropertyParent;
import com.dranora.gui.propertiesdialog.PropertyKey;
import com.dranora.gui.propertiesdialog.types.ItemPropertyType;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.wizard.Wizard;
import com.dranora.ortho.wizard.WizardProperties;

import java.io.IOException;

/**
 * Properties display for a deformity planner.
 */
public class DeformityPlannerProperties extends WizardProperties {
    /**
     * The bundle is loaded when the class loads, so the entry label below is resolved once.
     */
    private static final OVResourceBundle mResBundle = OVResourceBundle.getBundle("com.dranora." +
            "ortho.wizard.osteotomy.ResBundle");
    /**
     * The cut entry key to add cuts
     */
    public static final PropertyKey ENTRY_KEY_ADD_CUT = new PropertyKey("Add_cut_key", mResBundle.getString("Add_cut"),
            ItemPropertyType.CUT_TYPE_ACTION, ItemProperties.DEFORMITY_ADD_CUT_POS);


    /**
     * Constructor for DeformityPlannerProperties.
     * @param item the Wizard to be put into the dialog.
     */
    public DeformityPlannerProperties(AbstractDeformityPlanner item) {
        super(107, item);
    }

    //no-arg constructor
    public DeformityPlannerProperties(){ };

    @Override
    public void createEntries() {
        // The add-cut entry is added after the base entries.
        super.createEntries();
        addEntry(ENTRY_KEY_ADD_CUT, true);
    }

    @Override
    public void saveObjectArchive(ObjectArchiveStream save) throws IOException, ClassNotFoundException {
        // The whole properties object is written as one complex object under key 10018.
        save.writeComplexObject(this, PROPERTIES_DEFORMITY_PLANNERS_ARC);
    }

    /** Restores the wizard's name, display name and help context
     * before restoring the remaining properties */
    @Override
    public void restoreProperties() {
        ItemPropertyParent propertyParent = getPropertyParent();
        // The name, display name and help context come only from a Wizard parent. Otherwise only
        // the base restore runs.
        if (propertyParent != null && propertyParent instanceof Wizard) {
            Wizard wizard = (Wizard) propertyParent;
            restoreProperties(wizard.toString(), wizard.getDisplayName(), wizard.getHelpContext());
        }
        super.restoreProperties();
    }


}
