/*
 * Wraps one command, argument and argument value in a small highlight button, so that pressing it
 * can run that command with that value. Either constructor stores the triple; the second derives
 * the label, icon, tooltip and action command from the value itself.
 */
package com.dranora.gui.commands.hotspot;

import com.dranora.env.commands.OVArgument;
import com.dranora.env.commands.OVArgumentValue;
import com.dranora.env.commands.OVArgumentValueKey;
import com.dranora.env.commands.OVCommand;
import com.dranora.gui.i18n.OVI18NHighlightButton;

import java.awt.Point;
import java.awt.event.MouseEvent;

import javax.swing.Icon;

@SuppressWarnings("serial")
public class CommandControlButton extends OVI18NHighlightButton {
	private OVCommand mCommand;
	private OVArgument mArgument;
	private OVArgumentValue mArgumentValue;

	public CommandControlButton(String label, String toolTipText, Icon icon, String actionCommand, 
	    OVCommand command, OVArgument argument, OVArgumentValue buttonIdentifier) 
	{
		super(label, toolTipText, actionCommand, icon, 26, 26);
        mCommand = command;
        mArgument = argument;
        mArgumentValue = buttonIdentifier;
	}

    public CommandControlButton(OVCommand command, OVArgument argument, OVArgumentValue argumentValue) {
    	super(argumentValue.getLabel(), null, argumentValue.getLabel(), argumentValue.getNormalIcon(), 26, 26);
        // A value keyed NONE shows only its icon, with no text.
        if(argumentValue.getKey() == OVArgumentValueKey.NONE) {
        	setText(null);
        }
        // The tooltip is replaced only when the value supplies one, so a null value keeps whatever
        // the parent set.
        if(argumentValue.getToolTip() != null) {
        	setToolTipText(argumentValue.getToolTip());
        }
        
        mCommand = command;
        mArgument = argument;
        mArgumentValue = argumentValue;
    }

    public void executeCommand() {
    	mCommand.executeCommand(this, mArgument, mArgumentValue);
    }

    public CommandControlButton createCopy() {
		// Built from the button's current text, tooltip, icon and action command, so later changes
		// carry over; the copy shares the same command, argument and value objects.
		return new CommandControlButton(getText(), getToolTipText(), getIcon(), getActionCommand(), mCommand, mArgument, mArgumentValue);
	}

	@Override
	public Point getToolTipLocation(MouseEvent event) {
		// Centres the tooltip horizontally, 5 pixels below the bottom edge: a button 40 wide and
		// 20 high gives (20, 25).
		return new Point((getWidth() / 2), (getHeight() + 5));
		
	}
}
