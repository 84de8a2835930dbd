/*
 * Builds a layered Swing panel that draws a scaled background image and, for each hotspot, places
 * a small coloured marker and a larger transparent hit area at the hotspot's coordinates. Entering
 * a hit area shows a popup of command buttons. Clicking a popup button runs its command, puts a
 * copy of that button above the hotspot as its selection label, and closes the popup. Mouse enter
 * and exit events from the image, the hit areas and the popup buttons all reach
 * changeFoldoutPanelStatus as integer status codes, which set the shared mHideFoldoutPanel flag. A
 * delayed hide later calls delayedExecution, which closes the popup only if no enter event has
 * cleared that flag in the meantime.
 */
package com.dranora.gui.commands.hotspot;

import com.pellarix.common.env.MTLDisposable;
import com.pellarix.common.util.DisposeUtils;
import com.dranora.env.commands.OVArgument;
import com.dranora.env.commands.OVCommand;
import com.dranora.env.commands.OVCommandKey;
import com.dranora.gui.OVBorderFactory;
import com.dranora.ortho.gui.util.HotspotButton;
import com.dranora.util.GuiDelay;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.geom.Ellipse2D;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

/**
 * This class is the complete panel mapping out a set of Hotspots&#46;
 * The hotspots are positioned based on the HotspotModels coordinate
 * definition, the foldout area displays all available values for
 * a particular Hotspots parameter
 */
public class HotspotPanel extends JPanel implements GuiDelay.Executor {
	/**
	 * The marker is a 7-pixel circle and the hit area a 25-pixel square. Both are centred on the
	 * hotspot by subtracting half the size; integer division gives 3 and 12.
	 */
	private static final int HIGHTLIGHT_SIZE = 7;
	private static final int HOTSPOT_SIZE = 25;

	/**
	 * JLayeredPane paints higher layer numbers above lower ones. The hit areas (5) therefore lie
	 * over the selection labels (4), the labels over the markers (3), and all of them over the
	 * image (1).
	 */
	private static final Integer IMAGELAYER = new Integer(1);
	private static final Integer SWITCHLAYER = new Integer(2);
	private static final Integer HOTSPOTDISPLAYLAYER = new Integer(3);
	private static final Integer SELECTIONDISPLAYLAYER = new Integer(4);
	private static final Integer BUTTONLAYER = new Integer(5);
	private static final Integer FOLDOUTLAYER = new Integer(6);

	/**
	 * Status codes for changeFoldoutPanelStatus, grouped by source: 1xx from the image and panel,
	 * 2xx from a hotspot, 3xx from hit areas and popup buttons. Any other value throws.
	 */
	private static final int IMAGE_ENTERED = 101;
	private static final int IMAGE_EXITED = 102;

	private static final int HOTSPOT_CHANGED = 201;
	private static final int HOTSPOT_ENTERED = 202;
	private static final int HOTSPOT_EXITED = 203;

	private static final int BUTTON_ENTERED = 301;
	private static final int BUTTON_EXITED = 302;

	private JLayeredPane mLayeredPanel;
	private JPanel mBackgroundImage;

	/**
	 * Popup that is currently shown, or null. It is set by showFoldoutPanel and cleared by
	 * delayedExecution.
	 */
	private JPopupMenu mActiveFoldoutPanel;

	/**
	 * Holds at most one selection label per hotspot, so setHotspotSelected can take the previous
	 * label off the layered pane before it adds the new one.
	 */
	private Map<CommandHotspot, CommandControlButton> mCurrentSelectionLabels;

	private HotspotControl mControl;
	private boolean mEnabled = true;
	/**
	 * When true, a pending delayed hide may close the popup. Enter events set it to false to
	 * cancel that hide.
	 */
	private boolean mHideFoldoutPanel = false;
	/**
	 * A single shared instance, so showFoldoutPanel can remove it from a popup and add it again
	 * without registering it twice.
	 */
	private MouseRollOffListener mMouseListener = new MouseRollOffListener(this);

	/**
	 * Create a HotspotPanel UI Element
	 * @param hotspotModel - Model filled with all necessary information
	 *                       for creating the Hotspots
	 * @param menuCommands - Used Commands by the panel to pass if they return
	 *                       different Values
	 */
	public HotspotPanel(HotspotModel hotspotModel, OVCommand[] menuCommands) {
		super();
		this.setLayout(new BorderLayout());
		mControl = new HotspotControl(hotspotModel, menuCommands);
		mCurrentSelectionLabels = new HashMap<CommandHotspot, CommandControlButton>();
		// mControl must be assigned first, because initialise reads the image and the hotspots
		// from it.
		initialise();

		addMouseListener(mMouseListener);
	}

	/**
	 * Returns if the background image is not null
	 */
	public boolean hasLoaded() {
		// Returns false when the control supplied no background image; in that case initialise
		// added nothing to this panel.
		return mBackgroundImage != null;
	}

	/**
	 * Disabling or enabling the HotspotPanel
	 */
	@Override
	public void setEnabled(boolean b) {
		// Only the field is stored. While it is false, changeFoldoutPanelStatus treats every event
		// as IMAGE_EXITED.
		mEnabled = b;
	}

	/**
	 * This is used during initalisation to set the currently active
	 * selections. The needed commands which are used are encoded into
	 * the bluemenmodel
	 */
	public void setSelected(OVCommand cmd, OVArgument arg) {
		// Compares the argument's display label with each button's action command, across every
		// hotspot for this command key. If several buttons of one hotspot match, the last one
		// wins, because each call to setHotspotSelected replaces the label before it.
		CommandHotspot[] allHotspots = mControl.getHotspots(cmd.getKey());

		for (int a = 0; a < allHotspots.length; a++) {
			CommandControlButton[] buttons = mControl.getButtonsForHotspot(allHotspots[a]);
			for (int b = 0; b < buttons.length; b++) {
				CommandControlButton curButton = buttons[b];
				String btncmd = curButton.getActionCommand();
				String val = arg.getDisplayValue().getLabel();
				if (val != null && btncmd != null && val.equals(btncmd)) {
					setHotspotSelected(allHotspots[a], curButton);
				}
			}
		}
	}

	/**
	 * Returns all needed Commands for a particular bluemenmodel
	 */
	public OVCommandKey[] getCommandKeys() {
		return mControl.getCommandKeys();
	}

	/**
	 * Enables the BluemenPanel to pass currently configured commands
	 * to the connected commandstore
	 */
	public OVCommand[] getUsedCommands() {
		return mControl.getUsedCommands();
	}

	/**
	 * Pass the mousevent to the bluemenpanel, this panel
	 * decides what to do with the event, although if disabled
	 * the event will be discarded
	 */
	public void changeFoldoutPanelStatus(int status) {
		// While disabled, every event force-closes the popup, and no event here reopens one.
		if (!mEnabled) {
			status = IMAGE_EXITED;
		}

		switch (status) {
			case IMAGE_ENTERED:
			case IMAGE_EXITED:
				mHideFoldoutPanel = true;
				hideFoldoutPanel(true);
				break;
			case HOTSPOT_CHANGED:
				mHideFoldoutPanel = true;
				hideFoldoutPanel(true);
				break;
			// Enter events clear the flag. A delayed hide that an exit has already started then
			// leaves the popup open, for example when the pointer moves from the hit area onto a
			// popup button within the delay.
			case HOTSPOT_ENTERED:
				if (mActiveFoldoutPanel != null) {
					mActiveFoldoutPanel.setVisible(true);
				}
				mHideFoldoutPanel = false;
				break;
			// Exit events ask for a delayed hide rather than a forced one, which gives the pointer
			// time to reach the popup.
			case HOTSPOT_EXITED:
				mHideFoldoutPanel = true;
				hideFoldoutPanel(false);
				break;
			case BUTTON_ENTERED:
				if (mActiveFoldoutPanel != null) {
					mActiveFoldoutPanel.setVisible(true);
				}
				mHideFoldoutPanel = false;
				break;
			case BUTTON_EXITED:
				mHideFoldoutPanel = true;
				hideFoldoutPanel(false);
				break;
			default:
				throw new IllegalArgumentException("BluemenPanel.changeFoldoutPanelStatus() Unknown status <" + status + ">");
		}
	}

	private void addLayer(JComponent comp, Integer layer) {
		mLayeredPanel.add(comp, layer);
	}

	/**
	 * If there is no background image, mLayeredPanel is created but never added to this panel, and
	 * no hotspots are added.
	 */
	private void initialise() {
		if (mControl != null) {
			mLayeredPanel = new JLayeredPane();
			Image bgImg = mControl.getBackgroundImage();
			if (bgImg != null) {
				mBackgroundImage = new JPanel();
				mBackgroundImage.setLayout(new BoxLayout(mBackgroundImage, BoxLayout.X_AXIS));
				// Both the holder panel and the image label get their own listener, so entering or
				// leaving either one force-closes the popup.
				mBackgroundImage.addMouseListener(new MouseRollOffListener(this));

				Dimension imgsize = new Dimension(mControl.getImageWidth(), mControl.getImageHeight());
				ImageIcon imgicon = new ImageIcon(bgImg.getScaledInstance(imgsize.width, imgsize.height, Image.SCALE_SMOOTH));
				JLabel comp = new JLabel(imgicon);
				comp.setPreferredSize(imgsize);
				comp.setSize(imgsize);
				comp.addMouseListener(new MouseRollOffListener(this));
				// Glue on both sides keeps the image centred when the holder is wider than the
				// image.
				mBackgroundImage.add(Box.createHorizontalGlue());
				mBackgroundImage.add(comp);
				mBackgroundImage.add(Box.createHorizontalGlue());

				mBackgroundImage.setPreferredSize(imgsize);
				mBackgroundImage.setSize(imgsize);
				// Sizes are set by hand because a JLayeredPane has no layout manager; its children
				// are placed with setLocation.
				mLayeredPanel.setSize(imgsize);
				mLayeredPanel.setPreferredSize(imgsize);
				mLayeredPanel.setMinimumSize(imgsize);
				addLayer(mBackgroundImage, IMAGELAYER);

				CommandHotspot[] allHotspots = mControl.getHotspots();
				for (int a = 0; a < allHotspots.length; a++) {
					addHotspot(allHotspots[a]);
				}
				this.add(mLayeredPanel, BorderLayout.CENTER);
			}
		}
	}

	private void addHotspot(CommandHotspot hotspot) {
		HotspotButton hotspotBtn = hotspot.getHotspotButton();
		hotspotBtn.setVisible(true);
		hotspotBtn.setColor(mControl.getEnabledColor(), mControl.getDisabledColor());
		hotspotBtn.setShape(new Ellipse2D.Float(0, 0, HIGHTLIGHT_SIZE, HIGHTLIGHT_SIZE));
		addLayer(hotspotBtn, HOTSPOTDISPLAYLAYER);
		hotspotBtn.setLocation(hotspot.getX() - (HIGHTLIGHT_SIZE / 2), hotspot.getY() - (HIGHTLIGHT_SIZE / 2));

		HotspotButton transparentHotspotBtn = hotspot.getTransparentHotspotButton();
		transparentHotspotBtn.setVisible(true);
		transparentHotspotBtn.setShape(new Rectangle(HOTSPOT_SIZE, HOTSPOT_SIZE));
		transparentHotspotBtn.setColor(Color.BLUE, Color.RED);
		addLayer(transparentHotspotBtn, BUTTONLAYER);
		transparentHotspotBtn.setLocation(hotspot.getX() - (HOTSPOT_SIZE / 2), hotspot.getY() - (HOTSPOT_SIZE / 2));

		// Only the transparent hit area gets this adapter, which builds and shows the hotspot's
		// popup.
		MouseListener btnListener = new HotspotMouseAdapter(this, mControl, hotspot);
		transparentHotspotBtn.addMouseListener(btnListener);
		
	}

	private void showFoldoutPanel(JPopupMenu foldout, Point loc) {
		// Showing the popup that is already active does nothing. A different popup first
		// force-closes the current one.
		if (foldout != null && mActiveFoldoutPanel != foldout) {
			hideFoldoutPanel(true);

			mActiveFoldoutPanel = foldout;
			// Removing the listener before adding it keeps it registered only once, however often
			// this popup is shown.
			mActiveFoldoutPanel.removeMouseListener(mMouseListener);
			mActiveFoldoutPanel.addMouseListener(mMouseListener);
			mActiveFoldoutPanel.show(this, loc.x, loc.y);
		}
	}

	/**
	 * Hides a foldout panel, if the force parameter is set to false
	 * the panel will run without blocking the current thread and will close
	 * automatically after a delay, if the force parameter is set to true
	 * the panel will be closed without delay
	 */
	public void hideFoldoutPanel(boolean force) {
		// The GuiDelay thread later calls delayedExecution. It is a daemon thread, so a pending
		// hide never keeps the JVM alive.
		if (!force) {
			GuiDelay delay = new GuiDelay(this, 1);
			Thread pausedThread = new Thread(delay, "GuiDelay");
			pausedThread.setDaemon(true);
			pausedThread.start();
		} else {
			mHideFoldoutPanel = true;
			delayedExecution();
		}
	}

	/**
	 * GuiDelay interface implementation
	 */
	public synchronized void delayedExecution() {
		if (mHideFoldoutPanel && mActiveFoldoutPanel != null) {
			mActiveFoldoutPanel.setVisible(false);
			mActiveFoldoutPanel = null;

			repaint();
		}
	}

	/**
	 * Set a selection above a hotspot, if the button is null
	 * the selection will be removed
	 */
	private void setHotspotSelected(CommandHotspot hotspot, CommandControlButton selectedButton) {
		// The old label is always removed first, so a null or empty button clears the hotspot's
		// selection.
		CommandControlButton oldBtn = mCurrentSelectionLabels.remove(hotspot);
		if (oldBtn != null) {
			mLayeredPanel.remove(oldBtn);
			oldBtn = null;
		}

		// A button with neither an icon nor text leaves the hotspot without a label.
		if (selectedButton != null && (selectedButton.getIcon() != null || selectedButton.getText() != null)) {
			CommandControlButton selectionLabel = selectedButton.createCopy();
			selectionLabel.setSelected(true);

			Point pnt = getValidPoint(hotspot.getX(), hotspot.getY(), selectionLabel.getWidth(), selectionLabel.getHeight());
			selectionLabel.setLocation(pnt);

			mCurrentSelectionLabels.put(hotspot, selectionLabel);
			addLayer(selectionLabel, SELECTIONDISPLAYLAYER);

		}

		revalidate();
	}

	/**
	 * Centres a width-by-height box on (x, y), then clamps it to a 4-pixel margin inside this
	 * panel. Example: panel 200x100, box 40x20, point (190, 5). That gives x=170 and y=-5, and y
	 * is raised to 4. The inset bounds are 192x92, and 170+40 > 192, so x becomes 152. The result
	 * is (152, 4).
	 */
	private Point getValidPoint(int x, int y, int width, int height) {
		x -= (width / 2);
		y -= (height / 2);
		if (x < 4) {
			x = 4;
		}
		if (y < 4) {
			y = 4;
		}

		Point validPoint = new Point(x, y);
		Rectangle newRect = new Rectangle(x, y, width, height);
		Rectangle bounds = this.getBounds();
		bounds.setBounds(bounds.x + 4, bounds.y + 4, bounds.width - 8, bounds.height - 8);
		// Before the panel has a size larger than 8 in both dimensions, only the lower bound of 4
		// applies.
		if (bounds.width > 0 && bounds.height > 0) {
			if (bounds.width < (newRect.x + newRect.width)) {
				newRect.x = bounds.width - newRect.width;
			}
			// A box wider than the inset area gives a negative x, which is reset to 4, so the left
			// edge wins.
			if (newRect.x < 0) {
				newRect.x = 4;
			}
			if (bounds.height < (newRect.y + newRect.height)) {
				newRect.y = bounds.height - newRect.height;
			}
			if (newRect.y < 0) {
				newRect.y = 4;
			}
			validPoint = new Point(newRect.x, newRect.y);
		}

		return validPoint;
	}

	/**
	 * Reports every enter and exit as an image event, which force-closes the active popup. It is
	 * attached to this panel, the image holder, the image label and each shown popup.
	 */
	private static class MouseRollOffListener extends MouseAdapter {
		private HotspotPanel mParentHotspotPanel;

		private MouseRollOffListener(HotspotPanel parent) {
			super();
			mParentHotspotPanel = parent;
		}

		public void mouseEntered(MouseEvent evt) {
			mParentHotspotPanel.changeFoldoutPanelStatus(IMAGE_ENTERED);
		}

		public void mouseExited(MouseEvent evt) {
			mParentHotspotPanel.changeFoldoutPanelStatus(IMAGE_EXITED);
		}
	}

	/**
	 * One adapter per hotspot. It builds that hotspot's popup on the first enter and reuses it
	 * until dispose.
	 */
	private static class HotspotMouseAdapter extends MouseAdapter implements MTLDisposable {
		private HotspotPanel mParentPanel;
		private JPopupMenu mFoldoutPanel;
		private HotspotControl mControl;
		private CommandHotspot mCommandHotspot;

		public HotspotMouseAdapter(HotspotPanel parent, HotspotControl control, CommandHotspot hotspot) {
			mParentPanel = parent;
			mControl = control;
			mCommandHotspot = hotspot;
		}

		public void mouseEntered(MouseEvent evt) {
			if (mFoldoutPanel == null) {
				int panelHeight = 0;
				int panelWidth = 0;
				mFoldoutPanel = new JPopupMenu();
				mFoldoutPanel.setBorder(OVBorderFactory.createEmptyBorder());
				mFoldoutPanel.setBorderPainted(false);
				mFoldoutPanel.setLayout(new GridLayout());
				CommandControlButton[] buttons = mControl.getButtonsForHotspot(mCommandHotspot);
				for (int a = 0; a < buttons.length; a++) {
					final CommandControlButton curBtn = buttons[a];
					// Height comes from the last button and width is the sum of the widths. Three
					// 30x20 buttons give 90x20 for the single-row GridLayout before pack resizes
					// the popup.
					panelHeight = curBtn.getHeight();
					panelWidth += curBtn.getWidth();

					// This listener is added to each button only when the popup is built, so a
					// button does not collect a second copy on later enters.
					curBtn.addMouseListener(new MouseAdapter() {
						public void mouseClicked(MouseEvent evt) {
							CommandControlButton cmpBtn = (CommandControlButton) evt.getSource();
							cmpBtn.executeCommand();
							mParentPanel.setHotspotSelected(mCommandHotspot, cmpBtn);

							mParentPanel.changeFoldoutPanelStatus(HOTSPOT_CHANGED);

							// Moves keyboard focus on from the parent container once a value has
							// been chosen.
							mParentPanel.getParent().transferFocus();
						}

						public void mouseEntered(MouseEvent evt) {
							CommandControlButton cmpBtn = (CommandControlButton) evt.getSource();
							cmpBtn.setRollover(true);
							mParentPanel.changeFoldoutPanelStatus(BUTTON_ENTERED);
							mParentPanel.repaint();
						}

						public void mouseExited(MouseEvent evt) {
							CommandControlButton cmpBtn = (CommandControlButton) evt.getSource();
							cmpBtn.setRollover(false);
							mParentPanel.changeFoldoutPanelStatus(BUTTON_EXITED);
							mParentPanel.repaint();
						}
					});
					mFoldoutPanel.add(curBtn);
				}
				Dimension myDim = new Dimension(panelWidth, panelHeight);
				mFoldoutPanel.setSize(myDim);
				mFoldoutPanel.pack();
			}

			// The popup is centred over the hotspot and clamped inside the panel by the same rule
			// used for selection labels.
			Point pnt = mParentPanel.getValidPoint(mCommandHotspot.getX(), mCommandHotspot.getY(), mFoldoutPanel.getWidth(), mFoldoutPanel.getHeight());
			mParentPanel.showFoldoutPanel(mFoldoutPanel, pnt);
			// Clears the hide flag, so the popup stays open while the pointer is over the hit
			// area.
			mParentPanel.changeFoldoutPanelStatus(BUTTON_ENTERED);
		}

		public void mouseExited(MouseEvent evt) {
			mParentPanel.changeFoldoutPanelStatus(BUTTON_EXITED);
		}

		/**
		 * Clears the popup's contents and drops the reference, so the next mouseEntered builds the
		 * popup again.
		 */
		public void dispose() {
			DisposeUtils.removeAll(new Container[] { mFoldoutPanel });
			mFoldoutPanel = null;
		}
	}

}
