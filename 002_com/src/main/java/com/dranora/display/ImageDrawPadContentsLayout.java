/*
 * Hands layout and preferred sizing to the superimposing layout it extends. It only adds zoom
 * debug output of the parent's current size and, for the preferred size, the result.
 */
package com.dranora.display;

import com.dranora.gui.SuperimposeLayout;
import com.dranora.ortho.env.DranoRaDebugControl;
import com.dranora.util.DebugUtils;

import java.awt.Container;
import java.awt.Dimension;

public class ImageDrawPadContentsLayout extends SuperimposeLayout {
	public ImageDrawPadContentsLayout() {
		super(true);
	}

	@Override
	public void layoutContainer(Container parent) {
		super.layoutContainer(parent);
		// The superclass lays out first, so this logs the parent size that layout used.
		DebugUtils.println(DranoRaDebugControl.ZOOM,
				"ImageDrawPadContentsLayout.layoutContainer( parent="
						+ parent.getWidth() + "," + parent.getHeight() + ")");
	}

	@Override
	public Dimension preferredLayoutSize(Container parent) {
		Dimension size = super.preferredLayoutSize(parent);
		DebugUtils.println(DranoRaDebugControl.ZOOM,
				"ImageDrawPadContentsLayout.preferredLayoutSize( parent="
						+ parent.getWidth() + "," + parent.getHeight()
						+ ") returns " + size.getWidth() + ","
						+ size.getHeight());
		// The superclass size comes back unchanged; only the log reads it.
		return size;
	}

}
