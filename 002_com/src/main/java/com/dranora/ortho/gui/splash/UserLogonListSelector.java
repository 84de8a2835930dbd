/*
 * Logon panel that lets the user pick a name from a list drawn as toggle buttons, with an Exit
 * button below that quits the application. It extends UserLogonSlient, which holds mUsername and
 * calls processEnterKey when Enter is released in the list. mSelectedUser is the highlighted name
 * and decides which button the renderer shows as chosen. It is copied into mUsername, the value
 * getUsername returns, on a mouse release or on Enter, so keyboard navigation moves only the
 * highlight.
 */
package com.dranora.ortho.gui.splash;

import com.dranora.gui.OVBorderFactory;
import com.dranora.gui.OVFontFactory;
import com.dranora.gui.OVScrollPane;
import com.dranora.ortho.env.Environment;
import com.dranora.ortho.env.lang.OVResourceBundle;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Collection;

import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JToggleButton;
import javax.swing.ListCellRenderer;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class UserLogonListSelector extends UserLogonSlient implements ListSelectionListener, ListCellRenderer, KeyListener, MouseListener
{
    private JList mButtonsList;
    private OVScrollPane mScrollPane = null;
    private String mSelectedUser = null;
    private JButton mExitButton;

    public UserLogonListSelector(Collection<String> userNames, String username, boolean hasPassedInUser)
    {
        // Without a passed-in user the logon name starts empty, though the given name is still
        // highlighted.
        super((hasPassedInUser) ? username : "");

        OVResourceBundle resbundle = OVDetailsSplashPanel.getResourceBundle();
        
        setOpaque(false);
        
        mButtonsList = new JList(userNames.toArray(new String[0]));
        // This object renders every cell, so its mSelectedUser decides which entry looks chosen.
        mButtonsList.setCellRenderer(this);

        mScrollPane = new OVScrollPane(mButtonsList);
        add(mScrollPane, BorderLayout.CENTER);

        // Scrolls to the given name and then clears the selection before the listener is added, so
        // valueChanged does not overwrite mSelectedUser with null.
        mButtonsList.setSelectedValue(username, true);
        mButtonsList.clearSelection ();
        mButtonsList.addListSelectionListener(this);
        mButtonsList.addMouseListener(this);
        mButtonsList.addKeyListener(this);
        mSelectedUser = username;

         mExitButton = new JButton(resbundle.getString("Exit"));
         mExitButton.setFont(OVFontFactory.MEDIUM_FONT.getFont());
         mExitButton.addActionListener(new ActionListener()
         {
             public void actionPerformed(ActionEvent e)
             {
                 Environment.quit(false, true);
             }
         });

         add(mExitButton, BorderLayout.SOUTH);
    }

    public void setEnabled(boolean enabled)
    {
        // Passes the enabled state on to the scroll pane, the list and the Exit button.
        mScrollPane.setEnabled(enabled);
        mButtonsList.setEnabled(enabled);
        mExitButton.setEnabled(enabled);
    }
    
    public void showLogon()
    {
        revalidate();
        transferFocus();
    }

    public void setWarningForeground(Color color)
    {
        if (mScrollPane != null)
        {
            mScrollPane.setBorder(OVBorderFactory.createLineBorder(color, 1));
        }
    }

    public void mouseReleased(MouseEvent e)
    {
        Object source = e.getSource();
        
        // Takes the list's current selection and commits it as both the highlighted and the logon
        // name.
        String username = (String)((JList)source).getSelectedValue();

        mSelectedUser = username;
        mUsername = username;
        mButtonsList.setSelectedValue(mUsername, true);
    }

    public void mouseClicked(MouseEvent e)  {}
    public void mouseEntered(MouseEvent e)  {}
    public void mouseExited(MouseEvent e)   {}
    public void mousePressed(MouseEvent e)  {}

    public void valueChanged(ListSelectionEvent e)
    {
        // Also fires on keyboard navigation; it moves the highlight only and leaves mUsername
        // unchanged.
        Object source = e.getSource();
        
        String username = (String)((JList)source).getSelectedValue();

        mSelectedUser = username;
        mButtonsList.setSelectedValue(mSelectedUser, true);
    }
    
    /**
     * Builds a new toggle button for each call; the highlighted name gets the bold font and
     * selected state whatever isSelected says, while other buttons follow the list's enabled
     * state.
     */
    public Component getListCellRendererComponent(JList list, Object value, 
                                                  int index, boolean isSelected, 
                                                  boolean cellHasFocus) 
    {
        String username = value.toString ();
        
        JToggleButton button = new JToggleButton(username);
        button.setFont(OVFontFactory.MEDIUM_FONT.getFont());
        if (username.equals(mSelectedUser))
        {
            button.setFont(OVFontFactory.MEDIUM_BOLD_FONT.getFont());
            button.setSelected(true);
        }
        else
        {
            button.setEnabled(mButtonsList.isEnabled());
        }
        
        return (button);
    }

    protected void processEnterKey()
    {
        // Enter commits the highlighted name as the logon name.
        mUsername = mSelectedUser;
    }
}
