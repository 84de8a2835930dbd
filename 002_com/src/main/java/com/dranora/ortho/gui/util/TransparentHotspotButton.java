package com.dranora.ortho.gui.util;

import java.awt.Graphics;

/**
 * A transparent hotspot button
 * 
 * Its the same as the Hotspot button just that it doesn't do any painting.
 * this is so that the user can see whatever is under it.
 */
public class TransparentHotspotButton extends HotspotButton
{
	/**
	 * Construct a default transparent Hotspot Button.
	 */
	public TransparentHotspotButton() {
		// Border painting is left on in the superclass, but both paint methods below do nothing,
		// so nothing is drawn either way.
		super();

		// Starts hidden; it must be made visible before it can take clicks.
		this.setVisible(false);
	} // Constructor
	
	/**
	 * Doesn't do anything. Just there to override super.
	 * 
	 * @see javax.swing.JComponent#paintComponent(java.awt.Graphics)
	 */
	protected void paintComponent(Graphics g)
	{
	}
	
	/**
	 * Doesn't do anything. Just there to override super.
	 * 
	 * @see javax.swing.AbstractButton#paintBorder(java.awt.Graphics)
	 */
	protected void paintBorder(Graphics g)
	{
	}
	
}
