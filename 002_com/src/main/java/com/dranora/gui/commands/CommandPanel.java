package com.dranora.gui.commands;

import com.dranora.env.commands.OVCommand;
import com.dranora.gui.commands.panels.CommandControlPanel;

import java.util.ArrayList;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.JPanel;

/**
 * Shows a set of commands as a stack of CommandControlPanels. The given control panel classes are
 * tried first, in order; the default panels take the commands that are left.
 */
public class CommandPanel extends JPanel
{
	private final CommandControlPanel[] mControlPanels;

	/**
	 * @param commands                   the commands to show
	 * @param commandControlPanelClasses the CommandControlPanel classes to show them with
	 */
	public CommandPanel(OVCommand[] commands, List<Class> commandControlPanelClasses)
	{
		// A copy is passed, since getControlPanels adds the default classes to the list.
		mControlPanels = CommandControlPanel.getControlPanels(commands,
				new ArrayList<Class>(commandControlPanelClasses));

		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		for (int i = 0; i < mControlPanels.length; i++)
			add(mControlPanels[i]);
	}

	/**
	 * Refreshes every control panel, e.g. after commands were enabled or hidden.
	 */
	public void refresh()
	{
		for (int i = 0; i < mControlPanels.length; i++)
			mControlPanels[i].refresh();
	}

	/**
	 * Enables or disables this panel and all its control panels.
	 */
	public void setEnabled(boolean enabled)
	{
		super.setEnabled(enabled);
		for (int i = 0; i < mControlPanels.length; i++)
			mControlPanels[i].setEnabled(enabled);
	}
}
