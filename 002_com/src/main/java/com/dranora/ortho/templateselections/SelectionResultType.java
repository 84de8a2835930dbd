/*
 * Outcome of a record selection; empty matrices report NO_RECORDS.
 */
package com.dranora.ortho.templateselections;

public enum SelectionResultType {

	VALID,
	INSUFFICIENT_SELECTIONS,
	INVALID_SELECTIONS,
	NO_RECORDS
	
	;

	
	
}
