/*
 * Selects a record for a component ID; the implementation decides which prosthesis is used.
 */
package com.dranora.ortho.templateselections;

public interface ProsthesisSpecificRecordSelector {

	TemplateSelection selectRecord(int componentID);
}
