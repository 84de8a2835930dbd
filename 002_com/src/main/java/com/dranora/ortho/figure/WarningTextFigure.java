/*
 * Lays out warning text as justified lines centred below one reference handle, and reports a hit
 * shape that covers the handle and the text. The constructor splits the content into words once.
 * Both draw and getShape rebuild the layout from those words with the warning font scaled by
 * getFontResizeFactor, then clamp the block inside the drawing panel. Each stores the layout in
 * mContent, so toString shows null content until one of them has run; mFontContext is static and
 * shared by every instance.
 */
package com.dranora.ortho.figure;

import com.dranora.display.api.VectorPad;
import com.dranora.gui.OVFontFactory;
import com.dranora.ortho.env.HDimension;
import com.dranora.ortho.geometry.DDimension;
import com.dranora.ortho.geometry.DPoint;
import com.dranora.ortho.overlay.Boundary;
import com.dranora.ortho.overlay.Handle;

import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.font.FontRenderContext;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;
import java.util.StringTokenizer;

public class WarningTextFigure extends Figure {
	private static final int DEPTH_BELOW_HANDLE = 40;
	private static final int MARGIN_T = 2;
	private static final int MARGIN_B = 2;
	private static final int MARGIN_L = 2;
	private static final int MARGIN_R = 2;

	protected int mRefH;

	protected int[] mMyHandles;

	private String[] mWords;
	private int mComponentID;
	private JustifiedContent mContent;
	private static FontRenderContext mFontContext;

	public WarningTextFigure(int ref, int componentID, String content) {
		mRefH = ref;
		mMyHandles = new int[]{mRefH};
		mComponentID = componentID;
		mWords = findWords(content);
	}

	@Override
	public String toString() {
		return "{WarningTextFigure: id=" + mComponentID + ", " + mContent + "}";
	}

	@Override
	public void draw(VectorPad panel, Handle[] handles, Graphics g, boolean selected, boolean visible) {
		if (visible) {
			DPoint pos = handles[mRefH].getDisplayPoint();

			// With no words, layout and rendering are skipped, but the handles below are still
			// drawn.
			if (mWords.length > 0) {
				int measure = 200;
				int depthBelowHandle = DEPTH_BELOW_HANDLE;
				Font font = OVFontFactory.WARNING_FONT.getFont();
				g.setFont(new Font(font.getName(), font.getStyle(), (int)(font.getSize() * getFontResizeFactor())));
				// The compound assignment truncates back to int, so a factor of 1.5 turns 200 into
				// 300 and a 12-point font into 18 with a leading of 22.
				measure *= getFontResizeFactor();
				depthBelowHandle *= getFontResizeFactor();
				int size = g.getFont().getSize();
				int leading = size + 4;
				mFontContext = ((Graphics2D)g).getFontRenderContext();
				mContent = new JustifiedContent(mWords, mFontContext, measure, leading, g.getFont());

				// Centres the block on the handle; for example, with pos.x 100 and width 300, x
				// becomes -50 and the clamp below moves it to 0.
				double x = pos.x - mContent.getWidth()/2d;
				double y = pos.y + HDimension.size(depthBelowHandle);

				DDimension panelSize = getDrawingModel().getDrawingPanelSize();

				// The left-edge check wins, so a block wider than the panel stays at 0 and
				// overhangs on the right.
				if (x < 0)
					x = 0;
				else if (x+mContent.getWidth() > panelSize.width)
					x = panelSize.width - mContent.getWidth();

				if (y < 0)
					y = 0;
				else if (y+mContent.getHeight() > panelSize.height)
					y = panelSize.height - mContent.getHeight();

				// render the content
				mContent.render(g, (int)x, (int)y);
			}

			// draw our handles
			drawHandles(handles, g, selected, mMyHandles);

		}
	}

	//overlapping shape. The rectangle around the component...
	//Note the rectangle that contains the component also
	//coincides with the figure bounding rect if needs be
	public Shape getShape(Handle[] handles) {
		GeneralPath boundary = new GeneralPath();
		// Refreshes the shared render context when one is available, so text can be measured
		// outside of draw.
		Graphics2D g2d = handles[mRefH].getDrawingModel().getGraphicsContext();
		if (g2d != null) {
			mFontContext = g2d.getFontRenderContext();
		}
		DPoint pos = handles[mRefH].getDisplayPoint();
		// This square always covers the handle: it is 26 units wide and starts 12 units up and to
		// the left of the handle point.
		boundary.append(new Rectangle2D.Double(pos.x - 9d - 3, pos.y - 9d - 3, 18d + 8, 18d + 8), false);
		// Without a graphics context, only the handle square is returned.
		if (g2d != null && mFontContext != null && mWords != null) {
			double factor = getFontResizeFactor();
			Font font = OVFontFactory.WARNING_FONT.getFont();
			Font scaled = new Font(font.getName(), font.getStyle(), (int)(font.getSize() * factor));
			int size = scaled.getSize();
			// The font, measure and drop below the handle scale by the resize factor as in draw.
			int measure = (int)(200 * factor);
			mContent = new JustifiedContent(mWords, mFontContext, measure, size + 4, scaled);
			double x = pos.x - mContent.getWidth()/2d;
			double y = pos.y + HDimension.size((int)(DEPTH_BELOW_HANDLE * factor));

			DDimension panelSize = handles[mRefH].getDrawingModel().getDrawingPanelSize();

			if (x < 0)
				x = 0;
			else if (x+mContent.getWidth() > panelSize.width)
				x = panelSize.width - mContent.getWidth();

			if (y < 0)
				y = 0;
			else if (y+mContent.getHeight() > panelSize.height)
				y = panelSize.height - mContent.getHeight();

			// Adds the 2-unit margins on both sides plus 5 more, so a 300-wide block gives a
			// 309-wide rectangle.
			int boundsWidth = mContent.getWidth() + MARGIN_L + MARGIN_R + 5;
			int boundsHeight = mContent.getHeight() + MARGIN_T + MARGIN_B + 5;
			boundary.append(new Rectangle((int) x - MARGIN_L, (int) y - MARGIN_T, boundsWidth, boundsHeight), false);
		}
		return boundary;
	}

	@Override
	public Boundary getBounds(Handle[] handles) {
		return new Boundary(getShape(handles));
	}

	public int getComponentID() {
		return mComponentID;
	}

	private String[] findWords(String content) {
		if(content == null) {
			return new String[0];
		}
		// Splits on the default whitespace delimiters, so an empty or all-blank string gives zero
		// words.
		StringTokenizer st = new StringTokenizer(content);
		int nTokens = st.countTokens();
		String[] words = new String[nTokens];
		for (int i = 0; i < nTokens; i++) {
			words[i] = st.nextToken();
		}
		return words;
	}
}
