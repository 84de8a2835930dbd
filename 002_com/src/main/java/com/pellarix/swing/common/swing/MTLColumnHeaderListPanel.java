/*
 * Popup list of selectable values for a column header filter, with an optional "all" entry kept
 * first. Values become ActionLabel rows in a TreeSet ordered by ItemsComparator. Rows appear on
 * screen only when updateListUI adds them to a vertical box inside a scroll pane and sizes the
 * panel for at most the visible-row limit. Releasing the mouse on a row records it as selected and
 * passes its item to the registered MTLHeaderListNotifer. clear empties both the set and the list
 * area, then re-inserts the "all" entry.
 */
package com.pellarix.swing.common.swing;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Comparator;
import java.util.Iterator;
import java.util.TreeSet;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.UIManager;

public class MTLColumnHeaderListPanel extends JPanel {

	public interface MTLHeaderListNotifer {

		public void notifySelectionChanged(Object value);
	}

	/**
	 * Because rows are ordered by their text, two values with the same toString count as
	 * duplicates, and only the first one added is kept.
	 */
	private TreeSet<ActionLabel> mListItems;
	private JPanel mListArea;
	private JScrollPane mScrollPane;
	private MTLHeaderListNotifer mNotifier;
	private int mMaxVisibleEntryCount = -1;

	/**
	 * Shared "all" row whose item is null, so selecting it reports null to the notifier and from
	 * getSelectedItem.
	 */
	private ActionLabel mAllEntryText = null;

	private ActionLabel mSelectedItem = null;

	public MTLColumnHeaderListPanel(int maxVisibleRowCount, String allEntryText) {

		setLayout(new BorderLayout());
		setOpaque(false);

		mMaxVisibleEntryCount = maxVisibleRowCount;

		if (allEntryText != null) {
			mAllEntryText = new ActionLabel(allEntryText, null, this);
		}

		mListItems = new TreeSet<ActionLabel>(new ItemsComparator(mAllEntryText));

		mListArea = new JPanel();
		mListArea.setOpaque(false);
		mListArea.setLayout(new BoxLayout(mListArea, BoxLayout.Y_AXIS));
		mListArea.setBorder(BorderFactory.createEmptyBorder(0, 2, 0, 2));

		mScrollPane = new JScrollPane(mListArea);
		mScrollPane.setBorder(BorderFactory.createEmptyBorder());
		mScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

		add(mScrollPane, BorderLayout.CENTER);

		// clear runs last because it uses mListItems and mListArea and puts the "all" entry into
		// the new set.
		clear();
	}

	public Object getSelectedItem() {
		if (mSelectedItem != null) {
			return mSelectedItem.getItem();
		}

		return null;
	}

	public void addItem(Object item) {
		if (item != null) {
			// Each row shows item.toString(); null items are ignored.
			mListItems.add(new ActionLabel(item.toString(), item, this));
		}
	}

	public void clear() {
		mSelectedItem = null;
		mListItems.clear();
		mListArea.removeAll();

		if (mAllEntryText != null) {
			mListItems.add(mAllEntryText);
		}
	}

	public void updateListUI(Dimension entrySize) {
		// Rows are added to the list area in set order, so the "all" entry comes first, and each
		// one gets the given size and normal colours.
		for (Iterator<ActionLabel> iterator = mListItems.iterator(); iterator.hasNext();) {
			ActionLabel label = iterator.next();

			label.setPreferedSize(entrySize);
			label.resetUI();
			mListArea.add(label);
		}

		// The height covers at most mMaxVisibleEntryCount rows plus 8 pixels, and the width adds
		// 15 pixels. For example, 20 items with a limit of 10 and 18-pixel rows give 10*18+8 =
		// 188. Scrolling moves half a row per unit.
		int count = mListItems.size() > mMaxVisibleEntryCount ? mMaxVisibleEntryCount : mListItems.size();
		setPreferredSize(new Dimension(entrySize.width + 15, (entrySize.height * count) + 8));
		mScrollPane.getVerticalScrollBar().setUnitIncrement(entrySize.height / 2);

		repaint();
	}

	public void setHeaderListNotifer(MTLHeaderListNotifer listNotifier) {
		mNotifier = listNotifier;
	}

	/**
	 * Called only from a row's mouse-release handler, so item is the clicked row.
	 */
	private void setSelectedItem(ActionLabel item) {
		mSelectedItem = item;

		if (mNotifier != null) {
			mNotifier.notifySelectionChanged(item.getItem());
		}
	}

	/**
	 * Keeps the "all" entry at the top, the rest sorted by text
	 */
	private static class ItemsComparator implements Comparator<ActionLabel> {

		private ActionLabel mTopEntry;

		public ItemsComparator(ActionLabel allEntry) {
			mTopEntry = allEntry;
		}

		/**
		 * The "all" row compares below any other row, so the TreeSet keeps it first; all other
		 * rows fall back to ActionLabel text order.
		 */
		public int compare(ActionLabel o1, ActionLabel o2) {
			int compare = 0;

			if (mTopEntry == o1) {
				compare = -1;
			} else if (mTopEntry == o2) {
				compare = 1;
			} else {
				compare = o1.compareTo(o2);
			}

			return compare;
		}
	}

	private static class ActionLabel extends JPanel implements Comparable {

		private MTLColumnHeaderListPanel mParent;
		private JLabel mButton;
		private Object mItem;

		public ActionLabel(MTLColumnHeaderListPanel parent) {
			this("", null, parent);
		}

		public ActionLabel(String text, Object item, MTLColumnHeaderListPanel parent) {
			mParent = parent;
			mItem = item;
			setLayout(new BorderLayout());

			mButton = new JLabel(text);
			mButton.setFont(UIManager.getFont("Table.font"));
			add(mButton, BorderLayout.CENTER);

			setBackground(UIManager.getColor("Table.cellBackground"));
			mButton.setForeground(UIManager.getColor("Table.cellForeground"));

			mButton.addMouseListener(new MouseListener() {

				// The row is the label's parent panel, and selection happens on release rather
				// than on click.
				public void mouseReleased(MouseEvent e) {
					JLabel button = (JLabel) e.getSource();
					ActionLabel label = (ActionLabel) button.getParent();
					label.mParent.setSelectedItem(label);
				}

				public void mouseClicked(MouseEvent e) {
				}

				// Hovering highlights the row in selection colours; mouseExited restores the
				// normal colours through resetUI.
				public void mouseEntered(MouseEvent e) {
					JLabel button = (JLabel) e.getSource();
					ActionLabel label = (ActionLabel) button.getParent();

					label.setBackground(UIManager.getColor("Table.selectionBackground"));
					button.setForeground(UIManager.getColor("Table.selectionForeground"));
				}

				public void mouseExited(MouseEvent e) {
					ActionLabel.this.resetUI();
				}

				public void mousePressed(MouseEvent e) {
				}

			});
		}

		public void resetUI() {

			setBackground(UIManager.getColor("Table.cellBackground"));
			mButton.setForeground(UIManager.getColor("Table.cellForeground"));
		}

		@Override
		public String toString() {
			return getText();
		}

		public String getText() {
			return mButton.getText();
		}

		public Object getItem() {
			return mItem;
		}

		public void setPreferedSize(Dimension size) {
			// The row is made 6 pixels narrower than the given size, for both the panel and the
			// label; 120x18 becomes 114x18.
			size = new Dimension(size.width - 6, size.height);

			super.setPreferredSize(size);

			if (mButton != null) {
				mButton.setPreferredSize(size);
			}
		}

		/**
		 * The text comparison is case-sensitive, so "Zeta" sorts before "alpha". Any object that
		 * is not an ActionLabel compares as equal.
		 */
		public int compareTo(Object o) {

			if (o instanceof ActionLabel) {
				return getText().compareTo(((ActionLabel) o).getText());
			}

			return 0;
		}
	}
}
