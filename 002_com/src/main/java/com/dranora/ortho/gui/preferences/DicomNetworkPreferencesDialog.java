/*
 * Shows a modal dialog for editing DICOM network preferences. A tabbed pane holds one
 * DicomNetworkTab, above a row of Help, an optional lock button, OK and Cancel. The constructor
 * builds the panel first and then applies the admin lock to the tabs recorded in mTabbedList, so
 * tabs must be added before any lock call. OK validates every recorded tab, then saves through the
 * shared EditPrefsControl and closes. Cancel and the window's close box both go through a yes/no
 * confirmation, and closing hides the dialog, unregisters the network tab's listeners and notifies
 * the edit-preferences action.
 */
package com.dranora.ortho.gui.preferences;

import com.dranora.gui.OVDialogs;
import com.dranora.gui.dialogs.OVDialogFactory;
import com.dranora.gui.dialogs.OVDialogType;
import com.dranora.ortho.env.Environment;
import com.dranora.ortho.env.HDimension;
import com.dranora.ortho.env.Log;
import com.dranora.ortho.env.ValidationManager;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.feature.OVFeatureManager;
import com.dranora.ortho.help.Help;
import com.dranora.ortho.help.context.HelpContext;
import com.dranora.ortho.help.context.HelpContextCategoryID;
import com.dranora.ortho.help.context.HelpContextSectionID;
import com.dranora.ortho.manufacturer.Manufacturer;
import com.dranora.ortho.preferences.EditPrefsControl;
import com.dranora.ortho.remoteservices.RemoteServices;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.ListCellRenderer;
import javax.swing.SwingConstants;

public class DicomNetworkPreferencesDialog extends OVDialogs {
	private static final OVResourceBundle mResBundle =
			OVResourceBundle.getBundle ("com.dranora.ortho.gui.preferences.ResBundle");

	private EditPrefsControl mEditPrefsControl;
    private DicomNetworkTab mNetworkTab;

	private HelpContext mHelpContext;

	private JButton mLockButton;
	/**
	 * True while admin fields are locked; the lock button's handler flips it only after a password
	 * check or a new password succeeds.
	 */
	private boolean mLock = false;

	private JTabbedPane mTabbedPane = new JTabbedPane();
	/**
	 * Raw list of the PreferencesTab objects actually shown; lockAdminFields and doSave iterate it
	 * and cast each element back.
	 */
	private List mTabbedList = new ArrayList();

	/**
	 * Set only once doSave has saved, and exposed through wasSaved.
	 */
	private boolean mWasSaved = false;

	public DicomNetworkPreferencesDialog() {
		super(OVDialogFactory.getCurrentFrame(), true);
		mEditPrefsControl = new EditPrefsControl();
		mHelpContext = Help.getContextInstance(HelpContextCategoryID.PREF, HelpContextSectionID.DICOM_NETWORK);
		try {
			setTitle(mResBundle.getString("network_setup"));
			// buildDialog must run before lockAdminFields because it fills mTabbedList; the
			// starting lock state follows whether an admin panel password is in use.
			setPanel(buildDialog(this));
			lockAdminFields(mEditPrefsControl.usesAdminPanelPwd());
			// Closing from the title bar does nothing by itself; the listener below routes it to
			// doCancel so the same confirmation applies.
			setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
			addWindowListener(new WindowListener() {
					public void windowActivated(WindowEvent windowEvent) {
					}
					public void windowDeactivated(WindowEvent windowEvent) {
					}
					public void windowIconified(WindowEvent windowEvent) {
					}
					public void windowDeiconified(WindowEvent windowEvent) {
					}
					public void windowOpened(WindowEvent windowEvent) {
					}
					public void windowClosed(WindowEvent windowEvent) {
					}
					public void windowClosing(WindowEvent windowEvent) {
						doCancel();
					}
				});
		} catch (Exception ex) {
			// A failure while building is only logged; the dialog is still packed, sized and
			// placed below.
			Log.reportException("Exception during Prefs Load:", ex);
		}
		pack();
		// The fixed size replaces the packed size, and the dialog then opens 60 pixels right of
		// and below the parent's top-left corner.
		setSize(new HDimension(725, 750));
		setLocation(getParent().getBounds().x + 60, getParent().getBounds().y + 60);
	}

	public boolean wasSaved() {
		return mWasSaved;
	}

	/**
	 * The lock button is offered when the default user count is positive or RemoteServices reports
	 * enterprise mode; getControlPanel also offers it whenever an admin panel password is already
	 * in use.
	 */
	private static boolean isAdminEnabled() {
		return OVFeatureManager.getDefaultUserCount() > 0 || RemoteServices.isEnterprise();
	}

	private JPanel buildDialog(JDialog parent) {
		JPanel mainPanel = new JPanel();
		mainPanel.setLayout(new BorderLayout());

		try {
			mEditPrefsControl = new EditPrefsControl();
            // The network tab gets this same EditPrefsControl, so its edits are what doSave writes
            // through save.
            mNetworkTab = new DicomNetworkTab(parent, mEditPrefsControl);
            addTab(mNetworkTab);
		} catch (Exception ex) {
			Log.reportException("Exception during Prefs Load:", ex);
		}

		mainPanel.add(mTabbedPane, BorderLayout.CENTER);
		mainPanel.add(getControlPanel(), BorderLayout.SOUTH);
		return mainPanel;
	}

	/**
	 * A tab whose displayTab returns false is neither shown nor recorded, so it takes no part in
	 * locking or validation.
	 */
	private void addTab(PreferencesTab tab) {
		if (tab.displayTab()) {
			mTabbedList.add(tab);
			mTabbedPane.addTab(tab.getTitle(), null, tab, tab.getToolTip());
		}
	}

	private void lockAdminFields(boolean lock) {
		Iterator i = mTabbedList.iterator();
		while (i.hasNext()) {
			PreferencesTab tab = (PreferencesTab)i.next();
			tab.lockAdminFields(lock);
		}
	}

	private JPanel getControlPanel() {
		JPanel controlPanel = new JPanel();
		controlPanel.setLayout(new BoxLayout(controlPanel, BoxLayout.X_AXIS));

		JButton helpButton = new JButton(mResBundle.getString("Help"));
		helpButton.addActionListener(new HelpAction(this));
		controlPanel.add(helpButton);
		// The button starts in the locked state exactly when an admin password is in use, matching
		// the lock the constructor applies.
		if (isAdminEnabled() || mEditPrefsControl.usesAdminPanelPwd()) {
			mLock = mEditPrefsControl.usesAdminPanelPwd();
			mLockButton = new JButton(mResBundle.getString("unlock"));
			mLockButton.setToolTipText(mResBundle.getString("unlockPanelToolTip"));
			mLockButton.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						boolean ok = false;
						// Locked: the entered password must equal the stored one to unlock; a
						// wrong non-null entry shows an error, while a null result shows nothing
						// and changes nothing.
						if (mLock) {
							String password = OVDialogFactory.showPassword(DicomNetworkPreferencesDialog.this, mResBundle.getString("Please_enter_the"));
							if (mEditPrefsControl.getAdminPanelPwd().equals(password)) {
								ok = true;
							} else {
								if (password != null) {
									OVDialogFactory.showMessage(DicomNetworkPreferencesDialog.this, mResBundle.getString("Sorry_that_wasn_t_the"), OVDialogType.ERROR);
								}
							}
						} else {
							// Unlocked: locking needs a new admin password, which replaces the
							// stored one; a null result leaves the state unchanged.
							String password = OVDialogFactory.showChangePassword(DicomNetworkPreferencesDialog.this, mResBundle.getString("password_message"), mResBundle.getString("password"), null);
							if (password != null) {
								mEditPrefsControl.setAdminPanelPwd(password);
								ok = true;
							}
						}
						// Only a successful step toggles mLock and pushes the new state to every
						// recorded tab; for example, locked plus the right password gives mLock
						// false and unlocked fields.
						if (ok) {
							mLock = !mLock;
							updateLockButton();
							lockAdminFields(mLock);
						}
					}
				});
			controlPanel.add(mLockButton);
			updateLockButton();
		}
		// The glue pushes OK and Cancel to the right edge, away from Help and the lock button.
		controlPanel.add(Box.createHorizontalGlue());

		JButton okButton = new JButton(mResBundle.getString("Network_prefs_OK"));
		okButton.addActionListener(new OKAction(this));
		controlPanel.add(okButton);

		JButton cancelButton = new JButton(mResBundle.getString("Network_prefs_cancel"));
		cancelButton.addActionListener(new CancelAction(this));
		controlPanel.add(cancelButton);

		return controlPanel;
	}

	private void updateLockButton() {
		// The button stays enabled so the panel can be unlocked or locked again.
		mLockButton.setEnabled(true);
	}

	/**
	 * Checks tabs in list order and stops at the first whose isTabOK is false, which leaves the
	 * dialog open; only when all pass are the preferences saved, mWasSaved set and the dialog
	 * closed.
	 */
	private boolean doSave() {
		boolean ok2save = true;
		Iterator i = mTabbedList.iterator();
		while (i.hasNext()) {
			PreferencesTab tab = (PreferencesTab)i.next();
			if (!tab.isTabOK()) {
				ok2save = false;
				break;
			}
		}
		if (ok2save) {
			mEditPrefsControl.save();
			mWasSaved = true;
			closeDialog();
		}
		return false;
	}

	/**
	 * Shared by the Cancel button and the window's close box: yes closes without saving, no brings
	 * the dialog back to the front.
	 */
	private void doCancel() {
		if (OVDialogFactory.showConfirmationYesNo(mResBundle.getString("sure_you_want_to_cancel"), OVDialogType.WARNING)) {
			closeDialog();
		} else {
			toFront();
		}
	}

	/**
	 * Hides the dialog rather than disposing it, then removes the connection listeners that
	 * DicomNetworkTab registered. It tells the edit-preferences action that preferences closed and
	 * has the validation manager log its notifications. Both the save path and the cancel path end
	 * here.
	 */
	@Override
	public void closeDialog() {
		setVisible(false);
        mNetworkTab.close();
		Environment.getActions().getEditPrefsAction().prefsClosed();
		ValidationManager.getManager().logNotifications();
	}

	/**
	 * Static listener that holds the dialog explicitly and runs doSave when OK is pressed.
	 */
	private static class OKAction implements ActionListener {
		private DicomNetworkPreferencesDialog mParentDicomNetworkPreferencesDialog;
		private OKAction(DicomNetworkPreferencesDialog dicomNetworkPreferencesDialog) {
			mParentDicomNetworkPreferencesDialog = dicomNetworkPreferencesDialog;
		}
		public void actionPerformed(ActionEvent e) {
			if (mParentDicomNetworkPreferencesDialog.doSave()) {
				Environment.quit(false, false);
			}
		}
	}

	private static class CancelAction implements ActionListener {
		private DicomNetworkPreferencesDialog mParentDicomNetworkPreferencesDialog;
		private CancelAction(DicomNetworkPreferencesDialog dicomNetworkPreferencesDialog) {
			mParentDicomNetworkPreferencesDialog = dicomNetworkPreferencesDialog;
		}
		public void actionPerformed(ActionEvent e) {
			mParentDicomNetworkPreferencesDialog.doCancel();
		}
	}

	/**
	 * Opens help for the DICOM network context fetched in the constructor; as a nested class it
	 * can read the outer private field.
	 */
	private static class HelpAction implements ActionListener {
		private DicomNetworkPreferencesDialog mParentDicomNetworkPreferencesDialog;
		private HelpAction(DicomNetworkPreferencesDialog dicomNetworkPreferencesDialog) {
			mParentDicomNetworkPreferencesDialog = dicomNetworkPreferencesDialog;
		}
		public void actionPerformed(ActionEvent e) {
			Help.displayHelpContext(mParentDicomNetworkPreferencesDialog.mHelpContext);
		}
	}

	/**
	 * Builds a new panel for each cell, with the manufacturer's icon label in the centre and its
	 * name at the left at a preferred 100 by 20 size. A selected cell gets black text and an
	 * etched border, and others get an empty border. Each value must be a Manufacturer, or the
	 * cast throws ClassCastException.
	 */
	private static class MfrListCellRenderer implements ListCellRenderer {
    	public Component getListCellRendererComponent(final JList list,
      Object                                             value,
      int                                                index,
      boolean                                            isSelected,
      boolean                                            cellHasFocus) {
      final JPanel mainCell = new JPanel();

      mainCell.setLayout(new BorderLayout());

      final JLabel logo = ((Manufacturer) value).getIcon();

      logo.setHorizontalAlignment(SwingConstants.LEFT);
      mainCell.add(logo, BorderLayout.CENTER);

      final JLabel name = new JLabel(((Manufacturer) value).toString());

      name.setPreferredSize(new Dimension(100, 20));

      if (isSelected) {
        name.setForeground(new Color(0, 0, 0));
        mainCell.setBorder(BorderFactory.createEtchedBorder());
      } else {
        mainCell.setBorder(BorderFactory.createEmptyBorder());
      }

      mainCell.add(name, BorderLayout.WEST);

      return mainCell;
    }
}

}
