package com.dranora.ortho.help.context;

 /**
 * Common interface of the help context keys.
 */
public interface HelpContextID {
	/**
	 * Each implementation shown returns the constant's name(), the text used in keys.
	 */
	String getName();
}
