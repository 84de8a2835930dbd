package com.dranora.env.commands;

import com.dranora.gui.i18n.OVI18NTextField;
import com.dranora.ortho.env.lang.I18NString;

import java.awt.Toolkit;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JComponent;
import javax.swing.JTextField;

/**
 * Simple class that wraps a string argument to a command. All arguments must contain
 * some legal values; a string argument has a single value that holds the text.
 */
public class OVArgumentString extends OVArgument
{
    private static OVArgumentType ARGUMENT_TYPE = OVArgumentType.STRING_ARGUMENT;


    // The single value of this argument, updated as the text field is edited.
    private OVArgumentValue mValue = null;


    /**
     * Initialize the string argument without a label.
     *
     * @param key           what key needs to be called to run the action
     * @param toolTip       The tool tip to describe this argument
     * @param value         value to set the default display value to
     * @throws OVArgumentException an argument fails a range test
     */
    public OVArgumentString(String key, I18NString toolTip, String value) throws OVArgumentException
    {
        super(key, ARGUMENT_TYPE);
        // This one value object is later edited in place by the key adapter.
        mValue = new OVArgumentValue(OVArgumentValueKey.STRING, toolTip, value);
        // Legal values go in before setDisplayValue, which searches them by identity.
        setValues(new OVArgumentValue[]{ mValue });
        setDisplayValue(mValue);
    }

    /**
     * Initialize the string arguments with the given values, label, and description.
     *
     * @param key           What key this argument corresponds to.
     * @param label         A human readable label for this argument.
     * @param toolTip       The tool tip to describe this argument
     * @param value         value to set the default display value to
     * @throws OVArgumentException an argument fails a range test
     */
    public OVArgumentString(String key, I18NString label, I18NString toolTip, String value) throws OVArgumentException
    {
        super(key, label, ARGUMENT_TYPE);
        mValue = new OVArgumentValue(OVArgumentValueKey.STRING, toolTip, value);
        setValues(new OVArgumentValue[]{ mValue });
        setDisplayValue(mValue);
    }

    /**
     * Generate some controls for this argument, the message id is required
     * so the control knows what message to create.
     *
     * @param command Command that will control this argument
     */
    public JComponent makeGUIControls(OVCommand command)
    {
        // Starts from the display value, which is mValue unless setDisplayValue was called later.
        OVI18NTextField item = new OVI18NTextField(getDisplayValue().getValue().toString());
        item.addKeyListener(new StringFieldKeyAdapter(command, this));
        if (mValue.getToolTip() != null)
            item.setToolTipText(mValue.getToolTip());
        return item;
    }


    /**
     * Listens to a string field, and updates the command when the value changes,
     * you can specify what you would like the maximum length of the string to be.
     */
    protected static class StringFieldKeyAdapter extends KeyAdapter
    {
        private OVCommand mCommand;
        private OVArgument mArgument;
        private int mFieldLength = 0;

        /**
         * Initializes the adapter for use with the specified command and argument.
         *
         * @param cmd Command to execute when the value changes
         * @param arg Argument to update when the value changes
         */
        public StringFieldKeyAdapter(OVCommand cmd, OVArgument arg)
        {
            // Default limit of 40, so text of up to 39 characters is accepted.
            this(cmd, arg, 40);
        }

        /**
         * Initializes the adapter for use with the specified command, argument and a maximum
         * length.
         *
         * @param cmd Command to execute when the value changes
         * @param arg Argument to update when the value changes
         * @param size Maximum length of the value that can be changed
         */
        public StringFieldKeyAdapter(OVCommand cmd, OVArgument arg, int size)
        {
            mCommand = cmd;
            mArgument = arg;
            mFieldLength = size;
        }

        /**
         * Checking is done on key release, when the typed character is already in the field.
         */
        public void keyPressed(KeyEvent e)
        {
        }

        /**
         * Runs on every key release, even for keys that do not change the text, so the command
         * runs once per release.
         */
        public void keyReleased(KeyEvent e)
        {
            if (e.getSource() instanceof JTextField)
            {
                JTextField field = (JTextField)e.getSource();
                // Only text strictly shorter than the limit is accepted. With 40, a 39-character
                // text is kept, while a 40-character text is reset.
                if (field.getText().length() < mFieldLength)
                {
                    // The cast assumes the argument is an OVArgumentString, although the field is
                    // declared as OVArgument.
                    OVArgumentString argument = (OVArgumentString)mArgument;
                    // mValue is edited in place, so it stays both the only legal value and the
                    // display value, and no new identity check is needed.
                    argument.mValue.setValue(field.getText());
                    mCommand.executeCommand(field, mArgument, argument.mValue);
                }
                else
                {
                    OVArgumentString argument = (OVArgumentString)mArgument;
                    // Restores the last accepted text, sends that value again, then beeps.
                    field.setText(argument.getDisplayValue().getValue().toString());
                    mCommand.executeCommand(field, mArgument, argument.getDisplayValue());
                    Toolkit.getDefaultToolkit().beep();
                }
            }
            else throw new IllegalStateException("STRING_ARGUMENT should have generated a JTextField");
        }
    }
}
