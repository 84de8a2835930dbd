/*
 * Copies study- and series-level DICOM attributes between a PixelMed data set and the fields
 * inherited from StudyMetaInfo. The data-set constructor fills the fields through readTags and
 * marks the info complete, while the no-arg constructor leaves every field unset and marks it
 * incomplete, for callers to fill. exportStudyInfo writes the fields back into a target data set.
 * Most null fields are skipped, but accession number and referring physician are written as empty
 * values. Referenced studies and referenced images are handed to PixelmedDicomImageSink, which
 * writes them into the underlying AttributeList.
 */
package com.dranora.examstorage.dicom.pixelmed;

import com.dranora.examstorage.ImageDataSet;
import com.dranora.examstorage.StudyMetaInfo;
import com.pixelmed.dicom.AttributeFactory;
import com.pixelmed.dicom.AttributeList;
import com.pixelmed.dicom.DicomException;
import com.pixelmed.dicom.IntegerStringAttribute;
import com.pixelmed.dicom.LongStringAttribute;
import com.pixelmed.dicom.TagFromName;
import com.pixelmed.dicom.ValueRepresentation;

/**
 * StudyMetaInfo subclass that knows how to read & create
 * DataSet tags based on PixelMed DicomDictionary.
 *
 */
public class PixelmedStudyMetaInfo extends StudyMetaInfo {

	/**
	 * Creates a PixelmedStudyMetaInfo instance from the given
	 * PixelMed DataSet.
	 */
	public PixelmedStudyMetaInfo(PixelmedDataSet ds) {

		readTags(ds);
		setComplete(true);
	}

	/**
	 * Creates a new & empty PixelmedStudyMetaInfo instance.
	 */
	public PixelmedStudyMetaInfo() {

		setComplete(false);
	}

	@Override
	public void exportStudyInfo(ImageDataSet ids) {
		// Delegates to exportInternalTags, which ignores any ImageDataSet that is not a
		// PixelmedDataSet, so other implementations pass through unchanged.
		this.exportInternalTags(ids);
	}

	@SuppressWarnings("deprecation")
	private void readTags(PixelmedDataSet set) {

		// Most fields use getString, but accession number and referring physician use
		// getStringOrEmpty, and the series and instance numbers default to 0 when absent.
		mSeriesDate = set.getString(TagFromName.SeriesDate);
		mSeriesTime = set.getString(TagFromName.SeriesTime);
		mOrigStudyDate = set.getString(TagFromName.StudyDate);
		mOrigStudyTime = set.getString(TagFromName.StudyTime);
		mAccessionNum = set.getStringOrEmpty(TagFromName.AccessionNumber);
		mInstitutionName = set.getString(TagFromName.InstitutionName);
		mReferringPhysician = set.getStringOrEmpty(TagFromName.ReferringPhysicianName);
		mStationName = set.getString(TagFromName.StationName);
		mReferencedStudies = set.getReferencedStudies();
		mStudyDescription = set.getString(TagFromName.StudyDescription);
		mSeriesDescription = set.getString(TagFromName.SeriesDescription);
		mPerformingPhysician = set.getPersonNameValue(TagFromName.PerformingPhysicianName);
		mDerivationDescription = set.getString(TagFromName.DerivationDescription);
		mSeriesInstanceUID = set.getString(TagFromName.SeriesInstanceUID);
		mStudyInstanceUID = set.getString(TagFromName.StudyInstanceUID);
		mStudyID = set.getString(TagFromName.StudyID);
		// The owner comes from the tag written as the string "[0x0021][0x0010]", read with the
		// or-empty getter.
		this.setOwner(set.getStringOrEmpty("[0x0021][0x0010]"));
		mSeriesNumber = set.getInt(TagFromName.SeriesNumber, 0);
		mInstanceNumber = set.getInt(TagFromName.InstanceNumber, 0);
	}

	private void exportInternalTags(ImageDataSet dataSet) {

		// For any other ImageDataSet subtype the method returns without writing anything.
		if (dataSet instanceof PixelmedDataSet) {
			PixelmedDataSet ds = (PixelmedDataSet) dataSet;

			// remove existing tags before writing
			ds.remove(TagFromName.SeriesDescription);
			// NameOfPhysiciansReadingStudy is removed and not written again below, so an export
			// clears it from the target.
			ds.remove(TagFromName.NameOfPhysiciansReadingStudy);

			if (mSeriesDate != null) {
				ds.putDate(TagFromName.SeriesDate, mSeriesDate);
			}

			if (mSeriesTime != null) {
				ds.putTime(TagFromName.SeriesTime, mSeriesTime);
			}

			if (mOrigStudyDate != null) {
				ds.putDate(TagFromName.StudyDate, mOrigStudyDate);
			}

			if (mOrigStudyTime != null) {
				ds.putTime(TagFromName.StudyTime, mOrigStudyTime);
			}

			if (mAccessionNum != null) {
				ds.put(TagFromName.AccessionNumber, mAccessionNum);
			}
			else {
				// A null accession number still yields the tag, with an empty value, so the tag is
				// present after every export.
				ds.put(TagFromName.AccessionNumber, "");
			}

			if (mInstitutionName != null) {
				ds.putLongStringAttribute(TagFromName.InstitutionName, mInstitutionName);
			}

			if (mReferringPhysician != null) {
				ds.put(TagFromName.ReferringPhysicianName, mReferringPhysician);
			}
			else {
				// As with the accession number, a null referring physician is written as an empty
				// value rather than omitted.
				ds.put(TagFromName.ReferringPhysicianName, "");
			}

			if (mStationName != null) {
				ds.putShortStringAttribute(TagFromName.StationName, mStationName);
			}

			// Called without a null check, so mReferencedStudies is passed even when no references
			// were read or set.
			PixelmedDicomImageSink.writeReferencedStudyIDs((AttributeList) ds.getNativeSet(), mReferencedStudies);

			if (mStudyDescription != null) {
				ds.putLongStringAttribute(TagFromName.StudyDescription, mStudyDescription);
			}

			if (mSeriesDescription != null) {
				ds.putLongStringAttribute(TagFromName.SeriesDescription, mSeriesDescription);
			}

			// readTags does not fill mModImageDescription or mImageReferences, so these are
			// written only when set after construction.
			if (mModImageDescription != null) {
				ds.putShortStringAttribute(TagFromName.ModifiedImageDescription, mModImageDescription);
			}

			PixelmedDicomImageSink.writeReferencedImagesSequence((AttributeList) ds.getNativeSet(), mImageReferences);

			if (mPerformingPhysician != null) {
				ds.putPersonName(TagFromName.PerformingPhysicianName, mPerformingPhysician);
			}

			if (mDerivationDescription != null) {
				ds.putShortText(TagFromName.DerivationDescription, mDerivationDescription);
			}

			if (mSeriesInstanceUID != null) {
				ds.putUniqueIdentifierAttribute(TagFromName.SeriesInstanceUID, mSeriesInstanceUID);
			}

			if (mStudyInstanceUID != null) {
				ds.putUniqueIdentifierAttribute(TagFromName.StudyInstanceUID, mStudyInstanceUID);
			}

			if (mStudyID != null) {
				ds.putShortStringAttribute(TagFromName.StudyID, mStudyID);
			}

			// The same owner value goes to two tags, and each has its own try block, so a
			// DicomException on the first still lets the second be attempted.
			if (mOVGroupOwner != null) {

				try {
					LongStringAttribute lsa = (LongStringAttribute) AttributeFactory
							.newAttribute(PixelmedDataSet.getAttributeTag("[0x0021][0x0010]"),
									ValueRepresentation.LO);
					lsa.addValue(mOVGroupOwner);
					ds.put(lsa);
				}
				catch (DicomException e) {
					e.printStackTrace();
				}

				try {
					LongStringAttribute lsa = (LongStringAttribute) AttributeFactory
							.newAttribute(PixelmedDataSet.getAttributeTag("[0x2021][0x0010]"),
									ValueRepresentation.LO);
					lsa.addValue(mOVGroupOwner);
					ds.put(lsa);
				}
				catch (DicomException e) {
					e.printStackTrace();
				}
			}

			// Absent series numbers were read as 0, so they export as "0". A negative value
			// exports as an empty IS value instead, for example -1 gives "".
			if (mSeriesNumber >= 0) {
				try {
					IntegerStringAttribute isa = new IntegerStringAttribute(TagFromName.SeriesNumber);
					isa.addValue(Integer.toString(mSeriesNumber));
					((AttributeList) ds.getNativeSet()).put(isa);
				}
				catch (DicomException e) {
				}
			}
			else {
				ds.putIntegerStringAttribute(TagFromName.SeriesNumber, "");
			}

			// The instance number is written on every export with no sentinel check: an absent
			// number read as 0 is written as "0".
			try {
				IntegerStringAttribute isa = new IntegerStringAttribute(TagFromName.InstanceNumber);
				isa.addValue(Integer.toString(mInstanceNumber));
				((AttributeList) ds.getNativeSet()).put(isa);
			}
			catch (DicomException e) {
				e.printStackTrace();
			}
		}
	}
}
