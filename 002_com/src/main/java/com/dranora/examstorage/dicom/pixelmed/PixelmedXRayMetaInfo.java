/*
 * Copies X-ray and secondary-capture instance attributes between a PixelMed data set and the
 * fields inherited from XRayMetaInfo. The data-set constructor reads them through readInternalTags
 * and marks the info complete, while the no-arg constructor marks it incomplete for callers to
 * fill. exportXRayInfo writes each non-null field back under its DICOM tag and hands the
 * source-image list to PixelmedDicomImageSink. makeReference turns the SOP class and instance UIDs
 * into a DicomEntityReference.
 */
package com.dranora.examstorage.dicom.pixelmed;

import com.dranora.examstorage.ImageDataSet;
import com.dranora.examstorage.XRayMetaInfo;
import com.dranora.examstorage.dicom.DicomEntityReference;
import com.pixelmed.dicom.AttributeTag;
import com.pixelmed.dicom.TagFromName;

/**
 * XRayMetaInfo subclass that reads/writes attributes from
 * a PixelMed DataSet.
 *
 */
public class PixelmedXRayMetaInfo extends XRayMetaInfo {

	/**
	 * Creates a PixelmedXRayMetaInfo object from the information in
	 * the given PixelMed DataSet.
	 */
	public PixelmedXRayMetaInfo(PixelmedDataSet dataSet) {

		readInternalTags(dataSet);
		setComplete(true);
	}

	/**
	 * Returns a DicomEntityReference version of this meta information
	 */
	@Override
	public DicomEntityReference makeReference() {
		// Uses the values read from SOPClassUID and SOPInstanceUID, which stay null if those tags
		// were absent. The third reference argument is always null.
		return new DicomEntityReference(this.mInstanceClassUID, this.mInstanceUID, null);
	}

	/**
	 * Creates a new & empty PixelmedXRayMetaInfo instance.
	 */
	public PixelmedXRayMetaInfo() {
		setComplete(false);
	}

	/**
	 * Writes the internal X-RAY tags to the given PixelMed DataSet.
	 */
	@Override
	public void exportXRayInfo(ImageDataSet dataSet) {
		// The cast throws ClassCastException for any ImageDataSet that is not a PixelmedDataSet,
		// unlike the study exporter, which skips such sets.
		this.exportInternalTags((PixelmedDataSet) dataSet);
	}

	/**
	 * Exports the internal X-RAY tags out to the given PixelMed DataSet.
	 */
	private void exportInternalTags(PixelmedDataSet set) {

		// Each field is written only when non-null, so a field that was absent on read leaves the
		// target's existing tag untouched rather than clearing it.
		if (mCharSet != null) {
			set.put(TagFromName.SpecificCharacterSet, mCharSet);
		}

		if (mImageType != null) {
			set.put(TagFromName.ImageType, mImageType);
		}

		if (mInstanceCreationDate != null) {
			set.putDate(TagFromName.InstanceCreationDate, mInstanceCreationDate);
		}

		if (mInstanceCreationTime != null) {
			set.putTime(TagFromName.InstanceCreationTime, mInstanceCreationTime);
		}

		if (mInstanceCreatorUID != null) {
			set.putUniqueIdentifierAttribute(TagFromName.InstanceCreatorUID, mInstanceCreatorUID);
		}

		if (mInstanceClassUID != null) {
			set.putUniqueIdentifierAttribute(TagFromName.SOPClassUID, mInstanceClassUID);
		}

		if (mInstanceUID != null) {
			set.putUniqueIdentifierAttribute(TagFromName.SOPInstanceUID, mInstanceUID);
		}

		if (mContentDate != null) {
			set.putDate(TagFromName.ContentDate, mContentDate);
		}

		if (mContentTime != null) {
			set.putTime(TagFromName.ContentTime, mContentTime);
		}

		if (mModality != null) {
			set.put(TagFromName.Modality, mModality);
		}

		if (mConversionType != null) {
			set.put(TagFromName.ConversionType, mConversionType);
		}

		if (mOrigManufacturer != null) {
			set.putLongStringAttribute(TagFromName.Manufacturer, mOrigManufacturer);
		}

		if (mOrigModel != null) {
			set.putLongStringAttribute(TagFromName.ManufacturerModelName, mOrigModel);
		}

		// The referenced images are written as a whole sequence under ReferencedImageSequence, the
		// same tag they were read from.
		if (mReferencedImages != null) {
			set.putSequence(TagFromName.ReferencedImageSequence, mReferencedImages);
		}

		// Called with no null check, so mImageSource is passed whatever its state. The read path
		// does not set it.
		PixelmedDicomImageSink.writeSourceImageSequence(set, mImageSource);

		if (mBodyPart != null) {
			set.put(TagFromName.BodyPartExamined, mBodyPart);
		}

		if (mSCDevice != null) {
			set.put(TagFromName.SecondaryCaptureDeviceID, mSCDevice);
		}

		if (mSCDate != null) {
			set.putDate(TagFromName.DateOfSecondaryCapture, mSCDate);
		}

		if (mSCTime != null) {
			set.putTime(TagFromName.TimeOfSecondaryCapture, mSCTime);
		}

		if (mSCMfr != null) {
			set.putLongStringAttribute(TagFromName.SecondaryCaptureDeviceManufacturer, mSCMfr);
		}
		if (mSCModel != null) {
			set.putLongStringAttribute(TagFromName.SecondaryCaptureDeviceManufacturerModelName, mSCModel);
		}
		if (mSCVersion != null) {
			set.putLongStringAttribute(TagFromName.SecondaryCaptureDeviceSoftwareVersions, mSCVersion);
		}

		if (mViewPosition != null) {
			set.put(TagFromName.ViewPosition, mViewPosition);
		}
		if (mPatPosn != null) {
			set.put(TagFromName.PatientPosition, mPatPosn);
		}
		if (mPatOrientation != null) {
			set.put(TagFromName.PatientOrientation, mPatOrientation);
		}
		if (mImageComments != null) {
			set.putLongTextAttribute(TagFromName.ImageComments, mImageComments);
		}
		// Written under Laterality even when the value was read from ImageLaterality, so an
		// ImageLaterality value moves to the Laterality tag on export.
		if (mLaterality != null) {
			set.put(TagFromName.Laterality, mLaterality);
		}

		if (mBurnedInAnnotation != null) {
			set.put(TagFromName.BurnedInAnnotation, mBurnedInAnnotation);
		}

		// mOutputPixelSpacing is not read by readInternalTags, so PixelSpacing is exported only
		// when the field is set after construction.
		if (mOutputPixelSpacing != null) {
			set.putDecimalString(TagFromName.PixelSpacing, mOutputPixelSpacing);
		}

		if (mLossyImageCompression != null) {
			set.put(TagFromName.LossyImageCompression, mLossyImageCompression);
		}

		if (mLossyCompressionRatio != null) {
			set.put(TagFromName.LossyImageCompressionRatio, mLossyCompressionRatio);
		}

		if (mPresentationLUTState != null) {
			set.put(TagFromName.PresentationLUTShape, mPresentationLUTState);
		}
	}

	/**
	 * Reads the internal X-RAY tags from the given DataSet.
	 */
	private void readInternalTags(PixelmedDataSet set) {

		// Nearly every field uses getStringOrNull, which lets export tell absent tags (null,
		// skipped) from present ones.
		mCharSet = set.getStringOrNull(TagFromName.SpecificCharacterSet);
		mImageType = set.getStringOrNull(TagFromName.ImageType);
		mInstanceCreationDate = set.getStringOrNull(TagFromName.InstanceCreationDate);
		mInstanceCreationTime = set.getStringOrNull(TagFromName.InstanceCreationTime);
		mInstanceCreatorUID = set.getStringOrNull(TagFromName.InstanceCreatorUID);
		mInstanceClassUID = set.getStringOrNull(TagFromName.SOPClassUID);
		mInstanceUID = set.getStringOrNull(TagFromName.SOPInstanceUID);

		mContentDate = set.getStringOrNull(TagFromName.ContentDate);
		mContentTime = set.getStringOrNull(TagFromName.ContentTime);

		mModality = set.getStringOrNull(TagFromName.Modality);
		mConversionType = set.getStringOrNull(TagFromName.ConversionType);
		mOrigManufacturer = set.getStringOrNull(TagFromName.Manufacturer);
		mOrigModel = set.getStringOrNull(TagFromName.ManufacturerModelName);
		mReferencedImages = set.getReferencedImageSequence(TagFromName.ReferencedImageSequence);
		// BodyPartExamined uses the or-empty getter, so its read value is not expected to be null
		// and export writes it whenever that holds.
		mBodyPart = set.getStringOrEmpty(TagFromName.BodyPartExamined);
		mSCDevice = set.getStringOrNull(TagFromName.SecondaryCaptureDeviceID);
		mSCDate = set.getStringOrNull(TagFromName.DateOfSecondaryCapture);
		mSCTime = set.getStringOrNull(TagFromName.TimeOfSecondaryCapture);
		mSCMfr = set.getStringOrNull(TagFromName.SecondaryCaptureDeviceManufacturer);
		mSCModel = set.getStringOrNull(TagFromName.SecondaryCaptureDeviceManufacturerModelName);
		mSCVersion = set.getStringOrNull(TagFromName.SecondaryCaptureDeviceSoftwareVersions);
		mViewPosition = set.getStringOrNull(TagFromName.ViewPosition);
		mPatPosn = set.getStringOrNull(TagFromName.PatientPosition);
		mPatOrientation = set.getStringOrNull(TagFromName.PatientOrientation);
		mImageComments = set.getStringOrNull(TagFromName.ImageComments);
		mLaterality = set.getStringOrNull(TagFromName.ImageLaterality);

		// ImageLaterality takes precedence. Only when it is absent does the code fall back to
		// Laterality, using the or-empty getter, so mLaterality is not left null here.
		if (mLaterality == null) {
			mLaterality = set.getStringOrEmpty(TagFromName.Laterality);
		}

		mBurnedInAnnotation = set.getStringOrNull(TagFromName.BurnedInAnnotation);
		mLossyImageCompression = set.getStringOrNull(TagFromName.LossyImageCompression);
		mLossyCompressionRatio = set.getStringOrNull(TagFromName.LossyImageCompressionRatio);
		mPresentationLUTState = set.getStringOrNull(TagFromName.PresentationLUTShape);
	}
}
