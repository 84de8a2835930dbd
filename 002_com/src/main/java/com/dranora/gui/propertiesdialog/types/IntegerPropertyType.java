package com.dranora.gui.propertiesdialog.types;

import com.dranora.gui.dialogs.OVDialogFactory;
import com.dranora.gui.dialogs.OVDialogType;
import com.dranora.gui.fields.NumberParser;
import com.dranora.gui.i18n.OVI18NMenu;
import com.dranora.gui.i18n.OVI18NMenuItem;
import com.dranora.gui.i18n.OVI18NRadioButtonMenuItem;
import com.dranora.gui.propertiesdialog.ItemProperties;
import com.dranora.gui.propertiesdialog.ItemPropertyParent;
import com.dranora.gui.propertiesdialog.PropertyEntry;
import com.dranora.gui.propertiesdialog.PropertyKey;
import com.dranora.ortho.env.lang.I18NString;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.overlay.DisplayListItem;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JMenuItem;
import javax.swing.JTextField;

/**
 * This class handles Int input that should be added to a given PropertyEntry.
 * The values to be entered should be between user specified maximum and minimum values.
 * 
 * In some instances, the property can have a list of numbers from which to choose from.
 */
public class IntegerPropertyType extends ItemPropertyType {

	/** 
	 * Define and initialise the ResourceBundle for i18n strings.
	 */
	private final static OVResourceBundle RESBUNDLE = OVResourceBundle.getBundle("com.dranora.gui.propertiesdialog.types.ResBundle");

	/** The upper limit for a number to be entered. Defaults to 100. */
	private int mMaximum = 100;
	/** The lower limit for a number to be entered. Defaults to 0. */
	private int mMinimum = 0;
	/** If true, then zero is also allowed as a value for the entry */
	private boolean mZeroAlsoAllowed = false;

	/**
	 * The constructor; calling the next constructor with default 0 and 100 values for the min and max parameters.
	 */
	public IntegerPropertyType() {
		this(0,100);
	}

	/**
	 * The constructor using user specified min and max values;
	 * calling the next constructor where no zero is to be allowed
	 * @param min The lower limit for a number to be entered.
	 * @param max The upper limit for a number to be entered.
	 */
	public IntegerPropertyType(int min, int max) {
		this(min, max, false);
	}

	/**
	 * The constructor using user specified min and max values;
	 * @param min The lower limit for a number to be entered.
	 * @param max The upper limit for a number to be entered.
	 * @param zeroAlsoAllowed If true, then zero is also allowed as a value for the entry
	 */
	public IntegerPropertyType(int min, int max, boolean zeroAlsoAllowed) {
		super("Integer", RESBUNDLE);
		mMinimum = min;
		mMaximum = max;
		mZeroAlsoAllowed = zeroAlsoAllowed;
	}

	/**
	 * Set the min and max values to be used after construction of this instance.
	 * @param min The lower limit for a number to be entered.
	 * @param max The upper limit for a number to be entered.
	 * @param zeroAlsoAllowed If true, then zero is also allowed as a value for the entry
	 */
	public void setMinMaxValues(int min, int max, boolean zeroAlsoAllowed) {
		mMinimum = min;
		mMaximum = max;
		mZeroAlsoAllowed = zeroAlsoAllowed;
	}

	/**
	 * Set the PropertyEntry with the new value.
	 */
	public boolean setValue(PropertyEntry entry, Object objValue) 
	{
		// Entry format is "value:list", where list is comma-separated numbers each followed by a
		// comma, for example "5:0,10,". The part before ':' is the current value.
		String strValue = "";
		String newValue = null;

		// A null objValue deletes the entry rather than writing a value.
		if (objValue == null) {
			strValue = null; // should delete this entry - i.e. set it to null
		}
		else if (objValue instanceof Integer[]) {
			// An Integer[] replaces the list and keeps the value. "5" with {0,10} gives "5:0,10,".
			// "3:1,2," gives "3:0,10,". A null entry gives ":0,10,".
			String value = entry.getValue();
			StringBuffer strValueSB;
			if (value != null) {
				int valuePos = value.indexOf(':');
				int valuesPos = value.indexOf(',');
				if (valuePos != -1) {
					// there is a custom string entered by the user
					strValueSB = new StringBuffer(value.substring(0,valuePos+1));
				}
				else if(valuesPos == -1) {
					// no ',' and no ':' so this is a single value, so append a ':'
					strValueSB = new StringBuffer(value);
					strValueSB.append(':');
				}
				else {
					// a list without a ':' is here, so start with an empty value
					strValueSB = new StringBuffer(Character.toString(':'));
				}
			}
			else {
				strValueSB = new StringBuffer(Character.toString(':'));
			}
			Integer[] intArray = (Integer[])objValue;
			for (int i = 0; i < intArray.length; i++)
			{
				Integer ints = intArray[i];
				strValueSB.append(NumberParser.asStringUK(ints.intValue()));
				strValueSB.append(',');
			}
			strValue = strValueSB.toString();
		}
		else if (objValue instanceof Integer) {
			// Integers are formatted with the UK parser, the same one getList uses to read the
			// list back.
			newValue = NumberParser.asStringUK(((Integer)objValue).intValue());
		}
		else {

			// Strings of one character, such as "-" or a single digit, are kept unparsed so typing
			// can continue. Longer strings must parse. Otherwise newValue stays null and the empty
			// strValue is written.
			String tempValue = objValue.toString();
			if(tempValue.length() > 1) {
				try {
					NumberParser.parseInteger(tempValue);
					newValue = objValue.toString();
				}
				catch (ParseException ex)
				{
					//Do nothing. (The user may be typing in or deleting a default list) 
				}
			}
			else {
				newValue = objValue.toString();
			}
		}

		// A new single value keeps any existing list. With "3:0,10," and the value 7, the result
		// is "7:0,10,".
		if (newValue != null) {
			// this means that a single value has been passed.
			// - the entry may already have a list which follows a colon ':'
			// - so we need to reuse the list entry, if it exists
			String value = entry.getValue();
			if (value != null) {
				int valuePos = value.indexOf(':');
				if (valuePos != -1) {
					// there is a user generated string here so tag this on
					strValue = newValue + value.substring(valuePos,value.length());
				}
				else {
					// no colon so just set the value
					strValue = newValue;
				}
			}
			else {
				strValue = newValue;
			}
		}

		return entry.setValue(strValue);
	}


	/**
	 * @see ItemPropertyType#getPanelComponent(ItemProperties, PropertyKey)
	 */
	public OVPropertyComponent getPanelComponent(ItemProperties properties, PropertyKey key)
	{
		int first = 0;
		int last = 1;
		List<Integer> items = new ArrayList<Integer>();
		// getList returns null when the entry has no ':' part or no number after it. That case falls
		// through to the free text field.
		List<Integer> integerList = getList(properties, key);

		if (integerList != null)
		{
			// if there is only 1 entry in the integerList then no pair exists; so treat it
			// as the highest single value.
			// otherwise, treat it as a first and last pair.
			if (integerList.size() == 1) {
				last = integerList.get(0).intValue();
			}
			else {
				first = integerList.get(0).intValue();
				last = integerList.get(1).intValue();
			}
			for (int num = first; num < last; num++)
			{
				items.add(Integer.valueOf(num));
			}
			
			// if a third item is found, it is a chosen number
			if (integerList.size() > 2) {
				int value = integerList.get(2).intValue();
				items.add(Integer.valueOf(value));
			}

			// add a set of radio buttons for the values to be shown.
			return new IntegerRadioComponent(properties, key, items);
		}
		return new IntegerTextComponent(properties, key, mMinimum, mMaximum, mZeroAlsoAllowed);
	}

	public OVPropertyComponent getReadOnlyPanelComponent(ItemProperties properties, PropertyKey key)
	{
		return new IntegerLabelComponent(properties, key);
	}

	/**
	 * @see ItemPropertyType#getMenuComponent(ItemProperties, PropertyKey)
	 */
	public JMenuItem getMenuComponent(ItemProperties properties, PropertyKey key)
	{
		int first = 0;
		int last = 1;
		List<Integer> integerList = getList(properties, key);

		if (integerList != null)
		{
			// if there is only 1 entry in the integerList then no pair exists; so treat it
			// as the highest single value.
			// otherwise, treat it as a first and last pair.
			if (integerList.size() == 1) {
				last = integerList.get(0).intValue();
			}
			else {
				first = integerList.get(0).intValue();
				last = integerList.get(1).intValue();
			}
			ButtonGroup group = new ButtonGroup();
			OVI18NMenu menu = new OVI18NMenu(mResBundle.getString("item_menu_entry", I18NString.getI18NString(key.getI18NName())));

			for (int count = first; count < last; count++)
			{
				String intString = NumberParser.asString(count);
				OVI18NRadioButtonMenuItem item = new OVI18NRadioButtonMenuItem(intString);
			   	item.setActionCommand(intString);
			   	item.addActionListener(new IntegerListListener(properties, key));
				// The current value is re-read for every item. Only an exact match is
				// pre-selected.
				item.setSelected(count == getValue(properties, key));
				item.setEnabled(properties.isEditable(key));
				group.add(item);
				menu.add(item);
			}
			// if a third item is found, it is a current number
			if (integerList.size() > 2) {
				int current = integerList.get(2).intValue();
				String currentString = NumberParser.asString(current);
				OVI18NRadioButtonMenuItem item = new OVI18NRadioButtonMenuItem(currentString);
			   	item.setActionCommand(currentString);
			   	item.addActionListener(new IntegerListListener(properties, key));
				// The out-of-range current value is the one selected item. The ButtonGroup keeps
				// the selection single.
				item.setSelected(true);
				item.setEnabled(properties.isEditable(key));
				group.add(item);
				menu.add(item);				
			}

			return menu;
		}

		// Without a list, the menu offers a dialog that checks the same min, max and zero rules as
		// the text field.
		OVI18NMenuItem item = new OVI18NMenuItem(mResBundle.getString("item_menu_dialog", I18NString.getI18NString(key.getI18NName())));
		item.addActionListener(new IntegerListener(properties, key, mMinimum, mMaximum, mZeroAlsoAllowed));
		item.setEnabled(properties.isEditable(key));

		return item;
	}

	/**
	 * Get the integer value for a set entry; the part of the entry before any colon ':'.
	 * @param item The ItemProperties holding the entry.
	 * @param key The PropertyKey for the entry
	 * @return The integer value for the entry identified by the given PropertyKey, or 0 if none can be parsed.
	 */
	public static int getValue(ItemProperties item, PropertyKey key)
	{
		// 0 is returned when the entry is missing, has nothing before ':' (as in ":0,10,"), or
		// does not parse.
		int returnInt = 0;
		String stringValue = item.getValue(key);
		if (stringValue != null) {
			int valuePos = stringValue.indexOf(':');
			if (valuePos != -1) {
				stringValue = stringValue.substring(0,valuePos);
			}
		}
		// An empty value is turned into null, so parseInteger fails and the catch below leaves 0.
		if((stringValue == null) || (stringValue.length() == 0)) {
			stringValue = null;
		}

		try {
			returnInt = NumberParser.parseInteger(stringValue);
		}
		catch (Exception ex) {
			// no integer value found; 0 is returned
		}

		return returnInt;
	}

	/**
	 * Get the list portion (comma separated following a colon ':') of an entry, if present.
	 * @param item The ItemProperties holding the entry.
	 * @param key The PropertyKey for the entry
	 * @return The list portion of the entry, or null if there is none.
	 */
	public static List<Integer> getList(ItemProperties item, PropertyKey key)
	{
		int first = 0;
		int last = 1;
		int value = 0;
		// Starts true so that an entry with no list adds nothing and the method returns null.
		boolean foundCurrent = true;
		List<Integer> vList = new ArrayList<Integer>();
		value = getValue(item, key);

		// get the list; after a colon ':'
		String list = item.getValue(key);
		int valuePos = (list == null) ? -1 : list.indexOf(':');
		if (valuePos != -1) {

			// Check if the current number (value) is in the list, assume false for now.
			foundCurrent = false;

			list = list.substring(valuePos+1, list.length());
			// String.split drops trailing empty strings, so "2,5," gives ["2","5"]. Entries that
			// do not parse are skipped.
			String[] sArray = list.split(Character.toString(','));
			for (int i = 0; i < sArray.length; i++)
			{
				try {
					Integer entry = NumberParser.parseIntegerUK(sArray[i]);
					vList.add(entry);
				}
				catch (ParseException ex)
				{
					//Do nothing. (The user may be typing in or deleting a default list) 
				}
			}

			// if only 1 entry add a first entry so we get a first and last pair
			// if more than 2 entries, then 0 and 1 values feature in the pair.
			if (vList.size() == 1) {
				last = vList.get(0).intValue();
				vList.add(0, Integer.valueOf(first));
			}
			else if (vList.size() > 1) {
				first = vList.get(0).intValue();
				last = vList.get(1).intValue();
			}
			// No number after ':' counts as no list. The range test includes last, but the choice
			// loops exclude it, so a value equal to last is neither listed nor appended.
			if (vList.isEmpty() || (value >= first && value <= last)) {
				// ok (values to choose from)
				foundCurrent = true;
			}
		}
		if (!foundCurrent) {
			// not in the list, add to the end of the list
			vList.add(Integer.valueOf(value));
		}
		if (vList.isEmpty()) {
			return null;
		}
		return vList;
	}

	//=============================================================================================
	// private inner classes.
	//=============================================================================================

	/**
	 *	A class for viewing an integer entry as a textfield component.
	 */
	private static class IntegerTextComponent extends ItemPropertyType.TextPropertyComponent
	{
		/**
		 * Constructor to call the equivalent base class method.
		 * @param properties The ItemProperties instance.
		 * @param key The PropertyKey for the entry.
		 */
		public IntegerTextComponent(ItemProperties properties, PropertyKey key, int min, int max, boolean zeroAllowed)
		{
			super(properties, key);
			// The key adapter validates each edit against the range captured here. Later
			// setMinMaxValues calls do not affect an existing field.
			mTextField.addKeyListener(new IntegerFieldKeyAdapter(properties, key, min, max, zeroAllowed));
		}
	
		/**
		 * @see TextPropertyComponent#getValue(ItemProperties, PropertyKey)
		 */
		public Object getValue(ItemProperties properties, PropertyKey key)
		{
			return NumberParser.asString(IntegerPropertyType.getValue(properties, key));
		}
	}
	
	/**
	 *	A class for viewing an integer entry as a label component.
	 */
	private static class IntegerLabelComponent extends ItemPropertyType.LabelPropertyComponent
	{
		/**
		 * Constructor to call the equivalent base class method.
		 * @param properties The ItemProperties instance.
		 * @param key The PropertyKey for the entry.
		 */
		public IntegerLabelComponent(ItemProperties properties, PropertyKey key)
		{
			super(properties, key);
		}
	
		/**
		 * @see LabelPropertyComponent#getValue(ItemProperties, PropertyKey)
		 */
		public Object getValue(ItemProperties properties, PropertyKey key)
		{
			return NumberParser.asString(IntegerPropertyType.getValue(properties, key));
		}
	}
	
	/**
	 *	A class handling any keypresses on the textfield component.
	 */
	private static class IntegerFieldKeyAdapter extends KeyAdapter
	{
		private ItemProperties mProperties = null;

		private PropertyKey mKey = null;

		private int mMinValue = 0;

		private int mMaxValue = 0;

		private boolean mZeroAllowed = false;

		public IntegerFieldKeyAdapter(ItemProperties properties, PropertyKey key, int min, int max, boolean zeroAllowed)
		{
			mProperties = properties;
			mKey = key;
			mMinValue = min;
			mMaxValue = max;
			mZeroAllowed = zeroAllowed;
		}

		public void keyPressed(KeyEvent e)
		{
			// A Delete keypress outside a textfield removes the parent item from the display;
			// inside a textfield it should only edit the text.
			if ((e.getKeyCode() == KeyEvent.VK_DELETE) && !(e.getSource() instanceof JTextField)) {
				ItemPropertyParent propertyParent = mProperties.getPropertyParent();
				if (propertyParent != null && propertyParent instanceof DisplayListItem) {
					((DisplayListItem)propertyParent).removeFromDisplay();
				}
			}
		}

		public void keyReleased(KeyEvent e)
		{
			if (e.getSource() instanceof JTextField)
			{
				int valueEntered = 0;
				JTextField field = (JTextField)e.getSource();
				String text = field.getText();
				try {
					// Clearing the field with Backspace or Delete stores an empty entry, which
					// getValue later reads as 0.
					if ((field.getText().length() < 1) &&
							((e.getKeyCode() == KeyEvent.VK_BACK_SPACE) ||
							(e.getKeyCode() == KeyEvent.VK_DELETE))) {
						mProperties.setEntry(mKey, "");
					}
					else if (text.length() > 0) {
						// F and D are rejected with a beep before parsing.
						if ((e.getKeyCode() == KeyEvent.VK_F) ||
							(e.getKeyCode() == KeyEvent.VK_D)) {
							Toolkit.getDefaultToolkit().beep();
						} else {
							// translate the value entered to an integer and make sure it is within range.
							valueEntered = NumberParser.parseInteger(text);
							// A value inside the range is accepted whatever the zero flag is, so 0
							// within [min, max] never needs the special case.
							if ((valueEntered >= mMinValue) && (valueEntered <= mMaxValue)) {
								// this value is within range accept the new entry
								mProperties.setEntry(mKey, text);
							}
							else if ((e.getKeyCode() != KeyEvent.VK_ENTER) && !(mZeroAllowed && (valueEntered == 0))
									&& (Math.abs(valueEntered) < Math.min(Math.abs(mMinValue), Math.abs(mMaxValue)))) {
								// A number short of the range, other than an allowed 0, may be the start of a
								// valid one (1 on the way to 15). It stays unstored until Enter checks it.
								return;
							}
							else if (mZeroAllowed) {
								if (valueEntered == 0) {
									// accept zero value (i.e. special case)
									mProperties.setEntry(mKey, text);
								}
								else {
									OVDialogFactory.showMessage(mKey.getType().mResBundle.getString("enter_to_numbers_or_0", new I18NString[] {I18NString.getI18NString(mMinValue), I18NString.getI18NString(mMaxValue)}), OVDialogType.ERROR);
								}
							}
							else {
								OVDialogFactory.showMessage(mKey.getType().mResBundle.getString("enter_to_numbers", new I18NString[] {I18NString.getI18NString(mMinValue), I18NString.getI18NString(mMaxValue)}), OVDialogType.ERROR);
								field.setText(NumberParser.asString(IntegerPropertyType.getValue(mProperties, mKey)));
							}
						}
					}
				}
				catch (Exception ex)
				{
					// A lone "-", the start of a negative number, stays in the field until Enter.
					// Otherwise a parse failure only beeps, and the line below restores the stored value.
					if ((e.getKeyCode() != KeyEvent.VK_ENTER) && text.equals("-")) {
						return;
					}
					Toolkit.getDefaultToolkit().beep();
				}
				
				// This runs after every branch but the two that wait for Enter, so the field shows
				// the stored value re-formatted. Rejected text is undone, and an empty entry shows as 0.
				field.setText(NumberParser.asString(IntegerPropertyType.getValue(mProperties, mKey)));
			}
		}
	}

	/**
	 * A class to handle events from a menu item, asking for a new value in an input dialog.
	 * The constructor saves the given properties and property key to the ItemPropertyType parent.
	 */
	private static class IntegerListener implements ActionListener
	{
		/** A local variable pointer to the ItemProperties instance. */
		private ItemProperties mProperties = null;
		/** The PropertyKey for this entry. */
		private PropertyKey mKey = null;
		/** The minimum value to test for when submitting */
		private int mMinValue = 0;
		/** The maximum value to test for when submitting */
		private int mMaxValue = 0;
		/** If true, then zero is also allowed as a value for the entry */
		private boolean mZeroAllowed = false;

		/**
		 * The constructor saves the given properties and property key to the ItemPropertyType parent.
		 * @param properties The ItemProperties instance.
		 * @param key The propertyKey for the specified Entry.
		 * @param min The minimum value to test for when submitting
		 * @param max The maximum value to test for when submitting
		 * @param zeroAllowed If true, then zero is also allowed as a value for the entry
		 */
		public IntegerListener(ItemProperties properties, PropertyKey key, int min, int max, boolean zeroAllowed)
		{
			mProperties = properties;
			mKey = key;
			mMinValue = min;
			mMaxValue = max;
			mZeroAllowed = zeroAllowed;
		}

		/**
		 * Called when the state of a Component has changed.
		 */
		public void actionPerformed(ActionEvent e)
		{
			// The raw entry string is offered for editing, including any ":list" part.
			String entryValue = StringPropertyType.getValue(mProperties, mKey);
			String displayValue = mKey.getI18NName();
			String newValue;
			int valueEntered = 0;
			boolean setOK = false;
			// Re-prompts until the value is accepted or the dialog is cancelled. Out-of-range
			// values show a message, and unparseable input beeps.
			while (!setOK)
			{
				newValue = OVDialogFactory.showInputTextOKCancel(displayValue, entryValue);
				// Cancel returns null and leaves the entry unchanged.
				if (newValue == null)
				{
					setOK = true;
					continue;
				}
				try {
					valueEntered = NumberParser.parseInteger(newValue);
					if ((valueEntered >= mMinValue) && (valueEntered <= mMaxValue)) {
						setOK = true;
						mProperties.setEntry(mKey, newValue);
						continue;
					}
					else if (mZeroAllowed) {
						if (valueEntered == 0) {
							// accept zero value (i.e. special case)
							setOK = true;
							mProperties.setEntry(mKey, newValue);
						}
						else {
							OVDialogFactory.showMessage(mKey.getType().mResBundle.getString("enter_to_numbers_or_0", new I18NString[] {I18NString.getI18NString(mMinValue), I18NString.getI18NString(mMaxValue)}), OVDialogType.ERROR);
						}
						continue;
					}
					else {
						OVDialogFactory.showMessage(mKey.getType().mResBundle.getString("enter_to_numbers", new I18NString[] {I18NString.getI18NString(mMinValue), I18NString.getI18NString(mMaxValue)}), OVDialogType.ERROR);
					}
				}
				catch (Exception ex)
				{
					Toolkit.getDefaultToolkit().beep();
				}
			}
		}
	}
	
	/**
	 * A class to handle events from a component.
	 * <br>Used with the IntegerRadioComponent class and the integer list menu items.
	 * The constructor saves the given properties and property key to the ItemPropertyType parent.
	 */
	private static class IntegerListListener implements ActionListener
	{
		/** A local variable pointer to the ItemProperties instance. */
		private ItemProperties mProperties = null;
		/** The PropertyKey for this entry. */
		private PropertyKey mKey = null;
		
		/**
		 * The constructor saves the given properties and property key to the ItemPropertyType parent.
		 * @param properties The ItemProperties instance.
		 * @param key The propertyKey for the specified Entry.
		 */
		public IntegerListListener(ItemProperties properties, PropertyKey key) 
		{
			mProperties = properties;
			mKey = key;
		}
	
		/**
		 * Called when the state of a Component has changed.
		 */
		public void actionPerformed(ActionEvent e)
		{
			boolean isSet = false;
			int intValue = 0;
			if (e.getSource() instanceof AbstractButton)
			{
				AbstractButton src = (AbstractButton)e.getSource();
				String i18nString = src.getActionCommand();
            	try {
					// Button commands are parsed with the UK parser. A command that fails to parse
					// is ignored and nothing is written.
					intValue = NumberParser.parseIntegerUK(i18nString);
					isSet = true;
            	}
            	catch (java.text.ParseException pe)
            	{
            		// No exception handling
            	}
            }
			else if (e.getSource() instanceof JComboBox)
			{
				JComboBox src = (JComboBox)e.getSource();
				// A combo box must hold Integer items, or the cast throws.
				intValue = ((Integer)src.getSelectedItem()).intValue();
				isSet = true;
			}

			if (isSet) {
				// Stores only the value in UK format. Any ":list" part is kept by setValue when it
				// handles a single value.
				mProperties.setEntry(mKey, NumberParser.asStringUK(intValue));
			}	
		}
	}
   
	/**
	 *	A class for viewing a list of integers as a radio button component.
	 */
	private static class IntegerRadioComponent extends ItemPropertyType.RadioComponent
	{
		/**
		 * Constructor to call the equivalent base class method.
		 * @param properties The ItemProperties instance.
		 * @param key The PropertyKey for the entry.
		 * @param options The list of options to be displayed.
		 */
		public IntegerRadioComponent(ItemProperties properties, PropertyKey key, List options)
		{
			// Radio choices write through IntegerListListener, the same path as the integer list
			// menu items.
			super(properties, key, options, new IntegerListListener(properties, key));
		}

		/**
		 * @see RadioComponent#getValue(ItemProperties, PropertyKey)
		 */
		public Object getValue(ItemProperties properties, PropertyKey key)
		{
			return IntegerPropertyType.getValue(properties, key);
		}
	}
}
