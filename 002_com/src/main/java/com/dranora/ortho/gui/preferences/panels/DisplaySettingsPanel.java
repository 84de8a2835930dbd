/*
 * Builds a single column of checkboxes for drawing and display preferences. Each checkbox is
 * initialised from EditPrefsControl and writes its new state back to the controller on every
 * toggle. Anti-aliasing, start in size-to-fit and show rulers are always shown. Anatomical
 * markers, on-screen colour and colour export appear only when the feature manager reports that
 * the user controls that feature. All boxes go into one vertically laid-out PreferencePanel, which
 * is added to the panel as a single item, and the panel is always enabled.
 */
package com.dranora.ortho.gui.preferences.panels;

import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.feature.OVFeatureManager;
import com.dranora.ortho.gui.preferences.PreferencesTab;
import com.dranora.ortho.preferences.EditPrefsControl;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BoxLayout;

public class DisplaySettingsPanel extends InternalPrefsPanel {
    private static final OVResourceBundle mResBundle = OVResourceBundle.getBundle(
            "com.dranora.ortho.gui.preferences.panels.ResBundle");

    /**
     * Create an instance of the class.
     * @param parent parent window for this dialog.
     * @param editPrefsCntrl controller for what preferences may be edited via
     * this panel.
     */
    public DisplaySettingsPanel(PreferencesTab parent, EditPrefsControl editPrefsCntrl) {
        super(parent, mResBundle.getString("Settings_Display"),
                mResBundle.getString("Settings_Display_Tooltip"), editPrefsCntrl);
        initComponents();
    }

     /**
      * Empty: the checkboxes keep the state read at construction and are not refreshed when the
      * panel is shown.
      */
     @Override
     public void becomingVisible() {
         //dummy method
     }
 
    @Override
    public void becomingInvisible() {
         //dummy method
    }

    private void initComponents() {
        // This panel is enabled unconditionally, unlike the feature-gated panels, because at least
        // three checkboxes are always present.
        mEnablePanel = true;

        final PreferencePanel featureSettings = new PreferencePanel();
        // Y_AXIS stacks the checkboxes top to bottom in the order they are added below, so the
        // optional boxes sit between anti-aliasing and the size-to-fit and ruler boxes.
        featureSettings.setLayout(new BoxLayout(featureSettings, BoxLayout.Y_AXIS));
        final PreferenceCheckbox antiAliasChkBox =
                new PreferenceCheckbox(mResBundle.getString("Use_Smoother_Drawing"),
                        mResBundle.getString("Use_Smoother_Drawing_Tooltip"));
        // The stored value is applied before the listener is attached, so this initial selection
        // does not echo back into the controller; the same order is kept for every checkbox below.
        antiAliasChkBox.setSelected(mEditPrefsControl.getAntiAlias());
        antiAliasChkBox.addItemListener(new ItemListener() {
                public void itemStateChanged(ItemEvent e) {
                    // ItemEvent reports SELECTED or DESELECTED, and any state other than SELECTED
                    // stores false.
                    final boolean antiAliased = e.getStateChange() == ItemEvent.SELECTED;
                    mEditPrefsControl.setAntiAlias(antiAliased);
                }
            });
        featureSettings.add(antiAliasChkBox);

        // The feature value passes through featureUserControlled. When that returns false, the
        // checkbox is omitted and the stored preference is left untouched by this panel.
        if (OVFeatureManager.featureUserControlled(OVFeatureManager.showAnatomicalMarkers())) {
            final PreferenceCheckbox anatomicalMarkers =
                    new PreferenceCheckbox(mResBundle.getString("Show_Anatomical_Markers"),
                    mResBundle.getString("Show_Anatomical_Markers_Tooltip"));
            anatomicalMarkers.setSelected(mEditPrefsControl.showAnatomicalMarkers());
            anatomicalMarkers.addItemListener(new ItemListener() {
                public void itemStateChanged(ItemEvent e) {
                    final boolean show = (e.getStateChange() == ItemEvent.SELECTED);
                    mEditPrefsControl.setAnatomicalMarkersShown(show);
                }
            });
            featureSettings.add(anatomicalMarkers);
        }

        // On-screen colour and export colour are separate preferences with separate gates, so
        // either can appear alone and the two can hold different values.
        if (OVFeatureManager.featureUserControlled(OVFeatureManager.getDrawOnScreenInColor())) {
            final PreferenceCheckbox colorDisplay =
                new PreferenceCheckbox(mResBundle.getString("Display_in_Color"),
                mResBundle.getString("Display_in_Color_Tooltip"));
            colorDisplay.setSelected(mEditPrefsControl.getColorDisplay());
            colorDisplay.addItemListener(new ItemListener() {
                public void itemStateChanged(ItemEvent e) {
                    mEditPrefsControl.setColorDisplay(
                            e.getStateChange() == ItemEvent.SELECTED);
                }
            });
            featureSettings.add(colorDisplay);
        }

        if (OVFeatureManager.featureUserControlled(OVFeatureManager.getDrawOnOutputInColor())) {
            final PreferenceCheckbox colorExport =
                    new PreferenceCheckbox(mResBundle.getString("Export_in_Color"),
                    mResBundle.getString("Export_in_Color_Tooltip"));
            colorExport.setSelected(mEditPrefsControl.isExportDrawingInColor());
            colorExport.addItemListener(new ItemListener() {
                public void itemStateChanged(ItemEvent e) {
                    mEditPrefsControl.setExportDrawingInColor(
                            e.getStateChange() == ItemEvent.SELECTED);
                }
            });
            featureSettings.add(colorExport);
        }

        // This box and the rulers box are not feature-gated, so they always appear after any
        // optional boxes.
        final PreferenceCheckbox startSizeToFit =
                new PreferenceCheckbox(mResBundle.getString("Start_in_Size_To_Fit"),
                mResBundle.getString("Start_in_Size_To_Fit_Tooltip"));
        startSizeToFit.setSelected(mEditPrefsControl.getStartSizeToFit());
        startSizeToFit.addItemListener(new ItemListener() {
                public void itemStateChanged(ItemEvent e) {
                    mEditPrefsControl.setStartSizeToFit(
                            e.getStateChange() == ItemEvent.SELECTED);
                }
            });
        featureSettings.add(startSizeToFit);
        PreferenceCheckbox showRulers =
                new PreferenceCheckbox(mResBundle.getString("Show_Rulers"),
                        mResBundle.getString("Show_Rulers_Tooltip"));
        showRulers.setSelected(mEditPrefsControl.isShowRulersEnabled());
        showRulers.addItemListener(new ItemListener() {
                public void itemStateChanged(ItemEvent e) {
                    mEditPrefsControl.setShowRulersEnabled(
                            e.getStateChange() == ItemEvent.SELECTED);
                }
            });
        featureSettings.add(showRulers);

        // The whole column is registered as one item through the overload without a label string,
        // unlike the labelled rows used by the other panels.
        addItem(featureSettings, false);
    }
}
