package com.dranora.ortho.gui.editors.notepad;

import com.dranora.env.typelists.ProcedureType;
import com.dranora.gui.customfields.CustomFields;
import com.dranora.gui.customfields.CustomFieldsPanelManager;
import com.dranora.ortho.activity.Procedure;
import com.dranora.ortho.env.Log;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.gui.editors.BasicEditor;
import com.dranora.ortho.help.Help;
import com.dranora.ortho.help.context.HelpContextCategoryID;
import com.dranora.ortho.help.context.HelpContextSectionID;
import com.dranora.ortho.remoteservices.RemoteResource;
import com.dranora.ortho.remoteservices.RemoteServices;
import com.dranora.ortho.series.ProcedureData;
import com.dranora.ortho.series.Series;

import java.util.Iterator;

/**
 * The Notepad Editor panel, which houses the Custom Fields Panel.
 */
public class NotepadEditor extends BasicEditor {

  private static final OVResourceBundle mResBundle = OVResourceBundle.getBundle("com.dranora.ortho.gui.editors.notepad.ResBundle");
  private CustomFieldsPanelManager mCustomFieldsPanel;
  /**
   * Set by setCustomFields and cleared by clear. While it is true, becomingVisible keeps the
   * current form instead of loading a new one, so the user's entries survive being hidden and
   * shown again.
   */
  private transient boolean tInitalised = false;
  private transient boolean tXMLLoaded = false;

  /**
   * The constructor for the Notepad Editor
   */
  public NotepadEditor() {
    super(mResBundle.getString("Notepad"), Help.getContextInstance(HelpContextCategoryID.NOTEPAD, HelpContextSectionID.PANEL));
    try {
      initComponents();
      this.setVisible(true);
    } catch (Exception e) {
      // Failures are logged rather than thrown, so construction always completes.
      Log.reportException("Exception during SummaryReport Panel initialisation: ", e);
    }
  }

  /**
   * Nothing to refresh.
   */
  public void refresh() {
  }

  /**
   * This method returns the Custom Fields of the panel
   * 
   * @return the CustomFields
   */
  public CustomFields getCustomFields() {
    return mCustomFieldsPanel.getCustomFields();
  }

  /**
   * This method sets the CustomFields
   * 
   * @param customFields The custom fields
   * @param readOnly If the editor is read only
   */
  public void setCustomFields(CustomFields customFields, boolean readOnly) {
    mCustomFieldsPanel.setCustomFields(customFields);
    mCustomFieldsPanel.setEnabled(!readOnly);
    tInitalised = true;
  }

  /**
   * This method clears the Custom Field Panel
   */
  public void clear() {
    mCustomFieldsPanel.clear();
    tInitalised = false;
  }

  /**
   * MenuToolBar hides the menu bar only for stage NONE, so this editor keeps it visible.
   */
  public int getWorkflowStage() {
    return Series.NOTEPAD;
  }

  /**
   * Make this editor visible. This is handled by loading the XML form for the
   * specified procedure and displaying it.
   */
  public void becomingVisible() {
    // A form is loaded only once between clear() calls.
    if (!tInitalised) {
      String procedureName = null;
      String procedureTypeName = null;
      // Used when the series has no procedures. The file names below are then built from the
      // NOT_SET key.
      Procedure selectedProcedure = Procedure.NOT_SET;
      Iterator procedureDataIterator;
      // take the first procedure of the series, if there is one
      procedureDataIterator = Series.getCurrentSeries().getProcedureList().iterator();
      if (procedureDataIterator.hasNext()) {
        selectedProcedure = ((ProcedureData)procedureDataIterator.next()).getUserSelection().getProcedure();
      }
      procedureName = selectedProcedure.getKey() + ".xml";
      // Precedence is TRAUMA, then DEFORMITY, else ELECTIVE. A procedure appropriate to both
      // trauma and deformity gets the trauma form.
      if (selectedProcedure.isProcedureTypeAppropriate(ProcedureType.TRAUMA))
        procedureTypeName = ProcedureType.TRAUMA.getKey() + ".xml";
      else {
        if (selectedProcedure.isProcedureTypeAppropriate(ProcedureType.DEFORMITY))
          procedureTypeName = ProcedureType.DEFORMITY.getKey() + ".xml";
        else
          procedureTypeName = ProcedureType.ELECTIVE.getKey() + ".xml";
      }

      RemoteResource notesForm = RemoteServices.getNotesFormsFolder();
      RemoteResource defaultNotesForms = RemoteServices.getNotesFormsFolder("Default");
      CustomFields fields = null;
      // Look for the most specific forms lowest down first
      // Load Procedure specific if possible
      if (fields == null) {
        fields = loadCustomFields(notesForm, procedureName);
      }
      // Load Default for Procedure
      if (fields == null) {
        fields = loadCustomFields(defaultNotesForms, procedureName);
      }
      // Load Procedure Type
      if (fields == null) {
        fields = loadCustomFields(notesForm, procedureTypeName);
      }
      // Load Default Type
      if (fields == null) {
        fields = loadCustomFields(defaultNotesForms, procedureTypeName);
      }
      // Nothing is reasonably defined - make a basic set
      if (fields == null) {
        // This fallback means setCustomFields is never given null.
        fields = new CustomFields(true);
      }
      setCustomFields(fields, false);
    }
    super.becomingVisible();
  }

  /**
   * Returns null when the file's XML did not load, so the caller can chain fallbacks with null
   * checks.
   */
  private CustomFields loadCustomFields(RemoteResource folder, String filename) {
    CustomFields fields = new CustomFields(folder.getChild(filename, true), false);
    if (!fields.hasXMLLoaded()) {
      fields = null;
    }
    return fields;
  }

  /*
   * Initalise the components of this class
   */
  private void initComponents() throws Exception {
    mCustomFieldsPanel = new CustomFieldsPanelManager(this);
  }

  public void dispose() {
    // The null guard lets dispose run more than once, and run when the panel was never created.
    if (mCustomFieldsPanel!=null) {
      mCustomFieldsPanel.clear();
      mCustomFieldsPanel = null;
    }
    super.dispose();
  }
}
