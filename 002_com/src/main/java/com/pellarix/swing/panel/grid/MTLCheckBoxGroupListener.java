package com.pellarix.swing.panel.grid;

/**
 * Receives the option value unwrapped from its MTLGridObject each time a check box fires its
 * action.
 */
public interface MTLCheckBoxGroupListener {

	/**
	 * Notify listener that a checkbox was selected.
	 * @param object Object
	 */
	public void checkboxStateSelected (Object object);
	
	/**
	 * Notify listener that a checkbox was unselected.
	 * @param object Object
	 */
	public void checkboxStateUnselected (Object object);
	
}
