/*
 * Picks a default value for one field from the records a matrix still matches, and orders the
 * fields.
 */
package com.dranora.ortho.templateselections;

import com.dranora.ortho.manufacturer.Prosthesis;

public interface DefaultFieldSelector extends DefaultFieldSelectionOrderer {
	
	int selectDefaultFieldValue(Prosthesis prosthesis, int fieldID, RecordSelectionMatrix recordMatrix);
}
