/*
 * Draws an image region as a polygon figure, with transparency set to .05 and 1 when it is built.
 * Before each draw it compares the drawing model's displayed image area with the last one it saw
 * and asks the model to repaint when they differ. The last area is cached in a transient rectangle
 * that dispose clears, so the next draw counts as a change. When handles are not drawn, the
 * graphics color is set to transparent for the parent draw and restored afterwards.
 */
package com.dranora.region.version1;

import com.dranora.display.api.DrawingModel;
import com.dranora.display.api.Scaling;
import com.dranora.display.api.VectorPad;
import com.dranora.gui.OVColorFactory;
import com.dranora.ortho.figure.PolygonFigure;
import com.dranora.ortho.geometry.DRectangle;
import com.dranora.ortho.overlay.Handle;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;

@SuppressWarnings("serial")
public class ImageRegionFigure extends PolygonFigure {
	/**
	 * Integer copy of the last seen display image area; it is null until the first check or after
	 * dispose, which makes the next check report a change.
	 */
	private transient Rectangle mDisplayRect;

	public ImageRegionFigure(int[] handleIndeces) {
		super(handleIndeces);
		setTransparency(.05F, 1);

	}

	@Override
	public void dispose() {
		super.dispose();
		mDisplayRect = null;
	}

	@Override
	public void draw(VectorPad panel, Handle[] handles, Graphics g, boolean drawHandles, boolean solidFill) {
		if (handles != null && handles.length > 0) {
			Graphics2D g2d = (Graphics2D) g;
			handleImageChanges(getDrawingModel());

			Color strokeColor = null;

			if (drawHandles) {
				setStyle(STANDARD_STYLE);
			} else {
				// Kept so the caller's color can be put back once the parent draw has used the
				// transparent color.
				strokeColor = g2d.getColor();
				g2d.setColor(OVColorFactory.TRANSPARENT);
			}

			super.draw(panel, handles, g, drawHandles, solidFill);

			if (strokeColor != null) {
				g2d.setColor(strokeColor);
			}
		}
	}

	@Override
	public void fill(VectorPad panel, Handle[] handles, Graphics g, boolean drawHandles, boolean solidFill) {
		if (handles != null && handles.length > 0) {
			super.fill(panel, handles, g, drawHandles, solidFill);
		}
	}

	protected void handleImageChanges(DrawingModel pLookAndFeelAble) {
		if (pLookAndFeelAble != null) {
			final Scaling scaling = pLookAndFeelAble.getScaling();
			if (scaling != null) {
				boolean hasChanged = false;
				DRectangle imgBox = pLookAndFeelAble.getDisplayImageAreaD();
				if (mDisplayRect == null) {
					hasChanged = true;
					mDisplayRect = new Rectangle((int) imgBox.getX(), (int) imgBox.getY(), (int) imgBox.getWidth(),
							(int) imgBox.getHeight());
				} else {
					// True if x, y, width or height differs after truncation to int; for example,
					// a box at x 10.7 still matches a cached x of 10, so no repaint is asked for.
					hasChanged = mDisplayRect.x != (int) imgBox.getX() ? true : mDisplayRect.y != (int) imgBox.getY() ? true
							: mDisplayRect.width != (int) imgBox.getWidth() ? true
									: mDisplayRect.height != (int) imgBox
											.getHeight() ? true : false;

					if (hasChanged) {
						mDisplayRect.x = (int) imgBox.getX();
						mDisplayRect.y = (int) imgBox.getY();
						mDisplayRect.width = (int) imgBox.getWidth();
						mDisplayRect.height = (int) imgBox.getHeight();
					}
				}
				if (hasChanged) {
					pLookAndFeelAble.repaint();
				}
			}
		}
	}

}
