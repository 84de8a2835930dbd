package com.dranora.gui.dialogs;

import com.dranora.gui.OVColorFactory;
import com.dranora.gui.OVFontFactory;
import com.dranora.ortho.env.lang.OVResourceBundle;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.GregorianCalendar;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Input dialogs are used to ask the user for some information.
 */
class InputDialogs
{
    /** The resource bundle. */
    private static final OVResourceBundle mResBundle = OVResourceBundle.getBundle("com.dranora.gui.dialogs.ResBundle");
    
    /**
     * Request a dialog to the user with ok/cancel buttons.
     * 
     * @param parent The parent component to centre the dialog.
     * @param message The message to display to the user.
     * @param title The title of the dialog.
     * @param type The type of the dialog (defined in JOptionPane).
     * @param defaultString The value which should be in the textfield of the dialog
     * @return A string if the user pressed ok, otherwise null.
     */
	static String showTextOKCancel(Component parent, final String message,
			String title, int type, String defaultString)
	{
        // The cancel button uses the "Close" text. The result is the typed text on OK or Enter,
        // and null otherwise.
        return showTextCustom(parent, message, title, type, defaultString, mResBundle.getString("OK"), mResBundle.getString("Close"));
    }
    
    /**
     * Request a dialog to the user with ok/cancel buttons.
     * 
     * @param parent The parent component to centre the dialog.
     * @param message The message to display to the user.
     * @param title The title of the dialog.
     * @param type The type of the dialog (defined in JOptionPane).
     * @param defaultString The value which should be in the textfield of the dialog
     * @return A string if the user pressed ok, otherwise null.
     */
	static String showTextCustom(Component parent, final String message,
			String title, int type, String defaultString, String okText, String cancelText)
	{
        // The buttons are passed as components and wired by hand below. Index 0 is OK and index 1
        // is Cancel.
        final JButton okButton = new JButton(okText);
        okButton.setFont(OVFontFactory.STANDARD_BOLD_FONT.getFont());
        final JButton cancelButton = new JButton(cancelText);

        JButton[] options = new JButton[]{ okButton, cancelButton };

        // A null default shows as an empty field.
        if (defaultString == null) { defaultString = ""; }
        JTextField inputField = new JTextField(defaultString);
        
		// The message and the text field are stacked in the pane's message area.
		Object[] dialogComponents = new Object[]{ message, inputField };

        final JOptionPane pane = new JOptionPane(dialogComponents, type, JOptionPane.OK_CANCEL_OPTION, null, options);

        // The title is used as given; processTitle is not applied in this method.
        final JDialog dialog = pane.createDialog(parent, title);

        // Set the background
        pane.setBackground(OVColorFactory.getBackgroundColor());
        pane.updateUI();
        OVDialogFactory.setMiddleOfComponent(dialog);
        
        // Listen for when the two buttons are pressed
        okButton.addActionListener(new OKDialogAction(pane, dialog));
        cancelButton.addActionListener(new CancelDialogAction(pane, dialog));
        // Enter and Escape in the field act like the OK and Cancel buttons.
        inputField.addKeyListener(new DialogFieldKeyListener(pane, dialog));
        
        inputField.transferFocus();
        // The whole default text is selected, so typing replaces it.
        inputField.setSelectionStart(0);
        inputField.setSelectionEnd(inputField.getText().length());
        
        dialog.toFront();
        // The dialog is modal, so this call blocks until a button, a key or the window close hides
        // it.
        dialog.setVisible(true);
        dialog.dispose();

        // Get the value/index of the option which was pressed
        Object selectedValue = pane.getValue();
        
        // The Integer 0 comes from the OK button or from Enter, and 1 from Cancel or Escape.
        if (selectedValue instanceof Integer)
        {
        	int selectedValueInt = ((Integer)selectedValue).intValue();
        	if (selectedValueInt == JOptionPane.YES_OPTION)
            {
            		return inputField.getText();
            }
        }
        // A String value is matched against the OK option
        else if (selectedValue instanceof String)
        {
        	String selectedValueString = (String)selectedValue;
       		if (selectedValueString.equals(options[JOptionPane.YES_OPTION]))
            {
                    return inputField.getText();
            }       		
        }

        // Cancel, Escape and closing the window all return null.
        return null;// default to not accept
    }

    /**
     * Request a dialog to the user with ok/cancel buttons. These can be customised in text
     * but retain their index values.
     * 
     * @param parent The parent component to centre the dialog.
     * @param message The message to display to the user.
     * @param type The type of the dialog (defined in JOptionPane).
     * @param items The values to go into the combobox
     * @param defaultItem The default object of the items which should be selected
     * @return A string of the items selected, return null if user presses cancel button.
     */
    public static String showComboBoxOKCancel(Component parent, final String message, int type, String[] items, String defaultItem)
    {
	    // The title is passed as null, so processTitle supplies "Title_Input".
	    return showComboBoxCustom(parent, message, null, type, items, defaultItem, mResBundle.getString("OK"), mResBundle.getString("Close"));    	    	
    }

    /**
     * Request a dialog to the user with ok/cancel buttons. These can be customised in text
     * but retain their index values.
     * It is possible to set the title of the dialog box.
     * 
     * @param parent The parent component to centre the dialog.
     * @param message The message to display to the user.
     * @param title The title of the dialog.
     * @param type The type of the dialog (defined in JOptionPane).
     * @param items The values to go into the combobox
     * @param defaultItem The default object of the items which should be selected
     * @return A string of the items selected, return null if user presses cancel button.
     */
    static String showComboBoxCustom(Component parent, final String message, String title, int type, String[] items, String defaultItem,
                                     String okText, String cancelText)
    {
	    // A null or empty title becomes the "Title_Input" text.
	    title = processTitle(title, type);
	    
	    final JComboBox inputField = new JComboBox();
	    // If defaultItem matches no entry, the first item is selected. If it matches several, the
	    // last match wins. items must not be empty, because selecting index 0 in an empty combo
	    // box throws IllegalArgumentException.
	    int selected = 0 ;
	    for (int i=0;i<items.length;i++)
	    {
	    	inputField.addItem(items[i]);
	    	if (items[i].equals(defaultItem)) { selected = i; }
	    }
	    
	   inputField.setSelectedIndex(selected);
	    
	  
	    Object[] dialogComponents = { message, inputField };
	
	    JButton yesButton = new JButton(okText);
        yesButton.setFont(OVFontFactory.STANDARD_BOLD_FONT.getFont());
        JButton cancelButton = new JButton(cancelText);
	    JButton[] options = new JButton[]{ yesButton, cancelButton };
	
	    final JOptionPane pane = new JOptionPane(dialogComponents, type, JOptionPane.OK_CANCEL_OPTION, null, options);
	
	    final JDialog dialog = pane.createDialog(parent, title);

        // Set the background
        pane.setBackground(OVColorFactory.getBackgroundColor());
        pane.updateUI();
        OVDialogFactory.setMiddleOfComponent(dialog);
        
        // Listen for when the two buttons are pressed
        yesButton.addActionListener(new OKDialogAction(pane, dialog));
        cancelButton.addActionListener(new CancelDialogAction(pane, dialog));
        // Enter and Escape pressed while the combo box has focus close the dialog as OK or Cancel.
        inputField.addKeyListener(new DialogFieldKeyListener(pane, dialog));
        
        inputField.transferFocus();
        
        dialog.toFront();
	    dialog.setVisible(true);
	    dialog.dispose();
	
	    // Get the value/index of the option which was pressed
	    Object selectedValue = pane.getValue();
	    
        if (selectedValue instanceof Integer)
        {
        	int selectedValueInt = ((Integer)selectedValue).intValue();
        	// On OK the selected item's text is returned. Every other outcome falls through and
        	// returns null.
        	if (selectedValueInt == JOptionPane.YES_OPTION) { return inputField.getSelectedItem().toString(); }            
        }
 		
	    return null;// default to not accept
    }
    
    
    /**
     * Process the title of the dialog.
     * 
     * @param title The title of the dialog.
     * @param type The type of the dialog.
     * @return The processed dialog title.
     */
    private static String processTitle(String title, int type)
    {
	    if (title == null || title.length() == 0) { title = mResBundle.getString("Title_Input"); }
	    return title;    
    }
    
    /**
	 * Private class to handle when the OK button is pressed in the dialog
	 */
    private static class OKDialogAction implements ActionListener
    {
    	private JOptionPane mPane;
    	private JDialog mDialog;
    	
    	public OKDialogAction(JOptionPane pane, JDialog dialog)
    	{
    		mPane = pane;
    		mDialog = dialog;
    	}
    	/**
		 * The action to be done when the button is actioned on 
		 * @param e
		 */
		public void actionPerformed(ActionEvent e)
		{
	        // 0 is the index of the OK button and equals YES_OPTION, which the callers test for.
	        mPane.setValue(0);
	        mDialog.setVisible(false);
		}
    }
    
    /**
	 * Private class to handle when the Cancel button is pressed in the dialog
	 */
    private static class CancelDialogAction implements ActionListener
    {
    	private JOptionPane mPane;
    	private JDialog mDialog;
    	
    	public CancelDialogAction(JOptionPane pane, JDialog dialog)
    	{
    		mPane = pane;
    		mDialog = dialog;
    	}
		
		/**
		 * The action to be done when the button is actioned on 
		 * @param e
		 */
		public void actionPerformed(ActionEvent e)
		{
	        // 1 is the index of the Cancel button, so callers treat it as a refusal.
	        mPane.setValue(1);
	        mDialog.setVisible(false);
		}
    }
    
    /**
     * Create a panel to display this class.
     * 
     * @return The panel
     */
    static JPanel createExamplePanel()
    {
        JPanel dialogsPanel = new JPanel();
        dialogsPanel.setBorder(BorderFactory.createTitledBorder("Input"));
        
        JButton okCancelButton = new JButton("OK/Cancel");
        okCancelButton.addActionListener(new ActionListener()
        {
        	 public void actionPerformed(ActionEvent e)
             {
                String input = showTextOKCancel((JButton)e.getSource(), "What java version do you use?", "OK/CANCEL Input", JOptionPane.ERROR_MESSAGE, System.getProperty("java.version"));
                System.out.println("Input: OK/Cancel set to <" + input + ">");
             }
        });
        dialogsPanel.add(okCancelButton);
        
        JButton customButton = new JButton("Custom");
        customButton.addActionListener(new ActionListener()
        {
        	 public void actionPerformed(ActionEvent e)
             {
                String input = showTextCustom((JButton)e.getSource(), "Enter your name?", "CUSTOM Input", JOptionPane.ERROR_MESSAGE, System.getProperty("user.name"), "Accept", "Decline");
                System.out.println("Input: Custom set to <" + input + ">");
             }
        });
        dialogsPanel.add(customButton);
        
        JButton comboOKCancelButton = new JButton("Combo OK/Cancel");
        comboOKCancelButton.addActionListener(new ActionListener()
        {
        	 public void actionPerformed(ActionEvent e)
             {
        		 String[] daysofWeek = new String[] {"Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday"};
        		 
        		 // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday). Subtracting 1 gives an array
        		 // index 0..6; for example, Tuesday is 3, giving index 2.
        		 int dayofWeek = new GregorianCalendar().get(GregorianCalendar.DAY_OF_WEEK) - 1;
                String state = showComboBoxOKCancel((JButton)e.getSource(), "What day is it?", JOptionPane.WARNING_MESSAGE, daysofWeek, daysofWeek[dayofWeek]);
                System.out.println("Input: Combo OK/Cancel set to <" + state + ">");
             }
        });
        dialogsPanel.add(comboOKCancelButton);
        
        JButton comboCustomButton = new JButton("Combo Custom");
        comboCustomButton.addActionListener(new ActionListener()
        {
        	 public void actionPerformed(ActionEvent e)
             {
                // The empty default matches no fruit, so "Apple" at index 0 is preselected.
                String state = showComboBoxCustom((JButton)e.getSource(), "Do you want any fruit?", "COMBOBOX Input", JOptionPane.INFORMATION_MESSAGE, new String[] {"Apple", "Banana", "Grapes", "Orange", "Pear"},  "", "Accept", "Decline");
                System.out.println("Input: Combo Custom set to <" + state + ">");
             }
        });
        dialogsPanel.add(comboCustomButton);
        
        return dialogsPanel;
    }
}
