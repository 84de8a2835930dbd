package com.dranora.env.commands;

import javax.swing.JComponent;

/**
 * OVCommand.executeCommand calls showExecutor first when the command was built with showExecutor
 * true. It then calls executeCommand only if the command is enabled.
 */
public interface OVCommandExecutor {
    /**
     * Get commands in executor
     * 
     * @return array of commands
     */
    public OVCommand[] getCommands();

    /**
     * Method which should be called by OVCommand to execute a command.
     * 
     * @param executedComponent
     *            is the UI which initiated the executeCommand call.
     * @param command
     *            is the command to be executed
     * @param changedArgument
     *            is the argument changed which caused the command to execute.
     * @param value
     *            is the OVArgumentValue.
     */
    public void executeCommand(JComponent executedComponent,
            OVCommand command, OVArgument changedArgument,
            OVArgumentValue value);

    /**
     * Method which causes UI to be shown (made visable).
     */
    public void showExecutor();

}
