/*
 * Builds the user accounts tab of a tabbed dialog: a table of user accounts, a count of active
 * against permitted users, and buttons that add, edit and delete accounts. The outer tab holds one
 * panel and passes its lock and visibility calls on to it. At construction the panel loads users
 * from preferences into the table. After each successful add, edit or delete it writes the table's
 * whole user list back to preferences and refreshes the counts. The edit button's state depends on
 * the lock flag and on whether the selected row is the signed-in user, and each button action
 * first resets the password timeout timer.
 */
package com.dranora.ortho.gui.user;

import com.dranora.gui.OVBorderFactory;
import com.dranora.gui.OVDialogEditControl;
import com.dranora.gui.OVTabbedDialog;
import com.dranora.gui.OVTabbedPanel;
import com.dranora.gui.OVTabbedTab;
import com.dranora.gui.dialogs.OVDialogFactory;
import com.dranora.gui.dialogs.OVDialogType;
import com.dranora.integrations.scheduler.OVSchedulerFactory;
import com.dranora.ortho.api.CommonAPI;
import com.dranora.ortho.env.Environment;
import com.dranora.ortho.env.HDimension;
import com.dranora.ortho.env.ValidationManager;
import com.dranora.ortho.env.lang.I18NString;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.env.security.User;
import com.dranora.ortho.feature.OVFeatureManager;
import com.dranora.ortho.gui.MainFrame;
import com.dranora.ortho.gui.TimePassing;
import com.dranora.ortho.gui.UserDetailsDialog;
import com.dranora.ortho.gui.user.UserAccountManagerTable.UserAccountManagerTableEntry;
import com.dranora.ortho.help.Help;
import com.dranora.ortho.help.context.HelpContextCategoryID;
import com.dranora.ortho.help.context.HelpContextSectionID;
import com.dranora.ortho.preferences.OVPreferences;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class UserAccountsTab extends OVTabbedTab {
	/**
	 * Shared by the tab and its nested panel for every label, title and message shown here.
	 */
	private static final OVResourceBundle mResBundle = OVResourceBundle.getBundle("com.dranora.ortho.gui.user.ResBundle");

	/**
	 * The enclosing dialog: the panel reads its lock state when the tab becomes visible, and the
	 * delete action marks it busy while confirming.
	 */
	private OVTabbedDialog mParent;

	private AccountsTablePanel mAccounts;

	public UserAccountsTab( OVTabbedDialog parentDialog, OVDialogEditControl editControl ) {
		super( mResBundle.getString("UserAccounts_Information"),
						 mResBundle.getString("UserAccounts_Information_Tooltip" ),
						 Help.getContextInstance( HelpContextCategoryID.USER_MANAGEMENT,
						 																HelpContextSectionID.PANEL ),
						 editControl,
						 false );

		mParent = parentDialog;

		// The only panel in this tab; the tab's lock and visibility methods delegate to it.
		mAccounts = new AccountsTablePanel(this);

		addPanel( mAccounts );
	}

	public String getAdminWarningLockMessage() {
		return mResBundle.getString("administrationTextLocked");
	}

	public String getAdminWarningUnlockMessage() {
		return mResBundle.getString("administrationTextUnlocked");
	}

	public void lockAdminFields(boolean lock) {
		mAccounts.lockAdminFields( lock );
	}

	/**
	 * Reapplies the parent dialog's current lock state each time the tab is shown, so the buttons
	 * match a lock change made while the tab was hidden.
	 */
	public void becomingVisible() {
		mAccounts.becomingVisible();
	}

	public void becomingInvisible() {
		mAccounts.becomingInvisible();
	}
	/**
	 * This class creates the panel, displayed in the tab, where
	 * users may be added, edited and deleted
	 */
	public static class AccountsTablePanel extends OVTabbedPanel {
		/**
		 * The table's users list is what updateUsers copies back into preferences, so it is the
		 * record of accounts while this panel exists.
		 */
		private UserAccountManagerTable mUserTable;

		/**
		 * Read once in the constructor; the new-user action compares the table's entry count
		 * against it, and it is shown in the info bar.
		 */
		private int mPermittedUsers = 0;
		/**
		 * Both count labels start empty and are filled by updateUsers.
		 */
		private JLabel mActiveUsersNum = new JLabel("");
		private JLabel mPermittedUsersNum = new JLabel("");

		private JButton mNewUserButton;
		private JButton mEditUserButton;
		private JButton mDeleteUserButton;

		private UserAccountsTab mParentUserAccountsTab;

		/**
		 * Last lock state applied; updateEditButton reads it to decide the edit button's state.
		 */
		private boolean mIsLocked;

		/**
		 * Creator
		 */
		public AccountsTablePanel(UserAccountsTab userAccountsTab) {
			super(null,mResBundle.getString("UserAccounts_Information_Tooltip"));

			mParentUserAccountsTab = userAccountsTab;

			// Use the layout manager.
			setLayout(new BorderLayout());

			// Fetched once, so a later change to the permitted count is not seen until the panel
			// is rebuilt.
			mPermittedUsers = OVPreferences.getPermittedUsers();

			JPanel accountPanel = new JPanel();

			// Create the user table
			mUserTable = new UserAccountManagerTable(OVFeatureManager.useUsername()
																							 ||	OVPreferences.isTransferPermitted(),
																							 OVFeatureManager.checkUsers() & !OVFeatureManager.useLicenseSystem());
			// Presses re-evaluate the edit button for the new selection, and double-clicks forward
			// to the edit button.
			mUserTable.addMouseListener( new AccountTableMouseAdapter(this));

			// Create the information panel.
			JPanel infoPane = new JPanel( );
			infoPane.setBorder(BorderFactory.createEtchedBorder());
			infoPane.setLayout(new BoxLayout(infoPane, BoxLayout.X_AXIS));
			infoPane.setSize(100,15);
			//add the number of registered users
			infoPane.add(new JLabel("  "));
			infoPane.add(mActiveUsersNum);
			infoPane.add(new JLabel(mResBundle.getString("Active_Users")));
			infoPane.add(new JLabel(" : "));
			infoPane.add(mPermittedUsersNum);
			infoPane.add(new JLabel(mResBundle.getString("Permitted_Users")));

			// Construct the panel.
			final JPanel tablePane = new JPanel();
			tablePane.setLayout(new BorderLayout());
			tablePane.add( mUserTable, BorderLayout.CENTER );
			tablePane.add( infoPane, BorderLayout.SOUTH );			

			final JPanel accountEditorPanel = new JPanel();
			accountEditorPanel.setLayout(new BoxLayout(accountEditorPanel,BoxLayout.Y_AXIS));
			accountEditorPanel.setBorder( OVBorderFactory.createTitledBorder( mResBundle.getString("User_Account_Editor") ) );
			accountEditorPanel.add( Box.createVerticalStrut( HDimension.size(10) ) );
			accountEditorPanel.add( tablePane );
			accountEditorPanel.add( Box.createVerticalStrut( HDimension.size(10) ) );

			// Create the buttons.
			JPanel accountButtonsPanel = new JPanel();

			mNewUserButton = new JButton( mResBundle.getString("New_User_") );
			mNewUserButton.addActionListener(new NewUserAction(this));
			mNewUserButton.setMaximumSize(new HDimension(175,30));
			mNewUserButton.setMinimumSize(new HDimension(150,30));
			mNewUserButton.setPreferredSize(new HDimension(175,30));
			// All three buttons start disabled; lockAdminFields enables them once the tab is shown
			// unlocked, and addUsers may enable edit for the signed-in user's row.
			mNewUserButton.setEnabled( false );

			mEditUserButton = new JButton( mResBundle.getString("Edit_User_") );
			mEditUserButton.addActionListener(new EditUserAction(this));
			mEditUserButton.setMaximumSize(new HDimension(175,30));
			mEditUserButton.setMinimumSize(new HDimension(150,30));
			mEditUserButton.setPreferredSize(new HDimension(175,30));
			mEditUserButton.setEnabled( false );
			
			mDeleteUserButton = new JButton( mResBundle.getString("Delete_User") );
			mDeleteUserButton.addActionListener(new DeleteUserAction(this));
			mDeleteUserButton.setMaximumSize(new HDimension(175,30));
			mDeleteUserButton.setMinimumSize(new HDimension(150,30));
			mDeleteUserButton.setPreferredSize(new HDimension(175,30));
			mDeleteUserButton.setEnabled( false );
			
			// Layout the buttons.
			accountButtonsPanel.setLayout(new BoxLayout(accountButtonsPanel,BoxLayout.Y_AXIS));
			
			accountButtonsPanel.add( mNewUserButton );
			accountButtonsPanel.add( mEditUserButton );
			accountButtonsPanel.add( mDeleteUserButton );

			// Add the panel.
			accountPanel.setLayout( new BorderLayout() );
			accountPanel.add( accountEditorPanel, BorderLayout.CENTER );
			accountPanel.add( accountButtonsPanel, BorderLayout.EAST );
			this.add( accountPanel, BorderLayout.CENTER );

			// Add the users.
			addUsers();

			updateUsers();
		}

		public void becomingVisible() {
			lockAdminFields(mParentUserAccountsTab.mParent.isLocked());
		}

		public void becomingInvisible() {
		}

		public boolean hasAdminFields() {
			return true;
		}

		public boolean displayPanel() {
			return true;
		}
		/**
		 * Sets all three buttons to the opposite of lock, then lets updateEditButton re-enable
		 * edit when the signed-in user's own row is selected.
		 */
		public void lockAdminFields(boolean lock) {
			mIsLocked = lock;

			mNewUserButton.setEnabled( !mIsLocked );
			mEditUserButton.setEnabled( !mIsLocked );
			mDeleteUserButton.setEnabled( !mIsLocked );

			updateEditButton();
		}

		/**
		 * Examples: unlocked gives an enabled button whatever is selected; locked with the
		 * signed-in user's row selected gives enabled; locked with another row or no row selected
		 * gives disabled.
		 */
		private void updateEditButton( ) {
			mEditUserButton.setEnabled(!mIsLocked);
			String currentUserName = Environment.getCurrentUserName();
			UserAccountManagerTableEntry selectedUserEntry = mUserTable.getSelectedUserAccount();
			if(selectedUserEntry!=null){
				String selectedUser = selectedUserEntry.getUserName();
				if(selectedUserEntry != null && selectedUser.equals(currentUserName)){
					mEditUserButton.setEnabled(true);
				}
			}
		}

		/**
		 * Called to validate the panel, always returns true as form is
		 *  always valid
		 */
		public boolean isPanelOK() {
			return true;
		}

		/**
		 * Add users from preferences
		 */
		private void addUsers( ) {

			// The stored user count bounds the loop below, independently of how many names
			// preferences return.
			int activeUsers = OVPreferences.getNumberOfUsers();

			// With no stored users a default account is built from the registration name, used for
			// both of the first two arguments, plus the registration number, and it becomes the
			// signed-in user.
			if( activeUsers == 0 ) {
				User defaultRecord = new User( OVPreferences.getRegistrationName(),
																			OVPreferences.getRegistrationName(),
																			Environment.getCurrentRegistrationNumber() );
				mUserTable.addUserAccount( new UserAccountManagerTableEntry(defaultRecord) );
				Environment.getAPI().setCurrentUserName( defaultRecord.getUserName(), defaultRecord.getPassword() );
			}
			else {
				Iterator accountIterator = OVPreferences.getUserNames().iterator();
				// Runs at most activeUsers times and takes a name only while the iterator has one,
				// so with a count of 3 and 2 names only 2 rows are added; names with no stored
				// user are skipped.
				for( int i=0; i<activeUsers; i++ ) {
					if( accountIterator.hasNext() ) {
						String userName = (String)accountIterator.next();
						User user = OVPreferences.getUser(userName);
						if (user != null) {
							mUserTable.addUserAccount( new UserAccountManagerTableEntry(OVPreferences.getUser(userName)) );
						}
					}
				}
				// Selects the first row whose name matches the signed-in user and enables edit so
				// they can change their own account; if none matches, nothing is selected.
				String currentUserName = Environment.getCurrentUserName();
				Vector usersList = mUserTable.getUsersList();
				for(int i = 0; i < usersList.size(); i++){
					Object object = usersList.get(i);
					User user = (User)object;
					if(user.getUserName().equals(currentUserName)){
						mUserTable.setSelectedRow(i);
						mEditUserButton.setEnabled(true);
						return;
					}
				}
			}
		}


		/* Refresh the table and store its users in the preferences
		*/
		private void	updateUsers() {
			// Clears all stored users and rewrites them from the table, so preferences end up
			// holding exactly the table's users in table order.
			mUserTable.refreshTable();
			Vector list = mUserTable.getUsersList();
			OVPreferences.clearUsers();
			for (int i = 0; i < list.size(); i++) {
				User user = (User)list.get(i);
				OVPreferences.setUser(user);
			}

			mActiveUsersNum.setText(mUserTable.getEntryCount() + " ");
			mPermittedUsersNum.setText(mPermittedUsers + " ");
		}

		/**
		 * Returns null when no row is selected.
		 */
		public User getSelectedUser(){
			User user = null;
			UserAccountManagerTableEntry selectedUserAccount = mUserTable.getSelectedUserAccount();
			if(selectedUserAccount != null){
				user = selectedUserAccount.getUser();
			}
			return user;
		}

		//mouse listener for table
		private static class AccountTableMouseAdapter extends MouseAdapter {
			private AccountsTablePanel mParentAccountsTablePanel;
			public AccountTableMouseAdapter(AccountsTablePanel accountsTablePanel){
				mParentAccountsTablePanel = accountsTablePanel;
			}
			/**
			 * Edit enablement depends on which row is selected, so it is recomputed on every
			 * press.
			 */
			public void mousePressed(MouseEvent e){
				mParentAccountsTablePanel.updateEditButton();
			}

			public void mouseClicked(MouseEvent e){
		 		// Only a double click acts, and only when edit is enabled, so on a locked panel
		 		// double-clicking another user's row does nothing; doClick(1) presses the button
		 		// for one millisecond.
		 		if (e.getClickCount() == 2) {
		 			if(mParentAccountsTablePanel.mEditUserButton.isEnabled()){
			 			mParentAccountsTablePanel.mEditUserButton.doClick(1);
		 			}
	 			}
			}
		}

		//action listener for new user button
		private static class NewUserAction implements ActionListener{
			private AccountsTablePanel mParentAccountsTablePanel;
			private NewUserAction(AccountsTablePanel accountsTablePanel){
				mParentAccountsTablePanel = accountsTablePanel;
			}

			public void actionPerformed(ActionEvent e) {
				// Any account action counts as activity for the password timeout.
				PasswordTimeout.getInstance().resetTimer();

				// Check if more users can be added.
				if( mParentAccountsTablePanel.mUserTable.getEntryCount() < mParentAccountsTablePanel.mPermittedUsers ) {

					// Display the account details dialog
					UserDetailsDialog rDialog =
						new UserDetailsDialog( mParentAccountsTablePanel.mParentUserAccountsTab,
																	mParentAccountsTablePanel.mUserTable.getUsersList() );
					// If it was ok, update table
					if( rDialog.registrationDetailsOK() ) {
						UserAccountManagerTableEntry newEntry =
							new UserAccountManagerTableEntry( rDialog.getUser() );

						// Add the new user.
						mParentAccountsTablePanel.mUserTable.addUserAccount( newEntry );
						// Persists the new user and updates the active count.
						mParentAccountsTablePanel.updateUsers();
						ValidationManager.getManager().logNotifications();
					}
				} else {
					// Display restriction warning
						OVDialogFactory.showMessage(mParentAccountsTablePanel.mParentUserAccountsTab,
																	 mResBundle.getString("max_accounts_exceeded")
																	 + "\n" + mResBundle.getString("contact_your_admin"),
																	 mResBundle.getString("error"),
																	 OVDialogType.ERROR );
				}
		
			}
		}

		//action listener for edit user button
		private static class EditUserAction implements ActionListener{
			private AccountsTablePanel mParentAccountsTablePanel;
			private EditUserAction(AccountsTablePanel accountsTablePanel){
				mParentAccountsTablePanel = accountsTablePanel;
			}

			public void actionPerformed(ActionEvent e) {
				PasswordTimeout.getInstance().resetTimer();

				UserAccountManagerTableEntry userAcount =
					mParentAccountsTablePanel.mUserTable.getSelectedUserAccount();

				// If a row is selected go on, otherwise show message
				if( userAcount != null) {
					CommonAPI api = Environment.getAPI();

					// Only used after a successful change, where it is replaced by newUser before
					// being read.
					User currentUser = OVPreferences.getUser( api.getCurrentUserName() );

					User preChangeUser = userAcount.getUser();

					// User account details dialog
					UserDetailsDialog rDialog =
						new UserDetailsDialog( mParentAccountsTablePanel.mParentUserAccountsTab,
																	preChangeUser,
																	mParentAccountsTablePanel.mUserTable.getUsersList() );

					// if ok has been selected..
					if( rDialog.registrationDetailsOK() ) {
						User newUser = rDialog.getUser();

						// Check if the user has changed anything
						if( !newUser.equals(preChangeUser, true ) ) {
							boolean changed = false;
							// Written to preferences before the signed-in-user handling below, so
							// it is stored whether or not that switch succeeds.
							OVPreferences.setUser(newUser);
							boolean isCurrentUser = preChangeUser.isCurrentUser();

							// If current user's password has change, change current user
							if( isCurrentUser ) {
								if( preChangeUser.getUserName().equals( newUser.getUserName() ) ) {
									changed = api.setCurrentUserName( newUser.getUserName(), newUser.getPassword() );
								} else {
									changed = api.changeCurrentUserName( newUser.getUserName(), newUser.getPassword() );
								}

								// On success the scheduler is reset and the session set again with
								// the new credentials, then the table row is replaced and
								// preferences rewritten.
								if( changed ) {
									currentUser = newUser;
									OVSchedulerFactory.reset();
									api.setCurrentUserName(
											currentUser.getUserName(),
											currentUser.getPassword());
									userAcount.setUser( newUser );
									mParentAccountsTablePanel.updateUsers();
									ValidationManager.getManager().logNotifications();
								} else {
									// On failure the table row keeps the old user and no rewrite
									// from the table happens.
									OVDialogFactory.showMessage(mParentAccountsTablePanel.mParentUserAccountsTab,
																								mResBundle.getString("error_while_editing"),
																								mResBundle.getString("warning"),
																								OVDialogType.WARNING );
								}
							} else {
								// Any other account only needs its table row replaced and
								// preferences rewritten.
								userAcount.setUser( newUser );
								mParentAccountsTablePanel.updateUsers();
								ValidationManager.getManager().logNotifications();
							}
						}
					}
				} else {
					// Tell the user to select a user to edit.
					OVDialogFactory.showMessage(mParentAccountsTablePanel.mParentUserAccountsTab,
																 mResBundle.getString("select_user_to_edit"),
																 mResBundle.getString("warning"),
																 OVDialogType.WARNING );
				}
		
			}
		}
		/**
		 * Deletes the selected account after confirmation, refusing the default user and the
		 * signed-in user.
		 */
		private static class DeleteUserAction implements ActionListener{
			//action listener for delete button
			private AccountsTablePanel mParentAccountsTablePanel;
			private DeleteUserAction(AccountsTablePanel accountsTablePanel){
				mParentAccountsTablePanel = accountsTablePanel;
			}
			public void actionPerformed(ActionEvent e) {
				// Any account action counts as activity for the password timeout.
				PasswordTimeout.getInstance().resetTimer();

				UserAccountManagerTableEntry userAcount =
					mParentAccountsTablePanel.mUserTable.getSelectedUserAccount();

				// If a user is selected and isn't the default user or currentUser.
				if( userAcount != null ) {
					User selectedUser = userAcount.getUser();
					// Both the default account and the signed-in account are protected; either one
					// gets the cannot-delete error instead.
					if( !selectedUser.isDefaultUser() && !selectedUser.isCurrentUser() ) {
						JFrame frame = MainFrame.getFrame();
						JDialog parent = mParentAccountsTablePanel.mParentUserAccountsTab.mParent;

						// Marks the main frame and the parent dialog busy while the confirm dialog
						// is open; the finally block clears both even if an exception is thrown.
						try {
							TimePassing.addBusyComponent( frame );
							TimePassing.addBusyComponent( parent );

							// Confirm deleting of user.
							int n = JOptionPane.showConfirmDialog( mParentAccountsTablePanel.mParentUserAccountsTab,
														mResBundle.getString("confirm_delete_user",
																I18NString.getI18NString(userAcount.getUserName())),
														mResBundle.getString("Delete_Account"),
														JOptionPane.YES_NO_OPTION);

							// Only Yes deletes; No or closing the dialog leaves the table and
							// preferences as they were.
							if (n == JOptionPane.YES_OPTION) {
								// Delete the user.
								mParentAccountsTablePanel.mUserTable.deleteUserAccount(userAcount);
								// Persists the shortened list, which drops the deleted user from
								// preferences, and lowers the active count.
								mParentAccountsTablePanel.updateUsers();
								ValidationManager.getManager().logNotifications();
							}
						} finally {
							TimePassing.removeBusyComponent( frame );
							TimePassing.removeBusyComponent( parent );
						}

					} else {
						// There the default user was selected or we are trying to delete the current user.
						OVDialogFactory.showMessage(mParentAccountsTablePanel.mParentUserAccountsTab,
																	 mResBundle.getString("cannot_delete_user"),
																	 mResBundle.getString("error"),
																	 OVDialogType.ERROR );
					}
				} else {
					// Inform user select a user to delete.
					OVDialogFactory.showMessage(mParentAccountsTablePanel.mParentUserAccountsTab,
																 mResBundle.getString("select_user_to_delete"),
																 mResBundle.getString("warning"),
																 OVDialogType.WARNING	);
				}
		
			}
		}
	}

}
