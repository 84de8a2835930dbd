package com.dranora.env.commands;

import com.dranora.ortho.env.lang.I18NString;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JComponent;

/**
 * Simple class that wraps a boolean argument to a command. All arguments must contain
 * some legal values. For example a boolean argument's legal values would be true and
 * false.
 * <br><br>
 * A boolean is commonly used to display a checkbox to the user to select
 */
public class OVArgumentBoolean extends OVArgument
{
    private static final OVArgumentType ARGUMENT_TYPE = OVArgumentType.BOOLEAN_ARGUMENT;


    // The currently selected value, either the true or the false value.
    protected OVArgumentValue mValue = null;

    /**
     * Both values are created fresh in setValues and are compared by identity in the checkbox
     * code.
     */
    private OVArgumentValue mTrueValue = null;
    private OVArgumentValue mFalseValue = null;


    /**
     * Initialize to Boolean.TRUE and Boolean.FALSE for the two values.
     *
     * @param key           what key needs to be called to run the action
     * @param toolTip       The tool tip to describe this argument
     * @param defaultValue  Initial value.  True to default to true, and false to default to false.
     * @throws OVArgumentException an argument fails a range test
     */
    public OVArgumentBoolean(String key, I18NString toolTip, boolean defaultValue)
    throws OVArgumentException
    {
        // Boolean.TRUE and Boolean.FALSE are wrapped in new argument values, so they never match
        // values taken from another argument.
        this(key, toolTip, Boolean.TRUE, Boolean.FALSE, defaultValue);
    }

    /**
     * Initialize the boolean argument to the input legal values, and a key.
     *
     * @param key           what key needs to be called to run the action
     * @param trueValue     Value to use for this true string for this argument.
     * @param falseValue    Value to use for this false string for this argument.
     * @param toolTip       The tool tip to describe this argument
     * @param defaultValue  Initial value.  True to default to true, and false to default to false.
     * @throws OVArgumentException an argument fails a range test
     */
    public OVArgumentBoolean(String key, I18NString toolTip, Object trueValue, Object falseValue, boolean defaultValue)
    throws OVArgumentException
    {
        super(key, ARGUMENT_TYPE);
        setValues(toolTip, trueValue, falseValue, defaultValue);
    }

    /**
     * Initialize to Boolean.TRUE and Boolean.FALSE for the two possible values, along with
     * a key and human readable label.
     *
     * @param key           what key needs to be called to run the action
     * @param label         A human readable label for this argument
     * @param toolTip       The tool tip to describe this argument
     * @param defaultValue  Initial value.  True to default to true, and false to default to false.
     * @throws OVArgumentException an argument fails a range test
     */
    public OVArgumentBoolean(String key, I18NString label, I18NString toolTip, boolean defaultValue)
    throws OVArgumentException
    {
        this(key, label, toolTip, Boolean.TRUE, Boolean.FALSE, defaultValue);
    }

    /**
     * Initialize boolean argument with a key, label, tool tip and display values
     *
     * @param key           what key needs to be called to run the action
     * @param label         A human readable label for this argument
     * @param trueValue     Value to use for this true string for this argument.
     * @param falseValue    Value to use for this false string for this argument.
     * @param toolTip       The tool tip to describe this argument
     * @param defaultValue  Initial value.  True to default to true, and false to default to false.
     * @throws OVArgumentException an argument fails a range test
     */
    public OVArgumentBoolean(String key, I18NString label, I18NString toolTip, Object trueValue, Object falseValue,
                             boolean defaultValue) throws OVArgumentException
    {
        super(key, label, ARGUMENT_TYPE);
        setValues(toolTip, trueValue, falseValue, defaultValue);
    }

    /**
     * Generate some controls for this argument, the message id is required
     * so the control knows what message to create.
     *
     * @param command Command that will control this argument
     */
    public JComponent makeGUIControls(OVCommand command)
    {
        // The checkbox text is the label of whichever value is current when the control is built.
        JCheckBox btn = new JCheckBox(mValue.getLabel());
        if (mValue.getToolTip() != null)
            btn.setToolTipText(mValue.getToolTip());
        // The box starts ticked only when the display value is this exact true object.
        boolean selected = (getDisplayValue() == mTrueValue);
        btn.setSelected(selected);
        btn.addActionListener(new CommandListener(command, this));
        return btn;
    }

    /**
     * Quick function to get the true object, is more convenient than calling the base class and
     * having to cast it.
     */
    public OVArgumentValue getTrueValue()
    {
        return mTrueValue;
    }
    /**
     * Quick function to get the false object, is more convenient than calling the base class and
     * having to cast it.
     */
    public OVArgumentValue getFalseValue()
    {
        return mFalseValue;
    }


    /**
     * Sets the input values as the possible values, and the display value according to defaultValue.
     */
    private void setValues(I18NString toolTip, Object trueValue, Object falseValue, boolean defaultValue)
    throws OVArgumentException
    {
        // Both values share the same tool tip.
        mTrueValue = new OVArgumentValue(OVArgumentValueKey.BOOLEAN, toolTip, trueValue);
        mFalseValue = new OVArgumentValue(OVArgumentValueKey.BOOLEAN, toolTip, falseValue);
        if (defaultValue)
            mValue = mTrueValue;
        else mValue = mFalseValue;
        // Legal values go in before setDisplayValue, which searches them by identity; the default
        // is always one of the two, so the search succeeds.
        setValues(new OVArgumentValue[]{ mTrueValue, mFalseValue });
        setDisplayValue(mValue);
    }


    private static class CommandListener
    implements
        ActionListener
    {
        private OVCommand mCommand;
        private OVArgumentBoolean mArgument;

        public CommandListener(OVCommand cmd, OVArgumentBoolean arg)
        {
            mCommand = cmd;
            mArgument = arg;
        }

        public void actionPerformed(ActionEvent e)
        {
            Object src = e.getSource();
            // Only a JCheckBox source is accepted; anything else throws IllegalStateException.
            if (src instanceof JCheckBox)
            {
                JCheckBox checkbox = (JCheckBox)src;
                // mValue follows the box state, and that value goes straight to the command. The
                // base display value is not changed here.
                if (checkbox.isSelected())
                     mArgument.mValue = mArgument.mTrueValue;
                else mArgument.mValue = mArgument.mFalseValue;
                mCommand.executeCommand(checkbox, mArgument, mArgument.mValue);
            }
            else throw new IllegalStateException("BOOLEAN_ARGUMENT should have generated a JCheckBox");
        }
    }
}
