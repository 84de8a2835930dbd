/*
 * Narrows a metaphysis axis definer to animal species, passing both constructor forms straight to
 * the parent.
 */
package com.dranora.orthovet.wizard.osteotomy.axes;

import com.dranora.env.typelists.MeasurementLaterality;
import com.dranora.env.typelists.Species;
import com.dranora.ortho.env.lang.I18NString;
import com.dranora.ortho.series.TemplatingView;
import com.dranora.ortho.wizard.osteotomy.AbstractDeformityPlanner;
import com.dranora.ortho.wizard.osteotomy.axes.MetaphysisAxisDefiner;

public abstract class MetaphysisAxisDefinerVET extends MetaphysisAxisDefiner {

	/**
	 * Neither constructor adds state of its own; each argument goes to the parent unchanged.
	 */
	protected MetaphysisAxisDefinerVET(AbstractDeformityPlanner planner,
			I18NString description, TemplatingView view, int point_size,
			Integer id, MeasurementLaterality forLaterality) {
		super(planner, description, view, point_size, id, forLaterality);
	}
	
	protected MetaphysisAxisDefinerVET(I18NString description) {
		super(description);
	}

	@Override
	protected Species[] getAppropriateSpecies() {
		// Builds the answer from Species.ANIMAL alone, so no other species value is offered.
		return Species.ANIMAL.getSingletonArray();
	}
}
