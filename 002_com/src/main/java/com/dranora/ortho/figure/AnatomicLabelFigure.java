package com.dranora.ortho.figure;

import com.dranora.display.api.DrawingModel;
import com.dranora.display.api.VectorPad;
import com.dranora.gui.OVFontFactory;
import com.dranora.ortho.geometry.DDimension;
import com.dranora.ortho.geometry.DPoint;
import com.dranora.ortho.geometry.URectangle;
import com.dranora.ortho.overlay.Boundary;
import com.dranora.ortho.overlay.Handle;
import com.dranora.ortho.preferences.OVPreferences;

import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.font.FontRenderContext;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;

/**
 * AnatomicalLabelFigure is a non-editable evidence marker. For example, a
 * 'Tibia' label.
 *
 * 
 */
public class AnatomicLabelFigure
        extends Figure {

	/**
	 * Reference Handle
	 */
	protected int mRefH;
	/**
	 * Text content of the label
	 */
	private String mContent;
	/**
	 * Workhorse objects for font-handling
	 */
	private static FontRenderContext mFontContext;

	/**
	 * Construct an AnatomicLabelFigure instance
	 * @param ref reference of handle
	 */

	public AnatomicLabelFigure(int ref) {
		mRefH = ref;
	}

	/**
	 * Returns a String representation of this object.
	 *
	 * @return a String representation of this object.
	 */

	@Override
	public String toString() {
		return "{AnatomicLabelFigure: content=" + mContent + "}";
	}

	/**
	 * setText defines the content of this anatomic label
	 *
	 * @param text String
	 */
	public void setText(String text) {
		mContent = text;
	}

	/**
	 * draw this anatomic label. Repaint is done later when the mouse moves
	 * or the panel is resized.
	 */
	@Override
	public void draw(VectorPad panel, Handle[] h, Graphics g, boolean sf, boolean vf) {
		if ((!vf) || (!OVPreferences.showAnatomicalMarkers())) {
			return;
		}
		Font baseFont;
		baseFont = OVFontFactory.XRAY_MARKER_FONT.getFont();
        // scale the marker font by the figure's resize factor
        g.setFont(
                new Font(baseFont.getName(), baseFont.getStyle(),
                        (int) (baseFont.getSize() * getFontResizeFactor())));

        // The size is truncated toward zero: base size 11 with factor 1.5 gives 16, not 17.
        Font fnt = g.getFont();
        Rectangle2D rect = fnt.getStringBounds(mContent, ((Graphics2D) g).getFontRenderContext());

        double my_width = rect.getWidth();
		((Graphics2D) g).setFont(fnt);

		DPoint dp = h[mRefH].getDisplayPoint();

		// The names are swapped: x holds the vertical and y the horizontal coordinate, so
		// drawString below still gets (dp.x, dp.y).
		double x = dp.y;
		double y = dp.x;

		URectangle z = this.getDrawingModel().getDisplayImageArea();

		// markers on the right half of the image end at the handle
		double upoint = h[mRefH].getUserPoint().x;
		// For example, with an image area starting at 0 and 1000 wide, a handle at user x 600 is
		// past 500. Text 80 wide then starts 80 left of the handle.
		if (upoint > z.getX() + z.getWidth() / 2) {
			y -= my_width;
		}
		g.drawString(mContent, (int) y, (int) x);

	}

	/**
	 * Calculates the shape occupied by this figure as the union of the text
	 * label shape and the handle shape.
	 *
	 * @param h an array of handles (corners) of the figure.
	 * @return the shape defining the figure.
	 */
	public Shape getShape(Handle[] h) {

		GeneralPath inner = new GeneralPath();
		DrawingModel p = getDrawingModel();
		Graphics2D g = p.getGraphicsContext();
		// The context is kept in a static field, so a call without a graphics context reuses the
		// one from any earlier figure.
		if (g != null) {
			mFontContext = g.getFontRenderContext();
		}
		Font baseFont = OVFontFactory.XRAY_MARKER_FONT.getFont();

		// The reference area runs from 12 before to 14 after the handle: a handle at (100, 100)
		// covers 88 to 114 on both axes.
		DPoint dp = h[mRefH].getDisplayPoint();

		// area around the reference handle
		inner.append(new Rectangle2D.Double(dp.x - 12, dp.y - 12, 26, 26), false);

		// With empty text or no font context, the shape is only the area around the handle.
		if ((mContent != null) && (mContent.length() > 0) && (mFontContext != null)) {
			// This is measured with the unscaled base font, so the hit area does not follow
			// getFontResizeFactor the way draw does.
			Rectangle2D rect = baseFont.getStringBounds(mContent, mFontContext);

			double my_width = rect.getWidth();
			double my_h = rect.getHeight();

			double x = dp.x;
			double y = dp.y;

			// keep the text area inside the drawing panel
			DDimension z = p.getDrawingPanelSize();
			// For example, on a panel 800 wide, text 120 wide at x 750 moves to x 680. Text wider
			// than the panel ends up at a negative x.
			if (x < 0) {
				x = 0;

			} else if (x + my_width > z.width) {
				x = z.width - my_width;
			}
			if (y < 0) {
				y = 0;
			} else if (y + my_h > z.height) {
				y = z.height - my_h;
			}

			// A margin of 2 on the left and top and 3 on the right and bottom: text 50 by 10 at
			// (20, 30) gives a box (18, 28) that is 55 by 15.
			double my_x = x - 2;
			double my_y = y - 2;
			double my_w = my_width + 5;
			double my_h1 = my_h + 5;

			Shape s = new Rectangle((int) my_x, (int) my_y, (int) my_w, (int) my_h1);

			inner.append(s, false);
		}

		return inner;
	}

	/**
	 * getBounds returns a Boundary object describing the shape occupied by this
	 * AnatomicalLabel object.
	 *
	 *
	 * @return boundary shape of this object.
	 * @see Boundary
	 */

	@Override
	public Boundary getBounds(Handle[] h) {
		return new Boundary(this.getShape(h));
	}
}
