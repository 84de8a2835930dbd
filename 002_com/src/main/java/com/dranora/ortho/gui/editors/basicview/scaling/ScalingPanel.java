/*
 * Builds and drives the scaling stage panel of the basic view editor. Here the user picks the
 * X-ray type and phase, uses the image and scaling-meter toolbars, and enters an oversize
 * percentage to scale the image by hand. initComponents stacks three collapsible sections and
 * keeps their controls in fields, which becomingVisible later enables or disables from the
 * read-only and scaled state of the view. The oversize lives both in mOversize and in the text
 * field; the manual scale action parses the text, checks it against a 100 to 150 range and turns
 * it into the view's oversize ratio. Defaults such as the body area and the post-op stage count
 * are computed lazily, once, from the current series' procedures.
 */
package com.dranora.ortho.gui.editors.basicview.scaling;

import com.pellarix.common.env.MTLDisposable;
import com.pellarix.common.util.DisposeUtils;
import com.pellarix.swing.panel.collapsible.MTLAbstractCollapsePane;
import com.pellarix.swing.panel.grid.MTLGridLayoutMode;
import com.pellarix.swing.panel.grid.MTLGridObject;
import com.pellarix.swing.panel.grid.MTLRadioButtonGroupListener;
import com.pellarix.swing.panel.grid.MTLRadioButtonPanel;
import com.pellarix.swing.panel.verticalflow.VFMode;
import com.pellarix.swing.panel.verticalflow.VFPosition;
import com.dranora.display.api.DrawingLayerID;
import com.dranora.display.api.DrawingModel;
import com.dranora.display.api.GlobalCreationManagment;
import com.dranora.env.typelists.BodyArea;
import com.dranora.env.typelists.BodyAxis;
import com.dranora.env.typelists.ImageLaterality;
import com.dranora.env.typelists.LifeStage;
import com.dranora.env.typelists.Species;
import com.dranora.env.typelists.XrayView;
import com.dranora.gui.OVBorderFactory;
import com.dranora.gui.OVFontFactory;
import com.dranora.gui.dialogs.OVDialogFactory;
import com.dranora.gui.dialogs.OVDialogType;
import com.dranora.gui.fields.NumberParser;
import com.dranora.gui.panel.collapsible.OVTitledCollapsiblePane;
import com.dranora.ortho.activity.Procedure;
import com.dranora.ortho.env.DropImageReceiver;
import com.dranora.ortho.env.HDimension;
import com.dranora.ortho.env.Log;
import com.dranora.ortho.env.lang.I18NString;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.feature.OVFeatureManager;
import com.dranora.ortho.gui.blueman.UserSelection;
import com.dranora.ortho.gui.editors.basicview.BasicViewEditor;
import com.dranora.ortho.gui.editors.basicview.ProcedurePanel;
import com.dranora.ortho.help.Help;
import com.dranora.ortho.help.context.HelpContext;
import com.dranora.ortho.help.context.HelpContextCategoryID;
import com.dranora.ortho.help.context.HelpContextSectionID;
import com.dranora.ortho.preferences.OVPreferences;
import com.dranora.ortho.series.ProcedureData;
import com.dranora.ortho.series.Series;
import com.dranora.ortho.series.TemplatingView;
import com.dranora.ortho.series.WorkflowStage;
import com.dranora.ortho.toolbar.ToolBarComponent;
import com.dranora.ortho.toolbar.ToolBarSystem;
import com.dranora.ortho.toolbar.toolbars.ScalingImageToolBar;
import com.dranora.ortho.toolbar.toolbars.ScalingMeterToolBar;
import com.dranora.ortho.toolbar.toolbars.ToolBar;
import com.dranora.templatedb.TemplateConstants;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.MouseListener;
import java.text.ParseException;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class ScalingPanel
        extends ProcedurePanel {

	private static final OVResourceBundle mResBundle = OVResourceBundle
	        .getBundle("com.dranora.ortho.gui.editors.basicview.scaling.ResBundle");

	public static final DrawingLayerID LAYER_ID = DrawingLayerID.SCALING_ID;
	public static final WorkflowStage STAGE_ID = WorkflowStage.SCALING;
	public static final HelpContext HELP_ID = Help.getContextInstance(HelpContextCategoryID.SCALING,
	        HelpContextSectionID.PANEL);
	public static final I18NString NAME = I18NString.getI18NString(mResBundle.getString("Panel_Name"));
	public static final I18NString ABBREVIATION = I18NString.getI18NString(mResBundle.getString("Panel_Abbreviation"));

	public static final I18NString TOOLTIP = I18NString.getI18NString(mResBundle.getString("Panel_Tooltip"));
	public static final I18NString TOOLTIP_GOTO = I18NString
	        .getI18NString(mResBundle.getString("Panel_Goto_Tooltip"));
	/**
	 * Oversize values are percentages; anything outside 100 to 150 is not rejected but opens a
	 * confirmation dialog in checkOversizeValue.
	 */
	private static final double SMALLEST_OVERSIZE_VALUE = 100;
	private static final double LARGEST_OVERSIZE_VALUE = 150;
	/**
	 * Sentinel meaning no oversize has been set yet; createScalingToolsPanel replaces it with the
	 * body area default the first time it builds the field.
	 */
	private static final double OVERSIZE_NOT_SET = -1;
	private JTextField mOversizeField;
	private JButton mManualScaleButton;

	private XRayViewSelector mViewSelector;
	private MTLRadioButtonPanel mPhaseSelector;
	private ViewChangeObserver mViewChangeObserver;

	/**
	 * Oversize percentage last accepted through the private setOversizeField(double); 100 means no
	 * magnification, and the manual scale action turns it into a ratio of 100 divided by this
	 * value. Text typed into the field does not reach this field until the action accepts it.
	 */
	protected transient double mOversize;

	/**
	 * Guards the one-time computation in setDefaults; mDefaultBodyArea, mIsPostOpAppropriate and
	 * mStageCount are only valid once it is true, so they are read through their getters.
	 */
	private boolean mDefaultSet;
	private BodyArea mDefaultBodyArea;
	private boolean mIsPostOpAppropriate;
	private int mStageCount;

	/**
	 * Both toolbars are created in initComponents and registered with ToolBarSystem, and dispose
	 * removes them from it again.
	 */
	private transient ToolBar mImageToolBar;
	private transient ToolBar mToolsToolBar;

	public ScalingPanel(BasicViewEditor parentEditor, ProcedureData procedureData) {
		super(parentEditor, procedureData, NAME, TOOLTIP, LAYER_ID, STAGE_ID, HELP_ID, false);

		mOversizeField = new JTextField();
		mManualScaleButton = new JButton(new ManualScaleAction());

		// Marks the value as unset so that createScalingToolsPanel fills in the body area default.
		mOversize = OVERSIZE_NOT_SET;
		mDefaultSet = false;

		// A failure here is logged rather than rethrown, so the panel is still constructed;
		// mViewChangeObserver then stays null if registration did not complete, and dispose checks
		// for that.
		try {

			// Initialize drop receiver
			DropImageReceiver.registerComponents(this);

			setVisible(true);
			// The observer re-evaluates the manual scale button when the view reports a change; it
			// is kept in a field so dispose can deregister the same instance.
			parentEditor.getView().addObserver(mViewChangeObserver = new ViewChangeObserver(this));

		}
		catch (Exception e) {
			Log.reportException("Exception during Scaling Editor initialization", e);
		}

	}

	/**
	 * Fixed answer for this stage: no wizards can be added on the scaling panel.
	 */
	@Override
	public boolean canAddWizards() {
		return false;
	}

	@Override
	public int getScrollWizardCount() {
		return 12;
	}

	public boolean supportsMultipleProcedures() {
		return false;
	}

	/**
	 * Undoes the registrations made by the constructor and initComponents: drop handling, the view
	 * observer, field and button wiring, the selectors, then both toolbars, with super.dispose()
	 * last.
	 */
	@Override
	public void dispose() {

		//uninit the DropImageReceiver
		DropImageReceiver.unregisterComponents(this);

		if (mViewChangeObserver != null) {
			// Deregistering stops the view from notifying, and holding a reference to, this
			// disposed panel.
			getView().deleteObserver(mViewChangeObserver);
			mViewChangeObserver = null;
		}

		if (mOversizeField != null) {
			// Removes every mouse listener on the field, including the help listener added in
			// createScalingToolsPanel.
			MouseListener[] listeners = mOversizeField.getMouseListeners();
			for (int i = 0; i < listeners.length; i++) {
				mOversizeField.removeMouseListener(listeners[i]);
			}
			mOversizeField = null;
		}

		if (mManualScaleButton != null) {
			// Clearing the action detaches the ManualScaleAction, which holds a reference back to
			// this panel.
			mManualScaleButton.setAction(null);
			mManualScaleButton = null;
		}

		DisposeUtils.dispose(new MTLDisposable[] {mViewSelector, mPhaseSelector});
		mViewSelector = null;
		mPhaseSelector = null;

		if (mImageToolBar != null) {
			// The toolbar is taken out of the global ToolBarSystem before it is disposed, so the
			// system no longer lists a disposed toolbar.
			ToolBarSystem.removeToolBar(mImageToolBar);
			mImageToolBar.dispose();
			mImageToolBar = null;
		}

		if (mToolsToolBar != null) {
			ToolBarSystem.removeToolBar(mToolsToolBar);
			mToolsToolBar.dispose();
			mToolsToolBar = null;
		}

		// Runs last, after the steps above that still call getView().
		super.dispose();
	}

	/**
	 * Stores a candidate oversize in both mOversize and the field when it passes; returns false
	 * only when checkEntry is true and the user declines the out-of-range warning. NaN asks for
	 * the default of the first procedure's body area instead, e.g. a human hip with a transverse
	 * axis gets the hip ML preference.
	 */
	public boolean setOversizeField(double val, boolean checkEntry) {
		boolean isOK = true;

		if (Double.isNaN(val)) {

			// New setting - use the default "oversize" value for the body area of the first procedure
			// in the series, and set the field to that value.

			BodyArea defaultBodyArea = BodyArea.NOT_SET;
			// Only the first procedure in the list decides the body area; an empty list leaves
			// NOT_SET, which getOversize maps to the unspecified default. This reads the view's
			// series, while setDefaults reads Series.getCurrentSeries().
			Iterator procedureDataIterator = getView().getSeries().getProcedureList().iterator();
			if (procedureDataIterator.hasNext()) {
				defaultBodyArea = ((ProcedureData)procedureDataIterator.next()).getUserSelection().getBodyArea();
			}

			val = getOversize(defaultBodyArea);
		}

		// With checkEntry false the value is stored without any range check.
		if (checkEntry) {
			isOK = checkOversizeValue(val);
		}
		if (isOK) {
			setOversizeField(val);
		}

		return isOK;
	}

	public String getOversizeField() {
		return mOversizeField.getText();
	}

	/**
	 * Sets only the displayed text; mOversize stays unchanged, unlike with the private double
	 * overload.
	 */
	public void setOversizeField(String text) {
		mOversizeField.setText(text);
	}

	public double getOversize() {
		return mOversize;
	}

	@Override
	public void becomingVisible() {
		// Read before super.becomingVisible() so the tool selected on entry can be restored below
		// if the selection changed in the meantime.
		String currentID = ToolBarSystem.getSelectedComponentID();

		super.becomingVisible();

		TemplatingView view = getView();
		boolean hasScaled = view.isScaled();
		boolean isReadOnly = isReadOnly();
		Series currentSeries = Series.getCurrentSeries();
		// Allow parts of the GUI to possibly get enabled if we are allowing futures.
		boolean allowXrayTypeChanges = !hasScaled || Series.isFuturesEnabled(currentSeries);

		// Image tools work only while the view is unscaled and editable, whereas the selectors
		// also stay enabled on a scaled view when futures are enabled for the series.
		mImageToolBar.setEnabled(!isReadOnly && !hasScaled);
		// Manually refresh the view selector to ensure we have the appropriate views selectable at this stage.
		mViewSelector.refresh();
		mViewSelector.setEnabled(!isReadOnly && allowXrayTypeChanges);
		mPhaseSelector.setEnabled(!isReadOnly && allowXrayTypeChanges);

		// Tool selection is adjusted only when this panel's view is the series' current view, so a
		// panel for another view leaves the global toolbar selection alone.
		if (view == currentSeries.getCurrentView()) {
			if (!hasScaled && currentID.equals("tool_pointer")) {
				// An unscaled view switches from the pointer to the quick scale tool.
				currentID = "tool_quickScale";
			}
			// Example: an unscaled view with the pointer selected on entry makes currentID
			// tool_quickScale, which differs from the selection, so quick scale gets selected on
			// the tools toolbar.
			if (!currentID.equals(ToolBarSystem.getSelectedComponentID())) {
				ToolBarSystem.setSelectedComponent(mToolsToolBar.getUniqueID(), currentID);
			}
		}

		mOversizeField.setEnabled(!isReadOnly);
		// Unlike the other controls, this follows the current series' read-only flag rather than
		// the panel's isReadOnly().
		mManualScaleButton.setEnabled(checkButtonEnablement());

		mToolsToolBar.setEnabled(!isReadOnly);
	}

	/**
	 * Apart from the constructor's sentinel, this is the only writer of mOversize, and it keeps
	 * the value and the field text in step.
	 */
	private void setOversizeField(double value) {
		mOversize = value;
		mOversizeField.setText(NumberParser.asString1_4(mOversize));
	}

	/**
	 * Called by ViewChangeObserver when the view reports a change.
	 */
	private void updateEnableManualScale() {
		mManualScaleButton.setEnabled(checkButtonEnablement());
	}

	/**
	 * Check to see that entered value is within oversize limits. If the value is outside of the accepted range, a
	 * confirmation dialog is shown <br>
	 * to warn and confirm user settings.
	 * 
	 * @param value the oversize value to check.
	 * @return true if the oversize is within the limits or confirmed by the user, false if canceled by user.
	 */
	private boolean checkOversizeValue(double value) {
		boolean isOK = true;
		// Both limits are inclusive: 100 and 150 pass silently, while 99.9 or 150.5 open the
		// Yes/No warning and the answer becomes the result.
		if (value < SMALLEST_OVERSIZE_VALUE || value > LARGEST_OVERSIZE_VALUE) {
			String msg = mResBundle.getString("oversize_check",
			        I18NString.getI18NString(NumberParser.asString1_4(value)));
			isOK = OVDialogFactory.showConfirmationYesNo(msg, OVDialogType.WARNING);
		}
		return isOK;
	}

	/**
	 * Must run after the constructor has created mOversizeField and mManualScaleButton, and before
	 * becomingVisible or dispose use the selectors and toolbars created here.
	 */
	@Override
	protected void initComponents() {
		super.initComponents();
		// Sections stack top to bottom in this order: image tools, X-ray type, scaling tools.
		add(createImageToolsPanel(), VFPosition.TOP, VFMode.FIXED);
		add(createXrayTypePanel(), VFPosition.TOP, VFMode.FIXED);
		add(createScalingToolsPanel(), VFPosition.TOP, VFMode.FIXED);
	}

	private OVTitledCollapsiblePane createImageToolsPanel() {
		OVTitledCollapsiblePane imageToolsPanel = new OVTitledCollapsiblePane(mResBundle.getString("Image_Tools"));
		imageToolsPanel.addMouseListener(Help.makeMouseListener(Help.getContextInstance(HelpContextCategoryID.SCALING,
		        HelpContextSectionID.TOOL_IMAGE), false));
		// The toolbar ID includes the X-ray file name, so panels for different images register
		// distinct toolbars with ToolBarSystem.
		mImageToolBar = new ScalingImageToolBar("scalingTools_" + getView().getXRay().getFileName());
		ToolBarSystem.addToolBar(mImageToolBar);
		imageToolsPanel.add(mImageToolBar, BorderLayout.CENTER);
		return imageToolsPanel;
	}

	private MTLAbstractCollapsePane createScalingToolsPanel() {
		JPanel confirmOversizePanel = new JPanel();
		confirmOversizePanel.setLayout(new BorderLayout());
		// Fills in the default for the lazily computed body area only while the value is still the
		// unset sentinel; a value that is already set is kept.
		if (getOversize() == OVERSIZE_NOT_SET) {
			setOversizeField(getOversize(getDefaultBodyArea()));
		}
		mOversizeField.addMouseListener(Help.makeMouseListener(Help.getContextInstance(HelpContextCategoryID.SCALING,
		        HelpContextSectionID.XRAY_TYPE), false));
		JLabel oversizeLabel = new JLabel(mResBundle.getString("Oversize_"));
		oversizeLabel.setHorizontalTextPosition(SwingConstants.RIGHT);

		JPanel oversizeControls = new JPanel();
		oversizeControls.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 10));
		oversizeControls.setLayout(new BorderLayout());
		oversizeControls.add(oversizeLabel, BorderLayout.WEST);

		JPanel fieldSurround = new JPanel();
		fieldSurround.setBorder(BorderFactory.createEmptyBorder(0, 20, 0, 4));
		fieldSurround.setLayout(new BorderLayout());
		fieldSurround.add(mOversizeField, BorderLayout.CENTER);

		oversizeControls.add(fieldSurround, BorderLayout.CENTER);
		oversizeControls.add(mManualScaleButton, BorderLayout.EAST);

		JPanel toolbar = new JPanel();
		toolbar.setLayout(new BorderLayout());
		// This toolbar's unique ID is later used by becomingVisible and ManualScaleAction to
		// select or look up its tool_quickScale component.
		mToolsToolBar = new ScalingMeterToolBar("scalingMeters_" + getView().getXRay().getFileName());
		mToolsToolBar.setBorder(OVBorderFactory.createEmptyBorder(0, 0, 3, 0));
		ToolBarSystem.addToolBar(mToolsToolBar);
		toolbar.add(mToolsToolBar, BorderLayout.CENTER);

		OVTitledCollapsiblePane scalingToolsPanel = new OVTitledCollapsiblePane(mResBundle.getString("Scaling_Tools"));
		scalingToolsPanel.addMouseListener(Help.makeMouseListener(Help.getContextInstance(HelpContextCategoryID.SCALING,
		        HelpContextSectionID.TOOL_METERS), false));
		scalingToolsPanel.add(toolbar, BorderLayout.NORTH);
		scalingToolsPanel.add(oversizeControls, BorderLayout.SOUTH);

		return scalingToolsPanel;
	}

	/**
	 * Get panel containing procedure information.
	 * 
	 * @return Collapsible pane containing procedure information.
	 */
	private OVTitledCollapsiblePane getProcedureInformation() {
		// Builds a procedure summary: just the titled pane when the procedure is null or NOT_SET;
		// otherwise a procedure label, plus body area and life stage labels only for the values
		// that are set.
		OVTitledCollapsiblePane procedurePanel = new OVTitledCollapsiblePane(mResBundle.getString("Procedure_Details"));
		procedurePanel.addMouseListener(Help.makeMouseListener(Help.getContextInstance(HelpContextCategoryID.SCALING,
		        HelpContextSectionID.PROCEDURE), false));
		procedurePanel.setBoxLayout(BoxLayout.Y_AXIS);
		procedurePanel.setMinimumSize(new HDimension(410, 10));

		Procedure procedure = Procedure.NOT_SET;
		BodyArea bodyarea = BodyArea.NOT_SET;
		LifeStage lifestage = LifeStage.NOT_SET;
		UserSelection userSelection = getProcedureData().getUserSelection();
		procedure = userSelection.getProcedure();
		bodyarea = userSelection.getBodyArea();
		lifestage = userSelection.getLifeStage();

		if (procedure != null && procedure != Procedure.NOT_SET) {

			// Create the label for the procedure
			JLabel procedureLabel = new JLabel();
			procedureLabel.setText(mResBundle.getString("procedureLabel",
			        I18NString.getI18NString(procedure.toLocaleString())));
			procedureLabel.setMinimumSize(new HDimension(410, 20));
			procedureLabel.setPreferredSize(new HDimension(410, 20));
			procedurePanel.add(procedureLabel);

			if (bodyarea != null && bodyarea != BodyArea.NOT_SET) {
				// Create the label for the body area
				JLabel bodyareaLabel = new JLabel();
				bodyareaLabel.setText(mResBundle.getString("bodyareaLabel",
				        I18NString.getI18NString(bodyarea.getI18NString())));
				bodyareaLabel.setFont(OVFontFactory.STANDARD_FONT.getFont());
				bodyareaLabel.setMinimumSize(new HDimension(410, 15));
				bodyareaLabel.setPreferredSize(new HDimension(410, 15));
				procedurePanel.add(bodyareaLabel);
			}

			if (lifestage != null && lifestage != LifeStage.NOT_SET) {
				// Create the label for the lifestage
				JLabel lifestageLabel = new JLabel();
				lifestageLabel.setText(mResBundle.getString("lifestageLabel",
				        I18NString.getI18NString(lifestage.getI18NString())));
				lifestageLabel.setFont(OVFontFactory.STANDARD_FONT.getFont());
				lifestageLabel.setMinimumSize(new HDimension(410, 15));
				lifestageLabel.setPreferredSize(new HDimension(410, 15));

				procedurePanel.add(lifestageLabel);
			}

			procedurePanel.add(Box.createRigidArea(new HDimension(35, 5)));
		}

		return procedurePanel;
	}

	/**
	 * The button should be enabled if the series is not in read-only mode.
	 */
	private boolean checkButtonEnablement() {

		// Reads the read-only flag of the current series, which can change between calls, so
		// ViewChangeObserver recomputes it on each view notification.
		return !Series.getCurrentSeries().getReadOnly();
	}

	private OVTitledCollapsiblePane createXrayTypePanel() {

		TemplatingView currentView = getView();

		mViewSelector = new XRayViewSelector(currentView, this);
		mPhaseSelector = new MTLRadioButtonPanel();
		mPhaseSelector.setMode(1, MTLGridLayoutMode.ROW);
		Vector<MTLGridObject> list = new Vector<>();
		list.add(new MTLGridObject(TemplateConstants.XRAY_PHASE_PRE_TEXT, TemplateConstants.XRAY_PHASE_PRE_TEXT,
		        TemplateConstants.XRAY_PHASE_PRE_TIP));
		list.add(new MTLGridObject(TemplateConstants.XRAY_PHASE_POST_TEXT, TemplateConstants.XRAY_PHASE_POST_TEXT,
		        TemplateConstants.XRAY_PHASE_POST_TIP));
		MouseListener helpListener = Help.makeMouseListener(
		        Help.getContextInstance(HelpContextCategoryID.SCALING, HelpContextSectionID.XRAY_TYPE), false);
		mPhaseSelector.setOptions(list);
		mPhaseSelector.setListener(new PhaseListener(this));
		// Preselects the option whose text matches the view's current phase string; both the
		// option text and the option value are the phase text constants, which PhaseListener casts
		// back to String.
		mPhaseSelector.setSelectedItem(currentView.getCurrentXrayPhaseString());
		mPhaseSelector.addMouseListener(helpListener);

		OVTitledCollapsiblePane xrayProjectionPanel = new OVTitledCollapsiblePane(mResBundle.getString("Type_of_X_ray"));
		// Set the layout
		xrayProjectionPanel.setLayout(new GridBagLayout());
		xrayProjectionPanel.addMouseListener(helpListener);

		// Set the layout and constraints of various panels
		GridBagLayout gridbag = new GridBagLayout();
		xrayProjectionPanel.setLayout(gridbag);
		GridBagConstraints c = new GridBagConstraints();

		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.WEST;
		c.ipady = 3;
		c.ipadx = 3;
		c.insets = new Insets(2, 2, 2, 2);

		// Three cases: post-op appropriate with at least one stage shows the phase label and
		// selector in row 0; post-op appropriate with no stages forces the post-op phase without
		// showing a selector; otherwise no phase row appears and the phase is left as it is.
		if (isPostOpAppropriate()) {

			if (getStageCount() > 0) {
				JLabel rowLabel = new JLabel(mResBundle.getString("Phase_"));
				rowLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
				c.gridx = 0;
				c.gridy = 0;
				c.gridwidth = 1;
				c.weightx = 0.0;

				gridbag.setConstraints(rowLabel, c);
				xrayProjectionPanel.add(rowLabel);

				c.gridx = 1;
				c.gridwidth = GridBagConstraints.REMAINDER;
				c.weightx = 1.0;

				gridbag.setConstraints(mPhaseSelector, c);
				xrayProjectionPanel.add(mPhaseSelector);
			}
			else {
				currentView.setCurrentXrayPhase(TemplateConstants.XRAY_PHASE_POST_TEXT);
			}

		}

		// The view selector always goes in row 1 and spans the remaining columns; when row 0 is
		// empty it is the only row shown.
		c.gridx = 0;
		c.gridy = 1;
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.weightx = 1.0;

		gridbag.setConstraints(mViewSelector, c);
		xrayProjectionPanel.add(mViewSelector);

		return xrayProjectionPanel;
	}

	/**
	 * Get default oversize values for current body area. If the body area is not set (NOT_SET), a set of default values
	 * will be returned.
	 * 
	 * @param bodyArea the body area to get the default oversize for.
	 * @return the default oversize, as a percentage representing the amount of magnification observed in the captured
	 *         image relative to the original object.
	 */
	double getOversize(BodyArea bodyArea) {
		// Only the human product uses area-specific preferences; other species, and NOT_SET or any
		// other body area, fall through to the unspecified default.
		if (OVFeatureManager.getProductSpecies() == Species.HUMAN) {
			if (bodyArea == BodyArea.HIP) {
				// For the hip, the view's current body axis picks the preference: TRANSVERSE uses
				// the ML value and any other axis the AP value.
				if (getView().getCurrentXrayBodyAxis() == BodyAxis.TRANSVERSE)
					return OVPreferences.getDefaultHipMLOversize();
				else
					return OVPreferences.getDefaultHipAPOversize();
			}
			else if (bodyArea == BodyArea.KNEE) {
				return OVPreferences.getDefaultKneeOversize();
			}
			else if (bodyArea == BodyArea.SHOULDER) {
				return OVPreferences.getDefaultShoulderOversize();
			}
		}

		return OVPreferences.getDefaultUnspecifiedOversize();
	}

	/**
	 * Like getStageCount and isPostOpAppropriate, this runs setDefaults on first use and then
	 * returns the cached result, so later changes to the procedure list are not reflected.
	 */
	BodyArea getDefaultBodyArea() {
		if (!mDefaultSet) {
			setDefaults();
		}
		return mDefaultBodyArea;
	}

	private int getStageCount() {
		if (!mDefaultSet) {
			setDefaults();
		}
		return mStageCount;
	}

	private boolean isPostOpAppropriate() {
		if (!mDefaultSet) {
			setDefaults();
		}
		return mIsPostOpAppropriate;
	}

	/**
	 * Set the default values for this panel from the procedures available at this time.
	 */
	private void setDefaults() {
		// Set first, so the defaults are computed only once even when they come out empty.
		mDefaultSet = true;
		mDefaultBodyArea = BodyArea.NOT_SET;
		mIsPostOpAppropriate = false;
		Set<WorkflowStage> ovStageSet = EnumSet.noneOf(WorkflowStage.class);

		// Uses the current series, which is not necessarily the series of this panel's view.
		Iterator procedureDataIterator = Series.getCurrentSeries().getProcedureList().iterator();
		while (procedureDataIterator.hasNext()) {
			ProcedureData procedureData = (ProcedureData)procedureDataIterator.next();
			// The body area comes from the first procedure whose area is set; earlier procedures
			// with NOT_SET are skipped.
			if (mDefaultBodyArea == BodyArea.NOT_SET) {
				mDefaultBodyArea = procedureData.getUserSelection().getBodyArea();
			}
			Procedure procedure = procedureData.getUserSelection().getProcedure();
			// Only procedures that allow a post-op panel add stages. The EnumSet drops duplicates,
			// so two such procedures that each list the same two stages give a count of 2.
			if (procedure.isPanelAppropriate(WorkflowStage.POSTOP)) {
				mIsPostOpAppropriate = true;
				WorkflowStage[] workflowStages = procedure.getAppropriateWorkflowStages();
				for (int i = 0; i < workflowStages.length; i++) {
					ovStageSet.add(workflowStages[i]);
				}
			}
		}
		mStageCount = ovStageSet.size();
	}

	/**
	 * Handler for the manual scale button; as an inner class it reaches the panel's mToolsToolBar
	 * directly and also keeps the panel in mParentScalingEditor.
	 */
	private class ManualScaleAction
	        extends AbstractAction {

		private ScalingPanel mParentScalingEditor;

		public ManualScaleAction() {
			super(mResBundle.getString("confirm_oversize"));
			mParentScalingEditor = ScalingPanel.this;
		}

		public void actionPerformed(ActionEvent e) {
			// The checks run in order and each failure stops with a message: a view must be
			// chosen, then laterality, then an optional bilateral ML/LM confirmation, then a
			// non-empty, parsable and accepted oversize.
			boolean rethinkNeeded = false;
			TemplatingView view = mParentScalingEditor.getView();
			if (view.getCurrentXrayView() == XrayView.NOT_SET) {
				// Confirm that view has been set
				OVDialogFactory.showMessage(mResBundle.getString("select_templating_view"), OVDialogType.ERROR);
			}
			else if (view.getXrayLaterality() == ImageLaterality.NOT_SET) {
				// Confirm that left/right has been set
				OVDialogFactory.showMessage(mResBundle.getString("select_xray_laterality"), OVDialogType.ERROR);
			}
			else {
				// Give an alert if we think that the user might get confused about the resulting templates orientation.
				if (view.getXrayLaterality() == ImageLaterality.BILATERAL && (view
				        .getCurrentXrayViewProjection() == XrayView.ML || view
				                .getCurrentXrayViewProjection() == XrayView.LM)) {

					// Declining the warning sets rethinkNeeded, which skips scaling entirely so
					// the user can change the view first.
					rethinkNeeded = !OVDialogFactory.showConfirmationYesNo(
					        mResBundle.getString("central_bilateral_warning"),
					        mResBundle.getString("Scaling_warning"), OVDialogType.WARNING);
				}

				if (!rethinkNeeded) {
					String oversizeText = mParentScalingEditor.getOversizeField();
					if (oversizeText.length() == 0) {
						// no oversize value entered
						OVDialogFactory.showMessage(mResBundle.getString("enter_confirm_oversize"), OVDialogType.ERROR);
					}
					else {
						try {
							double oversizeValue = NumberParser.parseDouble(oversizeText);
							// This call also shows the range warning and, when the value is
							// accepted, stores it; scaling goes ahead only if it returns true.
							if (mParentScalingEditor.setOversizeField(oversizeValue, true)) {
								// Scale the Image - but only when the scaling layer is the top layer
								DrawingModel model = view.getDrawingModel();
								// If another layer is on top, no scaling is applied, but the quick
								// scale creator below is still cleared.
								if (model.getTopLayer() == DrawingLayerID.SCALING_ID) {
									model.requestFocus();
									// The || chain short-circuits, so userConfirmTrusted opens its
									// dialog only when neither the image details nor the model
									// already treat the resolution as trusted.
									boolean trustedResolution = view.getXRay().getImageDetails().hasTrustedResolution();
									// a resolution of the model's own is also treated as trustworthy
									trustedResolution = trustedResolution || model.hasOwnResolution();
									// If the trustedResolution has not been set above, we may want to attempt a double-check with the user here.
									trustedResolution = trustedResolution || userConfirmTrusted();
									if (trustedResolution) {
										// The ratio is 100 divided by the oversize, e.g. 125 gives
										// 0.8 and 100 gives 1.0; the scaling is then marked as not
										// done by marker and the view is flagged as scaled.
										view.getScaling().setOversizeRatio(100.0 / oversizeValue);
										model.getScaling().setScaledByMarker(false);
										view.setScaledState();
									}
								}
								// Runs for every accepted value, whether or not the image was
								// scaled above.
								ToolBarComponent quickScaleComponent = ToolBarSystem
								        .getComponent(mToolsToolBar.getUniqueID(), "tool_quickScale");
								if (quickScaleComponent != null)
									GlobalCreationManagment
									        .removeExpectingCreator(quickScaleComponent.getSettings());
							}
						}
						catch (ParseException ex1) {
							// Keep only the text before the error offset
							String legal = oversizeText.substring(0, ex1.getErrorOffset());
							// The field keeps only the text before the parse error offset, and
							// mOversize is not changed; e.g. if parsing "12a" fails at offset 2,
							// the field becomes "12".
							mParentScalingEditor.setOversizeField(legal);
							Toolkit.getDefaultToolkit().beep();
						}
					}
				}
			}
		}

		/**
		 * Builds a warning that shows the default image resolution per inch or per centimetre,
		 * depending on the DPI preference, and returns the user's Yes/No answer.
		 */
		private boolean userConfirmTrusted() {
			String message;
			double resMM = OVPreferences.getDefaultImageResMM();
			boolean inches = OVPreferences.getResDPI();
			if (inches) {
				// Converts the per-millimetre preference using 25.4 mm per inch and rounds by
				// adding 0.5 before truncating, e.g. 10 becomes 254.
				int value = (int)(((resMM * 25.4) + 0.5));
				message = mResBundle.getString("xray_not_correctly_scaled_inch", I18NString.getI18NString(value));
			}
			else {
				// Per centimetre is ten times per millimetre, rounded the same way, e.g. 3.14
				// becomes 31.
				int value = (int)((resMM * 10.0) + 0.5);
				message = mResBundle.getString("xray_not_correctly_scaled_cm", I18NString.getI18NString(value));
			}
			return OVDialogFactory.showConfirmationYesNo(message, OVDialogType.WARNING);
		}
	}

	/**
	 * This class exists to respond to the X-Ray Phase selection in the Scaling Editor and set the appropriate value for
	 * the view.
	 */
	private static class PhaseListener
	        implements MTLRadioButtonGroupListener {

		private ScalingPanel mParentScalingEditor;

		public PhaseListener(ScalingPanel scalingEditor) {
			mParentScalingEditor = scalingEditor;
		}

		/**
		 * Writes the selected phase straight into the view and switches the help context to the
		 * X-ray type section.
		 */
		public void radioButtonChanged(Object selectedObject) {
			String phaseText = (String)selectedObject;
			mParentScalingEditor.getView().setCurrentXrayPhase(phaseText);
			Help.setHelpContext(Help.getContextInstance(HelpContextCategoryID.SCALING, HelpContextSectionID.XRAY_TYPE));
		}

	}

	private static class ViewChangeObserver
	        implements Observer {

		private ScalingPanel mParentScalingEditor;

		public ViewChangeObserver(ScalingPanel scalingEditor) {
			mParentScalingEditor = scalingEditor;
		}

		/**
		 * Only notifications whose argument is a TemplatingView refresh the button; any other
		 * argument is ignored.
		 */
		public void update(Observable o, Object args) {
			if (args instanceof TemplatingView) {
				mParentScalingEditor.updateEnableManualScale();
			}
		}

	}

}
