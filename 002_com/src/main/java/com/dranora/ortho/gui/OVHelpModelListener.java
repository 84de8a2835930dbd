package com.dranora.ortho.gui;

import com.dranora.env.SystemMonitor;

import javax.help.event.HelpModelEvent;
import javax.help.event.HelpModelListener;

public class OVHelpModelListener implements HelpModelListener{

	/**
	 * Reports each help ID change to SystemMonitor under code HELP. The event itself is not read.
	 */
	public void idChanged(HelpModelEvent event) {
		
		SystemMonitor.systemChanged(SystemMonitor.HELP);
	}
}
