/*
 * Lets an administrator set or clear the admin panel password. The current value is kept in
 * mPasswordField, and each change is written straight to EditPrefsControl.
 * updatePasswordButtonSettings works out from that field which of the two buttons is usable, and
 * it runs after every change.
 */
package com.dranora.ortho.gui.preferences.panels;

import com.dranora.gui.dialogs.OVDialogFactory;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.gui.preferences.PreferencesTab;
import com.dranora.ortho.preferences.EditPrefsControl;
import com.dranora.ortho.preferences.OVPreferences;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;

public class PasswordSettingsPanel extends InternalPrefsPanel {

  private static final OVResourceBundle mResBundle =
      OVResourceBundle.getBundle( "com.dranora.ortho.gui.preferences.panels.ResBundle" );

  /**
   * Current password text. An empty string means no password is set, and that length test is all
   * the button logic uses.
   */
  private String mPasswordField;

  private PreferenceButton mSetPassword = new PreferenceButton();
  private PreferenceButton mUnsetPassword = new PreferenceButton();

  private boolean mIsPasswordSet = false;

  public PasswordSettingsPanel(PreferencesTab parent, EditPrefsControl editPrefsControl) {
    super(parent, mResBundle.getString("Settings_Password"),
        mResBundle.getString("Settings_Password_Tooltip"), editPrefsControl);
    initComponents();
  }

  @Override
  public void lockAdminFields(boolean lock) {
    super.lockAdminFields(lock);
    OVPreferences.setAdminLock(lock);
    mIsPasswordSet = lock;
    if (!lock) {
      updatePasswordButtonSettings();
    }
  }

  @Override
  public void becomingVisible() {
  }

  @Override
  public void becomingInvisible() {
  }

  private void initComponents() {

    mEnablePanel = true;

    // The stored password is trimmed, so a value made only of spaces counts as no password.
    if (!mEditPrefsControl.usesAdminPanelPwd()) {
      mPasswordField =  "";
    } else {
      mPasswordField = mEditPrefsControl.getAdminPanelPwd().trim();
    }

    PreferencePanel passwordButtons = new PreferencePanel();
    mSetPassword = new PreferenceButton(mResBundle.getString("setPassword"),
        mResBundle.getString("setPasswordToolTip"));
    mSetPassword.addActionListener(new ActionListener() {

      @Override
      public void actionPerformed(ActionEvent e) {
        String password =
            OVDialogFactory.showChangePassword(getParentDialog(),
                mResBundle.getString("password_message"), mResBundle.getString("password"), null);
        // A null result leaves the password and buttons unchanged; any other string, even an empty
        // one, is stored.
        if (password != null) {
          mPasswordField = password;
          mEditPrefsControl.setAdminPanelPwd( mPasswordField);
          updatePasswordButtonSettings();
        }
      }
    });
    passwordButtons.add(mSetPassword);

    mUnsetPassword = new PreferenceButton(mResBundle.getString("unsetPassword"),
        mResBundle.getString("unsetPasswordToolTip"));
    mUnsetPassword.addActionListener(new ActionListener() {

      @Override
      public void actionPerformed(ActionEvent e) {
        // Clearing stores an empty string rather than null, which keeps the length check in
        // updatePasswordButtonSettings valid.
        mPasswordField = "";
        mEditPrefsControl.setAdminPanelPwd( mPasswordField);
        updatePasswordButtonSettings();
      }
    });

    passwordButtons.add(mUnsetPassword);
    passwordButtons.add(Box.createHorizontalGlue());
    // Called before addItem so the buttons start in the state that matches the loaded password.
    updatePasswordButtonSettings();

    addItem(mResBundle.getString("Prefs_Password"), passwordButtons, true);
  }

  private void updatePasswordButtonSettings() {

    // Exactly one button is enabled: a password such as "abc" (length 3) enables only Unset, and
    // an empty one enables only Set.
    boolean isPasswordSet = (mPasswordField.length() > 0);

    mSetPassword.setEnabled( !isPasswordSet);
    mUnsetPassword.setEnabled( isPasswordSet);
  }
}
