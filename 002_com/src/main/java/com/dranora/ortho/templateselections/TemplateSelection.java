/*
 * Holds the immutable result of a record selection: the result type, the selector kinds that
 * contributed, and the chosen record for the sagittal and transverse axes. Either record may be
 * null. The constructor rejects a null result type or criteria set. getSelectedRecord picks a
 * record by body axis.
 */
package com.dranora.ortho.templateselections;

import com.pellarix.common.util.validation.ParameterValidation;
import com.dranora.env.typelists.BodyAxis;
import com.dranora.ortho.manufacturer.TemplateDBRecord;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

public final class TemplateSelection {

	
	/*################################################################################
	| Private Members & ENUMs                                                        |
	================================================================================*/
	private final SelectionResultType mResultType;
	private final Set<SelectorType> mSelectionCriteraUsed;
	
	private final TemplateDBRecord mSelectedTransverseRecord;
	private final TemplateDBRecord mSelectedSaggitalRecord;
	
	
	/*################################################################################
	| Constructor                                                                    |
	================================================================================*/
	TemplateSelection(SelectionResultType resultType, Set<SelectorType> selectionCriteraUsed ,TemplateDBRecord selectedSaggitalRecord,TemplateDBRecord selectedTransverseRecord) throws NullPointerException  {
		
		// Only the result type and the criteria set must be present. Either record may be null, as
		// in an empty matrix's selection.
		ParameterValidation.checkNotNull(new Object[]{resultType, selectionCriteraUsed});
		mResultType = resultType;
		
		// Copies the set into an EnumSet and wraps it as unmodifiable, so the caller's set can
		// change later without affecting this selection.
		Set<SelectorType> selectionCriteraUsedCopy = EnumSet.noneOf(SelectorType.class);
		selectionCriteraUsedCopy.addAll(selectionCriteraUsed);
		mSelectionCriteraUsed = Collections.unmodifiableSet(selectionCriteraUsedCopy);
		
		mSelectedTransverseRecord = selectedTransverseRecord;
		mSelectedSaggitalRecord = selectedSaggitalRecord;
		
	}

	public SelectionResultType getResultType() {
		return mResultType;
	}
	
	/**
	 * SAGITTAL and TRANSVERSE return their own record, which may be null. NOT_SET and ALL prefer
	 * the sagittal record and fall back to the transverse one, so both null gives null. Any other
	 * axis throws.
	 */
	public TemplateDBRecord getSelectedRecord(BodyAxis bodyAxis) {

		if (bodyAxis == BodyAxis.SAGITTAL) {
			return mSelectedSaggitalRecord;
		}
		else if (bodyAxis == BodyAxis.TRANSVERSE) {
			return mSelectedTransverseRecord;
		}
		else if (bodyAxis == BodyAxis.NOT_SET || bodyAxis == BodyAxis.ALL) {
			return (mSelectedSaggitalRecord == null ? mSelectedTransverseRecord : mSelectedSaggitalRecord);
		}
		
		throw new UnsupportedOperationException("Unable to get a Record for the BodyAxis: " + bodyAxis);
	}


	/**
	 * Return a non-null Set of SelectorType(s) describing which
	 *    auto-selection mechanisms were used. 
	 */
	public Set<SelectorType> getSelectionCriteraUsed() {
		return mSelectionCriteraUsed;
	}
	
	
	
}
