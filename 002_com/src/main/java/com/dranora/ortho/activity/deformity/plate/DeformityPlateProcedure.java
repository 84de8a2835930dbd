/*
 * Abstract base for the plate osteotomy procedures. It restricts them to the DEFORMITY procedure
 * type, makes them active only when the current series has limb deformity enabled, and fixes their
 * prosthesis choice to the adult, child and infant osteotomy types.
 */
package com.dranora.ortho.activity.deformity.plate;

import com.dranora.env.typelists.ProcedureType;
import com.dranora.env.typelists.ProsthesisType;
import com.dranora.ortho.activity.ProsthesisOption;
import com.dranora.ortho.activity.SimpleProsthesisOption;
import com.dranora.ortho.activity.deformity.DeformityProcedure;
import com.dranora.ortho.series.Series;

public abstract class DeformityPlateProcedure extends DeformityProcedure {

    protected DeformityPlateProcedure(String name, String displayName, String toolTip,
                                      final String leftIcon, final String rightIcon) {
        super(name, displayName, toolTip, leftIcon, rightIcon);
    }

    @Override
    public ProcedureType[] getAppropriateProcedureTypes() {
        return ProcedureType.DEFORMITY.getSingletonArray();
    }

    @Override
    public boolean isActive() {
        return Series.isLimbDeformityEnabled(Series.getCurrentSeries());
    }

    /**
     * Final, so the adult, child and infant subclasses all report these same three types; a new
     * option object is built on each call.
     */
    @Override
    final public ProsthesisOption getProsthesisOption() {
        return new SimpleProsthesisOption(new ProsthesisType[]{
                ProsthesisType.ADULT_OSTEOTOMY,
                ProsthesisType.CHILD_OSTEOTOMY,
                ProsthesisType.INFANT_OSTEOTOMY
        });
    }
}
