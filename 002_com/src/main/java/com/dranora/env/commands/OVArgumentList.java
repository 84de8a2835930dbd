package com.dranora.env.commands;

import com.dranora.gui.i18n.OVI18NRadioButton;
import com.dranora.ortho.env.lang.I18NString;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Simple class that wraps a list argument to a command. All arguments must contain
 * some legal values for this we display a list of all possible values, and which
 * one is currently selected is med a radio selector.
 */
public class OVArgumentList extends OVArgument
{
    private static final OVArgumentType ARGUMENT_TYPE = OVArgumentType.LIST_ARGUMENT;


    /**
     * Initialize the list argument with the input values
     *
     * @param key           what key needs to be called to run the action
     * @param values        list values each with it's own key, that corresponds with
     * the value (like a drop down list).
     * @param defaultValue  the value to set this argument to by default
     * @throws OVArgumentException an argument fails a range test
     */
    public OVArgumentList(String key, OVArgumentValue[] values, OVArgumentValue defaultValue)
    throws OVArgumentException
    {
        super(key, ARGUMENT_TYPE);
        // Legal values go in first, because setDisplayValue checks defaultValue against them by
        // identity. defaultValue must be an element of this same array, or null.
        setValues(values);
        setDisplayValue(defaultValue);
    }

    /**
     * Initialize the list argument with the input values
     *
     * @param key           what key needs to be called to run the action
     * @param label         A human readable label for this argument
     * @param values        list values each with it's own key, that corresponds with
     * the value (like a drop down list).
     * @param defaultValue  the value to set this argument to by default
     * @throws OVArgumentException an argument fails a range test
     */
    public OVArgumentList(String key, I18NString label, OVArgumentValue[] values, OVArgumentValue defaultValue)
    throws OVArgumentException
    {
        super(key, label, ARGUMENT_TYPE);
        setValues(values);
        setDisplayValue(defaultValue);
    }

    /**
     * Generate some controls for this argument, the message id is required
     * so the control knows what message to create.
     *
     * @param command Command that will control this argument
     */
    public JComponent makeGUIControls(OVCommand command)
    {
        JPanel mainPanel = new JPanel();
        mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.Y_AXIS));

        // One group spans all rows, so only one button can be selected across the whole panel.
        ButtonGroup group = new ButtonGroup();
        int count = 0;
        // Buttons are laid out in rows of up to seven. For example, 16 values give rows of 7, 7
        // and 2.
        while (count < getLegalValues().length)
        {
            JPanel panel = new JPanel();
            panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));

            // On the last row, the steps after the final value add nothing.
            for (int i=0; i<7; i++)
            {
                if (count<getLegalValues().length)
                {
                    OVArgumentValue value = getLegalValues()[count];
                    OVI18NRadioButton item = new OVI18NRadioButton(value.getLabel());
                    if (value.getToolTip() != null)
                        item.setToolTipText(value.getToolTip());
                    // The label doubles as the action command and is mapped back by getValue. If
                    // two values share a label, both buttons resolve to the first.
                    item.setActionCommand(value.getLabel());
                    item.addActionListener(new CommandListener(command, this));
                    // Identity comparison, so only the exact display value object is preselected.
                    item.setSelected(value == getDisplayValue());
                    panel.add(item);
                    group.add(item);
                    count++;
                }
            }
            // The glue pushes each row's buttons to the left.
            panel.add(Box.createHorizontalGlue());
            mainPanel.add(panel);
        }
        return mainPanel;
    }

    /**
     * Returns the argument value that corresponds with the input string key.
     *
     * @param stringID String to search for.
     * @return the Argument that corresponds to the input string key.
     */
    public OVArgumentValue getValue(String stringID)
    {
        // Returns the first value whose label matches, or null when none does.
        OVArgumentValue foundValue = null;
        OVArgumentValue[] values = getLegalValues();
        for (int i=0; i<values.length; i++)
        {
            if (values[i].getLabel().equals(stringID))
            {
                foundValue = values[i];
                break;
            }
        }
        return foundValue;
    }


    private static class CommandListener implements ActionListener
    {
        private OVCommand mCommand;
        private OVArgumentList mArgument;

        public CommandListener(OVCommand cmd, OVArgumentList arg)
        {
            mCommand = cmd;
            mArgument = arg;
        }

        public void actionPerformed(ActionEvent e)
        {
            Object src = e.getSource();
            if (src instanceof OVI18NRadioButton)
            {
                OVI18NRadioButton selector = (OVI18NRadioButton)src;
                // The looked-up value is passed to the command; the display value of this argument
                // is not changed.
                mCommand.executeCommand((OVI18NRadioButton)src, mArgument, mArgument.getValue(selector.getActionCommand()));
            }
            else throw new IllegalStateException("LIST_ARGUMENT should have generated a RadioSelector");
        }
    }
}
