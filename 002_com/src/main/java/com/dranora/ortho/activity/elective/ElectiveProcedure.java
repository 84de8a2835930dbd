/*
 * Base for elective procedures: every subclass is offered only for the ELECTIVE procedure type,
 * and counts as active exactly when the current series has elective enabled, checked afresh on
 * each call.
 */
package com.dranora.ortho.activity.elective;

import com.dranora.env.typelists.ProcedureType;
import com.dranora.ortho.activity.Procedure;
import com.dranora.ortho.series.Series;

public abstract class ElectiveProcedure extends Procedure {

	protected ElectiveProcedure(String name, String displayName, String toolTip, String leftIcon, String rightIcon) {
		super(name, displayName, toolTip, leftIcon, rightIcon);
	}

	@Override
	public ProcedureType[] getAppropriateProcedureTypes() {
		return ProcedureType.ELECTIVE.getSingletonArray();
	}

	@Override
	public boolean isActive() {
        return Series.isElectiveEnabled(Series.getCurrentSeries());
    }
}
