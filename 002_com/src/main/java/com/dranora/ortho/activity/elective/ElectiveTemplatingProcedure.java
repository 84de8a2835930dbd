package com.dranora.ortho.activity.elective;

import com.dranora.env.typelists.ProcedureType;
import com.dranora.ortho.series.Series;

/**
 * Top level for procedures with templates and prosthesis, which includes joint procedures of the
 * hip, knee, shoulder, elbow 
 */
public abstract class ElectiveTemplatingProcedure extends
		ElectiveProcedure {

	/**
	 * Keeps the same procedure type and elective activation rule as ElectiveProcedure. Subclasses
	 * that need another type or rule must override these.
	 */
	protected ElectiveTemplatingProcedure(String name, String displayName, String toolTip, String leftIcon,
			String rightIcon) {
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
