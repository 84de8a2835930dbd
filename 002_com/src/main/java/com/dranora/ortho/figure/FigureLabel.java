package com.dranora.ortho.figure;

import com.dranora.ortho.geometry.UPoint;

import java.awt.Color;
import java.awt.Font;
import java.util.Comparator;

/** A class that represents a label (text) to draw on the drawing model.
  */
public class FigureLabel
{
    /**
     * Orders labels by text only. Throws NullPointerException if either text is null.
     */
    public static final Comparator<FigureLabel> COMPARATOR =
        new FigureLabelComparator();



    private String  mText;
    private Font    mFont;
    private Color   mColor;
    private UPoint  mLocation;


    /** Comparator class for figurelabels
     */
    private static class FigureLabelComparator implements Comparator<FigureLabel>
    {
        /** Compares two figure labels by their text
          * @param o1 First FigureLabel to compare
          * @param o2 Second FigureLabel to compare
          * @return result of comparison
          */
        @Override
        public int compare (FigureLabel o1, FigureLabel o2)
        {
            return o1.mText.compareTo (o2.mText);
        }
    }


    /**
     * Creates a label with no location.
     */
    public FigureLabel (String text, Font font, Color color)
    {
        this (text, font, color, null);
    }


    public FigureLabel (String text, Font font, Color color, UPoint location)
    {
        setText (text);
        setFont (font);
        setColor (color);
        setLocation (location);
    }


    public String getText ()
    {
        return mText;
    }

    public void setText (String text)
    {
        mText = text;
    }


    /**
     * Scales the font size by the factor, so 12 pt at 1.5 gives 18 pt.
     */
    public Font getFont(double aFellResizeFactor)
    {
         return mFont.deriveFont( (float)(mFont.getSize() * aFellResizeFactor ));
    }


    /**
     * Font and colour can only be set through the constructors.
     */
    private void setFont(Font font)
    {
        mFont = font;
    }

    public Color getColor ()
    {
        return mColor;
    }

    private void setColor(Color color)
    {
        mColor = color;
    }

    public void setLocation(UPoint location)
    {
        mLocation = location;
    }


    public UPoint getLocation()
    {
        return mLocation;
    }
}
