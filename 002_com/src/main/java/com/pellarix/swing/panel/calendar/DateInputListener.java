package com.pellarix.swing.panel.calendar;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jdesktop.swingx.event.DateSelectionEvent;
import org.jdesktop.swingx.event.DateSelectionListener;

/**
 * Listener for all input into a {@link DateInputPanel}: calendar selection,
 * spinner changes, keys and mouse clicks. Every method does nothing, so a
 * subclass overrides only the events it handles.
 */
public abstract class DateInputListener implements ChangeListener, KeyListener, MouseListener, DateSelectionListener
{
    public DateInputListener()
    {
    }

    public void stateChanged(ChangeEvent e)
    {
    }

    public void valueChanged(DateSelectionEvent e)
    {
    }

    public void keyTyped(KeyEvent e)
    {
    }

    public void keyPressed(KeyEvent e)
    {
    }

    public void keyReleased(KeyEvent e)
    {
    }

    public void mouseClicked(MouseEvent e)
    {
    }

    public void mousePressed(MouseEvent e)
    {
    }

    public void mouseReleased(MouseEvent e)
    {
    }

    public void mouseEntered(MouseEvent e)
    {
    }

    public void mouseExited(MouseEvent e)
    {
    }
}
