/*
 * Builds the rotate, flip and contrast tools used before scaling, all in the constructor;
 * MainToolBar leaves the flip and rotate tools out.
 */
package com.dranora.ortho.toolbar.toolbars;

import com.dranora.ortho.toolbar.buttons.general.Anticlockwise90Settings;
import com.dranora.ortho.toolbar.buttons.general.Clockwise90Settings;
import com.dranora.ortho.toolbar.buttons.general.FlipHorizontalSettings;
import com.dranora.ortho.toolbar.buttons.general.FlipVerticalSettings;
import com.dranora.ortho.toolbar.buttons.general.NegPosSettings;
import com.dranora.ortho.toolbar.buttons.general.WindowLevelingSettings;

/**
 * The image orientation and contrast tools offered before the image is scaled.
 */
public class ScalingImageToolBar extends ToolBar
{
	public ScalingImageToolBar(String uniqueID)
	{
		super(uniqueID);

		// Each call creates the tool's component, keys it by its ID and appends it, so call order
		// is button order.
		addComponent(new Anticlockwise90Settings());
		addComponent(new Clockwise90Settings());
		addComponent(new FlipHorizontalSettings());
		addComponent(new FlipVerticalSettings());
		addComponent(new NegPosSettings());
		addComponent(new WindowLevelingSettings());
	}
}
