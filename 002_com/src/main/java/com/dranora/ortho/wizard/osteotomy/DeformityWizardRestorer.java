package com.dranora.ortho.wizard.osteotomy;

import com.dranora.display.api.Displayable;
import com.dranora.display.api.DisplayableRestorer;
import com.dranora.orthovet.wizard.osteotomy.TPLOWizardVET;

public class DeformityWizardRestorer implements DisplayableRestorer {

    /**
     * Named as the factory type in DeformityWizard's archive meta data. Wizard keys 25001 to 25009
     * follow it.
     */
    public static final int RESTORER_KEY = 25000;

    public DeformityWizardRestorer() {
    }

    /**
     * Each call returns a new, empty wizard for the key. An unknown key throws instead of
     * returning null.
     */
    public Displayable getDisplayableToRestoreInto(int archiveKey) {
        DeformityWizard blank;
        switch (archiveKey) {
            case 25001:
                blank = new BlountsDiseaseWizard();
                break;
            case 25002:
                blank = new FullLegMADWizard();
                break;
            case 25003:
                blank = new FullLegMOTWizard();
                break;
            case 25004:
                blank = new OsteotomyOpenWizard();
                break;
            case 25005:
                blank = new OsteotomyPositionWizard();
                break;
            case 25006:
                blank = new OsteotomyWizard();
                break;
            case 25007:
                blank = new TaylorSpatialFrameRING();
                break;
            case 25008:
                blank = new TaylorSpatialFrameTAB();
                break;
            case 25009:
                blank = new TPLOWizardVET();
                break;
            default:
                throw new UnsupportedOperationException("Unable to find a Deformity Wizard " +
                        "to restore with the Key: " + archiveKey);
        }

        return blank;
    }
}
