/*
 * Shows modal password prompts built on JOptionPane: a password alone, a fixed username shown
 * above a password, an editable username with a password, and a change-password form with old, new
 * and confirm fields. Each show method lays its fields out in a GridBagLayout panel, passes the
 * message and panel to a JOptionPane with its own OK and Cancel buttons, creates a dialog, centres
 * it through OVDialogFactory and then blocks in setVisible(true). CloseAction and MainAction set
 * the pane's value and hide the dialog, which ends that blocking call. The method then reads
 * pane.getValue() and returns the typed values only when it equals OK_OPTION, otherwise null.
 * createExamplePanel wires one button to each dialog and prints what comes back.
 */
package com.dranora.gui.dialogs;

import com.dranora.gui.OVColorFactory;
import com.dranora.gui.OVFontFactory;
import com.dranora.gui.i18n.OVI18NLabel;
import com.dranora.gui.i18n.OVI18NTextField;
import com.dranora.ortho.env.lang.I18NString;
import com.dranora.ortho.env.lang.OVResourceBundle;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;

/**
 * <code>PasswordDialogs</code> is an Dranora methods of displaying password
 * dialogs.
 */
class PasswordDialogs {
    /**
     * Shared by every dialog here and by MainAction's warnings for labels, button text, titles and
     * messages; loaded once when the class initialises.
     */
    private static final OVResourceBundle mResBundle = OVResourceBundle
            .getBundle("com.dranora.gui.dialogs.ResBundle");

    /**
     * A null username takes the branch in showUsernamePassword that shows only the message and a
     * bare password field, so the result is the typed password or null.
     */
    static String showPassword(Component parent, String message, int messageType) {
        return showUsernamePassword(parent, message, messageType, null);
    }

    /**
     * Displays a password dialog with a password entry field.
     * 
     * If username is not <code>null</code> then it is shown as a label above
     * the password field.
     */
    static String showUsernamePassword(Component parent, String message,
            int messageType, String username) {
        OVI18NLabel userLabel = new OVI18NLabel(mResBundle
                .getString("Username_Label"));
        userLabel.setFontType(OVFontFactory.STANDARD_BOLD_FONT,
                OVFontFactory.BIG_BOLD_FONT);
        // A label, not a text field, so the username is shown but cannot be edited; the two labels
        // and this one are built even when username is null, but then they are never added to the
        // dialog.
        OVI18NLabel userField = new OVI18NLabel(username);
        userField.setFontType(OVFontFactory.STANDARD_FONT,
                OVFontFactory.BIG_FONT);
        OVI18NLabel passLabel = new OVI18NLabel(mResBundle
                .getString("Password_Label"));
        passLabel.setFontType(OVFontFactory.STANDARD_BOLD_FONT,
                OVFontFactory.BIG_BOLD_FONT);
        // The 20 columns set the field's preferred width when no labels surround it.
        JPasswordField passField = new JPasswordField(20);

        // JOptionPane renders each element of a message array as its own row, a String as text and
        // a component as itself, so the message always sits above the fields.
        ArrayList dialogEntries = new ArrayList();
        dialogEntries.add(message);
        // With no username the field is added on its own, with no labels beside it.
        if (username == null) {
            dialogEntries.add(passField);
        } else {

            // Set up the container
            JPanel passwordPanel = new JPanel();
            GridBagLayout gridbag = new GridBagLayout();
            passwordPanel.setLayout(gridbag);

            // Set up the GridBagConstraints
            GridBagConstraints c = new GridBagConstraints();
            // One constraints object is reused for every cell, so only gridx, gridy, gridwidth and
            // weightx are reset per cell; fill, anchor, padding and insets carry over to all four.
            c.fill = GridBagConstraints.HORIZONTAL;
            c.anchor = GridBagConstraints.WEST;
            c.ipady = 3;
            c.ipadx = 3;
            c.insets = new Insets(2, 2, 2, 2);

            int row = 0;

          // userLabel
            c.gridx = 0;
            c.gridy = row;
            c.gridwidth = 1;
            c.weightx = 0.0;
            gridbag.setConstraints(userLabel, c);
            passwordPanel.add(userLabel);
            // userField
            c.gridx = 1;
            c.gridy = row;
            c.gridwidth = 1;
            // Weight 1.0 in column 1 and 0.0 in column 0 gives all spare width to the value column
            // while labels keep their natural width.
            c.weightx = 1.0;
            gridbag.setConstraints(userField, c);
            passwordPanel.add(userField);
            row++;

            // passLabel
            c.gridx = 0;
            c.gridy = row;
            c.gridwidth = 1;
            c.weightx = 0.0;
            gridbag.setConstraints(passLabel, c);
            passwordPanel.add(passLabel);
            // passField
            c.gridx = 1;
            c.gridy = row;
            c.gridwidth = 1;
            c.weightx = 1.0;
            gridbag.setConstraints(passField, c);
            passwordPanel.add(passField);
            row++;

            // Added after the message so the labelled grid appears below the text.
            dialogEntries.add(passwordPanel);
        }
        Object[] dialogComponents = dialogEntries.toArray();

        JButton okButton = new JButton(mResBundle
                .getString("OK"));
        okButton.setFont(OVFontFactory.STANDARD_BOLD_FONT.getFont());
        JButton cancelButton = new JButton(mResBundle
                .getString("Cancel"));

        // Because the options are JButtons, JOptionPane shows them as given and attaches no
        // closing behaviour, so the listeners added below must set the value and hide the dialog
        // or the buttons would do nothing.
        JButton[] options = { okButton, cancelButton };
        // A null icon lets the pane use the default icon for messageType.
        JOptionPane pane = new JOptionPane(dialogComponents, messageType,
                JOptionPane.OK_CANCEL_OPTION, null, options);
        // createDialog builds a modal dialog owned by the parent's window and sized to the pane.
        JDialog dialog = pane.createDialog(parent, mResBundle
                .getString("InputPassword_Title"));

        // Make sure colors are set-up correctly
        pane.setBackground(OVColorFactory.getBackgroundColor());
        // The background is set first and updateUI then reinstalls the pane's look-and-feel
        // delegate.
        pane.updateUI();

        // Centring happens only after createDialog has sized the dialog, so its width and height
        // are known when the location is worked out.
        OVDialogFactory.setMiddleOfComponent(dialog);

        // A single okAction serves as both key listener and OK button listener, so Enter in any
        // listened component confirms and Escape cancels; cancelAction is only used by the Cancel
        // button.
        CloseAction okAction = new CloseAction(pane, dialog, true);
        CloseAction cancelAction = new CloseAction(pane, dialog, false);

        userLabel.addKeyListener(okAction);
        userField.addKeyListener(okAction);
        passLabel.addKeyListener(okAction);
        passField.addKeyListener(okAction);
        okButton.addActionListener(okAction);
        cancelButton.addActionListener(cancelAction);

        passField.requestFocus();
        // Blocks until a CloseAction hides the modal dialog; closing it from the window frame
        // instead leaves no Integer value, so the method returns null.
        dialog.setVisible(true);
        // Disposing releases the window, but the pane and the fields stay readable for the checks
        // below.
        dialog.dispose();

        // CloseAction stores an autoboxed int, so OK gives Integer OK_OPTION and the password is
        // returned, while Cancel gives CANCEL_OPTION and the method returns null.
        Object selectedValue = pane.getValue();
        if (selectedValue instanceof Integer
                && ((Integer) selectedValue).intValue() == JOptionPane.OK_OPTION) {
            // getPassword gives a char array, copied here into the returned String.
            return new String(passField.getPassword());
        }
        return null;
    }

    /**
     * Displays a password dialog with entry fields for both the username and
     * password.
     */
    static String[] showInputUsernamePassword(Component parent, String message,
            int messageType, String username) {
        OVI18NLabel userLabel = new OVI18NLabel(mResBundle
                .getString("Username_Label"));
        userLabel.setFontType(OVFontFactory.STANDARD_BOLD_FONT,
                OVFontFactory.BIG_BOLD_FONT);
        // Here the username sits in an OVI18NTextField whose current text is returned, so the user
        // can change it, unlike the read-only label in showUsernamePassword.
        OVI18NTextField userField = new OVI18NTextField(username);
        userField.setFontType(OVFontFactory.STANDARD_FONT,
                OVFontFactory.BIG_FONT);
        OVI18NLabel passLabel = new OVI18NLabel(mResBundle
                .getString("Password_Label"));
        passLabel.setFontType(OVFontFactory.STANDARD_BOLD_FONT,
                OVFontFactory.BIG_BOLD_FONT);
        JPasswordField passField = new JPasswordField(20);

        ArrayList dialogEntries = new ArrayList();
        // The labelled grid is always built here, whatever the username, because the username
        // field must always be shown.
        dialogEntries.add(message);
        // Set up the container
        JPanel passwordPanel = new JPanel();
        GridBagLayout gridbag = new GridBagLayout();
        passwordPanel.setLayout(gridbag);

        // Set up the GridBagConstraints
        GridBagConstraints c = new GridBagConstraints();
        c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.WEST;
        c.ipady = 3;
        c.ipadx = 3;
        c.insets = new Insets(2, 2, 2, 2);

        int row = 0;

      // userLabel
        c.gridx = 0;
        c.gridy = row;
        c.gridwidth = 1;
        c.weightx = 0.0;
        gridbag.setConstraints(userLabel, c);
        passwordPanel.add(userLabel);
        // userField
        c.gridx = 1;
        c.gridy = row;
        c.gridwidth = 1;
        c.weightx = 1.0;
        gridbag.setConstraints(userField, c);
        passwordPanel.add(userField);
        row++;

        // passLabel
        c.gridx = 0;
        c.gridy = row;
        c.gridwidth = 1;
        c.weightx = 0.0;
        gridbag.setConstraints(passLabel, c);
        passwordPanel.add(passLabel);
        // passField
        c.gridx = 1;
        c.gridy = row;
        c.gridwidth = 1;
        c.weightx = 1.0;
        gridbag.setConstraints(passField, c);
        passwordPanel.add(passField);
        row++;

        dialogEntries.add(passwordPanel);

        Object[] dialogComponents = dialogEntries.toArray();

        JButton okButton = new JButton(mResBundle
                .getString("OK"));
        okButton.setFont(OVFontFactory.STANDARD_BOLD_FONT.getFont());
        JButton cancelButton = new JButton(mResBundle
                .getString("Cancel"));

        JButton[] options = { okButton, cancelButton };
        JOptionPane pane = new JOptionPane(dialogComponents, messageType,
                JOptionPane.OK_CANCEL_OPTION, null, options);
        JDialog dialog = pane.createDialog(parent, mResBundle
                .getString("InputPassword_Title"));

        // Make sure colors are set-up correctly
        pane.setBackground(OVColorFactory.getBackgroundColor());
        pane.updateUI();

        OVDialogFactory.setMiddleOfComponent(dialog);

        CloseAction okAction = new CloseAction(pane, dialog, true);
        CloseAction cancelAction = new CloseAction(pane, dialog, false);

        userLabel.addKeyListener(okAction);
        userField.addKeyListener(okAction);
        passLabel.addKeyListener(okAction);
        passField.addKeyListener(okAction);
        okButton.addActionListener(okAction);
        cancelButton.addActionListener(cancelAction);

        passField.requestFocus();
        dialog.setVisible(true);
        dialog.dispose();

        Object selectedValue = pane.getValue();
        if (selectedValue instanceof Integer
                && ((Integer) selectedValue).intValue() == JOptionPane.OK_OPTION) {
            // Index 0 holds the username text and index 1 the password; cancel or window close
            // returns null instead of an array.
            return new String[] { userField.getText(), new String(passField.getPassword()) };
        }
        return null;
    }


    /**
     * Displays a change password dialog.
     */
    static String showChangePassword(Component parent, String message,
            int messageType, String passwordLabel, String oldPassword) {
        // Set up the container
        JPanel passwordPanel = new JPanel();
        GridBagLayout gridbag = new GridBagLayout();
        passwordPanel.setLayout(gridbag);

        // Set up the GridBagConstraints
        GridBagConstraints c = new GridBagConstraints();
        c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.WEST;
        c.ipady = 3;
        c.ipadx = 3;
        c.insets = new Insets(2, 2, 2, 2);

        int row = 0;

        // Always created so MainAction has a field to read, but added to the panel only when an
        // old password is set.
        JPasswordField oldinputField = new JPasswordField();
        JLabel oldinputLabel = new JLabel(mResBundle.getString(
                "OldPassword_Label", I18NString.getI18NString(passwordLabel)));
        // A non-empty old password puts old, new and confirm on rows 0, 1 and 2; a null or empty
        // one drops the old row, so new and confirm land on rows 0 and 1.
        if (oldPassword != null && oldPassword.length() > 0) {
            // oldLabel
            c.gridx = 0;
            c.gridy = row;
            c.gridwidth = 1;
            c.weightx = 0.0;
            gridbag.setConstraints(oldinputLabel, c);
            passwordPanel.add(oldinputLabel);
            // oldinputField
            c.gridx = 1;
            c.gridy = row;
            c.gridwidth = 1;
            c.weightx = 1.0;
            gridbag.setConstraints(oldinputField, c);
            passwordPanel.add(oldinputField);
            row++;
        }

        // The passwordLabel text is run through I18NString and fills a slot in the bundle string,
        // so the prompt names the kind of password being changed.
        JLabel inputLabel = new JLabel(mResBundle.getString(
                "NewPassword_Label", I18NString.getI18NString(passwordLabel)));
        JPasswordField inputField = new JPasswordField();
        // inputLabel
        c.gridx = 0;
        c.gridy = row;
        c.gridwidth = 1;
        c.weightx = 0.0;
        gridbag.setConstraints(inputLabel, c);
        passwordPanel.add(inputLabel);
        // inputField
        c.gridx = 1;
        c.gridy = row;
        c.gridwidth = 1;
        c.weightx = 1.0;
        gridbag.setConstraints(inputField, c);
        passwordPanel.add(inputField);
        row++;

        JLabel confirmLabel = new JLabel(mResBundle
                .getString("ConfirmPassword_Label"));
        JPasswordField confirmField = new JPasswordField();
        // confirmLabel
        c.gridx = 0;
        c.gridy = row;
        c.gridwidth = 1;
        c.weightx = 0.0;
        gridbag.setConstraints(confirmLabel, c);
        passwordPanel.add(confirmLabel);
        // confirmField
        c.gridx = 1;
        c.gridy = row;
        c.gridwidth = 1;
        c.weightx = 1.0;
        gridbag.setConstraints(confirmField, c);
        passwordPanel.add(confirmField);
        row++;

        // No list is needed here because the message and the panel are always both present.
        Object[] dialogComponents = { message, passwordPanel };
        JButton okButton = new JButton(mResBundle
                .getString("OK"));
        okButton.setFont(OVFontFactory.STANDARD_BOLD_FONT.getFont());
        JButton cancelButton = new JButton(mResBundle
                .getString("Cancel"));

        JButton[] options = { okButton, cancelButton };
        JOptionPane pane = new JOptionPane(dialogComponents, messageType,
                JOptionPane.OK_CANCEL_OPTION, null, options);
        // The title is also filled in with the translated passwordLabel.
        JDialog dialog = pane.createDialog(parent, mResBundle
                .getString("ChangePassword_Title",
                    I18NString.getI18NString(passwordLabel)));

        // Make sure colors are set-up correctly
        pane.setBackground(OVColorFactory.getBackgroundColor());
        pane.updateUI();

        OVDialogFactory.setMiddleOfComponent(dialog);

        // OK goes through MainAction so the old-password and confirm checks run before the dialog
        // may close; Cancel uses a plain CloseAction with no checks.
        MainAction okAction = new MainAction(pane, dialog, oldPassword,
                oldinputField, inputField, confirmField);
        cancelButton.addActionListener(new CloseAction(pane, dialog, false));
        okButton.addActionListener(okAction);

        oldinputLabel.addKeyListener(okAction);
        oldinputField.addKeyListener(okAction);
        inputLabel.addKeyListener(okAction);
        inputField.addKeyListener(okAction);
        confirmLabel.addKeyListener(okAction);
        confirmField.addKeyListener(okAction);

        // Focus starts on the old password field when an old password was given, otherwise on the
        // new one.
        if (oldPassword != null) {
            oldinputField.requestFocus();
        } else {
            inputField.requestFocus();
        }
        dialog.setVisible(true);
        dialog.dispose();
        // Only the new password is returned; the old and confirm entries are used only by
        // MainAction's checks.
        if (pane.getValue() instanceof Integer
                && ((Integer) pane.getValue()).intValue() == JOptionPane.OK_OPTION) {
            return new String(inputField.getPassword());
        }
        return null;
    }

    /**
     * <code>CloseAction</code> allows keys to be pressed and closes the
     * dialog.
     */
    private static class CloseAction extends KeyAdapter implements
            ActionListener {
        protected JOptionPane mOptionPane;
        protected JDialog mDialog;
        /**
         * Decides what a button click does; key presses ignore it.
         */
        private boolean mOK;

        public CloseAction(JOptionPane optionPane, JDialog dialog, boolean ok) {
            mOptionPane = optionPane;
            mDialog = dialog;
            mOK = ok;
        }

        /**
         * Enter always confirms and Escape always cancels, whatever mOK holds.
         */
        public void keyReleased(KeyEvent e) {
            if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                doOKAction();
            } else if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
                doCancelAction();
            }
        }

        /**
         * Button clicks follow mOK: true gives doOKAction and false gives doCancelAction.
         */
        public void actionPerformed(ActionEvent e) {
            if (mOK) {
                doOKAction();
            } else {
                doCancelAction();
            }
        }

        /**
         * Called when Cancel is chosen
         */
        protected void doCancelAction() {
            // Setting the value before hiding means that when the show method's blocking
            // setVisible(true) returns, getValue() already holds the choice.
            mOptionPane.setValue(JOptionPane.CANCEL_OPTION);
            mDialog.setVisible(false);
        }

        /**
         * Called when OK is chosen
         */
        protected void doOKAction() {
            mOptionPane.setValue(JOptionPane.OK_OPTION);
            mDialog.setVisible(false);
        }
    }

    /**
     * <code>MainAction</code> extends <code>CloseAction</code> and checks
     * that the passwords match.
     */
    private static class MainAction extends CloseAction implements
            ActionListener {
        /**
         * A null here skips the old-password check entirely.
         */
        private String mOldPassword;
        private JPasswordField mOldInputField;
        private JPasswordField mInputField;
        private JPasswordField mConfirmField;

        public MainAction(JOptionPane optionPane, JDialog dialog,
                String oldPassword, JPasswordField oldinputField,
                JPasswordField inputField, JPasswordField confirmField) {
            super(optionPane, dialog, true);
            mOldPassword = oldPassword;
            mOldInputField = oldinputField;
            mInputField = inputField;
            mConfirmField = confirmField;
        }

        /**
         * Enter runs this class's validating doOKAction and Escape the inherited cancel.
         */
        public void keyReleased(KeyEvent e) {
            if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                doOKAction();
            } else if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
                doCancelAction();
            }
        }

        /**
         * The old password is checked first, then new against confirm; only when both pass does
         * super.doOKAction set OK and hide the dialog. On any failure a warning is shown and the
         * dialog stays open for another try. For example, a correct old entry with new "abc" and
         * confirm "abd" fails the second check and shows the passwords_do_not_match warning.
         */
        protected void doOKAction() {
            // An empty oldPassword hides the old field, and that field's empty text then equals
            // it, so the check passes.
            if (mOldPassword != null
                    && !(new String(mOldInputField.getPassword()))
                            .equals(mOldPassword)) {
                // The warning is parented to the password dialog; super.doOKAction is not called,
                // so the pane value is unchanged and the dialog stays visible.
                MessageDialogs.showMessage(mDialog, mResBundle
                        .getString("old_password_do_not_match"),
                        null, JOptionPane.WARNING_MESSAGE, null);
            } else if ((new String(mInputField.getPassword()))
                    .equals(new String(mConfirmField.getPassword()))) {
                super.doOKAction();
            } else {
                MessageDialogs.showMessage(mDialog, mResBundle
                        .getString("passwords_do_not_match"),
                        null, JOptionPane.WARNING_MESSAGE, null);
            }
        }
    }

    //
    // Testing + Example Panel
    //
    static JPanel createExamplePanel() {
        // A titled panel with one button per dialog kind, each printing its result to standard
        // output.
        JPanel passwordDialogs = new JPanel();
        passwordDialogs.setBorder(BorderFactory.createTitledBorder("Password"));

        JButton standardPassword = new JButton("Password Only");
        standardPassword.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The clicked button is passed as parent, so the dialog is owned by that button's
                // window.
                String password = showPassword((JButton) e.getSource(),
                        "Enter password", JOptionPane.QUESTION_MESSAGE);
                System.out.println("Password: Password Only set to <"
                        + password + ">");
            }
        });
        passwordDialogs.add(standardPassword);

        JButton usernamePassword = new JButton("Username/Password(Input)");
        usernamePassword.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The current system user name is passed in, so the fixed username label is
                // filled.
                String password = showUsernamePassword((JButton) e.getSource(),
                        "Enter password", JOptionPane.QUESTION_MESSAGE, System
                                .getProperty("user.name"));
                System.out.println("Password: Username/Password set to <"
                        + password + ">");
            }
        });
        passwordDialogs.add(usernamePassword);

        JButton usernamePasswordInput = new JButton(
                "Username(Input)/Password(Input)");
        usernamePasswordInput.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                String[] details = showInputUsernamePassword((JButton) e
                        .getSource(), "Enter password",
                        JOptionPane.QUESTION_MESSAGE, System
                                .getProperty("user.name"));
                // A null array means the dialog was cancelled or closed.
                if (details != null) {
                    System.out.println("Password: Username set to <"
                            + details[0] + ">, Password set to <" + details[1]
                            + ">");
                } else {
                    System.out
                            .println("Password: Username/Password set to <null>");
                }
            }
        });
        passwordDialogs.add(usernamePasswordInput);

        JButton changePassword = new JButton("Change Password");
        changePassword.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The fixed old password matches the one shown in the message text, so the
                // old-password check can be tried by hand.
                String oldPassword = "1122";
                String password = showChangePassword((JButton) e.getSource(),
                        "Change password [1122]",
                        JOptionPane.QUESTION_MESSAGE, "Password", oldPassword);
                System.out.println("Password: Change Password set to <"
                        + password + "> from <" + oldPassword + ">");
            }
        });

        passwordDialogs.add(changePassword);

        return passwordDialogs;
    }
}
