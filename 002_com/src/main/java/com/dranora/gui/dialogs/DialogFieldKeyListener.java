package com.dranora.gui.dialogs;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

/**
 * A key listener for dialog fields: Enter accepts the dialog, Escape cancels it.
 */
public class DialogFieldKeyListener implements KeyListener
{
	/** The option pane of the dialog in which the field is in. */
	private JOptionPane mPane;
	/** The dialog in which the field is in. */
	private JDialog mDialog;
	
	/**
     * Constructor. Use JOptionPane and JDialog as parameters.
     * 
     * @param pane The option pane of the dialog.
     * @param dialog The dialog in which the field is in.
     */
	public DialogFieldKeyListener(JOptionPane pane, JDialog dialog)
	{
		mPane = pane;
		mDialog = dialog;
	}

	/**
     * Constructor. Use the OVCustomDialog as parameter.
     * 
     * @param dialog The dialog in which the field is in.
     */
    public DialogFieldKeyListener(OVCustomDialog dialog)
    {
        this(dialog.getOptionPane(), dialog.getDialog());
    }
	
	/**
	 * Key pressed
	 * 
	 * @see java.awt.event.KeyListener#keyPressed(java.awt.event.KeyEvent)
	 */
	public void keyPressed(KeyEvent e)
	{
	}

	/**
	 * Key released
	 * 
	 * @see java.awt.event.KeyListener#keyReleased(java.awt.event.KeyEvent)
	 */
	public void keyReleased(KeyEvent e)
	{
		// Enter stores 0 and Escape stores 1, the same indices the OK and Cancel buttons store.
		// The value is set before hiding so the waiting caller reads it. All other keys are
		// ignored.
		if (e.getKeyCode() == KeyEvent.VK_ENTER) 
		{
			mPane.setValue(0);
			mDialog.setVisible(false);
		}
		else if (e.getKeyCode() == KeyEvent.VK_ESCAPE)
		{
			mPane.setValue(1);
			mDialog.setVisible(false);
		}
	
	}

	/**
	 * Key typed
	 * 
	 * @see java.awt.event.KeyListener#keyTyped(java.awt.event.KeyEvent)
	 */
	public void keyTyped(KeyEvent e)
	{
	}

}
