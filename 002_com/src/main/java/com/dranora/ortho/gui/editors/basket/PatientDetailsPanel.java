package com.dranora.ortho.gui.editors.basket;

import com.dranora.env.i18n.DateFormatStyle;
import com.dranora.env.i18n.LocaleFactory;
import com.dranora.gui.OVBorderFactory;
import com.dranora.gui.dialogs.OVDialogFactory;
import com.dranora.gui.dialogs.OVDialogType;
import com.dranora.gui.i18n.OVI18NLabel;
import com.dranora.gui.i18n.OVI18NTextArea;
import com.dranora.ortho.env.HDimension;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.feature.OVFeatureManager;
import com.dranora.ortho.help.Help;
import com.dranora.ortho.help.context.HelpContext;
import com.dranora.ortho.preferences.OVPreferences;
import com.dranora.ortho.series.PatientDetails;

import java.awt.BorderLayout;
import java.awt.event.MouseListener;
import java.text.DateFormat;
import java.util.Date;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;

/**
 * PatientDetailsPanel displays the patient details of a series.
 *
 */
public class PatientDetailsPanel extends JPanel implements OVPreferences.OVPreferencesChangedListener
{
  private static final OVResourceBundle mResBundle = OVResourceBundle.getBundle("com.dranora.ortho.gui.editors.basket.ResBundle");

  private final static int REF_ID = 1;
  private final static int NAME_ID = 2;
  private final static int P_REF_ID = 3;
  private final static int DOB_ID = 4;
  private final static int GENDER_ID = 5;
  private final static int NOTES_ID = 6;

  public static final int READ_ONLY = 5555;
  public static final int EDITABLE = 5556;

  private static final int OK_BUTTON_INDEX = 0;
  private static final int CANCEL_BUTTON_INDEX = 1;

  private OVI18NLabel mID;
  private OVI18NLabel mName;
  private OVI18NLabel mNationalID;
  private OVI18NLabel mDOB;
  private OVI18NLabel mGender;
  private OVI18NTextArea mNotes;

  private OVI18NLabel mNationalIDLabel;
  private String mNationalIDString;

  /**
   * Constructor
   */
  public PatientDetailsPanel(HelpContext helpContext)
  {
    init(null, null, null, null, null, null, null, PatientDetails.SOURCE_OVP);

    updateHelpListeners(helpContext);
  }

  /**
   * Convenience constructor to allow the creation of an instance of this panel with
   * just a specified id. The other fields are left to be populated.
   *
   * @param id the id to populate in the field.
   */
  public PatientDetailsPanel(HelpContext helpContext, String id)
  {
    init(id, null, null, null, null, null, null, PatientDetails.SOURCE_OVP);

    updateHelpListeners(helpContext);
  }

  /**
   * Creates a new patient details panel displaying information from the
   * provided PatientDetails instance.
   *
   * @param pat a patient details instance holding the current details.
   */
  public PatientDetailsPanel(HelpContext helpContext, PatientDetails pat)
  {
    // pat must not be null. The getClear values are used as they stand; no decryption is attempted
    // here, unlike setContents(PatientDetails, boolean).
    init(pat.getID(), pat.getClearName(), pat.getClearNationalID(), pat.getClearDOB(), pat.getClearGender(), pat.getClearNotes(), pat.getNationalIDLabel(),
         pat.getSourceType());

    updateHelpListeners(helpContext);
  }

  /**
   * Constructor
   */
  public PatientDetailsPanel(HelpContext helpContext, String id, String name, String pat_id, Date dob, String gender, String notes, String nationalLabelString,
                             int sourceType)
  {
    init(id, name, pat_id, dob, gender, notes, nationalLabelString, sourceType);

    updateHelpListeners(helpContext);
  }

  /**
   * Inform the panel that the preferences have changed - so we can update the display of
   * labels etc.
   */
  public void prefsChanged()
  {
    // Update the label for the National ID box to read the correct value.
    updateNationalIDLabel();
  }

  /**
   * Set the contents of the patient details panel to be the data in the pat
   * object, and allow for encryption in the object.
   *
   * @param patient A patient data object of type PatientDetails. If this is
   *                <code>null</code> the boxes on the panel will be blank.
   *                @param decrypt If true, will prompt the user to enter the password for decryption
   *                if the patient information is protected by a password.
   */
  public void setContents(PatientDetails patient, boolean decrypt)
  {
    // A null patient blanks every field.
    if(patient == null)
    {
      setContents(null, null, null, null, null, null, null, PatientDetails.SOURCE_OVP);
    }
    else
    {
      // Decrypt the patient details.
      if (patient.somethingToDecrypt())
      {
          // Notes are only tried when the details step returns true. With decrypt false and the
          // details still locked, the notes stay locked, and the getClear values shown below are
          // whatever the patient currently holds.
          if(this.checkPatientDetailsDecryption(patient, decrypt))
          {
              // Decrypt the notes, prompting only when the caller allows it.
              if (decrypt)
              {
                  this.checkPatientNotesDecryption(patient);
              }
              else if (patient.failedNotesDecryption())
              {
                  patient.tryNotesDecrypt(null, null);
              }
          }
      }

      // Set the contents of the panel.
      this.setContents(patient.getID(), patient.getClearName(), patient.getClearNationalID(), patient.getClearDOB(), patient.getClearGender(), patient.getClearNotes(),
                       patient.getNationalIDLabel(), patient.getSourceType());
    }
  }

  /**
   * Builds and adds every child component and registers the preferences listener, so it must run
   * only once per instance, from a constructor.
   */
  private void init(String id, String name, String national, Date dob, String gender, String notes, String nationalLabelString, int sourceType)
  {
    // Labels and text fields fixed width and height
    int fieldWidth = 230;
    int fieldHeight = 15;
    int fieldSepHeight = 5;

    // Generate the various sized components for this panel.
    mID = new OVI18NLabel();
    // Every value label gets the same preferred size, 230 by 15.
    mID.setPreferredSize(new HDimension(fieldWidth, fieldHeight));

    mName = new OVI18NLabel();
    mName.setPreferredSize(new HDimension(fieldWidth, fieldHeight));

    mNationalID = new OVI18NLabel();
    mNationalID.setPreferredSize(new HDimension(fieldWidth, fieldHeight));

    mDOB = new OVI18NLabel();
    mDOB.setPreferredSize(new HDimension(fieldWidth, fieldHeight));

    mGender = new OVI18NLabel();
    mGender.setPreferredSize(new HDimension(fieldWidth, fieldHeight));

    mNotes = new OVI18NTextArea();
    mNotes.setEditable(false);
    mNotes.setLineWrap(true);
    mNotes.setWrapStyleWord(true);
    if(notes != null)
    {
      mNotes.setText(notes);
    }

    // set a  minimum panel size
    setMinimumSize(new HDimension(300, 300));

    // set the panel layout for all components
    setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

    // ID
    JPanel idPanel = new JPanel();
    // getWidth() is still 0 while the constructor runs, so each row fixes only its height,
    // fieldHeight + 5 = 20; the Y-axis BoxLayout decides the width.
    idPanel.setPreferredSize(new HDimension(getWidth(), fieldHeight + 5));
    idPanel.setLayout(new BorderLayout());
    JLabel idLabel = new JLabel(" " + mResBundle.getString("ID_"));
    idLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
    idPanel.add(idLabel, BorderLayout.CENTER);
    // The caption in CENTER takes whatever width is left; the value sits at EAST at its preferred
    // width of fieldWidth.
    idPanel.add(mID, BorderLayout.EAST);
    add(idPanel);

    // pad out a divider
    add(Box.createRigidArea(new HDimension(getWidth(), fieldSepHeight)));

    // Name
    JPanel namePanel = new JPanel();
    namePanel.setPreferredSize(new HDimension(getWidth(), fieldHeight + 5));
    namePanel.setLayout(new BorderLayout());
    JLabel nameLabel = new JLabel(" " + mResBundle.getString("Name_"));
    nameLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
    namePanel.add(nameLabel, BorderLayout.CENTER);
    namePanel.add(mName, BorderLayout.EAST);
    add(namePanel);

    // pad out a divider
    add(Box.createRigidArea(new HDimension(getWidth(), fieldSepHeight)));

    // National ID
    JPanel natPanel = new JPanel();
    natPanel.setPreferredSize(new HDimension(getWidth(), fieldHeight + 5));
    natPanel.setLayout(new BorderLayout());
    // The text stays empty until setContents supplies a label string; prefsChanged reapplies the
    // stored one.
    mNationalIDLabel = new OVI18NLabel("");
    mNationalIDLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
    natPanel.add(mNationalIDLabel, BorderLayout.CENTER);
    natPanel.add(mNationalID, BorderLayout.EAST);
    add(natPanel);

    // pad out a divider
    add(Box.createRigidArea(new HDimension(getWidth(), fieldSepHeight)));

    // Gender
    JPanel genderPanel = new JPanel();
    genderPanel.setPreferredSize(new HDimension(getWidth(), fieldHeight + 5));
    genderPanel.setLayout(new BorderLayout());
    JLabel genderLabel = new JLabel(" " + mResBundle.getString("Gender_"));
    genderLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
    genderPanel.add(genderLabel, BorderLayout.CENTER);
    genderPanel.add(mGender, BorderLayout.EAST);
    add(genderPanel);

    // pad out a divider
    add(Box.createRigidArea(new HDimension(getWidth(), fieldSepHeight)));

    // DOB
    JPanel dobPanel = new JPanel();
    dobPanel.setPreferredSize(new HDimension(getWidth(), fieldHeight + 5));
    dobPanel.setLayout(new BorderLayout());
    JLabel dobLabel = new JLabel(" " + mResBundle.getString("D_O_B"));
    dobLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
    dobPanel.add(dobLabel, BorderLayout.CENTER);
    dobPanel.add(mDOB, BorderLayout.EAST);
    add(dobPanel);

    // pad out a divider
    add(Box.createRigidArea(new HDimension(getWidth(), fieldSepHeight)));

    // Notes only if system has support for notes.
    if(OVFeatureManager.hasPatientNotes())
    {
      // mNotes is always created and filled by setContents, but it only appears on screen when
      // patient notes are enabled.
      JScrollPane notesPanel = new JScrollPane(mNotes, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
      notesPanel.setBorder(OVBorderFactory.createTitledBorder(" " + mResBundle.getString("Notes")));
      notesPanel.setPreferredSize(new HDimension(getWidth(), 150));
      add(notesPanel);
    }

    // Must follow the creation of mNationalIDLabel, otherwise updateNationalIDLabel skips the
    // label. The panel then registers itself for preference changes, which arrive through
    // prefsChanged.
    setContents(id, name, national, dob, gender, notes, nationalLabelString, sourceType);

    // register ourselves with the preferences for change notification
    OVPreferences.registerPreferencesChangedListener(this, OVPreferences.USER_PREFS);
  }

  /**
   * Helper method to add a common help listener to this panel and its components.
   *
   * @param helpContext The context in which the dialog was opened
   */
  private void updateHelpListeners(HelpContext helpContext)
  {
    // One listener is shared by the panel and each field, so the fields must already exist; each
    // constructor calls this after init.
    MouseListener helpListener = Help.makeMouseListener(helpContext, false);

    addMouseListener(helpListener);
    mID.addMouseListener(helpListener);
    mName.addMouseListener(helpListener);
    mNationalID.addMouseListener(helpListener);
    mDOB.addMouseListener(helpListener);
    mGender.addMouseListener(helpListener);
    mNotes.addMouseListener(helpListener);
  }

  /**
   * Set the contents of the patient details panel to the provided values.
   *
   * @param id                  the ID.
   * @param name                the name.
   * @param national            the Personal reference ID code.
   * @param dob                 the DOB.
   * @param gender              the Gender.
   * @param notes               a lump of text containing the free-doodle patient notes for that user.
   * @param nationalLabelString the label text for the national ID field.
   * @param sourceType          what is the source of this set of values?
   */
  private void setContents(String id, String name, String national, Date dob, String gender, String notes, String nationalLabelString, int sourceType)
  {
    // Missing values are shown as empty text.
    mID.setText((id != null) ? id : "");
    mName.setText((name != null) ? name : "");
    mNationalID.setText((national != null) ? national : "");
    // The date of birth uses the long style from LocaleFactory's country instance, fetched anew on
    // each call.
    DateFormat dateFormat = LocaleFactory.getCountryInstance().getDateInstance(DateFormatStyle.LONG);
    mDOB.setText((dob != null) ? dateFormat.format(dob) : "");
    mGender.setText((gender != null) ? gender : "");
    mNotes.setText((notes != null) ? notes : "");

    mNationalIDString = nationalLabelString;

    updateNationalIDLabel();
  }

  /**
   * Update the national ID label string.
   */
  private void updateNationalIDLabel()
  {
    if (mNationalIDLabel != null && mNationalIDString != null)
    {
      // A null label string leaves the previous caption in place, so blanking the panel with null
      // values does not clear it.
      mNationalIDLabel.setText(" " + mNationalIDString + ":");
    }
  }

  /**
   * This is for decrypting the patient details fields.
   * @param patient patient whose details have to be decrypted/
   * @param prompt should the user be prompted for the password?
   * @return false if decryption failed without a key and prompting is not allowed, true otherwise.
   */
  private boolean checkPatientDetailsDecryption(PatientDetails patient, boolean prompt)
  {
    // Decrypt if necessary.
    boolean askForKey = true;
    boolean decryptedOK = true;
    // Each pass first tries decryption without a key and only then prompts. A wrong key shows an
    // error and runs the whole pass again. A cancelled prompt ends the loop and still returns
    // true, so setContents goes on to the notes. Only a failed keyless attempt with prompt false
    // returns false.
    while (askForKey)
    {
      askForKey = false;
      // When nothing is left to decrypt, or decryption has not failed, the loop exits at once and
      // true is returned.
      if (patient.failedDecryption() && patient.somethingToDecrypt())
      {
        // First attempt.
        decryptedOK = false;
        if (patient.tryDecrypt(null, null))
        {
          // Success.
          decryptedOK = true;
          // continue goes back to the loop test with askForKey false, so this ends the loop.
          continue;
        }

        // Prompt user for key.
        if(prompt)
        {
          String EncryptionId = OVDialogFactory.showPassword(this, mResBundle.getString("Enter_encryption_key"));

          // Attempt to decrypt again.
          if (EncryptionId != null)
          {
            if (patient.tryDecrypt(EncryptionId, null))
            {
              // Success.
              decryptedOK = true;
              continue;
            }

            // Reset status.
            askForKey = true;
            // A wrong key shows this error and repeats the pass, including the keyless attempt.
            OVDialogFactory.showMessage(this, mResBundle.getString("The_encryption_keys"), OVDialogType.ERROR);
          }
        }
        else
        {
          // Don't prompt for the password.
          return false;
        }
      }
    }
    return true;
  }

  /**
   * This just decrypts the patient notes field, and no other patient attributes.
   * @param patient whose notes must be decrypted.
   */
  private void checkPatientNotesDecryption(PatientDetails patient)
  {
    // Decrypt notes if necessary.
    boolean askForKey = true;
    boolean decryptedOK = true;
    while (askForKey)
    {
      askForKey = false;
      // Unlike the details step, this one always prompts when the keyless attempt fails, so
      // setContents calls it only when decrypt is true. A wrong key repeats the pass until the
      // right key is given or the prompt is cancelled.
      if (patient.failedNotesDecryption())
      {
        // First attempt.
        decryptedOK = false;
        if (patient.tryNotesDecrypt(null, null))
        {
          // Success.
          decryptedOK = true;
          continue;
        }

        // Prompt user for key.
        String EncryptionId = OVDialogFactory.showPassword(this, mResBundle.getString("Enter_encryption_key1"));

        // Attempt to decrypt again.
        if (EncryptionId != null)
        {
          if (patient.tryNotesDecrypt(EncryptionId, null))
          {
            // Success.
            decryptedOK = true;
            continue;
          }

          // Reset status.
          askForKey = true;
          OVDialogFactory.showMessage(this, mResBundle.getString("The_encryption_keys"), OVDialogType.ERROR);
        }
      }
    }

  }

}
