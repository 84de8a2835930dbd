/*
 * Called with the pane on each setCollapsed, after its sizes are recalculated.
 */
package com.pellarix.swing.panel.collapsible;

public interface MTLCollapseChangeListener
{
	public void notifyCollapseChange(MTLAbstractCollapsePane collapsePane);
}
