/*
 * Abstract base for the limb-deformity procedures: it fixes the procedure type to DEFORMITY, ties
 * availability to the current series and disallows ipsilateral use, leaving the rest to
 * subclasses.
 */
package com.dranora.ortho.activity.deformity;

import com.dranora.env.typelists.ProcedureType;
import com.dranora.ortho.activity.Procedure;
import com.dranora.ortho.series.Series;

public abstract class DeformityProcedure extends Procedure {

    protected DeformityProcedure(String name, String displayName, String toolTip,
                                 final String leftIcon, final String rightIcon) {
        super(name, displayName, toolTip, leftIcon, rightIcon);
    }

    @Override
    public ProcedureType[] getAppropriateProcedureTypes() {
        return ProcedureType.DEFORMITY.getSingletonArray();
    }

    @Override
    public boolean isActive() {
        // Evaluated on every call, so the answer follows whichever series is current at that
        // moment.
        return Series.isLimbDeformityEnabled(Series.getCurrentSeries());
    }

    @Override
    public boolean allowIpsilateralUse() {
        return false;
    }
}
