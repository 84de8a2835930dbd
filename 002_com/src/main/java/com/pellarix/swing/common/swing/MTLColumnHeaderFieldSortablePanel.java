/*
 * Title cell of a sortable column header: a left-aligned label on the header background inside the
 * look-and-feel header cell border. When a sort-order icon is given, it is drawn through an
 * IconBorder nested inside that border.
 */
package com.pellarix.swing.common.swing;

import java.awt.BorderLayout;
import java.awt.Cursor;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;

import org.jdesktop.swingx.border.IconBorder;

public class MTLColumnHeaderFieldSortablePanel extends MTLColumnHeaderFieldPanel {

	private IconBorder mIconBorder = new IconBorder();

	public MTLColumnHeaderFieldSortablePanel(int index, String title, Icon columnSortOrderIcon) {
		super(index);

		setLayout(new BorderLayout());
		setBackground(UIManager.getColor("TableHeader.background"));
		setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));

		JLabel label = new JLabel(title);
		label.setHorizontalAlignment(JLabel.LEFT);
		label.setHorizontalTextPosition(JLabel.LEFT);
		label.setForeground(UIManager.getColor("TableHeader.foreground"));
		// The font is chosen for the title with a leading space added, so the space is checked for
		// displayability too.
		label.setFont(getHeaderFont(" " + title));
		label.setBorder(BorderFactory.createEmptyBorder(0, 2, 0, 2));

		add(label, BorderLayout.CENTER);

		Border border = UIManager.getBorder("TableHeader.cellBorder");

		// With a null icon only the plain header cell border is set, so no sort indicator appears.
		if (columnSortOrderIcon != null) {
			mIconBorder.setIcon(columnSortOrderIcon);
			Border compBorder = new CompoundBorder(border, mIconBorder);
			border = compBorder;
		}

		setBorder(border);
	}

	public void setSelected(boolean b) {
		// selection is not displayed by this panel
	}
}
