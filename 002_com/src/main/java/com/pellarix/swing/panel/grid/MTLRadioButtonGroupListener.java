package com.pellarix.swing.panel.grid;

/**
 * Receives the option value unwrapped from its MTLGridObject each time a radio button fires its
 * action.
 */
public interface MTLRadioButtonGroupListener {

	/**
	 * Notify listener that a radio button selection changed.
	 * @param selectedObject Object
	 */
	public void radioButtonChanged (Object selectedObject);
	
}
