package com.pellarix.archive;

/**
 * Classifies an instance for archiving; NOT_ARCHIVABLE marks instances with no archive form.
 */
public enum ArchivableType {
	
	/**
	 * The instance is not archivable in any manner.
	 */
	NOT_ARCHIVABLE,
	
	/**
	 * The instance represents an archivable Plugin, as defined by the framework.
	 */
	PLUGIN,
	
	/**
	 * The instance is an archivable reference.
	 * 
	 * This value is distinct to the remainder of reference types defined by the framework.
	 */
	REFERENCE;

}
