/*
 * Combines a BluemanPanel, a column of blueman selection buttons and a status line that describes
 * the current choice. The BluemanPanel must exist before the control panel is built, because the
 * control panel asks this class for the bluemen to offer. When a blueman is picked, the control
 * panel calls back into setCurrentBlueman, which forwards the choice to the BluemanPanel and
 * refreshes the status text. Procedure selection events from the BluemanPanel also refresh the
 * status text and are re-fired from this panel under the same property name.
 */
package com.dranora.ortho.gui.blueman;

import com.pellarix.common.env.MTLDisposable;
import com.pellarix.common.util.DisposeUtils;
import com.dranora.env.typelists.LifeStage;
import com.dranora.env.typelists.ProcedureLaterality;
import com.dranora.env.typelists.ProcedureType;
import com.dranora.env.typelists.Species;
import com.dranora.gui.OVBorderFactory;
import com.dranora.gui.OVFontFactory;
import com.dranora.ortho.env.Log;
import com.dranora.ortho.env.lang.I18NString;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.gui.blueman.bluemen.Blueman;
import com.dranora.ortho.preferences.OVPreferences;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.JTextArea;

public class BluemanDisplayPanel extends JPanel {

	private static final OVResourceBundle mResBundle = OVResourceBundle.getBundle("com.dranora.ortho.gui.blueman.ResBundle");

	private JPanel mContentsPanel = new JPanel();
	private BluemanControlPanel mControlPanel;
	private JTextArea mChosenProcedure = new JTextArea();

	private BluemanPanel mBlueman;
	
	public BluemanDisplayPanel(BluemanModel model, Species species, LifeStage showOnlyStage, boolean preferenceDefaults) {
		try {
			// Created first, because initalise and the control panel it builds both read from
			// mBlueman.
			mBlueman = new BluemanPanel(model, species, showOnlyStage, preferenceDefaults);
			initalise(species);
			
			// propagate procedure select change
			mBlueman.addPropertyChangeListener("bluemanprocedureselect", new PropertyChangeListener() {
				public void propertyChange(PropertyChangeEvent evt) {
					updateStatusText();
					// Re-firing lets listeners on this panel receive the same old and new values
					// without knowing about the inner BluemanPanel.
					firePropertyChange("bluemanprocedureselect", evt.getOldValue(), evt.getNewValue());
				}
			});

			
		} catch(Exception e) {
			// If BluemanPanel construction fails, mBlueman stays null, and clearSelections and
			// setEnabled then do nothing.
			Log.reportException(e);
		}
	}

	public void dispose() {
		DisposeUtils.dispose(new MTLDisposable[]{mBlueman, mControlPanel});		
		// With mBlueman null, later setEnabled and clearSelections calls do nothing.
		mBlueman = null;
		mControlPanel = null;
		DisposeUtils.removeAll(new Container[]{mContentsPanel, mChosenProcedure});
		mContentsPanel = null;
		mChosenProcedure = null;
		removeAll();
		
	}
	
	// Clear any selections in the current list
	public void clearSelections() {
		if(mBlueman != null) {
			mBlueman.clearSelection();
		}
	}

	/**
	 * Set the current blueman selection to the specified selection
	 * 
	 *  @param userSelection - user selection to apply
	 */
	public void makeSelection(UserSelection userSelection) {
		mBlueman.setUserSelection(userSelection);
	}

	/**
	 * Overrides JComponent.setEnabled
	 * 
	 * @see JComponent#setEnabled
	 */
	@Override
	public void setEnabled(boolean value) {
		if(mBlueman != null) {
			mBlueman.setEnabled(value);
			if (!value) {
				// Disabling removes the button column entirely rather than greying it out.
				// Enabling puts it back on the west side only when it is not already there, so
				// repeated calls do not add it twice.
				mContentsPanel.remove(mControlPanel);
			} else if (mControlPanel != null && mControlPanel.getParent() != mContentsPanel) {
				mContentsPanel.add(mControlPanel, BorderLayout.WEST);
			}
			mContentsPanel.revalidate();
			mContentsPanel.repaint();
			super.setEnabled(value);
		}
	}

	/**
	 * Shows the current procedure selection, or the current blueman if nothing is selected.
	 */
	private void updateStatusText() {
		String message = "";
		UserSelection selection = mBlueman.getUserSelection();
		if(selection != null) {
			ProcedureType procedureType = selection.getProcedureType();
			LifeStage lifeStage = selection.getLifeStage();
			
			String procedureTypeString = procedureType.getI18NString();
			// A life stage other than NOT_SET or ALL is merged into the type text through the
			// procedure pattern; otherwise the plain type name is used.
			if(!(lifeStage == LifeStage.NOT_SET || lifeStage == LifeStage.ALL)) {
				procedureTypeString = mResBundle.getString("procedure", new I18NString[] {
						I18NString.getI18NString(lifeStage.getI18NString()), 
						I18NString.getI18NString(procedureType.getI18NString()) }
				);
			}

			I18NString[] msgArgs = null;
			// The third message argument is empty when there is no laterality; otherwise it reads
			// "(L / B)" for laterality L and body area B.
			if(selection.getProcedureLaterality() == ProcedureLaterality.NOT_SET) {
				msgArgs = new I18NString[] {
						I18NString.getI18NString(procedureTypeString), 
						I18NString.getI18NString(selection.getProcedure().toLocaleString()), 
						I18NString.getI18NString("")};						
			} else {
				msgArgs = new I18NString[] {
						I18NString.getI18NString(procedureTypeString), 
						I18NString.getI18NString(selection.getProcedure().toLocaleString()), 
						I18NString.getI18NString("(" + selection.getProcedureLaterality().getI18NString() + " / " + selection.getBodyArea().getI18NString() + ")")};
			}							
			message = mResBundle.getString("procedure_singleLine", msgArgs);
			// A single-line message over 65 characters switches to the two-line pattern: a
			// 70-character text is replaced, while one of exactly 65 is kept.
			if(message.length() > 65) {
				message = mResBundle.getString("procedure_doubleLine", msgArgs);
			}
		} else {
			// mop up current blueman display name
			ProcedureType procedureType = mBlueman.getCurrentBlueman().getProcedureType();
			LifeStage lifeStage = mBlueman.getCurrentBlueman().getLifeStage();

			String procedureTypeString = procedureType.getI18NString();
			if(!(lifeStage == LifeStage.NOT_SET || lifeStage == LifeStage.ALL)) {
				procedureTypeString = mResBundle.getString("procedure", new I18NString[] {
						I18NString.getI18NString(lifeStage.getI18NString()), 
						I18NString.getI18NString(procedureType.getI18NString()) }
				);
			}
			
			I18NString[] msgArgs = new I18NString[] {
					I18NString.getI18NString(procedureTypeString), 
					I18NString.getI18NString(mResBundle.getString("noselection")), 
					I18NString.getI18NString("")};
		
			message = mResBundle.getString("procedure_singleLine", msgArgs);			
		}		
		mChosenProcedure.setText(message);		
	}
	
	private void initalise(Species species) {
		setLayout(new BorderLayout());
		// Runs before the control panel exists, so the first status text comes from the blueman
		// the BluemanPanel starts with.
		updateStatusText();
		// Replaces the panel created by the field initialiser, and the control panel and the
		// blueman are added to this new one.
		mContentsPanel = new JPanel(new BorderLayout());
		mControlPanel = new BluemanControlPanel(species, this);
		// Selects the button whose key matches the saved preference and passes that key on to
		// setCurrentBlueman. If no key matches, the first button in the list is used, and if there
		// are no buttons nothing changes.
		mControlPanel.setCurrentBlueman(OVPreferences.getBlueman());
		mContentsPanel.add(mControlPanel, BorderLayout.WEST);
		JPanel  blueman = new JPanel();
		// The wrapping panel uses the default FlowLayout, so the blueman keeps its preferred size
		// instead of stretching to fill the centre area.
		blueman.add(mBlueman);
		mContentsPanel.add(blueman, BorderLayout.CENTER);

		// Add above to default position on the content pane
		add(mContentsPanel, BorderLayout.CENTER);
		
		// create south of frame contents
		JPanel bottomArea = new JPanel();
		bottomArea.setLayout(new BoxLayout(bottomArea, BoxLayout.Y_AXIS));

		// create status output area
		bottomArea.add(getStatusPanel());
		add(bottomArea, BorderLayout.SOUTH);
	}
	
	private JPanel getStatusPanel() {
		mChosenProcedure.setBorder(OVBorderFactory.createEmptyBorder(6));
		mChosenProcedure.setFont(OVFontFactory.SMALL_BOLD_FONT.getFont());
		mChosenProcedure.setLineWrap(true);
		mChosenProcedure.setWrapStyleWord(true);
		mChosenProcedure.setEditable(false);
		JPanel statusPanel = new JPanel();
		statusPanel.setLayout(new BorderLayout());
		statusPanel.setBorder(BorderFactory.createLineBorder(Color.black));
		statusPanel.add(mChosenProcedure, BorderLayout.CENTER);
		return statusPanel;
	}				

	public void setCurrentBlueman(String name) {
		mBlueman.setCurrentBlueman(name);
		updateStatusText();
		// Moves keyboard focus on from the blueman panel after the change.
		mBlueman.transferFocus();
	}

	public boolean usePreferences() {
		return mBlueman.usePreferences();
	}
	
	public Blueman[] getBluemen(final Species species, final ProcedureType procedureType) {
		return mBlueman.getBluemen(species, procedureType);
	}
}
