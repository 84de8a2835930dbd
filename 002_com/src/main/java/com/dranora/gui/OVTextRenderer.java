package com.dranora.gui;

import com.dranora.ortho.env.HDimension;
import com.dranora.ortho.geometry.DPoint;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.font.FontRenderContext;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Utility class for renders text labels
 * 
 *
 */
public final class OVTextRenderer
{
    /** Private constructor */
    private OVTextRenderer()
    {
    }
    
    /**
     * The leading is in unscaled units and always goes through HDimension.size before use.
     */
    private static final int LEADING = 2;
    
    /**
     * The first baseline is one advance below the top of the bounds, and each further line is one
     * advance lower. Coordinates are truncated to int.
     */
    public static void renderText(String text, DPoint position, Graphics g, Dimension labelArea, boolean wrapText)
    {
        LabelInfo labelInfo = getLabelInfo(text, position, g, labelArea, wrapText);
        Rectangle2D.Double bounds = labelInfo.getLabelBounds();
        double ypos = bounds.y + labelInfo.getAdvance();
        for (String textLine : labelInfo.getLines()) {
            g.drawString(textLine, (int) bounds.x, (int) ypos);
            ypos += labelInfo.getAdvance();
        }

    }
    
    public static Rectangle2D.Double getLabelBoundary(String text, DPoint position, Graphics g, Dimension labelArea, boolean wrapText)
    {
        return getLabelInfo(text, position, g, labelArea, wrapText).getLabelBounds();
    }
    
    /** Get the lines, line advance and bounding box for the rendered text label 
     * 
     * @param text The text to render
     * @param position The reference position; the label is centred horizontally on it
     * @param g - The graphics context
     * @param labelArea - The area the label must fit into
     * @param wrapText - True to break the text into lines that fit the area width
     * @return The label lines, line advance and bounding box
     */
    public static LabelInfo getLabelInfo(String text, DPoint position, Graphics g, Dimension labelArea, boolean wrapText)
    {
        Font font = g.getFont();
        FontRenderContext frc = ((Graphics2D)g).getFontRenderContext();
        Rectangle2D strBoundary;
        
        // the label is returned as a list of lines
        // since a single line may exceed the width of the area
        List<String> labelasStrings = new ArrayList<String>();
        
        // single string field assumed
        strBoundary = font.getStringBounds(text, frc);
        
        // some extra room between the text and the bounding box
        float labelWidth = (int)(strBoundary.getWidth()+3.5);
        // Adding 3.5 and then truncating pads each size by 3 or 4 pixels. For example, a width of
        // 40.2 gives 43 and 40.6 gives 44.
        float labelHeight = (int)(strBoundary.getHeight()+3.5);
  
        labelasStrings.add(text);
        double advance = labelHeight + HDimension.size(LEADING);
        
        // If the text is at least as wide as the area, break it
        // into words and rebuild it as several lines.
        if(wrapText && (strBoundary.getWidth() >= labelArea.getWidth())){
            labelasStrings.clear();
            // Splitting on single whitespace characters turns runs of spaces into empty words,
            // which measure 0 wide.
            String[] aWord = text.split("\\s");
            double sum = 0;
            String displaystring = "";
            for(int k=0; k<aWord.length; k++) {
                // A sum of 0 means the current line is empty. A word wider than the area gets a
                // line of its own and leaves the current line empty.
                if(sum <= 0){ // begining of string
                    strBoundary = font.getStringBounds(aWord[k], frc);
                    sum = strBoundary.getWidth();
                    if(sum > labelArea.getWidth()){
                        labelasStrings.add(aWord[k]);  // word on its own line
                        sum = 0;
                    }else{
                        displaystring += aWord[k];
                    }
                }else{
                    strBoundary = font.getStringBounds(" ", frc);
                    sum += strBoundary.getWidth();
                    strBoundary = font.getStringBounds(aWord[k], frc);
                    sum += strBoundary.getWidth();
                    // This tests the line so far plus a space and the next word. If that is too
                    // wide, the line is emitted and the word starts a new one.
                    if(sum > labelArea.getWidth()){
                        labelasStrings.add(displaystring); // start new string
                        displaystring = "";
                        strBoundary = font.getStringBounds(aWord[k], frc);
                        sum = strBoundary.getWidth();
                        if(sum > labelArea.getWidth()){
                            labelasStrings.add(aWord[k]);  // word on its own line
                            sum = 0;
                        }else{
                            displaystring += aWord[k];
                        }
                    }else{
                        displaystring += " " + aWord[k]; // continue current string
                    }
                }
            }
            
            if(displaystring.length() > 0) {
                labelasStrings.add(displaystring);
            }
            
            Rectangle2D tempBoundary;
            double  boundaryWidth = 0.0;
            double boundaryHeight = 0.0;
            Iterator iter = labelasStrings.iterator();
            while (iter.hasNext()) {
                String element = (String)iter.next();
                tempBoundary = font.getStringBounds(element, frc);
                boundaryWidth = Math.max(boundaryWidth, tempBoundary.getWidth());
                boundaryHeight = Math.max(boundaryHeight, tempBoundary.getHeight());
            }
            
            labelWidth = (int)(boundaryWidth+3.5);
            // For example, 3 lines whose tallest is 12 high, with a scaled leading of 2, give 36 +
            // 4 + 3.5, which truncates to 43.
            labelHeight = (int)( (boundaryHeight * labelasStrings.size()) +
                                    ((labelasStrings.size()-1) * HDimension.size(LEADING)) + 3.5 );
            
            // Unlike the single-line case, the wrapped advance uses the tallest line's height
            // without the 3.5 padding.
            advance = boundaryHeight + HDimension.size(LEADING);
        }
        
        // Edges are always 5 pixels
        double width = labelWidth + (float)10;
        double height = labelHeight + (float)10;
        
        Rectangle2D.Double boundary = new Rectangle2D.Double();
        // The label is centred horizontally on position.x, with its top 2 above position.y.
        boundary.x = position.x - (width/2);
        boundary.y = position.y - 2.0;
        boundary.width = (float)width;
        boundary.height = height;
        // edge test against the panel
        if( boundary.x < 0 ){
            boundary.x = 0;
        }else{
            if(boundary.x + boundary.width > labelArea.getWidth()){
                boundary.x = ((int)labelArea.getWidth() - boundary.width) - 1;
            }
        }
        
        if( boundary.y < 0 ){
            boundary.y = 0;
        }else{
            if(boundary.y + boundary.height > labelArea.getHeight()){
                boundary.y = ((int)labelArea.getHeight() - boundary.height) - 1;
            }
        }
        return new LabelInfo(labelasStrings, advance, boundary);
    }
    
    public static final class LabelInfo
    {
        private final List<String> mLines;
        private final double mAdvance;
        private final Rectangle2D.Double mBounds;
        
        private LabelInfo(List<String> textLines, double advance, Rectangle2D.Double bounds)
        {
            mLines = textLines;
            mAdvance = advance;
            mBounds = bounds;
        }

        /**
         * @return The bounding box of the label
         */
        public Rectangle2D.Double getLabelBounds()
        {
            return mBounds;
        }

        /**
         * @return The text lines of the label
         */
        public List<String> getLines()
        {
            return mLines;
        }

        public double getAdvance()
        {
            return mAdvance;
        } 
    }
}
