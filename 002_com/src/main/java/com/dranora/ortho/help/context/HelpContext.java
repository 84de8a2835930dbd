/*
 * Subclasses supply the category, section and element IDs, and the final methods here turn them
 * into strings through each ID's getName, joined by underscores for keys or by a single backslash
 * for debugging.
 */
package com.dranora.ortho.help.context;

/**
 *  Encapsulates the context from which the help was requested.
 */
public abstract class HelpContext {

	public abstract HelpContextCategoryID getCategoryID();
	public abstract HelpContextSectionID getSectionID();
	public abstract HelpContextElementID getElementID();

	public final String getCategoryString() {
		return getCategoryID().getName();
	}
	public final String getSectionString() {
		return getSectionID().getName();
	}
	public final String getElementString() {
		return  getElementID().getName();
	}

	// e.g. PLANNING_WIZARDS_TRANSIS_STEP_1
	public final String getCategorySectionElementString() {
		// NONE levels are still joined, so a context whose element is NONE ends in "_NONE",
		// because HelpContextElementID.getName returns name().
		return  getCategoryString() + "_" + getSectionString() + "_" + getElementString();
	}

	// e.g. PLANNING_WIZARDS_TRANSIS
	public final String getCategorySectionString() {
		return  getCategoryString() + "_" + getSectionString();
	}

	// e.g. TRANSIS_STEP_1
	public final String getSectionElementString() {
		return  getSectionString() + "_" + getElementString();
	}

	//useful for debugging
	@Override
	public final String toString() {
		return getDebugString();
	}

	public final String getDebugString() {
		// The Java literal "\\" is one backslash character, giving strings such as
		// PLANNING_WIZARDS\TRANSIS\STEP_1.
		return getCategoryString() + "\\" + getSectionString() + "\\" + getElementString();
	}

}
