/*
 * Measures and draws a group of text labels as one block placed relative to a reference point.
 * drawLabels saves the Graphics font and colour and has a RendererElement measure every label with
 * its scaled font to build an enclosing box. It then aligns and clamps that box inside the drawing
 * area, draws each line below the previous one, and restores the font and colour. LineInfo pairs
 * each measured line with its label, from which font and colour are read. A separate recursive
 * helper checks whether text fits the drawing height, splitting it at a blank near its middle when
 * it overflows sideways.
 */
package com.dranora.ortho.figure;

import com.dranora.ortho.geometry.DPoint;
import com.dranora.ortho.geometry.DRectangle;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collection;

/** A class used to render a bunch of lines, used by Figure.
 */
class FigureLabelRenderer
{
    /** Draws the labels.
      *
      * @param g         graphics to use for drawing
      * @param aLabels     list of FigureLabels to draw
      * @param aPos         reference position of the text
      * @param aDrawingSize size of the drawarea
      * @param anAlign     Alignment of text
      * @param aFellResizeFactor  Scale for font size.  1 means text has default font size.
      * @param isColour    True if we draw in color, otherwise text is drawn without color.
      */
    static void drawLabels ( Graphics g, Collection<FigureLabel> aLabels,
                             DPoint  aPos, Dimension  aDrawingSize,
                             FigureLabelAlignment  anAlign,
                             double  aFellResizeFactor, boolean  isColour )
    {
        final Graphics2D g2d = (Graphics2D)g;
        // Font and colour are saved first because measuring and drawing both change them on the
        // shared Graphics.
        final Font saved_font	= g2d.getFont();
        final Color saved_colour = g2d.getColor();

        // A new element is made per call, so no layout state carries over between calls.
        final RendererElement renderer_element =
            new RendererElement (aFellResizeFactor, isColour, anAlign);

        // Measuring must run before drawing, since drawElements reads the box and line list built
        // here.
        renderer_element.setLabels ( aLabels, g2d, aPos, aDrawingSize );
        renderer_element.drawElements( g2d );

        // Restores the saved values, leaving the caller's Graphics font and colour as they were.
        g2d.setFont( saved_font );
        g2d.setColor( saved_colour );
    }


    /** Actual rendering of the area on the screen.
     */
    private static class RendererElement
    {
        /**
         * Measured lines in label order; drawElements stacks them top to bottom in this order.
         */
        private Collection<LineInfo> mLines = new ArrayList<LineInfo>();

        private final double mFontResizeFactor;
        private final boolean mDrawInColor;
        private FigureLabelAlignment mAlignment;
        /**
         * Enclosing box of all lines: its width is the widest line, its height gains each line's
         * height, and its x and y give where the first line is drawn.
         */
        private DRectangle mLabelSize;

        public RendererElement( double   aFontResizeFactor,
                                boolean  aDrawInColor,
                                FigureLabelAlignment anAlign )
        {
            mFontResizeFactor = aFontResizeFactor;
            mDrawInColor = aDrawInColor;
            mAlignment = anAlign;
        }


        public  void setLabels ( Collection<FigureLabel> aLabels, Graphics2D  gr,
                                  DPoint aPos, Dimension  aDrawingSize )

        {
            // Clearing lets the element be reused, although each drawLabels call makes a new one.
            mLines.clear();
            // The Graphics colour on entry becomes the fallback colour for labels that have none
            // of their own.
            Color aSavedColour	= gr.getColor();

            // The box starts anchored at the reference point before alignment and clamping move
            // it.
            mLabelSize = new DRectangle();
            mLabelSize.setX( aPos.x );
            mLabelSize.setY( aPos.y );
            // Height of the first measured line, used later as the minimum y so that line, drawn
            // on its baseline, is not cut off at the top.
            double aHeightBreaker = 0;
            for( FigureLabel aFigLabel: aLabels )
            {
                // Null labels and labels with null text are skipped, so they add no line and no
                // height.
                if( aFigLabel != null )
                {
                    final String label = aFigLabel.getText();
                    if( label != null )
                    {
                        // The font is set on the Graphics before measuring so the metrics match
                        // the scaled font that will be drawn.
                        final Font aFont = aFigLabel.getFont( mFontResizeFactor );
    
                        gr.setFont(aFont);

                        final FontMetrics  aFontMeter = gr.getFontMetrics();
                        final Rectangle2D  aStringBounds = aFontMeter.getStringBounds( label, gr );
                        mLines.add( new LineInfo( aFigLabel, label, aStringBounds, aSavedColour ) );


                            // calculate rectangle around the text
                        if ( mLabelSize.getWidth() < aStringBounds.getWidth() )
                            mLabelSize.setWidth( aStringBounds.getWidth() );

                        mLabelSize.setHeight(mLabelSize.getHeight()+aStringBounds.getHeight());
                        if(aHeightBreaker == 0) aHeightBreaker = aStringBounds.getHeight();
                    }
                }
            }

            // RIGHT puts the box's right edge at the reference x and CENTER puts its middle there;
            // with x 100 and width 40, RIGHT gives 60, CENTER gives 80 and LEFT keeps 100.
            switch ( mAlignment )
            {
                case LEFT:
                    break;
                case RIGHT:
                    mLabelSize.setX ( mLabelSize.getX() - mLabelSize.getWidth() );
                    break;
                case CENTER:
                    mLabelSize.setX ( mLabelSize.getX() - mLabelSize.getWidth()/2);
                    break;
            }
            // A box past the right or bottom edge is shifted back inside; in a drawing 300 high, y
            // 280 with height 40 becomes y 260.
            if( (mLabelSize.getX()+mLabelSize.getWidth()) > aDrawingSize.getWidth() )
                mLabelSize.setX( aDrawingSize.getWidth()-mLabelSize.getWidth() );
            if( (mLabelSize.getY()+mLabelSize.getHeight()) > aDrawingSize.getHeight() )
                mLabelSize.setY( aDrawingSize.getHeight()-mLabelSize.getHeight() );

            // The left and top checks run last, so a box wider than the drawing keeps its left
            // edge at 0 and overflows on the right, and y never ends below the first line's
            // height.
            if( mLabelSize.getX() < 0 ) mLabelSize.setX( 0 );
            if( mLabelSize.getY() < aHeightBreaker ) mLabelSize.setY( aHeightBreaker );
        }


        /** Draws the text in g
          * @param g graphics to be drawn
          */
        public void drawElements (Graphics2D  g)
        {
            // Running total of the heights of lines already drawn, which sets each next baseline.
            double aHeight = 0;
            for ( LineInfo aLine: mLines )
            {
                final DPoint aPoint = new DPoint();

                final Font aFont = aLine.getFont( mFontResizeFactor );
                g.setFont( aFont );

                final Color aColour = aLine.getColor();

                // Real colour is used only in colour mode when a colour resolves; otherwise the
                // text is white.
                if ( mDrawInColor && aColour != null )
                {
                    g.setColor( aLine.getColor() );
                } else {
                    g.setColor( Color.WHITE );
                }

                final Rectangle2D aBounds = aLine.getBounds();
                // Each line is placed within the shared box: LEFT at the box's left edge, RIGHT
                // flush with its right edge, CENTER in its middle.
                switch(mAlignment)
                {
                case LEFT:
                    aPoint.x = mLabelSize.getX();
                    break;
                case RIGHT:
                    // For a box at x 60 that is 40 wide, a 30-wide line starts at 70 when
                    // right-aligned and at 65 when centred.
                    aPoint.x = mLabelSize.getX() + (mLabelSize.getWidth() - aBounds.getWidth());
                    break;
                case CENTER:
                    aPoint.x = mLabelSize.getX() + (mLabelSize.getWidth()/2 - aBounds.getWidth()/2);
                    break;
                }

                // The first line's baseline is the box y itself, and each following line is one
                // measured height lower; coordinates are truncated to int for drawString.
                aPoint.y = mLabelSize.getY()+aHeight;
                aHeight += aBounds.getHeight();

                g.drawString ( aLine.getText(),
                               (int)aPoint.x, (int)aPoint.y );
            }
        }
    }


        /** ************************************************************* **
         * Line info representation
         */
    private static final class LineInfo
    {
        /**
         * Keeps a reference to the label, so font and colour are read from it at draw time rather
         * than copied.
         */
        private final FigureLabel mParentLabel;
        private final String mLineText;
        private final Rectangle2D mBounds;
        private final Color mDefaultColor;

        private LineInfo( final FigureLabel aParentLabel, 
                          final String       aText, 
                          final Rectangle2D  aBounds, 
                          final Color defaultColor )
        {
            mParentLabel = aParentLabel;
            mLineText = aText;
            mBounds     = aBounds;
            mDefaultColor = defaultColor;
        }


        public Rectangle2D getBounds() { return mBounds; }

        public String getText() { return mLineText; }

        public Color getColor()
        {
            // A label without its own colour falls back to the Graphics colour captured when the
            // lines were measured.
            Color aColor = mParentLabel.getColor();
            return aColor == null? mDefaultColor: aColor;
        }

        public Font getFont( double  aFontResizeFactor )
        {
            // Returns a newly derived font on each call, sized as the label font's size times the
            // factor.
            return mParentLabel.getFont( aFontResizeFactor );
        }
    }


        // ===============================================
        // Utility
        // ===============================================

        /** ************************************************************* *
         * Checks whether all given text will fit in the drawing.
         * Splits and recursively checks text if it does not fit.<br>
         * Works from the middle out, so the text gets arranged in the middle.
         * @return true if the text is too tall for the drawing.
         */
    private static boolean checkPositionValid ( final Collection<LineInfo>  aLineList,
                                                final Graphics      aGraphics,
                                                final FigureLabel   aFigLabel,
                                                final String        aText, 
                                                final DPoint        aPos, 
                                                final Dimension     aDrawingSize,
                                                final FigureLabelAlignment  anAlign )
    {
        boolean wrong_size = false;

        // Works on a copy, so the alignment shift leaves aPos unchanged for the recursive calls.
        final DPoint textPoint = new DPoint(aPos);
        final FontMetrics fontMetrics = aGraphics.getFontMetrics();
        final Rectangle2D stringBounds = fontMetrics.getStringBounds( aText, aGraphics );
        // getBounds gives an integer rectangle enclosing the measured float bounds.
        final Rectangle2D aBounds = stringBounds.getBounds();

        switch ( anAlign )
        {
            case LEFT:
                break;
            case RIGHT:
                textPoint.x -= aBounds.getWidth();
                break;
            case CENTER:
                textPoint.x -= aBounds.getWidth()/2;
                break;
        }

        // Text whose bottom, measured downward from aPos.y, passes the drawing height is flagged
        // as too tall.
        if ( textPoint.y + aBounds.getHeight() > aDrawingSize.height )
            wrong_size = true;

        // Only horizontal overflow leads to splitting; a too-wide text with no usable blank is
        // judged on height alone.
        if ( textPoint.x < 0 || ( textPoint.x + aBounds.getWidth() > aDrawingSize.width ) )
        {
            int found_blank = -1;
            int distance = 0;
            // The search for a blank moves outward from the middle one step at a time and checks
            // the position after the middle before the one before it, so the nearer blank wins and
            // ties favour the right side.
            int mid = aText.length() / 2;

            while ( found_blank == -1 )
            {
                int plus_mid = mid + distance;
                int minus_mid = mid - distance;

                // The search ends once the left probe reaches index 0, so a blank at index 0 is
                // never used, and text of one character is never split.
                if ( minus_mid <= 0 )
                    break;
                
                char character = 0;
                if( found_blank == -1 && plus_mid < aText.length() )
                {
                    character = aText.charAt( plus_mid );
                    if ( character == ' ' )
                        found_blank = plus_mid;
                }
                
                if( found_blank == -1 && minus_mid >  0 )
                {
                    character = aText.charAt( minus_mid );
                    if ( character == ' ' )
                        found_blank = minus_mid;
                }

                distance++;
            }

            if ( found_blank != -1 )
            {
                final String first_half = aText.substring ( 0, found_blank );
                // Both parts are checked at the same aPos, and the || short-circuits, so once text
                // is flagged the remaining part is not checked.
                wrong_size = wrong_size || checkPositionValid (  aLineList, aGraphics, aFigLabel,
                                                    first_half, aPos, aDrawingSize,
                                                    anAlign );

                // The second part starts with the blank itself; for ab cd the middle index 2 is
                // the blank, giving ab and a part that begins with a space.
                final String second_half = aText.substring ( found_blank );
                wrong_size = wrong_size || checkPositionValid (  aLineList, aGraphics, aFigLabel,
                                                    second_half, aPos, aDrawingSize,
                                                    anAlign );
            }
        }
        // True means some checked part is too tall for the drawing; false means every checked part
        // fits vertically.
        return wrong_size;
    }

}
