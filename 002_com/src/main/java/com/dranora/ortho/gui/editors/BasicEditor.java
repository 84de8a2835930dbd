package com.dranora.ortho.gui.editors;

import com.pellarix.common.env.MTLDisposable;
import com.pellarix.common.util.DisposeUtils;
import com.pellarix.swing.panel.verticalflow.MTLVerticalFlowPanel;
import com.pellarix.swing.panel.verticalflow.VFMode;
import com.pellarix.swing.panel.verticalflow.VFPosition;
import com.dranora.gui.OVBorderFactory;
import com.dranora.gui.OVColorFactory;
import com.dranora.gui.OVFontFactory;
import com.dranora.ortho.env.HDimension;
import com.dranora.ortho.gui.MainFrame;
import com.dranora.ortho.help.Help;
import com.dranora.ortho.help.context.HelpContext;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.MouseListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public abstract class BasicEditor extends MTLVerticalFlowPanel implements MTLDisposable {
	private static final int TITLE_BORDER_TOP = 2;

	private static final int TITLE_BORDER_SIDE = 2;

	private static final int TITLE_BORDER_BOTTOM = 0;

	private static final int HEADER_SPACER_HEIGHT = 5;

	private static final int BUTTON_WIDTH_MIN = 100;

	private static final int BUTTON_HEIGHT = 20;

	public static final int MINIMUM_EDITOR_PANEL = 410;

	private JPanel mBackgroundTitlePanel;

	private JPanel mBackgroundButtonPanel;

	private JPanel mBackgroundContentPanel;

	private JLabel mTitleContent;

	private JPanel mButtonPanel;

	private String mTitleSide = BorderLayout.EAST;

	private String mButtonSide = BorderLayout.WEST;

	private int mNumberOfButtons = 0;

	private String mTitle;

	private HelpContext mHelpContext = Help.NONE;

	private MouseListener mHelpContextListener;

	private boolean mVisible = false;

	public BasicEditor(String title, HelpContext iHelpContext) {
		this();

		setTitle(title);
		setHelpContext(iHelpContext);
	}

	public BasicEditor() {
		super();
		// The constructor calls this overridable method, so a subclass answer that depends on its
		// own fields sees them still uninitialised.
		if (displayOnRightHandSide()) {
			mTitleSide = BorderLayout.WEST;
			mButtonSide = BorderLayout.EAST;
		}

		mBackgroundTitlePanel = new JPanel();
		mBackgroundTitlePanel.setLayout(new BoxLayout(mBackgroundTitlePanel, BoxLayout.X_AXIS));
		mBackgroundTitlePanel.setMinimumSize(new HDimension(BUTTON_WIDTH_MIN, 15));
		mTitleContent = new JLabel("", SwingConstants.CENTER);
		mTitleContent.setBorder(
				OVBorderFactory.createEmptyBorder(
						HDimension.size(TITLE_BORDER_TOP),
						HDimension.size(TITLE_BORDER_SIDE),
						HDimension.size(TITLE_BORDER_BOTTOM),
						HDimension.size(TITLE_BORDER_SIDE)));
		mTitleContent.setFont(OVFontFactory.BIG_BOLD_FONT.getFont());
		mBackgroundTitlePanel.add(mTitleContent);

		mBackgroundButtonPanel = new JPanel();
		mBackgroundButtonPanel.setLayout(new BorderLayout());
		mButtonPanel = new JPanel();
		mButtonPanel.setLayout(new BoxLayout(mButtonPanel, BoxLayout.X_AXIS));

		//the following line keeps the vertical height of the header
		//the same regardless of whether it has buttons or not.
		mButtonPanel.add(Box.createVerticalStrut(HEADER_SPACER_HEIGHT));

		mBackgroundContentPanel = new JPanel();
		mBackgroundContentPanel.setLayout(new BorderLayout());
		mBackgroundContentPanel.add(mBackgroundTitlePanel, mTitleSide);
		mBackgroundContentPanel.add(mButtonPanel, mButtonSide);

		this.setMinimumSize(new HDimension(400, 2000));
		this.setPreferredSize(new HDimension(400, 2000));
		this.setMaximumSize(new HDimension(600, 2000));

		// The header is fixed at the top; content added through setContents() flows below it.
		add(mBackgroundContentPanel, VFPosition.TOP, VFMode.FIXED);
	}

	//Re-lays out the title and button panels for the current display side.
	public void updateSide() {
		// Sides are recomputed on every call, so a change in displayOnRightHandSide() takes effect
		// here.
		if (!displayOnRightHandSide()) {
			mButtonSide = BorderLayout.WEST;
			mTitleSide = BorderLayout.EAST;
		} else {
			mTitleSide = BorderLayout.WEST;
			mButtonSide = BorderLayout.EAST;
		}
		mBackgroundContentPanel.remove(mBackgroundTitlePanel);
		mBackgroundContentPanel.remove(mButtonPanel);
		mBackgroundContentPanel.add(mBackgroundTitlePanel, mTitleSide);
		mBackgroundContentPanel.add(mButtonPanel, mButtonSide);
		mBackgroundContentPanel.repaint();
	}

	/**
	 * Adds buttons to the top of the screen
	 * @param button - References to buttons to add
	 * @param resetGUI - True: remove previous buttons, false: add buttons to existing button set
	 */
	protected void addButtons(JButton[] button, boolean resetGUI) {

		// A reset empties the button panel, including the strut that keeps the header height, so
		// the count restarts at zero.
		if (resetGUI) {
			mNumberOfButtons = 0;
			DisposeUtils.removeAll(new Container[] {
					mButtonPanel
			});
		}
		// Glue goes in only before the first button, pushing all buttons to the far end of the
		// panel.
		if (mNumberOfButtons == 0) {
			mButtonPanel.add(Box.createHorizontalGlue());
		}

		if (button.length > 0) {
			for (int i = 0; i < button.length; i++) {
				mNumberOfButtons++;
				// Each button keeps its own preferred width but gets a fixed height of 20; its
				// minimum width is 100.
				button[i].setPreferredSize(
						new Dimension(
								(int) button[i].getPreferredSize().getWidth(),
								BUTTON_HEIGHT));
				button[i].setMinimumSize(new Dimension(BUTTON_WIDTH_MIN, BUTTON_HEIGHT));
				mButtonPanel.add(button[i]);
				mButtonPanel.revalidate();
			}
		} else if (resetGUI) {
			mButtonPanel.add(Box.createVerticalStrut(HEADER_SPACER_HEIGHT));
		}

		mButtonPanel.repaint();
	}

	/**
	 * Adds button to the top of the screen.
	 * Previous buttons are kept.
	 * @param button - Reference to button to add
	 */
	protected void addButton(JButton button) {
		addButton(button, false);
	}

	/**
	 * Adds button to the top of the screen
	 * @param button - Reference to button to add
	 * @param resetGUI - True: remove previous buttons, false: add button to existing button set
	 */
	protected void addButton(JButton button, boolean resetGUI) {
		JButton[] jButton = {
				button
		};
		addButtons(jButton, resetGUI);
	}

	/**
	 * @return the divider setting for the editor
	 */
	public static int getDividerSetting() {
		// Only the width of the HDimension is used; the height of 20 is discarded.
		return new HDimension(MINIMUM_EDITOR_PANEL, 20).width;
	}

	/**
	 * Is the panel okay to be closed  Default: yes
	 * @return boolean
	 */
	public boolean canClosePanel() {
		return true;
	}

	/**
	 * Sets the title of the page.
	 *
	 * @param title - Title to set
	 */
	public void setTitle(String title) {
		mTitle = title;
		mTitleContent.setText(mTitle);
	}

	/**
	 * Being final, this method cannot be overridden, so the constructor call always runs this
	 * body.
	 */
	public final void setHelpContext(HelpContext iContext) {
		mHelpContext = iContext;
		//remove the old listener before assigning a new one
		if (mHelpContextListener != null) {
			removeMouseListener(mHelpContextListener);
		}
		mHelpContextListener = Help.makeMouseListener(mHelpContext, false);
		addMouseListener(mHelpContextListener);
	}

	public final HelpContext getHelpContext() {
		return mHelpContext;
	}

	/**
	 * Is this panel to be displayed on the right or left of window
	 * @return boolean
	 */
	public boolean displayOnRightHandSide() {
		return false;
	}

	/**
	 * Refreshes GUI for changed data
	 */
	public abstract void refresh();

	/**
	 * @return title of panel
	 */
	public String getTitle() {
		// Never returns null; an unset title reads as an empty string.
		return mTitle == null ? "" : mTitle;
	}

	/**
	 * Used to set the color of the title text
	 *
	 * @param iColor - checks brightness of color
	 */
	public void setTitleColor(Color iColor) {
		// With no title set, the colour is dropped and is not applied when a title is set later.
		if (mTitle != null) {
			mTitleContent.setForeground(OVColorFactory.checkBrightness(iColor));
		}
	}

	/**
	 * @return the workflow stage of the context
	 */
	public abstract int getWorkflowStage();

	/**
	 * signals that the panel is becoming visible again
	 */
	public void becomingVisible() {
		updateSide();
		MainFrame.getFrame().refreshMainMenu();
		MainFrame.getFrame().refreshExamMenu();
		HelpContext context = getHelpContext();
		// With Help.NONE the global help context is left as it was instead of being cleared.
		if (context != Help.NONE) {
			Help.setHelpContext(context);
		}
		mVisible = true;
	}

	/**
	 * signals that the panel is no longer visible
	 */
	public void becomingInvisible() {
		mVisible = false;
	}

	/**
	 * @return true if this panel is currently visible
	 */
	public boolean isPanelVisible() {
		// True only when this panel was signalled visible and Swing also reports it visible.
		return (mVisible && isVisible());
	}

	protected void setContents(Component iContents) {
		add(iContents);
	}

	public void dispose() {
		// After dispose the panel fields are null, so any later call to setTitle, addButtons,
		// updateSide or setTitleColor throws NullPointerException.
		removeAll();
		DisposeUtils.removeAll(new Container[] {
				this,
				mBackgroundTitlePanel,
				mBackgroundButtonPanel,
				mBackgroundContentPanel,
				mTitleContent,
				mButtonPanel
		});
		mBackgroundTitlePanel = null;
		mBackgroundButtonPanel = null;
		mBackgroundContentPanel = null;
		mTitleContent = null;
		mButtonPanel = null;
		mHelpContextListener = null;
	}

}
