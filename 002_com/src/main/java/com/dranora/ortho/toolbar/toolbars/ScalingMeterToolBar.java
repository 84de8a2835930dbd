/*
 * Builds the scaling toolbar: the QuickScaleSettings tool first, then the line, circle and circle
 * diameter meters also found on the main and post-operative toolbars, each added synchronously in
 * the constructor.
 */
package com.dranora.ortho.toolbar.toolbars;

import com.dranora.ortho.toolbar.buttons.displaylistitem.QuickScaleSettings;
import com.dranora.ortho.toolbar.buttons.displaylistitem.LineMeterSettings;
import com.dranora.ortho.toolbar.buttons.displaylistitem.CircleMeterSettings;
import com.dranora.ortho.toolbar.buttons.displaylistitem.CircleDiameterMeterSettings;

/**
 * The meters the image is scaled with.
 */
public class ScalingMeterToolBar extends ToolBar
{
	public ScalingMeterToolBar(String uniqueID)
	{
		super(uniqueID);

		addComponent(new QuickScaleSettings());
		addComponent(new LineMeterSettings());
		addComponent(new CircleMeterSettings());
		addComponent(new CircleDiameterMeterSettings());
	}
}
