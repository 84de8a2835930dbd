/*
 * Base for menu bar panels: it uses a BorderLayout with a one-pixel line along the bottom edge
 * only, in a paler shade of the application colour. Subclasses implement refresh(Series) and can
 * use BUTTON_SIZE.
 */
package com.dranora.ortho.gui;

import com.dranora.gui.OVColorFactory;
import com.dranora.ortho.series.Series;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

/**
 * Base class for menu bars.
 */
public abstract class
	AbstractMenuBar
extends
	JPanel
{
	/**
	 * Size of the buttons
	 */
	protected static final int	BUTTON_SIZE	= 24;

	public
	AbstractMenuBar()
	{
		super();

		setLayout(new BorderLayout());
		setBorder
		(
			BorderFactory.createMatteBorder
			(
				0, 0, 1, 0, OVColorFactory.paler(OVColorFactory.getDranoRaColor(), 2)
			)
		);
	}

	protected abstract void
	refresh(Series series);
}
