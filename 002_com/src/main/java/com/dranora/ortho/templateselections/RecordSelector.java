/*
 * Selects template records for the given component of a prosthesis.
 */
package com.dranora.ortho.templateselections;

import com.dranora.ortho.manufacturer.Prosthesis;

public interface RecordSelector {


	TemplateSelection selectRecord(Prosthesis prosthesis, int componentID);
	

}
