/*
 * Builds and shows a dialog that collects a user's login name, full name, registration number,
 * group, password and exam-transfer settings, then checks them when OK is pressed. Each
 * constructor picks the starting User (the one supplied, or a default built from a name), then
 * calls intComponents. intComponents fills the fields, uses feature flags and preferences to
 * decide which fields to show while adding matching help text, creates the dialog and makes it
 * visible. OK runs doOKAction, which checks the fields in turn and then either stores a new User
 * and hides the dialog, or shows an error and leaves the dialog open. Callers read the result
 * through registrationDetailsOK and getUser. TransferDetailsPanel holds the transfer settings
 * inside the dialog, UserDetailsPanel supplies its grid layout helpers, and GroupItem wraps a
 * group for the combo box.
 */
package com.dranora.ortho.gui;

import com.pellarix.swing.panel.collapsible.MTLAbstractCollapsePane;
import com.dranora.env.typelists.UserGroups;
import com.dranora.gui.OVFontFactory;
import com.dranora.gui.dialogs.OVCustomDialog;
import com.dranora.gui.dialogs.OVDialogFactory;
import com.dranora.gui.dialogs.OVDialogType;
import com.dranora.gui.i18n.OVI18NButton;
import com.dranora.gui.i18n.OVI18NCheckBox;
import com.dranora.gui.i18n.OVI18NLabel;
import com.dranora.gui.i18n.OVI18NTextField;
import com.dranora.gui.panel.collapsible.OVTitledCollapsiblePane;
import com.dranora.ortho.env.Environment;
import com.dranora.ortho.env.lang.I18NString;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.env.security.RegistrationDetails;
import com.dranora.ortho.env.security.User;
import com.dranora.ortho.env.security.UserTransferDetails;
import com.dranora.ortho.feature.OVFeatureManager;
import com.dranora.ortho.gui.user.PasswordTimeout;
import com.dranora.ortho.preferences.OVPreferences;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;

/**
 * This class is used to either obtain the current user details (Registration Details)
 * or to change them after a new installation or for an administrator to change
 * <p>
 * Class UserDetailsDialog
 */
public class UserDetailsDialog {
    // The dialogs width.
    private static final int PANEL_WIDTH = 300;

    /**
     * Placeholder registration numbers for a user with no code: the demo one is used when
     * OVFeatureManager.isDemo() is true, the blank one otherwise, both in setUpDefaultUser and
     * when intComponents fills an empty number field.
     */
    public static final String DEMO_REG_NUM = "DEMO-USER-1234-5678";
    public static final String BLANK_REG_NUM = "xxxx-xxxx-xxxx-xxxx";
    /**
     * Sentinel compared by identity (==) in the constructors; passing it makes the dialog build a
     * default user instead of editing the given one.
     */
    public static final User BLANK_USER = new User(null, null, null);

    public static final int VIEW_NONE = 101;
    public static final int VIEW_USERNAME = 102;
    public static final int VIEW_REGISTRATION = 103;
    public static final int VIEW_FULLNAME = 104;
    public static final int VIEW_USERNAME_FULLNAME = 105;
    public static final int VIEW_USERNAME_REGISTRATION = 106;
    public static final int VIEW_FULLNAME_REGISTRATION = 107;
    public static final int VIEW_ALL = 108;

    public static final int ENABLE_NONE = 201;
    public static final int ENABLE_USERNAME = 202;
    public static final int ENABLE_REGISTRATION = 203;
    public static final int ENABLE_FULLNAME = 204;
    public static final int ENABLE_USERNAME_FULLNAME = 205;
    public static final int ENABLE_USERNAME_REGISTRATION = 206;
    public static final int ENABLE_FULLNAME_REGISTRATION = 207;
    public static final int ENABLE_ALL = 208;

    /**
     * A value of -1 means the edited user is not one of the rows of mVector, so the duplicate
     * checks in doOKAction compare the entry against every row.
     */
    public static final int NO_SELECTED_ROW = -1;

    /**
     * Shared by the dialog and its nested panels for every label, title, help text and error
     * message.
     */
    private static final OVResourceBundle mResBundle = OVResourceBundle.getBundle(
        "com.dranora.ortho.gui.ResBundle");

    /**
     * mNameField and mNumberField are set to null by intComponents when their rows are hidden;
     * doOKAction and setEnableEdit test for null to know a field is not shown.
     */
    private OVI18NTextField mUserField = new OVI18NTextField(25);
    private OVI18NTextField mNameField = new OVI18NTextField(25);
    private OVI18NTextField mNumberField = new OVI18NTextField(18);
    private JComboBox mGroupCombobox = new JComboBox();
    /**
     * Both password fields hold the password even when they are not shown, because doOKAction
     * always reads and compares them.
     */
    private JPasswordField mPasswordField = new JPasswordField(10);
    private JPasswordField mPasswordConfirmField = new JPasswordField(10);
    /**
     * Opens the change-password dialog when not at startup; set to null when passwords are
     * disabled.
     */
    private JButton mPasswordButton = new JButton();
    private TransferDetailsPanel mTransferPanel;

    /**
     * Built up by intComponents with a title and help entry for each row that is shown, and
     * displayed by the Help button.
     */
    private StringBuffer mHelpMessage = new StringBuffer();

    /**
     * Set only by doOKAction; stays false after Cancel or after any failed check.
     */
    private boolean mDetailsOK = false;
    /**
     * Starts as the user being edited or a generated default, and is replaced by a new User when
     * OK succeeds.
     */
    private User mUserDetails = BLANK_USER;
    /**
     * Index of the edited user in mVector, found by identity; that row is skipped in the duplicate
     * name and number checks.
     */
    private int mSelectedRow = NO_SELECTED_ROW;
    /**
     * List of existing accounts for administration use. It is null otherwise, and while it is
     * non-null doOKAction checks for duplicate names and registration numbers.
     */
    private Vector mVector = null;
    /**
     * Created in intComponents; the listeners and TransferDetailsPanel use it as the parent for
     * message dialogs and to repack the window.
     */
    private OVCustomDialog mDialog;


    /**
     * Sets up the constructor for the user details dialog on startup, if the currently
     * defined user is to be loaded.
     * @param parent The component from which the dialog is to be presented.
     * @param username The default user name.
     * @param fullname The default full name.
     * @param isStartup Is the dialog used when starting up the application?
     */
    public UserDetailsDialog(Component parent, String username, String fullname,
                             boolean isStartup) {
        // The wrapped User is a new object, not BLANK_USER, so the delegated constructor keeps it
        // even when both names are null.
        this(parent, new User(username, fullname, null), isStartup);
    }


    /**
     * Sets up the constructor for the user details dialog on startup, if the currently
     * defined user is to be loaded.
     * @param parent The component from which the dialog is to be presented.
     * @param user The currently set up (default) user details.
     * @param isStartup Is the dialog used when starting up the application?
     */
    public UserDetailsDialog(Component parent, User user, boolean isStartup) {
        // Only null or the BLANK_USER object itself (identity, not content) triggers the default,
        // which takes its name from the operating system login held in the user.name system
        // property.
        if (user == null || user == BLANK_USER) {
            String username = System.getProperty("user.name");
            setUpDefaultUser(username);
        } else {
            mUserDetails = user;
        }
        // With isStartup true, the password rows are typed directly and the title is the
        // registration title.
        intComponents(parent, isStartup);
    }

    /**
     * Sets up the constructor for the user details dialog if the currently
     * selected user is to be loaded, for administration purposes.
     * @param parent The component from which the dialog is to be presented.
     * @param myVector The currently defined user accounts.
     */
    public UserDetailsDialog(Component parent, Vector myVector) {
        // Delegates with BLANK_USER, so a new default user is set up with an empty name when a
        // list is given.
        this(parent, BLANK_USER, myVector);
    }

    /**
     * Sets up the constructor for the user details dialog if the currently
     * selected user is to be loaded, for administration purposes.
     * @param parent The component from which the dialog is to be presented.
     * @param selectedUser The currently selected user (to be edited).
     * @param myVector The currently defined user accounts.
     */
    public UserDetailsDialog(Component parent, User selectedUser, Vector myVector) {

        mVector = myVector;
        mUserDetails = selectedUser;

        // A new account under administration starts with an empty name, while use without a list
        // takes the operating system login name.
        if (mUserDetails == BLANK_USER || myVector == null) {
            String defaultName = "";
            if (mVector == null) defaultName = System.getProperty("user.name");
            setUpDefaultUser(defaultName);
        } else {
            // The search is by identity: a User equal in content but held as a different object is
            // not found, and mSelectedRow stays -1.
            for (int i = 0; i < myVector.size(); i++) {
                if (mUserDetails == myVector.get(i)) {
                    mSelectedRow = i;
                    break;
                }
            }
        }
        // Administration use always passes isStartup false, so the password is changed through the
        // button and the account title is used.
        intComponents(parent, false);
    }


    /**
     * A method to return whether the User details entered/confirmed by the end-user
     * have valid details.
     * @return boolean true if details OK, false otherwise.
     */
    public boolean registrationDetailsOK() {
        // True only after the most recent OK press passed every check in doOKAction.
        return mDetailsOK;
    }

    /**
     * Method return the current users details based on the data entered in the
     * data in the User details panel.
     * @return User the user object, containing the currently defined user.
     */
    public User getUser() {
        // Returns the starting user until OK succeeds and the newly built User afterwards; after
        // Cancel this may be a default user created by a constructor.
        return mUserDetails;
    }


    /**
     * Sets up the default user details, using the given name for both the login and
     * full name, with the demo or blank registration number.
     */
    private void setUpDefaultUser(String name) {
        // The demo placeholder number is used in demo builds so that a generated user still
        // carries a code.
        if (OVFeatureManager.isDemo()) {
            mUserDetails = new User(name, name, DEMO_REG_NUM);
        } else {
            mUserDetails = new User(name, name, BLANK_REG_NUM);
        }
    }

    /**
     * Constructs the relevant components and the OK, Cancel and Help buttons
     * for the User Details dialog presented to the end-user.
     */
    private void intComponents(Component parent, boolean isStartup) {

        // Only non-empty values are copied, so the fields stay blank for null or empty user data.
        if (mUserDetails.getUserName() != null && mUserDetails.getUserName().length() > 0) {
            mUserField.setText(mUserDetails.getUserName());
        }
        if (mUserDetails.getFullName() != null && mUserDetails.getFullName().length() > 0) {
            mNameField.setText(mUserDetails.getFullName());
        }
        if (mUserDetails.getLicenceCode() != null &&
            mUserDetails.getLicenceCode().length() > 0) {
            mNumberField.setText(mUserDetails.getLicenceCode());
        }
        // Outside startup, a default user may change only the login name; the full name and number
        // fields are locked.
        if (mUserDetails.isDefaultUser() && !isStartup) {
            mNameField.setEnabled(false);
            mNumberField.setEnabled(false);
        }
        // Created before any row is chosen, because doOKAction reads the transfer settings from
        // this panel even when it is not shown.
        mTransferPanel = new TransferDetailsPanel(this, mUserDetails);

        if (mUserDetails.getPassword() != null && mUserDetails.getPassword().length() > 0) {
            mPasswordField.setText(mUserDetails.getPassword());
            mPasswordConfirmField.setText(mUserDetails.getPassword());
        }

        ArrayList<JComponent> dialogEntries = new ArrayList<JComponent>();
        dialogEntries.add(new JLabel(mResBundle.getString("Please_enter_details")));

        // Separate login and full name rows are shown when the feature is on, or when the two
        // values already differ; for example, login "admin" with full name "Clinic Admin" shows
        // both rows even with the feature off.
        boolean usesUsername = OVFeatureManager.useUsername() ||
            !mUserField.getText().equals(mNameField.getText());
        // The number row is hidden when not at startup with user checking off, or whenever the
        // licence system is in use.
        boolean newLicenseType = (!isStartup && !OVFeatureManager.checkUsers()) || OVFeatureManager.useLicenseSystem();
        boolean useGroups = OVFeatureManager.useGroups();
        boolean usePassword = OVFeatureManager.usePasswords();
        boolean useTransfer = OVPreferences.isTransferPermitted();

        // Single-row mode applies only when transfers are also off; nulling mNameField makes
        // doOKAction copy the login name into the full name.
        if (!usesUsername && !useTransfer) {
            mNameField = null;
            dialogEntries.add(new JLabel(mResBundle.getString("Licensed_username_field")));
            dialogEntries.add(mUserField);
            mHelpMessage.append(mResBundle.getString("Licensed_username_title"));
            mHelpMessage.append("\n");
            mHelpMessage.append(mResBundle.getString("Licensed_username_help"));
            mHelpMessage.append("\n\n");
        } else {
            dialogEntries.add(new JLabel(mResBundle.getString("Logon_username_field")));
            dialogEntries.add(mUserField);
            mHelpMessage.append(mResBundle.getString("Logon_username_title"));
            mHelpMessage.append("\n");
            mHelpMessage.append(mResBundle.getString("Logon_username_help"));
            mHelpMessage.append("\n\n");
            dialogEntries.add(new JLabel(mResBundle.getString("full_username_field")));
            dialogEntries.add(mNameField);
            mHelpMessage.append(mResBundle.getString("full_username_title"));
            mHelpMessage.append("\n");
            mHelpMessage.append(mResBundle.getString("full_username_help"));
            mHelpMessage.append("\n\n");
        }

        // Nulling the field makes doOKAction keep the licence code already stored in mUserDetails.
        if (newLicenseType) {
            mNumberField = null;
        } else {
            // An empty number is replaced with a placeholder, so validation in doOKAction checks
            // that text rather than an empty string.
            if (mNumberField.getText().length() == 0) {
                if (OVFeatureManager.isDemo()) {
                    mNumberField.setText(DEMO_REG_NUM);
                } else {
                    mNumberField.setText(BLANK_REG_NUM);
                }
            }
            dialogEntries.add(new JLabel(mResBundle.getString("Product_Key_field")));
            dialogEntries.add(mNumberField);
            mHelpMessage.append(mResBundle.getString("Product_Key_title"));
            mHelpMessage.append("\n");
            mHelpMessage.append(mResBundle.getString("Product_Key_help"));
            mHelpMessage.append("\n\n");
        }

        // A null group here shows as UserGroups.USER, because GroupItem replaces null.
        UserGroups currentGroup = mUserDetails.getGroup();
        if (useGroups) {
            // groupPos stays 0 if the current group is not found during iteration, so the first
            // group is then preselected.
            int groupPos = 0;
            int count = 0;
            UserGroups addGroup;
            for (Iterator iterator = UserGroups.getIterator();iterator.hasNext();) {
                addGroup = (UserGroups)iterator.next();
                if (currentGroup == addGroup) groupPos = count;
                mGroupCombobox.addItem(new GroupItem(addGroup));
                count++;
            }
            mGroupCombobox.setSelectedIndex(groupPos);
            dialogEntries.add(new JLabel(mResBundle.getString("Group_field")));
            mHelpMessage.append(mResBundle.getString("Group_title"));
            mHelpMessage.append("\n");
            dialogEntries.add(mGroupCombobox);
            mHelpMessage.append(mResBundle.getString("Group_help"));
            mHelpMessage.append("\n\n");
        } else {
            // With groups off, the combo box holds only the current group, so doOKAction reads
            // that same group back.
            mGroupCombobox.addItem(new GroupItem(currentGroup));
            mGroupCombobox.setSelectedIndex(0);
        }

        if (usePassword) {
            // With the admin lock on, both fields are set again from the stored password.
            if (OVPreferences.getAdminLocked()) {
                mPasswordField.setText(mUserDetails.getPassword());
                mPasswordConfirmField.setText(mUserDetails.getPassword());
            }
            dialogEntries.add(new JLabel(mResBundle.getString("Password_field")));
            mHelpMessage.append(mResBundle.getString("Password_title"));
            mHelpMessage.append("\n");
            // At startup the password is typed twice into visible fields; otherwise it can only be
            // changed through the button's dialog.
            if (isStartup) {
                dialogEntries.add(mPasswordField);
                dialogEntries.add(new JLabel(mResBundle.getString("Password_field_confirm")));
                dialogEntries.add(mPasswordConfirmField);
                mHelpMessage.append(mResBundle.getString("Password_help_field"));
                mHelpMessage.append("\n\n");
            } else {
                mPasswordButton.setText(mResBundle.getString("Password_change"));
                dialogEntries.add(mPasswordButton);
                // The new password goes into both hidden fields so the match check in doOKAction
                // passes; a null result (dialog cancelled) leaves them unchanged. The password
                // timeout timer is reset only when a password was set.
                mPasswordButton.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        String password = OVDialogFactory.showChangePassword(
                            mDialog.getDialog(),
                            mResBundle.getString("password_set_message"),
                            mResBundle.getString("password"),mUserDetails.getPassword());
                        if (password != null) {
                            mPasswordField.setText(password);
                            mPasswordConfirmField.setText(password);
                            PasswordTimeout.getInstance().resetTimer();
                        }
                    }
                });
                mHelpMessage.append(mResBundle.getString("Password_help_button"));
                mHelpMessage.append("\n\n");
            }
        } else {
            // With passwords off, the fields hold the stored password so a successful OK keeps it
            // in the new User.
            mPasswordButton = null;
            mPasswordField.setText(mUserDetails.getPassword());
            mPasswordConfirmField.setText(mUserDetails.getPassword());
        }

        // The panel's help text is appended only when the panel itself is shown.
        if (useTransfer) {
            dialogEntries.add(mTransferPanel);
            mHelpMessage.append(mTransferPanel.getHelpMessage());
        }

        // The spacer sets the preferred width to PANEL_WIDTH (300) while keeping its own preferred
        // height.
        JPanel spacerPanel = new JPanel(new BorderLayout());
        spacerPanel.setPreferredSize(new Dimension(
            PANEL_WIDTH,spacerPanel.getPreferredSize().height));
        dialogEntries.add(spacerPanel);

        JComponent panelComponents[] = dialogEntries.toArray(new JComponent[0]);
        JButton okButton = new JButton(mResBundle.getString("OK"));
        okButton.setFont(OVFontFactory.STANDARD_BOLD_FONT.getFont());
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                doOKAction();
            }
        });
        JButton cancelButton = new JButton(mResBundle.getString("Cancel"));
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                doCancelAction();
            }
        });
        JButton helpButton = new JButton(mResBundle.getString("Help"));
        helpButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                doHelpAction();
            }
        });

        // The OK, Cancel and Help buttons of the dialog.
        JButton buttons[] = { okButton, cancelButton, helpButton };

        // The registration title is used on startup, the account title otherwise.
        String dialogTitle = mResBundle.getString("User_Account_Details");

        if (isStartup) dialogTitle = mResBundle.getString("Registration_Details");

        // The dialog is built from the collected rows in the order they were added, with OK,
        // Cancel and Help as its buttons.
        mDialog = OVDialogFactory.createCustom(parent, dialogTitle,
                                               panelComponents, OVDialogType.INFORMATION, buttons);

        // On key release, Enter acts as OK and Escape as Cancel for every component that has this
        // listener.
        KeyListener keyListener = new KeyAdapter() {
            public void keyReleased(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                    doOKAction();
                } else if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
                    doCancelAction();
                }
            }
        };
        // TransferDetailsPanel overrides addKeyListener, so within that panel only the email field
        // gets this listener.
        for (int i = 0 ; i < panelComponents.length ; i++) {
            panelComponents[i].addKeyListener(keyListener);
        }
        // transferFocus moves focus on from the user field, while its whole text is selected so
        // typing replaces it.
        mUserField.transferFocus();
        mUserField.setSelectionStart(0);
        mUserField.setSelectionEnd(mUserField.getText().length());

        // Finally show the dialog
        mDialog.setVisible(true);

        // Removes the shared key listener from each row once setVisible returns.
        for (int i = 0 ; i < panelComponents.length ; i++) {
            panelComponents[i].removeKeyListener(keyListener);
        }

    }


    /**
     * Action carried out on the help button being pressed - shows the help text
     * for the fields of the dialog.
     */
    private void doHelpAction() {
        // Shows the accumulated help text in a 500 by 400 message dialog titled Help.
        OVDialogFactory.showMessage(mDialog.getDialog(),mHelpMessage.toString(),
                                    mResBundle.getString("Help"),OVDialogType.INFORMATION,
                                    500,400);
    }


    /**
     * To be initiated when the cancel button is pressed - just close the dialog without
     * changing/applying details.
     */
    private void doCancelAction() {
        // Only hides the dialog; mDetailsOK and mUserDetails keep whatever values they already
        // had.
        mDialog.setVisible(false);
    }

    /**
    * Method carried out when the OK button is pressed by the end-user.
    * Checks for valid entries, for a non-blank user login name, full username
    * and correctly entered registration code and closes the dialog if
    * details are OK - otherwise a message dialog is opened prior to returning
    * the end user to the user details dialog.
    */
    private void doOKAction() {

        // Let's start by assuming that the end-user has entered valid
        // user details. These are carried out in turn to check whether
        // the end-user has entered all the data required.
        String message = "";
        // Each later check runs only while mDetailsOK is still true, so the message of the first
        // failing check is the one shown.
        mDetailsOK = true;
        String userText = "";
        String nameText = "";
        String numberText = "";
        // intComponents adds items to the combo box in both of its branches.
        UserGroups group = ((GroupItem)mGroupCombobox.getSelectedItem()).getGroup();
        String passwordText = "";

        // A login name that is blank after trimming is rejected. With an account list, the name is
        // compared case-insensitively with every other row, so "Admin" clashes with an existing
        // "admin".
        if (mDetailsOK && mUserField != null) {
            userText = mUserField.getText().trim();
            if (userText.length() < 1) {
                message = mResBundle.getString("Sorry_usernames_can");
                mDetailsOK = false;
            } else if (mVector != null) {
                for (int row = 0;row < mVector.size(); row++) {
                    if (row != mSelectedRow && userText.equalsIgnoreCase(
                            ((User)mVector.get(row)).getUserName())) {
                        mDetailsOK = false;
                        message = mResBundle.getString("username_in_use",
                        I18NString.getI18NString(userText));
                    }
                }
            }
        }


        // When the full name row is shown it must not be blank; otherwise the login name is used
        // as the full name.
        if (mDetailsOK) {
            if ( mNameField != null) {
                nameText = mNameField.getText().trim();
                if (nameText.length() < 1) {
                    message = mResBundle.getString("Sorry_the_user_s_full");
                    mDetailsOK = false;
                }
            } else {
                nameText = userText;
            }
        }

        // The number is checked only when its row is shown.
        if (mDetailsOK) {
            if (mNumberField != null) {
                numberText = mNumberField.getText();
                if (OVFeatureManager.checkUsers()) {
                    if (nameText.length() < 1) {
                        message = mResBundle.getString("Sorry_the_licence");
                        mDetailsOK = false;
                    } else {
                        // The typed number is parsed by RegistrationDetails; a valid one is stored
                        // in the form given by getString. With an account list, reg.equals
                        // compares it against the licence code of every other row.
                        RegistrationDetails reg = new RegistrationDetails(numberText);
                        if (reg.isValid()) {
                            mDetailsOK = true;
                            numberText = reg.getString();
                            if (mVector != null) {
                                for (int row = 0;row < mVector.size(); row++) {
                                    if (row != mSelectedRow && reg.equals(
                                        ((User)mVector.get(row)).getLicenceCode())) {
                                        mDetailsOK = false;
                                        message = mResBundle.getString("regnumber_in_use",
                                        I18NString.getI18NString(numberText));
                                    }
                                }
                            }
                        } else {
                            mDetailsOK = false;
                            message = mResBundle.getString("regnumber_invalid",
                            I18NString.getI18NString(numberText));
                        }
                    }
                } else {
                    // With user checking off, the environment's current registration number, when
                    // set, replaces the typed text before validation.
                    if (Environment.getCurrentRegistrationNumber() != null) {
                        numberText = Environment.getCurrentRegistrationNumber();
                    }
                    RegistrationDetails reg = new RegistrationDetails(numberText);
                    if (reg.isValid()) {
                        mDetailsOK = true;
                        numberText = reg.getString();
                    } else {
                        mDetailsOK = false;
                        message = mResBundle.getString("regnumber_invalid",
                        I18NString.getI18NString(numberText));
                    }
                }
            } else {
                // A hidden number row keeps the licence code the user already had.
                numberText = mUserDetails.getLicenceCode();
            }
        }
        
        // The two password entries must match exactly; two empty entries also pass.
        if (mDetailsOK) {
            String password = new String(mPasswordField.getPassword());
            if (password.equals(new String(mPasswordConfirmField.getPassword()))) {
                passwordText = password;
            } else {
                mDetailsOK = false;
                message = mResBundle.getString("passwords_do_not_match");
            }
        }

        // The agreed flag is carried over from the starting user, and the transfer settings come
        // from the panel whether or not it is shown.
        if (mDetailsOK) {
            boolean agreed = mUserDetails.getAgreed();

            UserTransferDetails transfers = new UserTransferDetails(mTransferPanel.allowTransfers());
            transfers.setEmailAddress(mTransferPanel.getEmailAddress());
            transfers.setTransferPassword(mTransferPanel.getTransferPassword());

            mUserDetails = new User(userText,nameText,numberText,agreed,group,passwordText, transfers);
            mDialog.setVisible(false);

        } else {

            // Show the message in a message box to indicate the nature of the
            // error in the end-users details.
            OVDialogFactory.showMessage(mDialog.getDialog(),message,
                                        mResBundle.getString("Please_Try_again"),
                                        OVDialogType.ERROR);
            numberText = null;
        }
    }

    /**
     * Only fields that are still shown are toggled, and the password button is left as it is.
     * mTransferPanel is set in intComponents, so this method is only usable after a constructor
     * has returned.
     */
    public void setEnableEdit(boolean allow) {
        if (mUserField != null) mUserField.setEnabled(allow);
        if (mNameField != null) mNameField.setEnabled(allow);
        if (mNumberField != null) mNumberField.setEnabled(allow);
        if (mGroupCombobox != null) mGroupCombobox.setEnabled(allow);
        mTransferPanel.setEnableEdit(allow);
    }

    /**
     * A collapsible panel that starts collapsed and holds the exam transfer settings: a permit
     * checkbox, an optional email row and a transfer password button. Its controls are seeded from
     * the user's UserTransferDetails; doOKAction reads the edited values back through
     * allowTransfers, getEmailAddress and getTransferPassword.
     */
    public static class TransferDetailsPanel extends UserDetailsPanel {
        private UserDetailsDialog mParentDialog;
        /**
         * Read only to seed the controls; edits are returned through the getters and are not
         * written back here.
         */
        private UserTransferDetails mUserDetails;
        private OVI18NCheckBox mAllowTransfersCheckBox =
            new OVI18NCheckBox(mResBundle.getString("permit_exam_transfers"));

        private OVI18NTextField mEmailField = new OVI18NTextField(25);

        /**
         * Changed only through the password button's dialog; getTransferPassword returns it.
         */
        private String mTransferPassword = "";
        private OVI18NButton mPasswordButton = new OVI18NButton();

        private StringBuffer mHelpMessage = new StringBuffer();

        /**
        * Builds the collapsible panel holding the exam transfer settings of the
        * given user, together with their help text.
        */
        public TransferDetailsPanel(UserDetailsDialog userDetailsDialog,
                                    User userDetails) {
            // The same resource string is passed as title and tooltip, and the element count of 1
            // becomes the grid's vertical padding.
            super(mResBundle.getString("transfer_details"),mResBundle.getString("transfer_details"),
                  1);
            setCollapsed(true);
            mUserDetails = userDetails.getTransferDetails();
            mParentDialog = userDetailsDialog;

            mAllowTransfersCheckBox.setSelected(mUserDetails.allowTransfers());
            // Focus reaching the checkbox expands the panel, so the rows below it become visible.
            mAllowTransfersCheckBox.addFocusListener(new FocusAdapter() {
                public void focusGained(FocusEvent e) {
                    setCollapsed(false);
                }
            });
            if (mUserDetails.getEmailAddress() != null && mUserDetails.getEmailAddress().length() > 0) {
                mEmailField.setText(mUserDetails.getEmailAddress());
            }
            mTransferPassword = mUserDetails.getTransferPassword();

            // When transfers are not permitted, no rows are added, but the getters still return
            // the seeded values for doOKAction.
            if (OVPreferences.isTransferPermitted()) {

                // The rows are numbered 0 to 4 in the grid. With an empty label, the checkbox sits
                // in column 0 and the blank label in column 2.
                addComponent(mAllowTransfersCheckBox, "", 0);
                mHelpMessage.append(mResBundle.getString("permit_exam_transfers_title"));
                mHelpMessage.append("\n");
                mHelpMessage.append(mResBundle.getString("permit_exam_transfers_help"));
                mHelpMessage.append("\n\n");
                // The email row is added only when email is permitted; rows 1 and 2 are otherwise
                // left empty.
                if (OVFeatureManager.permitEmail()) {
                    addComponent(new OVI18NLabel(mResBundle.getString("email_address_field")), 1);
                    addComponent(mEmailField, 2);
                    mHelpMessage.append(mResBundle.getString("email_address_title"));
                    mHelpMessage.append("\n");
                    mHelpMessage.append(mResBundle.getString("email_address_help"));
                    mHelpMessage.append("\n\n");
                }

                mPasswordButton.setText(mResBundle.getString("Transfer_Password_change"));
                addComponent(new OVI18NLabel(mResBundle.getString("transfer_password")), 3);
                addComponent(mPasswordButton, 4);
                mHelpMessage.append(mResBundle.getString("transfer_password_title"));
                mHelpMessage.append("\n");
                mHelpMessage.append(mResBundle.getString("transfer_password_help"));
                mHelpMessage.append("\n\n");
                // A cancelled dialog returns null and leaves the old transfer password in place.
                mPasswordButton.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        String password = OVDialogFactory.showChangePassword(
                            mParentDialog.mDialog.getDialog(),
                            mResBundle.getString("transfer_password_message"),
                            mResBundle.getString("password"),mTransferPassword);
                        if (password != null) {
                            mTransferPassword = password;
                            PasswordTimeout.getInstance().resetTimer();
                        }
                    }
                });
            }
            // Registered after setCollapsed(true) so the initial collapse does not call
            // notifyCollapseChange. That call would fail, because the parent's mDialog is still
            // null while intComponents builds this panel.
            addChangeListener(this);
        }

        /**
         * Instead of listening on the panel itself, attaches the dialog's Enter and Escape
         * handling to the email field only, and also enables the checkbox.
         */
        public void addKeyListener(KeyListener keyListener) {
            mAllowTransfersCheckBox.setEnabled(true);
            mEmailField.addKeyListener(keyListener);
        }

        /**
         * Repacks the parent window so the dialog resizes when the panel expands or collapses.
         */
        public void notifyCollapseChange(MTLAbstractCollapsePane collapsiblePane) {
            super.notifyCollapseChange(collapsiblePane);
            if (mParentDialog != null) mParentDialog.mDialog.getDialog().pack();
        }

        public void setEnableEdit(boolean allow) {
            mAllowTransfersCheckBox.setEnabled(allow);
            mEmailField.setEnabled(allow);
            mPasswordButton.setEnabled(allow);
        }

        public String getHelpMessage() {
            return mHelpMessage.toString();
        }

        public boolean allowTransfers() {
            return mAllowTransfersCheckBox.isSelected();
        }
        /**
         * Returns the trimmed email text, which may be an empty string.
         */
        public String getEmailAddress() {
            String emailText = null;
            if (mEmailField != null) {
                emailText = mEmailField.getText().trim();
                if (emailText.length() < 1) {
                }
            }
            return emailText;
        }
        public String getTransferPassword() {
            return mTransferPassword;
        }
    }

    /**
     * A titled collapsible pane laid out with a GridBagLayout. A single constraints object is
     * reused by every addComponent call, so each call sets the grid position, width and weight it
     * needs before adding.
     */
    public static abstract class UserDetailsPanel extends OVTitledCollapsiblePane {
        // Layout for the panel's components.
        private GridBagLayout mGridBag = new GridBagLayout();
        private GridBagConstraints mGridBagConst = new GridBagConstraints();

        /**
         * The element count becomes the vertical internal padding (ipady) of every component, and
         * the tooltip argument is not passed on.
         */
        public UserDetailsPanel(String title, String tooltip, int elements) {
            super(title, null, false);
            setLayout(mGridBag);
            mGridBagConst.fill = GridBagConstraints.HORIZONTAL;
            mGridBagConst.anchor = GridBagConstraints.NORTHWEST;
            mGridBagConst.ipadx = 3;
            mGridBagConst.ipady = elements;
            mGridBagConst.insets = new Insets(2, 2, 2, 2);
        }

        /**
         * Places one component alone in the row, spanning every column and taking the extra width.
         */
        public void addComponent(JComponent field, int row) {
            mGridBagConst.gridy = row;
            mGridBagConst.gridx = 0;
            mGridBagConst.gridwidth = GridBagConstraints.REMAINDER;
            mGridBagConst.weightx = 1;
            mGridBag.setConstraints(field, mGridBagConst);
            add(field);
        }
        /**
         * Puts a fixed-width label in column 0 and the field in column 2, which takes the
         * remaining width; column 1 stays empty.
         */
        public void addComponent(String label, JComponent field, int row) {
            OVI18NLabel labelfield = new OVI18NLabel(label);
            mGridBagConst.gridy = row;
            mGridBagConst.gridx = 0;
            mGridBagConst.gridwidth = 1;
            mGridBagConst.weightx = 0;
            mGridBag.setConstraints(labelfield, mGridBagConst);
            add(labelfield);
            mGridBagConst.gridx = 2;
            mGridBagConst.gridwidth = GridBagConstraints.REMAINDER;
            mGridBagConst.weightx = 1;
            mGridBag.setConstraints(field, mGridBagConst);
            add(field);
        }
        /**
         * Mirrors the method above: the field goes in column 0 and the label in column 2, as used
         * for the checkbox followed by its text.
         */
        public void addComponent(JComponent field, String label, int row) {
            OVI18NLabel labelfield = new OVI18NLabel(label);
            mGridBagConst.gridy = row;
            mGridBagConst.gridx = 0;
            mGridBagConst.gridwidth = 1;
            mGridBagConst.weightx = 0;

            mGridBag.setConstraints(field, mGridBagConst);
            add(field);
            mGridBagConst.gridx = 2;
            mGridBagConst.gridwidth = GridBagConstraints.REMAINDER;
            mGridBagConst.weightx = 1;
            mGridBag.setConstraints(labelfield, mGridBagConst);
            add(labelfield);
        }
    }

    /**
     * A combo box entry that shows the group's localised name; a null group is replaced with
     * UserGroups.USER, so getGroup and toString always have a group to use.
     */
    private static class GroupItem {
        private UserGroups mGroup = null;
        public GroupItem(UserGroups group) {
            mGroup = group;
            if (mGroup == null) mGroup = UserGroups.USER;
        }
        public UserGroups getGroup() {
            return mGroup;
        }
        public String toString() {
            return mGroup.getI18NString();
        }
    }
}
