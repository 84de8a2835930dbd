package com.dranora.examstorage.dicom.pixelmed;

import com.dranora.examstorage.ImageDataTransform;
import com.dranora.examstorage.ImageMetaInfoInterface;
import com.dranora.ortho.env.Log;
import com.pixelmed.dicom.Attribute;
import com.pixelmed.dicom.OtherByteAttribute;
import com.pixelmed.dicom.OtherWordAttribute;
import com.pixelmed.dicom.TagFromName;

import java.awt.Image;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.awt.image.DataBuffer;
import java.awt.image.DataBufferInt;
import java.awt.image.DataBufferUShort;
import java.awt.image.PixelInterleavedSampleModel;
import java.awt.image.Raster;
import java.awt.image.SampleModel;

/**
 * Manages the pixel image data block of a dataset.<BR/>
 * This does NOT deal with the metainfo group.
 */
public class PixelmedPixelHandler  {

	private static final boolean SUPPORT_RGB = true;
	
	private transient PixelmedDataSet mSource;
	private ImageMetaInfoInterface mImgInfo;			// descriptive information 	
	private transient String mRecentError = null;
	
	
	/**
	 * Constructor 
	 * @param reader source dataset
	 * @param fileName file name (not used)
	 * @param imgInfo image meta info
	 */
	public PixelmedPixelHandler(
					PixelmedDataSet reader, String fileName,
					ImageMetaInfoInterface imgInfo)
	{		
		mSource = reader;
		mImgInfo = imgInfo;
	}
	
	/**
	 * Method to clean up this instance
	 */
	public void cleanup() {
		if (mImgInfo != null) {
			// Nulling the reference makes repeated calls do nothing.
			mImgInfo.cleanup();
			mImgInfo = null;
		}
	}	
	
	/**
	 * Method to get the most recent error - oneshot
	 */
	public String getRecentError() {
		String rtn = mRecentError;
		// Reading the error clears it, so a second call returns null until a new error is
		// recorded.
		mRecentError = null;
		return rtn;
	}

	public Image getGreyPixels() {
		// Same result as getPixels(); byte pixel data still comes back as an RGB image.
		return getPixels();
	}

	/**
	 * Checks that the given dimensions are positive and covered by the available pixel data
	 * @param w image width
	 * @param h image height
	 * @param length number of available pixel values
	 * @return true if w * h pixels are available
	 */
	private static boolean hasPixelsFor(int w, int h, int length) {
		// The multiplication is done in long to avoid int overflow, e.g. 50000 x 50000 = 2.5e9
		// exceeds Integer.MAX_VALUE. Data longer than w * h is allowed.
		return w > 0 && h > 0 && (long) w * (long) h <= length;
	}

	/**
	 * Builds a TYPE_INT_RGB buffered image from the int data
	 * @param data pixel data
	 * @return RGB buffered image
	 */
	private Image getRGBImage(int[] data) {

		// get the width and height from the image info
		int offset = 0;
		int w = mImgInfo.getOriginalWidth();
		int h = mImgInfo.getOriginalHeight();
		if (!hasPixelsFor(w, h, data.length)) {
			mRecentError = "Image dimensions do not match the pixel data.";
			return null;
		}
		
		int type = BufferedImage.TYPE_INT_RGB;
		
		BufferedImage sourceImage = new BufferedImage(w, h, type);
			
		// Cannot overflow, since hasPixelsFor has already bounded w * h by data.length.
		int size = w * h;
		// One int element per pixel, so a line spans exactly w elements.
		int pixelStride = 1;
		int lineStride = w * pixelStride;
		int[] bandOffsets = {0};            
		
		SampleModel bs = new PixelInterleavedSampleModel(DataBuffer.TYPE_INT, w, h, pixelStride, lineStride, bandOffsets);
		// Only the first w * h values are used; any trailing data is ignored.
		DataBufferInt sourcePixels = new DataBufferInt(data, size, offset);                               // explicit type (int)
		Raster raster = Raster.createRaster(bs, sourcePixels, new Point(0, 0));       // normal create
		
		// copy the data into the sourceImage raster
		sourceImage.getRaster().setDataElements(0, 0, raster);
		
		return sourceImage;		
	}

	/**
	 * Renders an image data block.
	 * Uses TYPE_USHORT_GRAY buffered image
	 * @param sdata pixel data
	 * @return data image
     */
	private Image getShortImage(short[] sdata) {

		// transform the raw data using the image meta info
		ImageDataTransform transform = new ImageDataTransform(mImgInfo);
        // The transform runs before the dimension check, and its result may be null, which is
        // handled below.
        short[] data = transform.doTransform(sdata);

        int offset = 0;
        int w = mImgInfo.getOriginalWidth();
        int h = mImgInfo.getOriginalHeight();
        if (data == null || !hasPixelsFor(w, h, data.length)) {
            mRecentError = "Image dimensions do not match the pixel data.";
            return null;
        }

        int type = BufferedImage.TYPE_USHORT_GRAY;

        BufferedImage sourceImage = new BufferedImage(w, h, type);

        int size = w * h;
        int pixelStride = 1;
        int lineStride = w * pixelStride;
        int[] bandOffsets = {0};

        // A single band: each ushort is one grey sample.
        SampleModel bs1 = new PixelInterleavedSampleModel(DataBuffer.TYPE_USHORT, w, h, pixelStride, lineStride, bandOffsets);
        DataBufferUShort sourcePixels1 = new DataBufferUShort(data, size, offset);                               // explicit type (ushort)
        Raster raster1 = Raster.createRaster(bs1, sourcePixels1, new Point(0, 0));       // normal create

        // copy the data into the sourceImage raster
        sourceImage.getRaster().setDataElements(0, 0, raster1);

        return sourceImage;
	}

	/**
	 * Method to return a decoded image
	 * @return decoded image, or null if none could be built
	 */
	private Image getPixels(){
		
		Object data = null;
		Image img = null;
		
		try {
			Attribute attribute = mSource.get(TagFromName.PixelData);
			// OW data becomes shorts and goes down the grey path; OB bytes are widened to ints,
			// one per pixel, and go down the RGB path.
			if (attribute instanceof OtherWordAttribute) {
                data = ((OtherWordAttribute) attribute).getShortValues();
			}
			if (attribute instanceof OtherByteAttribute) {
                byte[] bytes = ((OtherByteAttribute) attribute).getByteValues();
                int[] ints = new int[bytes.length];
                for (int i = 0; i < ints.length; i++) {
                    int v = bytes[i] & 0xFF;    // unsigned byte value
                    ints[i] = (v << 16) | (v << 8) | v;     // grey packed into RGB
                }
                data = ints;
			}

		    // Null data, int arrays and short arrays are each routed to their own branch; any
		    // other type is reported as unsupported.
		    if (data == null) {
			    mRecentError = "No images Data found in file.";
			}  else if (data instanceof int[]) {
                img = getRGBImage((int[]) data);
		    } else if (data instanceof short[]) {
                img = getShortImage((short[]) data);
			} else {
                mRecentError = "Image format not supported.";
			}
	    } catch (Exception ex) {
	    	// Exceptions are logged but mRecentError is not set; null is returned.
	    	Log.reportException("Error getting decoded JPEG image.", ex);
	    } 
		return img;
	}

}
