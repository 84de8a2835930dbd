/*
 * Base panel for one cell of a custom column header, remembering which column index it stands for.
 * updateSize pins minimum, preferred, maximum and current size to one value.
 */
package com.pellarix.swing.common.swing;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.JPanel;
import javax.swing.UIManager;

public class MTLColumnHeaderFieldPanel extends JPanel {

	private int mColumnIndex;

	public MTLColumnHeaderFieldPanel(int index) {
		mColumnIndex = index;

		setLayout(new BorderLayout());
	}

	public void updateSize(int width, int height) {

		Dimension dim = new Dimension(width, height);

		setMinimumSize(dim);
		setPreferredSize(dim);
		setMaximumSize(dim);
		setSize(dim);
	}

	public int getColumnIndex() {
		return mColumnIndex;
	}

	/**
	 * Returns null for a null title. canDisplayUpTo returns -1 when the normal font can render
	 * every character of the title.
	 */
	protected Font getHeaderFont(String title) {

		Font font = null;

		if (title != null) {

			Font fontNormal = UIManager.getFont("TableHeader.font");
			Font fontLarge = UIManager.getFont("TableHeader.fontLarge");

			// use the large font only when the normal font cannot display the whole title
			if (fontNormal.canDisplayUpTo(title) < 0 || fontLarge == null) {
				font = fontNormal;
			} else {
				font = fontLarge;
			}
		}

		return font;
	}
}
