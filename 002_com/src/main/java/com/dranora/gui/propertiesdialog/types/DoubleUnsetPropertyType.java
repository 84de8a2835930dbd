package com.dranora.gui.propertiesdialog.types;

import com.dranora.gui.dialogs.OVCustomDialog;
import com.dranora.gui.dialogs.OVDialogFactory;
import com.dranora.gui.dialogs.OVDialogType;
import com.dranora.gui.fields.NumberParser;
import com.dranora.gui.i18n.OVI18NMenuItem;
import com.dranora.gui.propertiesdialog.ItemProperties;
import com.dranora.gui.propertiesdialog.ItemPropertyParent;
import com.dranora.gui.propertiesdialog.PropertyKey;
import com.dranora.ortho.env.lang.I18NString;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.gui.MainFrame;
import com.dranora.ortho.overlay.DisplayListItem;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JTextField;

/**
 * DoubleUnsetPropertyType handles Double values where nothing can be entered as well.
 * The values can be set or unset, using 'set', 'unset' and 'cancel' buttons.
 *
 */
public class DoubleUnsetPropertyType extends DoublePropertyType {
	
	private static final OVResourceBundle RESBUNDLE = OVResourceBundle
	.getBundle("com.dranora.gui.propertiesdialog.types.ResBundle");
	
	/**
	 * Field initializers run after the super constructor returns, so these bundle defaults exist
	 * before the constructor body replaces any of them with non-null arguments.
	 */
	private String mSetButtonText   = RESBUNDLE.getString("Set");
	private String mUnsetButtonText = RESBUNDLE.getString("Unset");
	private String mCancelButtonText= RESBUNDLE.getString("Cancel");
	
	/**
	 * Constructor DoubleUnsetPropertyType
	 * 
	 * @param aMinimum
	 * @param aMaximum
	 * 
	 */
	public DoubleUnsetPropertyType(double aMinimum, double aMaximum) {
		// Zero is allowed exactly when the minimum is 0 or below. For example, -5 gives true and 1
		// gives false.
		this(aMinimum, aMaximum, aMinimum <= 0.0D, null, null, null);
	}
	
	/**
	 * Constructor DoubleUnsetPropertyType
	 * 
	 * @param aMinimum
	 * @param aMaximum
	 * @param aSetButtonText
	 * @param aUnsetButtonText
	 * @param aCancelButtonText
	 * 
	 */
	public DoubleUnsetPropertyType(double aMinimum, double aMaximum,
			String aSetButtonText, String aUnsetButtonText, String aCancelButtonText) {
    	this(aMinimum, aMaximum, aMinimum <= 0.0D, aSetButtonText, aUnsetButtonText, aCancelButtonText);
	}
	
	/**
	 * Constructor DoubleUnsetPropertyType
	 * 
	 * @param aMinimum
	 * @param aMaximum
	 * @param aZeroAlsoAllowed Whether this allows an unset value, as well as zero.
	 * 
	 */
	public DoubleUnsetPropertyType(double aMinimum, double aMaximum,
			boolean aZeroAlsoAllowed) {
		// Null button texts keep the bundle defaults for Set, Unset and Cancel.
		this(aMinimum, aMaximum, aZeroAlsoAllowed, null, null, null);
	}
	
	/**
	 * Constructor DoubleUnsetPropertyType
	 * 
	 * @param aMinimum
	 * @param aMaximum
	 * @param aZeroAlsoAllowed Whether this allows an unset value, as well as zero.
	 * @param aSetButtonText
	 * @param aUnsetButtonText
	 * @param aCancelButtonText
	 * 
	 */
	public DoubleUnsetPropertyType(double aMinimum, double aMaximum,
			boolean aZeroAlsoAllowed, String aSetButtonText, String aUnsetButtonText, String aCancelButtonText) {
		super(aMinimum, aMaximum, aZeroAlsoAllowed);
		
		if(aSetButtonText != null) {
			mSetButtonText = aSetButtonText;
		}
		
		if(aUnsetButtonText!= null) {
			mUnsetButtonText = aUnsetButtonText;
		}
		
		if(aCancelButtonText != null) {
			mCancelButtonText = aCancelButtonText;
		}
	}
	
	
	/**
	 * Creates the panel component, a text field with an unset button.
     * 
     * @param aItem
     * @param aKey
     * 
     * @return OVPropertyComponent
     * 
	 */
	public OVPropertyComponent getPanelComponent(ItemProperties aItem,
			PropertyKey aKey) {
		return new DoubleUnsetTextComponent(aItem, aKey,
				mMinimum, mMaximum, mZeroAlsoAllowed,
				mSetButtonText, mUnsetButtonText, mCancelButtonText);
	}
	
	
	/**
	 * Method getMenuComponent
	 * 
	 * @param aItem
	 * @param aKey
	 * 
	 * @return JMenuItem
	 * 
	 */
	public JMenuItem getMenuComponent(ItemProperties aItem,
			PropertyKey aKey) {
		OVI18NMenuItem item = null;
		final String bundleKey = "item_menu_dialog";
		item = new OVI18NMenuItem(
				mResBundle.getString(bundleKey,
						I18NString.getI18NString(aKey.getI18NName())));
		item.addActionListener(new DoubleUnsetListener(aItem, aKey,
				mMinimum, mMaximum, mZeroAlsoAllowed,
				mSetButtonText, mUnsetButtonText, mCancelButtonText));
		item.setEnabled(aItem.isEditable(aKey));
		return item;
	}

	/**
	 * This hides the parent's static version. NaN shows as an empty field instead of "0", so an
	 * unset value looks empty. Other values are formatted by the parent.
	 */
	protected static String parseValueForDisplay(double aValue) {
		String strDisplayValue = null;
		if (Double.isNaN(aValue)) {
			strDisplayValue = "";
		}
		else {
			strDisplayValue = DoublePropertyType.parseValueForDisplay(aValue);
		}
		return strDisplayValue;
	}
	
	
	/**
	 * TextPropertyType for Double which can be set or unset.
	 *
	 */
	private static class DoubleUnsetTextComponent
			extends ItemPropertyType.TextPropertyComponent {
		public DoubleUnsetTextComponent(ItemProperties aItem, PropertyKey aKey, double aMinimum,
				double aMaximum, boolean aZeroAllowed, String aSetButtonText, String aUnsetButtonText, String aCancelButtonText) {
			
			super(aItem, aKey);
			
			// Adds a 3-pixel vertical gap between the text field and the Unset button.
			add(Box.createVerticalStrut(3));

			final JButton button = new JButton(aUnsetButtonText);
			button.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent ae) {
					// Unsets the property.
					mItemProperties.setEntry(mPropertyKey, "NaN");
					mTextField.setText("");
				}
			});
			
			add(button);
			
			mTextField.addKeyListener(new DoubleUnsetFieldKeyAdapter(aItem,
					aKey, aMinimum, aMaximum, aZeroAllowed));
			// The field starts with the current value, or empty when it is unset.
			mTextField.setText(DoubleUnsetPropertyType.parseValueForDisplay(DoublePropertyType.getValue(aItem,
									aKey)));
		}

		public void becomingVisible() {
			String value = getValue(mItemProperties,
					mPropertyKey).toString();
			// A stored zero is shown empty, the same as an unset value.
			if (value.equals("0")) {
				mTextField.setText("");
			}
			else {
				// The text is replaced only when it differs from the stored value.
				if (!value.equals(mTextField.getText())) {
					mTextField.setText(value);
				}
			}
			// Editing is enabled only if the component is enabled and the key is editable.
			boolean shouldBeEnable = ((isEnabled()) && (mItemProperties
					.isEditable(mPropertyKey)));
			setComponentEnabled(shouldBeEnable);
		}

		public Object getValue(ItemProperties aItem, PropertyKey aKey) {
			double dv = DoublePropertyType.getValue(aItem, aKey);
			return DoubleUnsetPropertyType.parseValueForDisplay(dv);
		}
	}

	/**
	 * KeyAdapter for Double values which can be set or unset.
	 *
	 */
	private static class DoubleUnsetFieldKeyAdapter extends KeyAdapter {
		
		private ItemProperties mProperties;
		private PropertyKey mPropertyKey;
		private double mMinValue = 0.0D;
		private double mMaxValue = 0.0D;
		private boolean mZeroAllowed;

		public DoubleUnsetFieldKeyAdapter(ItemProperties aProperties,
				PropertyKey aKey, double aMin, double aMax,
				boolean aZeroAllowed) {
			this.mProperties = aProperties;
			this.mPropertyKey = aKey;
			this.mMinValue = aMin;
			this.mMaxValue = aMax;
			this.mZeroAllowed = aZeroAllowed;
		}

		/**
		 * Invoked when a key has been pressed. See the class description for
		 * KeyEvent for a definition of a key pressed event.
		 *
		 * @param aKeyEvent
		 */
		public void keyPressed(KeyEvent aKeyEvent) {
			if (aKeyEvent.getKeyCode() != KeyEvent.VK_DELETE) {
				return;
			}

			if (!(aKeyEvent.getSource() instanceof JTextField)) {
				ItemPropertyParent parent = mProperties
						.getPropertyParent();
				if (parent != null) {
					if (parent instanceof DisplayListItem) {
						((DisplayListItem) parent).removeFromDisplay();
					}
				}
			}
		}

		/**
		 * Invoked when a key has been released. See the class description for
		 * KeyEvent for a definition of a key released event.
		 *
		 * @param aKeyEvent
		 */
		public void keyReleased(KeyEvent aKeyEvent) {
			if (!(aKeyEvent.getSource() instanceof JTextField)) {
				return;
			}

			if (!(aKeyEvent.getSource() instanceof JTextField)) {
				return;
			}

			JTextField textField = (JTextField) aKeyEvent.getSource();
			String text = textField.getText();

			try {
				if (textField.getText().length() < 1
						&& (aKeyEvent.getKeyCode() == KeyEvent.VK_BACK_SPACE || aKeyEvent
								.getKeyCode() == KeyEvent.VK_DELETE)) {
					mProperties.setEntry(mPropertyKey, "");
				}
				else if (text.length() > 0) {
					if (aKeyEvent.getKeyCode() == KeyEvent.VK_F
							|| aKeyEvent.getKeyCode() == KeyEvent.VK_D) {
						// the key pressed is not valid
						Toolkit.getDefaultToolkit().beep();
						// Every restore in this class uses this class's display format, so an
						// unset value comes back as an empty field, not "0".
						textField.setText(DoubleUnsetPropertyType.parseValueForDisplay(DoublePropertyType.getValue(
											mProperties,
											mPropertyKey)));
					}
					else {
						double valueEntered = NumberParser.parseDouble(text);
						if ((valueEntered >= mMinValue)
								&& (valueEntered <= mMaxValue)) {
							// valid key pressed
							mProperties.setEntry(mPropertyKey, text);
						}
						else if ((aKeyEvent.getKeyCode() != KeyEvent.VK_ENTER) && !(mZeroAllowed && (valueEntered == 0.0D))
								&& (Math.abs(valueEntered) < Math.min(Math.abs(mMinValue), Math.abs(mMaxValue)))) {
							// A number short of the range, other than an allowed 0, may be the start of a
							// valid one (1 on the way to 15). It stays unstored until Enter checks it.
							return;
						}
						// Zero is allowed, if it is selected the command
						// is treated as if
						// the property has been unset.
						else if (mZeroAllowed) {
							// Only reached when 0 is outside the range. A typed 0 then clears the
							// entry.
							if (valueEntered == 0.0D) {
								mProperties.setEntry(mPropertyKey,
										"");
							}
							else {
								OVDialogFactory.showMessage(
												MainFrame.getCurrentDataPanel(),
												mPropertyKey
														.getType().mResBundle.getString("enter_to_numbers_or_0",
														new I18NString[] {
																I18NString.getI18NString(mMinValue),
																I18NString.getI18NString(mMaxValue) }),
												OVDialogType.ERROR);
							}
						}
						else {
							OVDialogFactory.showMessage(
											MainFrame.getCurrentDataPanel(),
											mPropertyKey.getType().mResBundle
													.getString("enter_to_numbers",
													new I18NString[] {
															I18NString.getI18NString(mMinValue),
															I18NString.getI18NString(mMaxValue) }),
											OVDialogType.ERROR);
							textField.setText(DoubleUnsetPropertyType.parseValueForDisplay(DoublePropertyType.getValue(
																mProperties,
																mPropertyKey)));
						}
					}
				}
			}
			catch (Exception ex) {
				// A lone sign or decimal point, the start of a number, stays in the field until Enter.
				if ((aKeyEvent.getKeyCode() != KeyEvent.VK_ENTER) && text.matches("-?[.,]?")) {
					return;
				}
				Toolkit.getDefaultToolkit().beep();
				textField.setText(DoubleUnsetPropertyType.parseValueForDisplay(DoublePropertyType.getValue(
									mProperties,
									mPropertyKey)));
			}
		}
	}
	

	/**
	 * Action Listener class. Handles the selection of the set, unset or cancel buttons.
	 *
	 */
	private static class DoubleUnsetListener
			implements ActionListener {
		
		private ItemProperties mProperties;
		private PropertyKey mPropertyKey;
		private double mMinValue = 0.0D;
		private double mMaxValue = 0.0D;
		private boolean mZeroAllowed;
		private String mSetButtonText = "";
		private String mUnsetButtonText  = "";
		private String mCancelButtonText  = "";

		/**
		 * Constructor ActionListener
		 * 
		 * @param aProperties
		 * @param aKey
		 * @param aMin
		 * @param aMax
		 * @param aZeroAllowed
		 * @param aSetButtonText
		 * @param aUnsetButtonText
		 * @param aCancelButtonText
		 * 
		 */
		public DoubleUnsetListener(ItemProperties aProperties, PropertyKey aKey,
				double aMin, double aMax, boolean aZeroAllowed, String aSetButtonText, String aUnsetButtonText, String aCancelButtonText) {
			this.mProperties = aProperties;
			this.mPropertyKey = aKey;
			this.mMinValue = aMin;
			this.mMaxValue = aMax;
			this.mZeroAllowed = aZeroAllowed;
			this.mSetButtonText = aSetButtonText;
			this.mUnsetButtonText = aUnsetButtonText;
			this.mCancelButtonText = aCancelButtonText;
		}

		/**
		 * For responding to the dialog set, unset or cancel
		 * 
		 * @param aActionEvent
		 */
		public void actionPerformed(ActionEvent aActionEvent) {
			String entryValue = DoubleUnsetPropertyType.parseValueForDisplay(DoublePropertyType.getValue(
								mProperties, mPropertyKey));
			String displayValue = mPropertyKey.getI18NName();

			boolean setOK = false;
			
			// The dialog repeats until Set is accepted, Unset is pressed, or the dialog ends any
			// other way. entryValue is never updated, so after an error the dialog reopens showing
			// the original value.
			while (setOK == false) {
				
				// A stored zero is offered as an empty field.
				if (entryValue.equals("0")) {
					entryValue = "";
				}
				
				// The order of these options must match the switch below: index 0 is Set, 1 is
				// Unset, and anything else leaves the value unchanged.
				String[] options = { mSetButtonText, mUnsetButtonText, mCancelButtonText };
			    
			    JLabel inputLabel = new JLabel(displayValue);
			    JTextField inputField = new JTextField(entryValue);

			    JComponent[] dialogComponents = { inputLabel, inputField };
			    
				OVCustomDialog dialog = OVDialogFactory.createCustom(MainFrame.getCurrentDataPanel(), displayValue, dialogComponents, OVDialogType.QUESTION, options);
				
				// Key listeners are attached only while the dialog is shown and are removed once
				// setVisible returns.
				dialog.addKeyListenerTo(inputLabel);
				dialog.addKeyListenerTo(inputField);
				
				dialog.setVisible(true);
				
				dialog.removeKeyListenerFrom(inputLabel);
				dialog.removeKeyListenerFrom(inputField);
				
				// hitButton is read only after the dialog has closed.
				int buttonNumber = dialog.hitButton();

				switch(buttonNumber) {
					case 0:
						String newValue = inputField.getText();
						try {
							double valueEntered = NumberParser.parseDouble(newValue);
							if ((valueEntered >= mMinValue)
									&& (valueEntered <= mMaxValue)) {
								setOK = true;
								mProperties.setEntry(mPropertyKey, newValue);
								// This break leaves the switch, not the loop. The loop ends
								// because setOK is now true.
								break;
							}

							// Zero is allowed, if it is selected the command
							// is treated as if
							// the property has been unset.
							else if (mZeroAllowed) {
								// As in the key adapter, an exactly-zero entry outside the range
								// is stored as empty, which unsets it.
								if (valueEntered == 0.0D) {
									setOK = true;
									mProperties.setEntry(mPropertyKey, "");
								}
								else {
									OVDialogFactory.showMessage(
													MainFrame.getCurrentDataPanel(),
													mPropertyKey
															.getType().mResBundle.getString("enter_to_numbers_or_0",
															new I18NString[] {
																	I18NString.getI18NString(mMinValue),
																	I18NString.getI18NString(mMaxValue) }),
													OVDialogType.ERROR);
								}
							}
							else {
								OVDialogFactory.showMessage(
												MainFrame.getCurrentDataPanel(),
												mPropertyKey.getType().mResBundle
														.getString("enter_to_numbers",
														new I18NString[] {
																I18NString.getI18NString(mMinValue),
																I18NString.getI18NString(mMaxValue) }),
												OVDialogType.ERROR);
							}
						}
						catch (Exception ex) {
							// Unparseable text beeps, and the dialog is shown again.
							Toolkit.getDefaultToolkit().beep();
						}
						break;
					// Unset stores the empty string, which is the value a cleared field also
					// stores.
					case 1:
						setOK = true;
						mProperties.setEntry(mPropertyKey,
								"");
						break;
					// Cancel, or any other way of closing the dialog, ends the loop without
					// changing the property.
					default:
						setOK = true;
						break;
				}
			}
		}
	}
}
