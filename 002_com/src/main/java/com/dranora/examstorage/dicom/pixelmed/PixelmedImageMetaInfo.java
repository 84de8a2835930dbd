/*
 * Builds image meta info from a Pixelmed dataset while it is being constructed. The constructor
 * runs four readers in a fixed order: image dimensions, sample bit layout, pixel spacing, and then
 * photometric, rescale, LUT and windowing settings. Each reader stores its results through
 * inherited setters. Exceptions in the first three readers are caught, recorded in mRecentError
 * and logged, so construction always finishes. The last reader relies on state set earlier, such
 * as getRescaleData and getWinWidthAndCenter, to choose which transform applies. saveImageInfo
 * only prints values.
 */
package com.dranora.examstorage.dicom.pixelmed;

import com.dranora.examstorage.ImageDataSet;
import com.dranora.examstorage.ImageMetaInfo;
import com.dranora.ortho.env.Log;
import com.pixelmed.dicom.AttributeTag;
import com.pixelmed.dicom.TagFromName;

/**
 * Image meta info read from a Pixelmed dataset
 */
public class PixelmedImageMetaInfo extends ImageMetaInfo {

	/**
	 * Constructor
     * @param reader PixelmedDataSet attached to this resource.
	 */
	public PixelmedImageMetaInfo(PixelmedDataSet reader) {
        super();
		// Runs last because its modality LUT and VOI LUT choices check the rescale and window
		// state that its own earlier steps set.
		initialisePixelDefinitions(reader);
		initialiseSampleDefinitions(reader);
		initialiseSizeDefinitions(reader);		
		initialiseTransferCurveDefinitions(reader);
        // Set even when a reader recorded an error, so completeness does not signal failure;
        // callers must check mRecentError instead.
        setComplete(true);			// read means all good !
	}

    /**
     * Prints the byte count and VOI LUT data; nothing is written to the dataset
     * @param dataSet ImageDataSet target dataset
     */
    @Override
    public void saveImageInfo(ImageDataSet dataSet) {
        // Prints diagnostics only; nothing is written to the dataset argument.
        System.out.println("byte count = " + getByteCount());
        System.out.println("voilut = " + getVOILUTData().getLUTData());
    }



    /**
	 *  Read pixel definitions
	 */
	private void initialisePixelDefinitions(PixelmedDataSet dataSet) {
		try {
            int w = dataSet.getInt(TagFromName.Columns, 0);
            int h = dataSet.getInt(TagFromName.Rows, 0);
            int z = dataSet.getInt(new AttributeTag(0x0028, 0x0012), 1);
            // An explicit zero is treated as a single plane, so width times height times planes
            // never collapses to zero through this value.
            if (z == 0) z = 1;
            setDimensions(w, h, z);

		} catch (Exception ex) {
			mRecentError = "Cannot read the image as one or more of " + 
					"IMAGE_WIDTH, IMAGE_HEIGHT and PLANES are missing.";
			Log.reportException(mRecentError, ex);
		}
	}
	
	/**
	 * Read sample definitions
	 * @param dataSet PixelmedDataSet
	 */
	private void initialiseSampleDefinitions(PixelmedDataSet dataSet) {
		try {
			int pixAlloc = dataSet.getInt(TagFromName.BitsAllocated, 0);
			int highBit = dataSet.getInt(TagFromName.HighBit, 0);
			// When the tag is absent or zero, bits stored falls back to highBit + 1; for example,
			// a high bit of 11 gives 12 bits stored.
			int bitsStored = dataSet.getInt(TagFromName.BitsStored, highBit+1);
            if (bitsStored == 0) {
				bitsStored = highBit + 1;
			} //  else it is fine.
			
            // The sample is always passed as unpacked.
            boolean packed = false;
            setSample(pixAlloc, highBit, bitsStored, packed);
		} catch (Exception ex) {
			mRecentError = "Cannot read the image as a mandatory BITS_ALLOCATED tag is missing: " +
		            TagFromName.BitsAllocated;
			Log.reportException(mRecentError, ex);
            // Dumps the whole native dataset to standard output to help diagnose the failing
            // resource.
            System.out.println("#####\nError with " + dataSet.getResource()  + "\n" + dataSet.getNativeSet().toString() + "\n######");
		}
	}
	
	/**
	 * Read pixel sizes
	 */
	private void initialiseSizeDefinitions(PixelmedDataSet dataSet) {
        float[] aspectRatio = null;
		try {            
			String rawX = dataSet.getString(TagFromName.PixelAspectRatio, 0);
			String rawY = dataSet.getString(TagFromName.PixelAspectRatio, 1);
			// A "?" counts as absent, and both components must be present; otherwise the array
			// stays null.
			if ((rawX != null) && (rawY != null) && (!rawX.equals("?")) && (!rawY.equals("?"))) {
				aspectRatio = new float[2];
				// Each value is parsed as a double and narrowed to float; a non-numeric string
				// throws and is caught below.
				aspectRatio[0] = Double.valueOf(rawX).floatValue();
				aspectRatio[1] = Double.valueOf(rawY).floatValue();
			}
		} catch (Exception ex) {
			mRecentError = "Exception while trying to access PIXEL_ASPECT_RATIO: " +
	                TagFromName.PixelAspectRatio;
			Log.reportException(mRecentError, ex);
		}
		
		float[] pixelSpacing = null;
		try {
			String rawX = dataSet.getString(TagFromName.PixelSpacing, 0);
			String rawY = dataSet.getString(TagFromName.PixelSpacing, 1);
			if ((rawX != null) && (rawY != null) && (!rawX.equals("?")) && (!rawY.equals("?"))) {
				pixelSpacing = new float[2];
				pixelSpacing[0] = Double.valueOf(rawX).floatValue(); 
				pixelSpacing[1] = Double.valueOf(rawY).floatValue();
			}
		} catch (Exception ex) {
			mRecentError = "Exception while trying to access PIXEL_SPACING: " +
	                TagFromName.PixelSpacing;
			Log.reportException(mRecentError, ex);
		}
		
		float[] imagerPixelSpacing = null;
		try {
			String rawX = dataSet.getString(TagFromName.ImagerPixelSpacing, 0);
			String rawY = dataSet.getString(TagFromName.ImagerPixelSpacing, 1);
			if ((rawX != null) && (rawY != null) && (!rawX.equals("?")) && (!rawY.equals("?"))) {
				imagerPixelSpacing = new float[2];
				imagerPixelSpacing[0] = Double.valueOf(rawX).floatValue();
				imagerPixelSpacing[1] = Double.valueOf(rawY).floatValue();
			}
		} catch (Exception ex) {
			mRecentError = "Exception while trying to access IMAGER_PIXEL_SPACING: " +
	                TagFromName.ImagerPixelSpacing;
			Log.reportException(mRecentError, ex);
		}
		// Any of the three arrays may be null when its tag is missing or unusable.
		setSpacing(aspectRatio, pixelSpacing, imagerPixelSpacing);
	}
	
	/**
	 * Read appearance
	 */
	private void initialiseTransferCurveDefinitions(PixelmedDataSet dataSet) {
		// set image inversion
		String photoString = dataSet.getStringOrEmpty(TagFromName.PhotometricInterpretation);
		// Defaults to true, so an unsupported interpretation records an error but still displays
		// inverted; only MONOCHROME2 and RGB turn inversion off.
		boolean invert = true;
		if (photoString.equalsIgnoreCase("monochrome1")) {
			invert = true;
		} else if (photoString.equalsIgnoreCase("monochrome2")) {
			invert = false;
		} else if (photoString.equalsIgnoreCase("rgb")) {
			invert = false;
		} else {
			mRecentError = "Unsupported Photometric interpretation: \"" + photoString + "\". Cannot display this image.";
			Log.reportError(mRecentError);
		}
		
		setInversion(invert);		
		// Rescale is applied only when an intercept exists; slope then defaults to 1.0 and
		// intercept to 0.0.
		if (dataSet.containsKey(TagFromName.RescaleIntercept)) {
			float slope = dataSet.getFloatValue(TagFromName.RescaleSlope, 1.0);
			float intercept = dataSet.getFloatValue(TagFromName.RescaleIntercept, 0.0);
			setRescale(slope, intercept);
		}
		// Modality transform
		if (!getRescaleData().hasData()) {
			// A modality LUT is considered only when no rescale data was set, taking the
			// descriptor and data from the first sequence item.
			if (dataSet.containsKey(new AttributeTag(0x0028, 0x3000))) {
				int[] descr = dataSet.getIntArrayFromSequence(new AttributeTag(0x0028, 0x3000), 0, TagFromName.LUTDescriptor);
				if ((descr != null) && (descr.length >= 3)) {
					int[] lutData = dataSet.getIntArrayFromSequence(new AttributeTag(0x0028, 0x3000), 0, TagFromName.LUTData);
					if (lutData != null) {
					    // The descriptor's second entry is the lowest input value, narrowed to
					    // short; for example, 64512 becomes -1024.
					    short lowestIn = (short)descr[1];
						setModalityLUT(lowestIn, lutData);
					}
				}
			}
		}
		
		// Window Width, Centre
		if (dataSet.containsKey(TagFromName.WindowWidth)) {
			// If one value is missing, width defaults to the maximum pixel and centre to half of
			// it; for example, a maximum of 4095 gives centre 2047.5.
			float topVal = getMaxPixel();
			float winWidth = dataSet.getFloatValue(TagFromName.WindowWidth, topVal);
			float winCenter = dataSet.getFloatValue(TagFromName.WindowCenter, topVal / 2f);
			setTransfer(winWidth, winCenter);
		}
		
		// now see if we can take a LUT instead of a non null TransferParams	
		if ((getWinWidthAndCenter() == null) && dataSet.containsKey(TagFromName.VOILUTSequence)) {
			// try to get the LUT descriptor
				int[] descr = dataSet.getIntArrayFromSequence(TagFromName.VOILUTSequence, 0, TagFromName.LUTDescriptor);
				// Reached only when no window width and centre are set, so windowing takes
				// precedence over a VOI LUT.
				if ((descr != null) && descr.length >= 3) {
					int[] lutData = dataSet.getIntArrayFromSequence(TagFromName.VOILUTSequence, 0, TagFromName.LUTData);
					if (lutData != null) {
                        short lowestIn = (short)descr[1];
						setVOILUT(lowestIn, lutData);
					}
				}		
		} //  else VOI LUT is not needed if windowing is being used
	}
}
