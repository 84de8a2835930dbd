/*
 * Persists split pane divider positions in a "splitpane" child of the given preferences node, with
 * one subnode per SplitPaneKey name holding an integer under "Location"; -1 means no position is
 * stored.
 */
package com.dranora.ortho.preferences.user;

import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

/**
 * Stores split pane divider locations
 */
public class SplitPanePreferences {

    public enum SplitPaneKey {
        MAIN_FRAME
    }

    private Preferences mSplitPane;

    public SplitPanePreferences(Preferences user) {
        mSplitPane = user.node("splitpane");
    }

    private static final String LOCATION_KEY = "Location";

    public int getDivierLocation(SplitPaneKey splitPaneID) {
        int dividerLocation = -1;
        Preferences thisNode = mSplitPane.node(splitPaneID.name());
        if (thisNode != null) {
            dividerLocation = thisNode.getInt(LOCATION_KEY, -1);
        }
        return dividerLocation;
    }

    /**
     * The location is stored as a string, and getInt parses it back on read.
     */
    public void setDividerLocation(SplitPaneKey splitPaneID, int location) {
        Preferences thisNode = mSplitPane.node(splitPaneID.name());
        thisNode.put(LOCATION_KEY, String.valueOf(location));
    }

    /**
     * Clears this node's keys and each pane subnode's keys, but the subnodes themselves stay, so
     * later reads fall back to -1.
     */
    public void resetPrefs() {
        try {
            mSplitPane.clear();
            for (String child : mSplitPane.childrenNames()) {
                mSplitPane.node(child).clear();
            }
        } catch (BackingStoreException ex) {
        }
    }
}
