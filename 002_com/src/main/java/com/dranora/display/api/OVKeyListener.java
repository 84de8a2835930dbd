package com.dranora.display.api;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

/**
 * Extension of KeyListener needed by VectorPad
 */
public interface OVKeyListener extends KeyListener
{

	/**
	 * Redeclared from KeyListener with the same signature, so implementers still must provide
	 * keyTyped and keyReleased.
	 */
	void keyPressed(KeyEvent e);

}
