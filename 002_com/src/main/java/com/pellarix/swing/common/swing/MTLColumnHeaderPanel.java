/*
 * Stacks one column's header: the title panel at the top, the filter panel in the middle and a
 * grid-coloured line at the bottom, all given the fixed header width. After parts are added,
 * updateSize sets the panel's height to the sum of its children's preferred heights. getFilterY
 * gives the y where the filter begins, which MTLColumnHeaderFilterPanel uses to place its editor.
 */
package com.pellarix.swing.common.swing;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JPanel;
import javax.swing.UIManager;

public class MTLColumnHeaderPanel extends JPanel {

	private JPanel mLinePanel;

	private int mHeaderWidth;

	public MTLColumnHeaderPanel(int headerWidth, int bottomLineSize) {

		mHeaderWidth = headerWidth;
		setLayout(new BorderLayout());

		mLinePanel = new JPanel();
		mLinePanel.setBackground(UIManager.getColor("Table.gridColor"));

		// The bottom line is pinned to the header width and the given thickness.
		Dimension dim = new Dimension(mHeaderWidth, bottomLineSize);
		mLinePanel.setMinimumSize(dim);
		mLinePanel.setPreferredSize(dim);
		mLinePanel.setMaximumSize(dim);
	}

	public void setTitle(MTLColumnHeaderFieldPanel titlePanel, int height) {

		Dimension dim = new Dimension(mHeaderWidth, height);

		titlePanel.setMinimumSize(dim);
		titlePanel.setPreferredSize(dim);
		titlePanel.setMaximumSize(dim);
		titlePanel.setSize(dim);

		add(titlePanel, BorderLayout.NORTH);
	}

	public void setFilter(MTLColumnHeaderFilterPanel filterPanel, int height) {

		Dimension dim = new Dimension(mHeaderWidth, height);

		filterPanel.setMinimumSize(dim);
		filterPanel.setPreferredSize(dim);
		filterPanel.setMaximumSize(dim);
		filterPanel.setSize(dim);

		add(filterPanel, BorderLayout.CENTER);
		// Adding a filter always shows the bottom line as well.
		showBottomLine(true);
	}

	public void showBottomLine(boolean show) {

		if (show) {
			add(mLinePanel, BorderLayout.SOUTH);
		} else {
			remove(mLinePanel);
		}
	}

	public void updateSize() {

		int height = 0;
		for (Component component : getComponents()) {
			height += component.getPreferredSize().getHeight();
		}

		// The width keeps the current preferred width. For example, a title of 20, a filter of 18
		// and a line of 1 give a height of 39.
		Dimension dim = new Dimension((int) (getPreferredSize().getWidth()), height);

		setMinimumSize(dim);
		setPreferredSize(dim);
		setMaximumSize(dim);
		setSize(dim);
	}

	/**
	 * Only the first title panel found is counted; with no title panel the result is the panel's
	 * own y.
	 */
	public int getFilterY() {

		int titleHeight = 0;

		for (Component component : getComponents()) {

			if (component instanceof MTLColumnHeaderFieldPanel) {
				titleHeight += component.getPreferredSize().getHeight();
				break;
			}
		}

		return getY() + titleHeight;
	}
}
