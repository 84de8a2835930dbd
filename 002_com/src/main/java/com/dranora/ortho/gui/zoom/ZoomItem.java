package com.dranora.ortho.gui.zoom;

import com.dranora.ortho.env.ActionSet;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.gui.DataPanel;
import com.dranora.ortho.gui.MainFrame;
import com.dranora.ortho.help.Help;
import com.dranora.ortho.help.context.HelpContextCategoryID;
import com.dranora.ortho.help.context.HelpContextSectionID;

import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

/**
 * A named zoom entry with its zoom action and optional accelerator key.
 */
public class ZoomItem
{
	private static final OVResourceBundle mResBundle = OVResourceBundle.getBundle("com.dranora.ortho.gui.zoom.ResBundle");

	/**
	 * The negative constants are command codes, kept apart from real percentages such as ZOOM_100.
	 */
	public static final int ZOOM_UNKNOWN = -999;
	public static final int ZOOM_OUT = -110;
	public static final int ZOOM_IN = -120;

	public static final int ZOOM_FIT = -310;
	public static final int ZOOM_TOGGLE = -400;
	public static final int ZOOM_100 = 100;

	/**
	 * Built with the default action, whose own value is ZOOM_FIT. The popup uses only its zoomTo
	 * with explicit percentages.
	 */
	public static final ZoomItem ZOOM_TO_ACTION = new ZoomItem(mResBundle.getString("Zoom"), new ZoomAction());

	public static final ZoomItem ZOOM_ITEM_TOGGLE = new ZoomItem(mResBundle.getString("ZoomToggle"),
			new ZoomAction(ZOOM_TOGGLE));

	public static final ZoomItem ZOOM_ITEM_IN = new ZoomItem(mResBundle.getString("ZoomIn"),
			new ZoomAction(ZOOM_IN), 
			KeyStroke.getKeyStroke(mResBundle.getString("zoom_in_accelerator")));


	public static final ZoomItem ZOOM_ITEM_OUT = new ZoomItem(mResBundle.getString("ZoomOut"),
			new ZoomAction(ZOOM_OUT), 
			KeyStroke.getKeyStroke(mResBundle.getString("zoom_out_accelerator")));

	public static final ZoomItem ZOOM_ITEM_TO_FIT = new ZoomItem(mResBundle.getString("ZoomFitVisible"),
			new ZoomAction(ZOOM_FIT), 
			KeyStroke.getKeyStroke(mResBundle.getString("zoom_fit_accelerator")));

	public static final ZoomItem ZOOM_ITEM_TO_SIZE = new ZoomItem(mResBundle.getString("ZoomActualSize"),
			new ZoomAction(ZOOM_100));

	/**
	 * These arrays are shared and returned as they are. Changing an element changes it for every
	 * caller.
	 */
	public static final ZoomItem[] TYPES_GROUP = new ZoomItem[] { ZOOM_ITEM_TO_FIT };
	public static final ZoomItem[] INOUT_GROUP = new ZoomItem[] { ZOOM_ITEM_IN, ZOOM_ITEM_OUT };


	private String mDisplayName = "";
	private ZoomAction mAction = null;
	private KeyStroke mKeyStroke = null;

	public ZoomItem(String displayName, ZoomAction menusetassociatedAction)
	{
		this(displayName, menusetassociatedAction, null);
	}

	public ZoomItem(String displayName, ZoomAction action, KeyStroke keyStroke)
	{
		this.mDisplayName = displayName;

		this.mAction = action;
		this.mKeyStroke = keyStroke;
	}

	/**
	 * gets the name to display
	 */
	public String getDisplayName()
	{
		return mDisplayName;
	}

	/**
	 * gets the associated action that this menu item performs
	 */
	public ZoomAction getAction()
	{
		return mAction;
	}

	/**
	 * gets a new menu item with the display text, action and accelerator of this item.
	 */
	public JMenuItem getMenuItemInstance()
	{
		JMenuItem item = new JMenuItem(mDisplayName);
		// With no action the item is disabled, and adding a null listener has no effect.
		item.setEnabled(mAction != null);
		// Every menu item made from this ZoomItem shares the same action instance.
		item.addActionListener(mAction);
		if (mKeyStroke != null)
		{
			item.setAccelerator(mKeyStroke);
		}

		return item;
	}

	public static ZoomItem getZoomToggling()
	{
		return ZOOM_ITEM_TOGGLE;
	}


	public static ZoomItem[] getZoomingTypes()
	{
		return TYPES_GROUP;
	}

	public static ZoomItem[] getZoomingInOut()
	{
		return INOUT_GROUP;
	}

	/**
	 * @return the zoom value of the action, or ZOOM_FIT when there is no action
	 */
	public double getPercentageZoom()
	{
		// instanceof is false for null, so an item without an action reports ZOOM_FIT.
		if (mAction instanceof ZoomAction)
		{
			return mAction.getZoomValue();
		}
		else
		{
			return ZOOM_FIT;
		}
	}


	public static class ZoomAction extends ActionSet.SafeAction
	{
		/**
		 * This is replaced by every constructor; ZOOM_UNKNOWN stays only until the assignment
		 * below runs.
		 */
		protected double mValue = ZOOM_UNKNOWN;

		/**
		 * Create a default zoom to fit
		 */
		private ZoomAction()
		{
			this(ZOOM_FIT);
		}

		/**
		 * Create a ZoomAction of s set value.
		 * 
		 * @param value
		 */
		private ZoomAction(double value)
		{
			this(mResBundle.getString("Zoom"), value);
		}

		/**
		 * Create a ZoomAction of s set value with particular name.
		 * 
		 * @param name
		 * @param value
		 */
		private ZoomAction(String name, double value)
		{
			super(name);
			mValue = value;
		}

		/**
		 * Override of SafeAction.perform() to perform the zoom.
		 * 
		 * @see com.dranora.ortho.env.ActionSet.SafeAction#perform()
		 */
		public boolean perform()
		{
			zoomTo(mValue);
			// Always reports success, even when there is no current panel or the zoom did not
			// change.
			return true;
		}

		/**
		 * Zoom to set value.
		 * 
		 * @param value
		 * @return true if the current panel's zoom changed
		 */
		public boolean zoomTo(double value)
		{
			boolean changed = false;
			// Acts on whichever panel is current when called. With none, nothing zooms and false
			// is returned, but the help context is still set.
			DataPanel panel = MainFrame.getFrame().getCurrentPanel();
			if (panel != null)
			{
				changed = panel.zoomContents(value);
			}

			Help.setHelpContext(Help.getContextInstance(HelpContextCategoryID.GENERAL, HelpContextSectionID.ZOOM));
			return changed;
		}
		
		/**
		 * gets the appropriate value that this menu will perform.
		 */
		private double getZoomValue()
		{
			return mValue;
		}

	}
}
