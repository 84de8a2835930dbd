package com.dranora.ortho.gui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import com.dranora.env.typelists.UserGroups;
import com.dranora.ortho.TestProgram;
import com.dranora.ortho.env.security.User;
import com.dranora.ortho.env.security.UserTransferDetails;
import com.dranora.ortho.preferences.OVPreferences;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPasswordField;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * Re-login after idle, with passwords and their timeout switched on as a site does in its
 * config (-CONFIGFOLDER): after the timeout of 1 s, at the timer's next look (within 30 s), the
 * program asks for the current user's password; while it asks, the timer thread sleeps; the right
 * password lets the user go on.
 */
public class PasswordTimeoutTest {

	@Test(timeout = 90000)
	public void idleUserIsAskedForThePasswordAgain() throws Exception {
		Properties site = new Properties();
		site.setProperty("use_passwords_yn", "y");
		site.setProperty("allow_password_timeout_yn", "y");
		site.setProperty("password_timeout_int", "1");
		TestProgram.startSiteFeatures(site);
		TestProgram.startEnvironment();
		OVPreferences.setUser(new User("bob", "Bob B", "", true, UserGroups.USER, "s3cret", UserTransferDetails.NO_TRANSFER_DETAILS));
		assertEquals(true, OVPreferences.setCurrentUser("bob", "s3cret"));

		PasswordTimeout.getInstance();
		JDialog lock = null;
		while (lock == null) {
			Thread.sleep(200);
			lock = passwordDialog();
		}
		Thread timer = null;
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread.getName().equals("Password Timeout Thread")) {
				timer = thread;
			}
		}
		assertNotNull(timer);
		for (int i = 0; i < 10; i++) {
			Thread.sleep(50);
			assertEquals(Thread.State.TIMED_WAITING, timer.getState());
		}

		final JDialog asking = lock;
		SwingUtilities.invokeAndWait(() -> {
			find(asking, JPasswordField.class).setText("s3cret");
			find(asking, JButton.class).doClick();
		});
		assertFalse(asking.isShowing());
		assertEquals("bob", OVPreferences.getCurrentUser());
	}

	/** The shown dialog that asks for a password, or null. */
	private static JDialog passwordDialog() throws Exception {
		final AtomicReference<JDialog> dialog = new AtomicReference<JDialog>();
		SwingUtilities.invokeAndWait(() -> {
			for (Window window : Window.getWindows()) {
				if (window instanceof JDialog && window.isShowing() && find(window, JPasswordField.class) != null) {
					dialog.set((JDialog) window);
				}
			}
		});
		return dialog.get();
	}

	/** The first component of the type inside the container, depth first. */
	private static <T> T find(Container container, Class<T> type) {
		for (Component component : container.getComponents()) {
			if (type.isInstance(component)) {
				return type.cast(component);
			}
			if (component instanceof Container) {
				T found = find((Container) component, type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
