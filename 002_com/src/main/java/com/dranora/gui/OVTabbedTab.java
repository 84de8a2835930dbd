package com.dranora.gui;

import com.dranora.ortho.help.context.HelpContext;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * A tab in the tabbed dialog is made up of one or more
 * panels.
 *
 */
public abstract class OVTabbedTab extends JPanel {

    /** Edit admin control */
    private OVDialogEditControl mEditAdminControl;

    /** Tab title */
    private String mTitle;

    /** Tab tooltip */
    private String mToolTip;

    /** Held help id */
    private HelpContext mHelpContext;

    /** Flag, first time the qc panel is shown */
    protected boolean mFirstTime = true;

    /** Admin panel */
    private JPanel mAdminPanel = new JPanel();

    /** Main panel */
    private JPanel mPanel = new JPanel();

    /** Panels in this tab */
    private List mPanelList = new ArrayList();

    /** Flag indicating admin text has been added */
    private boolean mAdminTextAdded = false;

    /**
     * Constructor
     *
     * @param title The title of the panel.
     * @param toolTip The tooltip for the panel.
     * @param editPreferencesControl The edit control
     */
    public OVTabbedTab(String title, String toolTip, HelpContext resId, OVDialogEditControl editPreferencesControl) {
        this(title, toolTip, resId, editPreferencesControl, true);
    }

    /**
     * Panels stack top-down in mPanel, with glue between them and the admin warning at the bottom.
     * With scrolling, all three are wrapped in an OVScrollPane. Without it, only mPanel is added,
     * so the admin warning is never shown.
     */
    public OVTabbedTab(String title, String toolTip, HelpContext resId, OVDialogEditControl editPreferencesControl, boolean enableScrollable) {
        mEditAdminControl = editPreferencesControl;
        setLayout(new BorderLayout());
        mTitle = title;
        mToolTip = toolTip;
        mHelpContext = resId;
        // Setup the panels
        mPanel.setLayout(new BoxLayout(mPanel, BoxLayout.Y_AXIS));
        mAdminPanel.setLayout(new BorderLayout());
        JPanel temp = new JPanel();
        temp.setLayout(new BorderLayout());
        temp.add(mPanel, BorderLayout.NORTH);
        temp.add(Box.createVerticalGlue(), BorderLayout.CENTER);
        temp.add(mAdminPanel, BorderLayout.SOUTH);
        if (enableScrollable) {
            OVScrollPane scroll = new OVScrollPane(temp);
            scroll.setBorder(OVBorderFactory.createEmptyBorder());
            // scroll to top
            scroll.scrollToTop();
            super.add(scroll, BorderLayout.CENTER);        
        } else {
          super.add(mPanel, BorderLayout.CENTER);
        }
    }

    public abstract String getAdminWarningLockMessage();
    
    public abstract String getAdminWarningUnlockMessage();

    /**
     * Return the help context id for this panel.
     * @return The help context id
     */
    public HelpContext getHelpContext() {
        return mHelpContext;
    }

    /**
     * Add a panel to the tab.
     * @param panel The panel to add
     */
    public void addPanel(OVTabbedPanel panel) {
        addPanel(panel, false);
    }

    /**
     * Add a panel to the tab. The panel can be placed directly in the
     * centre of the tab instead of in the stacked panel list.
     * @param panel The panel to add
     * @param isScrollable True to place the panel directly in the tab
     */
    public void addPanel(OVTabbedPanel panel, boolean isScrollable) {
        // Panels whose displayPanel() is false are ignored and do not count towards displayTab().
        // With isScrollable true, the panel goes straight into this tab's CENTER. BorderLayout
        // keeps one component per region, so it replaces whatever held CENTER.
        if (panel.displayPanel()) {
            if (isScrollable) {
                mPanelList.add(panel);
                super.add(panel, BorderLayout.CENTER);
            }
            else {
                mPanelList.add(panel);
                mPanel.add(panel);
                // if there are admin fields display admin text
                if (panel.hasAdminFields() && !mAdminTextAdded) {
                    JLabel adminWarning = new OVLabel();
                    adminWarning.setFont(OVFontFactory.STANDARD_FONT.getFont());
                    if (mEditAdminControl.usesAdminPanelPwd()) {
                        adminWarning.setText(getAdminWarningLockMessage());
                    } else {
                        adminWarning.setText(getAdminWarningUnlockMessage());
                    }
                    mAdminPanel.add(adminWarning, BorderLayout.CENTER);
                    mAdminTextAdded = true;
                }
            }
        }
    }

    /**
     * Display the tab?
     * If there are no panels added then ignore the tab.
     */
    public boolean displayTab() {
        // OVTabbedDialog.addTab checks this, so all panels must be added before the tab is passed
        // to it.
        return !mPanelList.isEmpty();
    }

    public String getTitle() {
        return mTitle;
    }

    public String getToolTip() {
        return mToolTip;
    }

    public void becomingVisible() {
        Iterator i = mPanelList.iterator();
        while (i.hasNext()) {
            OVTabbedPanel tabbepanel = (OVTabbedPanel)i.next();
            tabbepanel.becomingVisible();
        }
    }

    public void becomingInvisible() {
        Iterator i = mPanelList.iterator();
        while (i.hasNext()) {
            OVTabbedPanel tabbepanel = (OVTabbedPanel)i.next();
            tabbepanel.becomingInvisible();
        }
    }

    public void lockAdminFields(boolean lockAdmin) {
        Iterator i = mPanelList.iterator();
        while (i.hasNext()) {
            ((OVTabbedPanel) i.next()).lockAdminFields(lockAdmin);
        }
    }

    /**
     * This stops at the first failing panel, so isPanelOK() is not called on later ones. A tab
     * with no panels counts as OK.
     */
    public boolean isTabOK() {
        boolean ok = true;
        Iterator i = mPanelList.iterator();
        while (i.hasNext()) {
            if (!((OVTabbedPanel) i.next()).isPanelOK()) {
                ok = false;
                break;
            }
        }

        return ok;
    }
}
