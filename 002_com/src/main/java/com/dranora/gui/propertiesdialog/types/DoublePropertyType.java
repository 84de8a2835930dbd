package com.dranora.gui.propertiesdialog.types;

import com.dranora.gui.dialogs.OVDialogFactory;
import com.dranora.gui.dialogs.OVDialogType;
import com.dranora.gui.fields.NumberParser;
import com.dranora.gui.i18n.OVI18NMenuItem;
import com.dranora.gui.propertiesdialog.ItemProperties;
import com.dranora.gui.propertiesdialog.ItemPropertyParent;
import com.dranora.gui.propertiesdialog.PropertyEntry;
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
import java.text.ParseException;

import javax.swing.JMenuItem;
import javax.swing.JTextField;

public class DoublePropertyType extends ItemPropertyType {

	/**
	 * This bundle supplies the "item_menu_dialog" label for the menu item. Listeners read their
	 * messages from the key type's own bundle.
	 */
	private static final OVResourceBundle RESBUNDLE = OVResourceBundle
			.getBundle("com.dranora.gui.propertiesdialog.types.ResBundle");

	/**
	 * The allowed range is inclusive at both ends. For example, with 0 and 100, the value 100 is
	 * accepted and 100.01 is rejected.
	 */
	protected double mMinimum = 0.0D;
	protected double mMaximum = 100.0D;
	/**
	 * The no-argument constructor ends with this flag false, because it passes through the
	 * two-argument constructor, which always passes false.
	 */
	protected boolean mZeroAlsoAllowed = true;


	/**
	 * Constructor DoublePropertyType
	 *
	 */
	public DoublePropertyType() {
		this(0.0D, 100.0D);
	}

	/**
		 * Constructor DoublePropertyType
		 *
		 * @param aMinimum
		 * @param aMaximum
		 *
		 */
		public DoublePropertyType(double aMinimum, double aMaximum) {
			this(aMinimum, aMaximum, false);
		}

		/**
		 * Constructor DoublePropertyType
		 *
		 * @param aMinimum
		 * @param aMaximum
		 * @param aZeroAlsoAllowed
		 *
		 */
		public DoublePropertyType(double aMinimum, double aMaximum, boolean aZeroAlsoAllowed) {
		super("Double", RESBUNDLE);

		mMinimum = aMinimum;
		mMaximum = aMaximum;
		mZeroAlsoAllowed = aZeroAlsoAllowed;
	}

	/**
	 * Only components and menu items created after this call see the new limits. Existing
	 * listeners keep the values they were given.
	 */
	public void setMinMaxValues(double aMinimum, double aMaximum,
			boolean aZeroAllowed) {
		mMinimum = aMinimum;
		mMaximum = aMaximum;
		mZeroAlsoAllowed = aZeroAllowed;
	}
	
	/**
	 * Method setValue
	 * 
	 * @param aEntry
	 * @param aValue
	 *
	 * @return boolean
	 *
	 */
	
	public boolean setValue(PropertyEntry aEntry, Object aValue) {
		// If the text cannot be parsed, the entry is set to the empty string, which clears it.
		String strValueUK = "";

		// Stored values are always written in UK number format. Other input is parsed in the
		// display format first. aValue must not be null, because toString is called on it.
		if (aValue instanceof Double) {
			final double d = ((Double) aValue).doubleValue();
			strValueUK = NumberParser.asStringUK(d);
		}
		else {
			try {
				double value = NumberParser.parseDouble(aValue.toString());
				strValueUK = NumberParser.asStringUK(value);
			}
			catch (ParseException ex) {
				// Ignore - strValueUK stays as empty.
			}
		}
		return aEntry.setValue(strValueUK);
	}

	/**
	 * Method getValue
	 *
	 * @param aItem
	 * @param aKey
	 *
	 * @return double
	 *
	 */
	public static double getValue(ItemProperties aItem, PropertyKey aKey) {
		// Returns NaN when the key has no value or the stored text is not a UK-format number.
		double doubleValue = Double.NaN;

		String stringValue = aItem.getValue(aKey);
		if (stringValue != null) {
			try {
				doubleValue = NumberParser.parseDoubleUK(stringValue);
			}
			catch (ParseException ex) {
				// Ignore - doubleValue stays as NaN.
			}
		}
		return doubleValue;
	}

	/**
	 * Method getPanelComponent
	 * 
	 * @param aItem
	 * @param aKey
	 * 
	 * @return OVPropertyComponent
	 * 
	 */
	public OVPropertyComponent getPanelComponent(ItemProperties aItem,
			PropertyKey aKey) {
		// The current limits are copied into the component, so a later setMinMaxValues call does
		// not reach it.
		return new DoubleTextComponent(aItem, aKey, mMinimum,
				mMaximum, mZeroAlsoAllowed);
	}
	
	/**
	 * Method getReadOnlyPanelComponent
	 * 
	 * @param aItem
	 * @param aKey
	 * 
	 * @return OVPropertyComponent
	 * 
	 */
	public OVPropertyComponent getReadOnlyPanelComponent(ItemProperties aItem,
			PropertyKey aKey) {
		return new DoubleLabelComponent(aItem, aKey);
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
		// The listener takes a copy of the limits as they are when the menu is built.
		item.addActionListener(new DoubleListener(aItem, aKey,
				mMinimum, mMaximum, mZeroAlsoAllowed));
		item.setEnabled(aItem.isEditable(aKey));
		return item;
	}

	/**
	 * This is static, so it is hidden rather than overridden. Each caller names the class whose
	 * version it wants. NaN is shown as "0".
	 */
	protected static String parseValueForDisplay(double aValue) {
		String strDisplayValue = null;
		double value;
		if (Double.isNaN(aValue)) {
			value = 0.0D;
		}
		else {
			value = aValue;
		}
		strDisplayValue = NumberParser.asString(value);
		return strDisplayValue;
	}

	private static class DoubleTextComponent
			extends ItemPropertyType.TextPropertyComponent {
		public DoubleTextComponent(ItemProperties aItem, PropertyKey aKey, double aMinimum,
				double aMaximum, boolean aZeroAllowed) {
			super(aItem, aKey);
			mTextField.addKeyListener(new DoubleFieldKeyAdapter(aItem,
					aKey, aMinimum, aMaximum, aZeroAllowed));
		}

		public Object getValue(ItemProperties aItem, PropertyKey aKey) {
			double dv = DoublePropertyType.getValue(aItem,
					aKey);
			return DoublePropertyType.parseValueForDisplay(dv);
		}
	}

	private static class DoubleLabelComponent
			extends ItemPropertyType.LabelPropertyComponent {
		public DoubleLabelComponent(ItemProperties aItem, PropertyKey aKey) {
			super(aItem, aKey);
		}

		public Object getValue(ItemProperties aItem, PropertyKey aKey) {
			double dv = DoublePropertyType.getValue(aItem,
					aKey);
			return DoublePropertyType.parseValueForDisplay(dv);
		}
	}

	private static class DoubleFieldKeyAdapter extends KeyAdapter {

		private ItemProperties mProperties;
		private PropertyKey mPropertyKey;
		private double mMinValue = 0.0D;
		private double mMaxValue = 0.0D;
		private boolean mZeroAllowed;

		public DoubleFieldKeyAdapter(ItemProperties aProperties,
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
			// Only the Delete key is handled. Inside a text field it edits the text, so the item
			// is removed from display only when the source is some other component.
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
			// Validation runs on release, so the field text already includes the key just typed.
			if (!(aKeyEvent.getSource() instanceof JTextField)) {
				return;
			}

			if (!(aKeyEvent.getSource() instanceof JTextField)) {
				return;
			}

			JTextField textField = (JTextField) aKeyEvent.getSource();
			String text = textField.getText();

			try {
				// A field emptied with Backspace or Delete clears the entry instead of storing a
				// number.
				if (textField.getText().length() < 1
						&& (aKeyEvent.getKeyCode() == KeyEvent.VK_BACK_SPACE || aKeyEvent
								.getKeyCode() == KeyEvent.VK_DELETE)) {
					mProperties.setEntry(mPropertyKey, "");
				}
				else if (text.length() > 0) {
					// F and D are refused outright. The field goes back to the stored value.
					if (aKeyEvent.getKeyCode() == KeyEvent.VK_F
							|| aKeyEvent.getKeyCode() == KeyEvent.VK_D) {
						// the key pressed is not valid
						Toolkit.getDefaultToolkit().beep();
						textField.setText(DoublePropertyType.parseValueForDisplay(DoublePropertyType.getValue(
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
							// This branch is reached only when 0 lies outside the range. For
							// example, with 1 to 10, typing 0 clears the entry. Any other
							// out-of-range number shows the "or 0" message, at once past the range
							// or on Enter short of it, and leaves the typed text in the field.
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
							// When zero is not allowed, an out-of-range value is replaced by the
							// stored value after the message.
							textField.setText(DoublePropertyType.parseValueForDisplay(DoublePropertyType.getValue(
																mProperties,
																mPropertyKey)));
						}
					}
				}
			}
			catch (Exception ex) {
				// A lone sign or decimal point, the start of a number, stays in the field until Enter.
				// Otherwise any parse or other failure beeps and restores the last stored value.
				if ((aKeyEvent.getKeyCode() != KeyEvent.VK_ENTER) && text.matches("-?[.,]?")) {
					return;
				}
				Toolkit.getDefaultToolkit().beep();
				textField.setText(DoublePropertyType.parseValueForDisplay(DoublePropertyType.getValue(
									mProperties,
									mPropertyKey)));
			}
		}
	}

	/**
	 * Action Listener class for dialogs.
	 *
	 */
	private static class DoubleListener
			implements ActionListener {

		private ItemProperties mProperties;
		private PropertyKey mPropertyKey;
		private double mMinValue = 0.0D;
		private double mMaxValue = 0.0D;
		private boolean mZeroAllowed;


		/**
		 * Constructor ActionListener
		 *
		 * @param aProperties
		 * @param aKey
		 * @param aMin
		 * @param aMax
		 * @param aZeroAllowed
		 *
		 */
		public DoubleListener(ItemProperties aProperties, PropertyKey aKey,
				double aMin, double aMax, boolean aZeroAllowed) {
			this.mProperties = aProperties;
			this.mPropertyKey = aKey;
			this.mMinValue = aMin;
			this.mMaxValue = aMax;
			this.mZeroAllowed = aZeroAllowed;
		}

		/**
		 * For responding to the dialog OK or cancel
		 * 
		 * @param aActionEvent
		 */
		public void actionPerformed(ActionEvent aActionEvent) {
			String entryValue = DoublePropertyType.parseValueForDisplay(DoublePropertyType.getValue(
								mProperties, mPropertyKey));
			String displayValue = mPropertyKey.getI18NName();

			boolean setOK = false;
			// The dialog keeps reopening until Cancel is pressed or a value is accepted. After an
			// error it reopens showing the original value, not the rejected text.
			while (setOK == false) {
				String newValue = OVDialogFactory.showInputTextOKCancel(
									MainFrame.getCurrentDataPanel(),
									displayValue, entryValue);
				if (newValue == null) {
					// cancel pressed, leave unchanged.
					setOK = true;
					// With setOK true, continue ends the loop.
					continue;
				}

				// An empty answer clears the entry only when zero is allowed. Otherwise it goes
				// through parsing like any other input.
				if (newValue.length() == 0 && mZeroAllowed){
					setOK = true;
					mProperties.setEntry(mPropertyKey, "");
					continue;
				}
				
				try {
					double valueEntered = NumberParser.parseDouble(newValue);
					if ((valueEntered >= mMinValue)
							&& (valueEntered <= mMaxValue)) {
						setOK = true;
						mProperties.setEntry(mPropertyKey, newValue);
						continue;
					}

					// Zero is allowed, if it is selected the command
					// is treated as if
					// the property has been unset.
					else if (mZeroAllowed) {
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
					// Unparseable input beeps, and the dialog is shown again.
					Toolkit.getDefaultToolkit().beep();
				}
			}
		}
	}
}
