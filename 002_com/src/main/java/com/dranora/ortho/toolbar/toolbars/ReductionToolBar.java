package com.dranora.ortho.toolbar.toolbars;

import com.dranora.ortho.toolbar.buttons.displaylistitem.ImageRegionSettings;

/**
 * The tool of the fracture reduction stage: cutting image regions to move.
 */
public class ReductionToolBar extends ToolBar
{
	public ReductionToolBar(String uniqueID)
	{
		super(uniqueID);

		addComponent(new ImageRegionSettings());
	}
}
