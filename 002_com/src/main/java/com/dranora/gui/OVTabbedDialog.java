/*
 * Builds a dialog whose body is a JTabbedPane of OVTabbedTab pages, with an optional lock button
 * that guards the tabs' administrator fields behind a password held by the OVDialogEditControl.
 * Construction goes through init, which lays out the pane and adds a mouse tracker. The tracker
 * updates the help context and tells the chosen tab it is becoming visible. init also adds the
 * lock button when admin mode is enabled or a password is in use. The flag mLock is shared with
 * UnlockAction, which checks or sets the password, flips the flag, saves it to OVPreferences and
 * pushes it to every recorded tab; showing the dialog re-applies the lock from the edit control.
 */
package com.dranora.gui;

import com.dranora.gui.dialogs.OVDialogFactory;
import com.dranora.gui.dialogs.OVDialogType;
import com.dranora.ortho.env.HDimension;
import com.dranora.ortho.env.Log;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.gui.TimePassing;
import com.dranora.ortho.help.context.HelpContext;
import com.dranora.ortho.preferences.OVPreferences;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 *
 * The main panel of this dialog contains a TabbedPane
 * with child tabs, each of which contains panels, some of 
 * which contain subpanels.
 *
 */
public abstract class OVTabbedDialog extends OVDialogs {

    /** Resource bundle */
    private static final OVResourceBundle mResBundle = OVResourceBundle.getBundle("com.dranora.gui.ResBundle");

    /** Edit preferences control */
    private OVDialogEditControl mEditControl;

    /** 'Lock/Unlock' button */
    private JButton mLockButton;

    /** Lock flag */
    private boolean mLock = false;

    /** Tabbed pane */
    private JTabbedPane mTabbedPane = new JTabbedPane();

    /** The tabs contained in this Dialog */
    private List mTabbedList = new ArrayList();

    /** Transient variable for tracking busy status of main window */
    private transient Component tBusyOwner;

    /** Transient variable for tracking busy status of this Dialog */
    private transient Component tBusyDialog;
    
    /**
     * Both constructors pass true and the help context to OVDialogs, then finish in init;
     * editControl must be non-null, since init and setVisible call it.
     */
    public OVTabbedDialog(JDialog parent, String title, HelpContext resId,
                            OVDialogEditControl editControl, boolean enableAdminMode) {
        super(parent, true, resId);
        init(title, editControl, enableAdminMode);
    }

    public OVTabbedDialog(JFrame parent, String title, HelpContext resId,
                            OVDialogEditControl editControl, boolean enableAdminMode) {
        super(parent, true, resId);
        init(title, editControl, enableAdminMode);
    }

    /**
     * Parent disposal runs first, then busy marks are cleared and each listener is removed from
     * the lock button. UnlockAction instances also drop their reference back to this dialog. Last,
     * the fields are nulled, releasing the pane, tabs and edit control.
     */
    public void dispose() {
        super.dispose();
        removeBusy();
        if (mLockButton != null) {
            ActionListener[] al = mLockButton.getActionListeners();
            for (int i=0;i<al.length;i++) {
                mLockButton.removeActionListener(al[i]);
                if (al[i] instanceof UnlockAction) {
                    ((UnlockAction)al[i]).dispose();
                }
            }
            mLockButton = null;
        }
        mEditControl = null;
        mTabbedPane = null;
        mTabbedList = null;
        tBusyOwner = null;
        tBusyDialog = null;
    }

    /**
     * Same as the five-argument pack with rawSize false, so the values pass through HDimension.
     */
    public void pack(int x, int y, int width, int height)
    {
            pack(x, y, width, height, false);
    }


    /**
     * pack() runs first to lay out the children; the given bounds then replace that size and
     * position. With rawSize true the numbers are used as given; otherwise width and height go
     * into an HDimension, and x and y pass through HDimension.size.
     */
    public void pack(int x, int y, int width, int height, boolean rawSize)
    {
        pack();
        if (rawSize)
	{     		
	      setSize(width, height);
          setLocation(x, y);
	}
        else
	{
          setSize(new HDimension(width, height));
          setLocation(HDimension.size(x), HDimension.size(y));
	}
    }

    /**
     * Clears whichever busy marks are still set and nulls them, so a second call does nothing.
     */
    private void removeBusy() {
        if (tBusyDialog != null) {
            TimePassing.removeBusyComponent(tBusyDialog);
            tBusyDialog = null;
        }
        if (tBusyOwner != null) {
            TimePassing.removeBusyComponent(tBusyOwner);
            tBusyOwner = null;
        }
    }

    public void setVisible(boolean visible) {
        if (visible) {
            // Admin fields start locked only if an admin password is in use
            lockAdminFields(mEditControl.usesAdminPanelPwd());
        }
        removeBusy();
        super.setVisible(visible);
    }

    /**
     * Unlock the panel.
     */
    public void unlockPanel() {
        // The button is enabled before doClick so the simulated click reaches UnlockAction, which
        // still asks for the password; nothing happens if the dialog is already unlocked.
        if (isLocked()) {
            mLockButton.setEnabled(true);
            mLockButton.doClick();
        }
    }

    public List getTabbedList() {
        return mTabbedList;
    }

    /**
     * Only tabs that report displayTab, meaning at least one panel was added, are recorded and
     * shown, so panels must be added to a tab before it is passed here. Only recorded tabs are
     * reached by lockAdminFields.
     */
    protected void addTab(OVTabbedTab tab) {
        if (tab.displayTab()) {
            mTabbedList.add(tab);
            mTabbedPane.addTab(tab.getTitle(), null, tab, tab.getToolTip());
        }
    }

    /**
     * Components added this way go into the pane but not mTabbedList, so admin locking skips them,
     * while PreferencesTabbedTracker casts whatever tab is selected to OVTabbedTab.
     */
    protected void addTab(String title, JComponent component) {
        mTabbedPane.addTab(title, component);
    }

    /**
     * The button is enabled only while the dialog is locked, e.g. mLock true gives an enabled
     * Unlock button.
     */
    protected void updateLockButton() {
        mLockButton.setEnabled(mLock);
    }

    /**
     * Get the lock state of the panel
     * @return TRUE if panel is locked
     */
    public boolean isLocked() {
        return mLock;
    }

    /**
     * Set the locked state.
     * @param lock True if locked.
     */
    protected void setLocked(boolean lock) {
        mLock = lock;
    }

    /**
     * Get the edit prefs control class.
     * @return The edit prefs control class.
     */
    protected OVDialogEditControl getEditPrefsControl() {
        return mEditControl;
    }

    /**
     * Complete constructor initialization common to all constructors
     */
    private void init(String title, OVDialogEditControl editControl, boolean enableAdminMode) {
        // The owner and this dialog are marked busy with TimePassing only while construction runs,
        // and the finally block removes both marks whether building succeeds or not. An exception
        // is logged, not rethrown, so the constructor still returns a partly built dialog.
        try {
            tBusyOwner = getOwner();
            tBusyDialog = this;
            TimePassing.addBusyComponent(tBusyOwner);
            TimePassing.addBusyComponent(tBusyDialog);
            setTitle(title);

            mEditControl = editControl;

            JPanel mainPanel = new JPanel();
            mainPanel.setLayout(new BorderLayout());

            // Track tab selection to update the help context
            mTabbedPane.addMouseListener(new PreferencesTabbedTracker(this));

            mainPanel.add(mTabbedPane, BorderLayout.CENTER);
            setPanel(mainPanel);

            // The lock button exists only when admin mode is requested or a password is set, and
            // it starts locked only when a password is in use; e.g. enableAdminMode true with no
            // password gives mLock false and a disabled button.
            if (enableAdminMode || mEditControl.usesAdminPanelPwd()) {
                mLock = mEditControl.usesAdminPanelPwd();
                mLockButton = new JButton(mResBundle.getString("unlock"));
                mLockButton.setToolTipText(mResBundle.getString("unlockPanelToolTip"));
                mLockButton.addActionListener(new UnlockAction(this));
                addLeftButton(mLockButton);
                updateLockButton();
            }
        }
        catch (Exception e)
        {
            Log.reportException("Exception during dialog load:", e);
        }
        finally
        {
            TimePassing.removeBusyComponent(tBusyOwner);
            TimePassing.removeBusyComponent(tBusyDialog);
            tBusyOwner = null;
            tBusyDialog = null;
        }

    }

    /** Lock or unlock the admin fields on the panels in this tab */
    private void lockAdminFields(boolean lock) {
        // Each element is cast to OVTabbedTab, which holds because only addTab(OVTabbedTab) fills
        // mTabbedList; each tab passes the flag on to its panels.
        Iterator i = mTabbedList.iterator();
        while (i.hasNext()) {
            OVTabbedTab tab = (OVTabbedTab)i.next();
            tab.lockAdminFields(lock);
        }
    }

    /** Unlock password interrogator action */
    private static class UnlockAction implements ActionListener {
        /**
         * Reads and writes the dialog's private mLock and mEditControl directly, which the nested
         * class may do.
         */
        private OVTabbedDialog mParentDialog;

        public UnlockAction(OVTabbedDialog parentDialog) {
            mParentDialog = parentDialog;
        }
        
        public void dispose() {
            mParentDialog = null;
        }

        /**
         * A click does one of two things. While locked, the user gets up to three password
         * prompts; cancelling stops at once, and a match sets ok. While unlocked, the user is
         * asked for a new password, and entering one sets ok. The lock flips only if ok.
         */
        public void actionPerformed(ActionEvent e) {
            String preferencesPassword = mParentDialog.mEditControl.getAdminPanelPwd();
            boolean ok = false;
            // The loop runs only while mLock is true, so an unlocked dialog goes straight to the
            // new-password step; e.g. two wrong entries and then the right one end on the third
            // pass with ok true.
            for (int count=0; (mParentDialog.mLock && (count<3)); count++) {
                // Check password
                String password = OVDialogFactory.showPassword(mParentDialog,
                                      mResBundle.getString("Please_enter_the"));
                // A null result from the prompt is taken as cancel and ends the attempts without
                // unlocking.
                if (password == null)
                    break;
                else if (preferencesPassword.equals(password)) {
                    // Correct: stop processing
                    ok = true;
                    break;
                } else {
                    // Incorrect: Inform user
                    OVDialogFactory.showMessage(mParentDialog,
                                                mResBundle.getString("Sorry_that_wasn_t_the"),
                                                OVDialogType.ERROR);
                }
            }

            // If unlocked, ask for a new password before locking
            if (!mParentDialog.mLock) {
                // This branch never runs in the same click as a correct password, because mLock
                // stays true until the toggle below.
                String password = OVDialogFactory.showChangePassword(mParentDialog,
                                            mResBundle.getString("password_message"),
                                            mResBundle.getString("password"), null);
                if (password != null) {
                    // The new password is stored before the lock flips to true, so the next unlock
                    // checks against it.
                    mParentDialog.mEditControl.setAdminPanelPwd(password);
                    ok = true;
                }
            }

            // If ok, toggle the lock and save the lock state
            if (ok) {
                // The flag is flipped first so that the button state, the saved preference and the
                // tab fields all get the new value.
                mParentDialog.mLock = !mParentDialog.mLock;
                mParentDialog.updateLockButton();
                OVPreferences.setAdminLock(mParentDialog.mLock);
                mParentDialog.lockAdminFields(mParentDialog.mLock);
            }
        }
    }

    /** Tracks the tabbed panel in the dialog to trigger code */
    protected static class PreferencesTabbedTracker extends MouseAdapter {
        private OVTabbedDialog mParentDialog;

        public PreferencesTabbedTracker(OVTabbedDialog parentDialog) {
            mParentDialog = parentDialog;
        }

        public void mousePressed(MouseEvent e) {
            // Takes whatever tab is selected when the press is handled and casts it to
            // OVTabbedTab, so the help context follows that tab.
            OVTabbedTab panel = (OVTabbedTab)((JTabbedPane)e.getSource()).getSelectedComponent();
            // Update the help ID
            mParentDialog.setHelpContext(panel.getHelpContext());
            panel.becomingVisible();
        }
    }
}
