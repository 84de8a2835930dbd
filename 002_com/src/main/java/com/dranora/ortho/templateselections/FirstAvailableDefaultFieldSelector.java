/*
 * Gives the last-resort default: the field value of the first matching record. Field ordering goes
 * to an optional orderer, and without one the order passed in is kept.
 */
package com.dranora.ortho.templateselections;

import com.dranora.ortho.manufacturer.Prosthesis;
import com.dranora.ortho.manufacturer.TemplateDBRecord;
import com.dranora.templatedb.TemplateConstants;

import java.util.Collection;
import java.util.List;

class FirstAvailableDefaultFieldSelector implements DefaultFieldSelector {

	/**
	 * May be null. It is set after construction because the store-backed orderer does not exist
	 * when this object is created.
	 */
	private DefaultFieldSelectionOrderer mDefaultFieldSelectionOrderer;
	
	FirstAvailableDefaultFieldSelector() {
		this(null);
	}
	
	FirstAvailableDefaultFieldSelector(DefaultFieldSelectionOrderer fieldOrderer) {
		mDefaultFieldSelectionOrderer = fieldOrderer;
	}

	public List<Integer>  getPreferredFieldOrder(List<Integer> fieldIDsNeeded, RecordSelectionMatrix matrix) {

		if (mDefaultFieldSelectionOrderer != null) {
			return mDefaultFieldSelectionOrderer.getPreferredFieldOrder(fieldIDsNeeded,matrix);
		}
		
		// Returns the caller's own list object, not a copy.
		return fieldIDsNeeded;
	}
	
	public int selectDefaultFieldValue(Prosthesis prosthesis, int fieldID, RecordSelectionMatrix matrix) {
		
		Collection<TemplateDBRecord> recordsToWhittleDown = matrix.getAllMatches();
		
		if (recordsToWhittleDown.isEmpty()) {
			// DONT_CARE marks "no value"
			return TemplateConstants.DONT_CARE;
		}
		
		TemplateDBRecord firstRecord = recordsToWhittleDown.iterator().next();
		
		// Depends on the order of the matrix's matches. Whatever the first record holds for the
		// field is returned without further checks.
		return firstRecord.getProsthesisSpec().getField(fieldID);
		
		
	}
	
	
	void setDefaultFieldSelectionOrderer(DefaultFieldSelectionOrderer fieldOrderer) {
		// Stops this selector from being its own orderer, which would make getPreferredFieldOrder
		// call itself without end.
		assert (fieldOrderer != this);
		
		mDefaultFieldSelectionOrderer = fieldOrderer;
	}

}
