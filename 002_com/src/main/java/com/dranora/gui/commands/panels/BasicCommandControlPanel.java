package com.dranora.gui.commands.panels;

import com.dranora.env.commands.OVArgument;
import com.dranora.env.commands.OVCommand;
import com.dranora.gui.i18n.OVI18NLabel;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 *   <p>
 *   Displays a set of controls for a set of DranoRa commands.
 */
public class BasicCommandControlPanel extends CommandControlPanel {
    /**
     *   Constructor for a display panel that displays and allows control of
     *   the given commands in some way.
     *
     *   @param commands The commands to display and control.
     */
    public BasicCommandControlPanel(OVCommand[] commands) {
        // The commands must be stored before initialise() below reads them back through
        // getAvailableCommands().
        super(commands);
        
        setBorder(BorderFactory.createEmptyBorder());
        setLayout(new BorderLayout());
        // Runs after the BorderLayout is set because initialise() adds its grid at
        // BorderLayout.CENTER.
        initialise();
    }
    
    /**
     *   Returns true if this control panel has commands, ie. controls to
     *   display, false otherwise.
     *
     *   @return True if this control panel has commands, false otherwise.
     */
    public boolean hasCommands() {
        // True whenever any command is available, even if none is visible. So this panel claims
        // every remaining command, hidden ones included, when used by getControlPanels().
        OVCommand[] commands = getAvailableCommands();
        if ( commands != null && commands.length > 0 ) {
            return true;
        } else {
            return false;
        }
    }
    
    
    /**
     *   Returns an array of all commands used by this control panel.
     *
     *   @return An array of all the commands used by this control panel.
     */
    protected OVCommand[] getUsedCommands() {
        // Reports every available command as used, so nothing is left for panels created after
        // this one.
        return getAvailableCommands();
    }
    
    
    /**
     *   Initialise the control panel.
     */
    private void initialise() {
        OVCommand[] commands = getAvailableCommands();
        if ( commands != null && commands.length > 0 ) {
            JPanel commandsPanel = new JPanel();
            
            GridBagLayout gridbag = new GridBagLayout();
            commandsPanel.setLayout(gridbag);
            
            // Set up the GridBagConstraints
            GridBagConstraints constraints = new GridBagConstraints();
            constraints.fill = GridBagConstraints.HORIZONTAL;
            constraints.anchor = GridBagConstraints.NORTHWEST;
            constraints.ipady = 0;
            constraints.ipadx = 0;
            constraints.insets = new Insets( 0, 0, 0, 0 );
            
            // Set up the main Grid
            int row = 0;
            int col = 0;
            for ( int i = 0; i < commands.length; i++ ) {
                OVCommand cmd = commands[i];
                // Hidden commands get no row, and row does not advance for them.
                if ( cmd.isVisible() ) {
                    col = 0;
                    constraints.gridx = col;
                    constraints.gridy = row;
                    // The same constraints object is reused for labels and controls, so both
                    // columns carry weight 0.5 and share extra width equally.
                    constraints.weightx = 0.5;
                    constraints.gridwidth = 1;
                    
                    if ( cmd.getLabel() != null ) {
                        OVI18NLabel label = new OVI18NLabel(cmd.getLabel());
                        if ( cmd.getToolTip() != null ) {
                            label.setToolTipText(cmd.getToolTip());
                        }
                        
                        // GridBagLayout keeps its own copy of the constraints, which is why one
                        // object can be changed and reused for every component.
                        gridbag.setConstraints(label, constraints);
                        commandsPanel.add(label);
                        col++;
                    }
                    
                    // Argument controls go in column 1 after a label, or column 0 when there is no
                    // label.
                    constraints.gridx = col;
                    
                    // If no label use both columns for the argument control
                    if (col == 0 ) {
                        constraints.gridwidth = 2;
                    }
                    
                    // Now do the arguments, each one gets its own GUI control
                    OVArgument[] args = cmd.getArguments();
                    for ( int argIndex = 0; argIndex < args.length; argIndex++ ) {
                        if ( argIndex > 0 ) {
                            row++;
                            constraints.gridy = row;
                        }
                        JComponent controls = args[argIndex].makeGUIControls(cmd);
                        gridbag.setConstraints(controls, constraints);
                        commandsPanel.add(controls);
                    }
                    // Rows advance once per visible command, plus once per argument after the first.
                    row++;
                }
            }
            // Only added when there are commands, so with none the panel stays empty.
            add(commandsPanel, BorderLayout.CENTER);
        }
    }
    
    
    /**
     *   Refresh this control panel.
     */
    public void refresh() {
        // Old controls are cleared first; otherwise each refresh would add a second copy of the
        // grid.
        removeAll();
        initialise();
        // Needed so the layout is redone for the rebuilt components.
        revalidate();
    }
    
}
