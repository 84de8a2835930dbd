package com.dranora.ortho.report;

import com.dranora.display.DrawPad;
import com.dranora.ortho.remoteservices.RemoteResource;

import java.awt.Graphics;
import java.util.List;

/**
 * 
 * This class plugs in a Report builds the contents of a pdf, 
 * jpeg, etc report.
 * 
 *  */


public interface ReportContent {

	/**
	 * Margins in pixels around the imaged area. ReportContentImage adds them to size its page, so
	 * a 500 x 700 area becomes a 600 x 770 image.
	 */
	public static final int LEFT_MARGIN = 50;
	public static final int RIGHT_MARGIN=  50;
	public static final int TOP_MARGIN = 20;
	public static final int BOTTOM_MARGIN = 50;
	/**
	 * Vertical step between text lines in the image report.
	 */
	public static final int LEADING = 20;
	public static final int GUTTER = 20;
	
	
	/**
	 * Style tags for appendHeading. ReportContentPane accepts MAIN_HEAD through HEADER_1a and
	 * throws IllegalArgumentException for BODY_TEXT or any other value.
	 */
	public static final int BODY_TEXT = 0;
	public static final int MAIN_HEAD = 1;
	public static final int HEADER_1 = 2;
	public static final int HEADER_2 = 3;
	public static final int HEADER_3 = 4;
	public static final int HEADER_4 = 5;
	public static final int HEADER_1a = 6;

	
	/**
	 * Append a heading to this report.
	 */
	public void appendHeading(String content, int styleTag);

	/**
	 * Append labeled data lines.  The output will look like:<br>
	 * <pre>
	 * label line 1
	 *        line 2
	 *        line 3
	 * </pre>
	 * Where there is a tab character after "label".
	 */
	public void appendDataLine(String label, String content);
	
	/**
	 * Append labeled data lines.  The output will look like:<br>
	 * <pre>
	 * label line 1
	 *        line 2
	 *        line 3
	 * </pre>
	 * Where there is a tab character after "label".
	 */
	public void appendDataLine(String label, String content, int type);

	/**
	 * Append labeled data lines.  The output will look like:<br>
	 * <pre>
	 * label line 1
	 *        line 2
	 *        line 3
	 * </pre>
	 * Where there is a tab character after "label".
	 */
	public void appendDataLine(String label, String[] content);
	
	/**
	 * Append labeled data lines.  The output will look like:<br>
	 * <pre>
	 * label line 1
	 *        line 2
	 *        line 3
	 * </pre>
	 * Where there is a tab character after "label".
	 */
	public void appendDataLine(String label, String[] content, int type);

	/**
	 * Append a big, chunk of text.
	 */
	public void appendParagraph(String content);
	
	/**
	 * Append an array of lines of text.
	 */
	public void appendParagraph(String[] content);
	
	/**
	 * Build the report and output it.
	 */
	public void finish();
	
	/**
	 * Build the report and output it.
	 */
	public void finish(RemoteResource report);

	/**
	 *Add a screenshot to this report.
	 */
	public void addScreenshot(DrawPad screenShot);
	
	/**
	 * Get the screenshots that belong to this report.
	 */
	public List getScreenshots();
	
	/**
	 * Paint this report content.
	 */
	public void paintComponent(Graphics g);
	
}
