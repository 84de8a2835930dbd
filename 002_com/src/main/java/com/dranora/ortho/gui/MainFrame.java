/*
 * Builds and manages the single application window: a tool bar on top, a status bar at the bottom,
 * and a split pane with the side curtain panel on the left and a stack of background and data-area
 * panels on the right. Static methods hold the one instance made by makeFrame, and when no frame
 * exists they return defaults. Instance methods mostly forward to the side panel, data area, menus
 * and status bar. The frame observes the side panel and the environment API, refreshing the menus
 * and split pane on each notification. It tells visibility observers whenever setVisible really
 * changes visibility.
 */
package com.dranora.ortho.gui;

import com.pellarix.common.env.MTLDisposable;
import com.pellarix.common.util.DisposeUtils;
import com.pellarix.swing.util.VisibilityObservable;
import com.pellarix.swing.util.VisibilityObserver;
import com.dranora.display.DrawPad;
import com.dranora.display.ImageDrawPadContents;
import com.dranora.display.VectorPanel;
import com.dranora.display.api.DrawingLayerID;
import com.dranora.gui.OVBorderFactory;
import com.dranora.gui.OVColorFactory;
import com.dranora.gui.OVProgressBar;
import com.dranora.gui.dialogs.OVDialogFactory;
import com.dranora.gui.stackablepanels.StackPanel;
import com.dranora.gui.stackablepanels.StackablePanel;
import com.dranora.ortho.env.DropImageReceiver;
import com.dranora.ortho.env.Environment;
import com.dranora.ortho.env.HDimension;
import com.dranora.ortho.env.Log;
import com.dranora.ortho.env.Monitors;
import com.dranora.ortho.env.DranoRaDebugControl;
import com.dranora.ortho.gui.editors.BasicEditor;
import com.dranora.ortho.gui.editors.basket.InBasketEditor;
import com.dranora.ortho.gui.menubar.MenuToolBar;
import com.dranora.ortho.gui.statusbar.StatusBar;
import com.dranora.ortho.help.Help;
import com.dranora.ortho.preferences.OVPreferences;
import com.dranora.ortho.preferences.user.SplitPanePreferences;
import com.dranora.ortho.series.Series;
import com.dranora.ortho.series.TemplatingView;
import com.dranora.util.CookieManager;
import com.dranora.util.DebugUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Observable;
import java.util.Observer;

import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.JPanel;

public class MainFrame extends JFrame implements Observer, MTLDisposable {
	// Fallback returned by getStatusBar() when no frame status bar is available
	private static OVProgressBar FAKE_STATUS_BAR = new OVProgressBar(false);
    /**
     * The single instance, created lazily by makeFrame and cleared by disposeFrame; every static
     * query tests it for null.
     */
    private static MainFrame mThisMainFrame;
    private boolean mFirstTime = true; // setBounds als erstes in setVisible()
    private SidePanel mSidePanel;
    private StackPanel mMainPanel;
    private MainMenu mMainMenu;
    private OVSplitPane mMainSplitPane;
    private StatusBar mStatusSplitPane;
    private MenuToolBar mMenuSplitPane;
    /**
     * Set by the first addNotify, so the menu bar height is added to the frame size only once.
     */
    private boolean mShown = false;
    private JPanel mDialogLayer;
    private DataAreaPanel mDataAreaPanel; // inside the mMainPanel
    private WorkSpaceBackgroundPanel mBackgroundPanel;
    private JPanel mFramePanel;
    
    /**
     * Static, so observers can register before any frame exists; it is notified from setVisible
     * only when visibility really changed.
     */
    private static MainFrameVisibilityObservable mVisiblityObserver = new MainFrameVisibilityObservable();
    
    
    /**
     * Private so the frame is made only through makeFrame. Any exception while building is
     * reported and swallowed, which leaves a partly built frame whose later fields stay null.
     */
    private MainFrame(final String aProductName) {
	super(Monitors.getMainConfig(null));
	try {
	    mSidePanel = new SidePanel();
	    mSidePanel.addObserver(this);
	    mMainPanel = new StackPanel();
	    Color background = OVColorFactory.getDranoRaColor();
	    // The stack panel background is a paler shade of the product colour.
	    background = OVColorFactory.paler(background, 2);
	    mMainPanel.setBackground(background);
	    mStatusSplitPane = new StatusBar(this);
	    mMenuSplitPane = new MenuToolBar();
	    mBackgroundPanel = new WorkSpaceBackgroundPanel();
	    mDataAreaPanel = new DataAreaPanel();
	    // Background must be first in arrays, then DataArea
	    addStackablePanel(mBackgroundPanel);
	    addStackablePanel(mDataAreaPanel);

	    // Closing does not dispose the window; MainFrameEventHandler.windowClosing decides whether
	    // the application quits.
	    setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
	    setTitle(aProductName);
	    setIconImage(Environment.getIconImage());
	    // The menu shares three of the data area's actions, so the data area must be built before
	    // this line.
	    mMainMenu = new MainMenu(mDataAreaPanel.getExpandOrShareAction(),
		    mDataAreaPanel.getToggleNextWindowAction(), mDataAreaPanel.getCloseCurrentWindowAction());
	    mMainPanel.setBorder(OVBorderFactory.createEmptyBorder());
	    setJMenuBar(mMainMenu);

	    mMainPanel.setMinimumSize(new HDimension(100, 100));

	    mDialogLayer = new JPanel();
	    mDialogLayer.setLayout(new BoxLayout(mDialogLayer, BoxLayout.X_AXIS));
	    mMainSplitPane = new OVSplitPane(410,
			SplitPanePreferences.SplitPaneKey.MAIN_FRAME);
	    mMainSplitPane.setLeftComponent(mSidePanel);
	    mMainSplitPane.setRightComponent(mMainPanel);
	    DropImageReceiver.registerComponents(mMainSplitPane);

	    mFramePanel = new JPanel();
	    mFramePanel.setLayout(new BorderLayout());
	    mFramePanel.add(mMenuSplitPane, BorderLayout.NORTH);
	    mFramePanel.add(mMainSplitPane, BorderLayout.CENTER);
	    mFramePanel.add(mStatusSplitPane, BorderLayout.SOUTH);

	    final Container lMainContent = getContentPane();
	    lMainContent.setLayout(new BorderLayout());
	    lMainContent.add(mFramePanel, BorderLayout.CENTER);
	    // Both listeners keep a reference to this frame: the resize listener lays out the current
	    // curtain panel again, and the window listener handles closing, activation and iconify
	    // events.
	    addComponentListener(new FrameSizeChange(this));
	    addWindowListener(new MainFrameEventHandler(this));
	    // Registered here and removed in disposeFrame; each API notification calls update.
	    Environment.getAPI().addObserver(this);
	} catch (Exception e) {
	    Log.reportException(e);
	}
    }

    public void addPopup(final JPanel aPopup) {
	// Layer 1 sits above the layered pane's default layer 0, and index 0 puts the popup in front
	// of the other components in that layer.
	getLayeredPane().add(aPopup, new Integer(1), 0);
    }

    public void addStackablePanel(final StackablePanel aStackablePanel) {
	// The panel adds itself to the stack, and the order of these calls sets its place, which the
	// constructor relies on.
	aStackablePanel.addToStackPanel(mMainPanel);
    }

    static public MainFrame makeFrame(final String productName) {
	// Later calls ignore productName and return the existing frame.
	if (mThisMainFrame == null) {
	    mThisMainFrame = new MainFrame(productName);
	}
	return mThisMainFrame;
    }

    static public void disposeFrame() {
	if (mThisMainFrame != null) {
	    // API notifications stop before disposal, so update is no longer called on the disposed
	    // frame.
	    Environment.getAPI().deleteObserver(mThisMainFrame);
	}
	DisposeUtils.dispose(mThisMainFrame);
	// Clearing the field lets the next makeFrame build a new frame.
	mThisMainFrame = null;
    }

    static public MainFrame getFrame() {
	return mThisMainFrame;
    }

    static public void addVisibilityObserver(VisibilityObserver aObserver) {
	mVisiblityObserver.addObserver(aObserver);
    }

    static public void deleteVisibilityObserver(VisibilityObserver aObserver) {
	mVisiblityObserver.deleteObserver(aObserver);
    }
    
    static public void deleteVisibilityObservers() {
	mVisiblityObserver.deleteObservers();
    }

    static public Component getCurrentDataPanel() {
	Component lResult = null;
	if(mThisMainFrame!=null)
	{
		lResult = mThisMainFrame.getCurrentPanel();
	}
	
	return lResult;
    }

    static public boolean hasFrame() {
	return mThisMainFrame != null;
    }

    static public boolean hasVisibleFrame() {
	return (mThisMainFrame != null) && mThisMainFrame.isVisible();
    }

    static public boolean isEditorPanelShowing() {
	// With no frame, the editor panel counts as showing.
	boolean lResult = true;
	if (mThisMainFrame != null) {
	    // NORMAL means the side panel is shown; hideEditorPanel switches the split pane to
	    // FULLSCREEN.
	    lResult = (mThisMainFrame.mMainSplitPane.getStatus() == OVSplitPane.Mode.NORMAL);
	}
	return lResult;
    }

    static public void closeFrame() {
	if (null != mThisMainFrame) {
	    // Only hides the frame; close, not this method, saves preferences and bounds.
	    mThisMainFrame.setVisible(false);
	}
    }

    static public OVProgressBar getStatusBar() {
	OVProgressBar lResult = null;
	if (mThisMainFrame != null) {
	    lResult = mThisMainFrame.getMainMenuStatusBar();
	}
	
	// Callers always get a bar to update, even before the frame exists or after disposeFrame.
	if (lResult == null) {
		lResult = FAKE_STATUS_BAR;
	}
	return lResult;
    }

    /**
     * On first showing, places the frame with zero size on the right monitor,
     * shows it and then applies the stored main window bounds.
     */
    @Override
    public void setVisible(final boolean aShowFlag) {
	// Read before any change, so observers are told only about a real change and not about
	// repeated show or hide calls.
	final boolean lOrginalVisibility = isVisible();
	if (aShowFlag) {
	    if (mFirstTime) {
		// The status bar finishes its setup on the first show, not in the constructor.
		mStatusSplitPane.completeInitalisation();
		// The first show starts at zero size at the right monitor's origin, and the stored bounds
		// are set only once the frame is showing.
		setBounds(Monitors.getRightMonitorBounds().x, Monitors.getRightMonitorBounds().y, 0, 0);
	    }
	    super.setVisible(aShowFlag);
	    if (mFirstTime) {
		// The bounds that close stored are applied once, after the frame is visible; validate then
		// lays out the content at that size.
		setBounds(OVPreferences.getMainWindow());
		mFirstTime = false;
		validate();
	    }
	    DebugUtils.println(DranoRaDebugControl.MONITORS, "MainFrame Position: x=" + getX() + ", y=" + getY());
	    OVDialogFactory.processMessageList(OVDialogFactory.getCurrentFrame()); // display
										   // message
	    CookieManager.initialise();
	} else {
	    super.setVisible(aShowFlag);
	}

	if (aShowFlag) {
	    // The menus are refreshed on every show, not only the first.
	    refreshMainMenu();
	    refreshExamMenu();
	}

	// For example, hiding a frame that is already hidden leaves the flag unchanged and sends no
	// notification.
	if (lOrginalVisibility != isVisible()) {
	    mVisiblityObserver.visibilityChanged();
	}
    }

    public void setPanelMenuColor(final DrawingLayerID aLayerID) {
	mMainMenu.setPanelMenuColor(aLayerID);
    }

    public void updateShowMeasuresItem() {
	mMainMenu.updateShowMeasuresItem();

    }

    public void addWindowItem(final ViewPanel aPanel) {
	mMainMenu.addWindowItem(aPanel);
    }

    public void removeWindowItem(final ViewPanel aPanel) {
	mMainMenu.removeWindowItem(aPanel);
    }

    public void clearWindowsMenu() {
	mMainMenu.clearWindowsMenu();
    }

    /**
     * Does nothing when the panel is already displayed; findDisplayPanel returns NO_PANEL only
     * for an absent panel.
     */
    public void addDataDisplay(final JPanel aDataPanel, final String aAltText) {
	final int currPanel = mDataAreaPanel.findDisplayPanel(aDataPanel);
	if (currPanel == DataAreaPanel.NO_PANEL) {
	    mDataAreaPanel.addData(aDataPanel, aAltText);
	}
    }

    public boolean hasOpenView(final TemplatingView aView) {
	return mDataAreaPanel.hasOpenView(aView);
    }

    public int getPanelCount() {
	return mDataAreaPanel.getPanelCount();
    }

    public boolean hasSelectedPanel() {
	return mDataAreaPanel.hasSelectedPanel();
    }

    public void setCurrentPanel(final ViewPanel aViewPanel) {
	mDataAreaPanel.setCurrentPanel(aViewPanel);
    }

    public VectorPanel getCurrentVectorPanel() {
	VectorPanel rPanel = null;
	// Goes through the static instance rather than this, so it reads the registered frame's data
	// area.
	final DataPanel pPanel = getFrame().getCurrentPanel();
	if (pPanel != null) {
	    final JComponent vdp = pPanel.getContent();
	    // Only XRayPanel content gives a result; other content, or no current panel, returns null.
	    if (vdp != null && vdp instanceof XRayPanel) {
		final XRayPanel tm = (XRayPanel) vdp;
		final DrawPad idp = tm.getImageDrawPad();
		final ImageDrawPadContents content = idp.getContentsPanel();
		// The result is the vector panel of the image draw pad's top layer.
		rPanel = content.getLayerPanel(content.getTopLayer());

	    }
	}
	return rPanel;
    }

    public DataPanel getCurrentPanel() {
	return mDataAreaPanel.getCurrentPanel();
    }

    public void zoomCurrentPanel() {
	mDataAreaPanel.zoomCurrent();
    }

    public void setStatusMessage(final String aStatus) {
	// Unlike getMainMenuStatusBar, this assumes the status bar exists.
	mStatusSplitPane.getStatusBar().setStatus(aStatus);
    }

    public void closeDataDisplay(final JPanel aDataPanel) {
	mDataAreaPanel.closePanel(aDataPanel);
	refreshExamMenu();
    }

    public void closeAllDataPanels() {
	mDataAreaPanel.clear();
    }

    public Dimension getDesktopSize() {
	// The size of the stack panel on the right of the split pane, not of the whole frame.
	return mMainPanel.getSize();
    }

    public void refreshDataPanelForView(final TemplatingView aView) {
	mDataAreaPanel.refreshDataPanelForView(aView);
    }

    public boolean pushCurtainPanel(final JPanel aPanel) {
	return mSidePanel.pushCurtainPanel(aPanel);
    }

    public boolean popCurtainPanel() {
	return mSidePanel.popCurtainPanel();
    }

    /**
     * Replaces existing top curtain panel with aNewPanel.
     * 
     * @return false if no panel found to replace
     */
    public boolean replaceCurrentCurtainPanel(final JPanel aNewPanel) {
	return mSidePanel.replaceCurrentCurtainPanel(aNewPanel);
    }

    /**
     * Replaces existing named curtain panel with aNewPanel, but does not alter
     * order of panels. This makes this suitable for use by panels which rebuild
     * their contents, but do not want to alter the order of the panels in the
     * curtain
     * 
     * @param aExistingPanel
     *            - the panel to replace (which much be in the curtain)
     * @param aNewPanel
     *            - the panel to use instead
     * @return false if aExistingPanel is not found in curtain panel list
     */
    public boolean replaceExistingCurtainPanel(final JPanel aExistingPanel, final JPanel aNewPanel) {
	return mSidePanel.replaceExistingCurtainPanel(aExistingPanel, aNewPanel);
    }

    public BasicEditor getCurrentCurtainPanel() {
	return mSidePanel.getCurrentCurtainPanel();
    }

    /**
     * Can any curtain panels be closed?
     */
    public boolean canClose() {
	return mSidePanel.canClose();
    }

    /**
     * Move the named curtain panel to the top of the curtain
     */
    public void becomeTopCurtain(final JPanel aPanel) {
	mSidePanel.becomeTopCurtain(aPanel);
    }

    public JPanel currentCurtainPanel() {
	return mSidePanel.currentCurtainPanel();
    }

    public void close() {
	mStatusSplitPane.savePreferences();
	mStatusSplitPane.dispose();
	// Position and size are recorded before hiding; setVisible reads them back only on the frame's
	// first show.
	final Rectangle lScreenPos = new Rectangle(this.getX(), this.getY(), this.getWidth(), this.getHeight());
	OVPreferences.setMainWindow(lScreenPos);
	final Rectangle lHelpBounds = Help.getHelpPagesBounds();
	OVPreferences.setHelpWindow(lHelpBounds);
	setVisible(false);
    }

    @Override
    public void addNotify() {
	super.addNotify();
	// Runs once, the first time the native peer is created: the height grows by the menu bar's
	// preferred height, so a 600-high frame with a 22-high menu bar becomes 622.
	if (!mShown) {
	    final JMenuBar lMenuBar = getJMenuBar();
	    if (lMenuBar != null) {
		final int lMenuBarHeight = lMenuBar.getPreferredSize().height;
		final Dimension lDimension = getSize();
		lDimension.height += lMenuBarHeight;
		setSize(lDimension);
	    }
	    mShown = true; // Flag set to true
	}
    }

    public boolean toggleEditorPanel() {
	boolean lShowing = false;
	// Any mode other than NORMAL counts as hidden, so the toggle shows the panel and returns true.
	if (mMainSplitPane.getStatus() != OVSplitPane.Mode.NORMAL) {

	    showEditorPanel();
	    lShowing = true;
	} else {
	    hideEditorPanel();
	    lShowing = false;
	}
	return lShowing;
    }

    public OVSplitPane.Mode getStatus() {
	return mMainSplitPane.getStatus();
    }

    public void hideEditorPanel(boolean hidePopups) {
	// The split pane and the tool bar are switched together, so both keep the same mode.
	mMainSplitPane.updateStatus(OVSplitPane.Mode.FULLSCREEN);
	mMenuSplitPane.updateStatus(OVSplitPane.Mode.FULLSCREEN);
	refreshExamMenu();
	// Popups are hidden only when asked; the null check covers a constructor that failed early.
	if (hidePopups && mStatusSplitPane != null) {
	    mStatusSplitPane.hideAllPopups();
	}
    }
    
    public void hideEditorPanel() {
	hideEditorPanel(false);
    }

    public void showEditorPanel() {
	mMainSplitPane.updateStatus(OVSplitPane.Mode.NORMAL);
	mMenuSplitPane.updateStatus(OVSplitPane.Mode.NORMAL);
	refreshExamMenu();
    }

    public void refreshMainMenu() {
	if (mMainMenu != null) {
	    mMainMenu.refreshMenu();
	}
    }

    public int getMainMenuOffSetHeight() {
	int height = 0;
	if (mMainMenu != null) {
	    height = mMainMenu.getOffSetHeight();
	}

	return height;
    }

    public OVProgressBar getMainMenuStatusBar() {
	OVProgressBar lResult = null;
	if (mStatusSplitPane != null) {
	    lResult = mStatusSplitPane.getStatusBar();
	}
	
	return lResult;
    }

    public void refreshExamMenu() {
	final Series lSelectedSeries = Series.getCurrentSeries();
	mMenuSplitPane.updateSeries(lSelectedSeries);
	mStatusSplitPane.updateSeries(lSelectedSeries);
	// The frame panel is laid out again and repainted after both bars take the new series.
	mFramePanel.revalidate();
	mFramePanel.repaint();
    }

    /**
     * Hide the curtain panels (side panels), Exam details panel and the images
     * panel
     */
    public void showWorkspace() {
	mDataAreaPanel.setVisible(false);
	hideEditorPanel();
	// The tool bar is hidden too, and showEditorPanel does not make it or the data area visible
	// again.
	mMenuSplitPane.setVisible(false);
	mMainPanel.refreshDisplay();
	repaint();
    }

    @Override
    public void update(Observable aObservable, Object aArg) {
	// Runs for notifications from both the side panel and the environment API; neither argument is
	// used.
	refreshMainMenu();
	mMainMenu.refreshCurrentDetails();
	mMainSplitPane.refresh();
    }


    /**
     * On each frame resize the current curtain panel is laid out and repainted again; nothing
     * happens when none is shown.
     */
    private static class FrameSizeChange extends ComponentAdapter {
	private MainFrame mParent;

	private FrameSizeChange(final MainFrame aParent) {
	    mParent = aParent;
	}

	@Override
	public void componentResized(final ComponentEvent e) {
	    final BasicEditor panel = mParent.getCurrentCurtainPanel();
	    if (null != panel) {
		panel.invalidate();
		panel.validate();
		panel.repaint();
	    }
	}
    }

    private static class MainFrameEventHandler extends WindowAdapter {
	private MainFrame mParent;

	public MainFrameEventHandler(final MainFrame aParent) {
	    mParent = aParent;
	}

	@Override
	public void windowClosing(WindowEvent e) {
	    final BasicEditor curtainPanel = mParent.getCurrentCurtainPanel();
	    if (curtainPanel != null) {
		// The curtain panel is told it is leaving view before the quit check runs.
		curtainPanel.becomingInvisible();
	    }
	    // Quits only when the cancel-series action returns true; otherwise the window stays open.
	    if (Environment.getActions().getCancelSeriesAction().perform()) {
		Environment.quit();
	    }
	}
	
	public void windowActivated(WindowEvent e) {
	    // Activation and deiconify call integrationOpen only when the in-basket is not in use.
	    if (!InBasketEditor.useInBasket()) {
		Environment.integrationOpen();
	    }
	}

	public void windowDeactivated(WindowEvent e) {

	}

	public void windowIconified(WindowEvent e) {
            Environment.getAPI().hideWindow(true);
	}

	public void windowDeiconified(WindowEvent e) {
	    Environment.getAPI().showWindow();
	    
	    if (!InBasketEditor.useInBasket()) {
		Environment.integrationOpen();
	    }
	}
    }

    private static class MainFrameVisibilityObservable extends VisibilityObservable {
	public void visibilityChanged() {
	    // Nothing is sent when there is no frame; observers receive the frame's current visibility
	    // as a Boolean.
	    if(mThisMainFrame != null) {
		setChanged();
		notifyObservers(mThisMainFrame.isVisible());
	    }
	}
    }
}
