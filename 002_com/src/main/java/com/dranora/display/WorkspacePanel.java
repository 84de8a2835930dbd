/*
 * A VectorPanel that starts with no layer and returns true from drawingDisplayList, so its content
 * is drawn whenever visible, whatever the calibration status.
 */
package com.dranora.display;

import com.dranora.display.api.DrawingLayerID;
import com.dranora.ortho.env.lang.OVResourceBundle;

public class WorkspacePanel
		extends VectorPanel
{
	private static final OVResourceBundle mResBundle = OVResourceBundle.getBundle("com.dranora.display.ResBundle");

	public WorkspacePanel(boolean viewOnly)
	{ super(mResBundle.getString("Click_on_this_meter"), viewOnly, DrawingLayerID.NO_LAYER_ID); }

	@Override
	public boolean drawingDisplayList()
	{ return true; }
}
