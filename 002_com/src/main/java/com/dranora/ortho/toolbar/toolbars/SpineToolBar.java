/*
 * Builds the spinal measuring toolbar in the constructor, seven tools in call order. Unlike
 * MainToolBar, which adds the spinal tools hidden until setComponentVisible shows them, every tool
 * here is left visible.
 */
package com.dranora.ortho.toolbar.toolbars;

import com.dranora.ortho.toolbar.buttons.displaylistitem.VertLineMeterSettings;
import com.dranora.ortho.toolbar.buttons.displaylistitem.CentroidSettings;
import com.dranora.ortho.toolbar.buttons.displaylistitem.TotalLengthSettings;
import com.dranora.ortho.toolbar.buttons.displaylistitem.CobbAngleSettings;
import com.dranora.ortho.toolbar.buttons.displaylistitem.MultiCobbAngleSettings;
import com.dranora.ortho.toolbar.buttons.displaylistitem.SpineHookToolSettings;
import com.dranora.ortho.toolbar.buttons.displaylistitem.DiscRotationSettings;

/**
 * The spinal measuring tools of the planning stage.
 */
public class SpineToolBar extends ToolBar
{
	public SpineToolBar(String uniqueID)
	{
		super(uniqueID);

		addComponent(new VertLineMeterSettings());
		addComponent(new CentroidSettings());
		addComponent(new TotalLengthSettings());
		addComponent(new CobbAngleSettings());
		addComponent(new MultiCobbAngleSettings());
		addComponent(new SpineHookToolSettings());
		// DiscRotationSettings is the one tool here that MainToolBar does not carry.
		addComponent(new DiscRotationSettings());
	}
}
