package com.dranora.gui.propertiesdialog;

/**
 * A component that shows the properties of the selected items, e.g. the properties pop-up menu or
 * the properties panel.
 */
public interface ItemPropretiesComponent
{
	/**
	 * Brings the shown properties up to date.
	 */
	public void update();

	/**
	 * Closes the component.
	 */
	public void close();
}
