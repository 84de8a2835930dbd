/*
 * Icon that the border pane gives its collapsed state on each setCollapsed call.
 */
package com.pellarix.swing.panel.collapsible;

import javax.swing.Icon;

public interface MTLCollapseToogleIcon extends Icon
{
	public void setToggleState(boolean state);

	public String getToolTipText();
}
