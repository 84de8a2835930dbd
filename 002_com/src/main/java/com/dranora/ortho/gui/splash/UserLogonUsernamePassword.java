/*
 * Builds a logon panel with a user chooser, a password field, Logon and Exit buttons and an error
 * label, and checks the typed password against the stored user record. The constructor shows a
 * combo box when more than one user name is given and otherwise a read-only text field, and
 * exactly one of these fields is set. Picking a user in the combo box clears the password field
 * and enables it only if that user has a non-empty stored password. The Logon button and
 * processEnterKey run the same check. On a match they store the user name and password in the
 * inherited mUsername and mPassword, disable the controls and move focus backward; otherwise they
 * show an error text.
 */
package com.dranora.ortho.gui.splash;

import com.pellarix.swing.layout.WrappingLayout;
import com.pellarix.swing.panel.verticalflow.MTLVerticalFlowPanel;
import com.pellarix.swing.panel.verticalflow.VFMode;
import com.pellarix.swing.panel.verticalflow.VFPosition;
import com.dranora.gui.OVColorFactory;
import com.dranora.gui.OVFontFactory;
import com.dranora.ortho.env.Environment;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.env.security.User;
import com.dranora.ortho.preferences.OVPreferences;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyListener;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

public class UserLogonUsernamePassword extends UserLogonSlient implements ActionListener, KeyListener {

    private JComboBox mUserComboBox;        // Used if there is more than 1 user
    private JTextField mUserTextField;      // Used if there is 1 user
    private JPasswordField mPasswordField;
    private JButton mLogonButton;
    private JButton mExitButton;
    private JLabel mErrorMessage;

    /**
     * True until the first showLogon call, which then always moves focus whatever component
     * currently owns it.
     */
    private boolean mFirstTime = true;

    /**
     * Uses the single-user layout, because no name list is passed.
     */
    public UserLogonUsernamePassword(String username) {
        this(username, null);
    }

    /**
     * A list of one name still gets the read-only text field. Null entries in the list are
     * skipped, and username is the value shown or preselected.
     */
    public UserLogonUsernamePassword(String username, Collection<String> userNames) {
        super("");

        OVResourceBundle resbundle = OVDetailsSplashPanel.getResourceBundle();
        Color forgroundColor = Color.white;

        MTLVerticalFlowPanel logonPanel = new MTLVerticalFlowPanel("UserLogonPanel");
        logonPanel.setOpaque(false);

        JLabel label = new JLabel(resbundle.getString("Username"));
        label.setFont(OVFontFactory.MEDIUM_BOLD_FONT.getFont());
        label.setForeground(forgroundColor);

        JLabel labelPassword = new JLabel(resbundle.getString("Password"));
        labelPassword.setFont(OVFontFactory.MEDIUM_BOLD_FONT.getFont());
        labelPassword.setForeground(forgroundColor);

        mPasswordField = new JPasswordField();
        mPasswordField.setFont(OVFontFactory.MEDIUM_FONT.getFont());
        mPasswordField.addKeyListener(this);

        JComponent userComponent = null;
        // The combo box is registered with this key listener and with a selection listener before
        // its items are added, so selection changes made here also reach setPasswordFieldEnabled.
        if ((userNames != null) && (userNames.size() > 1)) {
            mUserComboBox = new JComboBox();
            mUserComboBox.addKeyListener(this);
            mUserComboBox.setFont(OVFontFactory.MEDIUM_FONT.getFont());
            mUserComboBox.addActionListener(new UserComboBoxListener(this));

            // If any name cannot be drawn with the medium font, the whole combo box switches to
            // the font from getI18NFont rather than only that entry.
            boolean canDisplayAllNames = true;
            Iterator i = userNames.iterator();
            while (i.hasNext()) {
                String name = (String) i.next();
                if (name != null) {
                    mUserComboBox.addItem(name);
                    if (!OVFontFactory.MEDIUM_FONT.canDisplayString(name)) {
                        canDisplayAllNames = false;
                    }
                }
            }
            if (!canDisplayAllNames) {
                mUserComboBox.setFont(OVFontFactory.MEDIUM_FONT.getI18NFont());
            }
            // Preselects the given user. If username is not in the list, the selection is left to
            // JComboBox.
            mUserComboBox.setSelectedItem(username);
            userComponent = mUserComboBox;
        } else {
            // With one user there is nothing to choose, so the field only displays the name. It is
            // not editable or focusable, so the keyboard goes straight to the password field.
            mUserTextField = new JTextField();
            mUserTextField.setOpaque(false);
            mUserTextField.setText(username);
            mUserTextField.setEditable(false);
            mUserTextField.setFocusable(false);
            mUserTextField.setForeground(forgroundColor);
            if (!OVFontFactory.MEDIUM_FONT.canDisplayString(username)) {
                mUserTextField.setFont(OVFontFactory.MEDIUM_FONT.getI18NFont());
            }
            userComponent = mUserTextField;
        }

        mLogonButton = new JButton(resbundle.getString("Logon"));
        mLogonButton.setOpaque(false);
        mLogonButton.setFont(OVFontFactory.MEDIUM_BOLD_FONT.getFont());
        mLogonButton.addActionListener(this);
        mLogonButton.addKeyListener(this);

        mExitButton = new JButton(resbundle.getString("Exit"));
        mExitButton.setOpaque(false);
        mExitButton.setFont(OVFontFactory.MEDIUM_FONT.getFont());
        // Exit quits through Environment.quit rather than going through the logon check.
        mExitButton.addActionListener(
                new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        Environment.quit(false, true);
                    }
                });

        JPanel buttonPanel = new JPanel();
        buttonPanel.setOpaque(false);
        buttonPanel.setLayout(new WrappingLayout(WrappingLayout.Alignment.CENTER, 0, 0));
        buttonPanel.add(mLogonButton);
        buttonPanel.add(Box.createHorizontalStrut(4));
        buttonPanel.add(mExitButton);

        mErrorMessage = new JLabel("");
        mErrorMessage.setFont(OVFontFactory.MEDIUM_BOLD_FONT.getFont());
        mErrorMessage.setForeground(forgroundColor);

        // Controls are stacked top to bottom with fixed gaps of 5, 5, 10 and 10 pixels, and the
        // error label comes last, under the buttons.
        logonPanel.add(Box.createVerticalStrut(5), VFPosition.TOP, VFMode.FIXED);
        logonPanel.add(label, VFPosition.TOP, VFMode.FIXED);
        logonPanel.add(userComponent, VFPosition.TOP, VFMode.FIXED);
        logonPanel.add(Box.createVerticalStrut(5), VFPosition.TOP, VFMode.FIXED);
        logonPanel.add(labelPassword, VFPosition.TOP, VFMode.FIXED);
        logonPanel.add(mPasswordField, VFPosition.TOP, VFMode.FIXED);
        logonPanel.add(Box.createVerticalStrut(10), VFPosition.TOP, VFMode.FIXED);
        logonPanel.add(buttonPanel, VFPosition.TOP, VFMode.FIXED);
        logonPanel.add(Box.createVerticalStrut(10), VFPosition.TOP, VFMode.FIXED);
        logonPanel.add(mErrorMessage, VFPosition.TOP, VFMode.FIXED);
        add(logonPanel, BorderLayout.NORTH);
    }

    @Override
    public void setEnabled(boolean enabled) {
        if (mUserTextField != null) {
            mUserTextField.setEnabled(enabled);
        }
        if (mUserComboBox != null) {
            mUserComboBox.setEnabled(enabled);
        }
        mPasswordField.setEditable(enabled);
        mLogonButton.setEnabled(enabled);
        mExitButton.setEnabled(enabled);
    }

    @Override
    public void showLogon() {
        // Focus is moved only on the first call, or when nothing useful owns focus: no owner, the
        // splash frame, or a label.
        Component compFocusOwner = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
        if (mFirstTime || (compFocusOwner == null) || (compFocusOwner instanceof OVSplashFrame) || (compFocusOwner instanceof JLabel)) {
            mFirstTime = false;
            // The combo box is made unfocusable for the transfer so that focus skips it. It is
            // then made focusable again so the user can still reach it.
            if (mUserComboBox != null) {
                mUserComboBox.setFocusable(false);
            }
            transferFocus();
            if (mUserComboBox != null) {
                mUserComboBox.setFocusable(true);
            }
        }
    }

    @Override
    public void setWarningForeground(Color color) {
    }

    /**
     * Called by the Logon button, so clicking it does the same as pressing Enter.
     */
    public void actionPerformed(ActionEvent e) {
        processEnterKey();
    }

    @Override
    protected void processEnterKey() {
        // The user name comes from the combo selection or from the read-only text field, whichever
        // one was built.
        String username = "";
        if (mUserComboBox != null) {
            username = (String) mUserComboBox.getSelectedItem();
        } else if (mUserTextField != null) {
            username = mUserTextField.getText();
        }

        User user = OVPreferences.getUser(username);
        if (user != null) {
            // The stored password is compared as plain text with the typed characters. For a user
            // whose stored password is empty, an empty field matches.
            if (new String(mPasswordField.getPassword()).equals(user.getPassword())) {
                mUsername = user.getUserName();
                mPassword = user.getPassword();
                // Clears any earlier error text before the panel is locked.
                processEscDeleteKey();

                setEnabled(false);
                transferFocusBackward();
            } else {
                mErrorMessage.setText(OVDetailsSplashPanel.getResourceBundle().getString("Password_incorrect"));
            }
        } else {
            mErrorMessage.setText(OVDetailsSplashPanel.getResourceBundle().getString("User_not_found"));
        }
    }

    @Override
    protected void processEscDeleteKey() {
        mErrorMessage.setText("");
    }

    /**
     * Reached only through the combo box listener, so mUserComboBox is never null here. A user
     * name with no stored record leaves the field unchanged.
     */
    private void setPasswordFieldEnabled() {
        User user = OVPreferences.getUser((String) mUserComboBox.getSelectedItem());
        if (user != null) {
            // An empty stored password disables the field. For example, a user with password ""
            // gets a cleared, disabled field, while any other password gives an enabled field with
            // the standard background.
            boolean enabled = user.getPassword().length() > 0;
            mPasswordField.setText("");
            mPasswordField.setEnabled(enabled);
            if (enabled) {
                mPasswordField.setBackground(OVColorFactory.getBackgroundColor());
            }
        }
    }

    /**
     * Static nested class that holds an explicit reference to the panel and forwards combo box
     * selection events to its private setPasswordFieldEnabled.
     */
    private static class UserComboBoxListener implements ActionListener {

        private UserLogonUsernamePassword mParentUserLogonDialog;

        private UserComboBoxListener(UserLogonUsernamePassword userLogonDialog) {
            mParentUserLogonDialog = userLogonDialog;
        }

        public void actionPerformed(ActionEvent evt) {
            mParentUserLogonDialog.setPasswordFieldEnabled();
        }
    }
}
