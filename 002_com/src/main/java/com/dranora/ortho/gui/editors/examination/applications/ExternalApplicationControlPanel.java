/*
 * Builds a horizontal strip holding a combo box and an open button that let the user run an
 * external tool on the x-rays selected in the examination editor. The constructor adds an image
 * stitcher item and four external application items, each only when its preference is on and the
 * item reports itself active. Each addition calls refreshControlButton to relabel and re-enable
 * the button. Pressing the button executes the selected item on the editor's selected x-rays, and
 * changing the selection notifies the editor.
 */
package com.dranora.ortho.gui.editors.examination.applications;

import com.dranora.gui.OVBorderFactory;
import com.dranora.integrations.external.shortcuts.ExternalShortcutApplication;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.gui.editors.examination.ExaminationEditor;
import com.dranora.ortho.help.Help;
import com.dranora.ortho.help.context.HelpContextCategoryID;
import com.dranora.ortho.help.context.HelpContextSectionID;
import com.dranora.ortho.preferences.OVPreferences;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;

/**
 * This class provides a user interface for a number of external applications.
 */
public class ExternalApplicationControlPanel extends JPanel {

    private static final OVResourceBundle mResBundle = OVResourceBundle.getBundle(
            "com.dranora.ortho.gui.editors.examination.applications.ResBundle");

    private JComboBox mApplicationCombobox;
    private JButton mOpenButton;
    private ExaminationEditor mExaminationEditor;

    public ExternalApplicationControlPanel(ExaminationEditor examinationEditor) {
        setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
        setBorder(OVBorderFactory.createEmptyBorder(0, 0, 0, 5));

        mExaminationEditor = examinationEditor;

        mApplicationCombobox = new JComboBox();
        add(mApplicationCombobox);
        mOpenButton = new JButton(mResBundle.getString("Open_Button"));
        mOpenButton.setToolTipText(mResBundle.getString("Open_Help"));
        mOpenButton.addActionListener(new ActionListener() {
        	
            public void actionPerformed(ActionEvent evt) {
            	ExternalControlItem controlItem = (ExternalControlItem)mApplicationCombobox.getSelectedItem();
            	if (controlItem != null) {
	            	// Nothing runs unless the editor reports the current selection as valid, which
	            	// is the same check refreshControlButton makes before enabling the button.
	            	if (mExaminationEditor.areSelectedXRaysValid()) {
	            		controlItem.execute(mExaminationEditor.getSelectedXRays());
	            	}
            	}
            }
        });

        mOpenButton.addMouseListener(Help.makeMouseListener(
                Help.getContextInstance(HelpContextCategoryID.EXAMINATION,
                        HelpContextSectionID.PROCEDURE_DETAILS), false));
        add(mOpenButton);

        // The panel starts hidden, and refreshControlButton shows it once at least one item has
        // been added, so with no active items it stays invisible.
        setVisible(false);

        // Add image stitch control
        if (OVPreferences.isImageStitchEnabled()) {
            addControlItem(new ImageStitcherControlItem(mExaminationEditor));
        }
        
        // Add external control items
        if (OVPreferences.isTLAEnabled()){
        	addControlItem(new ExternalApplicationControlItem(mExaminationEditor, ExternalShortcutApplication.ANIMATOR)); 
        	addControlItem(new ExternalApplicationControlItem(mExaminationEditor, ExternalShortcutApplication.GENERATOR));
        	addControlItem(new ExternalApplicationControlItem(mExaminationEditor, ExternalShortcutApplication.VIEWER));
        	addControlItem(new ExternalApplicationControlItem(mExaminationEditor, ExternalShortcutApplication.APP_3D));
        }

        // This listener is registered after the items are added, so selecting the first item while
        // the combo box is being filled does not yet call back into the editor.
        mApplicationCombobox.addActionListener(new ActionListener() {
        	
        	public void actionPerformed(ActionEvent e) {
        		mExaminationEditor.checkPlanningButtons();
        	}
        });
    } // ExternalApplicationControlPanel()

    public void refreshControlButton() {
        ExternalControlItem controlItem;

        // The default label and tooltip are restored first because the item count changes between
        // calls. After the first of two items is added, the button shows that item's name, so the
        // second call must put the generic label back.
        mOpenButton.setText(mResBundle.getString("Open_Button"));
        mOpenButton.setToolTipText(mResBundle.getString("Open_Help"));

        controlItem = (ExternalControlItem)mApplicationCombobox.getSelectedItem();
        boolean enable = false;
        if (controlItem != null) {
	       	// With a single item the combo box is hidden below, so the button itself carries the
	       	// item's name.
	       	if (mApplicationCombobox.getItemCount() == 1) {
	        	mOpenButton.setText(controlItem.getDisplayName());
	       	}
        
	       	// The disabled tooltip is the default and is replaced only when the item accepts the
	       	// current selection.
	       	mOpenButton.setToolTipText(controlItem.getToolTipTextDisabled());
	       	if (mExaminationEditor.areSelectedXRaysValid()) {
	       		enable = controlItem.isEnabled(mExaminationEditor.getSelectedXRays());
	            if (enable) {
	                mOpenButton.setToolTipText(controlItem.getToolTipText());
	            }
	        }
	    }

        setVisible(mApplicationCombobox.getItemCount() > 0);
        mApplicationCombobox.setVisible(mApplicationCombobox.getItemCount() > 1);
        mOpenButton.setEnabled(enable);
    } // refreshControlButton()

    private void addControlItem(ExternalControlItem control) {
        if (control.isActive()) {
            mApplicationCombobox.addItem(control);
            refreshControlButton();
        }
    }

} // class ExternalApplicationControlPanel
