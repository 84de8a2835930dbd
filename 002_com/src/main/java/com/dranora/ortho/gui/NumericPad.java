package com.dranora.ortho.gui;

import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * Grid of keys for the digits, '.' and '<' (delete the last character). A key press notifies the
 * listeners with the key's text as the action command; what it means is left to them (see
 * MouseKeypad).
 */
public class NumericPad extends JPanel {

    /**
     * The keys, row by row as on a keyboard's numeric pad.
     */
    private static final String[] KEYS = { "7", "8", "9", "4", "5", "6", "1", "2", "3", "0", ".", "<" };

    public NumericPad() {
	super(new GridLayout(4, 3, 2, 2));
	ActionListener keyListener = new ActionListener() {
	    @Override
	    public void actionPerformed(ActionEvent actionEvent) {
		fireActionPerformed(new ActionEvent(NumericPad.this, ActionEvent.ACTION_PERFORMED, actionEvent.getActionCommand()));
	    }
	};
	for (String key : KEYS) {
	    JButton button = new JButton(key);
	    button.setMargin(new Insets(2, 2, 2, 2));
	    button.setActionCommand(key);
	    button.addActionListener(keyListener);
	    add(button);
	}
    }

    public void addActionListener(ActionListener listener) {
	listenerList.add(ActionListener.class, listener);
    }

    private void fireActionPerformed(ActionEvent event) {
	for (ActionListener listener : listenerList.getListeners(ActionListener.class)) {
	    listener.actionPerformed(event);
	}
    }
}
