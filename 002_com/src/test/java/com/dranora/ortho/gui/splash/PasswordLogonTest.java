package com.dranora.ortho.gui.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dranora.env.typelists.UserGroups;
import com.dranora.ortho.TestProgram;
import com.dranora.ortho.env.security.User;
import com.dranora.ortho.env.security.UserTransferDetails;
import com.dranora.ortho.preferences.OVPreferences;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JPasswordField;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * Log-on at start with passwords, as a site switches them on in its config
 * (use_passwords_yn=y, -CONFIGFOLDER). The splash asks for user and password; a wrong password
 * leaves no one logged on, the right one logs the user picked on.
 */
public class PasswordLogonTest {

	@Test
	public void theRightPasswordLogsThePickedUserOn() throws Exception {
		Properties site = new Properties();
		site.setProperty("use_passwords_yn", "y");
		TestProgram.startSiteFeatures(site);
		TestProgram.startEnvironment();
		OVPreferences.setUser(new User("alice", "Alice A", "", true, UserGroups.USER, "", UserTransferDetails.NO_TRANSFER_DETAILS));
		OVPreferences.setUser(new User("bob", "Bob B", "", true, UserGroups.USER, "s3cret", UserTransferDetails.NO_TRANSFER_DETAILS));
		OVDetailsSplashPanel splash = new OVDetailsSplashPanel();
		List<Boolean> finished = new ArrayList<Boolean>();
		try {
			SwingUtilities.invokeAndWait(() -> {
				// as DranoRa.main and Environment.initialise do
				OVSplashFrame.getFrame().getSplashScreen().setSplashPanel(splash);
				splash.showLogonButtons(null);
				find(splash, JComboBox.class).setSelectedItem("bob");
				JPasswordField password = find(splash, JPasswordField.class);
				AbstractButton logon = logonButton(splash, OVDetailsSplashPanel.getResourceBundle().getString("Logon"));
				password.setText("secret");
				logon.doClick();
				finished.add(splash.allFinished());
				password.setText("s3cret");
				logon.doClick();
				finished.add(splash.allFinished());
			});
		} finally {
			SwingUtilities.invokeAndWait(() -> OVSplashFrame.getFrame().setVisible(false));
		}
		assertFalse(finished.get(0));
		assertTrue(finished.get(1));
		assertEquals("bob", splash.getUsername());
		// what Environment.initialise does with the name and password given
		assertFalse(OVPreferences.setCurrentUser("bob", "secret"));
		assertTrue(OVPreferences.setCurrentUser(splash.getUsername(), splash.getPassword()));
		assertEquals("bob", OVPreferences.getCurrentUser());
	}

	/** The button with the text inside the container. */
	private static AbstractButton logonButton(Container container, String text) {
		for (Component component : container.getComponents()) {
			if (component instanceof AbstractButton && text.equals(((AbstractButton) component).getText())) {
				return (AbstractButton) component;
			}
			if (component instanceof Container) {
				AbstractButton found = logonButton((Container) component, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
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
