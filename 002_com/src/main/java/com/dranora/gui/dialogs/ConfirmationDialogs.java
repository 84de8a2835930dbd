package com.dranora.gui.dialogs;

import com.dranora.gui.OVColorFactory;
import com.dranora.gui.OVFontFactory;
import com.dranora.ortho.env.lang.OVResourceBundle;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Confirmation dialogs are used to ask the user to confirm or provide an answer to the question asked.
 */
class ConfirmationDialogs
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
     * @return A boolean, true for ok, false for not ok.
     */
	static boolean showOKCancel(Component parent, String message, String title, int type)
	{
        // Each button's index is returned, and OK sits at index 0, which equals
        // JOptionPane.YES_OPTION. So OK gives true, while Cancel (1) and closing the window (-1)
        // give false.
        String[] options = new String[] { mResBundle.getString("OK"), mResBundle.getString("Cancel") };
		return showCustom(parent, message, title, options, type) == JOptionPane.YES_OPTION;
	}



    /**
     * Request a dialog to the user with yes/no buttons.
     *
     * @param parent The parent component to centre the dialog.
     * @param message The message to display to the user.
     * @param title The title of the dialog.
     * @param type The type of the dialog (defined in JOptionPane).
     * @return A boolean, true for yes, false for no.
     */
	static boolean showYesNo(Component parent, String message, String title, int type)
	{
        String[] options = new String[] { mResBundle.getString("Yes"), mResBundle.getString("No") };
		// Yes sits at index 0 (YES_OPTION), so only Yes gives true. No and closing the window give
		// false.
		return showCustom(parent, message, title, options, type) == JOptionPane.YES_OPTION;
	}


    /**
     * Request a dialog to the user with yes/no/all buttons.
     *
     * @param parent The parent component to centre the dialog.
     * @param message The message to display to the user.
     * @param title The title of the dialog.
     * @param type The type of the dialog (defined in JOptionPane).
     * @return The integered value of the option chosen.
     */
	static int showYesNoAll(Component parent, String message, String title, int type)
	{
        // The result is the button index: 0 Yes, 1 Yes_All, 2 No, 3 No_All. It is -1 if the window
        // is closed without pressing a button.
        String[] options = new String[] { mResBundle.getString("Yes"), mResBundle.getString("Yes_All"), mResBundle.getString("No"), mResBundle.getString("No_All") };
		return showCustom(parent, message, title, options, type);
	}



    /**
     * Request a dialog to the user with custom buttons.
     *
     * @param parent The parent component to centre the dialog.
     * @param message The message to display to the user.
     * @param title The title of the dialog.
     * @param type The type of the dialog (defined in JOptionPane).
     * @param options An array of strings showing the option on each button.
     * @return The integered value of the option chosen, or -1 if none was chosen.
     */
    static int showCustom(Component parent, final String message, String title, String[] options, final int type)
    {
	    // A null title is filled in only for error, warning and question types. Other types keep a
	    // null title.
	    title = processTitle(title, type);
    	
        int returnValue = -1;

        JButton[] buttonOptions = new JButton[options.length];
        for(int i=0; i<options.length; i++) {
	        buttonOptions[i] = new JButton(options[i]);
            // Index 0 is the button that callers compare against YES_OPTION, so it is made bold as
            // the main choice.
            if (i == JOptionPane.YES_OPTION) { buttonOptions[i].setFont(OVFontFactory.STANDARD_BOLD_FONT.getFont()); }
        }

        // The options are passed as components, so the pane attaches no listeners of its own. The
        // option type does not decide which buttons appear; the listeners added below set the
        // value and hide the dialog.
        final JOptionPane pane = new JOptionPane(message, type, JOptionPane.YES_NO_OPTION, null, buttonOptions);
        
        // Set the background
        pane.setBackground(OVColorFactory.getBackgroundColor());
        pane.updateUI();

        // The dialog must exist before the listeners are built, because each listener hides it.
        final JDialog dialog = pane.createDialog(parent, title);

        for(int i=0; i<buttonOptions.length; i++) {
            // Each listener stores its own index i. The value returned therefore equals the
            // button's position in options.
            buttonOptions[i].addActionListener(new ConfirmDialogActionListener(i, pane, dialog));
        }

        OVDialogFactory.setMiddleOfComponent(dialog);
        dialog.toFront();
        // createDialog gives a modal dialog, so this call blocks until a listener or the window
        // close hides it. The value is only read after that.
        dialog.setVisible(true);
        dialog.dispose();

        Object selectedValue = pane.getValue();
        // The value is UNINITIALIZED_VALUE if nothing set it, and null if the window was closed.
        // Both map to -1. The buttons only ever store Integer values, so the cast holds.
        if(selectedValue != null && selectedValue != JOptionPane.UNINITIALIZED_VALUE)
            returnValue = ((Integer)selectedValue).intValue();

        return returnValue;
    }

    /**
     * Process the title of the dialog.
     *
     * @param title The title of the dialog.
     * @param type The type of the dialog.
     * @return The processed dialog title.
     */
    static String processTitle(String title, int type)
    {
	    if (title == null)
	    {
		    // INFORMATION_MESSAGE and PLAIN_MESSAGE have no case here, so a null title stays null.
		    switch (type)
		    {
		        case JOptionPane.ERROR_MESSAGE:	    title = mResBundle.getString("Title_Error");
		        								break;
		        case JOptionPane.WARNING_MESSAGE:	title = mResBundle.getString("Title_Warning");
		        									break;
                case JOptionPane.QUESTION_MESSAGE:  title = mResBundle.getString("Title_Question");
                                                    break;
		    }
	    }
	    
	    return title;    
    }
    
    /**
     *  An action listener for the buttons on the confirmation dialog.
     */
    private static class ConfirmDialogActionListener implements ActionListener
    {
        /** The option. */
        private Object mOption;
        /** The pane. */
        private JOptionPane mPane;
        /** The dialog. */
        private JDialog mDialog;
        
        /**
         * Constructor
         * 
         * @param option
         * @param pane
         * @param dialog
         */
        public ConfirmDialogActionListener(int option, JOptionPane pane, JDialog dialog)
        {
            // The int is boxed to Integer, which is the type showCustom casts the pane value to.
            mOption = option;
            mPane = pane;
            mDialog = dialog;
        }

        public void actionPerformed(ActionEvent e)
        {
            // The value is set before the dialog is hidden, so the blocked setVisible(true) caller
            // sees it once it returns.
            mPane.setValue(mOption);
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
        // These demo buttons open each kind of dialog and print the result to standard output.
        JPanel dialogsPanel = new JPanel();
        dialogsPanel.setBorder(BorderFactory.createTitledBorder("Confirmation"));

        JButton okCancelButton = new JButton("OK/Cancel");
        okCancelButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                boolean state = showOKCancel((JButton)e.getSource(), "Is this ok?", "OK/CANCEL Confirmation", JOptionPane.QUESTION_MESSAGE);
                System.out.println("Confirmation: OK/Cancel set to <" + state + ">");
            }
        });
        dialogsPanel.add(okCancelButton);

        JButton yesNoButton = new JButton("Yes/No");
        yesNoButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                boolean state = showYesNo((JButton)e.getSource(), "Is this dialog displayed?", "YES/NO Confirmation", JOptionPane.QUESTION_MESSAGE);
                System.out.println("Confirmation: Yes/No set to <" + state + ">");
            }
        });
        dialogsPanel.add(yesNoButton);

        JButton yesNoAllButton = new JButton("Yes/No/All");
        yesNoAllButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                int state = showYesNoAll((JButton)e.getSource(), "When are you off over christmas?", "YES/NO/ALL Confirmation", JOptionPane.QUESTION_MESSAGE);
                System.out.println("Confirmation: Yes/No/All set to <" + state + ">");
            }
        });
        dialogsPanel.add(yesNoAllButton);

        JButton customButton = new JButton("Custom");
        customButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                int state = showCustom((JButton)e.getSource(), "Which developer?", "Custom Confirmation", new String[] { "Alex", "Blake", "Casey", "Drew", "Emery" }, JOptionPane.QUESTION_MESSAGE);
                System.out.println("Confirmation: Custom set to <" + state + ">");
            }
        });
        dialogsPanel.add(customButton);

        return dialogsPanel;
    }
}
