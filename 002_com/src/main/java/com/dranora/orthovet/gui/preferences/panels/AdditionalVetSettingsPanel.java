package com.dranora.orthovet.gui.preferences.panels;

import com.dranora.env.typelists.Species;
import com.dranora.gui.fields.NumberParser;
import com.dranora.gui.fields.keycheck.DoubleFieldAdapter;
import com.dranora.gui.fields.keycheck.FieldUpdater;
import com.dranora.ortho.env.Log;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.feature.OVFeatureManager;
import com.dranora.ortho.gui.preferences.PreferencesTab;
import com.dranora.ortho.gui.preferences.panels.InternalPrefsPanel;
import com.dranora.ortho.preferences.EditPrefsControl;

import java.awt.Cursor;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JTextField;

/**
 * Shows the vet-only preferences: the target tibial plateau angle and whether the Modified Norberg
 * Angle is used. Both values are written straight to the EditPrefsControl as they change.
 */
@SuppressWarnings("serial")
public class AdditionalVetSettingsPanel extends InternalPrefsPanel {

    /**
     * The resource bundle for this <CODE>AdditionalVetSettingsPanel</CODE> object
     */
    private static final OVResourceBundle mResBundle =
        OVResourceBundle.getBundle("com.dranora.orthovet.gui.preferences.panels.ResBundle");

    /**
     * The field number used for updating the tibial plateau angle target field.
     */
    private static final int TPLO_TARGET_FIELD = 0;

    /**
     * The target tibial plateau angle text
     */
     private static final String TARGET_TIBIAL_PLATEAU_ANGLE = mResBundle.getString("Target_TPA");

    /**
     * Text field containing the target TPA angle value.
     */
    private JTextField mTploTargetField = new JTextField();
    
    /**
     * Checkbox to show whether the Modified Norberg Angle is enabled
     */
    private PreferenceCheckbox mModifiedNorbergAngle = new PreferenceCheckbox();
    
    /**
     * Create a <CODE>AdditionalVetSettingsPanel</CODE> instance.
     * @param   parent   the parent of this preferences tab
     */
    public AdditionalVetSettingsPanel(PreferencesTab parent, EditPrefsControl epc) {
        super(parent, mResBundle.getString("Settings_AdditionalVet"),
              mResBundle.getString("Settings_AdditionalVet_Tooltip"), epc);

        initComponents();
    }

    /**
     * Called when this preferences tab is being shown
     * to the user.
     */
    public void becomingVisible() {
    }

    /**
     * Called when this preferences tab is being hidden
     * from the user.
     */
    public void becomingInvisible() {
    }

    /**
     * Enable / Disable this panel
     * @param  enabled  enabled if true disabled otherwise
     */
    public void setEnabled(boolean enabled) {
    	// These fields exist even when initComponents added nothing to the panel, so this never
    	// meets a null field.
    	mTploTargetField.setEnabled(enabled);
    	mModifiedNorbergAngle.setEnabled(enabled);
    }

    /**
     * Initialize the UI components.
     */
    private void initComponents() {

         // Components are only built and added for the animal product. For any other species the
         // panel stays empty.
         mEnablePanel = OVFeatureManager.getProductSpecies() == Species.ANIMAL;
       if (mEnablePanel) {

            // Initialize
            final PrefUpdater prefUpdater = new PrefUpdater(this);

            // Target TPA
            mTploTargetField.setText(NumberParser.asString0_4(mEditPrefsControl.getTploTargetVET()));
            mTploTargetField.setToolTipText(mResBundle.getString("Target_TPA_tip"));
            mTploTargetField.setCursor(new Cursor(Cursor.TEXT_CURSOR));
            // The id TPLO_TARGET_FIELD must match the case in PrefUpdater.updateField, or edits
            // are logged as unexpected and dropped. The adapter is given the bounds 0.0 and 9.0.
            mTploTargetField.addKeyListener(new DoubleFieldAdapter(TPLO_TARGET_FIELD, prefUpdater, this, 0.0, 9.0, true));
            addItem(mResBundle.getString("TargetAngle"), mTploTargetField, false);
          
            // Modified Norberg Angle
            mModifiedNorbergAngle = new InternalPrefsPanel.PreferenceCheckbox(mResBundle.getString("Use"),
                                                          mResBundle.getString("Modified_Norberg_Angle_Tooltip"));
            mModifiedNorbergAngle.setSelected(mEditPrefsControl.isModifiedNorbergAngleVET());
            mModifiedNorbergAngle.addItemListener(new ItemListener() {
                public void itemStateChanged(ItemEvent e)
                 {
                     // Any change other than SELECTED stores false, so unticking turns the
                     // preference off.
                     boolean enabled = e.getStateChange() == ItemEvent.SELECTED;
                     mEditPrefsControl.setModifiedNorbergAngleVET(enabled);
                 }
            });            
            // The second argument passes the checkbox itself as the row's control.
            addItem(mResBundle.getString("Modified_Norberg_Angle"), mModifiedNorbergAngle, false);
        }
   }

    /**
     * Private class to handle keyboard input to modify preferences.
     *
     */
    private static class PrefUpdater implements FieldUpdater {

        private AdditionalVetSettingsPanel mParentAdditionalVetSettingsPanel;

        /**
         * Constructor.
         * @param      parentAdditionalVetSettingsPanel     the <tt>AdditionalVetSettingsPanel</tt> for this <tt>PrefUpdater</tt>.
         */
        private PrefUpdater(AdditionalVetSettingsPanel parentAdditionalVetSettingsPanel) {
            mParentAdditionalVetSettingsPanel = parentAdditionalVetSettingsPanel;
        }

		/**
		 * Receives edits from the DoubleFieldAdapter. A value that fails to parse leaves the
		 * stored preference unchanged.
		 */
		public void updateField(int id, String newVal) {
            try {
                switch (id) {
                    case TPLO_TARGET_FIELD:
                    {
                        double d = NumberParser.parseDouble(newVal);
                        mParentAdditionalVetSettingsPanel.mEditPrefsControl.setTploTargetVET(d);
                    }
	                break;
	
	                default:
	                    // The catch block below catches this too, so an unknown id is logged
	                    // rather than passed back to the key handler.
	                    throw new IllegalArgumentException("Unexpected field id: " + id + " with value: " + newVal);
	            }
	        }
	        catch(Exception ex) {
	            // Errors are only logged, so a bad keystroke never interrupts typing in the field.
	            Log.reportException(ex);
	        }
	    }
	}    
}
