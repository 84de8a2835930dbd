/*
 * Runs the administrator-preferences editing controller against throwaway preference stores.
 * Before each test, system and workstation preference objects built over a uniquely named node are
 * put into the static fields of OVPreferences; after each test the fields are cleared and the node
 * is deleted. One test saves edits through one controller and reads them back through a second;
 * the other checks that cancelling restores the stored value.
 */
package com.dranora.ortho.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dranora.ortho.feature.OVFeatureManager;
import com.dranora.ortho.preferences.system.SystemPreferences;
import com.dranora.ortho.preferences.workstation.WorkstationPreferences;

import java.lang.reflect.Field;
import java.util.prefs.Preferences;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The administrator's preferences are written back by the editing controller and read back by the
 * next one; cancelled edits are dropped.
 */
public class EditAdminPrefsControlTest {

    @BeforeClass
    public static void setUpFeatures() {
        // As the stand-alone tools do: a feature manager for the build, unless one is running.
        try {
            OVFeatureManager.getFeatureManager();
        } catch (Exception ex) {
            new OVFeatureManager(false);
        }
    }


    private Preferences mRoot;

    /**
     * Sets a private static field of OVPreferences by reflection, so the target object is null.
     */
    private static void setPrefs(String field, Object prefs) throws Exception {
        Field f = OVPreferences.class.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, prefs);
    }

    @Before
    public void setUp() throws Exception {
        // The nanoTime suffix gives each test its own node under the user root.
        mRoot = Preferences.userRoot().node("dranora-test-" + System.nanoTime());
        setPrefs("mSystemPrefs", new SystemPreferences(mRoot));
        setPrefs("mWorkstationPrefs", new WorkstationPreferences(mRoot));
    }

    @After
    public void tearDown() throws Exception {
        setPrefs("mSystemPrefs", null);
        setPrefs("mWorkstationPrefs", null);
        // Deletes the test node and everything under it from the backing store.
        mRoot.removeNode();
    }

    @Test
    public void savedValuesAreReadBack() {
        EditAdminPrefsControl control = new EditAdminPrefsControl();
        assertFalse(control.usesAdminPanelPwd());
        assertTrue(control.usesDefaultEncryption());

        control.setAdminPanelPwd("secret");
        control.setUserEncryptionKey("own key");
        control.setSmtpServer("localhost");
        control.setToAddress("to@localhost");
        control.setInhibitCommit(true);
        control.setDefaultHipAPOversize(120.0);
        // The second controller reads from the stores, so its checks see what putPreferences
        // wrote, not state held by the first controller.
        control.putPreferences(false);

        EditAdminPrefsControl again = new EditAdminPrefsControl();
        assertTrue(again.usesAdminPanelPwd());
        assertEquals("secret", again.getAdminPanelPwd());
        assertFalse(again.usesDefaultEncryption());
        assertEquals("own key", new String(again.getUserEncryptionKey()));
        assertEquals("localhost", again.getSmtpServer());
        assertEquals("to@localhost", again.getToAddress());
        assertTrue(again.getInhibitCommit());
        assertEquals(120.0, again.getDefaultHipAPOversize(), 0.0);

        // Saving an empty key and an empty password turns default encryption back on and the admin
        // password off, which OVPreferences then reports.
        again.setUserEncryptionKey("");
        again.setAdminPanelPwd("");
        again.putPreferences(false);
        assertTrue(OVPreferences.usesDefaultEncryption());
        assertFalse(OVPreferences.usesAdminPanelPwd());
    }

    @Test
    public void cancelDropsTheEdits() {
        EditAdminPrefsControl control = new EditAdminPrefsControl();
        String stored = control.getSmtpServer();
        control.setSmtpServer("localhost");
        // cancel must return true and leave both the controller and the store at the value read
        // before the edit.
        assertTrue(control.cancel());
        assertEquals(stored, control.getSmtpServer());
        assertEquals(stored, OVPreferences.getSmtpServer());
    }
}
