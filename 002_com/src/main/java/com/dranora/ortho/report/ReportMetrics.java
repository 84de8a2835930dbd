package com.dranora.ortho.report;

import com.dranora.display.DrawPad;
import com.dranora.gui.OVFontFactory;
import com.dranora.ortho.env.Log;
import com.dranora.ortho.remoteservices.RemoteResource;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The ReportMetrics class is a helper class used to determine geometries and offsets for various 
 * columns and positions within various glyphs used in report printing and displaying.  The user 
 * need only call: 
 * <ol>
 *  <li>
 *  	buildReport(...) with this instance to analyze the data required to perform the 
 *      specific report building operations properly.  
 *  </li> 
 * <li> Once Step 1 completes, call</li> 
 * <pre>
 *     buildReport(...)
 *     with a suitable "Report container" (implementation of {@link ReportContent ReportContent}
 * </pre>
 */
public class ReportMetrics implements ReportContent {    
     
    /**
     * Indices into both font metrics arrays. Only 0 to 2 are valid; any other value throws when a
     * font is looked up.
     */
    public static final int HEADING_1_FONT = 0;
    public static final int SUBHEADING_FONT = 1;
    public static final int BODY_FONT = 2;
    
    /**
     * Running report height: each heading adds two leadings and each data or paragraph line adds
     * one.
     */
    protected int mCurrentY;    
    private FontMetrics[] mFontList;
    private FontMetrics[] mI18NFontList;
    
    private int mLeading;
    private int mGutter;
    protected int mMaxX;   
    
    private int mMaxColumnOneWidth;    
    private int mMaxColumnTwoWidth;    
    
    /**
     * Constructor for ReportMetrics.  
     * @param leading  Number of logical pixels for inter line spacing.
     * @param gutter   Number of logical pixels for column spacing (between columns one and two). 
     * @param g2       Graphics handle context object use to analyze layout size.
     */
    
    public ReportMetrics(int leading, int gutter, Graphics2D g2) {
    	mLeading = leading;
    	mGutter = gutter;
        mFontList = new FontMetrics[3];
        mFontList[HEADING_1_FONT] = g2.getFontMetrics(OVFontFactory.BIG_BOLD_FONT.getFont());
        mFontList[SUBHEADING_FONT] = g2.getFontMetrics(OVFontFactory.STANDARD_BOLD_FONT.getFont());
        mFontList[BODY_FONT] = g2.getFontMetrics(OVFontFactory.STANDARD_FONT.getFont());
        
        mI18NFontList = new FontMetrics[3];
        mI18NFontList[HEADING_1_FONT] = g2.getFontMetrics(OVFontFactory.BIG_BOLD_FONT.getI18NFont());
        mI18NFontList[SUBHEADING_FONT] = g2.getFontMetrics(OVFontFactory.BIG_BOLD_FONT.getI18NFont());
        mI18NFontList[BODY_FONT] = g2.getFontMetrics(OVFontFactory.BIG_FONT.getI18NFont());


        mCurrentY = 0;
        // MIN_VALUE markers mean the first measured width always replaces the starting value.
        mMaxX = Integer.MIN_VALUE;        
        mMaxColumnOneWidth = Integer.MIN_VALUE;
        mMaxColumnTwoWidth = Integer.MIN_VALUE;
    }
    
    /**
     * Calculates the size of the area covered by the report.
     * @return Dimension of (maximum width (column one gutter columns two) x current column 
     * y offset.
     */
        
    public Dimension getImagedAreaSize() {
        // Width is whichever is larger, the body columns or the widest heading. Example: column
        // one 120, gutter 20, column two 300 gives 440, but a 500-wide heading makes the width
        // 500.
        int bodyWidth = Math.max(0, mMaxColumnOneWidth) + mGutter + Math.max(0, mMaxColumnTwoWidth);                
        if (bodyWidth > mMaxX) {
            return new Dimension(bodyWidth, mCurrentY);            
        }
        return new Dimension(mMaxX, mCurrentY);
    }
    
    /**
     * @return X Offset in pixels necessary to print the second column of the report body.
     */
    
    public int getColumnTwoStart() {
        // Column two starts after the widest label plus the gutter, e.g. 120 + 20 = 140.
        return Math.max(0, mMaxColumnOneWidth) + mGutter;
    }
    
    /**
     * getFont returns the font for the given font style type.
     * @param index One of the three enumerated values for font types.
     * @return Font for the given style type.
     */
    public Font getFont(int index) {
        return mFontList[index].getFont();    
    }
    
    public Font getI18NFont(int index) {
        return mI18NFontList[index].getFont();
    }
    
    
    /**
     * canDisplayUpTo returns -1 only when the whole text can be shown. Any other result switches
     * to the I18N font for the same style index.
     */
    public Font getAppropriateFont(int index, String text) {
    	Font fontToUse = getFont(index);
    	if(fontToUse.canDisplayUpTo(text) != -1){
    		fontToUse = getI18NFont(index);
    	}
    	return fontToUse;
    }
    
    // ReportContent implementation
                    
    public void appendHeading(String content, int styleTag) {        
        // styleTag does not affect measuring: every heading adds two leadings and is measured in
        // the HEADING_1_FONT metrics.
        mCurrentY += mLeading * 2;                
        FontMetrics metrics = mFontList[HEADING_1_FONT];
        int end = metrics.stringWidth(content);                
        if (end > mMaxX) {
            mMaxX = end;
        }        
    }
            
    public void appendDataLine(String label, String content) {
        // Lines added with no type get 10; the type is not used when measuring.
        appendDataLine(label, new String[] { content }, 10);
    }

    public void appendDataLine(String label, String content, int type) {
        appendDataLine(label, new String[] { content }, type);
    }

    public void appendDataLine(String label, String[] content) {
        appendDataLine(label, content, 10);
    }

    public void appendDataLine(String label, String[] content, int type) {
        // Null or empty content adds no height and leaves the label unmeasured.
        if (content != null && content.length > 0) {
            // One leading per content entry, null entries included, e.g. 3 lines at leading 20 add
            // 60.
            mCurrentY += mLeading * content.length;
            try {
                FontMetrics subHeadMetrics = mFontList[SUBHEADING_FONT];
                if (label != null && label.length() > 0) {
                    // The label is measured with its ": " suffix, so column one's width includes
                    // the separator.
                    int colEnd = subHeadMetrics.stringWidth(label + ": ");                
                    if (colEnd > mMaxColumnOneWidth) {
                        mMaxColumnOneWidth = colEnd;
                    }
                }
            } catch (Exception ex) {
                // A failure while measuring the label is logged, and the content is still
                // measured.
                Log.reportException("Failed to write report label - " + label, ex);
            }
            try {
                for (int i = 0; i < content.length; i++) {
                	FontMetrics bodyTextMetrics = mFontList[BODY_FONT];
                	// Each line is measured in the font it will be drawn in, so lines the body
                	// font cannot show use the I18N body metrics.
                	if(content[i] != null && bodyTextMetrics.getFont().canDisplayUpTo(content[i]) != -1){
                		bodyTextMetrics = mI18NFontList[BODY_FONT];
                	}
                    if (content[i] != null) {
                        int colEnd = bodyTextMetrics.stringWidth(content[i]);
                        if (colEnd > mMaxColumnTwoWidth) {
                            mMaxColumnTwoWidth = colEnd;
                        }
                    }
                }
            } catch (Exception ex) {
                Log.reportException("Failed to write report content - " + Arrays.asList(content), ex);
            }
        }
    }

    /**
     * Paragraphs have no label, so they widen only column two.
     */
    public void appendParagraph(String content) {
        appendDataLine(null, content);
    }
    
    public void appendParagraph(String[] content) {
        appendDataLine(null, content);
    }
    
    // these methods are no-ops for the ReportMetrics class.
	public void finish() {}	
	public void finish(RemoteResource out) {}
	public void addScreenshot(DrawPad pad) {}
	public List<DrawPad> getScreenshots() { return new ArrayList<DrawPad>(); }
	public void paintComponent(Graphics g) {}
    
    
}
