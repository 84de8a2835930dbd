package com.dranora.util;

/**
 * This interface is used to describe JComponents that are to be added to the
 * application's JTabbedPane
 *
 */
public interface JTabbedPaneContents
{

	/**
	 * Returns the title of the tab, this is the text that is to be displayed
	 * on the tab.
	 * @return The title of the tab.
	 */
	public String getTitle();


	/**
	 * Returns the tooltip text to place on the tab.
	 * @return The tooltip text.
	 */
	public String getTooltipText();


	/**
	 * Returns the help ID for this context.
	 * @return The help ID.
	 */
	public int getHelpID();
}
