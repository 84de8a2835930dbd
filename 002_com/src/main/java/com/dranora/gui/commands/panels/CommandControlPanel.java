package com.dranora.gui.commands.panels;

import com.dranora.env.commands.OVCommand;
import com.dranora.env.commands.OVCommandKey;
import com.dranora.ortho.env.Log;

import java.awt.Component;
import java.awt.Container;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;

/**
 *   Base class for a panel that displays and allows control of
 *   a set of DranoRa commands.
 */
public abstract class CommandControlPanel extends JPanel {
    /** A list of the default control panels to use */
    private static List<Class>     mDefaultCommandControlPanelList;
    
    static {
        // The basic panel is the default. It is appended after any caller-supplied classes, so it
        // takes whatever commands the others left.
        mDefaultCommandControlPanelList =  new ArrayList<Class>();
        mDefaultCommandControlPanelList.add(BasicCommandControlPanel.class);
    }
    
    private OVCommand[] mCommands;
    
    /**
     *   Constructor for a display panel that displays and allows control of
     *   the given commands in some way.
     *
     *   <p>
     *   Commands can only appear in one control panel so it should keep
     *   track of which commands it has used up for its display, sub-class
     *   is responsible for updating it.
     *
     *   @param commands The commands to display and control.
     */
    public CommandControlPanel(OVCommand[] commands) {
        mCommands = commands;
    }
    
    
    
    /**
     *   Returns true if this control panel has commands, ie. controls to
     *   display, false otherwise.
     *
     *   @return True if this control panel has commands, false otherwise.
     */
    public abstract boolean hasCommands();
    
    
    /**
     *   Returns an array of all commands used by this control panel. This is
     *   the array of commands that are used to create the controls on this
     *   panel.
     *
     *   @return An array of all the commands used by this control panel.
     */
    protected abstract OVCommand[]  getUsedCommands();
    
    
    /**
     *   Returns an array of all commands available to this control panel.
     *
     *   @return An array of all the commands available to this control
     *           panel.
     */
    protected OVCommand[] getAvailableCommands() {
        return mCommands;
    }
    
    
    /**
     *   Refresh this control panel.
     */
    public abstract void refresh();
    
    
    /**
     *   A wrapper for the JPanel setEnabled() method. All component in this
     *   control panel are also enabled/disabled.
     *
     *   @param enabled If true the component wil be enabled, if false the
     *                  component will be disabled.
     */
    public void setEnabled(boolean enabled) {
        // Delegates to the recursive overload. This panel's own enabled flag changes only when it
        // has no children.
        setEnabled(this,enabled);
    }
    
    
    /**
     *   Enable or disable the given container and all its components.
     *
     *   @param container The container to enable or disable.
     *   @param enabled If true the container and its components will be
     *                  enabled, if false the the container and its will be
     *                  disabled.
     */
    private void setEnabled(Container container, boolean enabled) {
        Component[] panelComponents = container.getComponents();
        if ( panelComponents.length > 0 ) {
            // Enable or disable the components
            for ( int i = 0; i < panelComponents.length; i++ ) {
                Component c = panelComponents[i];
                // Every Swing component is a Container, so this recursion runs down to components
                // with no children. Each child is enabled or disabled along with its own children.
                if ( c instanceof Container ) {
                    c.setEnabled(enabled);
                    setEnabled((Container)c,enabled);
                } else {
                    c.setEnabled(enabled);
                }
            }
        } else {
            container.setEnabled(enabled);
        }
    }
    
    
    
    /**
     *   Utility method that returns an array of CommandControlPanels that are
     *   to be used to display and control a given set of commands. The array
     *   is made up of as few displays as is necessary to use all the
     *   commands.
     *
     *   @param commands A list of all the commands that the CommandControlPanels
     *                   are to display and control.
     *   @param commandControlPanelClasses A list specifying the OVCommandDisplayType
     *                   classes to be used to create the CommandControlPanels.
     *   @return An array of CommandControlPanels.
     */
    public static CommandControlPanel[] getControlPanels(OVCommand[] commands, List<Class> commandControlPanelClasses) {
        // Always add the default display to the list
        commandControlPanelClasses = new ArrayList<Class>(commandControlPanelClasses);
        commandControlPanelClasses.addAll(mDefaultCommandControlPanelList);
        
        List<CommandControlPanel> panels = new ArrayList<CommandControlPanel>();
        // Classes are tried in list order, and each sees only the commands not taken by earlier
        // panels. The default classes were appended to a copy of the caller's list above, so
        // they run last.
        for ( Class controlPanelClass : commandControlPanelClasses ) {
            try {
                // Each class needs a public constructor taking exactly OVCommand[]. getConstructor
                // finds only public constructors. A missing one throws, is logged below, and the
                // class is skipped.
                Constructor constructor = controlPanelClass.getConstructor(new Class[]{OVCommand[].class});
                // The array is wrapped in an Object[] so it is passed as the one constructor
                // argument rather than spread out as several.
                CommandControlPanel controlPanel = (CommandControlPanel)constructor.newInstance(new Object[]{commands});
                // A panel with nothing to show is dropped, and its commands remain available to
                // the next class.
                if ( controlPanel.hasCommands() ) {
                    commands = removeCommands(controlPanel.getUsedCommands(), commands);
                    panels.add(controlPanel);
                }
            } catch ( Exception ex ) {
                // A failure in one class is logged, and the remaining classes are still tried.
                Log.reportException(ex);
            }
        }
        
        return panels.toArray(new CommandControlPanel[panels.size()]);
    }
    
    
    /**
     *   Remove the commands in the given array from the list of commands in
     *   the given list of commands.
     *
     *   @param commandsToRemove An array of the commands to remove.
     *   @param commandList The list of commands from which the listed commands
     *                      are to be removed.
     *   @return A copy of the list of commands with the given commands removed.
     */
    protected static OVCommand[] removeCommands(OVCommand[] commandsToRemove, OVCommand[] commandList) {
        // Create an ArrayList of all the commands in the command List so that we can remove bits.
        ArrayList<OVCommand> returnCommands = new ArrayList<OVCommand>();
        // Works on a copy, so neither argument array is changed, and the surviving commands keep
        // their original order.
        for ( int c = 0; c < commandList.length; c++ ) {
            returnCommands.add(commandList[c]);
        }
        
        // Now remove the commands whose keys match those to remove
        for ( int c = 0; c < commandList.length; c++ ) {
            for ( int i = 0; i < commandsToRemove.length; i++ ) {
                OVCommandKey removeCommandKey = commandsToRemove[i].getKey();
                // Keys are compared by reference, so a command is removed only when it holds the
                // very same key object.
                if ( commandList[c].getKey() == removeCommandKey ) {
                    // remove(Object) drops the first element equal to this command. If the list
                    // contains duplicates, each matching position removes one of them.
                    returnCommands.remove(commandList[c]);
                }
            }
        }
        
        // Now return what is left.
        return returnCommands.toArray(new OVCommand[returnCommands.size()]);
    }
    
    
    /**
     *   Return the list of default OVCommandDisplayTypes. At the moment
     *   these lists are comprised of default types included with DranoRa.
     *
     *   @return A list of the classes of the default OVCommandDisplayTypes.
     */
    public static List<Class> getDefaultCommandControlPanelClasses() {
        // This is the live static list, not a copy. Anything added to it affects every later call
        // to getControlPanels().
        return mDefaultCommandControlPanelList;
    }
    
    
    
}
