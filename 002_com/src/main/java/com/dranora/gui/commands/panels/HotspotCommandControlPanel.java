package com.dranora.gui.commands.panels;

import com.dranora.env.commands.OVArgument;
import com.dranora.env.commands.OVCommand;
import com.dranora.gui.commands.hotspot.HotspotModel;
import com.dranora.gui.commands.hotspot.HotspotPanel;

import java.awt.Component;
import java.util.ArrayList;

import javax.swing.Box;
import javax.swing.BoxLayout;

/**
 *   A base class for HotspotPanel OVCommandDisplayType controls.
 */
public abstract class HotspotCommandControlPanel extends CommandControlPanel {
    private HotspotModel[]    mModels;
    private ArrayList         mUsedCommands = new ArrayList();
    
    
    /**
     *   A base class for controls that use instances of the HotspotPanel to
     *   display the available commands.
     */
    public HotspotCommandControlPanel(OVCommand[] commands, HotspotModel[] hotspotModels) {
        super(commands);
        mModels = hotspotModels;
        
        // Runs in the constructor so hasCommands() and getUsedCommands() already hold answers when
        // getControlPanels() queries them straight after construction.
        initialise();
    }
    
    
    /**
     *   Refresh the display within the control panel. Used to force
     *   the control panel to redraw/refresh its display.
     */
    public void refresh() {
        removeAll();
        mUsedCommands.clear();
        initialise();
        revalidate();
    }
    
    
    /**
     *   Returns true if this control panel has commands, ie. controls to
     *   display, false otherwise.
     *
     *   @return True if this control panel has commands, false otherwise.
     */
    public boolean hasCommands() {
        // True only if at least one hotspot model matched the available commands during
        // initialise().
        return !mUsedCommands.isEmpty();
    }
    
    /**
     *   Returns an array of all commands used by this control panel. This is
     *   the array of commands that appear in the hotspots that are used to
     *   create the controls on this panel.
     *
     *   @return An array of all the commands used by this control panel.
     */
    public OVCommand[] getUsedCommands() {
        return (OVCommand[])mUsedCommands.toArray(new OVCommand[mUsedCommands.size()]);
    }
    
    
    /**
     *   A wrapper for the JPanel setEnabled() method. All component in this
     *   control panel are also enabled/disabled.
     *
     *   @param enabled If true the component wil be enabled, if false the
     *                  component will be disabled.
     */
    public void setEnabled(boolean enabled) {
        // Unlike the base class, this touches only the direct children and does not recurse into
        // them.
        Component[] panelComponents = getComponents();
        if ( panelComponents.length > 0 ) {
            // Enable or disable the components
            for ( int i = 0; i < panelComponents.length; i++ ) {
                Component c = panelComponents[i];
                c.setEnabled(enabled);
            }
        } else {
            super.setEnabled(enabled);
        }
    }
    
    
    /**
     *   Initialises the Control Panel.
     */
    private void initialise() {
        // BoxLayout is bound to this container, so it is created here with the panel itself as its
        // target.
        setLayout(new BoxLayout(this,BoxLayout.X_AXIS));
        
        OVCommand[] commands = getAvailableCommands();
        for ( int i = 0; i < mModels.length; i++ ) {
            // Models are tried in order against a shrinking command list, so a command can appear
            // in at most one hotspot panel.
            if ( mModels[i].containsCommands(commands) ) {
                HotspotPanel panel = new HotspotPanel(mModels[i], commands);
                
                // Force any predefined defaults for the used commands
                OVCommand[] usedCommands = panel.getUsedCommands();
                for ( int uc = 0; uc < usedCommands.length; uc++ ) {
                    mUsedCommands.add(usedCommands[uc]);
                    OVArgument[] usedArguments = usedCommands[uc].getArguments();
                    for ( int ua = 0; ua < usedArguments.length; ua++ ) {
                        // Selects each argument of a used command so its predefined default shows
                        // on the panel.
                        panel.setSelected(usedCommands[uc], usedArguments[ua]);
                    }
                }
                
                // Remove the used commands from the available command list
                commands = removeCommands(usedCommands, commands);
                
                // Add the new panel
                add(panel);
            }
        }
        // The trailing glue takes up the spare width and keeps the hotspot panels packed to the
        // left.
        add(Box.createHorizontalGlue());
    }
    
}
