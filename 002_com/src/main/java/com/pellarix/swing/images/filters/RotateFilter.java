/*
 * Rotates an image passed through the ImageConsumer protocol: pixels arriving in setPixels are
 * converted to default-RGB ints and buffered at source size, and imageComplete builds the rotated
 * bounding-box image and sends it downstream as one block. setDimensions must come before any
 * setPixels, since it allocates the buffer; the downstream consumer learns the new size only at
 * completion. After a successful pass the buffer is released, so another frame needs a new
 * setDimensions.
 */
package com.pellarix.swing.images.filters;

import java.awt.image.ColorModel;
import java.awt.image.ImageConsumer;
import java.awt.image.ImageFilter;

/**
 * Image filter rotating an image by an angle in degrees, clockwise on the
 * screen for positive angles. The result is the bounding box of the rotated
 * image; corners outside the source are transparent.
 */
public class RotateFilter extends ImageFilter
{
    // ---- Local Members -------------------------------------

    private final double mAngle;
    /**
     * Source size and buffer, set by setDimensions and read by setPixels and imageComplete.
     */
    private int mWidth;
    private int mHeight;
    private int[] mPixels;

    // ---- Init ----------------------------------------------

    /**
     * @param angle the rotation in degrees
     */
    public RotateFilter(double angle)
    {
        // Stored in radians for Math.sin and Math.cos.
        mAngle = Math.toRadians(angle);
    }

    // ---- ImageConsumer -------------------------------------

    @Override
    public void setDimensions(int width, int height)
    {
        // The size is not passed downstream here, because the rotated size is only worked out at
        // completion.
        mWidth = width;
        mHeight = height;
        mPixels = new int[width * height];
    }

    @Override
    public void setColorModel(ColorModel model)
    {
        // Every stored pixel has already been converted to default-RGB ints, so that model is
        // announced whatever the producer uses.
        consumer.setColorModel(ColorModel.getRGBdefault());
    }

    @Override
    public void setHints(int hints)
    {
        // The output goes out as one full top-down block, so these hints hold whatever order the
        // producer uses; only SINGLEFRAME is passed through.
        consumer.setHints(ImageConsumer.TOPDOWNLEFTRIGHT | ImageConsumer.COMPLETESCANLINES
                          | ImageConsumer.SINGLEPASS | (hints & ImageConsumer.SINGLEFRAME));
    }

    @Override
    public void setPixels(int x, int y, int w, int h, ColorModel model, byte[] pixels, int off, int scansize)
    {
        for (int row = 0; row < h; row++)
        {
            for (int col = 0; col < w; col++)
            {
                // Bytes are masked to unsigned colour-model indices, so byte -1 looks up index
                // 255.
                mPixels[(y + row) * mWidth + x + col] = model.getRGB(pixels[off + row * scansize + col] & 0xFF);
            }
        }
    }

    @Override
    public void setPixels(int x, int y, int w, int h, ColorModel model, int[] pixels, int off, int scansize)
    {
        for (int row = 0; row < h; row++)
        {
            for (int col = 0; col < w; col++)
            {
                mPixels[(y + row) * mWidth + x + col] = model.getRGB(pixels[off + row * scansize + col]);
            }
        }
    }

    @Override
    public void imageComplete(int status)
    {
        // Errors and aborts are passed on without pixels, as is a completion with no buffer, i.e.
        // no setDimensions or one already consumed.
        if (status == IMAGEERROR || status == IMAGEABORTED || mPixels == null)
        {
            consumer.imageComplete(status);
            return;
        }

        double sin = Math.sin(mAngle);
        double cos = Math.cos(mAngle);
        // round away tiny errors, so 90 degrees gives exactly swapped sides
        int newWidth = (int) Math.round(Math.abs(mWidth * cos) + Math.abs(mHeight * sin));
        // E.g. a 100x100 image at 45 degrees gives 70.71 + 70.71 = 141.42, rounded to 141 on each
        // side.
        int newHeight = (int) Math.round(Math.abs(mWidth * sin) + Math.abs(mHeight * cos));
        // New int arrays are all zero, so any pixel not mapped below stays fully transparent.
        int[] rotated = new int[newWidth * newHeight];

        double srcCenterX = mWidth / 2.0;
        double srcCenterY = mHeight / 2.0;
        double dstCenterX = newWidth / 2.0;
        double dstCenterY = newHeight / 2.0;
        for (int y = 0; y < newHeight; y++)
        {
            for (int x = 0; x < newWidth; x++)
            {
                // map the pixel centre back into the source by the inverse rotation
                double dx = x + 0.5 - dstCenterX;
                double dy = y + 0.5 - dstCenterY;
                // For 90 degrees on a 200x100 source, the output is 100x200; its pixel (0,0) has
                // dx -49.5 and dy -99.5, giving srcX 0 and srcY 99, the bottom-left source pixel,
                // which is a clockwise turn.
                int srcX = (int) Math.floor(dx * cos + dy * sin + srcCenterX);
                int srcY = (int) Math.floor(-dx * sin + dy * cos + srcCenterY);
                // Nearest-neighbour sampling; points falling outside the source leave the pixel
                // transparent.
                if (srcX >= 0 && srcX < mWidth && srcY >= 0 && srcY < mHeight)
                {
                    rotated[y * newWidth + x] = mPixels[srcY * mWidth + srcX];
                }
            }
        }

        consumer.setDimensions(newWidth, newHeight);
        consumer.setPixels(0, 0, newWidth, newHeight, ColorModel.getRGBdefault(), rotated, 0, newWidth);
        // The buffer is released before completion is signalled.
        mPixels = null;
        consumer.imageComplete(status);
    }
}
