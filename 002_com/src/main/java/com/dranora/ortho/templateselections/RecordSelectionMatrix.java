/*
 * Gives the records still matching the current selections, the procedure side, and the resulting
 * template selection.
 */
package com.dranora.ortho.templateselections;

import com.dranora.env.typelists.ProcedureLaterality;
import com.dranora.ortho.manufacturer.TemplateDBRecord;

import java.util.List;

public interface RecordSelectionMatrix  {

	TemplateSelection createTemplateSelection();


	ProcedureLaterality getSide();


	List<TemplateDBRecord> getAllMatches();
	
}
