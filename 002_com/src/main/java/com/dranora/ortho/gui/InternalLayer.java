/*
 * Builds resizable, closable, maximizable and iconifiable 300 by 300 internal frames, each titled
 * from a shared creation count.
 */
package com.dranora.ortho.gui;

import com.dranora.ortho.env.lang.I18NString;
import com.dranora.ortho.env.lang.OVResourceBundle;

import javax.swing.JInternalFrame;

public class InternalLayer extends JInternalFrame
{
	private static final OVResourceBundle mResBundle = OVResourceBundle.getBundle("com.dranora.ortho.gui.ResBundle");
	static int openFrameCount = 0;
	static final int xOffset = 50, yOffset = 50;

	public InternalLayer()
	{
		super( "", true, true, true, true);
		// Counted before titling and placing, so the first frame is numbered 1 and sits at 50,50;
		// the count is never decreased.
		openFrameCount++;

		String msg = mResBundle.getString( "docnum", I18NString.getI18NString(openFrameCount) );
		setTitle(msg);
		setSize(300, 300);

		//Set the window's location.
		setLocation(xOffset * openFrameCount, yOffset * openFrameCount);
	}
}
