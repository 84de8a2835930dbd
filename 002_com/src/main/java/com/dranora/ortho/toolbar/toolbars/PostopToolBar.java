/*
 * Builds the post-operative toolbar with four measuring tools, added in the constructor in the
 * order they appear; since nothing loads in the background, the base class's no-op
 * waitForComponents suffices for lookups.
 */
package com.dranora.ortho.toolbar.toolbars;

import com.dranora.ortho.toolbar.buttons.displaylistitem.LineMeterSettings;
import com.dranora.ortho.toolbar.buttons.displaylistitem.AngleSettings;
import com.dranora.ortho.toolbar.buttons.displaylistitem.CircleMeterSettings;
import com.dranora.ortho.toolbar.buttons.displaylistitem.CircleDiameterMeterSettings;

/**
 * The measuring tools of the post-operative stage.
 */
public class PostopToolBar extends ToolBar
{
	public PostopToolBar(String uniqueID)
	{
		super(uniqueID);

		addComponent(new LineMeterSettings());
		addComponent(new AngleSettings());
		addComponent(new CircleMeterSettings());
		addComponent(new CircleDiameterMeterSettings());
	}
}
