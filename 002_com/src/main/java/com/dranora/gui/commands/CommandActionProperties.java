/*
 * Exposes each argument of a set of commands as an action entry in a properties list, and runs the
 * matching command when its entry is toggled. The constructor builds one key per command/argument
 * pair and registers the object as its own observer. update then scans those keys for toggled
 * entries, and refresh ties each entry's visibility to whether its command is visible.
 */
package com.dranora.gui.commands;

import com.dranora.archive.ObjectArchiveStream;
import com.dranora.env.commands.OVArgument;
import com.dranora.env.commands.OVCommand;
import com.dranora.gui.propertiesdialog.ItemProperties;
import com.dranora.gui.propertiesdialog.PropertyKey;
import com.dranora.gui.propertiesdialog.types.ActionPropertyType;
import com.dranora.gui.propertiesdialog.types.ItemPropertyType;

import java.io.IOException;
import java.util.HashSet;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;

import javax.swing.JComponent;

public class CommandActionProperties 
	extends ItemProperties
	implements Observer 
{
	private JComponent mExecutedComponent;
	private OVCommand[] mCommands;
	/**
	 * One key per command/argument pair, kept so update and refresh can walk them; the set gives
	 * no defined order.
	 */
	private Set<CommandPropertyKey> mPropertyKeys = new HashSet<CommandPropertyKey>();

	public CommandActionProperties(JComponent executedComponent, OVCommand[] commands) {
		mExecutedComponent = executedComponent;
		mCommands = commands;
		
		// Loop through and create an action for each of the commands
		for(int c = 0; c < mCommands.length; c++) {
			OVArgument[] arguments = mCommands[c].getArguments();
			for(int a = 0; a < arguments.length; a++) {
				// Positions are spaced 100 per command, so command 1, argument 2 gets 5102; they
				// stay distinct only while each command has fewer than 100 arguments.
				CommandPropertyKey key = new CommandPropertyKey(mCommands[c], arguments[a], 5000 + c * 100 + a);
				addEntry(key, true);
		    	setEntry(key, false, false);
		    	mPropertyKeys.add(key);
			}
		}
		
		// Registering itself means later change notifications arrive in update below, which is
		// what turns a toggled entry into a command run.
		addObserver(this);
	}

    @Override
    public void createEntries() {
	}

	public void saveObjectArchive(ObjectArchiveStream save) 
		throws IOException, ClassNotFoundException 
	{
	}

	/**
	 * On each notification this runs every key whose value is set and reads true. The command
	 * receives the target component, the argument and that argument's current display value.
	 */
	public void update(Observable observable, Object obj) {
		// Find all of the instances where the action property is toggled.
		// this indicates a command needs to be executed.
		for(CommandPropertyKey propertyKey : mPropertyKeys) {
			if(isValueSet(propertyKey)) {
				boolean actioned = ActionPropertyType.getValue(this, propertyKey);
				if(actioned) {
					propertyKey.getCommand().executeCommand(mExecutedComponent, propertyKey.getArgument(), propertyKey.getArgument().getDisplayValue());
				}
			}
		}
	}
	
	public void refresh() {
		// Show each action only when its command is visible.
		for(CommandPropertyKey propertyKey : mPropertyKeys) {
			setVisible(propertyKey, propertyKey.getCommand().isVisible());
		}
	}
	
	private static class CommandPropertyKey 
		extends PropertyKey 
	{
		private OVCommand mCommand;
		private OVArgument mArgument;

		public CommandPropertyKey(OVCommand command, OVArgument argument, int location) {
			super(command.getKey() + "/" + argument.getKey(), command.getLabel() + " " + argument.getLabel(), ItemPropertyType.ACTION, location);
			mCommand = command;
			mArgument = argument;
		}

		@Override
		public String getName() {
			return mCommand.getKey() + "/" + mArgument.getKey();
		}
		
		/**
		 * The parent label uses the argument label, but this name is built from the argument's
		 * current display value instead; getName gives the same command/argument string as the
		 * parent name.
		 */
		@Override
		public String getI18NName() {
			return mCommand.getLabel() + " " + mArgument.getDisplayValue().getValue();
		}

		public OVCommand getCommand() {
			return mCommand;
		}

		public OVArgument getArgument() {
			return mArgument;
		}
	}
}
