/*
 * Chooses default values from the selection store's own entries. A previously selected value is
 * reused if any matching record still carries it; otherwise the first-available rule applies.
 * Field ordering puts fields found in the store first, in store order.
 */
package com.dranora.ortho.templateselections;

import com.dranora.ortho.manufacturer.Prosthesis;
import com.dranora.ortho.manufacturer.TemplateDBRecord;
import com.dranora.templatedb.TemplateConstants;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

class StoreBackedDefaultFieldSelector implements DefaultFieldSelector {


	private final TemplateSelectionStore mParent;
	private final DefaultFieldSelector mDefault;
	
	
	StoreBackedDefaultFieldSelector(TemplateSelectionStore parent) {
		mParent = parent;
		// This fallback has no orderer, so it never calls back into the store.
		mDefault = new FirstAvailableDefaultFieldSelector();
	}
	
	
	public int selectDefaultFieldValue(Prosthesis prosthesis, int fieldID, RecordSelectionMatrix matrix) {
		final int previousSelectedValue = mParent.getSelectedValue(fieldID);
		boolean previousSelectionIsAvailable = false;
		
		
		// DONT_CARE marks "no value"
		if (previousSelectedValue != TemplateConstants.DONT_CARE) {
			// Any one matching record with the previous value is enough. A value of DONT_CARE
			// skips the search and goes straight to the fallback.
			for (TemplateDBRecord rec : matrix.getAllMatches()) {
				if (rec.getProsthesisSpec().getField(fieldID) == previousSelectedValue) {
					previousSelectionIsAvailable = true;
				}
			}
		}

		if (! previousSelectionIsAvailable) {
			return mDefault.selectDefaultFieldValue(prosthesis, fieldID, matrix);
		}
		
		return previousSelectedValue;
		
	}
	

	// Fields found in the store come first, in store order; the remaining needed fields follow.
	public List<Integer> getPreferredFieldOrder(List<Integer> fieldIDsNeeded, RecordSelectionMatrix matrix) {

		List<Integer> storeOrderedFields = new LinkedList<Integer>();
		// Walks the entries in reverse and inserts each match at the head, which restores store
		// order. Example: entries A, B, C and needed [C, X, A] give [A, C], then X is appended.
		List<TemplateSelectionEntry> reverseEntries = new ArrayList<TemplateSelectionEntry>(mParent.getEntries());
		Collections.reverse(reverseEntries);
		for (TemplateSelectionEntry entry : reverseEntries) {
			Integer fieldID = entry.getFieldID();
			// Takes matched IDs out of the caller's list in place. Passing an Integer calls
			// remove(Object), not remove by index. If the store holds the same field twice, the
			// second remove fails, so the field appears only once.
			boolean contained = fieldIDsNeeded.remove(fieldID);
			if (contained) {
				storeOrderedFields.add(0, fieldID);
			}
		}

		storeOrderedFields.addAll(fieldIDsNeeded);
		
		return storeOrderedFields;
	}
	
	
	
}
