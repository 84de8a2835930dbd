/*
 * Wraps a JOptionPane around components and option buttons supplied by the caller, builds its
 * modal dialog once, and reports which button closed it. Each constructor goes through init, which
 * creates the pane, the dialog and one shared key listener, and then centers the dialog. The
 * constructor that takes String labels then attaches listeners that store each button's index as
 * the pane value and hide the dialog. Callers show the dialog with setVisible(true), which blocks
 * until the dialog is hidden, and then read hitButton or hitOKButton. A static method builds a
 * demonstration panel that exercises all three constructors.
 */
package com.dranora.gui.dialogs;

import com.dranora.gui.OVColorFactory;
import com.dranora.gui.OVFontFactory;
import com.dranora.ortho.env.lang.OVResourceBundle;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

public class OVCustomDialog {

    /**
     * Supplies the localized labels for the default two-button layout, looked up by the keys "OK"
     * and "Cancel".
     */
    private static final OVResourceBundle mResBundle = OVResourceBundle.getBundle("com.dranora.gui.dialogs.ResBundle");
    
    /**
     * Created once by init and kept for the object's life; getDialog and getOptionPane hand out
     * these same instances.
     */
    private JOptionPane mOptionPane;
    private JDialog mDialog;
    /**
     * One listener tied to this pane and dialog, shared by every component passed to
     * addKeyListenerTo, so removeKeyListenerFrom can detach exactly that instance.
     */
    private KeyListener mKeyListener;
    
    /**
     * Default layout: OK at index 0 and Cancel at index 1, so hitOKButton is true only after OK is
     * pressed.
     */
    public OVCustomDialog(Component parent, String title, JComponent[] components, int type) {
        this(parent, title, components, type, new String[]{mResBundle.getString("OK"), mResBundle.getString("Cancel")});
    }
    
    public OVCustomDialog(Component parent, String title, JComponent[] components, int type, String[] options) {
        // Option i becomes button i, and that index is what hitButton later returns; for example,
        // with options {"0","1","2","3"}, pressing "2" gives 2.
        JButton[] buttonOptions = new JButton[options.length];
        for (int i=0; i<options.length; i++) {
            buttonOptions[i] = new JButton(options[i]);
            // Only the first option is drawn bold, marking index 0, the one hitOKButton treats as
            // OK.
            if (i == 0) {
                buttonOptions[i].setFont(OVFontFactory.STANDARD_BOLD_FONT.getFont());
            }
        }
        init(parent, title, components, type, buttonOptions);
        // Listeners are added only after init because they capture the pane and dialog that init
        // creates; before init both fields are still null.
        for (int i=0; i<buttonOptions.length; i++) {
            buttonOptions[i].addActionListener(new CustomDialogActionListener(i, mOptionPane, mDialog));
        }
    }
    
    /**
     * The buttons are used as given and get no listener here. The caller must attach listeners
     * that set an Integer index as the pane value and hide the dialog, as ButtonAction does;
     * nothing in this class records a choice for them.
     */
    public OVCustomDialog(Component parent, String title, JComponent[] components, int type, JButton[] buttonOptions) {
        init(parent, title, components, type, buttonOptions);
    }
    
    private void init(Component parent, String title, JComponent[] components, int type, JButton[] buttonOptions) {
        // When the options array is non-null, JOptionPane lays out these buttons instead of those
        // implied by OK_CANCEL_OPTION; the null icon leaves the icon to the message type.
        mOptionPane = new JOptionPane(components, type, JOptionPane.OK_CANCEL_OPTION, null, buttonOptions);
        mOptionPane.setBackground(OVColorFactory.getBackgroundColor());
        mOptionPane.updateUI();
        // The dialog is built once here and reused on every show; it is modal, so setVisible(true)
        // blocks the caller until something hides it.
        mDialog = mOptionPane.createDialog(parent, title);
        mKeyListener = new DialogFieldKeyListener(mOptionPane, mDialog);
        // Centers the dialog through the factory's single-argument positioning helper before it is
        // first shown.
        OVDialogFactory.setMiddleOfComponent(mDialog);
    }
    
    public JDialog getDialog() {
        return mDialog;
    }
    
    public JOptionPane getOptionPane() {
        return mOptionPane;
    }
    
    public void setVisible(boolean visible) {
        // toFront runs before showing so a reopened dialog is raised. Because the dialog is modal,
        // setVisible(true) returns only after a button listener or closing hides it.
        if (visible) 
            getDialog().toFront();
        getDialog().setVisible(visible);
    }
    
    public void pack() {
        getDialog().pack();
    }
    
    public int hitButton() {
        // Reads the pane value that the button listeners set, an Integer index such as 1 after
        // Cancel in the default layout. A null value or UNINITIALIZED_VALUE means no option
        // recorded a choice and yields -1. Values set by custom buttons must be Integers for the
        // cast to hold.
        int returnValue = -1;
        Object selectedValue = getOptionPane().getValue();
        if(selectedValue != null && selectedValue != JOptionPane.UNINITIALIZED_VALUE) 
            returnValue = ((Integer)selectedValue).intValue();
        return returnValue;
    }
    
    public boolean hitOKButton() {
        // True only for index 0, so -1 and every other index count as not OK.
        return hitButton()==0;
    }
    
    /**
     * Stores one fixed index in the pane and hides the dialog; the String-label constructor adds
     * one instance per button.
     */
    private static class CustomDialogActionListener implements ActionListener {
        private Object mOption;
        private JOptionPane mPane;
        private JDialog mDialog;
        
        public CustomDialogActionListener(int option, JOptionPane pane, JDialog dialog) {
            // Boxed once, so each click sets the same Integer that hitButton unboxes.
            mOption = Integer.valueOf(option);
            mPane = pane;
            mDialog = dialog;
        }
        
        public void actionPerformed(ActionEvent e) {
            mPane.setValue(mOption);
            mDialog.setVisible(false);
        }
    }
    
    public void addKeyListenerTo(JComponent component) {
        component.addKeyListener(mKeyListener);
    }
    
    public void removeKeyListenerFrom(JComponent component) {
        component.removeKeyListener(mKeyListener);
    }

    /**
     * Builds a panel of three demonstration buttons, one per constructor. Each press creates a
     * fresh dialog with a text field, a check box and a radio button, using the pressed button as
     * parent. It then prints the chosen index and the field states to standard output.
     */
    static JPanel createExamplePanel() {
        JPanel dialogsPanel = new JPanel();
        dialogsPanel.setBorder(BorderFactory.createTitledBorder("Custom"));
    
        JButton okCancelButton = new JButton("Custom OK/Cancel");
        okCancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                JComponent[] components = new JComponent[3];
                components[0] = new JTextField("TextField");
                components[1] = new JCheckBox("CheckBox");
                components[2] = new JRadioButton("RadioButton");
                OVCustomDialog dialog = new OVCustomDialog((JButton)e.getSource(), "CUSTOM", components, JOptionPane.WARNING_MESSAGE);
                for (int i=0; i<components.length; i++)
                    dialog.addKeyListenerTo(components[i]);
                dialog.setVisible(true);
                // Only index 0 (OK) prints the field values; Cancel or closing prints <null>.
                if (dialog.hitOKButton()) {
                    System.out.println("Custom: OK/Cancel set to <"
                    + ((JTextField)components[0]).getText() + ","
                    + ((JCheckBox)components[1]).isSelected() + ","
                    + ((JRadioButton)components[2]).isSelected() + ">");
                } else
                    System.out.println("Custom: OK/Cancel set to <null>");
            }
        });
        dialogsPanel.add(okCancelButton);
        
        JButton customStrings = new JButton("Custom Strings");
        customStrings.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                JComponent[] components = new JComponent[3];
                components[0] = new JTextField("TextField");
                components[1] = new JCheckBox("CheckBox");
                components[2] = new JRadioButton("RadioButton");
                OVCustomDialog dialog = new OVCustomDialog((JButton)e.getSource(), "CUSTOM", components, JOptionPane.WARNING_MESSAGE,
                    new String[]{"0","1","2","3"});
                for (int i=0; i<components.length; i++)
                    dialog.addKeyListenerTo(components[i]);
                dialog.setVisible(true);
                int element = dialog.hitButton();
                // Any recorded index, 0 to 3 here, prints the values; -1 means no button recorded
                // a choice.
                if (element > -1) {
                    System.out.println("Custom: Strings " + element + " set to <"
                    + ((JTextField)components[0]).getText() + ","
                    + ((JCheckBox)components[1]).isSelected() + ","
                    + ((JRadioButton)components[2]).isSelected() + ">");
                } else
                    System.out.println("Custom: Strings set to <null>");
            }
        });
        dialogsPanel.add(customStrings);
        
        JButton customButtons = new JButton("Custom Buttons");
        customButtons.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                JButton[] buttons = new JButton[3];
                buttons[0] = new JButton("zero");
                buttons[1] = new JButton("one");
                buttons[2] = new JButton("two");
                buttons[0].setFont(OVFontFactory.STANDARD_BOLD_FONT.getFont());
                JComponent[] components = new JComponent[3];
                components[0] = new JTextField("TextField");
                components[1] = new JCheckBox("CheckBox");
                components[2] = new JRadioButton("RadioButton");
                OVCustomDialog dialog = new OVCustomDialog((JButton)e.getSource(), "CUSTOM", components, JOptionPane.WARNING_MESSAGE, buttons);
                // These buttons came through the JButton[] constructor, which attaches nothing, so
                // each gets a ButtonAction that records its index.
                for (int i=0; i<buttons.length; i++)
                    buttons[i].addActionListener(new ButtonAction(dialog, i));
                for (int i=0; i<components.length; i++)
                    dialog.addKeyListenerTo(components[i]);
                dialog.setVisible(true);
                int element = dialog.hitButton();
                if (element > -1) {
                    System.out.println("Custom: Buttons " + element + " set to <"
                    + ((JTextField)components[0]).getText() + ","
                    + ((JCheckBox)components[1]).isSelected() + ","
                    + ((JRadioButton)components[2]).isSelected() + ">");
                } else
                    System.out.println("Custom: Strings set to <null>");
            }
        });
        dialogsPanel.add(customButtons);
        return dialogsPanel;
    }
    
    /**
     * Caller-side counterpart of CustomDialogActionListener for dialogs built from ready-made
     * buttons. It writes the index through the wrapper's pane and hides the dialog through the
     * wrapper's setVisible.
     */
    private static class ButtonAction implements ActionListener {
        private OVCustomDialog mDialog;
        private int mPosition;
        public ButtonAction(OVCustomDialog dialog, int position) {
            mDialog = dialog;
            mPosition = position;
        }
        public void actionPerformed(ActionEvent evt) {
            mDialog.getOptionPane().setValue(Integer.valueOf(mPosition));
            mDialog.setVisible(false);
        }
    }
}
