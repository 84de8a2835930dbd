/*
 * Sits between a hotspot model and the full command list. At construction it keeps only the
 * commands whose keys the model's hotspots require, then answers lookups against that filtered
 * list. Image, size, colour and hotspot queries pass straight through to the model, while
 * getButtonsForHotspot turns the command behind a hotspot into one button per legal argument
 * value.
 */
package com.dranora.gui.commands.hotspot;

import com.dranora.env.commands.OVArgument;
import com.dranora.env.commands.OVArgumentValue;
import com.dranora.env.commands.OVCommand;
import com.dranora.env.commands.OVCommandKey;

import java.awt.Color;
import java.awt.Image;
import java.util.ArrayList;
import java.util.List;

public class HotspotControl {
    private HotspotModel mModel;
    /**
     * Filled once by HotspotModel.getCommands, in hotspot order, with one entry per hotspot key
     * found; a key used by two hotspots puts its command in twice.
     */
    private ArrayList mAvailableCommands;

    public HotspotControl(HotspotModel model, OVCommand[] commands) {
        mModel = model;
        mAvailableCommands = HotspotModel.getCommands(mModel, commands);
    }

    public Image getBackgroundImage() {
        return mModel.getBackgroundImage();
    }

    public int getImageWidth() {
        return mModel.getImageWidth();
    }

    public int getImageHeight() {
        return mModel.getImageHeight();
    }

    public CommandHotspot[] getHotspots() {
        return mModel.getHotspots();
    }

    public CommandHotspot[] getHotspots(OVCommandKey commandKey) {
        return mModel.getHotspots(commandKey);
    }

    public CommandControlButton[] getButtonsForHotspot(CommandHotspot commandHotspot) {
        List list = new ArrayList();
        // When no available command has the hotspot's key, no buttons are built and an empty array
        // is returned.
        OVCommand wizardCommand = getCommand(commandHotspot.getCommandKey());

        if (wizardCommand != null) {
            OVArgument[] arguments = wizardCommand.getArguments();
            int numberArguments = 0;
            for (int a = 0; a < arguments.length; a++) {
                OVArgument argument = arguments[a];
                OVArgumentValue[] argumentValue = argument.getLegalValues();
                numberArguments = numberArguments + argumentValue.length;
                // A command with two arguments of three legal values each yields six buttons,
                // grouped by argument.
                for (int av = 0; av < argumentValue.length; av++) {
	                CommandControlButton button = new CommandControlButton(wizardCommand, argument, argumentValue[av]);
	                button.revalidate();
	                button.setRollover(false);
	                list.add(button);
                }
            }
        }

        return (CommandControlButton[]) list.toArray(new CommandControlButton[list.size()]);
    }

    /**
     * Keys are compared by identity, and the scan does not stop on a match, so the last matching
     * command wins; null means none matched.
     */
    public OVCommand getCommand(OVCommandKey key) {
        OVCommand found = null;
        for (int i = 0; i < mAvailableCommands.size(); i++) {
            OVCommand command = (OVCommand) mAvailableCommands.get(i);
            if (command.getKey() == key) {
                found = command;
            }
        }

        return found;
    }

    public OVCommandKey[] getCommandKeys() {
        return mModel.getCommandKeys();
    }

    public OVCommand[] getUsedCommands() {
        ArrayList list = new ArrayList();
        CommandHotspot[] hotspots = getHotspots();
        // A command is added once for each hotspot with its key, times each appearance in the
        // available list, so the result can hold repeats.
        for (int hs = 0; hs < hotspots.length; hs++) {
            OVCommandKey hotspotKey = hotspots[hs].getCommandKey();
            for (int c = 0; c < mAvailableCommands.size(); c++) {
                OVCommand command = (OVCommand) mAvailableCommands.get(c);
                if (hotspotKey == command.getKey()) {
                    list.add(command);
                }
            }
        }

        return (OVCommand[]) list.toArray(new OVCommand[list.size()]);
    }

    public Color getEnabledColor() {
        return mModel.getHotspotEnabledColor();
    }

    public Color getDisabledColor() {
        return mModel.getHotspotDisabledColor();
    }
}
