/*
 * Turns the decoded pixel array of a toolkit DICOM file into a java.awt image, sized from the
 * supplied image meta info. An int array becomes a packed RGB image. A short array first goes
 * through ImageDataTransform and then becomes a 16-bit grey image. Any other outcome returns null,
 * and in the null or unknown-type cases a message is left for getRecentError.
 */
package com.dranora.examstorage.dicom.pukkaj;

import com.dranora.examstorage.ImageDataTransform;
import com.dranora.examstorage.ImageMetaInfoInterface;
import com.dranora.ortho.env.Log;

import java.awt.Image;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.awt.image.DataBuffer;
import java.awt.image.DataBufferInt;
import java.awt.image.DataBufferUShort;
import java.awt.image.PixelInterleavedSampleModel;
import java.awt.image.Raster;
import java.awt.image.SampleModel;

import ncase.util.DicomFile;

public class PukkaJPixelHandler
{
    private static final boolean SUPPORT_RGB = true;
    
    private ImageMetaInfoInterface mImgInfo;
    private transient String mRecentError = null;
    private transient DicomFile mSource;
    
    public PukkaJPixelHandler(DicomFile source, String fileName, ImageMetaInfoInterface imgInfo)
    {
        mSource = source;
        mImgInfo = imgInfo;
    }
    
    /**
     * Releases the meta info object the caller passed in, so the caller's image meta info is
     * cleaned up too; after this getPixels fails into its catch and returns null.
     */
    public void cleanup()
    {
        if(mImgInfo != null)
        {
            mImgInfo.cleanup();
            mImgInfo = null;
        }
    }

    /**
     * Returns the last message and clears it, so each error is reported once.
     */
    public String getRecentError()
    {
        String rtn = mRecentError;
        mRecentError = null;
        return rtn;
    }
    
    public Image getGreyPixels()
    {
        return getPixels();
    }
    
    private Image getRGBImage(int[] data)
    {
        int offset = 0;
        int w = mImgInfo.getOriginalWidth();
        int h = mImgInfo.getOriginalHeight();
        BufferedImage sourceImage = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        // The array must hold at least w*h ints, one packed RGB value per pixel in row order; a
        // 512 by 512 image needs 262144.
        int size = w * h;
        int pixelStride = 1;
        int lineStride = w * pixelStride;
        int[] bandOffsets = new int[1];
        bandOffsets[0] = 0;
        SampleModel bs = new PixelInterleavedSampleModel(DataBuffer.TYPE_INT, w, h, pixelStride, lineStride, bandOffsets);
        DataBufferInt sourcePixels = new DataBufferInt(data, size, offset);
        Raster raster = Raster.createRaster(bs, sourcePixels, new Point(0, 0));
        // The wrapped raster's elements are copied into the image's own raster at its origin.
        sourceImage.getRaster().setDataElements(0, 0, raster);
        return sourceImage;
    }

    private Image getShortImage(short[] data)
    {
        ImageDataTransform transform = new ImageDataTransform(mImgInfo);
        // The transform is built from the same meta info, and its output, not the raw data, fills
        // the grey image.
        short[] shortData = transform.doTransform(data);
                
        int offset = 0;
        int w = mImgInfo.getOriginalWidth();
        int h = mImgInfo.getOriginalHeight();
        BufferedImage sourceImage = new BufferedImage(w, h, BufferedImage.TYPE_USHORT_GRAY);
        // One unsigned 16-bit sample per pixel with line stride w, so the transformed array needs
        // at least w*h entries.
        int size = w * h;
        int pixelStride = 1;
        int lineStride = w * pixelStride;
        int[] bandOffsets = new int[1];
        bandOffsets[0] = 0;
        SampleModel bs = new PixelInterleavedSampleModel(DataBuffer.TYPE_USHORT, w, h, pixelStride, lineStride, bandOffsets);
        DataBufferUShort sourcePixels = new DataBufferUShort(shortData, size, offset);
        Raster raster = Raster.createRaster(bs, sourcePixels, new Point(0, 0));
        sourceImage.getRaster().setDataElements(0, 0, raster);
        return sourceImage;
    }
    
    private Image getPixels()
    {
        Image img = null;
        try
        {
            DicomFile dfl = mSource;
            Object data = dfl.getData();
            if(data == null)
            {
                mRecentError = "No images Data found in file.";
            }
            else if(data instanceof int[])
            {
                img = getRGBImage((int[])data);
            }
            else if(data instanceof short[])
            {
                img = getShortImage((short[])data);
            }
            else
            {
                mRecentError = "Image format not supported.";
            }
        }
        catch(Exception ex)
        {
            Log.reportException("Error getting decoded JPEG image.", ex);
        }
        return img;
    }
}
