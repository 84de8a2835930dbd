/*
 * Prints a DrawPad image as page content: an optional header line with a rule under it goes at the
 * top of the imageable area, and the pad's rendered image is drawn below, shrunk evenly to fit.
 * Every page index draws the same content, and the single-page flag decides whether indices past
 * zero count as missing.
 */
package com.dranora.ortho.report;

import com.dranora.display.DrawPad;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;

/**
 *Printable content containing a DrawPad image.
 *
 *  */
public class ImagePageContent implements Printable {

	private DrawPad mScreenShot;

	private boolean mSinglePage;

	private String mHeader;

	/**
	 * Leaves the header null, so print draws no header and reports every page index as existing.
	 */
	public ImagePageContent(DrawPad screenShot) {
		mScreenShot = screenShot;
		mSinglePage = false;
	}

	public ImagePageContent(DrawPad screenShot, String header, 
		boolean singlePage) {
		mScreenShot = screenShot;
		mSinglePage = singlePage;
		mHeader = header;
	}

	/**
	 *Print the images receieved in the constructor.
	 */
	public int print(Graphics g, PageFormat pf, int page) {
		Graphics2D g2 = (Graphics2D)g;

		if (mHeader != null) {
			// draw the header here.
			double x = pf.getImageableX();
			double y = pf.getImageableY() + 20 - 4;
			g2.drawString(mHeader, (float)x, (float)y);
			g2.drawLine((int)x, (int) y + 4, 
				(int) (x + pf.getImageableWidth()), (int) y + 4);
		}

		g2.translate(pf.getImageableX() + 2,
			pf.getImageableY() + 20 + 2);

		try {
			boolean autoSave = false;
			BufferedImage bImage = mScreenShot.createBufferedImage(autoSave);
			if (bImage != null) {
				// scale by the height
				double yScale = (pf.getImageableHeight() - 20 - 20 - 4 - 1) / (double) bImage.getHeight();
				double xScale = (pf.getImageableWidth() - 2 - 2) / (double) bImage.getWidth();
				// Example: a 720 by 468 imageable area and a 1000 by 800 image give yScale
				// 675/1000 = 0.675 and xScale 464/800 = 0.58, so 0.58 is used and both sides fit;
				// an image that already fits is never enlarged.
				double scale = Math.min(yScale, xScale);
				if (scale < 1.0) {
					g2.scale(scale, scale);
				}

				g2.drawImage(bImage, 0, 0, null);
			}
		}
		finally {
			// nothing to do here.
		}

		if (mSinglePage) {
			return (page == 0) ? PAGE_EXISTS : NO_SUCH_PAGE;
		}
		return PAGE_EXISTS;
	}
}
