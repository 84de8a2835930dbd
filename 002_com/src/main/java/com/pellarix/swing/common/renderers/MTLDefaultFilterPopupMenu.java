/*
 * Popup menu that tracks the last filter component added to it. It keeps that component's
 * visibility in step with its own, passes focus on from it when shown, and never lets its
 * preferred width fall below the component's. The background comes from the table cell background,
 * or white if none is set.
 */
package com.pellarix.swing.common.renderers;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JPopupMenu;
import javax.swing.UIManager;

public class MTLDefaultFilterPopupMenu extends JPopupMenu
{
	private Component mComponent;
	
	public MTLDefaultFilterPopupMenu()
	{
		super();
		setBackground(getBackgroundColor());
		setLightWeightPopupEnabled(true);
	}
	
	private static Color getBackgroundColor()
	{
		Color color = UIManager.getColor("Table.cellBackground");
		if (color == null)
		{
			color = Color.WHITE;
		}
		return color;
	}
	
	public void show(Component parentComponent, int x, int y)
	{
		super.show(parentComponent, x, y);
		// Needs addFilterComponent to have run first. Focus moves to the next focusable component
		// after the tracked one.
		mComponent.transferFocus();
	}
	
	public void addFilterComponent(Component component)
	{
		// Each call replaces the tracked component, so only the last one added is sized and shown
		// with the popup.
		mComponent = component;
		mComponent.setVisible(isVisible());
		add(component);
	}
	
	public void setPreferredSize(Dimension dim)	
	{
		// Raises a too-narrow width in the caller's own Dimension. For example, a request of 100
		// with a component preferring 180 becomes 180.
		if (dim.width < mComponent.getPreferredSize().width)
		{
			dim.width = mComponent.getPreferredSize().width;
		}
		super.setPreferredSize(dim);
	}
	
	public void setVisible(boolean visible)
	{
		// The null check covers calls made before any component is added.
		if (mComponent != null)
		{
			mComponent.setVisible(visible);
		}
		super.setVisible(visible);
	}
}
