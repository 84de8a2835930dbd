/*
 * Keeps per-panel popup state under a "statusbarpopup" node, putting every panel into that one
 * node by appending a suffix to the panel ID, so panel "A" uses keys "A_Visible", "A_FrameMode",
 * "A_FrameX" and so on. Visibility and frame mode are booleans, and frame bounds are four integers
 * that are written and read together.
 */
package com.dranora.ortho.preferences.user;

import java.awt.Rectangle;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

/**
 * Status bar popup panel settings
 */
public class StatusBarPopPanelPreferences {

    private static final String NOT_SET = "NOT_SET";
    private static final String VISIBLE = "_Visible";
    private static final String FRAME_MODE = "_FrameMode";
    private static final String XPOS = "_FrameX";
    private static final String YPOS = "_FrameY";
    private static final String WSIZE = "_FrameW";
    private static final String HSIZE = "_FrameH";
    private Preferences mPopupPanelPrefs;

    public StatusBarPopPanelPreferences(Preferences user) {
        mPopupPanelPrefs = user.node("statusbarpopup");
    }

    /**
     * Reads the visibility key as a raw string, so an absent key returns the NOT_SET marker; only
     * setPopupPanelVisible writes that key, so a panel counts as having settings once its
     * visibility has been saved.
     */
    public final boolean hasSettings(String panelID) {
        String value = mPopupPanelPrefs.get(panelID + VISIBLE, NOT_SET);
        return !NOT_SET.equals(value);
    }

    public final void setPopupPanelVisible(String panelID, boolean visible) {
        mPopupPanelPrefs.putBoolean(panelID + VISIBLE, visible);
    }

    /**
     * Defaults to visible when nothing is stored.
     */
    public final boolean isPopupPanelVisible(String panelID) {
        return mPopupPanelPrefs.getBoolean(panelID + VISIBLE, true);
    }

    public final void setPopupPanelFrameMode(String panelID, boolean frameMode) {
        mPopupPanelPrefs.putBoolean(panelID + FRAME_MODE, frameMode);
    }

    public final boolean isPoppupPanelFrameMode(String panelID) {
        return mPopupPanelPrefs.getBoolean(panelID + FRAME_MODE, false);
    }

    public final void setPopupFrameBounds(String panelID, Rectangle bounds) {
        mPopupPanelPrefs.putInt(panelID + XPOS, bounds.x);
        mPopupPanelPrefs.putInt(panelID + YPOS, bounds.y);
        mPopupPanelPrefs.putInt(panelID + WSIZE, bounds.width);
        mPopupPanelPrefs.putInt(panelID + HSIZE, bounds.height);
    }

    /**
     * With no stored bounds this yields position 0,0 with width and height -1; each field falls
     * back on its own, so partly stored bounds mix stored and default values.
     */
    public final Rectangle getPopupFrameBounds(String panelID) {
        int x = mPopupPanelPrefs.getInt(panelID + XPOS, 0);
        int y = mPopupPanelPrefs.getInt(panelID + YPOS, 0);
        int width = mPopupPanelPrefs.getInt(panelID + WSIZE, -1);
        int height = mPopupPanelPrefs.getInt(panelID + HSIZE, -1);
        return new Rectangle(x, y, width, height);
    }

    public void resetPrefs() {
        try {
            mPopupPanelPrefs.clear();
        } catch (BackingStoreException ex) {
        }
    }
}
