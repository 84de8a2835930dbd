package com.dranora.ortho.gui.preferences.panels;

import com.dranora.env.typelists.Species;
import com.dranora.gui.fields.NumberParser;
import com.dranora.gui.fields.keycheck.DoubleFieldAdapter;
import com.dranora.gui.fields.keycheck.FieldUpdater;
import com.dranora.ortho.env.Log;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.feature.OVFeatureManager;
import com.dranora.ortho.gui.preferences.PreferencesTab;
import com.dranora.ortho.preferences.EditPrefsControl;
import com.dranora.ortho.preferences.OVPreferences;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

/**
 * Preferences panel for the additional knee analysis settings.
 */
public class AdditionalKneeSettingsPanel extends InternalPrefsPanel
{
	/**
	 * This must stay declared above the string constants below, because static fields initialise
	 * in source order and those constants read from this bundle.
	 */
	private static final OVResourceBundle mResBundle = OVResourceBundle.getBundle("com.dranora.ortho.gui.preferences.panels.ResBundle");
	
	// Knee Bone Angles settings variables
	private PreferenceRadioButton useAnterior = new PreferenceRadioButton();
	
	/**
	 * The placeholders keep these fields non-null when the panel is disabled. When it is enabled,
	 * initComponents replaces them.
	 */
	private PreferenceRadioButton usePosterior = new PreferenceRadioButton();
	
	private PreferenceRadioButton externalAlignment = new PreferenceRadioButton();
	
	private PreferenceRadioButton internalAlignment = new PreferenceRadioButton();
	
    // knee valgus angle
    private JTextField mValgusAngleField;
    
    // knee posterior slope
    private JTextField mPosteriorSlopeField;
	
	
	/**
	 * The listeners identify the clicked button by comparing its action command with these
	 * strings, ignoring case. Each pair must therefore stay distinct, ignoring case, in every
	 * translation.
	 */
	private static final String ANTERIOR_REFERENCING = mResBundle.getString("Anterior_Referencing");
	private static final String POSTERIOR_REFERENCING = mResBundle.getString("Posterior_Referencing");
	private static final String EXTERNAL_ALIGNMENT = mResBundle.getString("External_Alignment");
	private static final String INTERNAL_ALIGNMENT = mResBundle.getString("Internal_Alignment");

	// field ids reported to the PrefUpdater
	private static final int VALGUS_ANGLE_FIELD = 1;
	/**
	 * These ids only choose the branch in PrefUpdater.updateField, so they must stay distinct. Any
	 * other id is thrown and then only logged.
	 */
	private static final int POSTERIOR_SLOPE_FIELD = 0;

	/**
	 * Constructor to create an Edit Preferences panel for the Knee Analysis
	 * 
	 * @param parent the preferences tab containing this panel
	 * @param editPrefsControl the controller which controls editing the preferences
	 */
	public AdditionalKneeSettingsPanel(PreferencesTab parent, EditPrefsControl editPrefsControl)
	{
		super(parent, mResBundle.getString("Settings_AdditionalKnee"), mResBundle.getString("Settings_AdditionalKnee_Tooltip"), editPrefsControl);

		initComponents();
	}

	/**
	 * Called when the tab is switched to the top level
	 */
	public void becomingVisible()
	{
	}

	/**
	 * Called when the tab is switched out of the top level
	 */
	public void becomingInvisible()
	{
	}

	/**
	 * Initialisation all components of the panels
	 */
	private void initComponents()
	{
        // shouldn't be visible just yet if light or animal product	
		mEnablePanel = ! OVFeatureManager.isLight() && OVFeatureManager.getProductSpecies() != Species.ANIMAL;
				
		// When the panel is disabled, nothing is added and both text fields stay null.
		if (mEnablePanel == true)
		{
			// We need all fields to update themselves via this object eventually.
			PrefUpdater updater = new PrefUpdater(this);
			
			// knee angles selection
			PreferencePanel referencingButtons = new PreferencePanel();
			usePosterior = new PreferenceRadioButton(POSTERIOR_REFERENCING,  mResBundle.getString("Use_the_posterior_tip"));
			usePosterior.addActionListener(new KneeReferencingSelectionListener(this));

			useAnterior = new PreferenceRadioButton(ANTERIOR_REFERENCING, mResBundle.getString("Use_the_anterior"));
			useAnterior.addActionListener(new KneeReferencingSelectionListener(this));

			ButtonGroup group = new ButtonGroup();
			group.add(useAnterior);
			group.add(usePosterior);

			// Both buttons read the same preference, so exactly one of the pair starts selected.
			useAnterior.setSelected(mEditPrefsControl.getAnteriorReferencing());
			usePosterior.setSelected(!mEditPrefsControl.getAnteriorReferencing());
			
			referencingButtons.add(useAnterior);
			referencingButtons.add(usePosterior);

			addItem(mResBundle.getString("Preferred_knee"), referencingButtons, false);
			
			// Wizards alignment
			PreferencePanel alignmentButtons = new PreferencePanel();
			externalAlignment = new PreferenceRadioButton(EXTERNAL_ALIGNMENT,  mResBundle.getString("Base_the_measurement"));
			// Only 0 and 1 are mapped. Any other stored value leaves both alignment buttons
			// unselected.
			externalAlignment.setSelected(mEditPrefsControl.getPreferredTibAPWizard() == OVPreferences.LOWER_LEG_APPROACH);
			externalAlignment.addActionListener(new WizardAlignmentSelectionListener(this));

			internalAlignment = new PreferenceRadioButton(INTERNAL_ALIGNMENT, mResBundle.getString("Base_the_measurement1"));
			internalAlignment.setSelected(mEditPrefsControl.getPreferredTibAPWizard() == OVPreferences.TIBIAL_SHAFT_APPROACH);
			internalAlignment.addActionListener(new WizardAlignmentSelectionListener(this));

			ButtonGroup modeGroup = new ButtonGroup();
			modeGroup.add(externalAlignment);
			modeGroup.add(internalAlignment);

			alignmentButtons.add(externalAlignment);
			alignmentButtons.add(internalAlignment);

			addItem(mResBundle.getString("Preferred_Tibial_AP"), alignmentButtons, false);
			
			// valgus angle
	        PreferencePanel valgusAnglePanel= new PreferencePanel();
	        mValgusAngleField = new JTextField();
	        // set the initial value from preferences
	        mValgusAngleField.setText(NumberParser.asString0_1(mEditPrefsControl.getDefaultValgusAngle()));
	        mValgusAngleField.setToolTipText(mResBundle.getString("Default_Knee_Valgus_Angle_Tip"));
	        // The cursor change to a text cursor when the cursor is in the Text field
	        mValgusAngleField.setCursor(new Cursor(Cursor.TEXT_CURSOR));
	        // limit for valgus angle
	        final DoubleFieldAdapter valgusField = new DoubleFieldAdapter(VALGUS_ANGLE_FIELD, updater, valgusAnglePanel, 0, 15);
	        // This is the value the adapter falls back to, 5.0, which is separate from the stored
	        // preference loaded above.
	        valgusField.setDefaultValue(NumberParser.asString0_1(5.0));
	        // add the listener for valgus angle
	        mValgusAngleField.addKeyListener(valgusField);
	        valgusAnglePanel.add(mValgusAngleField);
	        addItem(mResBundle.getString("Default_Knee_Valgus_Angle"), valgusAnglePanel, false);
	        
	        // posterior slope
	        PreferencePanel posteriorSlopePanel= new PreferencePanel();
	        mPosteriorSlopeField = new JTextField();
	        // set the initial value from preferences
	        mPosteriorSlopeField.setText(NumberParser.asString0_1(mEditPrefsControl.getDefaultKneePosteriorSlope()));
	        mPosteriorSlopeField.setToolTipText(mResBundle.getString("Default_Posterior_Slope_Tip"));
	        // The cursor change to a text cursor when the cursor is in the Text field
	        mPosteriorSlopeField.setCursor(new Cursor(Cursor.TEXT_CURSOR));
	        // limit for posterior slope 
	        final DoubleFieldAdapter posteriorSlopeField= new DoubleFieldAdapter(POSTERIOR_SLOPE_FIELD, updater, posteriorSlopePanel, 0, 15);
	        // The fallback here is 3.0, which differs from the valgus fallback of 5.0.
	        posteriorSlopeField.setDefaultValue(NumberParser.asString0_1(3.0));
	        // add the posterior slope listener
	        mPosteriorSlopeField.addKeyListener(posteriorSlopeField);
	        posteriorSlopePanel.add(mPosteriorSlopeField);
			
			addItem(mResBundle.getString("Default_Posterior_Slope"), posteriorSlopePanel, false);
	 		
		}
	}
	
    
    // ----------------------------------------------------------------
    // EXTERNAL IMPLEMENTATION - INTERFACE METHODS - FieldUpdater
    // ----------------------------------------------------------------
    
    /**
     * Listens to each field to report changes. We set the new
     * values here.
     */
    private static class PrefUpdater implements FieldUpdater
    {
        private AdditionalKneeSettingsPanel mKneePanel;
        
        private PrefUpdater(final AdditionalKneeSettingsPanel kneePanel)
        {
            mKneePanel = kneePanel;
        }
        
    	/**
    	 * Update the field.
    	 */
        public void updateField(int id, String newVal)
        {            
            try
            {
                switch (id)
                {
                case POSTERIOR_SLOPE_FIELD:
                    // A value that fails to parse is caught below and logged, and the preference
                    // keeps its previous value.
                    mKneePanel.mEditPrefsControl.setDefaultKneePosteriorSlope(NumberParser.parseDouble(newVal));
                    break;
                case VALGUS_ANGLE_FIELD:
                     mKneePanel.mEditPrefsControl.setDefaultValgusAngle(NumberParser.parseDouble(newVal));
                     break;
                 default:
                 	// This is thrown only so the catch below logs it. Callers never see it.
                 	throw new IllegalArgumentException("Unexpected field id: " + id + " with value: " + newVal);
                }
            }
            catch (Exception ex)
            {
                // Every failure ends here, so an invalid entry never reaches the caller and is
                // never reported to the user.
                Log.reportException(ex);
            }            
        }
    }
		
	/**
	 * Listens to the anterior and posterior radio buttons and
	 * stores the selected referencing in the preferences.
	 */
	private static class KneeReferencingSelectionListener implements ActionListener
	{
	    private AdditionalKneeSettingsPanel mParentAdditionalKneeSettingsPanel;
		
		private KneeReferencingSelectionListener(final AdditionalKneeSettingsPanel parentAdditionalKneeSettingsPanel)
		{
	        mParentAdditionalKneeSettingsPanel = parentAdditionalKneeSettingsPanel;
		}
		
		public void actionPerformed(ActionEvent e)
		{
			JRadioButton src = (JRadioButton) e.getSource();
			// Anything that does not match the anterior command counts as posterior.
			boolean anteriorRef = src.getActionCommand().equalsIgnoreCase(ANTERIOR_REFERENCING) == true ? true : false;
			mParentAdditionalKneeSettingsPanel.mEditPrefsControl.setAnteriorReferencing(anteriorRef);
		}
	}
	
	/**
	 * Listens to the external and internal radio buttons and
	 * stores the selected tibial AP wizard in the preferences.
	 */
	private static class WizardAlignmentSelectionListener implements ActionListener
	{
	    private AdditionalKneeSettingsPanel mParentAdditionalKneeSettingsPanel;

	    private WizardAlignmentSelectionListener(final AdditionalKneeSettingsPanel parentAdditionalKneeSettingsPanel)
        {
            mParentAdditionalKneeSettingsPanel = parentAdditionalKneeSettingsPanel;
        }
		
        public void actionPerformed(final ActionEvent e)
        {
            JRadioButton src = (JRadioButton) e.getSource();
            // A command matching neither string leaves the stored wizard choice unchanged.
            if (src.getActionCommand().equalsIgnoreCase(EXTERNAL_ALIGNMENT) == true)
            {
                // The value 0 is the same one that selects the external button when the panel is
                // built.
                mParentAdditionalKneeSettingsPanel.mEditPrefsControl.setPreferredTibAPWizard(OVPreferences.LOWER_LEG_APPROACH);
            }
            else if (src.getActionCommand().equalsIgnoreCase(INTERNAL_ALIGNMENT) == true)
            {
                mParentAdditionalKneeSettingsPanel.mEditPrefsControl.setPreferredTibAPWizard(OVPreferences.TIBIAL_SHAFT_APPROACH);
            }
        }
	}
}
