/*
 * A stackable panel that shows one tab per configured connection, with a shared progress panel
 * below the tabs. The constructor boots the client agent, registers with ConnectivityPreferences
 * and builds the tabs; each later settings change rebuilds every tab from the preferences'
 * connections, disposing the old panels first. Selecting a tab tells its panel it is becoming
 * visible. The panel is displayed only while both its enabled and visible flags are set, and
 * dispose unregisters it and clears the tabs.
 */
package com.dranora.ortho.gui.connectivity;

import com.pellarix.rdr.BootOVMCAgent;
import com.pellarix.swing.progress.MTLProgressUIPanel;
import com.dranora.gui.OVBorderFactory;
import com.dranora.gui.OVColorFactory;
import com.dranora.gui.stackablepanels.StackablePanel;
import com.dranora.ortho.env.Log;
import com.dranora.ortho.gui.connectivity.panels.ConnectivityPanel;
import com.dranora.ortho.gui.connectivity.preferences.ConnectivityPreferences;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class ConnectivityTabbedPanel extends StackablePanel implements ConnectivityChangedListener, ChangeListener {

    private MTLProgressUIPanel mProgressPanel;
    private JTabbedPane mConnectionsTabbedPanel;
    private boolean mEnabled;
    private boolean mVisible;

    public ConnectivityTabbedPanel(){
        try
        {
            // Ensure the service agent is started
            BootOVMCAgent.bootClientAgent();
        }
        catch (BootOVMCAgent.AgentBootException e1)
        {
            // A boot failure is only logged; construction goes on and the tabs are still built.
            Log.getErrorLog().println("OVMCAgent not started!");
        }

        mProgressPanel = new MTLProgressUIPanel();
        mConnectionsTabbedPanel = new javax.swing.JTabbedPane();
        // Registered before the first rebuild, so adding the first tab, which selects it, already
        // tells that panel it is becoming visible.
        mConnectionsTabbedPanel.addChangeListener(this);

        JPanel mPnlMainTabPanel = new javax.swing.JPanel();
        mPnlMainTabPanel.setBackground(OVColorFactory.paler(OVColorFactory.getDranoRaColor(), 4));
        mPnlMainTabPanel.setLayout(new java.awt.BorderLayout());
        mPnlMainTabPanel.setBorder(OVBorderFactory.createEmptyBorder(5));
        mPnlMainTabPanel.add(mConnectionsTabbedPanel, BorderLayout.CENTER);
        mPnlMainTabPanel.add(mProgressPanel, BorderLayout.SOUTH);
        setDisplayComponent(mPnlMainTabPanel);

        // Registration makes every later preference change rebuild the tabs; dispose must be
        // called to remove this listener again.
        ConnectivityPreferences.addListener(this);
        connectivitySettingsChanged();
    }

    public void dispose(){
        ConnectivityPreferences.removeListener(this);
        // Rebuilding with an empty list disposes and removes every existing panel.
        rebuildTabs(new ArrayList<ConnectivityConnection>());
    }

    /**
     * Protected so a subclass can supply a different set of connections for the tabs.
     */
    protected Collection<ConnectivityConnection> getConnections(){
        return ConnectivityPreferences.getConnections();
    }

    public void connectivitySettingsChanged(){
        rebuildTabs(getConnections());
    }

    public void stateChanged(ChangeEvent e) {
        // The cast relies on rebuildTabs adding only ConnectivityPanel tabs; the selection is null
        // when no tab is selected, such as after the last tab is removed.
        ConnectivityPanel selectedPanel = (ConnectivityPanel)((JTabbedPane)e.getSource()).getSelectedComponent();
        if(selectedPanel != null){
            selectedPanel.becommingVisible();
        }
    }

    private void rebuildTabs(Collection<ConnectivityConnection> connections) {
            // The child components are copied into an array first, so removing them inside the
            // loop does not change the list being walked.
            Component[] componentList = mConnectionsTabbedPanel.getComponents();
            for (int tabIndex = 0; tabIndex < componentList.length; tabIndex++)
            {
                // Only ConnectivityPanel children are disposed, but every child is removed.
                if (componentList[tabIndex] instanceof ConnectivityPanel)
                {
                    ((ConnectivityPanel)componentList[tabIndex]).dispose();
                }
                mConnectionsTabbedPanel.remove(componentList[tabIndex]);
            }
            for (ConnectivityConnection connection : connections)
            {
                // Each tab gets a new panel that shares the one progress manager, so progress from
                // any connection shows in the same bottom panel.
                mConnectionsTabbedPanel.addTab(connection.getName(),
                    connection.getIcon(),
                    new ConnectivityPanel(connection, mProgressPanel.getManager()),
                    connection.getTooltipText());
            }
        mConnectionsTabbedPanel.repaint();
    }

    @Override
    public boolean shouldDisplay() {
        // Both flags start false, so the panel is not shown until setEnabled and setVisible have
        // both been called with true.
        return mEnabled && mVisible;
    }

    /**
     * Only records the flag and moves the panel within the stack; the Swing implementation of
     * setVisible is not called here, and setEnabled below does the same.
     */
    public void setVisible(boolean visible){
        mVisible = visible;
        if(visible){
            movePanelTop();
        }
        else{
            movePanelDown();
        }
    }

    public void setEnabled(boolean enabled){
        mEnabled = enabled;
        if(enabled){
            movePanelTop();
        }
        else{
            movePanelDown();
        }
    }
}
