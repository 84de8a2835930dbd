package com.dranora.ortho.wizard.osteotomy;

import com.dranora.display.api.Displayable;
import com.dranora.display.api.DisplayableRestorer;
import com.dranora.orthovet.wizard.osteotomy.TploDeformityPlannerVET;

/**
 * Creates empty planners for archive restoration. Planner keys 24001 to 24009 follow RESTORER_KEY.
 */
public class DeformityPlannerRestorer implements DisplayableRestorer {

    public static final int RESTORER_KEY = 24000;

    public DeformityPlannerRestorer() {
    }

    /**
     * Each call returns a new, empty planner for the key. An unknown key throws instead of
     * returning null.
     */
    public Displayable getDisplayableToRestoreInto(int archiveKey) {
        Displayable blank;
        switch (archiveKey) {
            case 24001:
                blank = new FemurAPDeformityPlanner();
                break;
            case 24002:
                blank = new FemurMLDeformityPlanner();
                break;
            case 24003:
                blank = new FullLegAPDeformityPlanner();
                break;
            case 24004:
                blank = new FullLegMLDeformityPlanner();
                break;
            case 24005:
                blank = new GeneralAPDeformityPlanner();
                break;
            case 24006:
                blank = new GeneralMLDeformityPlanner();
                break;
            case 24007:
                blank = new TibiaAPDeformityPlanner();
                break;
            case 24008:
                blank = new TibiaMLDeformityPlanner();
                break;
            case 24009:
                blank = new TploDeformityPlannerVET();
                break;
            default:
                throw new UnsupportedOperationException("Unable to find a DeformityPlanner " +
                        "to restore with the Key: " + archiveKey);
        }

        return blank;
    }
}
