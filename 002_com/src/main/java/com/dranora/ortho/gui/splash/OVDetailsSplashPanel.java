/*
 * Startup splash panel that shows the build name, special message, version row, legal notices and
 * an expiry warning, next to an actions area for a logon control and an optional language chooser.
 * The expiry text is computed when the components are built. When the license system is on, it is
 * recomputed on each license manager notification, because the panel registers itself as an
 * observer. showLogonButtons chooses one of three logon controls from the stored user names and
 * feature flags and keeps it in mUserDialog. checkLogin, loginCompleted, allFinished, getUsername,
 * getPassword and resetPassword then delegate to that control, so the last four need
 * showLogonButtons to have run first.
 */
package com.dranora.ortho.gui.splash;

import com.pellarix.swing.panel.verticalflow.MTLVerticalFlowPanel;
import com.pellarix.swing.panel.verticalflow.VFMode;
import com.pellarix.swing.panel.verticalflow.VFPosition;
import com.dranora.env.i18n.DateFormatStyle;
import com.dranora.env.i18n.LocaleFactory;
import com.dranora.env.typelists.Species;
import com.dranora.gui.LanguageChooserPanel;
import com.dranora.gui.OVColorFactory;
import com.dranora.gui.OVFontFactory;
import com.dranora.gui.dialogs.OVDialogFactory;
import com.dranora.gui.dialogs.OVDialogType;
import com.dranora.license.LicenseManager;
import com.dranora.ortho.env.Regulatory;
import com.dranora.ortho.env.Version;
import com.dranora.ortho.env.lang.I18NString;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.env.security.User;
import com.dranora.ortho.feature.OVFeatureManager;
import com.dranora.ortho.preferences.OVPreferences;
import com.dranora.util.ValidityDate;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;

public class OVDetailsSplashPanel extends OVSplashPanel implements Observer {

  private JPanel mDetailsPanel;
  private JPanel mActionsPanel;
  private JLabel mWarningLabel;

  /**
   * UserLogonUsernamePassword and UserLogonListSelector instances are stored here too, so both are
   * subtypes of UserLogonSlient.
   */
  private UserLogonSlient mUserDialog;

  /**
   * Flipped on every checkLogin call to alternate the warning colour between the highlight and the
   * lighter colour.
   */
  private boolean mUseFlashingWarning = true;

  @Override
  protected void addComponents() {
    setLayout(new BorderLayout());

    mDetailsPanel = new JPanel();
    mDetailsPanel.setOpaque(false);
    mDetailsPanel.setLayout(new BorderLayout());
    add(mDetailsPanel, BorderLayout.CENTER);

    mDetailsPanel.add(createLogoPanel(), BorderLayout.CENTER);

    MTLVerticalFlowPanel details = new MTLVerticalFlowPanel("OVDetailsSplashPanel");
    details.setOpaque(false);
    details.add(createTitlePanel(OVFeatureManager.getBuildName()), VFPosition.TOP, VFMode.FIXED);
    details.add(createDescriptionPanel(Version.getSpecialMessage(LocaleFactory.getLanguageInstance()
        .getLocale())), VFPosition.TOP, VFMode.FIXED);
    details.add(createVersionPanel(), VFPosition.TOP, VFMode.FIXED);
    details.add(createAdditionalNoticePanel(), VFPosition.TOP, VFMode.FIXED);
    details.add(createLicenseWarningsPanel(), VFPosition.BOTTOM, VFMode.FIXED);

    mDetailsPanel.add(details, BorderLayout.SOUTH);

    mActionsPanel = new JPanel();
    mActionsPanel.setOpaque(false);
    mActionsPanel.setLayout(new BorderLayout());
    // The logon area gets a fixed width of 170 and takes its height from this panel's preferred
    // size as measured before the actions panel is added.
    mActionsPanel.setPreferredSize(new Dimension(170, getPreferredSize().height));
    add(mActionsPanel, BorderLayout.EAST);

    // Must follow createLicenseWarningsPanel, which creates the mWarningLabel that
    // updateLicenseExpiry writes to.
    updateLicenseExpiry();
    // Registration happens only when licensing is enabled, so update is never triggered otherwise.
    if (OVFeatureManager.useLicenseSystem())
      LicenseManager.getManager().addObserver(this);
  }

  /**
   * Both arguments are ignored; any license manager notification recomputes the expiry label.
   */
  public void update(Observable o, Object arg) {
    updateLicenseExpiry();
  }

  /**
   * Builds one horizontal row: bold version caption, version, optional build stage, bracketed
   * build string and regulatory version icon, then bold date caption, release date and
   * manufacturing-date icon. The trailing glue keeps the row packed to the left.
   */
  private JPanel createVersionPanel() {
    Locale currentLocale = LocaleFactory.getLanguageInstance().getLocale();
    JPanel buildVersion = new JPanel();
    buildVersion.setOpaque(false);
    buildVersion.setLayout(new BoxLayout(buildVersion, BoxLayout.X_AXIS));

    JLabel versionLabel = new JLabel(getResourceBundle().getString("version"));
    versionLabel.setOpaque(false);
    versionLabel.setForeground(getForeground());
    versionLabel.setFont(OVFontFactory.SMALL_BOLD_FONT.getFont());
    buildVersion.add(versionLabel);
    buildVersion.add(Box.createHorizontalStrut(3));
    JLabel version = new JLabel(Version.getVersionString());
    version.setOpaque(false);
    version.setFont(OVFontFactory.SMALL_FONT.getFont());
    version.setHorizontalTextPosition(SwingConstants.RIGHT);
    version.setForeground(getForeground());

    buildVersion.add(version);

    String buildStageString = Version.getBuildStageString();
    // A null or empty build stage skips both the label and its strut, so no extra gap appears.
    if (buildStageString != null && buildStageString.length() > 0) {
      buildVersion.add(Box.createHorizontalStrut(3));
      JLabel buildStage = new JLabel(buildStageString);
      buildStage.setOpaque(false);
      buildStage.setFont(OVFontFactory.SMALL_FONT.getFont());
      buildStage.setHorizontalTextPosition(SwingConstants.RIGHT);
      buildStage.setForeground(getForeground());
      buildVersion.add(buildStage);
    }

    buildVersion.add(Box.createHorizontalStrut(3));
    // The char '[' followed by a String concatenates as text, producing something like "[" + build
    // + "]".
    JLabel buildType = new JLabel('[' + Version.getBuildString(currentLocale) + ']');
    buildType.setOpaque(false);
    buildType.setFont(OVFontFactory.SMALL_FONT.getFont());
    buildType.setHorizontalTextPosition(SwingConstants.RIGHT);
    buildType.setForeground(getForeground());
    buildVersion.add(buildType);

    JLabel buildIcon = new JLabel(Regulatory.getRegulatorySoftwareVersionIcon());
    buildIcon.setOpaque(false);
    buildVersion.add(buildIcon);

    buildVersion.add(Box.createHorizontalStrut(5));

    JLabel dateLabel = new JLabel(getResourceBundle().getString("date"));
    dateLabel.setOpaque(false);
    dateLabel.setForeground(getForeground());
    dateLabel.setFont(OVFontFactory.SMALL_BOLD_FONT.getFont());
    buildVersion.add(dateLabel);
    buildVersion.add(Box.createHorizontalStrut(3));
    JLabel dateString = new JLabel(Version.getReleaseDateString());
    dateString.setOpaque(false);
    dateString.setFont(OVFontFactory.SMALL_FONT.getFont());
    dateString.setHorizontalTextPosition(SwingConstants.RIGHT);
    dateString.setForeground(getForeground());
    buildVersion.add(dateString);
    JLabel dateIcon = new JLabel(Regulatory.getRegulatoryManufacturingDateIcon());
    dateIcon.setOpaque(false);
    buildVersion.add(dateIcon);

    buildVersion.add(Box.createHorizontalGlue());

    return buildVersion;
  }

  private JPanel createAdditionalNoticePanel() {

    // With a size of 0, the vertical struts added below take up no space.
    int spacerSize = 0;
    JPanel descriptionPanel = new JPanel();
    descriptionPanel.setOpaque(false);
    descriptionPanel.setLayout(new BoxLayout(descriptionPanel, BoxLayout.Y_AXIS));

    descriptionPanel.add(Box.createVerticalStrut(spacerSize));
    JPanel copyright = new JPanel();
    copyright.setOpaque(false);
    copyright.setLayout(new BorderLayout());
    Locale currentLocale = LocaleFactory.getLanguageInstance().getLocale();
    JLabel copyrightLabel = new JLabel(Version.getCopyrightMessage(currentLocale));
    copyrightLabel.setOpaque(false);
    copyrightLabel.setForeground(getForeground());
    copyrightLabel.setHorizontalTextPosition(SwingConstants.LEFT);

    copyrightLabel.setFont(OVFontFactory.SMALL_BOLD_FONT.getFont());

    copyright.add(copyrightLabel, BorderLayout.CENTER);

    descriptionPanel.add(copyright);

    descriptionPanel.add(Box.createVerticalStrut(spacerSize));

    JPanel warningsPanel = new JPanel();
    warningsPanel.setOpaque(false);
    warningsPanel.setLayout(new BoxLayout(warningsPanel, BoxLayout.Y_AXIS));
    // Legal texts come from a separate bundle loaded for the current language locale.
    OVResourceBundle mLegalBundle = OVResourceBundle.getLegalBundle(
        "com.dranora.ortho.ResLegalBundle", currentLocale);
    String disclaimer = "";

    // Check to see if we are a Vet Product
	  Species species = OVFeatureManager.getProductSpecies();
	  // Only Species.ANIMAL selects disclaimer_VET; any other value, including null, selects the
	  // general disclaimer.
	  if (species == Species.ANIMAL) {
      disclaimer = mLegalBundle.getString("disclaimer_VET");
    }
    else {
      disclaimer = mLegalBundle.getString("disclaimer");
    }

    Font font = OVFontFactory.SMALL_FONT.getFont();
    // The text areas are read-only, unfocusable and transparent, and wrap at word boundaries so
    // long legal text fits the panel width instead of widening it.
    JTextArea message = new JTextArea(disclaimer);
    message.setFocusable(false);
    message.setOpaque(false);
    message.setFont(font);
    message.setLineWrap(true);
    message.setWrapStyleWord(true);
    message.setEditable(false);
    message.setForeground(getForeground());

    JTextArea warning = new JTextArea(mLegalBundle.getString("copyrightwarning"));
    warning.setFocusable(false);
    warning.setOpaque(false);
    warning.setFont(font);
    warning.setLineWrap(true);
    warning.setWrapStyleWord(true);
    warning.setEditable(false);
    warning.setForeground(getForeground());

    warningsPanel.add(message);
    warningsPanel.add(warning);
    descriptionPanel.add(warningsPanel);
    return descriptionPanel;
  }

  private JPanel createLicenseWarningsPanel() {

    JPanel warningPanel = new JPanel();
    warningPanel.setOpaque(false);
    warningPanel.setLayout(new BorderLayout());

    // Starts empty and is kept in a field so updateLicenseExpiry can set its text later.
    mWarningLabel = new JLabel();
    mWarningLabel.setOpaque(false);
    mWarningLabel.setHorizontalTextPosition(SwingConstants.LEFT);

    mWarningLabel.setFont(OVFontFactory.SMALL_BOLD_FONT.getFont());
    mWarningLabel.setForeground(getForeground());

    warningPanel.add(mWarningLabel, BorderLayout.CENTER);

    return warningPanel;
  }

  /**
   * Shows the earlier of the license expiry and the software expiry, or clears the label when
   * neither exists. The license date is read only when the license system is enabled.
   */
  private void updateLicenseExpiry() {
    ValidityDate licenseExpiryDate = null;
    if (OVFeatureManager.useLicenseSystem())
      licenseExpiryDate = LicenseManager.getManager().getExpirationDate();

    ValidityDate softwareExpiryDate = Version.getExpiryDate();
    if (licenseExpiryDate != null) {
      // Rebuilds the license date from year, month and day only, so a time of day cannot affect
      // the comparison. If it lies after the software expiry, the software date is shown instead;
      // for example, a license ending a year after the software expiry shows the software date.
      // Calendar.after returns false for a null argument, so a null software date keeps the
      // license date.
      GregorianCalendar cal = new GregorianCalendar(licenseExpiryDate.get(Calendar.YEAR),
          licenseExpiryDate.get(Calendar.MONTH), licenseExpiryDate.get(Calendar.DATE));
      if (cal.after(softwareExpiryDate))
        licenseExpiryDate = softwareExpiryDate;
    } else {
      // With no license date, the software date is used and may itself be null.
      licenseExpiryDate = softwareExpiryDate;
    }

    if (licenseExpiryDate != null) {
      Calendar expiryDate = new GregorianCalendar(licenseExpiryDate.get(Calendar.YEAR),
          licenseExpiryDate.get(Calendar.MONTH), licenseExpiryDate.get(Calendar.DATE));
      LocaleFactory localeFactory = LocaleFactory.getLanguageInstance();
      DateFormat fmt = localeFactory.getDateInstance(DateFormatStyle.LONG);
      Locale locale = localeFactory.getLocale();
      // The bundle is loaded on each call with the current locale, so the text follows the
      // language in effect at update time.
      OVResourceBundle mResBundle = OVResourceBundle.getBundle(
          "com.dranora.ortho.gui.splash.ResBundle", locale);
      // The expiry date is formatted in the locale's long style and inserted into the EXPIRES_ON
      // pattern.
      mWarningLabel.setText(mResBundle.getString("EXPIRES_ON",
          I18NString.getI18NString(fmt.format(expiryDate.getTime()))));
    } else {
      mWarningLabel.setText("");
    }
  }

  /**
   * Forwards to the enclosing splash screen's progress line.
   */
  public void setProgressText(String txt, int position) {
    getSplashScreen().setProgressText(txt, position);
  }

  /** Show the password/username or username dialog */
  public void showLogonButtons(String passinUsername) {

    // If no user is stored and logon is always required, a non-empty registration name is added to
    // userNames as the only candidate.
    List<String> userNames = OVPreferences.getUserNames();
    if (userNames.isEmpty() && OVFeatureManager.alwaysLogon()) {
      String name = OVPreferences.getRegistrationName();
      if (name != null && name.length() > 0)
        userNames.add(name);
    }

    boolean hasPassedInUser = passinUsername != null && passinUsername.length() > 0;
    boolean usePasswords = OVFeatureManager.usePasswords();
    boolean alwaysLogon = OVFeatureManager.alwaysLogon();
    boolean hasOneUserAccount = userNames.size() == 1;

    // Password mode: a password dialog, either fixed to one user or offering the whole list,
    // unless a single user has an empty password.
    if (usePasswords) {
      // If there is one username or we passed in a username and it is found
      boolean showUsernamePasswordDialog = true;
      String userName2Login = findUser2Login(passinUsername, userNames);
      // Because && binds tighter than ||, this is single-user logon when the passed-in name
      // matches a stored user ignoring case, or when exactly one user exists. With an empty list,
      // findUser2Login returns null and neither condition holds.
      boolean singleUserLogon = hasPassedInUser && passinUsername.equalsIgnoreCase(userName2Login)
          || userNames.size() == 1;
      if (singleUserLogon) {
        User user = OVPreferences.getUser(userName2Login);
        // A single user whose password is empty gets the silent control and no dialog.
        showUsernamePasswordDialog = (user.getPassword().length() > 0);
      }

      // Show the Username and password dialog
      if (showUsernamePasswordDialog) {

        if (singleUserLogon) {
          mUserDialog = new UserLogonUsernamePassword(userName2Login);
        } else {
          // With several users, the dialog offers the full list and starts on the name found by
          // findUser2Login.
          mUserDialog = new UserLogonUsernamePassword(userName2Login, userNames);
        }
      }
      // Else this is a Single User with no password, so store the name only
      else {
        mUserDialog = new UserLogonSlient(userName2Login);
      }
    }
    // Else show just the Username dialog
    else {

      // Without passwords but with mandatory logon, the user always picks from the list; the flag
      // tells the selector whether a name was passed in.
      if (alwaysLogon) {
        String userName2Login = findUser2Login(passinUsername, userNames);
        mUserDialog = new UserLogonListSelector(userNames, userName2Login,
            hasPassedInUser);
      }
      // Else this is a Single User with no password, so store the name only
      else if (hasOneUserAccount && !hasPassedInUser) {
        // With exactly one user, findUser2Login returns the current user if it is that one, and
        // otherwise the only entry.
        String userName2Login = findUser2Login(null, userNames);
        mUserDialog = new UserLogonSlient(userName2Login);
      }
      // Else a username was passed in OR there is more than one user
      else {

        // Check that the passed-in username exists
        String checkUsername = checkUsername(passinUsername, userNames);
        // A passed-in name that matches a stored user logs on silently, using the stored spelling.
        if (checkUsername != null) {
          mUserDialog = new UserLogonSlient(checkUsername);
        } else {
          // An unknown passed-in name shows an error before falling back to the list. When no name
          // was passed in and several or no users exist, the list appears without a message.
          if (hasPassedInUser)
            OVDialogFactory.showMessage(this, getResourceBundle().getString("User_not_found_select",
                I18NString.getI18NString(passinUsername)), OVDialogType.ERROR);
          String userName2Login = findUser2Login(passinUsername, userNames);
          mUserDialog = new UserLogonListSelector(userNames, userName2Login, false);
        }
      }
    }

    // The panel may already be on screen, so the new control is followed by revalidate and repaint
    // to lay it out and draw it.
    mActionsPanel.add(mUserDialog, BorderLayout.CENTER);
    mActionsPanel.invalidate();
    mActionsPanel.revalidate();
    mActionsPanel.repaint();
  }

  /**
   * Case-insensitive lookup that returns the stored spelling, so "ADMIN" against ["admin"] yields
   * "admin". Null or empty input, or no match, yields null.
   */
  private String checkUsername(String username, Collection<String> userNames) {
    String returnUsername = null;
    // Check that the passed-in username exists
    if (username != null && username.length() > 0) {
      for (String usernameFound : userNames) {
        if (usernameFound.equalsIgnoreCase(username)) {
          returnUsername = usernameFound;
          break;
        }
      }
    }

    return returnUsername;
  }

  // Find the initial username to display in the username dialog
  private String findUser2Login(String passinUsername, Collection<String> userNames) {
    // Falls back in three steps: the passed-in name if it is listed, then the preferences' current
    // user if listed, then the first name in iteration order. It yields null only when the list is
    // empty.
    String username = passinUsername;
    if (username != null) // Can we find username in the list that was passed in
      username = checkUsername(username, userNames);

    if (username == null || username.length() == 0)
      username = checkUsername(OVPreferences.getCurrentUser(), userNames);

    // The loop keeps just the first element and stops.
    if (username == null || username.length() == 0)
      for (String usernameFound : userNames) {
        username = usernameFound;
        break;
      }

    return username;
  }

  public void addLangOptionPanel(LanguageChooserPanel languageChooserPanel) {
    // Places the chooser under the logon control; mActionsPanel exists only after addComponents
    // has run.
    mActionsPanel.add(languageChooserPanel, BorderLayout.SOUTH);
  }

  /**
   * With no logon control, login is allowed at once. Otherwise it shows the logon and allows login
   * only when a username was obtained.
   */
  public boolean checkLogin() {
    boolean okToLogin = true;
    if (mUserDialog != null) {
      mUserDialog.showLogon();
      okToLogin = (mUserDialog.getUsername() != null);

      // Toggle the warning colour so the notice flashes
      if (mUseFlashingWarning) {
        mUserDialog.setWarningForeground(OVColorFactory.getHilightColor());
        mUseFlashingWarning = false;
      } else {
        mUserDialog.setWarningForeground(OVColorFactory.getDranoRaLighterColor());
        mUseFlashingWarning = true;
      }
    }
    return okToLogin;
  }

  public void loginCompleted() {
    if (mUserDialog != null) {
      // Disables the control once login is done, so its fields can no longer be changed.
      mUserDialog.setEnabled(false);
    }
  }

  public boolean allFinished() {
    String username = getUsername();
    // Only a non-null, non-empty username counts as finished.
    return (username != null && username.length() > 0);

  }

  public String getUsername() {
    return mUserDialog.getUsername();
  }

  public String getPassword() {
    return mUserDialog.getPassword();
  }

  public void resetPassword() {
    mUserDialog.resetPassword();
  }

}
