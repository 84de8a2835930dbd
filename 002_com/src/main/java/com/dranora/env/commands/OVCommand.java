package com.dranora.env.commands;

import com.pellarix.common.env.MTLDisposable;

import javax.swing.JComponent;

/**
 * Binds an executor and a key to a fixed argument array, with flags gating execution and display.
 */
public class OVCommand implements MTLDisposable {
	/**
	 * A shared empty array keeps mArgs non-null until dispose, so toString and getArgument need no
	 * null check.
	 */
	private static final OVArgument[] NO_ARGS = new OVArgument[0];
    private OVCommandExecutor mExecutor;
    private OVCommandKey mKey;
    private OVArgument[] mArgs;

    private boolean mEnabled = true;
    private boolean mVisible = true;
    private boolean mShowExecutor = true;
 


    /**
     * Constructor
     * 
     * @param executor
     * @param key
     * @param arg
     */
    public OVCommand(OVCommandExecutor executor, OVCommandKey key,
            OVArgument arg) {
        // A null single argument becomes an empty array rather than an array holding null.
        this(executor, key, arg == null ? NO_ARGS : new OVArgument[] {arg},
                true);
    }

    /**
     * Constructor
     * 
     * @param executor
     * @param key
     * @param arg
     * @param showExecutor
     */
    public OVCommand(OVCommandExecutor executor, OVCommandKey key,
            OVArgument arg, boolean showExecutor) {
        this(executor, key, arg == null ? NO_ARGS : new OVArgument[] {arg},
                showExecutor);
    }

    /**
     * Constructor
     * 
     * @param executor
     * @param key
     * @param args
     * @param showExecutor
     */
    public OVCommand(OVCommandExecutor executor, OVCommandKey key,
            OVArgument[] args, boolean showExecutor) {
        mExecutor = executor;
        mKey = key;
        if (args == null) {
            mArgs = NO_ARGS;
        } else {
            // The caller's array is kept by reference, so later changes to it show up here.
            mArgs = args;
        }
        mShowExecutor = showExecutor;
    }

    /**
     * Get key for command.
     * 
     * @return command key.
     */
    public OVCommandKey getKey() {
        return mKey;
    }

    /**
     * Get label (just name of command) for command.
     * 
     * @return command name
     */
    public String getLabel() {
        return getKey().getLabel();
    }

    /**
     * Get tooltip for command.
     * 
     * @return tooltip
     */
    public String getToolTip() {
        return getKey().getToolTip();
    }

    /**
     * Set enable flag for command, true indicates that command can be executed.
     * 
     * @param enabled
     */
    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    /**
     * Get enabled flag, true is command can be executed.
     * 
     * @return true if command is enabled.
     */
    public boolean isEnabled() {
        return mEnabled;
    }

    /**
     * Set visible flag for commands, true indicates that command will be shown
     * in UI (for example, menu item, button, etc.) depending on which
     * OVCommandExecutor that is used..
     * 
     * @param visible
     */
    public void setVisible(boolean visible) {
        mVisible = visible;
    }

    /**
     * Get flag which shows if the command should be presented to executor.
     * 
     * @return true if the command should be shown.
     */
    public boolean isVisible() {
        return mVisible;
    }

    /**
     * Get arguments for command.
     * 
     * @return OVArgument[] to be given when the command is executed.
     */
    public OVArgument[] getArguments() {
        return mArgs;
    }

    /**
     * Method to execute command.
     * 
     * @param executedComponent
     *            is the UI which initiated the executeCommand call.
     * @param argument
     *            is the argument changed which caused the command to execute.
     * @param result
     *            is the value of the changed argument.
     */
    public void executeCommand(JComponent executedComponent,
            OVArgument argument, OVArgumentValue result) {
        // The executor is shown even for a disabled command; only execution depends on mEnabled,
        // and mVisible is not read here.
        if (mShowExecutor) {
            mExecutor.showExecutor();
        }
        if (mEnabled) {
            mExecutor.executeCommand(executedComponent, this, argument, result);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#toString()
     */
    public String toString() {
        StringBuffer buff = new StringBuffer();
        buff.append("<CMD: "); //$NON-NLS-1$
        buff.append(getKey().toString());
        // For example, with two arguments the output is "<CMD: k ARGS: [a, b]>".
        if (mArgs.length > 0) {
            buff.append(" ARGS: ["); //$NON-NLS-1$
            buff.append(mArgs[0].getKey());
            for (int i = 1; i < mArgs.length; i++) {
                buff.append(", "); //$NON-NLS-1$
                buff.append(mArgs[i].getKey());
            }
            buff.append("]"); //$NON-NLS-1$
        }
        buff.append(">"); //$NON-NLS-1$
        return buff.toString();
    }

    /**
     * Method to get argument for given key or label in command
     * 
     * @param key
     * @return argument
     */
    public OVArgument getArgument(String key) {
        OVArgument arg = null;
        for (int i = 0; i < mArgs.length; i++) {
            // Matches on either key or label. The loop never breaks, so with duplicates the last
            // match wins, and no match returns null.
            if ((mArgs[i].getKey().equals(key))
                    || (mArgs[i].getLabel().equals(key))) {
                arg = mArgs[i];
            }
        }
        return arg;
    }

    /**
     * Method to make copy of array of commands (shallow copy of commands
     * themselves)
     * 
     * @param commands
     * @return array of commands
     */
    public static OVCommand[] copyArray(OVCommand[] commands) {
        // Copies only the array; the commands themselves are shared. A null array throws
        // NullPointerException.
        OVCommand[] returnArray = new OVCommand[commands.length];
        System.arraycopy(commands, 0, returnArray, 0, commands.length);
        return returnArray;
    }

    /**
     * Method to set a display value from outside of the executor UI. If no
     * argument matches the given key, nothing is set.
     * 
     * @param argumentKey
     *            used to identify argument by its key or label.
     * @param argumentValue
     *            to set
     * @throws OVArgumentException
     *             if the display value cannot be set.
     */
    public void setDisplayValue(String argumentKey,
            OVArgumentValue argumentValue) 
            throws OVArgumentException {
        OVArgument arg = getArgument(argumentKey);
        // An unknown key is ignored without error.
        if (arg != null) {
            arg.setDisplayValue(argumentValue);
        }
    }

    public void dispose() {
        // After dispose, getLabel, toString, getArgument and executeCommand throw
        // NullPointerException, so the command must not be used again.
        mExecutor = null;
        mKey = null;
        mArgs = null;
    }

}
