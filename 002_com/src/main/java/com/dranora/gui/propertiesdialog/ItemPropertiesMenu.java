package com.dranora.gui.propertiesdialog;

import com.pellarix.common.env.MTLDisposable;
import com.dranora.ortho.env.ActionSet;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.gui.MainFrame;
import com.dranora.ortho.help.Help;
import com.dranora.ortho.help.context.HelpContext;

import java.awt.Component;
import java.awt.Point;
import java.util.Iterator;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

/**
 * Implements a javax.swing.JPopupMenu with standard menu items.
 */
public class ItemPropertiesMenu extends JPopupMenu implements ItemPropretiesComponent,
                                                              MTLDisposable  {

	private static final OVResourceBundle mResBundle =
        OVResourceBundle.getBundle("com.dranora.gui.propertiesdialog.ResBundle");

	private ItemPropertiesList mCurrentProperties;

    // The properties dialog
	private ItemPropertiesDialog mDialog = null;
	/**
	 * Screen coordinates of the last show() call, used by PropertiesDialogAction to place the
	 * dialog.
	 */
	private Point mDialogShowPosition = new Point(0,0);


    /** Basic constructor without an associated properties dialog */
    public ItemPropertiesMenu() {
    }

	public ItemPropertiesMenu(ItemPropertiesDialog dialog) {
		this();
		mDialog = dialog;
    }

    public void clearProperties() {
        // clear/init  the menu
        removeAll();
        setPropertiesList(null);
    }

	public void show(ItemProperties singleProperties, int componentX, int componentY) {
 		show(new ItemPropertiesList(singleProperties), componentX, componentY);
    }

	public void show(ItemPropertiesList propertiesList, int componentX, int componentY) {
		Component invoker = MainFrame.getFrame().getCurrentVectorPanel();
     	show(invoker, propertiesList, componentX, componentY);
    }

	public void show(Component invoker,
				     ItemPropertiesList propertiesList, int componentX, int componentY) {
        // Convert componentX and componentY to local screen point in case the invoker is a
        // JInternalFrame and it gets moved.
		mDialogShowPosition = new Point(componentX, componentY);
		// mDialogShowPosition is converted in place to screen coordinates. super.show() below
		// still takes the invoker-relative coordinates.
		SwingUtilities.convertPointToScreen(mDialogShowPosition, invoker);

        // Items from the previous show are removed before the menu is rebuilt.
        removeAll();
		setPropertiesList(propertiesList);

        super.show(invoker, componentX, componentY);

	}

	/** Set the parent */
	protected void setPropertiesList(ItemPropertiesList propertiesList) {
		// A null or empty list leaves the menu with no items, and no help context is set.
		HelpContext helpContext = Help.NONE;
        mCurrentProperties = propertiesList;
        if (mCurrentProperties != null && !mCurrentProperties.isEmpty()) {

			boolean hasContent = false;
			// Only 1 help context can be set for the popup menu at a time
			helpContext = mCurrentProperties.getDefaultHelpContext();

	        // itterate through each IPPropertyList contained in the main IPPropertiesList
            Iterator<ItemPropertiesList> mainPropertiesListIterator =
										mCurrentProperties.propertiesListIterator();
            while (mainPropertiesListIterator.hasNext()) {
				boolean addSeparator = false;
                ItemPropertiesList currPropertiesList = mainPropertiesListIterator.next();
    			// When several items share an ID, each gets its own submenu named by its display
    			// name. A single item adds its entries directly to the popup.
    			boolean multipleEntries = currPropertiesList.size() > 1;

                // itterate through each IPProperties contained in the list
				// and add a menu item
                Iterator propertiesIterator = currPropertiesList.propertiesIterator();
                while (propertiesIterator.hasNext()) {
                    ItemProperties currProperties = (ItemProperties) propertiesIterator.next();
                    if (currProperties.hasProperties()) {
						// Set up the current "Item" Menu and add it
						JComponent menu = this;
    					if (multipleEntries) {
                            menu = new JMenu(currProperties.getDisplayName());
                        }

						Iterator<PropertyKey> i = currProperties.iterator();
						while (i.hasNext()) {
							PropertyKey element = i.next();
							if (currProperties.isVisible(element) &&
								currProperties.isValueSet(element)) {
								JMenuItem component =
									element.getType().getMenuComponent(currProperties, element);
								if (component != null) {
									// We have something to add
									addSeparator = true;
						            // Entries that are not editable are still shown, but disabled.
						            component.setEnabled(currProperties.isEditable(element));
                                    menu.add(component);
                                }
                            }
                        }
						if (menu != this && ((JMenu) menu).getItemCount() > 0) {
    						// Found a sub-menuitem
						    add(menu);
					    }
					}
				}
				// The flag is set once anything in this group produced a menu item. A separator
				// then closes the group, and hasContent enables the Properties entry.
				if (addSeparator) {
					// Found a menuitems
					hasContent = true;
					addSeparator();
				}
            }

			// The help item appears only when the list has a default help context. It also becomes
			// the global help context.
			if (helpContext != Help.NONE) {
				Help.setHelpContext(helpContext);
				JMenuItem helpDialog = new JMenuItem(new HelpDialogAction(helpContext, this));
				add(helpDialog);
				if (mDialog != null)
					addSeparator();
			}

            if (mDialog != null) {
		        JMenuItem propertiesDialog =
		        	new JMenuItem(new PropertiesDialogAction(mDialog, this, hasContent));
			    add(propertiesDialog);
			}
        }
	}

	/** Update data from the popup menu */
	public void update() {
		// Hands the current list to the dialog with a forced update, then hides the menu.
		if (mDialog != null)
			mDialog.setPropertyItem(mCurrentProperties,
									mCurrentProperties.getDefaultPropertyParent(), true);
        close();
	}

	/** Close */
	public void close() {
		setVisible(false);
	}

	/**
	 * Set the current object as a candidate for disposal.
	 */
	public void dispose() {
        mCurrentProperties = null;
        mDialog = null;

		// Detach the actions from the menu buttons
		Component[] components = getComponents();
		for (int i=0; i<components.length; i++) {
			if (components[i] instanceof AbstractButton)
        		((AbstractButton) components[i]).setAction(null);
        }
        removeAll();
	}

	public static class HelpDialogAction extends ActionSet.SafeAction {

		private HelpContext mHelpContext = Help.NONE;
		private ItemPropertiesMenu mParentItemPropertiesMenu;

		private HelpDialogAction(HelpContext helpContext,
						         ItemPropertiesMenu parentItemPropertiesMenu) {
			super(mResBundle.getString("help"));
			mHelpContext = helpContext;
			mParentItemPropertiesMenu = parentItemPropertiesMenu;
     	}

		@Override
		public boolean perform() {
			Help.displayHelpContext(mHelpContext);
            // Choosing help also pushes the menu's list to the dialog and closes the menu.
            mParentItemPropertiesMenu.update();
			return true;
		}
	}

	/**
	 * A {@link ActionSet.SafeAction} which sets up and displays the
	 * {@link ItemPropertiesDialog} for the {@link ItemPropertiesMenu}.
	 */
	public static class PropertiesDialogAction extends ActionSet.SafeAction {

		private ItemPropertiesDialog mDialog = null;
		private ItemPropertiesMenu mParentItemPropertiesMenu;

		private PropertiesDialogAction(ItemPropertiesDialog dialog,
									   ItemPropertiesMenu parentItemPropertiesMenu,
									   boolean enabled) {
			super(mResBundle.getString("properties"));
			mDialog = dialog;
            mParentItemPropertiesMenu = parentItemPropertiesMenu;
            // only set enabled if the dialog is not already visible
			setEnabled(enabled && mDialog != null && !mDialog.isVisible());
        }

		/**
		 * Displays the {@link ItemPropertiesDialog} associated with the parent
		 * {@link ItemPropertiesMenu}.
		 *
		 * @param x the x screen position to show the dialog
		 * @param y the y screen position to show the dialog
		 */
		public boolean doIt(int x, int y) {
			if (mDialog != null) {
				// The dialog is offset 10 pixels right and down from the click. For example, a
				// click at screen (200,300) shows it at (210,310).
				mDialog.show(x + 10, y + 10);
				mParentItemPropertiesMenu.update();
			}
			return true;
		}

		@Override
		public boolean perform() {
			// Uses the screen position recorded when the menu was last shown.
			Point showPotision = mParentItemPropertiesMenu.mDialogShowPosition;
			return doIt(showPotision.x, showPotision.y);
		}
	}

}
