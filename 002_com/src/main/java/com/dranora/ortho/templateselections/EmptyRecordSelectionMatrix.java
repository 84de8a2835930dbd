/*
 * Stands in for a record matrix that has no matching records. It returns one fixed NO_RECORDS
 * selection, an empty match list and the laterality passed to the constructor. Default selectors
 * given this matrix find no records to draw values from.
 */
package com.dranora.ortho.templateselections;

import com.dranora.env.typelists.Orientation;
import com.dranora.env.typelists.ProcedureLaterality;
import com.dranora.ortho.manufacturer.TemplateDBRecord;

import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

class EmptyRecordSelectionMatrix implements RecordSelectionMatrix {

	/*################################################################################
	| Private Members                                                                |
	================================================================================*/
	private final TemplateSelection mTemplateSelection;
	private final ProcedureLaterality mProcedureLaterality;
	
	
	/*################################################################################
	| Constructor(s) / Methods                                                       |
	================================================================================*/
	EmptyRecordSelectionMatrix(Set<SelectorType> selectorTypesUsed ,ProcedureLaterality procedureLaterality, Orientation orientation) {
		
		// Copies the caller's set into an EnumSet so that later changes to the caller's set cannot
		// alter the stored selection. The copy is then wrapped as unmodifiable.
		Set<SelectorType> selectorsUsedCopy = EnumSet.noneOf(SelectorType.class);
		selectorsUsedCopy.addAll(selectorTypesUsed);
		
		mTemplateSelection = createEmptySelection(Collections.unmodifiableSet(selectorsUsedCopy));
		mProcedureLaterality = procedureLaterality;
	}
	
	/*################################################################################
	| Implements RecordSelectionMatrix                                               |
	================================================================================*/
	public TemplateSelection createTemplateSelection() {
		// Returns the same instance on every call because it is built once in the constructor and
		// is immutable.
		return mTemplateSelection;
	}

	public ProcedureLaterality getSide() {
		return mProcedureLaterality;
	}


	public List<TemplateDBRecord> getAllMatches() {
		// Because this list is empty, FirstAvailableDefaultFieldSelector returns DONT_CARE for any
		// field, and preference or store values never find a matching record.
		return Collections.emptyList();
	}

	
	
	/*################################################################################
	| Private Method(s)                                                              |
	================================================================================*/
	private final static TemplateSelection createEmptySelection(Set<SelectorType> selectorTypesToUsed) {
		// Both axis records are null, so getSelectedRecord returns null for every axis the
		// selection supports.
		return new TemplateSelection(SelectionResultType.NO_RECORDS,selectorTypesToUsed,null,null);
	}
	

	
}
