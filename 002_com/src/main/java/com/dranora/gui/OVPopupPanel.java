/*
 * Hosts an OVPanel inside a popup menu and passes the popup as the panel's parent, so the panel's
 * close button hides the popup. Setting content validates the panel and resizes the popup to the
 * panel's size.
 */
package com.dranora.gui;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JPopupMenu;

public abstract class OVPopupPanel extends JPopupMenu implements OVComponentInterface
{
    private OVPanel mMainPanel;

    public OVPopupPanel()
    {
        this(true, true);
    }

    public OVPopupPanel(boolean showClose, boolean showSideBar)
    {
        mMainPanel = new OVPanel(this, showClose, showSideBar);
        setLayout(new BorderLayout());
        add(mMainPanel, BorderLayout.CENTER);
    }

    public void setTitle(String title)
    {
        mMainPanel.setTitle(title);
    }

    /**
     * Validates the panel first so that its size is current, then gives the popup that size.
     */
    public void becomingVisible()
    {
        if (mMainPanel != null)
        {
            mMainPanel.validate();
            setSize(mMainPanel.getSize());
        }
    }

    public void close()
    {
        // Notifies the popup menu listeners of a cancel, then hides the popup.
        firePopupMenuCanceled();
        setVisible(false);
    }

    public void setPanel(JComponent panel)
    {
        mMainPanel.setPanel(panel);
        becomingVisible();
    }
}
