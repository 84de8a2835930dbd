/*
 * Shows a dialog where the user can view and edit a patient's ID, name, national ID, gender, date
 * of birth and, when the feature is on, notes, and writes the edits into the current series. The
 * constructor builds the fields in init, fills them from the given patient, centres the dialog and
 * shows it. The field values are read back in getPatientDetails, and getEditedDetails adds the
 * current series patient's encryption keys. detailsChanged compares that result with the original
 * patient, and saveDialog stores it. Typing in any field marks the current series as not idle.
 */
package com.dranora.ortho.gui;

import com.pellarix.swing.panel.calendar.DateInputPanel;
import com.dranora.env.i18n.LocaleFactory;
import com.dranora.gui.OVDialogs;
import com.dranora.gui.OVFontFactory;
import com.dranora.gui.dialogs.OVDialogFactory;
import com.dranora.gui.dialogs.OVDialogType;
import com.dranora.gui.fields.keycheck.FieldUpdater;
import com.dranora.gui.fields.keycheck.StringFieldAdapter;
import com.dranora.gui.i18n.OVI18NLabel;
import com.dranora.gui.i18n.OVI18NTextField;
import com.dranora.ortho.env.HDimension;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.feature.OVFeatureManager;
import com.dranora.ortho.help.Help;
import com.dranora.ortho.series.PatientDetails;
import com.dranora.ortho.series.Series;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingConstants;

public class ExaminationDetailsDialog extends OVDialogs {

  /**
   * Key passed to each field's StringFieldAdapter; ExamDetailsPrefUpdater ignores the id, so these
   * values do not change what a keystroke does.
   */
  private static final int EXAM_ID = 1;					//!< identifiers for key-listening update
  private static final int EXAM_NAME = 2;					//!< identifiers for key-listening update
  private static final int EXAM_NATID = 3;					//!< identifiers for key-listening update
  private static final int EXAM_DOB = 4;					//!< identifiers for key-listening update
  private static final int EXAM_GENDER = 5;					//!< identifiers for key-listening update
  private static final int EXAM_NOTES = 6;				//!< identifiers for key-listening update

  public static final int READ_ONLY = 5555;
  public static final int EDITABLE = 5556;
  /**
   * Used as the preferred width of the notes field, which is wider than the 400-pixel scroll pane
   * that holds it.
   */
  private static final int DIALOG_WIDTH = 450;

  private static final OVResourceBundle mResBundle = OVResourceBundle.getBundle("com.dranora.ortho.gui.ResBundle");

  private OVI18NTextField mID; // Patient ID
  private OVI18NTextField mName; // Patient name
  private OVI18NTextField mNationalID; // Patient National ID
  private DateInputPanel mDOB; // Patient DOB
  private OVI18NTextField mGender; // Patients gender
  private OVI18NTextField mNotes; // Patients notes
  private OVI18NLabel mNationalIDLabel; // National ID label

  /**
   * Starts as SOURCE_OVP in init and is replaced by the patient's source type in setContents;
   * copied unchanged into every details object built from the fields.
   */
  private int mSourceType;
  /**
   * Set only while the save question is open, so a nested setVisible(false) during that question
   * hides the dialog without asking a second time.
   */
  private transient boolean tDisplaingConfirmDialog;
  /**
   * Baseline for detailsChanged; when it is null, no edit ever counts as a change and nothing is
   * saved.
   */
  private PatientDetails mOrginalPatient;

  public ExaminationDetailsDialog(JFrame parent, PatientDetails patient) {
    super(parent, true, Help.NONE, true);
    mOrginalPatient = patient;
    JButton saveButton = new JButton(mResBundle.getString("Save"));
    saveButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // The original patient is not updated after saving, so detailsChanged would still be true;
        // hiding through super skips the overridden setVisible and its save question.
        saveDialog();
        ExaminationDetailsDialog.super.setVisible(false);
      }
    });
    addRightButton(saveButton);
    setCloseButtonText(mResBundle.getString("Close"));
    setTitle(mResBundle.getString("PatientInfo_DranoRaDetails_Edit"));
    // Must run before setContents, because it creates the fields and the national ID label that
    // setContents writes to.
    init();
    // With no patient, the fields stay empty and the source type stays at the init default.
    if (mOrginalPatient != null) {

      setContents(mOrginalPatient.getID(), mOrginalPatient.getClearName(), mOrginalPatient.getClearNationalID(),
          mOrginalPatient.getClearDOB(), mOrginalPatient.getClearGender(), mOrginalPatient.getClearNotes(),
          mOrginalPatient.getNationalIDLabel(), mOrginalPatient.getSourceType());
    }
    pack();
    OVDialogFactory.setMiddleOfDranoRa(this);
    setVisible(true);
  }

  /**
   * Null strings are shown as empty text, and a colon is appended to the national ID label. The
   * date is passed to the date panel as given.
   */
  private void setContents(String id, String name, String national, Date dob, String gender, String notes,
      String nationalLabelString, int sourceType) {
    mID.setText(id == null ? "" : id);
    mName.setText(name == null ? "" : name);
    mNationalIDLabel.setText(nationalLabelString + ":");
    mNationalID.setText(national == null ? "" : national);
    mDOB.setDate(dob);
    mGender.setText(gender == null ? "" : gender);
    mNotes.setText(notes == null ? "" : notes);

    mSourceType = sourceType;
  }

  /**
   * Builds a new details object from the current field contents only; it carries no encryption
   * keys, which getEditedDetails adds.
   */
  public PatientDetails getPatientDetails() {
    PatientDetails pat = PatientDetails.newPatientDetails();
    pat.setID(mID.getText());
    pat.setClearName(mName.getText());
    pat.setClearNationalID(mNationalID.getText());
    pat.setClearDOB(mDOB.getDate());
    pat.setClearGender(mGender.getText());
    pat.setClearNotes(mNotes.getText());
    pat.setSourceType(mSourceType);
    return pat;
  }

  /**
   * Each detail row is a 400 by 20 panel (fieldHeight 15 + 5) with the label in the centre and the
   * field on the east. Rows are separated by 10-pixel gaps (15 - 5).
   */
  private void init() {
    mSourceType = PatientDetails.SOURCE_OVP;

    JTabbedPane tabbedPane = new JTabbedPane();
    JPanel mainPanel = new JPanel();

    JPanel detailsPanel = new JPanel();

    int fieldWidth = 300;
    int fieldHeight = 15;

    mID = new OVI18NTextField();
    mID.setPreferredSize(new HDimension(fieldWidth, fieldHeight));
    mID.setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
    mID.setFont(OVFontFactory.STANDARD_FONT.getFont());
    mName = new OVI18NTextField();
    mName.setPreferredSize(new HDimension(fieldWidth, fieldHeight));
    mName.setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
    mName.setFont(OVFontFactory.STANDARD_FONT.getFont());
    // mNationalID
    mNationalID = new OVI18NTextField();
    mNationalID.setPreferredSize(new HDimension(fieldWidth, fieldHeight));
    mNationalID.setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
    mNationalID.setFont(OVFontFactory.STANDARD_FONT.getFont());
    // mDOB
    mDOB = new DateInputPanel(LocaleFactory.getCountryInstance().getLocale(), LocaleFactory.getLanguageInstance()
        .getLocale(), DateInputPanel.CalendarStyle.POPUP, true);
    mDOB.setPreferredSize(new HDimension(fieldWidth, fieldHeight));
    mDOB.setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
    mDOB.setFont(OVFontFactory.STANDARD_FONT.getFont());
    // mGender
    mGender = new OVI18NTextField();
    mGender.setPreferredSize(new HDimension(fieldWidth, fieldHeight));
    mGender.setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
    mGender.setFont(OVFontFactory.STANDARD_FONT.getFont());
    // mNotes
    mNotes = new OVI18NTextField();
    // The notes field gets a 245-pixel height, and the notes scroll pane and panel below reuse it.
    int notesHeight = 245;
    mNotes.setPreferredSize(new HDimension(DIALOG_WIDTH, notesHeight));
    mNotes.setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
    mNotes.setFont(OVFontFactory.STANDARD_FONT.getFont());

    detailsPanel.setLayout(new BoxLayout(detailsPanel, BoxLayout.Y_AXIS));

    JPanel idPanel = new JPanel();
    idPanel.setPreferredSize(new HDimension(400, fieldHeight + 5));
    idPanel.setLayout(new BorderLayout());

    JLabel idLabel = new JLabel(mResBundle.getString("ID_"));
    idLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
    idPanel.add(idLabel, BorderLayout.CENTER);
    idPanel.add(mID, BorderLayout.EAST);
    detailsPanel.add(idPanel);
    detailsPanel.add(Box.createRigidArea(new HDimension(400, fieldHeight - 5)));

    JPanel namePanel = new JPanel();
    namePanel.setPreferredSize(new HDimension(400, fieldHeight + 5));
    namePanel.setLayout(new BorderLayout());
    JLabel nameLabel = new JLabel(mResBundle.getString("Name_"));
    nameLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
    namePanel.add(nameLabel, BorderLayout.CENTER);
    namePanel.add(mName, BorderLayout.EAST);
    detailsPanel.add(namePanel);
    detailsPanel.add(Box.createRigidArea(new HDimension(400, fieldHeight - 5)));

    JPanel natPanel = new JPanel();
    natPanel.setPreferredSize(new HDimension(400, fieldHeight + 5));
    natPanel.setLayout(new BorderLayout());
    mNationalIDLabel = new OVI18NLabel("");
    mNationalIDLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
    natPanel.add(mNationalIDLabel, BorderLayout.CENTER);
    natPanel.add(mNationalID, BorderLayout.EAST);
    detailsPanel.add(natPanel);
    detailsPanel.add(Box.createRigidArea(new HDimension(400, fieldHeight - 5)));

    JPanel genderPanel = new JPanel();
    genderPanel.setPreferredSize(new HDimension(400, fieldHeight + 5));
    genderPanel.setLayout(new BorderLayout());
    JLabel genderLabel = new JLabel(mResBundle.getString("Gender_"));
    genderLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
    genderPanel.add(genderLabel, BorderLayout.CENTER);
    genderPanel.add(mGender, BorderLayout.EAST);
    detailsPanel.add(genderPanel);
    detailsPanel.add(Box.createRigidArea(new HDimension(400, fieldHeight - 5)));

    JPanel dobPanel = new JPanel();
    dobPanel.setPreferredSize(new HDimension(400, fieldHeight + 5));
    dobPanel.setLayout(new BorderLayout());
    JLabel dobLabel = new JLabel(mResBundle.getString("D_O_B"));
    dobLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
    dobPanel.add(dobLabel, BorderLayout.CENTER);
    dobPanel.add(mDOB, BorderLayout.EAST);
    detailsPanel.add(dobPanel);
    detailsPanel.add(Box.createRigidArea(new HDimension(400, fieldHeight - 5)));
    mainPanel.add(detailsPanel);
    tabbedPane.addTab(mResBundle.getString("Patient_Details"), mainPanel);

    // Without this feature, mNotes is never placed on screen, but getPatientDetails still reads
    // it, so the notes loaded by setContents are kept as they were.
    if (OVFeatureManager.hasPatientNotes()) {
      JScrollPane notesScroll = new JScrollPane(mNotes);
      notesScroll.setPreferredSize(new HDimension(400, notesHeight));
      JPanel notesPanel = new JPanel();
      notesPanel.setPreferredSize(new HDimension(400, notesHeight));
      notesPanel.add(notesScroll);
      tabbedPane.addTab(mResBundle.getString("Notes"), notesPanel);
    }

    // One updater instance is shared by all six field listeners.
    FieldUpdater updater = new ExamDetailsPrefUpdater();

    // Update listeners for examination details
    mID.addKeyListener(new StringFieldAdapter(EXAM_ID, updater, this));
    mName.addKeyListener(new StringFieldAdapter(EXAM_NAME, updater, this));
    mNationalID.addKeyListener(new StringFieldAdapter(EXAM_NATID, updater, this));
    // The date field is a panel, so its listener receives only key events delivered to the panel
    // itself.
    mDOB.addKeyListener(new StringFieldAdapter(EXAM_DOB, updater, this));
    mGender.addKeyListener(new StringFieldAdapter(EXAM_GENDER, updater, this));
    mNotes.addKeyListener(new StringFieldAdapter(EXAM_NOTES, updater, this));

    JPanel panel = new JPanel();
    panel.setLayout(new BorderLayout());

    // Without notes, the details panel is placed directly. Adding it here removes it from the tab
    // pane, which is then not used.
    if (OVFeatureManager.hasPatientNotes()) {
      panel.add(tabbedPane, BorderLayout.CENTER);
    } else {
      panel.add(mainPanel, BorderLayout.CENTER);
    }
    setPanel(panel);
  }

  @Override
  public void setVisible(boolean visible) {

    // Only hiding with unsaved edits asks the question; showing, or hiding with no changes, goes
    // straight to super.
    if (!visible && detailsChanged()) {
      if (!tDisplaingConfirmDialog) {
        tDisplaingConfirmDialog = true;
        // Ask whether the changed details should be saved before hiding.
        if (OVDialogFactory.showConfirmationYesNo(this, mResBundle.getString("Save_examination_changes"),
            mResBundle.getString("Save_details"), OVDialogType.QUESTION)) {
          saveDialog();
        }
        // Cleared whatever the answer is, so the next close asks again.
        tDisplaingConfirmDialog = false;
      }
    }
    super.setVisible(visible);
  }

  /**
   * Store the edited patient details in the current series.
   */
  private void saveDialog() {
    // Leaves the series untouched when nothing differs from the original, including when there is
    // no original patient.
    if (detailsChanged()) {
      Series currSeries = Series.getCurrentSeries();
      currSeries.setPatientDetails(getEditedDetails());
      // Rebuilds the main frame's examination menu so it shows the stored details.
      MainFrame.getFrame().refreshExamMenu();
    }
  }

  private boolean detailsChanged() {
    PatientDetails updatedDetails = getEditedDetails();
    // The original is checked for null first; the edited details are always built, but they cannot
    // count as a change without a baseline.
    return mOrginalPatient != null && !updatedDetails.equals(mOrginalPatient);
  }

  private PatientDetails getEditedDetails() {
    PatientDetails pat = getPatientDetails();
    // The keys are copied from the patient already in the current series, so the comparison and
    // the saved details use the same keys as the existing record rather than the none that
    // getPatientDetails gives.
    pat.setEncryptionKey1(Series.getCurrentSeries().getPatient().getEncryptionKey1());
    pat.setEncryptionKey2(Series.getCurrentSeries().getPatient().getEncryptionKey2());
    return pat;
  }

  /**
   * Keystroke hook used by every field. It ignores the field id and the new value and only marks
   * the current series as being edited.
   */
  private static class ExamDetailsPrefUpdater implements FieldUpdater {
    public void updateField(int id, String newVal) {
      Series.getCurrentSeries().setEditingIdle(false);
    }
  }

}
