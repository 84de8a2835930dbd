/*
 * Breaks an array of words into lines no wider than a given measure, using the font's string
 * bounds, and records the size of the resulting text block. The constructor does all the layout
 * once. getWidth and getHeight report that size with a margin. render paints an optional
 * background and then the lines, one leading apart.
 */
package com.dranora.ortho.figure;

import com.dranora.gui.OVColorFactory;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.font.FontRenderContext;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
  This class encapsulates the text handling to offer justified text
*/

public class JustifiedContent
{
  private String[] mWords;
  private List mLines;
  private Insets mInsets;
  private Rectangle2D mLabelBoundary;
  private int mLeading;
  private Color mFgColor;
  private Color mBgColor;

  public JustifiedContent( String[] words, FontRenderContext fontContext, int measure, int leading, Font font )
  {
    this(words, fontContext, measure, leading, font,
         Color.black, Color.white, new Insets(2,2,2,2));
  }

  public JustifiedContent( String[] words, FontRenderContext fontContext, int measure, int leading, Font font,
                           Color fg, Color bg, Insets insets )
  {
    mWords = words;
    mInsets = insets;
    mFgColor = fg;
    mBgColor = bg;
    mLeading = leading;
    mLines = new ArrayList();
    // Lines are filled greedily: a word is appended while the joined line still fits the measure,
    // otherwise the current line is closed and the word starts the next one. A word wider than the
    // measure still gets a line of its own, and an empty array gives no lines and a 0 by 0 block.
    if( words.length > 0 )
    {
      String line = words[0];
      for( int i=1;i<words.length;i++ )
      {    
        String tryLine = line+" "+words[i];
        Rectangle2D bounds = font.getStringBounds( tryLine, fontContext);
        double width = bounds.getWidth();
        if( width <= measure )
          line = tryLine;
        else
        {
          mLines.add(line);
          line = null;
          if( i+1 <= words.length )
            line = words[i];
        }
      }
      if( line != null )
        mLines.add(line);
    }
    double maxX = 0,height = 0;
    Iterator i = mLines.iterator();
    while( i.hasNext() )
    {
      String line = (String)i.next();
      Rectangle2D bound = font.getStringBounds(line,fontContext);
      if( bound.getWidth() > maxX )
        maxX = bound.getWidth();

      // The block height is the first line's height, raised to the leading if smaller, plus one
      // leading per further line; e.g. three lines of height 14 with leading 12 give 14+12+12 =
      // 38.
      if( height <= 0 )
      {
        height = bound.getHeight();
        if( height < leading )
          height = leading;
      }
      else
        height += leading;
    }
    // we need an empty bounds even if there is no content!
    mLabelBoundary = new Rectangle2D.Double( 0, 0, maxX, height);
  }

  public String toString()
  {
    // Long word lists are abbreviated: with 12 words this prints words 0 to 4, then "... ", then
    // words 6 to 11; ten words or fewer are printed in full.
    int endSecondRun = mWords.length;
    int endFirstRun = endSecondRun;
    int startSecondRun = endSecondRun;
    if( endSecondRun > 10 )
    {
      endFirstRun = 5;
      startSecondRun = endSecondRun - 6;
    }

    StringBuffer rtnSB = new StringBuffer();
    int i=0;
    for ( ;i<endFirstRun; i++)
    {
      rtnSB.append(mWords[i]);
      rtnSB.append(" ");
    }
    if( startSecondRun < endSecondRun )
    {
      rtnSB.append("... ");
      for ( i=startSecondRun; i<endSecondRun; i++)
      {
        rtnSB.append(mWords[i]);
        rtnSB.append(" ");
      }
    }
    return(rtnSB.toString());
  }

  public int getWidth()
  {
    // Adds 3.5 before truncating, so a measured width of 10.2 becomes 13.
    return (int)(mLabelBoundary.getWidth()+3.5);
  }

  public int getHeight()
  {
    return (int)(mLabelBoundary.getHeight()+3.5);
  }

  public Insets getInsets()
  {
    return mInsets;
  }

  public void render( Graphics g, int x, int y)
  {
    Color saved = g.getColor();
    if( mBgColor != null )
    {
      g.setColor( mBgColor );
      int bgWidth = getWidth() + mInsets.left + mInsets.right +1;
      int bgHeight = getHeight() + mInsets.top + mInsets.bottom +1;
      g.fillRect(x,y,bgWidth,bgHeight);
    }
    // A null foreground is replaced by the graphics colour at the first render and kept for later
    // calls.
    if( mFgColor == null )
      mFgColor = saved;

    g.setColor( OVColorFactory.checkBrightness( mFgColor ) );
    //we're using topleft anchor
    int currX = x + mInsets.left , currY = y + mLeading + mInsets.top;
    Iterator i = mLines.iterator();
    while( i.hasNext() )
    {
      String line = (String)i.next();
      g.drawString(line,currX,currY);
      currY += mLeading;
    }
    g.setColor(saved);
  }
}
