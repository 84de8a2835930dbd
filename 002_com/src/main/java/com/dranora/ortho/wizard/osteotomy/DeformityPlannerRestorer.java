/*
 * Turns an archive key into a new deformity planner of the matching class, so that a restore can
 * fill it with saved state. One switch maps eight planner classes from this package and one
 * veterinary TPLO planner, and any other key throws.
 */
package com.dranora.ortho.wizard.osteotomy;

import com.dranora.display.api.Displayable;
import com.dranora.display.api.DisplayableRestorer;
import com.dranora.ortho.archive.DranoRaArchivable;
import com.dranora.orthovet.wizard.osteotomy.TploDeformityPlannerVET;

public class DeformityPlannerRestorer implements DisplayableRestorer {

    /**
     * Public constant naming this restorer; it differs from the 25000 used by
     * DeformityWizardRestorer.
     */
    public static final int RESTORER_KEY = 24000;

    public DeformityPlannerRestorer() {
    }

    /**
     * Each call builds a fresh instance through the no-argument constructor and never hands out a
     * shared one. For example, DEFORMITY_PLAN_TIBIA_ML_ARC yields a new TibiaMLDeformityPlanner.
     */
    public Displayable getDisplayableToRestoreInto(int archiveKey) {
        Displayable blank;
        switch (archiveKey) {
            case DranoRaArchivable.DEFORMITY_PLAN_FEMUR_AP_ARC:
                blank = new FemurAPDeformityPlanner();
                break;
            case DranoRaArchivable.DEFORMITY_PLAN_FEMUR_ML_ARC:
                blank = new FemurMLDeformityPlanner();
                break;
            case DranoRaArchivable.DEFORMITY_PLAN_FULL_LEG_AP_ARC:
                blank = new FullLegAPDeformityPlanner();
                break;
            case DranoRaArchivable.DEFORMITY_PLAN_FULL_LEG_ML_ARC:
                blank = new FullLegMLDeformityPlanner();
                break;
            case DranoRaArchivable.DEFORMITY_PLAN_GENERAL_AP_ARC:
                blank = new GeneralAPDeformityPlanner();
                break;
            case DranoRaArchivable.DEFORMITY_PLAN_GENERAL_ML_ARC:
                blank = new GeneralMLDeformityPlanner();
                break;
            case DranoRaArchivable.DEFORMITY_PLAN_TIBIA_AP_ARC:
                blank = new TibiaAPDeformityPlanner();
                break;
            case DranoRaArchivable.DEFORMITY_PLAN_TIBIA_ML_ARC:
                blank = new TibiaMLDeformityPlanner();
                break;
            // The veterinary TPLO planner lives in another package but is restored through this
            // same switch.
            case DranoRaArchivable.VET_DEFORMITY_PLAN_TPLO_ARC:
                blank = new TploDeformityPlannerVET();
                break;
            // An unknown key never comes back as null; the message carries the key so the bad
            // archive entry can be traced.
            default:
                throw new UnsupportedOperationException("Unable to find a DeformityPlanner " +
                        "to restore with the Key: " + archiveKey);
        }

        return blank;
    }
}
