/*
 * Base logon panel that holds a username and password and has no visible controls of its own. A
 * subclass that registers it as a key listener gets Enter routed to processEnterKey, and Escape,
 * Backspace or Delete routed to processEscDeleteKey. Both hooks, showLogon and
 * setWarningForeground do nothing here.
 */
package com.dranora.ortho.gui.splash;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JPanel;

public class UserLogonSlient extends JPanel implements KeyListener
{
    protected String mUsername = "";
    protected String mPassword = "";

    public UserLogonSlient(String username)
    {
        setLayout(new BorderLayout());
        
        setOpaque(false);

        mUsername = username;

        // The password always starts empty, whatever username is given.
        resetPassword();
    }

    public void resetPassword()
    {
        mPassword = "";
    }

    public void showLogon() {}
    public void setWarningForeground(Color color) {}

    public String getUsername() { return (mUsername); }
    public String getPassword() { return (mPassword); }

    public void keyReleased(KeyEvent e) 
    {
        // Acts on key release rather than press, so holding a key down gives one call per release.
        if (e.getKeyCode() == KeyEvent.VK_ENTER)
        {
            processEnterKey();
        }
        else if ((e.getKeyCode() == KeyEvent.VK_ESCAPE) || 
                 (e.getKeyCode() == KeyEvent.VK_BACK_SPACE) ||
                 (e.getKeyCode() == KeyEvent.VK_DELETE))
        {
            processEscDeleteKey();
        }
    }
    
    public void keyPressed(KeyEvent e)
    {
    }

    public void keyTyped(KeyEvent e)
    {
    }

    protected void processEnterKey()
    {
    }

    protected void processEscDeleteKey()
    {
    }
}
