/*
 * Models a two-state push button argument: it holds an unselected and a selected value and tracks
 * which one is current through an index. It builds a button whose listener flips that index and
 * then runs the owning command with the new value. The constructors store the two values in a
 * fixed order, and getDisplayValue reads the current one by index.
 */
package com.dranora.env.commands;

import com.dranora.gui.i18n.OVI18NButton;
import com.dranora.ortho.env.lang.I18NString;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;

public class OVArgumentToggleAction extends OVArgument {
    private static final OVArgumentType ARGUMENT_TYPE = OVArgumentType.STRING_ARGUMENT;
    /**
     * 0 means unselected and 1 means selected; setSelected only ever stores these two, so it
     * always indexes the two-entry value array.
     */
    protected int mSelectedIndex = 0;

    public OVArgumentToggleAction(String key,
            I18NString toolTip,
            I18NString buttonLabel,
            I18NString selectedToolTip,
            I18NString selectedButtonLabel)
            throws OVArgumentException {
        super(key, ARGUMENT_TYPE);
        OVArgumentValue unSelectedValue = new OVArgumentValue(
                OVArgumentValueKey.ACTION, toolTip,
                buttonLabel.toString());
        OVArgumentValue selectedValue = new OVArgumentValue(
                OVArgumentValueKey.ACTION, selectedToolTip,
                selectedButtonLabel.toString());
        // Order matters: index 0 is the unselected value and index 1 the selected one, matching
        // mSelectedIndex.
        setValues(new OVArgumentValue[] {
                unSelectedValue, selectedValue });
        setDisplayValue(unSelectedValue);
    }

    public OVArgumentToggleAction(String key,
            I18NString label,
            I18NString toolTip,
            I18NString buttonLabel,
            I18NString selectedToolTip,
            I18NString selectedButtonLabel)
            throws OVArgumentException {
        super(key, label, ARGUMENT_TYPE);
        OVArgumentValue unSelectedValue = new OVArgumentValue(
                OVArgumentValueKey.ACTION, toolTip,
                buttonLabel.toString());
        OVArgumentValue selectedValue = new OVArgumentValue(
                OVArgumentValueKey.ACTION, selectedToolTip,
                selectedButtonLabel.toString());
        setValues(new OVArgumentValue[] {
                unSelectedValue, selectedValue });
        setDisplayValue(unSelectedValue);
    }

    public void setSelected(boolean selected) {
        mSelectedIndex = selected ? 1 : 0;
    }

    public boolean isSelected() {
        return (mSelectedIndex == 1);
    }

    public OVArgumentValue getDisplayValue() {
        // Looks up by the current index; for example, after setSelected(true) this returns entry
        // 1, the selected label and tooltip.
        return getLegalValues()[mSelectedIndex];
    }

    public JComponent makeGUIControls(OVCommand command) {
        OVArgumentValue value = getDisplayValue();
        OVI18NButton btn = new OVI18NButton(value.getValue().toString());
        // Keeps the natural width but fixes the height at 20 pixels.
        btn.setPreferredSize(
                new Dimension(btn.getPreferredSize().width, 20));
        if (value.getToolTip() != null) {
            btn.setToolTipText(value.getToolTip());
        }
        btn.addActionListener(new CommandListener(command, this));
        btn.setEnabled(command.isEnabled());
        return btn;
    }

    // Toggles the selection and executes the command on each button press
    private static class CommandListener implements ActionListener {
        private OVCommand mCommand;
        private OVArgumentToggleAction mArgument;

        public CommandListener(OVCommand cmd, OVArgumentToggleAction arg) {
            mCommand = cmd;
            mArgument = arg;
        }

        public void actionPerformed(ActionEvent e) {
            Object src = e.getSource();
            if (src instanceof JComponent) {
                // The flip happens before executing, so the command receives the new state:
                // starting unselected, the first press moves to index 1 and passes the selected
                // value.
                mArgument.setSelected(!mArgument
                        .isSelected());
                mCommand
                        .executeCommand((JComponent) src, mArgument,
                                mArgument
                                        .getDisplayValue());
            } else {
                // Only a component source can be passed on to executeCommand, so any other source
                // is rejected.
                throw new IllegalStateException(
                        "ACTION_ARGUMENT should have generated a JComponent"); //$NON-NLS-1$
            }
        }
    }
}
