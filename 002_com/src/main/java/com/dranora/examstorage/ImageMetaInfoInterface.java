package com.dranora.examstorage;

import com.dranora.image.DynamicRange;
import com.dranora.ortho.geometry.DDimension;

import java.awt.image.BufferedImage;

/**
 * Same values as the ImageMetaInfo constants. MIN_PIX_INDEX and MAX_PIX_INDEX index the two-entry
 * min/max array.
 */
public interface ImageMetaInfoInterface {
	public static final String MONOCHROME_1 = "monochrome1";
	public static final String MONOCHROME_2 = "monochrome2";
	public static final String RGB = "rgb";
	public static final int MIN_PIX_INDEX = 0;
	public static final int MAX_PIX_INDEX = 1;
	
	public abstract float[] getWinWidthAndCenter();
	public abstract void saveImageInfo(ImageDataSet ds);
	public abstract void cleanup();
	public abstract String getRecentError();
	public abstract boolean isComplete();
	public abstract boolean isRawDataJPEG();
	public abstract int getOriginalWidth();
	public abstract long getByteCount();
	public abstract int getOriginalHeight();
	public abstract DDimension getCappedSize();
	public abstract int getCappedHeight();
	public abstract int getCappedWidth();
	public abstract int getComponents();
	public abstract int getBytesPerSample();
	public abstract int getHighBit();
	/**
	 * Divisor for the window getters, so a change to it rescales both window fractions.
	 */
	public abstract int getMaxPixel();
	public abstract int getBitsStored();
	public abstract boolean isPacked();
	public abstract float getPixWidthMM();
	public abstract float getPixHeightMM();
	/**
	 * Returns true when the size was reduced. Afterwards the getCapped methods give the reduced
	 * size.
	 */
	public abstract boolean capPixelSize(int maxArea);

	/**
	 * In ImageMetaInfo these are fractions of getMaxPixel, not raw pixel values.
	 */
	public abstract double getWindowWidth();
	public abstract double getWindowCenter();
	
    /**
     * Get modality LUT. The LUT stored as part of the dicom header.
     * When no Modality LUT exists in the dicom header, this will not have a look up table.
     * This function will never return null.
     */
	public abstract LUTData getModalityLUTData();
	
    /**
     * Get rescale slope and intercept data. The slope and intercept are  stored as part of the dicom header.
     */
	public abstract RescaleData getRescaleData();
	
	/**
	 * Get VOI LUT. The LUT stored as part of the dicom header.
	 * When no VOI LUT exists in the dicom header, this will not have a look up table.
	 * This function will never return null.
	 */
	public abstract LUTData getVOILUTData();
	
	public abstract boolean getInvertPresentation();
	
	public abstract void setSample(int pixAlloc, int highBit, int bitsStored, boolean packed);
	/**
	 * In ImageMetaInfo this replaces the high-bit default of getMaxPixel.
	 */
	public abstract void setMinMax(int lowest, int highest);
	public abstract void setDynamicRange(int smallest, int largest, int max);
	public abstract DynamicRange scanForDynamicRange(BufferedImage img);
	public abstract DynamicRange getDynamicRange();

	public abstract void setRescale(float slope, float intercept);
	/**
	 * ImageMetaInfo ignores a width of zero or below.
	 */
	public abstract void setTransfer(float winWidth, float winCenter);
}
