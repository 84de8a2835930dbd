package com.dranora.env.commands;

import com.dranora.gui.i18n.OVI18NButton;
import com.dranora.ortho.env.lang.I18NString;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;

/**
 * Simple class that wraps a action argument to a command. All arguments must contain
 * some legal values; an action argument has a single value holding the button label,
 * which is also its display value.
 */
public class OVArgumentAction extends OVArgument
{
    /**
     * Action arguments use the string argument type.
     */
    private static final OVArgumentType ARGUMENT_TYPE = OVArgumentType.STRING_ARGUMENT;


    // The single value of this argument, used to build the button.
    protected OVArgumentValue mValue = null;



    /**
     * Initialize the action argument without a label.
     *
     * @param key       what key needs to be called to run the action
     * @param toolTip   The tool tip to describe this argument
     * @param label     the text shown on the button
     * @throws OVArgumentException an argument fails a range test
     */
    public OVArgumentAction(String key, I18NString toolTip, I18NString label) throws OVArgumentException
    {
        super(key, ARGUMENT_TYPE);
        // label.toString() is read once here, so a null label throws NullPointerException. The
        // button text is fixed at this point.
        mValue = new OVArgumentValue(OVArgumentValueKey.ACTION, toolTip, label.toString());
        // Legal values must be set first, because setDisplayValue looks the value up among them by
        // identity. The single value is both the only legal value and the display value.
        setValues(new OVArgumentValue[]{ mValue});
        setDisplayValue(mValue);
    }

    /**
     * Initialize the action argument with a label.
     *
     * @param key         what key needs to be called to run the action
     * @param label       A human readable label for this argument
     * @param toolTip     The tool tip to describe this argument
     * @param buttonLabel the text shown on the button
     * @throws OVArgumentException an argument fails a range test
     */
    public OVArgumentAction(String key, I18NString label, I18NString toolTip, I18NString buttonLabel)
    throws OVArgumentException
    {
        super(key, label, ARGUMENT_TYPE);
        mValue = new OVArgumentValue(OVArgumentValueKey.ACTION, toolTip, buttonLabel.toString());
        setValues(new OVArgumentValue[]{ mValue});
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
        // The button text is the string stored in mValue by the constructor.
        OVI18NButton btn = new OVI18NButton(mValue.getValue().toString());
        // Keeps the width the button asks for but fixes the height at 20 pixels.
        btn.setPreferredSize(new Dimension(btn.getPreferredSize().width, 20));
        if (mValue.getToolTip() != null)
            btn.setToolTipText(mValue.getToolTip());
        btn.addActionListener(new CommandListener(command, this));
        // The enabled state is copied once, when the control is built.
        btn.setEnabled(command.isEnabled());
        return btn;
    }


    /**
     * Sends the argument's display value, not the button text, to the command.
     */
    private static class CommandListener
    implements
        ActionListener
    {
        private OVCommand mCommand;
        private OVArgumentAction mArgument;

        public CommandListener(OVCommand cmd, OVArgumentAction arg)
        {
            mCommand = cmd;
            mArgument = arg;
        }

        public void actionPerformed(ActionEvent e)
        {
            Object src = e.getSource();
            // Any JComponent source is accepted; the button built above is one. Any other source
            // throws.
            if (src instanceof JComponent)
            {
                mCommand.executeCommand((JComponent)src, mArgument, mArgument.getDisplayValue());
            }
            else throw new IllegalStateException("ACTION_ARGUMENT should have generated a JComponent");
        }
    }
}
