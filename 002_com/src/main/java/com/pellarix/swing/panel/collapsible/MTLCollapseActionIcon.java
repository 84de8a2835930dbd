/*
 * Icon that also supplies the tooltip text and click listener for its label.
 */
package com.pellarix.swing.panel.collapsible;

import java.awt.event.MouseListener;

import javax.swing.Icon;

public interface MTLCollapseActionIcon extends Icon
{
	public String getToolTipText();

	public MouseListener getActionListener();
}
