/*
 * Adds two users without passwords, then on the event thread puts a new splash panel on the splash
 * frame and shows its log-on controls. It then presses and releases the mouse over bob's row,
 * noting whether the panel reports finished before and after. The frame is hidden in a finally
 * block, and the name read from the panel is then made the current user.
 */
package com.dranora.ortho.gui.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dranora.ortho.TestProgram;
import com.dranora.ortho.env.security.User;
import com.dranora.ortho.preferences.OVPreferences;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JList;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * Log-on at start. Without passwords (this build), several users are offered on the splash
 * as a list; the user clicked there is the one the start-up logs on.
 */
public class UserLogonTest {

	@Test
	public void theUserClickedOnTheSplashIsLoggedOn() throws Exception {
		TestProgram.startEnvironment();
		OVPreferences.setUser(new User("alice", "Alice A", "", true));
		OVPreferences.setUser(new User("bob", "Bob B", "", true));
		OVDetailsSplashPanel splash = new OVDetailsSplashPanel();
		// Atomic holders carry results out of the lambda; the asserts run afterwards, outside the
		// event thread.
		AtomicBoolean pickedBefore = new AtomicBoolean();
		AtomicReference<String> picked = new AtomicReference<String>();
		try {
			SwingUtilities.invokeAndWait(() -> {
				// as DranoRa.main and Environment.initialise do
				OVSplashFrame.getFrame().getSplashScreen().setSplashPanel(splash);
				splash.showLogonButtons(null);
				pickedBefore.set(splash.allFinished());
				JList list = list(splash);
				// bob's index in getUserNames is used as the list row, so the list must keep that
				// order; without bob, getCellBounds(-1, -1) gives null and cell.x throws.
				int bob = OVPreferences.getUserNames().indexOf("bob");
				Rectangle cell = list.getCellBounds(bob, bob);
				// Only a press and a release are sent, 2 px inside the cell's corner; no click
				// event follows.
				for (int id : new int[] {MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED}) {
					list.dispatchEvent(new MouseEvent(list, id, System.currentTimeMillis(), InputEvent.BUTTON1_DOWN_MASK,
							cell.x + 2, cell.y + 2, 1, false, MouseEvent.BUTTON1));
				}
				// picked stays null unless the panel has finished, which fails the check below.
				if (splash.allFinished()) {
					picked.set(splash.getUsername());
				}
			});
		} finally {
			SwingUtilities.invokeAndWait(() -> OVSplashFrame.getFrame().setVisible(false));
		}
		assertFalse(pickedBefore.get());
		assertEquals("bob", picked.get());
		// what Environment.initialise does with the name picked
		assertTrue(OVPreferences.setCurrentUser(picked.get(), splash.getPassword()));
		assertEquals("bob", OVPreferences.getCurrentUser());
	}

	private static JList list(Component component) {
		if (component instanceof JList) {
			return (JList) component;
		}
		if (component instanceof Container) {
			for (Component child : ((Container) component).getComponents()) {
				JList list = list(child);
				if (list != null) {
					return list;
				}
			}
		}
		return null;
	}
}
