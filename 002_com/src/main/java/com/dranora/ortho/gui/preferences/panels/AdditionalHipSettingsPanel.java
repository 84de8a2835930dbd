/*
 * Offers two pairs of hip radio buttons: whether the cup corrects leg length or sits on the
 * socket, and whether hip animation starts on or off. The panel fills in its contents only when
 * the product is not a light edition and its species is not ANIMAL; otherwise the buttons stay the
 * unlabelled placeholders from the field initialisers. Each button is preselected from the current
 * EditPrefsControl value, and its listener writes the new choice back to that control at once when
 * clicked.
 */
package com.dranora.ortho.gui.preferences.panels;

import com.dranora.env.typelists.Species;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.feature.OVFeatureManager;
import com.dranora.ortho.gui.preferences.PreferencesTab;
import com.dranora.ortho.preferences.EditPrefsControl;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JRadioButton;

public class AdditionalHipSettingsPanel extends InternalPrefsPanel
{
    private static final OVResourceBundle mResBundle = OVResourceBundle.getBundle("com.dranora.ortho.gui.preferences.panels.ResBundle");
    /**
     * Field initialisers give non-null placeholder buttons, so the fields are never null even when
     * initComponents leaves the panel empty.
     */
    private PreferenceRadioButton mCorrectLeg = new PreferenceRadioButton();
    private PreferenceRadioButton mOnSocket = new PreferenceRadioButton();
    /**
     * The localised labels double as the values the listeners compare against the clicked button's
     * action command.
     */
    private static final String CORRECT_LEG = mResBundle.getString("Correct_Leg");
    private static final String ON_SOCKET = mResBundle.getString("On_Socket");
    private PreferenceRadioButton mStartAnimated = new PreferenceRadioButton();
    private PreferenceRadioButton mStartUnanimated = new PreferenceRadioButton();
    private static final String START_HIP_ANIMATED   = mResBundle.getString("Start_Animated");
    private static final String START_HIP_UNANIMATED = mResBundle.getString("Start_Unanimated");

    public AdditionalHipSettingsPanel(PreferencesTab parent, EditPrefsControl editPrefsControl)
    {
        super(parent,
                mResBundle.getString("Settings_AdditionalHip"),
                mResBundle.getString("Settings_AdditionalHip_Tooltip"),
                editPrefsControl);
        initComponents();
    }
    
	/**
	 * The buttons are filled once in initComponents and write straight to the control, so nothing
	 * has to be refreshed or flushed when the panel is shown or hidden.
	 */
	public void becomingVisible()
	{// nothing to do
	}
	
	public void becomingInvisible()
    {// nothing to do
    }

    private void initComponents()
    {
        // The result is stored in mEnablePanel; for example, a light edition or an animal product
        // gets false here and no items are added.
        mEnablePanel = (!OVFeatureManager.isLight() && (OVFeatureManager.getProductSpecies() != Species.ANIMAL));
        if(mEnablePanel)
        {
            PreferencePanel cupPositioning = new PreferencePanel();
            mCorrectLeg = new PreferenceRadioButton(CORRECT_LEG, mResBundle.getString("Correct_Leg_tip"));
            mCorrectLeg.addActionListener(new CorrectsLegLengthSelectionListener(this));
            mOnSocket = new PreferenceRadioButton(ON_SOCKET, mResBundle.getString("On_Socket_tip"));
            mOnSocket.addActionListener(new CorrectsLegLengthSelectionListener(this));
            // The ButtonGroup makes the two buttons mutually exclusive, so exactly one of them
            // stays selected.
            ButtonGroup group = new ButtonGroup();
            group.add(mCorrectLeg);
            group.add(mOnSocket);
            boolean cupCorrects = mEditPrefsControl.getCupCorrectsLegLength();
            // Only one of each pair is set true, from the current value; for example, a stored
            // true selects Correct_Leg and clears On_Socket.
            mCorrectLeg.setSelected(cupCorrects);
            mOnSocket.setSelected(!cupCorrects);
            cupPositioning.add(mCorrectLeg);
            cupPositioning.add(mOnSocket);
            addItem(mResBundle.getString("Position_Cup"), cupPositioning, false);

            PreferencePanel autoAnimation = new PreferencePanel();
            mStartAnimated = new PreferenceRadioButton(START_HIP_ANIMATED, mResBundle.getString("Start_Animated_tip"));
            mStartAnimated.addActionListener(new StartsArticulatedSelectionListener(this));
            mStartUnanimated = new PreferenceRadioButton(START_HIP_UNANIMATED, mResBundle.getString("Start_Unanimated_tip"));
            mStartUnanimated.addActionListener(new StartsArticulatedSelectionListener(this));
            ButtonGroup animatedGroup = new ButtonGroup();
            animatedGroup.add(mStartAnimated);
            animatedGroup.add(mStartUnanimated);
            // Same pattern as the cup pair, driven by the current auto hip animation setting.
            boolean startsArticulated = mEditPrefsControl.isAutoHipAnimationEnabled();
            mStartAnimated.setSelected(startsArticulated);
            mStartUnanimated.setSelected(!startsArticulated);
            autoAnimation.add(mStartAnimated);
            autoAnimation.add(mStartUnanimated);
            addItem(mResBundle.getString("Animation"), autoAnimation, false);
        }
    }

    /**
     * Static nested class that keeps an explicit reference to the panel so it can reach the shared
     * mEditPrefsControl.
     */
    private static class CorrectsLegLengthSelectionListener implements ActionListener
    {
        private AdditionalHipSettingsPanel mParentAdditionalHipSettingsPanel;

        private CorrectsLegLengthSelectionListener(AdditionalHipSettingsPanel parentAdditionalHipSettingsPanel)
        {
            mParentAdditionalHipSettingsPanel = parentAdditionalHipSettingsPanel;
        }

        public void actionPerformed(ActionEvent e)
        {
            JRadioButton src = (JRadioButton) e.getSource();
            // The comparison ignores case; an action command equal to neither label leaves the
            // preference unchanged.
            if(src.getActionCommand().equalsIgnoreCase(CORRECT_LEG))
            {
                mParentAdditionalHipSettingsPanel.mEditPrefsControl.setCupCorrectsLegLength(true);
            }
            else if(src.getActionCommand().equalsIgnoreCase(ON_SOCKET))
            {
                mParentAdditionalHipSettingsPanel.mEditPrefsControl.setCupCorrectsLegLength(false);
            }
        }
    }

    /**
     * Works like CorrectsLegLengthSelectionListener, but for the auto hip animation setting.
     */
    private static class StartsArticulatedSelectionListener implements ActionListener
    {
        private AdditionalHipSettingsPanel mParentAdditionalHipSettingsPanel;

        private StartsArticulatedSelectionListener(AdditionalHipSettingsPanel parentAdditionalHipSettingsPanel)
        {
            mParentAdditionalHipSettingsPanel = parentAdditionalHipSettingsPanel;
        }

        public void actionPerformed(ActionEvent e)
        {
            JRadioButton src = (JRadioButton) e.getSource();
            // For example, clicking the Start_Animated button matches START_HIP_ANIMATED and
            // enables auto animation at once, before Save is pressed.
            if(src.getActionCommand().equalsIgnoreCase(START_HIP_ANIMATED))
            {
                mParentAdditionalHipSettingsPanel.mEditPrefsControl.setAutoHipAnimationEnabled(true);
            }
            else if(src.getActionCommand().equalsIgnoreCase(START_HIP_UNANIMATED))
            {
                mParentAdditionalHipSettingsPanel.mEditPrefsControl.setAutoHipAnimationEnabled(false);
            }
        }
    }
}
