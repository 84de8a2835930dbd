/*
 * Holds one command key with its position and a pair of buttons, a plain and a transparent hotspot
 * button, created fresh for each instance. All fields are set once in the constructor and only
 * read afterwards.
 */
package com.dranora.gui.commands.hotspot;

import com.dranora.env.commands.OVCommandKey;
import com.dranora.ortho.gui.util.HotspotButton;
import com.dranora.ortho.gui.util.TransparentHotspotButton;

public class CommandHotspot {
	private OVCommandKey mCommandKey;
	private TransparentHotspotButton mTransparentHotspotButton;
	private HotspotButton mHotspotButton;
	/**
	 * Coordinates are kept exactly as passed; the constructor always overwrites these zero initial
	 * values.
	 */
	private int mX = 0;
	private int mY = 0;

    public CommandHotspot(OVCommandKey commandKey, int x, int y) {
        mCommandKey = commandKey;
        mHotspotButton = new HotspotButton();
        mTransparentHotspotButton = new TransparentHotspotButton();
        mX = x;
        mY = y;
    }

    public TransparentHotspotButton getTransparentHotspotButton() {
        return mTransparentHotspotButton;
    }

    public HotspotButton getHotspotButton() {
        return mHotspotButton;
    }

    public OVCommandKey getCommandKey() {
        return mCommandKey;
    }

    public int getX() {
        return mX;
    }

    public int getY() {
        return mY;
    }
}
