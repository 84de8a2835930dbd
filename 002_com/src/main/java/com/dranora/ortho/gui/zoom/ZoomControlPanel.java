/*
 * Builds a fixed-size horizontal strip of two icon buttons for a zooming panel. Both buttons'
 * actions first call the owning ZoomingPanel's makeMeForeground and set the window-controls help
 * context. The left button then runs the shared zoom-toggle action. The right button opens a zoom
 * popup below itself, built from the owner's zoom range. Each menu action keeps one popup for its
 * lifetime and reuses it on every click.
 */
package com.dranora.ortho.gui.zoom;

import com.pellarix.common.env.MTLDisposable;
import com.pellarix.common.util.DisposeUtils;
import com.dranora.display.api.ZoomManagerInterface;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.help.Help;
import com.dranora.ortho.help.context.HelpContextCategoryID;
import com.dranora.ortho.help.context.HelpContextSectionID;
import com.dranora.resources.OVHolderLoaderType;
import com.dranora.resources.OVIconHolder;
import com.dranora.resources.ResourceLoaderJAR;

import java.awt.Dimension;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * Class ZoomControlPanel.
 * Holds the zoom toggle button and the button that opens the zoom popup menu.
 */
@SuppressWarnings("serial")
public class ZoomControlPanel extends JPanel
{
	private static final OVResourceBundle mResBundle = OVResourceBundle.getBundle("com.dranora.ortho.gui.zoom.ResBundle");
	private static final OVResourceBundle mResImages = OVResourceBundle
			.getImageBundle("com.dranora.ortho.gui.zoom.ResImages");


	/**
	 * Icons are loaded once when the class initialises, so every panel shares the same ImageIcon
	 * objects.
	 */
	private static final ImageIcon MAGNIFYICON = getIcon(mResImages.getString("ZoomNormal"));
	private static final ImageIcon MAGNIFYICON_ROLLOVER = getIcon(mResImages.getString("ZoomRollover"));

	private static final ImageIcon ZOOMMENUICON = getIcon(mResImages.getString("ZoomMenuNormal"));
	private static final ImageIcon ZOOMMENUICON_ROLLOVER = getIcon(mResImages.getString("ZoomMenuRollover"));

	private JButton mZoomToggle;

	private JButton mZoomMenu;

	public ZoomControlPanel(ZoomingPanel parentPanel)
	{
		super();
		setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
		setOpaque(false);

		// ToggleButton
		mZoomToggle = new JButton();
		mZoomToggle.setOpaque(false);
		mZoomToggle.setIcon(MAGNIFYICON);
		mZoomToggle.setRolloverIcon(MAGNIFYICON_ROLLOVER);
		// Setting the maximum and minimum to the preferred 24x17 stops BoxLayout from stretching
		// or shrinking the button.
		mZoomToggle.setPreferredSize(new Dimension(24, 17));
		mZoomToggle.setMaximumSize(mZoomToggle.getPreferredSize());
		mZoomToggle.setMinimumSize(mZoomToggle.getPreferredSize());
		mZoomToggle.setToolTipText(mResBundle.getString("ZoomToggleTooltip"));
		mZoomToggle.addActionListener(new ZoomToggleAction(parentPanel));

		// ZoomMenuButton
		mZoomMenu = new JButton();
		mZoomMenu.setOpaque(false);
		mZoomMenu.setIcon(ZOOMMENUICON);
		mZoomMenu.setRolloverIcon(ZOOMMENUICON_ROLLOVER);
		mZoomMenu.setPreferredSize(new Dimension(15, 17));
		mZoomMenu.setMaximumSize(mZoomMenu.getPreferredSize());
		mZoomMenu.setMinimumSize(mZoomMenu.getPreferredSize());
		mZoomMenu.setToolTipText(mResBundle.getString("ZoomMenuTooltip"));
		mZoomMenu.addActionListener(new ZoomMenuAction(parentPanel));

		add(mZoomToggle);
		add(mZoomMenu);

		// The strip is pinned to the summed widths, 24 + 15 = 39, by 17, so the container cannot
		// resize it.
		setPreferredSize(new Dimension(mZoomToggle.getPreferredSize().width + mZoomMenu.getPreferredSize().width, 17));
		setMaximumSize(getPreferredSize());
		setMinimumSize(getPreferredSize());
	}

	/**
	 * Callbacks the host panel supplies; the zoom menu action reads its zoom range through
	 * getZoomPercentages.
	 */
	public interface ZoomingPanel
	{
		public void makeMeForeground();

		public ZoomManagerInterface getZoomPercentages();
	}

	public static class ZoomToggleAction extends AbstractAction
	{
		private ZoomingPanel mParentDataPanel;

		public ZoomToggleAction(ZoomingPanel parentPanel)
		{
			super();
			mParentDataPanel = parentPanel;
		}

		public void actionPerformed(ActionEvent e)
		{
			mParentDataPanel.makeMeForeground();
			Help.setHelpContext(Help.getContextInstance(HelpContextCategoryID.GENERAL, HelpContextSectionID.WINDOW_CONTROLS));
			// ZoomAction.zoomTo acts on MainFrame's current panel rather than on mParentDataPanel,
			// and the action is shared by all panels.
			ZoomItem.ZOOM_ITEM_TOGGLE.getAction().perform();
		}

		private void dispose()
		{
		}
	}

	public static class ZoomMenuAction extends AbstractAction
	{
		private ZoomingPanel mParentDataPanel;

		/**
		 * Built once in the constructor and reused; ZoomPopupMenu.show hides the popup when it is
		 * already visible, so a second click closes it.
		 */
		private ZoomPopupMenu mMenu;

		public ZoomMenuAction(ZoomingPanel parentPanel)
		{
			super();
			mParentDataPanel = parentPanel;
			mMenu = new ZoomPopupMenu();
		}

		public void actionPerformed(ActionEvent e)
		{
			mParentDataPanel.makeMeForeground();
			Help.setHelpContext(Help.getContextInstance(HelpContextCategoryID.GENERAL, HelpContextSectionID.WINDOW_CONTROLS));

			// Assumes the action is attached to a JButton, which is how the constructor above
			// wires it.
			JButton source = (JButton) e.getSource();

			mMenu.show(source, mParentDataPanel.getZoomPercentages());
		}

		private void dispose()
		{
			DisposeUtils.dispose(new MTLDisposable[]{mMenu});
			mMenu = null;
		}
	}

	private static ImageIcon getIcon(String iconPath)
	{
		// Uses the NOW loader type so the icon is in the holder when getIcon is called.
		OVIconHolder resourceHolder = ResourceLoaderJAR.getResourceAsIconHolder(iconPath, OVHolderLoaderType.NOW);
		return resourceHolder.getIcon();
	}
}
