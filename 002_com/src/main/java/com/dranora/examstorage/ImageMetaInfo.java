/*
 * Stores the geometry, sample layout, spacing, windowing and lookup data of one image. Subclasses
 * set these through protected setters, and saveImageInfo is left for them to provide. Window width
 * and center are normalized by getMaxPixel. The source is chosen in order: an explicit window
 * first, then the recorded min/max, then the dynamic range, then a fixed default. The LUT and
 * rescale fields start as empty placeholders, so their getters do not return null.
 */
package com.dranora.examstorage;

import com.dranora.image.DynamicRange;
import com.dranora.ortho.feature.OVFeatureManager;
import com.dranora.ortho.geometry.DDimension;

import java.awt.image.BufferedImage;
import java.awt.image.renderable.ParameterBlock;

public abstract class ImageMetaInfo implements ImageMetaInfoInterface {
	public static final String MONOCHROME_1 = "monochrome1";
	public static final String MONOCHROME_2 = "monochrome2";
	public static final String RGB = "rgb";
	private static final int WIN_WIDTH_INDEX = 0;
	private static final int WIN_CTR_INDEX = 1;
	public static final int MIN_PIX_INDEX = 0;
	public static final int MAX_PIX_INDEX = 1;
	
	private boolean mIsComplete;
	private int mW;
	private int mH;
	private int mZ;
	private int mBytesPerSample;
	private int mHiBit;
	private int mPixBits;
	private boolean mPacked;
	private float mPixWidthMM;
	private float mPixHeightMM;
	private long mByteCount;
	private boolean mIsRawDataJPEG;
	/**
	 * Index 0 holds the width and index 1 the center. The field stays null until setTransfer gets
	 * a positive width.
	 */
	private float[] mWinWidthAndCenter;	
	private boolean mInvert;
	private LUTData mModalityLUTData = LUTData.EMPTY_LUT_DATA;
	private RescaleData mRescaleData = RescaleData.EMPTY_RESCALE_DATA;
	private LUTData mVOILUTData = LUTData.EMPTY_LUT_DATA;
	
	protected String mRecentError;
	/**
	 * Null until capPixelSize runs. Until then the capped getters fall back to the original size.
	 */
	private DDimension mCappedSize;
	/**
	 * Null until setMinMax. Once it is set, getMaxPixel returns the stored maximum instead of the
	 * bit-depth ceiling.
	 */
	private int[] mMinMax;
	private DynamicRange mDynamicRange;
	
	protected ImageMetaInfo() {
	}
	
	public float[] getWinWidthAndCenter() { return mWinWidthAndCenter; }
	public abstract void saveImageInfo(ImageDataSet ds);

    public void cleanup() {
	}

	public String getRecentError() {
		String tmp = mRecentError;
		mRecentError = null;
		return tmp;		
	}
	
	public boolean isComplete() { return mIsComplete; }
	public boolean isRawDataJPEG() { return mIsRawDataJPEG; }
	public int getOriginalWidth() { return mW; }
	public long getByteCount() { return mByteCount; }
	public int getOriginalHeight() { return mH; }
	/**
	 * Returns a new dimension each time when no cap is set, and the stored object once one is set.
	 */
	public DDimension getCappedSize() {
		if (mCappedSize == null) {
			return(new DDimension(mW, mH));
		} else {
			return(mCappedSize);
		}
	}		
	public int getCappedHeight() {
		if (mCappedSize == null) {
			return(mH);
		} else {
			return((int)mCappedSize.height);
		}
	}
	public int getCappedWidth() {
		if (mCappedSize == null) {
			return(mW);
		} else {
			return((int)mCappedSize.width);
		}
	}
	public int getComponents() { return mZ; }
	public int getBytesPerSample() { return mBytesPerSample; }
	public int getHighBit() { return mHiBit; }
	/**
	 * Without min/max this is the largest value that fits in bits 0 through mHiBit. For example,
	 * high bit 11 gives (1 << 12) - 1 = 4095.
	 */
	public int getMaxPixel() { 
	    if(mMinMax == null) {
	        return (1 << (mHiBit + 1)) - 1;
	    }
	    return mMinMax[MAX_PIX_INDEX]; 
	}
	public int getBitsStored() { return mPixBits; }
	public boolean isPacked() { return mPacked; }
	public float getPixWidthMM() { return mPixWidthMM; }
	public float getPixHeightMM() { return mPixHeightMM; }
	
	/**
	 * Scales both sides by sqrt(maxArea / area) so the aspect ratio is kept. For example, 4000 x
	 * 3000 (12,000,000) with maxArea 3,000,000 gives 0.5, so the cap is 2000 x 1500.
	 */
	public boolean capPixelSize(int maxArea) {
		boolean reduceResolution = false;
		
		final int w = getOriginalWidth();
		final int h = getOriginalHeight();
		final int area = w * h;
		
		final DDimension capSize = new DDimension(w, h);
		
		if (area > maxArea) {
			reduceResolution = true;
			
			final double reduction = Math.sqrt(maxArea) / Math.sqrt(area);
			capSize.width = w * reduction;
			capSize.height = h * reduction;				
		}
		// The cap is stored even when no reduction is needed. In that case it equals the original
		// size, and the method returns false.
		setCap(capSize);
		
		return(reduceResolution);
	}
	
	private void setCap(DDimension capSize) {
		mCappedSize = new DDimension(capSize);
	}

	/**
	 * Returns a value relative to getMaxPixel. With no window, min/max or dynamic range, it falls
	 * back to a full range of 1.0.
	 */
	public double getWindowWidth() {
	    double width;
	    if (mWinWidthAndCenter == null) {
	        if (mMinMax == null) {
                if (mDynamicRange == null) {
                    width = 1.0;
                }  else {
                    width = (double)(mDynamicRange.getHigh() - mDynamicRange.getLow())/ (double)getMaxPixel();		            
                }
            } else {
                // Here getMaxPixel returns the stored maximum itself. For example, min 100 and max
                // 4000 give (4000 - 100) / 4000 = 0.975.
                width = (double) (mMinMax[MAX_PIX_INDEX] - mMinMax[MIN_PIX_INDEX]);
                width = width / (double) getMaxPixel();
            }
		} else {
            // An explicit window always wins. For example, width 2000 with no min/max and high bit
            // 11 gives 2000 / 4095 ≈ 0.488.
            width = mWinWidthAndCenter[WIN_WIDTH_INDEX]  / (double) getMaxPixel();
		}
		return(width);		
	}
	/**
	 * Uses the same source order as getWindowWidth and falls back to 0.5. For example, min 100 and
	 * max 4000 give 2050 / 4000 = 0.5125.
	 */
	public double getWindowCenter() {
        double ctr;
	    if (mWinWidthAndCenter == null) {
            if (mMinMax == null) {
                 if (mDynamicRange == null) {
                      ctr = 0.5;
                 }  else {
                     ctr = (mDynamicRange.getLow() + mDynamicRange.getHigh()) / 2.0;
                     ctr = ctr / getMaxPixel();
                 }
            } else {
                ctr = (double) (mMinMax[MIN_PIX_INDEX] + mMinMax[MAX_PIX_INDEX]) / 2.0;
                ctr = ctr / (double) getMaxPixel();
            }
		} else {
            ctr =  mWinWidthAndCenter[WIN_CTR_INDEX] / (double) getMaxPixel();
		}
		return(ctr);		
	}
	
	public LUTData getModalityLUTData() {
		return(mModalityLUTData);
	}
	public RescaleData getRescaleData() {
		return(mRescaleData);
	}
	public LUTData getVOILUTData() {
		return(mVOILUTData);
	}

	public boolean getInvertPresentation() { return mInvert; }
	
	protected void setPixelByteCount(long byteCount) { mByteCount = byteCount; }
	protected void setComplete(boolean complete) { mIsComplete = complete; }
	protected void setDimensions(int w, int h, int nSamples) {
		mW = w;
		mH = h;
		mZ = nSamples;		
	}
	protected void setJPEGCompressed(boolean isJPEG) { mIsRawDataJPEG = isJPEG; }
	/**
	 * Throws when more bits are stored than are allocated.
	 */
	public void setSample(int pixAlloc, int highBit, int bitsStored, boolean packed) {
		// Allocated bits must be >= stored pixel bits
		if (bitsStored > pixAlloc) {
			throw new IllegalStateException("Pixel bits (" + bitsStored + ") > Cell Allocation (" + pixAlloc + ")");
		}
		
		// Integer division sets the byte count, with a floor of 1. For example, 16 allocated bits
		// give 2 bytes, while 12 or 4 give 1.
		mBytesPerSample = Math.max(1, pixAlloc / 8);
		mHiBit = highBit;
		mPixBits = bitsStored;
		mPacked = packed;
	}
	/**
	 * The array is allocated on the first call and overwritten in place after that.
	 */
	public void setMinMax(int lowest, int highest) {
	    if(mMinMax == null) {
	        mMinMax = new int[2];
	    }
	    mMinMax[MIN_PIX_INDEX] = lowest;
	    mMinMax[MAX_PIX_INDEX] = highest;
	}
	/**
	 * Updates the existing range in place instead of replacing it, so any holder of
	 * getDynamicRange's result sees the new values.
	 */
	public void setDynamicRange(int smallest, int largest, int max) {
	    if (mDynamicRange == null) {
	        mDynamicRange = new DynamicRange(smallest, largest, max);
	    } else {
	        mDynamicRange.setLow(smallest);
	        mDynamicRange.setHigh(largest);
	        mDynamicRange.setMax(max);
	    }
	}
	
	public DynamicRange scanForDynamicRange(BufferedImage img) {
	    int max = getMaxPixel();
	    int[] bins = { 256 };
        double[] lows = { 0.0 };
        double[] highs = { max };
        DynamicRange range = null;
        
        ParameterBlock histPB = new ParameterBlock();
        histPB.addSource(img);
        histPB.add(null);  
        histPB.add(1);
        histPB.add(1);
        histPB.add(bins);
        histPB.add(lows);
        histPB.add(highs);
        
        boolean foundFirst = false;
        for(int bin = 1; bin <bins.length - 1; bin++) {
            if(foundFirst) {
                if(bins[bin] !=0) {
                    range.setHigh(bin);
                }
            } else {
                if (bins[bin] != 0) {
                    range = new DynamicRange(bin,bin,max);
                    foundFirst = true;                  
                }
            }
        }   
    
        if(range != null && range.getLow() == 1) {
            range.setLow(0);            
        }
        if(range != null && range.getHigh() == max-1) {
            range.setHigh(max);            
        }     
        return range;       
    }
	
	public DynamicRange getDynamicRange() {
        return mDynamicRange;
    }
	/**
	 * Pixel spacing takes precedence, and imager spacing is used only when pixel spacing is null.
	 * When both are null, the earlier values stay in place; they are 0 by default, which makes the
	 * millimetre size empty.
	 */
	protected void setSpacing(float[] aspectRatio, float[] pixelSpacing, float[] imagerPixelSpacing) {
		// Aspect ratio is only validated; it is ignored when giving out real world dimensions.
		if (aspectRatio != null) {
			if (aspectRatio.length != 2) {
				throw new IllegalStateException("AspectRatio array does not have two entries. Length = " + aspectRatio.length);
			}
		}
		
		// Values stored in dicom header are in mm.
		if (pixelSpacing == null) {
			if (imagerPixelSpacing != null) {
				if (imagerPixelSpacing.length != 2) {
					throw new IllegalStateException("Imager Pixel Spacing array does not have two entries. Length = " +
							imagerPixelSpacing.length);
				}
				// the first val spaces along the columns in mm, and second values spaces along the rows.
				mPixHeightMM = imagerPixelSpacing[0];
				mPixWidthMM = imagerPixelSpacing[1];
			}
		} else {			
			if (pixelSpacing.length != 2) {
				throw new IllegalStateException("PixelSpacing array does not have two entries. Length = " +
						pixelSpacing.length);
			}
			
			// the first val spaces along the columns in mm, and second values spaces along the rows.
			mPixHeightMM = pixelSpacing[0];
			// The first entry is the spacing between rows, so it sets the height. The second entry
			// sets the width.
			mPixWidthMM = pixelSpacing[1];			
		}
	}
	
	/**
	 * A width of 0 or less changes nothing, so an earlier window is kept. ImageDataTransform
	 * passes 0 to suppress windowing when VOI LUT data is present.
	 */
	public void setTransfer(float winWidth, float winCenter) {
		if (winWidth > 0f) {
			if (mWinWidthAndCenter == null) {
				mWinWidthAndCenter = new float[2];
			}
			mWinWidthAndCenter[WIN_CTR_INDEX] = winCenter;
			mWinWidthAndCenter[WIN_WIDTH_INDEX] = winWidth;
		}
	}
	
	protected void setInversion(boolean invert) { mInvert = invert; }
	
	/**
	 * When the feature flag is off, the empty placeholder stays in place and the LUT is ignored.
	 */
	protected void setModalityLUT(short lowestIn, int[] lut) {
		if (OVFeatureManager.supportModalityLUT()) {
			mModalityLUTData = new LUTData(lut, lowestIn);
		}
	}
	/**
	 * Always replaces the rescale, with no feature check, unlike the two LUT setters.
	 */
	public void setRescale(float slope, float intercept) {
		mRescaleData = new RescaleData(slope, intercept);
	}
	
	protected void setVOILUT(short lowestIn, int[] lut) {
		if (OVFeatureManager.supportVOILUT()) {		
			mVOILUTData = new LUTData(lut, lowestIn);
		}
	}

}
