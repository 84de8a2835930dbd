package com.pellarix.swing.panel.grid;

import com.dranora.gui.i18n.OVI18NRadioButton;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.util.Iterator;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Grid of radio buttons where at most one option is selected. The selection is held in
 * mSelectedObject and reapplied on refresh().
 */
public class MTLRadioButtonPanel extends MTLAbstractGridPanel implements ActionListener {

	/**
	 * One group is shared by every button that refresh() builds, so selecting one button deselects
	 * the others.
	 */
	private ButtonGroup mButtonGroup = new ButtonGroup ();
	private Object mSelectedObject;
	private MTLRadioButtonGroupListener mListener;
	
	/**
	 * Cleans up the panel.
	 */
	public void dispose () {
		MouseListener[] ml = getMouseListeners();
		for (int i = 0; i < ml.length; i++) {
			removeMouseListener(ml[i]);
		}
		KeyListener[] kl = getKeyListeners();
		for (int i = 0; i < kl.length; i++) {
			removeKeyListener(kl[i]);
		}
		
		// Clearing the listener stops any callbacks after dispose.
		mSelectedObject = null;
		mListener = null;
		
		super.dispose();
	}
	
	/**
	 * Returns the selected object.
	 * @return Object
	 */
	public Object getSelectedItem () {
		Object selectedItem = mSelectedObject;
		// Unwraps a selected value that is itself an MTLGridObject.
		if ( mSelectedObject instanceof MTLGridObject ) {
			selectedItem = ((MTLGridObject)mSelectedObject).getObject();
		}
		return selectedItem;
	}
	
	/**
	 * Sets the selected object.
	 */
	public void setSelectedItem (Object object) {
		
		// select the specified radio button
		RadioButton radioButton = findButtonComponent (this, object);
		// An object with no matching button leaves the selection unchanged. setSelected fires no
		// action event, so the listener is not notified.
		if ( radioButton != null ) {
			radioButton.setSelected(true);
			mSelectedObject = radioButton.getObject();
		}
	}
	
	/**
	 * Sets the listener to receive notification of radio button group events.
	 * @param listener MTLRadioButtonGroupListener
	 */
	public void setListener (MTLRadioButtonGroupListener listener) {
		mListener = listener;
	}

	/**
	 * Action performed on radio button selection. 
	 * @param arg ActionEvent
	 */
	public void actionPerformed (ActionEvent arg) {
		// Only RadioButtons register this panel as their listener, so the cast holds.
		RadioButton button = (RadioButton)arg.getSource ();
		mSelectedObject = button.getObject();
		
		// Allow the listener to respond to the change
		if ( mListener != null ) {
			mListener.radioButtonChanged (mSelectedObject);
		}
	}
	
	/**
	 * Override setEnabled to enforce all buttons on the panel are set as such.
	 */
	public void setEnabled (boolean enabled) {
		super.setEnabled (enabled);
		// The search recurses because each radio button sits inside its own wrapper JPanel.
		setEnabledRadioButtons (this, enabled);
	}
	
	/**
	 * Cycles through all contained components to enforce the enabled state. This is necessary
	 * for a group button or else all buttons may not have matching behavior.
	 * @param enabled boolean
	 */
	private void setEnabledRadioButtons (JComponent parentComponent, boolean enabled) {
			
		for ( int i = 0; i < parentComponent.getComponentCount(); i++ ) {
			
			Component comp = parentComponent.getComponent(i);
			if ( comp instanceof JPanel ) {
				setEnabledRadioButtons ((JPanel)comp, enabled);
			} else if ( comp != null ) {
				comp.setEnabled (enabled);
			} else {
				comp = null;
			}
		}
	}
	
	/**
	 * Cycles through all contained components to find the radio button for the specified object.
	 * @param object Object The object to find.
	 */
	private RadioButton findButtonComponent (JComponent parentComponent, Object object) {

		RadioButton radioButton = null;

		for ( int i = 0; i < parentComponent.getComponentCount(); i++ ) {

			Component comp = parentComponent.getComponent(i);
			while ( comp != null && radioButton == null ) {
				
				if ( comp instanceof JPanel ) {
					comp = findButtonComponent ((JPanel)comp, object);
				}
				
				if ( comp != null && comp instanceof RadioButton ) {
					if ( ((RadioButton)comp).getObject().equals(object) ) {
						radioButton = (RadioButton)comp;
						break;
					}
					comp = null;
				} else {
					comp = null;
				}
			}
		}
		return radioButton;
	}
	
	@Override
	public void refresh() {
		
		List[] options = groupOptions();
		
		// The old buttons are discarded. The selection is restored from mSelectedObject below.
		mButtonGroup = new ButtonGroup ();
		removeAll();

		// Lay out the options in a grid, one row per option group
		GridBagLayout gridbag = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
		setLayout(gridbag);

		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1;

		int positionY = 0;

		for ( int i = 0; i < options.length; i++ ) {

			List rowOfOptions = options[i];
			Iterator optionItt = rowOfOptions.iterator();

			while ( optionItt.hasNext() ) {

				// All buttons of a group share one gridy, and gridx stays RELATIVE, so they run
				// left to right.
				c.gridy = positionY;		// row
				c.gridwidth = 1;

				Object option = optionItt.next();
				if ( option != null ) {

					MTLGridObject buttonObject = null;
					if ( option instanceof MTLGridObject ) {
						buttonObject = (MTLGridObject)option;
					} else {
						buttonObject = new MTLGridObject (option);
					}

					// The button joins the shared group in its constructor.
					RadioButton button = new RadioButton (buttonObject, mButtonGroup);
					button.addActionListener(this);

					JPanel buttonPanel = new JPanel ();
					buttonPanel.setOpaque (false);
					buttonPanel.setLayout (new BorderLayout ());
					buttonPanel.add (button, BorderLayout.CENTER);
	
					c.weightx = 0.1;
			        c.anchor = GridBagConstraints.EAST;
					gridbag.setConstraints (buttonPanel, c);
					add (buttonPanel);

					// Applies the default selected option
					if ( button.getObject().equals (mSelectedObject) ){
						mSelectedObject = button.getObject();
						button.setSelected (true);
					}
				}   
			}

			// Create blank span that takes the remainder out
			JPanel blank = new JPanel ();
			blank.setOpaque(false);
			c.weightx = 1;
			// REMAINDER closes the row, so the next group starts on a new line.
			c.gridwidth = GridBagConstraints.REMAINDER;     // next row
			gridbag.setConstraints (blank,c);
			add (blank);

			positionY++;
		}

		// Ensure the refreshed panel is revalidated.
		Container parent = getParent();
		// Validating the parent when attached lets its layout take up the panel's new size.
		if ( parent != null ) {
			parent.validate();
		} else {
			validate();
		}
	}

	/**
	 * Internal class for radio button.
	 *
	 */
	private static class RadioButton extends OVI18NRadioButton {

		private MTLGridObject mGridObject;

		/**
		 * Constructor to create the button with added Radio button box layout. 
		 * @param buttonObject MTLGridObject 
		 */
		public RadioButton (MTLGridObject buttonObject, ButtonGroup group) {

			this.setLayout (new BoxLayout(this, BoxLayout.X_AXIS));

			mGridObject = buttonObject;
			this.setToolTipText (mGridObject.getTooltipText());
			this.setMargin(new Insets(0,0,0,0));

			this.add (Box.createHorizontalStrut (15));

			// Joining the group here makes every button of the panel mutually exclusive without
			// extra setup in refresh().
			group.add(this);

			JLabel display = new JLabel (mGridObject.getDisplayString());
			display.setFont (display.getFont().deriveFont (Font.PLAIN));
			this.add(display);

			if ( buttonObject.getImage() != null ) {
				JLabel image = new JLabel (mGridObject.getImage());
				this.add(image);
			}
			
			this.add(Box.createHorizontalStrut(5));	// adds a gap between buttons
		}

		/**
		 * Returns the object associated with the radio button.
		 * @return Object
		 */
		public Object getObject () {
			return getRadioButtonObject().getObject();
		}

		/**
		 * Returns the grid object associated with the radio button.
		 * @return MTLGridObject
		 */
		public MTLGridObject getRadioButtonObject () {
			return mGridObject;
		}
	}

}
