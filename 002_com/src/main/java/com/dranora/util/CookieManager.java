/*
 * Counts, per user and per cookie id, how often each hidden 'cookie' has been reached, keeping the
 * counts in a Cookies node of the Java Preferences for this package, and plays a sound and shows a
 * congratulation dialog when a count reaches the requested delay. One lazily created instance
 * serves the static showCookie calls; with the cookie feature off it has no preferences node and
 * every call does nothing.
 */
package com.dranora.util;

import com.dranora.gui.dialogs.OVDialogFactory;
import com.dranora.gui.dialogs.OVDialogType;
import com.dranora.gui.fields.NumberParser;
import com.dranora.ortho.env.Log;
import com.dranora.ortho.feature.OVFeatureManager;
import com.dranora.resources.OVHolderLoaderType;
import com.dranora.resources.OVSoundHolder;
import com.dranora.resources.ResourceLoaderJAR;

import java.awt.Toolkit;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.sound.sampled.Clip;

public class CookieManager {
    public static final String TEST_COOKIE = "0: Test this Cookie Manager.";

    private static CookieManager mThis;

    private Preferences mRecords;
    private OVSoundHolder mSound;


    private CookieManager() {
        if (okToRun()) {
            mRecords = Preferences.userNodeForPackage(this.getClass()).node("Cookies");
            loadCookieSound();
        }
    }


    /**
     * Synchronized so that concurrent first calls build only one instance; the optional dump runs
     * only on the call that creates it.
     */
    public static synchronized void initialise() {
        if (mThis == null) {
            mThis = new CookieManager();

            if (OVFeatureManager.dumpCookies()) {
                mThis.dumpRecords();
            }
        }

    }

    public static void showCookie(String id) {
        initialise();
        mThis.show(id, 1);
    }

    public static void showCookie(String id, int delay) {
        initialise();
        mThis.show(id, delay);
    }

    private void show(String id, int delay) {
        // Zero or negative delays act as 1, so the dialog comes on the first visit.
        if (delay <= 0) {
            delay = 1;
        }

        if (mRecords != null) {
            String key = id.replace(' ', '_');
            // An id never seen before reads as 1; a stored value that fails to parse leaves the
            // count at 0.
            String stored = mRecords.get(key, "1");
            int prevRepetitions = 0;
            try {
                prevRepetitions = NumberParser.parseIntegerUK(stored);
            } catch (Exception ex) {
            }
            // The dialog shows only when the count equals delay: with delay 3 the first two calls
            // store 2 and 3 silently, the third reads 3 and shows the dialog, and later calls read
            // higher counts.
            if (prevRepetitions == delay) {
                playCookieSound();
                OVDialogFactory.showMessage("Congratulations! You have found cookie number " + id + ".", "Found a 'cookie'", OVDialogType.INFORMATION);
            }

            try {
                String val = String.valueOf(prevRepetitions + 1);
                mRecords.put(key, val);
                mRecords.flush();

            } catch (BackingStoreException ex) {
                DebugUtils.println("CookieManager.showCookie() Unable to write cookie found record to the registry.");
            }
        }
    }

    private void dumpRecords() {
        if (mRecords != null) {
            try {
                DebugUtils.println(" Cookie Record:");
                String[] keys = mRecords.keys();
                for (int i = 0; i < keys.length; i++) {
                    // Stored values are one more than the number of triggers, so 1 means never
                    // triggered and is left out.
                    int val = NumberParser.parseIntegerUK(mRecords.get(keys[i], "1"));

                    switch (val) {
                        case 1:
                            // Ignore;
                            break;
                        case 2:
                            DebugUtils.println("   " + keys[i] + " has been triggered once.");
                            break;
                        case 3:
                            DebugUtils.println("   " + keys[i] + " has been triggered twice.");
                            break;
                        default:
                            DebugUtils.println("   " + keys[i] + " has been triggered " + (val - 1) + " times.");
                    }
                }
            } catch (Exception ex) {
                // Any exception, such as a value that fails to parse, ends the listing and is only
                // logged.
                Log.reportException(ex);
            }
        }
    }

    private boolean okToRun() {
        return OVFeatureManager.enableCookies();
    }

    private void playCookieSound() {
        Clip clip = mSound.getClip();
        if (clip == null) {
            Toolkit.getDefaultToolkit().beep();
        } else {
            Sounds.playSound(clip);
        }
    }

    private void loadCookieSound() {
        String clipPathName = "/com/dranora/resources/sounds/cookieSound.wav";
        if (mSound == null) {
            mSound = ResourceLoaderJAR.getResourceAsSoundClipHolder(clipPathName, OVHolderLoaderType.ON_DEMAND);
        }
    }
}
