/*
 * Describes a hotspot layout: a background image loaded from the JAR, its stated size, the two
 * hotspot colours and the fixed array of command hotspots. Queries filter that array by command
 * key. The static getCommands matches hotspot keys against a command list, and both
 * containsCommands and HotspotControl rely on it.
 */
package com.dranora.gui.commands.hotspot;

import com.dranora.env.commands.OVCommand;
import com.dranora.env.commands.OVCommandKey;
import com.dranora.ortho.env.Log;
import com.dranora.resources.OVHolderLoaderType;
import com.dranora.resources.OVIconHolder;
import com.dranora.resources.ResourceLoaderJAR;

import java.awt.Color;
import java.awt.Image;
import java.util.ArrayList;

public abstract class HotspotModel {
    private Color mEnabledHotspot;
    private Color mDisabledHotspot;
    private Image mImage = null;
    private int mWidth = -1;
    private int mHeight = -1;
    private CommandHotspot[] mHotspots;

    /**
     * Width and height are stored as given, not read from the image; the hotspot array is kept as
     * passed, not copied.
     */
    public HotspotModel(String imageLocation, int width, int height, Color enabled, Color disabled, CommandHotspot[] commandHotspots) {
        mImage = getImage(imageLocation);
        mWidth = width;
        mHeight = height;
        mEnabledHotspot = enabled;
        mDisabledHotspot = disabled;
        mHotspots = commandHotspots;
    }

    public OVCommandKey[] getCommandKeys() {
        OVCommandKey[] keys = new OVCommandKey[mHotspots.length];
        for (int k = 0; k < mHotspots.length; k++) {
            keys[k] = mHotspots[k].getCommandKey();
        }

        return keys;
    }

    /**
     * True when every hotspot key finds a command: with three hotspots and commands covering only
     * two of their keys, the count of 2 differs from 3 and the result is false.
     */
    public boolean containsCommands(OVCommand[] commands) {
        return getCommands(this, commands).size() == mHotspots.length;
    }

    public Image getBackgroundImage() {
        return mImage;
    }

    public int getImageWidth() {
        return mWidth;
    }

    public int getImageHeight() {
        return mHeight;
    }

    public Color getHotspotEnabledColor() {
        return mEnabledHotspot;
    }

    public Color getHotspotDisabledColor() {
        return mDisabledHotspot;
    }

    private Image getImage(String imagePath) {
        Image image = null;

        // A null path yields a null image without logging; a path that loads nothing is logged and
        // also yields null.
        if (imagePath != null) {
            // Load the image from the JAR resources.
        	OVIconHolder iconHolder = ResourceLoaderJAR.getResourceAsIconHolder(imagePath, OVHolderLoaderType.NOW);
        	if(iconHolder != null) {
        		image = iconHolder.getIcon().getImage();
        	}
            if (image == null) {
                Log.reportError("HotspotCommandControlModel.getImage(): Can't find image: " + imagePath);
            }
        }
        return image;
    }

    public CommandHotspot[] getHotspots() {
        // Passing null skips the key filter, so every hotspot is returned in array order.
        return getHotspots(null);
    }

    public CommandHotspot[] getHotspots(OVCommandKey commandKey) {
        ArrayList list = new ArrayList();

        for (int k = 0; k < mHotspots.length; k++) {
            // Unlike HotspotControl.getCommand, keys here are matched with equals rather than
            // identity.
            if ((commandKey == null) || (commandKey.equals(mHotspots[k].getCommandKey()))) {
                list.add(mHotspots[k]);
            }
        }

        return (CommandHotspot[]) list.toArray(new CommandHotspot[list.size()]);
    }

    /**
     * For each hotspot key in order, adds the first command with an equal key and stops searching.
     * Keys with no match add nothing, and repeated hotspot keys add the same command again.
     */
    public static ArrayList getCommands(HotspotModel mModel, OVCommand[] commands) {
        ArrayList list = new ArrayList();
        OVCommandKey[] requiredCommandKeys = mModel.getCommandKeys();

        if (requiredCommandKeys.length > 0) {
            for (int rck = 0; rck < requiredCommandKeys.length; rck++) {
                for (int ck = 0; ck < commands.length; ck++) {
                    OVCommand command = commands[ck];
                    OVCommandKey key = requiredCommandKeys[rck];
                    if (key.equals(command.getKey())) {
                        list.add(command);
                        break;
                    }
                }
            }
        }

        return list;
    }
}
