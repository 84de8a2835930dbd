/*
 * Moves the X-ray image tags between the XRayMetaInfo fields and a DicomFile. The data-set
 * constructor reads the tags through readInternalTags and then marks the info complete.
 * exportXRayInfo writes the fields back, skipping nulls and turning each value into text, and
 * hands the source image list to PukkaJDicomImageSink. makeReference points to this image through
 * the SOP class and instance UIDs read from tags 0008,0016 and 0008,0018.
 */
package com.dranora.examstorage.dicom.pukkaj;

import com.dranora.examstorage.ImageDataSet;
import com.dranora.examstorage.XRayMetaInfo;
import com.dranora.examstorage.dicom.DicomEntityReference;

import ncase.util.DicomFile;

/**
 * XRayMetaInfo subclass that reads/writes attributes from
 * a PukkaJ data set.
 *
 */
public class PukkaJXRayMetaInfo extends XRayMetaInfo {

	/**
	 * Creates a new & empty PukkaJXRayMetaInfo instance.
	 */
	public PukkaJXRayMetaInfo() {
		setComplete(false);
	}

	/**
	 * Creates a PukkaJXRayMetaInfo object from the information in
	 * the given PukkaJ data set.
	 */
	public PukkaJXRayMetaInfo(PukkaJDataSet dataSet) {
		readInternalTags(dataSet);
		// Marked complete only after every field has been read.
		setComplete(true);
	}

	@Override
	public DicomEntityReference makeReference() {
		// The frames argument is null, so the reference covers the whole image.
		return new DicomEntityReference(this.mInstanceClassUID, this.mInstanceUID, null);
	}

	/**
	 * Writes the internal X-RAY tags to the given data set, whose native set must be a DicomFile.
	 * A null field is skipped.
	 */
	@Override
	public void exportXRayInfo(ImageDataSet dataSet) {
		// The cast is unchecked: unlike the study export, a data set backed by another toolkit
		// throws ClassCastException here.
		DicomFile dcm = (DicomFile) dataSet.getNativeSet();
		put(dcm, "[0x0008][0x0005]", mCharSet);
		put(dcm, "[0x0008][0x0008]", mImageType);
		put(dcm, "[0x0008][0x0012]", mInstanceCreationDate);
		put(dcm, "[0x0008][0x0013]", mInstanceCreationTime);
		put(dcm, "[0x0008][0x0014]", mInstanceCreatorUID);
		put(dcm, "[0x0008][0x0016]", mInstanceClassUID);
		put(dcm, "[0x0008][0x0018]", mInstanceUID);
		put(dcm, "[0x0008][0x0023]", mContentDate);
		put(dcm, "[0x0008][0x0033]", mContentTime);
		put(dcm, "[0x0008][0x0060]", mModality);
		put(dcm, "[0x0008][0x0064]", mConversionType);
		put(dcm, "[0x0008][0x0070]", mOrigManufacturer);
		put(dcm, "[0x0008][0x1090]", mOrigModel);
		// The source image sequence is written by the shared sink helper, placed between the model
		// tag and the body part tag.
		PukkaJDicomImageSink.writeSourceImageSequence(dcm, mImageSource);
		put(dcm, "[0x0018][0x0015]", mBodyPart);
		put(dcm, "[0x0018][0x1010]", mSCDevice);
		put(dcm, "[0x0018][0x1012]", mSCDate);
		put(dcm, "[0x0018][0x1014]", mSCTime);
		put(dcm, "[0x0018][0x1016]", mSCMfr);
		put(dcm, "[0x0018][0x1018]", mSCModel);
		put(dcm, "[0x0018][0x1019]", mSCVersion);
		put(dcm, "[0x0018][0x5101]", mViewPosition);
		put(dcm, "[0x0018][0x5100]", mPatPosn);
		put(dcm, "[0x0020][0x0020]", mPatOrientation);
		put(dcm, "[0x0020][0x4000]", mImageComments);
		put(dcm, "[0x0020][0x0060]", mLaterality);
		put(dcm, "[0x0028][0x0301]", mBurnedInAnnotation);
		// Pixel spacing is written here, but readInternalTags does not fill it.
		put(dcm, "[0x0028][0x0030]", mOutputPixelSpacing);
		put(dcm, "[0x0028][0x2110]", mLossyImageCompression);
		put(dcm, "[0x0028][0x2112]", mLossyCompressionRatio);
		put(dcm, "[0x2050][0x0020]", mPresentationLUTState);
	}

	/**
	 * Takes Object so that fields of any type are written through toString(). A null field writes
	 * nothing and leaves any tag already in the file as it is.
	 */
	private static void put(DicomFile dcm, String tag, Object value) {
		if (value != null) {
			dcm.put(tag, value.toString());
		}
	}

	/**
	 * Reads the internal X-RAY tags from the given data set. An absent tag leaves null, except the
	 * body part and laterality, which become "".
	 */
	private void readInternalTags(PukkaJDataSet set) {
		mCharSet = set.getNonCachedStringField("[0x0008][0x0005]");
		mImageType = set.getNonCachedStringField("[0x0008][0x0008]");
		mInstanceCreationDate = set.getNonCachedStringField("[0x0008][0x0012]");
		mInstanceCreationTime = set.getNonCachedStringField("[0x0008][0x0013]");
		mInstanceCreatorUID = set.getNonCachedStringField("[0x0008][0x0014]");
		mInstanceClassUID = set.getNonCachedStringField("[0x0008][0x0016]");
		mInstanceUID = set.getNonCachedStringField("[0x0008][0x0018]");
		mContentDate = set.getNonCachedStringField("[0x0008][0x0023]");
		mContentTime = set.getNonCachedStringField("[0x0008][0x0033]");
		mModality = set.getNonCachedStringField("[0x0008][0x0060]");
		mConversionType = set.getNonCachedStringField("[0x0008][0x0064]");
		mOrigManufacturer = set.getNonCachedStringField("[0x0008][0x0070]");
		mOrigModel = set.getNonCachedStringField("[0x0008][0x1090]");
		// With the "" fallback, a missing body part is written back as an empty tag instead of
		// being skipped.
		mBodyPart = set.getNextStringValue("[0x0018][0x0015]", "");
		mSCDevice = set.getNonCachedStringField("[0x0018][0x1010]");
		mSCDate = set.getNonCachedStringField("[0x0018][0x1012]");
		mSCTime = set.getNonCachedStringField("[0x0018][0x1014]");
		mSCMfr = set.getNonCachedStringField("[0x0018][0x1016]");
		mSCModel = set.getNonCachedStringField("[0x0018][0x1018]");
		mSCVersion = set.getNonCachedStringField("[0x0018][0x1019]");
		mViewPosition = set.getNonCachedStringField("[0x0018][0x5101]");
		mPatPosn = set.getNonCachedStringField("[0x0018][0x5100]");
		mPatOrientation = set.getNonCachedStringField("[0x0020][0x0020]");
		mImageComments = set.getNonCachedStringField("[0x0020][0x4000]");
		// ImageLaterality takes precedence over Laterality.
		mLaterality = set.getNonCachedStringField("[0x0020][0x0062]");
		// Whichever tag supplied the value, export writes it under 0020,0060 only, so an Image
		// Laterality value is written back as Laterality.
		if (mLaterality == null) {
			mLaterality = set.getNextStringValue("[0x0020][0x0060]", "");
		}
		mBurnedInAnnotation = set.getNonCachedStringField("[0x0028][0x0301]");
		mLossyImageCompression = set.getNonCachedStringField("[0x0028][0x2110]");
		mLossyCompressionRatio = set.getNonCachedStringField("[0x0028][0x2112]");
		mPresentationLUTState = set.getNonCachedStringField("[0x2050][0x0020]");
	}
}
