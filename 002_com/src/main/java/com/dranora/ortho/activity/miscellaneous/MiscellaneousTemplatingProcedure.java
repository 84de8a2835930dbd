/*
 * Holds the defaults shared by the miscellaneous procedures: all species, all body areas, all life
 * stages, central default laterality and a default projection of 1. It only forwards the name,
 * display text, tooltip and icon strings to the parent constructor. Subclasses in this package
 * replace body areas or life stages where they need to narrow them.
 */
package com.dranora.ortho.activity.miscellaneous;

import com.dranora.env.typelists.BodyArea;
import com.dranora.env.typelists.LifeStage;
import com.dranora.env.typelists.ProcedureLaterality;
import com.dranora.env.typelists.Species;
import com.dranora.ortho.activity.Procedure;

@SuppressWarnings("AbstractClassWithoutAbstractMethods")
abstract class MiscellaneousTemplatingProcedure extends Procedure {

    /**
     * This is package-private, so only subclasses in this package can construct through it.
     */
    MiscellaneousTemplatingProcedure(String name, String displayName, String toolTip, String leftIcon, String rightIcon) {
        super(name, displayName, toolTip, leftIcon, rightIcon);
    }

    @Override
    public Species[] getAppropriateSpecies() {
        return Species.ALL.getSingletonArray();
    }

    @Override
    public BodyArea[] getAppropriateBodyAreas() {
        // The hip and spine subclasses override this default.
        return BodyArea.ALL.getSingletonArray();
    }

    @Override
    public LifeStage[] getAppropriateLifeStages() {
        return LifeStage.ALL.getSingletonArray();
    }

    @Override
    public ProcedureLaterality getDefaultLaterality() {
        return ProcedureLaterality.CENTRAL;
    }

    @Override
    public int getDefaultXrayProjection() {
        return 1;
    }
}
