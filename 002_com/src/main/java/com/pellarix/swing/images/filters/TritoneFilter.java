package com.pellarix.swing.images.filters;

import java.awt.Color;
import java.awt.image.BufferedImage;

/**
 * Recolours an image into three tones: dark pixels take the shadow colour,
 * middle grey the mid colour and light pixels the high colour, with the
 * colours blended linearly in between. Alpha is kept.
 */
public class TritoneFilter
{
    // ---- Local Members -------------------------------------

    private Color mShadowColor = Color.BLACK;
    private Color mMidColor = Color.GRAY;
    private Color mHighColor = Color.WHITE;

    // ---- Init ----------------------------------------------

    public TritoneFilter()
    {
    }

    // ---- Methods -------------------------------------------

    public void setShadowColor(Color color)
    {
        mShadowColor = color;
    }

    public void setMidColor(Color color)
    {
        mMidColor = color;
    }

    public void setHighColor(Color color)
    {
        mHighColor = color;
    }

    /**
     * Filter the source image into the destination image
     * @param src the image to recolour
     * @param dst the image to write to, of the source size; if null an ARGB image is created
     * @return the destination image
     */
    public BufferedImage filter(BufferedImage src, BufferedImage dst)
    {
        int width = src.getWidth();
        int height = src.getHeight();
        if (dst == null)
        {
            dst = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        }

        int[] table = createTable();
        int[] row = new int[width];
        for (int y = 0; y < height; y++)
        {
            src.getRGB(0, y, width, 1, row, 0, width);
            for (int x = 0; x < width; x++)
            {
                int argb = row[x];
                int r = (argb >> 16) & 0xFF;
                int g = (argb >> 8) & 0xFF;
                int b = argb & 0xFF;
                int luminance = (r * 77 + g * 151 + b * 28) >> 8;
                row[x] = (argb & 0xFF000000) | table[luminance];
            }
            dst.setRGB(0, y, width, 1, row, 0, width);
        }
        return dst;
    }

    // ---- Private Methods -----------------------------------

    /**
     * @return the RGB value for each luminance 0..255
     */
    private int[] createTable()
    {
        int[] table = new int[256];
        for (int i = 0; i < 256; i++)
        {
            if (i < 128)
            {
                table[i] = blend(mShadowColor, mMidColor, i / 127f);
            }
            else
            {
                table[i] = blend(mMidColor, mHighColor, (i - 128) / 127f);
            }
        }
        return table;
    }

    private static int blend(Color from, Color to, float fraction)
    {
        int r = Math.round(from.getRed() + (to.getRed() - from.getRed()) * fraction);
        int g = Math.round(from.getGreen() + (to.getGreen() - from.getGreen()) * fraction);
        int b = Math.round(from.getBlue() + (to.getBlue() - from.getBlue()) * fraction);
        return (r << 16) | (g << 8) | b;
    }
}
