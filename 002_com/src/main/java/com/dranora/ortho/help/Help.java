/*
 * Static front door to the help system: it lazily creates one HelpSystem, which holds the help
 * pages frame and the smart help panel, and routes requests to them. Requests for a context, URL
 * or target are logged and reported to SystemMonitor. They are then wrapped in a DisplayRunner and
 * run later on the Swing event thread, where the frame and panel are updated. Listener factories
 * and an Observer turn mouse presses, actions, F1 and observed notifications into the same calls.
 * Contexts are interned by their category-section-element string, so equal keys share one
 * instance.
 */
package com.dranora.ortho.help;

import com.dranora.env.SystemMonitor;
import com.dranora.ortho.env.DranoRaDebugControl;
import com.dranora.ortho.help.context.BasicHelpContext;
import com.dranora.ortho.help.context.HelpContext;
import com.dranora.ortho.help.context.HelpContextCategoryID;
import com.dranora.ortho.help.context.HelpContextElementID;
import com.dranora.ortho.help.context.HelpContextSectionID;
import com.dranora.ortho.help.menu.HelpMenu;
import com.dranora.ortho.help.pages.HelpPagesFrame;
import com.dranora.ortho.help.smart.HelpSmartPanel;
import com.dranora.util.DebugUtils;

import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.net.URL;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.TreeMap;

import javax.swing.JMenu;
import javax.swing.SwingUtilities;

public class Help {

  public static final HelpContext NONE = new BasicHelpContext(HelpContextCategoryID.NONE);

  private static HelpSystem mHelpSystem;

  private Help() {
  }

  /**
   * Synchronized so that concurrent first calls create only one HelpSystem, which in turn builds
   * the frame and panel.
   */
  private static synchronized HelpSystem getHelpSystem() {
    if (mHelpSystem == null) {
      mHelpSystem = new HelpSystem();
    }
    return mHelpSystem;
  }

  public static boolean hasBeenInitialised() {
    // Returns true while no HelpSystem exists yet. Once one is created, it reports whether
    // initialiseSystem has run to completion.
    return mHelpSystem == null || mHelpSystem.hasBeenInitialised();
  }

  public static void initialiseSystem(boolean standalone) {
    getHelpSystem().initialiseSystem(standalone);
  }

  public static HelpPagesFrame getHelpPagesFrame() {
    return getHelpSystem().getHelpPagesFrame();
  }

  public static HelpSmartPanel getHelpSmartHelpPanel() {
    return getHelpSystem().getHelpSmartHelpPanel();
  }

  public static Rectangle getHelpPagesBounds() {
    // Calling this creates the HelpSystem, and with it the frame, if none exists yet.
    return getHelpPagesFrame().getBounds();
  }

  public static void fillMenu(JMenu menu) {
    DebugUtils.println(DranoRaDebugControl.HELP, "HelpSystem.fillMenu()");
    HelpMenu.buildHelpMenu(getHelpPagesFrame(), getHelpSmartHelpPanel(), menu);
  }

  public static void setHelpContext(HelpContext helpContext) {
    // Same as displayHelpContext, except that false is handed on as the display flag to
    // HelpPagesFrame.setHelpContext.
    setHelpContext(helpContext, false);
  }

  public static void displayHelpContext(HelpContext helpContext) {
    setHelpContext(helpContext, true);
  }

  public static void displayHelpTarget(String targetID) {
    DebugUtils.println(DranoRaDebugControl.HELP, "HelpSystem.displayHelpTarget(" + targetID + ")");
    // SystemMonitor is notified even when targetID is null and nothing is displayed.
    SystemMonitor.systemChanged(SystemMonitor.HELP);
    if (targetID != null) {
      DisplayRunner runner = new DisplayRunner(targetID);
      // Deferred to the Swing event thread because the runner works on the help frame and panel.
      SwingUtilities.invokeLater(runner);
    }
  }

  public static void displayHelpURL(URL url) {
    DebugUtils.println(DranoRaDebugControl.HELP, "HelpSystem.displayHelpURL(" + url + ")");
    SystemMonitor.systemChanged(SystemMonitor.HELP);
    if (url != null) {
      DisplayRunner runner = new DisplayRunner(url);
      SwingUtilities.invokeLater(runner);
    }
  }

  public static void displayHelp() {
    SystemMonitor.systemChanged(SystemMonitor.HELP);
    getHelpPagesFrame().setVisible(true);
  }

  public static void hideHelp() {
    SystemMonitor.systemChanged(SystemMonitor.HELP);
    getHelpPagesFrame().setVisible(false);
  }

  private static void setHelpContext(HelpContext helpContext, boolean displayHelp) {
    DebugUtils.println(DranoRaDebugControl.HELP, "HelpSystem.setHelpContext( " + helpContext.getDebugString() + " )");
    SystemMonitor.systemChanged(SystemMonitor.HELP);
    // Contexts in category NONE are reported to SystemMonitor but otherwise ignored. A null
    // helpContext fails on the debug-string line above.
    if (helpContext.getCategoryID() != HelpContextCategoryID.NONE) {
      DisplayRunner runner = new DisplayRunner(helpContext, displayHelp);
      SwingUtilities.invokeLater(runner);
    }
  }

  /**
   * Interning cache keyed by getCategorySectionElementString; entries are only ever added, never
   * removed.
   */
  private static final Map<String, HelpContext> mHelpContextSet = new TreeMap<String, HelpContext>();

  public static HelpContext getContextInstance(HelpContextCategoryID categoryID) {
    return getContextInstance(categoryID, HelpContextSectionID.NONE);
  }

  public static HelpContext getContextInstance(HelpContextCategoryID categoryID, HelpContextSectionID sectionID) {
    return getContextInstance(categoryID, sectionID, HelpContextElementID.NONE);
  }

  public static HelpContext getContextInstance(HelpContextCategoryID categoryID, HelpContextSectionID sectionID, HelpContextElementID elementID) {
    // A fresh context is always built to compute its key. If the key is already cached, the
    // earlier instance is returned and this one is dropped, so the first instance stored for a key
    // is the one every later caller gets.
    HelpContext helpContext = new BasicHelpContext(categoryID, sectionID, elementID);
    String categorySectionElementString = helpContext.getCategorySectionElementString();

    if (mHelpContextSet.containsKey(categorySectionElementString)) {
      helpContext = mHelpContextSet.get(categorySectionElementString);
    } else {
      mHelpContextSet.put(categorySectionElementString, helpContext);
    }

    return helpContext;
  }

  //
  // Mouse Listener
  //
  public static MouseListener makeMouseListener(HelpContext helpContext, boolean updatePaneAndTabs) {
    // Returns null for category NONE, so callers must check the result before adding the listener.
    if (helpContext.getCategoryID() != HelpContextCategoryID.NONE) {
      return new HelpMouseListener(helpContext, updatePaneAndTabs);
    }
    return null;
  }

  private static class HelpMouseListener extends MouseAdapter {

    private HelpContext mHelpContext;
    /**
     * Passed on as the display flag, so true acts like displayHelpContext and false like
     * setHelpContext.
     */
    private boolean mUpdatePanel;

    public HelpMouseListener(HelpContext helpContext, boolean updatePanel) {
      mHelpContext = helpContext;
      mUpdatePanel = updatePanel;
    }

    @Override
    public void mousePressed(MouseEvent e) {
      setHelpContext(mHelpContext, mUpdatePanel);
    }
  }

  //
  // Action Listener
  //
  public static ActionListener makeActionListener(HelpContext helpContext) {
    // As with the mouse listener, NONE yields null.
    if (helpContext.getCategoryID() != HelpContextCategoryID.NONE) {
      return new HelpActionListener(helpContext);
    }
    return null;
  }

  private static class HelpActionListener implements ActionListener {

    private HelpContext mHelpContext;

    public HelpActionListener(HelpContext helpContext) {
      mHelpContext = helpContext;
    }

    public void actionPerformed(ActionEvent e) {
      Help.displayHelpContext(mHelpContext);
    }
  }

  /**
   * Each constructor fills only its own field. run checks context, then URL, then target, and acts
   * on the first non-null one, so a context-based runner never looks at the other two.
   */
  private static class DisplayRunner
      implements Runnable {

    private HelpContext mInvokedHelpContext;
    private boolean mInvokeDisplayHelp;
    private URL mURL;
    private String mTargetID;

    public DisplayRunner(HelpContext helpContext, boolean displayHelp) {
      mInvokedHelpContext = helpContext;
      mInvokeDisplayHelp = displayHelp;
    }

    public DisplayRunner(URL url) {
      mURL = url;
    }

    public DisplayRunner(String targetID) {
      mTargetID = targetID;
    }

    public void run() {
      if (mInvokedHelpContext != null) {
        // The frame receives the context before the smart panel does.
        getHelpPagesFrame().setHelpContext(mInvokedHelpContext, mInvokeDisplayHelp);
        getHelpSmartHelpPanel().setHelpContext(mInvokedHelpContext);
      } else if (mURL != null) {
        getHelpPagesFrame().setHelpURL(mURL, true);
      } else if (mTargetID != null) {
        getHelpPagesFrame().setHelpTarget(mTargetID, true);
      }
    }
  }

  //
  // Keyboard Listener
  //
  public static KeyListener makeF1KeyListener() {
    return new HelpKeyListener();
  }

  public static class HelpKeyListener extends KeyAdapter {

    @Override
    public void keyReleased(KeyEvent e) {
      // Only a released F1 shows help. It makes the frame visible without changing the current
      // context.
      if (e.getKeyCode() == KeyEvent.VK_F1) {
        displayHelp();
      }
    }
  }

  //
  // Helper classes
  //
  public static class HelpSystem {

    private final HelpObserver mHelpObserver;
    private final HelpPagesFrame mHelpPagesFrame;
    private final HelpSmartPanel mSmartHelpPanel;

    /**
     * Volatile so that a thread polling hasBeenInitialised sees the write made at the end of
     * initialiseSystem.
     */
    private volatile boolean mInitalised = false;

    /**
     * All three collaborators are created eagerly, so constructing a HelpSystem builds the Swing
     * frame and panel.
     */
    public HelpSystem() {
      mHelpObserver = new HelpObserver();
      mHelpPagesFrame = new HelpPagesFrame();
      mSmartHelpPanel = new HelpSmartPanel();
    }

    public boolean hasBeenInitialised() {
      return mInitalised;
    }

    public void initialiseSystem(boolean standalone) {
      mHelpPagesFrame.setStandalone(standalone);
      mHelpPagesFrame.loadData();

      // Inform Smart Help to load its data
      mSmartHelpPanel.loadData();

      // Set only after both loadData calls have returned, so it stays false if either one throws.
      mInitalised = true;
    }

    public HelpObserver getObserver() {
      return mHelpObserver;
    }

    public HelpPagesFrame getHelpPagesFrame() {
      return mHelpPagesFrame;
    }

    public HelpSmartPanel getHelpSmartHelpPanel() {
      return mSmartHelpPanel;
    }
  }

  public static HelpObserver getObserver() {
    return getHelpSystem().getObserver();
  }

  public static class HelpObserver
      implements Observer {

    /**
     * Arguments that are not a HelpContext are ignored. A context goes through setHelpContext, so
     * it is applied with the display flag false.
     */
    public void update(Observable o, Object arg) {
      if (arg instanceof HelpContext) {
        Help.setHelpContext((HelpContext) arg);
      }
    }
  }
}
