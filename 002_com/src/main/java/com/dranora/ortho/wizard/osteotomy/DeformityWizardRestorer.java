/*
 * Turns an archive key into a new deformity wizard of the matching class so that its saved state
 * can be restored into it. DeformityWizard's archive metadata reports RESTORER_KEY as its factory
 * type and the wizard's own archive key as its ID, which links saved wizards to this switch. Nine
 * keys are mapped, including one veterinary wizard, and any other key throws.
 */
package com.dranora.ortho.wizard.osteotomy;

import com.dranora.display.api.Displayable;
import com.dranora.display.api.DisplayableRestorer;
import com.dranora.ortho.archive.DranoRaArchivable;
import com.dranora.orthovet.wizard.osteotomy.TPLOWizardVET;

public class DeformityWizardRestorer implements DisplayableRestorer {

    /**
     * DeformityWizard's metadata returns this constant as its factory type, so the two always
     * agree.
     */
    public static final int RESTORER_KEY = 25000;

    public DeformityWizardRestorer() {
    }

    public Displayable getDisplayableToRestoreInto(int archiveKey) {
        // The local is typed as DeformityWizard rather than Displayable, so every case must build
        // a DeformityWizard subclass to compile.
        DeformityWizard blank;
        switch (archiveKey) {
            case DranoRaArchivable.DEFORMITY_WIZ_BLOUNTS_ARC:
                blank = new BlountsDiseaseWizard();
                break;
            case DranoRaArchivable.DEFORMITY_WIZ_FULL_LEG_MAD_ARC:
                blank = new FullLegMADWizard();
                break;
            case DranoRaArchivable.DEFORMITY_WIZ_FULL_LEG_MOT_ARC:
                blank = new FullLegMOTWizard();
                break;
            case DranoRaArchivable.DEFORMITY_WIZ_OSTEOTOMY_OPEN_ARC:
                blank = new OsteotomyOpenWizard();
                break;
            case DranoRaArchivable.DEFORMITY_WIZ_OSTEOTOMY_POS_ARC:
                blank = new OsteotomyPositionWizard();
                break;
            case DranoRaArchivable.DEFORMITY_WIZ_OSTEOTOMY_ARC:
                blank = new OsteotomyWizard();
                break;
            case DranoRaArchivable.DEFORMITY_WIZ_TAYLOR_FRAME_RING_ARC:
                blank = new TaylorSpatialFrameRING();
                break;
            case DranoRaArchivable.DEFORMITY_WIZ_TAYLOR_FRAME_TAB_ARC:
                blank = new TaylorSpatialFrameTAB();
                break;
            // The veterinary TPLO wizard comes from another package but shares this switch; this
            // key yields a new TPLOWizardVET.
            case DranoRaArchivable.VET_DEFORMITY_WIZ_TPLO_ARC:
                blank = new TPLOWizardVET();
                break;
            // An unmatched key never comes back as null; the exception names the key so the
            // failing archive entry can be found.
            default:
                throw new UnsupportedOperationException("Unable to find a Deformity Wizard " +
                        "to restore with the Key: " + archiveKey);
        }

        return blank;
    }
}
