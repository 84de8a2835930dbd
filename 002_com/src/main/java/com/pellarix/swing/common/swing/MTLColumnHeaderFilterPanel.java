/*
 * Filter strip below a column title, with a display component in the centre and, optionally, a
 * popup button on the east side. Header mouse events come in through processMouseEvent. If an
 * editing component exists and the button was not hit, it lays that component over the header at
 * the filter position. Otherwise it opens the popup menu below the strip. Each branch acts only
 * after the matching add method has stored its component or popup.
 */
package com.pellarix.swing.common.swing;

import com.pellarix.swing.common.renderers.MTLDefaultFilterPopupMenu;
import com.pellarix.swing.table.swing.MTLTableHeader;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;

/**
 * The filter area shown in a column header panel below the title
 */
public class MTLColumnHeaderFilterPanel extends JPanel {

	/**
	 * Extra pixels of width given to the filter button beyond its icon width.
	 */
	private static final int ICON_BORDER = 4;

	private JComponent mDisplayComponent;
	private JComponent mEditingComponent;
	private MTLDefaultFilterPopupMenu mPopupPanel;

	public MTLColumnHeaderFilterPanel() {

		setLayout(new BorderLayout());
		setBackground(getBackgroundColor());
	}

	/**
	 * Falls back to white when the look and feel defines no table cell background.
	 */
	private static Color getBackgroundColor() {
		Color color = UIManager.getColor("Table.cellBackground");

		if (color == null) {
			color = Color.WHITE;
		}

		return color;
	}

	public void processMouseEvent(MouseEvent e, MTLTableHeader header, MTLColumnHeaderPanel headerPanel) {

		Point p = e.getPoint();
		// The child component under the click point, used to tell a press on the filter button
		// from a press on the filter area.
		Component c = getComponentAt(p.x, p.y);

		// check if there is an editor component to display, if so, update the
		// editor to be equal to the filter size, otherwise, just display the
		// popup panel
		if (mEditingComponent != null && !(c instanceof FilterButton)) {

			// The editor takes the clicked component's size and is placed at the header panel's x
			// and at the y where its filter area starts. It is added to the header component,
			// which is then validated and repainted so it shows up.
			Dimension dim = c.getSize();
			Point location = new Point(headerPanel.getX(), headerPanel.getFilterY());

			mEditingComponent.setLocation(location);
			mEditingComponent.setSize(dim);

			header.add(mEditingComponent);
			header.validate();
			header.repaint();

			// Focus moves to the editor so that typing goes straight into it.
			mEditingComponent.requestFocusInWindow();

		} else if (mPopupPanel != null) {
			// The popup opens at this panel's left edge, directly below its preferred height.
			mPopupPanel.show(MTLColumnHeaderFilterPanel.this, 0, (int) getPreferredSize().getHeight());
		}
	}

	public void updateSize(int width, int height) {

		Dimension dim = new Dimension(width, height);

		setMinimumSize(dim);
		setPreferredSize(dim);
		setMaximumSize(dim);
		setSize(dim);
	}

	public void addFilterComponent(JComponent component) {

		if (component != null) {
			mDisplayComponent = component;

			// The display component gets a grid-coloured line on its right and 2 pixels of side
			// padding, the same border the editing component receives.
			Border border = new CompoundBorder(BorderFactory.createMatteBorder(0, 0, 0, 1, UIManager.getColor("Table.gridColor")),
					BorderFactory.createEmptyBorder(0, 2, 0, 2));
			mDisplayComponent.setBorder(border);

			add(mDisplayComponent, BorderLayout.CENTER);
		}
	}

	public void addFilterEditingComponent(JComponent component) {

		if (component != null) {

			// The editing component is only stored here, not added; processMouseEvent places it on
			// the header when a click calls for it.
			mEditingComponent = component;

			Border border = new CompoundBorder(BorderFactory.createMatteBorder(0, 0, 0, 1, UIManager.getColor("Table.gridColor")),
					BorderFactory.createEmptyBorder(0, 2, 0, 2));
			mEditingComponent.setBorder(border);
		}
	}

	public void addFilterPopupButton(MTLDefaultFilterPopupMenu popupPanel, Icon icon) {
		if (popupPanel != null) {
			mPopupPanel = popupPanel;

			FilterButton button = new FilterButton(icon);
			// The width is the icon width plus ICON_BORDER, through FilterButton's
			// setPreferredSize, and the height follows the popup's preferred height; a 16-pixel
			// icon gives a 20-pixel-wide button.
			button.setPreferredSize(new Dimension(icon.getIconWidth(), (int) popupPanel.getPreferredSize().getHeight()));

			add(button, BorderLayout.EAST);
		}
	}

	private static final class FilterButton extends JButton {
		public FilterButton(Icon icon) {
			Border border = new CompoundBorder(BorderFactory.createMatteBorder(0, 0, 0, 1, Color.GRAY), BorderFactory.createEmptyBorder(0, 2,
					0, 2));
			setBorder(border);

			setIcon(icon);
		}

		@Override
		public void setPreferredSize(Dimension dim) {
			super.setPreferredSize(new Dimension(dim.width + ICON_BORDER, dim.height));
		}
	}
}
