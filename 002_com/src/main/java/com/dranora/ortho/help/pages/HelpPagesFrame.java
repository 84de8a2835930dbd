package com.dranora.ortho.help.pages;

import com.dranora.env.i18n.LocaleFactory;
import com.dranora.ortho.DranoRa;
import com.dranora.ortho.env.Environment;
import com.dranora.ortho.env.Log;
import com.dranora.ortho.env.DranoRaDebugControl;
import com.dranora.ortho.env.lang.HelpRemoteResourceBundle;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.env.lang.RemoteResourceBundle;
import com.dranora.ortho.feature.OVFeatureManager;
import com.dranora.ortho.gui.OVHelpModelListener;
import com.dranora.ortho.help.Help;
import com.dranora.ortho.help.HelpLocation;
import com.dranora.ortho.help.HelpUtils;
import com.dranora.ortho.help.context.HelpContext;
import com.dranora.ortho.preferences.OVPreferences;
import com.dranora.ortho.remoteservices.RemoteResource;
import com.dranora.util.DebugUtils;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.URL;
import java.util.MissingResourceException;

import javax.help.HelpSet;
import javax.help.JHelp;
import javax.swing.JFrame;
import javax.swing.JPanel;

/**
 * Displays a help pages frame.
 * <p>
 * After creating an instance of this frame it needs to be
 * set to standalone or not via <code>setStandalone(</code><i>boolean standalone</i><code>)</code>
 * before making it visible via <code>setVisible(</code><i>boolean visible</i><code>)</code>.
 * This will display the provided help file in its default window context.
 * </p><p>
 * The frame uses the common Help Sets definition file.
 * </p>
 *
 * @see OVPreferences#getHelpWindow()
 * @see OVPreferences#setHelpWindow(Rectangle)
 * @see Help
 */
public class HelpPagesFrame extends JFrame {

	/** The resource Bundle containing the installed language specific string data. */
    private static final OVResourceBundle mResBundle = OVResourceBundle.getBundle("com.dranora.ortho.help.pages.ResBundle");

    /** The location of the application help files. */
    private static final String HELPSET_FILE = HelpLocation.getHelpPagesLocation() + "HelpPages.hs";

    private static final String HELP_LOOK_AND_FEEL = "com.sun.java.swing.plaf.windows.WindowsLookAndFeel";

    /** The displaying help component. */
    private JHelp mJHelp;

    /** The help context data. */
    private HelpPagesData mData;

    /** Window closing listener. */
    private HelpWindowCloseListener mHelpCloseListener;

    /** State of the help frames. */
    private boolean mValidHelp = false;

    /** Current context. */
    private HelpContext mCurrentHelpContext = Help.NONE;

    /** Current target id. */
    private String mCurrenTargetID = null;
    /**
     * After updateTarget or setHelpURL, at most one of mCurrenTargetID and mCurrentURL is
     * non-null. setVisible uses the target id first.
     */
    private URL mCurrentURL = null;

    /**
     * Creates a new <code>HelpPagesFrame</code>-instance.
     */
    public HelpPagesFrame() {
        super(OVFeatureManager.getProductName() + mResBundle.getString("Help"));
        mData = new HelpPagesData();
        mHelpCloseListener = new HelpWindowCloseListener(this);
        setBounds(OVPreferences.getHelpWindow());
        setIconImage(Environment.getIconImage());
        JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout());
        getContentPane().add(panel);
        // initHelp runs last. If it fails, mValidHelp stays false and mJHelp may stay null, so the
        // other methods check for that.
        initHelp(panel);
    }

    /**
     * Sets the standalone mode.
     */
    public void setStandalone(boolean standalone) {
        if(standalone) {
            // In standalone mode, closing the frame exits the JVM and the window bounds are not
            // saved to the preferences.
            removeWindowListener(mHelpCloseListener);
            setDefaultCloseOperation( JFrame.EXIT_ON_CLOSE );
        }
        else {
            addWindowListener(mHelpCloseListener);
            setDefaultCloseOperation( JFrame.HIDE_ON_CLOSE );
        }
    }

    /**
     * Loads the data for the help pages.
     */
    public void loadData() {
        mData.load();
    }

    /**
     * Returns the data state.
     * @return               The data state.
     */
    public boolean isDataEmpty() {
        return mData.isEmpty();
    }

    /**
     * Returns the state of the help frames.
     * @return                   The state of the help frames.
     */
    public boolean isHelpFramesValid() {
        return mValidHelp;
    }

    /**
     * Sets the specified context signature.
     * @param helpContext        The specified context signature.
     * @param displayHelp           Forces the frame to be set to visible.
     */
    public void setHelpContext(HelpContext helpContext, boolean displayHelp) {
        // Contexts are compared by identity. If no target id is found, mCurrentHelpContext is left
        // unchanged so that the same context is looked up again on the next call.
        if(mCurrentHelpContext != helpContext) {
            String targetID = findTargetID(helpContext);
            if(targetID != null) {
                updateTarget(targetID, displayHelp);
                mCurrentHelpContext = helpContext;
                DebugUtils.println(DranoRaDebugControl.HELP, "  > HELPPAGES: " + targetID + "");
            }
        }
        else if(displayHelp) {
            setVisible(true);
        }
    }

    /**
     * Searches for the best target id starting with the given help context.
     * @param helpContext         The help context to start the search.
     * @return                   The found target id.
     */
    private String findTargetID(HelpContext helpContext) {
        String foundTargetID = null;

        String category = helpContext.getCategoryString();
        String section = helpContext.getSectionString();
        String element = helpContext.getElementString();

        // This first check always passes. Keys are tried from most specific to least. For category
        // A, section B and element C the order is: (A,B,C), (C), (A,B), (B,C), (B), (A). An
        // element on its own wins over category plus section.
        if(foundTargetID == null) {
            foundTargetID = mData.getTargetID(HelpUtils.combineKeys(new String[]{category, section, element}));
        }
        if(foundTargetID == null) {
            foundTargetID = mData.getTargetID(HelpUtils.combineKeys(new String[]{element}));
        }
        if(foundTargetID == null) {
            foundTargetID = mData.getTargetID(HelpUtils.combineKeys(new String[]{category, section}));
        }
        if(foundTargetID == null) {
            foundTargetID = mData.getTargetID(HelpUtils.combineKeys(new String[]{section, element}));
        }
        if(foundTargetID == null) {
            foundTargetID = mData.getTargetID(HelpUtils.combineKeys(new String[]{section}));
        }
        if(foundTargetID == null) {
            foundTargetID = mData.getTargetID(HelpUtils.combineKeys(new String[]{category}));
        }

        return foundTargetID;
    }

    /**
     * Sets the specified help frames target id.
     * @param targetID           The target id to display.
     * @param displayHelp        Forces the frame to be set to visible.
     */
    public void setHelpTarget(String targetID, boolean displayHelp) {
        // With displayHelp set, the same id is applied again so the frame comes forward. Resetting
        // the context ensures a later setHelpContext with the previous context is not skipped as
        // unchanged.
        if(displayHelp || mCurrenTargetID == null || ! mCurrenTargetID.equals(targetID) ) {
            mCurrentHelpContext = Help.NONE;
            updateTarget(targetID, displayHelp);
            DebugUtils.println(DranoRaDebugControl.HELP, "  > PAGES: " + targetID + "");
        }
    }


    /**
     * Sets the specified help frames URL.
     * @param url                The URL to display.
     * @param displayHelp        Forces the frame to be set to visible.
     */
    public void setHelpURL(URL url, boolean displayHelp) {
        if(url != null) {
            // A null url is ignored. The URL is only stored here; the viewer gets it the next time
            // the frame is made visible.
            mCurrenTargetID = null;
            mCurrentHelpContext = Help.NONE;
            mCurrentURL = url;
            if(displayHelp) {
                setVisible(true);
            }
        }
    }

    /**
     * Sets the specified id into the help displays.
     * @param targetID           The target id to display.
     * @param displayHelp        Forces the frame to be set to visible.
     */
    private void updateTarget(String targetID, boolean displayHelp) {
        if(targetID != null) {
            mCurrenTargetID = targetID;
            mCurrentURL = null;
            if(displayHelp) {
                setVisible(true);
            }
            // The viewer is not changed here. Without displayHelp the id waits and is applied on
            // the next setVisible(true).
            repaint();
        }
    }

    /**
     * Displays the help frames.
     * @param visible           Current state of the display.
     */
    @Override
	public void setVisible(boolean visible) {
        // Ids and URLs reach JHelp only when the frame is shown. mJHelp is null if initHelp
        // failed.
        if(visible && mJHelp != null) {
            if(mCurrenTargetID != null) {
                mJHelp.setCurrentID(mCurrenTargetID);
            }
            else if(mCurrentURL != null) {
                mJHelp.setCurrentURL(mCurrentURL);
            }
        }
        super.setVisible(visible);
        if(visible) {
            // This restores the frame if it was iconified, so showing help always brings up a
            // usable window.
            setState (Frame.NORMAL);
            toFront();
        }
    }

    /**
     * Initializes the JavaHelp viewer.
     * @param panel        The panel the help viewer is added to.
     */
    private void initHelp(JPanel panel) {
        try {
            // This parse only validates HELPSET_FILE as a URL, and its result is replaced by the
            // resource's URL. A malformed string ends up in the generic Exception handler.
            URL helpsetURL = new URL(HELPSET_FILE);
            RemoteResourceBundle fileBundle = new HelpRemoteResourceBundle();
            RemoteResource f = (RemoteResource)fileBundle.getObject(HELPSET_FILE);
            helpsetURL = f.getURL();

            HelpSet hs = new HelpSet(null, helpsetURL);

            mJHelp = new JHelp(hs);

            mJHelp.getModel().addHelpModelListener(new OVHelpModelListener());
            panel.add(mJHelp);
            // update the help language upfront
            mJHelp.setLocale(LocaleFactory.getLanguageInstance().getLocale());
            DranoRa.setupLookAndFeel();

            // This is reached only after every step above succeeded.
            mValidHelp = true;
        }
        catch (MissingResourceException ex) {
            Log.reportError("HelpPagesFrame.initHelp()" +
                " Files not found: \n" +
                " >" + HELPSET_FILE);
        }
        catch (Exception ex) {
            Log.reportException("HelpPagesFrame.initHelp() Unknown Exception", ex);
        }
    }


    /**
     * Stores the frame bounds in the preferences when the window is closing.
     */
    private static class HelpWindowCloseListener extends WindowAdapter {
        private JFrame mFrame;

        private HelpWindowCloseListener(JFrame frame) {
            mFrame = frame;
        }

        @Override
        public void windowClosing(WindowEvent e) {
            // The bounds are saved only when this listener is attached, which happens in
            // non-standalone mode.
            Rectangle helpPos = new Rectangle(mFrame.getX(), mFrame.getY(), mFrame.getWidth(), mFrame.getHeight());
            OVPreferences.setHelpWindow(helpPos);
        }
    }

}
