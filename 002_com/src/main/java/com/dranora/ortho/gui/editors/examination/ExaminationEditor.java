/*
 * Builds and drives the examination step of the workflow: it shows an optional exam-name pane, a
 * procedure-details area and an x-ray selection pane, and enables the button that opens the chosen
 * x-rays for planning. The editor observes the procedure selector and its own visibility, and each
 * change runs through refresh into checkPlanningButtons, which recomputes the button state. The
 * nested ProcedureDetailsManager switches between a single editable selector and a read-only list
 * of the series' procedures. The constructor must run initComponents before becomingVisible,
 * because becomingVisible and displayDialog use the panels it creates.
 */
package com.dranora.ortho.gui.editors.examination;

import com.pellarix.common.env.MTLDisposable;
import com.pellarix.common.util.DisposeUtils;
import com.pellarix.swing.panel.verticalflow.VFMode;
import com.pellarix.swing.panel.verticalflow.VFPosition;
import com.pellarix.swing.util.VisibilityObservable;
import com.pellarix.swing.util.VisibilityObserver;
import com.dranora.env.i18n.DateFormatStyle;
import com.dranora.env.i18n.LocaleFactory;
import com.dranora.env.typelists.BodyArea;
import com.dranora.env.typelists.LifeStage;
import com.dranora.env.typelists.ProcedureLaterality;
import com.dranora.env.typelists.ProcedureType;
import com.dranora.env.typelists.Species;
import com.dranora.gui.OVColorFactory;
import com.dranora.gui.OVFontFactory;
import com.dranora.gui.OVScrollPane;
import com.dranora.gui.dialogs.OVDialogFactory;
import com.dranora.gui.dialogs.OVDialogType;
import com.dranora.gui.panel.collapsible.OVTitledCollapsiblePane;
import com.dranora.ortho.activity.Procedure;
import com.dranora.ortho.env.ActionSet;
import com.dranora.ortho.env.DropImageReceiver;
import com.dranora.ortho.env.Environment;
import com.dranora.ortho.env.HDimension;
import com.dranora.ortho.env.Log;
import com.dranora.ortho.env.lang.I18NString;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.feature.OVFeatureManager;
import com.dranora.ortho.gui.MainFrame;
import com.dranora.ortho.gui.blueman.BluemanList;
import com.dranora.ortho.gui.blueman.BluemanSelectorPanel;
import com.dranora.ortho.gui.blueman.UserSelection;
import com.dranora.ortho.gui.blueman.bluemen.Blueman;
import com.dranora.ortho.gui.editors.BasicEditor;
import com.dranora.ortho.gui.editors.examination.applications.ExternalApplicationControlPanel;
import com.dranora.ortho.help.Help;
import com.dranora.ortho.help.context.HelpContextCategoryID;
import com.dranora.ortho.help.context.HelpContextSectionID;
import com.dranora.ortho.manufacturer.Prosthesis;
import com.dranora.ortho.manufacturer.ProsthesisList;
import com.dranora.ortho.preferences.OVPreferences;
import com.dranora.ortho.preferences.user.DialogPreferences;
import com.dranora.ortho.series.ExaminationStorage;
import com.dranora.ortho.series.ProcedureData;
import com.dranora.ortho.series.ProcedureList;
import com.dranora.ortho.series.Series;
import com.dranora.ortho.series.XRay;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.text.DateFormat;
import java.util.Iterator;
import java.util.Observable;
import java.util.Observer;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class ExaminationEditor extends BasicEditor implements Observer, VisibilityObserver {

    private static final OVResourceBundle mResBundle = OVResourceBundle.getBundle("com.dranora.ortho.gui.editors.examination.ResBundle");
    private static final String DIALOG_ID = "Examination";
    /**
     * Never assigned in the shown code, so while it stays true, refreshProcedure also chooses list
     * mode when the series is read-only or already has viewed x-rays.
     */
    private static boolean BLUEMAN_OFF = true;

    private JTextField mExamNameField;
    private ProcedureDetailsManager mProcedureDetailsPanel;
    private OVTitledCollapsiblePane mXraysPanel;
    private ExternalApplicationControlPanel mExternalApplications;

    private JButton mPlanProcedureButton;
    private XRaySelector mXRaySelector;
    private OVScrollPane mScrollPanel;
    /**
     * Makes the getting-started dialog a one-shot per instance: displayDialog clears it the first
     * time the main frame is visible, and dispose sets it back to true.
     */
    private boolean mFirstTime = true;

    /**
     * Creates a new instance of ExaminationEditor
     */
    public ExaminationEditor() {
        // Any exception from building the UI is only logged, so the editor can exist with some
        // panels null; becomingVisible checks mProcedureDetailsPanel for null for this reason.
        super(mResBundle.getString("ExaminationTitle"), Help.getContextInstance(HelpContextCategoryID.EXAMINATION, HelpContextSectionID.PANEL));
        mFirstTime = true;
        try {
            initComponents();
            DropImageReceiver.registerComponents(this);
            setVisible(true);
            MainFrame.addVisibilityObserver(this);
        } catch (Exception exception) {
            Log.reportException("Exception during Examination Panel initialisation: ", exception);
        }
    }

    @Override
    public void dispose() {
        // Detaches from the global drop receiver and the main frame's visibility observers first,
        // so no callback reaches this editor after its children are disposed and their fields set
        // to null.
        DropImageReceiver.unregisterComponents(this);
        MainFrame.deleteVisibilityObserver(this);
        DisposeUtils.dispose(new MTLDisposable[]{mProcedureDetailsPanel, mXRaySelector});
        mProcedureDetailsPanel = null;
        mXRaySelector = null;
        DisposeUtils.removeAll(new Container[]{mExamNameField, mPlanProcedureButton, mScrollPanel});
        mExamNameField = null;
        mPlanProcedureButton = null;
        mScrollPanel = null;
        // Restored so that the getting-started dialog can show again if this instance is displayed
        // again.
        mFirstTime = true;
        super.dispose();
    }

    public void update(final Observable o, final Object arg) {
        // Called by the procedure selector, which has this editor as its observer, so every
        // selection change re-evaluates the plan button.
        refresh();
    }

    //Patient details access methods
    public String getPatientID(){
    	// Each patient accessor reads the current series at call time, so the values follow
    	// whichever series is current rather than the one present at construction.
    	return Series.getCurrentSeries().getPatient().getID();
    }
    public String getPatientName(){
    	return Series.getCurrentSeries().getPatient().getClearName();
    }
    public String getPatientDOB(){
    	DateFormat dateFormat = LocaleFactory.getCountryInstance().getDateInstance(DateFormatStyle.SHORTPLUS);
    	return Series.getCurrentSeries().getPatient().getClearDOB(dateFormat);
    }
    public String getPatientGender(){
    	return Series.getCurrentSeries().getPatient().getClearGender();
    }
    public String getPatientNotes(){
    	return Series.getCurrentSeries().getPatient().getClearNotes();
    }
    
    //Workflow control methods
    @Override
    public int getWorkflowStage() {
        return Series.EXAMINATION;
    }

    @Override
    public void becomingVisible() {
        final Series currSeries = Series.getCurrentSeries();

        // refreshProcedure must run before getStepCount, because it sets the list-mode flag that
        // getStepCount reads. For example, in single mode with a selector holding 3 components,
        // the x-ray pane is titled as step 4.
        if (mProcedureDetailsPanel != null) {
            // Refresh the procedure
            mProcedureDetailsPanel.refreshProcedure();
            // Refresh the 'lock state' of the series
            mProcedureDetailsPanel.setEnabled(!currSeries.isOperationLocked());
            // Set the new step number for the xray collapsible panel
            updateXraysPanelStep(mProcedureDetailsPanel.getStepCount() + 1);
        }

        // Enabled only when drag-and-drop is permitted, but becomingInvisible always disables it,
        // so the action is never left on after leaving this editor.
        if (OVFeatureManager.permitDragNDrop()) {
            Environment.getActions().getAddImagesAction().setEnabled(true);
        }
        refresh();
        super.becomingVisible();
        // Runs after super.becomingVisible so that the dialog appears over the updated editor; it
        // only shows if the main frame is already visible.
        displayDialog();

    }

    @Override
    public void visibilyChanged(final VisibilityObservable o, final boolean visible) {
        // As the editor switcher calls does not call becomingvisible() we need to check the editor
        // Situation in the visibility changed method instead.
        if (visible) {
            // Covers editor switches that bypass becomingVisible; the mFirstTime check in
            // displayDialog stops a second dialog when both paths fire.
            displayDialog();
        }
    }

    public void displayDialog() {
        final boolean showDialog;
        // The flag is cleared whenever the frame is visible, even if the preference then
        // suppresses the dialog, so the preference is consulted only once per instance.
        showDialog = mFirstTime && MainFrame.getFrame().isVisible();
        if (showDialog) {
            mFirstTime = false;
            if (OVPreferences.showDialog(DialogPreferences.GETTING_STARTED_TYPE, ExaminationEditor.DIALOG_ID)) {
                String message = mResBundle.getString("GettingStartedMessage");
                // A step count above 3 selects the alternative message; in single mode the count
                // comes from the selector's component count.
                if (mProcedureDetailsPanel.getStepCount() > 3) {
                    message = mResBundle.getString("GettingStartedMessage2");
                }
                // The checkbox result is saved as a preference, so ticking it hides this dialog
                // for every later examination editor.
                if (OVDialogFactory.showMessageCheckboxPreference(message, mResBundle.getString("GettingStartedTitle"), OVDialogType.INFORMATION)) {
                    OVPreferences.setShowDialogVisible(DialogPreferences.GETTING_STARTED_TYPE, ExaminationEditor.DIALOG_ID, false);
                }
            }
        }
    }

    @Override
    public void refresh() {
        checkPlanningButtons();
        // Marks the series as being edited each time the editor refreshes.
        Series.getCurrentSeries().setEditingIdle(false);
    }

    @Override
    public void becomingInvisible() {
        Environment.getActions().getAddImagesAction().setEnabled(false);
        super.becomingInvisible();
    }

    @Override
    public final boolean displayOnRightHandSide() {
        return false;
    }

    private void initComponents() throws Exception {
        MainFrame.getFrame().refreshMainMenu();
        final Series currSeries = Series.getCurrentSeries();

        // Basic check to see if the xray folder has permission to be written in
        if (OVFeatureManager.permitSave() || OVFeatureManager.permitCommit()) {

            // The result is only logged; construction continues even when the series folder is not
            // writable.
            if (!currSeries.getSeriesPath().canWriteInFolder()) {
                Log.getErrorLog().println("ExaminationEditor.initComponents() Failed to write check in folder <"
                        + currSeries.getSeriesPath().toString() + ">.");
            }
        }

        // Step numbers are assigned in display order: with exam-name editing permitted, that pane
        // is step 1 and procedures are step 2; otherwise procedures are step 1.
        int step = 1;
        final JPanel examNamePanel = createExamName(step);
        if (examNamePanel != null) {
            step++;
            add(examNamePanel, VFPosition.TOP, VFMode.FIXED);
        }

        // The manager adds its own panes to this editor at the top, so they appear below the
        // exam-name pane and above the x-ray pane added later.
        mProcedureDetailsPanel = new ProcedureDetailsManager(this, step);

        mXraysPanel = new OVTitledCollapsiblePane();
        // Step 0 is only a placeholder title; becomingVisible replaces it once the procedure step
        // count is known.
        updateXraysPanelStep(0);
        mXRaySelector = new XRaySelector(this, Series.getCurrentSeries());


        JPanel buttonPanel = new JPanel();
        // Add the plan procedure button.
        buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
        // Add external applications control panel
        mExternalApplications = new ExternalApplicationControlPanel(this);
        buttonPanel.add(mExternalApplications);
        buttonPanel.add(Box.createHorizontalGlue());

        mPlanProcedureButton = new JButton(mResBundle.getString("Open_Selected_XRay"));
        mPlanProcedureButton.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent evt) {
                // Validity is checked again at click time, because the selection may have changed
                // since checkPlanningButtons last enabled the button.
                if (areSelectedXRaysValid()) {
                    // get select x rays
                    final XRay[] xrays = getSelectedXRays();
                    final ActionSet.NewXrayViewAction action = Environment.getActions().getNewXrayViewAction();
                    // The action receives the procedure data and the x-rays before perform runs,
                    // so both must be set first; in list mode the procedure data is the series'
                    // current procedure.
                    action.setProcedureData(mProcedureDetailsPanel.getSelectedProcedureData());
                    action.setXray(xrays);
                    action.perform();
                } else {
                    OVDialogFactory.showMessage(mResBundle.getString("xray_display_problem"), OVDialogType.ERROR);
                }
            }
        });
        mPlanProcedureButton.setToolTipText(mResBundle.getString("Please_select"));
        mPlanProcedureButton.addMouseListener(Help.makeMouseListener(
                        Help.getContextInstance(HelpContextCategoryID.EXAMINATION,
                                HelpContextSectionID.PROCEDURE_DETAILS), false));
        buttonPanel.add(mPlanProcedureButton);
        mXraysPanel.setBoxLayout(BoxLayout.Y_AXIS);
        mXraysPanel.add(buttonPanel);
        mXraysPanel.add(mXRaySelector);
        add(mXraysPanel);
        // Refreshed last so that the exam menu reflects the fully built editor; the main menu was
        // refreshed before any component was created.
        MainFrame.getFrame().refreshExamMenu();
    }


    public boolean areSelectedXRaysValid() {
        return mXRaySelector.areSelectedXRaysValid();
    }

    public XRay[] getSelectedXRays() {
        return mXRaySelector.getSelectedXRays();
    }

    public void refreshImageList(final Series series) {

        final ExaminationStorage storage = series.getStorage();
        if (storage != null) {
            // Storage is re-analysed before the list is refilled, so files added on disk appear in
            // the selector; a series without storage just refills from its current state.
            storage.reAnalyse();
        }

        // update the xray file list
        mXRaySelector.fillXrayList(series);

        // The selection may have changed after refilling, so the button state and its plural label
        // are recomputed.
        checkPlanningButtons();
        repaint();
    }

    private void updateXraysPanelStep(final int step) {
        // The same localized text serves as title and tooltip, with the step number inserted into
        // the message.
        final String message = mResBundle.getString("Select_X_rays_to", I18NString.getI18NString(step));
        mXraysPanel.setTitle(message);
        mXraysPanel.setToolTipText(message);

    }

    private JPanel createExamName(final int step) {
        OVTitledCollapsiblePane examPanel = null;
        // Returns null when editing is not permitted; the caller then adds no pane and does not
        // advance the step number, and mExamNameField stays null.
        if (OVFeatureManager.permitExamNameEdit()) {
            JPanel examNamePanel;
            examNamePanel = new JPanel();
            examNamePanel.setLayout(new BoxLayout(examNamePanel, BoxLayout.X_AXIS));
            final JLabel examidLabel = new JLabel(mResBundle.getString("Examination_Name_"));
            examidLabel.setHorizontalTextPosition(SwingConstants.RIGHT);

            mExamNameField = new JTextField();
            // Keeps the field's natural width but fixes its preferred height at 20.
            mExamNameField.setPreferredSize(new HDimension((int) mExamNameField.getPreferredSize().getWidth(), 20));
            mExamNameField.setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
            mExamNameField.setToolTipText(mResBundle.getString("Name_of_this"));
            mExamNameField.setText(Series.getCurrentSeries().getExamName());
            mExamNameField.addMouseListener(Help.makeMouseListener(Help.getContextInstance(HelpContextCategoryID.EXAMINATION, HelpContextSectionID.ENTER_NAME), false));
            mExamNameField.addKeyListener(new KeyListener() {
                public void keyReleased(final KeyEvent keyEvent) {
                    // Writes the text to the series on every key release, so the series name and
                    // the exam menu follow the field without a separate save step.
                    Series.getCurrentSeries().setExamName(mExamNameField.getText());
                    MainFrame.getFrame().refreshExamMenu();
                }

                public void keyPressed(final KeyEvent keyEvent) {
                }

                public void keyTyped(final KeyEvent keyEvent) {
                }
            });

            examNamePanel.add(examidLabel);
            examNamePanel.add(mExamNameField);

            // Create a OVTitledCollapsiblePane with the panel as the content
            examPanel = new OVTitledCollapsiblePane(mResBundle.getString("step_Name_Examination", I18NString.getI18NString(step)));
            examPanel.add(examNamePanel);
        }
        return examPanel;
    }

    public void checkPlanningButtons() {
        int numXRaysSelected = 0;
        int numDicomXRaysSelected = 0;

        boolean procedureSelected = false;
        boolean sideSelected = false;

        // The x-ray count stays 0 when the selector is missing or its selection is invalid, which
        // disables the button below.
        if (mXRaySelector != null) {
            if (mXRaySelector.areSelectedXRaysValid()) {
                final XRay[] xrays = mXRaySelector.getSelectedXRays();
                numXRaysSelected = xrays.length;

                for (int i = 0; i < numXRaysSelected; i++) {
                    if (xrays[i].getImageDetails().isDicom()) {
                        numDicomXRaysSelected++;
                    }
                }
            }


            // Picks the plural label only for more than one x-ray; zero or one selected keeps the
            // singular text.
            final String buttonText = numXRaysSelected > 1 ? "Open_Selected_XRays" : "Open_Selected_XRay";
            mPlanProcedureButton.setText(mResBundle.getString(buttonText));
        }

        if (mExternalApplications != null) {
            mExternalApplications.refreshControlButton();
        }

        Series sl = Series.getCurrentSeries();
        // A procedure and a side count as chosen if any procedure stored in the series has them
        // set, even when a different entry supplies each.
        for (final Iterator i = sl.getProcedureList().iterator(); i.hasNext();) {
            ProcedureData s = (ProcedureData) i.next();
            if (!procedureSelected) {
                procedureSelected = s.getUserSelection().isProcedureSet();
            }
            if (!sideSelected) {
                sideSelected = s.getUserSelection().isProcedureLateralitySet();
            }
        }

        // Falls back to the live selector state only when no stored procedure satisfies the check;
        // in list mode the manager reports true.
        if (!procedureSelected) {
            procedureSelected = mProcedureDetailsPanel.isProcedureSelected();
        }

        if (!sideSelected) {
            sideSelected = mProcedureDetailsPanel.isSideSelected();
        }

        // All three conditions are needed. For example, two valid x-rays with a procedure set but
        // no side leave the button disabled with the selection hint as its tooltip.
        if (procedureSelected && sideSelected && (numXRaysSelected > 0)) {

            mPlanProcedureButton.setEnabled(true);
            mPlanProcedureButton.setToolTipText(mResBundle.getString("Click_here_to_plan"));
        } else {
            mPlanProcedureButton.setEnabled(false);
            mPlanProcedureButton.setToolTipText(mResBundle.getString("Please_select"));
        }
    }

    /**
     * Continue the planning when a procedure, a side and at least one valid
     * x-ray are already selected, without further user interaction.
     */
    public void continuePlanning() {
        int numXRaysSelected = 0;

        // An invalid selection shows the same error as the button would and leaves the count at 0,
        // so no click follows.
        if (mXRaySelector != null) {
            if (mXRaySelector.areSelectedXRaysValid()) {
                final XRay[] selectedXrays = mXRaySelector.getSelectedXRays();
                numXRaysSelected = selectedXrays.length;
            } else {
                OVDialogFactory.showMessage(mResBundle.getString("xray_display_problem"), OVDialogType.ERROR);
            }
        }

        if (mProcedureDetailsPanel.isProcedureSelected()
                && mProcedureDetailsPanel.isSideSelected() && (numXRaysSelected > 0)) {
            // Goes through the button's listener, which validates again and starts the x-ray view
            // action; unlike checkPlanningButtons, this method uses only the manager's state, not
            // the stored procedures.
            mPlanProcedureButton.doClick(1);
        }
    }

    /**
     * Inner class to handle setting up of the procedure details panel
     */
    public static class ProcedureDetailsManager implements MTLDisposable {

        private ExaminationEditor mParentEditor;
        private BluemanSelectorPanel mOperationSelector;
        private JPanel mMultipleProcedureList;
        private OVTitledCollapsiblePane mMultipleProcedurePanel;
        private GridBagLayout mGridBagLayout = new GridBagLayout();
        private GridBagConstraints mGridBagConstraints = new GridBagConstraints();
        /**
         * The step number given at construction; in list mode it is returned as the step count.
         */
        private int mStepID;
        /**
         * Chosen by refreshProcedure; it decides which pane is visible and whether the query
         * methods consult the selector or just report true.
         */
        private boolean mMultipleProcedures = false;

        public ProcedureDetailsManager(final ExaminationEditor parentEditor, final int step) {
            mParentEditor = parentEditor;
            final ProcedureData currentProcedureData = Series.getCurrentSeries().getProcedureList().getCurrentProcedureData();
            // Create the appropriate Operation Selector
            mStepID = step;
            mOperationSelector = new BluemanSelectorPanel(currentProcedureData, mStepID, Help.getContextInstance(HelpContextCategoryID.EXAMINATION, HelpContextSectionID.PROCEDURE_DETAILS), true);
            // The editor observes the selector so that any selection change calls update and then
            // refresh; dispose removes this observer before disposing the selector.
            mOperationSelector.addObserver(mParentEditor);

            mMultipleProcedureList = new JPanel();
            mMultipleProcedureList.setLayout(mGridBagLayout);
            mGridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
            mGridBagConstraints.anchor = GridBagConstraints.NORTHWEST;

            //Standard spacing and spec - override only when appropriate
            mGridBagConstraints.ipady = mGridBagConstraints.ipadx = 0;
            mGridBagConstraints.insets = new Insets(0, 2, 2, 2);

            mMultipleProcedurePanel = new OVTitledCollapsiblePane(mResBundle.getString("step_Select_Procedure", I18NString.getI18NString(step)));
            mMultipleProcedurePanel.add(mMultipleProcedureList);
            // Both panes are always added, and refreshProcedure toggles their visibility so that
            // exactly one of them shows.
            mParentEditor.add(mOperationSelector, VFPosition.TOP, VFMode.FIXED);
            mParentEditor.add(mMultipleProcedurePanel, VFPosition.TOP, VFMode.FIXED);
        }

        public void dispose() {
            mOperationSelector.removeObserver(mParentEditor);
            mOperationSelector.dispose();
        }

        private void refreshProcedure() {
            final Series series = Series.getCurrentSeries();

            final ProcedureList procedureList = series.getProcedureList();
            // List mode applies when the series holds more than one procedure, or when it is
            // read-only or has viewed x-rays, in which case the choice is shown but not edited.
            mMultipleProcedures = procedureList.size() > 1 || (ExaminationEditor.BLUEMAN_OFF && (series.getReadOnly() || series.hasViewedXrays()));

            if (!mMultipleProcedures) {
                final ProcedureData data = procedureList.getCurrentProcedureData();
                if (data != null) {
                    // In single mode a missing current procedure leaves the selector showing its
                    // previous data.
                    mOperationSelector.setProcedureData(data);
                }
            } else {
                // The list is rebuilt from scratch on every refresh; the count carries the next
                // free grid row from one procedure to the next.
                mMultipleProcedureList.removeAll();
                int count = 0;
                for (final Iterator i = Series.getCurrentSeries().getProcedureList().iterator(); i.hasNext();) {
                    count = addProcedureDetailsPanel(series.getSpeciesType(), (ProcedureData) i.next(), count);
                }
            }
            mMultipleProcedurePanel.setVisible(mMultipleProcedures);
            mOperationSelector.setVisible(!mMultipleProcedures);
            // Revalidates the parent, because the visibility swap changes the editor's layout.
            mParentEditor.revalidate();
        }

        private int addProcedureDetailsPanel(final Species species, final ProcedureData procedureData, final int row) {
            int next = row;
            // Only rows after the first get a separator. For example, the first call with row 0
            // places content on row 0 and returns 1; the second call places the separator on row
            // 1, content on row 2, and returns 3.
            if (row > 0) {
                JPanel line = new JPanel(new BorderLayout());
                line.add(Box.createVerticalStrut(1));
                line.setBackground(OVColorFactory.getDranoRaColor());

                mGridBagConstraints.gridy = row;
                mGridBagConstraints.gridx = 0;
                // The separator spans all four columns used by a content row: figure, procedure
                // icon, spacer and text.
                mGridBagConstraints.gridwidth = 4;
                mGridBagConstraints.weightx = 0.0;
                // GridBagLayout stores a copy of the constraints, which is why the single shared
                // object can be changed again for the next component.
                mGridBagLayout.setConstraints(line, mGridBagConstraints);
                mMultipleProcedureList.add(line);
                next++;
            }


            //work out and fill in procedure name
            final UserSelection userSelection = procedureData.getUserSelection();
            final Procedure procedure = userSelection.getProcedure();
            final ProcedureType procedureType = userSelection.getProcedureType();
            final LifeStage lifeStage = userSelection.getLifeStage();
            final ProcedureLaterality procedureLaterality = userSelection.getProcedureLaterality();
            final BodyArea bodyArea = userSelection.getBodyArea();

            BluemanList bluemanList = new BluemanList(species, lifeStage);
            // Figure and procedure icon come from the stored user selection, so every selection
            // field read here must be set for each listed procedure.
            Blueman blueman = bluemanList.getBlueman(species, procedureType, lifeStage);
            final Icon bluemanIcon = blueman.getUnselectedIcon();
            final Icon procedureIcon = procedure.getIcon(procedureLaterality);

            final JLabel bluemanLabel = new JLabel(bluemanIcon);
            bluemanLabel.setToolTipText(mResBundle.getString("bluemanLabelToolTip", new I18NString[]{I18NString.getI18NString(procedureType.getI18NString()), I18NString.getI18NString(lifeStage.getI18NString())}));

            final JLabel procedureLabel = new JLabel(procedureIcon);
            procedureLabel.setToolTipText(mResBundle.getString("procedureLabelToolTip", new I18NString[]{I18NString.getI18NString(procedure.toLocaleString()), I18NString.getI18NString(procedureLaterality.getI18NString())}));

            //Make all thumbnails same size so layout looks almost ok!
            Dimension dim = new Dimension(procedureIcon.getIconWidth() - 2, procedureIcon.getIconHeight() - 2);
            procedureLabel.setMinimumSize(dim);
            procedureLabel.setMaximumSize(dim);
            procedureLabel.setPreferredSize(dim);
            // Animal figures are instead sized from their own icon, reduced by 4 in width and 8 in
            // height.
            if (species.equals(Species.ANIMAL)) {
                //FIXME - adjust dimensions of animal bluemen, they are almost larger than procedure image
                dim = new Dimension(bluemanIcon.getIconWidth() - 4, bluemanIcon.getIconHeight() - 8);
            }
            bluemanLabel.setMinimumSize(dim);
            bluemanLabel.setMaximumSize(dim);
            bluemanLabel.setPreferredSize(dim);

	        /*
             * Layout the controls
	         */

            mGridBagConstraints.gridy = next;
            mGridBagConstraints.gridwidth = 1;

            //Add image of combinations of lifestage, species, procedure type - aka blueman
            mGridBagConstraints.gridx = 0;
            mGridBagConstraints.weightx = 0.0;
            mGridBagLayout.setConstraints(bluemanLabel, mGridBagConstraints);
            mMultipleProcedureList.add(bluemanLabel);

            //Add image of procedure view, side and laterality
            mGridBagConstraints.gridx = 1;
            mGridBagConstraints.weightx = 0.0;
            mGridBagLayout.setConstraints(procedureLabel, mGridBagConstraints);
            mMultipleProcedureList.add(procedureLabel);

            //Spacer
            final Component spacer = Box.createHorizontalStrut(5);
            mGridBagConstraints.gridx = 2;
            // The spacer and the text column both take weight 1.0, so extra width is split between
            // them while the two icons keep their fixed sizes.
            mGridBagConstraints.weightx = 1.0;
            mGridBagLayout.setConstraints(spacer, mGridBagConstraints);
            mMultipleProcedureList.add(spacer);

            //Add procedure name
            final JPanel procedureTextLabel = new JPanel();
            procedureTextLabel.setLayout(new BoxLayout(procedureTextLabel, BoxLayout.Y_AXIS));

            JLabel procedureNameLabel = new JLabel(procedureData.getName());
            procedureNameLabel.setFont(OVFontFactory.BIG_BOLD_FONT.getFont());
            procedureTextLabel.add(procedureNameLabel);

            JLabel bodyareaLabel = new JLabel(mResBundle.getString("procedureDetailsMessage", new I18NString[]{I18NString.getI18NString(lifeStage.getI18NString()), I18NString.getI18NString(procedureLaterality.getI18NString()), I18NString.getI18NString(bodyArea.getI18NString())}));
            bodyareaLabel.setFont(OVFontFactory.STANDARD_FONT.getFont());
            procedureTextLabel.add(bodyareaLabel);

            //Add prosthesis text labels
            final JPanel prosthesesLabel = new JPanel();
            prosthesesLabel.setLayout(new BoxLayout(prosthesesLabel, BoxLayout.Y_AXIS));
            final ProsthesisList prosthesisList = procedureData.getProsthesisList();
            // Sorts the procedure's own prosthesis list in place before listing one banner label
            // per prosthesis, top to bottom.
            prosthesisList.sort(ProsthesisList.PROSTHESIS_COMPARATOR);
            final Iterator i = prosthesisList.iterator();
            Series.getCurrentSeries();
            while (i.hasNext()) {
                final Prosthesis prosthesis = (Prosthesis) i.next();

                final JLabel label = new JLabel(prosthesis.getProsthesisBanner());
                prosthesesLabel.add(label);
            }
            procedureTextLabel.add(prosthesesLabel);

            mGridBagConstraints.gridx = 3;
            mGridBagConstraints.weightx = 1.0;
            mGridBagLayout.setConstraints(procedureTextLabel, mGridBagConstraints);
            mMultipleProcedureList.add(procedureTextLabel);

            // Returns the row after the content row, which the next call uses for its separator.
            return next + 1;
        }

        public void setEnabled(final boolean enabled) {
            mOperationSelector.setEnabled(enabled);
            // Applies to both panes, whichever one is visible, so the lock state holds after a
            // later mode switch.
            mMultipleProcedureList.setEnabled(enabled);

        }

        private boolean isProcedureSelected() {
            if (!mMultipleProcedures) {
                return mOperationSelector.isProcedureSelected();
            } else {
                // In list mode the procedures already exist in the series, so the procedure and
                // side checks are reported as satisfied.
                return true;
            }

        }

        private boolean isSideSelected() {
            if (!mMultipleProcedures) {
                return mOperationSelector.isSideSelected();
            } else {
                return true;
            }
        }

        private ProcedureData getSelectedProcedureData() {
            if (!mMultipleProcedures) {
                return mOperationSelector.getProcedureData();
            } else {
                // In list mode the planning action uses whichever procedure the series marks as
                // current.
                return Series.getCurrentSeries().getCurrentProcedureData();
            }
        }

        /**
         * @return what is the most appropriate tip number to reference in any training
         *         steps to highlight the panel to the user.
         */
        private int getStepCount() {
            // Used as the step number shown before the x-ray step, which is this value plus 1. It
            // is also used to pick the longer getting-started message when above 3. In list mode
            // it is the procedure list's own step.
            if (!mMultipleProcedures) {
                return mOperationSelector.getComponentCount();
            }
            return mStepID;
        }
    }

}
