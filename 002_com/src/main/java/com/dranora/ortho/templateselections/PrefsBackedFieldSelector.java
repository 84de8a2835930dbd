/*
 * Chooses default field values from user preferences saved per product. Each reported selection is
 * written under the product key and the field ID, both as UK-formatted numbers. A later default
 * reuses the saved value only when a record still in the matrix carries it; otherwise the wrapped
 * selector decides. Field ordering always goes to the wrapped selector.
 */
package com.dranora.ortho.templateselections;

import com.dranora.gui.fields.NumberParser;
import com.dranora.ortho.manufacturer.Prosthesis;
import com.dranora.ortho.manufacturer.TemplateDBRecord;
import com.dranora.ortho.preferences.OVPreferences;

import java.text.ParseException;
import java.util.List;

class PrefsBackedFieldSelector implements DefaultFieldSelector, TemplateSelectionStore.SelectionNotification {

	/*################################################################################
	| Private Members                                                                |
	================================================================================*/
	private final DefaultFieldSelector mDefaultDefaultFieldSelector;
	
	
	
	/*################################################################################
	| Constructor(s) / Methods                                                       |
	================================================================================*/
	PrefsBackedFieldSelector(DefaultFieldSelector defaultDefault) {
		mDefaultDefaultFieldSelector = defaultDefault;
	}
	
	public List<Integer>  getPreferredFieldOrder(List<Integer> fieldIDsNeeded, RecordSelectionMatrix matrix) {
		return mDefaultDefaultFieldSelector.getPreferredFieldOrder(fieldIDsNeeded,matrix);
	}
	
	public int selectDefaultFieldValue(final Prosthesis prosthesis, final int fieldID, final RecordSelectionMatrix matrix) {
		// The key must be formatted exactly as in selectionMade, or saved values are never found.
		final String fieldIDString = NumberParser.asStringUK(fieldID);
		final String prefSelectionString = OVPreferences.getProsthesisCustomSetting(prosthesis.getProduct().getKey(), fieldIDString);
		

		if (prefSelectionString != null) {
			boolean prefOptionIsAvailable = false;
		
			try {
				int prefSelection = NumberParser.parseIntegerUK(prefSelectionString);
				// Accepts the saved value only if some current match has it. Example: saved 5 and
				// matches holding 3 and 7 means the fallback decides.
				for (TemplateDBRecord recordToWhittleDown : matrix.getAllMatches()) {
					if (prefSelection == recordToWhittleDown.getProsthesisSpec().getField(fieldID)) {
						prefOptionIsAvailable = true;
						break;
					}
				}
						
				if (prefOptionIsAvailable) {
					return prefSelection;
				}
			} catch (ParseException pe) {
				// Clears a saved setting that cannot be parsed so it is not read again. Execution
				// then continues to the fallback below.
				OVPreferences.setProsthesisCustomSetting(prosthesis.getProduct().getKey(), fieldIDString,null);
			}
			
		}		

		return mDefaultDefaultFieldSelector.selectDefaultFieldValue(prosthesis, fieldID, matrix);
	}

	
	
	/*################################################################################
	| Implements SelectionNotification                                               |
	================================================================================*/
	public void selectionMade(Prosthesis prosthesis,int fieldID, int fieldValue) {
		// Overwrites any earlier saved value for the same product and field, so only the latest
		// selection is offered as a default.
		String fieldIDString = NumberParser.asStringUK(fieldID);
		final String itemValueString = NumberParser.asStringUK(fieldValue);
		OVPreferences.setProsthesisCustomSetting(prosthesis.getProduct().getKey(), fieldIDString,itemValueString);
	}
	
	

}
