package com.pellarix.swing.menu;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

/**
 * Menu with no larger than certain items. Items beyond the limit are placed
 * in a cascaded menu inserted at the top of the current menu.
 */
public class MTLMenu extends JMenu {
	/**
	 * Maximum number of menu item allowed in this menu, if -1 then no limit
	 */
	private int mColumnCount;

	/**
	 * Additional text displayed for the cascade menu for items exceeded total allowed menu
	 * item number
	 */
	private String mMoreText;

	/**
	 * Current menu where the menu item is appended to
	 */
	private JMenu mCurrentMenu;

	/**
	 * Constructor of MTL Menu without item limit
	 * @param menuTitle
	 * @see JMenu
	 */
	public MTLMenu(String menuTitle) {
		this(menuTitle, -1, "");
	}

	/**
	 * Constructor of MTL Menu with maximum
	 * @param menuTitle
	 * @see JMenu
	 */
	public MTLMenu(String menuTitle, int columnCount, String moreText) {
		super(menuTitle);
		mColumnCount = columnCount;
		mMoreText = moreText;

		mCurrentMenu = this;
	}

	/**
	 * add menu item into this menu
	 */
	public JMenuItem add(JMenuItem newItem) {
		// Cascade menus and separators count toward the limit, so a filled cascade gets its own
		// nested cascade. A limit of 0 puts each item one level deeper.
		if ((mColumnCount == -1) || (mCurrentMenu.getItemCount() < mColumnCount)) {
			/** No limit or still room in the current menu **/
		} else {
			JMenu newMenu = new JMenu(mMoreText);
			mCurrentMenu.insert(newMenu, 0);
			mCurrentMenu.insertSeparator(1);
			
			mCurrentMenu = newMenu;
		}

		// Root items go through addInRoot, because calling mCurrentMenu.add on this menu would
		// re-enter this overriding method.
		if (mCurrentMenu != this) {
			newItem = mCurrentMenu.add(newItem);

		} else {
			newItem = addInRoot(newItem);
		}

		return newItem;
	}

	/**
	 * remove all menu items in this menu
	 */
	public void removeAll() {
		super.removeAll();
		// The cascade menus are removed along with everything else, so filling restarts at the
		// root.
		mCurrentMenu = this;
	}

	/**
	 * add a separator in the root menu
	 */
	public void addSeparatorInRoot() {
		super.addSeparator();
	}

	/**
	 * add a menu item into the root menu
	 * 
	 * @param newItem
	 * @return the added menu item
	 */
	public JMenuItem addInRoot(JMenuItem newItem) {
		// This skips the limit check, but the item still counts while the root is the current
		// menu.
		return super.add(newItem);
	}

	/**
	 * insert menu item to certain position in the root menu
	 * 
	 * @param menuItem
	 * @param index
	 */
	public void insertInRoot(JMenuItem menuItem, int index) {
		super.insert(menuItem, index);
	}
}
