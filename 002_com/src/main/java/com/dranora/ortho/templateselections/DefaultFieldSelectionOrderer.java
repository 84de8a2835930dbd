/*
 * Puts the field IDs still needed into the order they should be defaulted, using the current
 * record matrix.
 */
package com.dranora.ortho.templateselections;

import java.util.List;

public interface DefaultFieldSelectionOrderer {


	
	List<Integer>  getPreferredFieldOrder(List<Integer> fieldIDsNeeded, RecordSelectionMatrix matrix);
	
	
	
	
}
