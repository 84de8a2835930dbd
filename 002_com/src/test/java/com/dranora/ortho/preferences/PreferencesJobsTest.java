package com.dranora.ortho.preferences;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dranora.env.typelists.UserGroups;
import com.dranora.ortho.TestProgram;
import com.dranora.ortho.api.UserAPI;
import com.dranora.ortho.env.ActionSet;
import com.dranora.ortho.env.Environment;
import com.dranora.ortho.env.security.User;
import com.dranora.ortho.env.security.UserTransferDetails;
import com.dranora.ortho.feature.OVFeatureManager;

import java.awt.Window;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.Timer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Preferences of each scope saved and read back, patient-data protection,
 * user log-on and the cap on user accounts by the permitted user count.
 */
public class PreferencesJobsTest {

	@BeforeClass
	public static void start() throws Exception {
		TestProgram.startMainFrame();
	}

	@Before
	public void readPrefs() {
		// Read again from the stores, as the program does when they change under it.
		OVPreferences.synchronisePrefs();
	}

	@Test
	public void prefsOfEachScopeAreSavedAndReadBack() throws Exception {
		OVPreferences.setSmtpServer("mail.example.org");                 // system
		OVPreferences.setPatientDetails(OVPreferences.PATIENT_DETAILS_NONE);
		OVPreferences.setUserEncryptionKey("secret key".getBytes("UTF-8"));
		OVPreferences.setMainMonitorID("TestMonitor");                    // workstation
		OVPreferences.setXraySourceHeightCM(123.5);                       // user
		OVPreferences.exportPrefs();

		// Read everything again from the stores, as at the next start.
		OVPreferences.releasePrefs();
		new OVPreferences(false);

		assertEquals("mail.example.org", OVPreferences.getSmtpServer());
		assertEquals(OVPreferences.PATIENT_DETAILS_NONE, OVPreferences.getPatientDetails());
		assertArrayEquals("secret key".getBytes("UTF-8"), OVPreferences.getUserEncryptionKey());
		assertFalse(OVPreferences.usesDefaultEncryption());
		assertEquals("TestMonitor", OVPreferences.getMainMonitorID());
		assertEquals(123.5, OVPreferences.getXraySourceHeightCM(), 1e-9);
	}

	/**
	 * Renaming the current user's account (the user accounts tab, changeCurrentUserName) moves the
	 * user's preferences, changes not yet saved included, to the new name, now the current user.
	 */
	@Test
	public void renamingTheCurrentUserKeepsItsPrefs() {
		OVPreferences.setUser(new User("carl", "Carl C", "", true, UserGroups.ADMIN, "pwC", new UserTransferDetails(false)));
		assertTrue(OVPreferences.setCurrentUser("carl", "pwC"));
		OVPreferences.setXraySourceHeightCM(111.5);
		OVPreferences.setUser(new User("carla", "Carl C", "", true, UserGroups.ADMIN, "pwC", new UserTransferDetails(false)));

		assertTrue(OVPreferences.canChangeCurrentUser("carla", "pwC"));
		assertEquals("carla", OVPreferences.getCurrentUser());
		assertEquals(111.5, OVPreferences.getXraySourceHeightCM(), 1e-9);
	}

	@Test
	public void userCountCapsKnownUsersAndLogOnChecksPassword() {
		OVPreferences.clearUsers();
		OVPreferences.setUser(new User("alice", "Alice A", "", true, UserGroups.ADMIN, "pwA", new UserTransferDetails(false)));
		OVPreferences.setUser(new User("bob", "Bob B", "", true, UserGroups.GUEST, "pwB", new UserTransferDetails(false)));
		List<String> names = OVPreferences.getUserNames();
		assertEquals(2, names.size());

		UserAPI users = new UserAPI();
		OVPreferences.setNumUsers(1);
		// The licensed default count is the floor of the permitted count.
		int permitted = OVPreferences.getPermittedUsers();
		assertEquals(Math.max(1, OVFeatureManager.getDefaultUserCount()), permitted);
		if (permitted < 2) {
			// Only as many accounts as permitted count as known users.
			assertTrue(users.findUser(names.get(0)));
			assertFalse(users.findUser(names.get(1)));
		}
		OVPreferences.setNumUsers(2);
		assertTrue(users.findUser(names.get(0)));
		assertTrue(users.findUser(names.get(1)));
		assertFalse(users.findUser("carol"));

		// Switch user (File > Change user): an unknown user is refused; with passwords in use a
		// wrong one is refused too.
		ActionSet.ChangeToUserAction change = Environment.getActions().getChangeToUserAction();
		change.primeUser("carol", "x");
		assertFalse(change.perform());
		if (OVFeatureManager.usePasswords()) {
			change.primeUser("bob", "wrong");
			assertFalse(change.perform());
		}
		change.primeUser("bob", "pwB");
		assertTrue(change.perform());
		assertEquals("bob", Environment.getAPI().getCurrentUserName());

		// Permission bits follow the group.
		User bob = OVPreferences.getUser("bob");
		assertTrue(bob.canView());
		assertFalse(bob.canEdit());
		assertTrue(OVPreferences.getUser("alice").canEdit());
	}

	/** After a failed attempt, File > Change user asks for the password again, not only for the name. */
	@Test
	public void changeUserAsksForThePasswordAgainAfterAnAttempt() {
		ActionSet.ChangeToUserAction change = Environment.getActions().getChangeToUserAction();
		change.primeUser("nobody", "x");
		assertFalse(change.perform());
		int[] asked = {0};
		// Each prompt is answered with OK, keeping its default text.
		Timer answer = new Timer(50, e -> {
			for (Window w : Window.getWindows()) {
				if (w instanceof JDialog && w.isShowing()) {
					asked[0]++;
					((JOptionPane) ((JDialog) w).getContentPane().getComponent(0)).setValue(0);
				}
			}
		});
		answer.start();
		try {
			change.perform();
		} finally {
			answer.stop();
		}
		assertEquals(2, asked[0]);
	}
}
