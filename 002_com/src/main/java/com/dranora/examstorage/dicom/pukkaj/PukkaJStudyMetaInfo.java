/*
 * Maps the study-level fields of StudyMetaInfo to and from the tags of a DicomFile. The data-set
 * constructor fills the fields through readTags and then marks the info complete. exportStudyInfo
 * writes the same fields back under the same tag keys, so reading a set and then exporting it
 * carries those tags across. The referenced studies and image references are written through the
 * sequence helpers of PukkaJDicomImageSink.
 */
package com.dranora.examstorage.dicom.pukkaj;

import com.dranora.examstorage.ImageDataSet;
import com.dranora.examstorage.StudyMetaInfo;

import ncase.util.DicomFile;

/**
 * StudyMetaInfo subclass that reads and writes the study tags of
 * a PukkaJ data set.
 *
 */
public class PukkaJStudyMetaInfo extends StudyMetaInfo {

	/**
	 * Creates a new & empty PukkaJStudyMetaInfo instance.
	 */
	public PukkaJStudyMetaInfo() {
		// No tags were read, so the info starts incomplete.
		setComplete(false);
	}

	/**
	 * Creates a PukkaJStudyMetaInfo instance from the given data set.
	 */
	public PukkaJStudyMetaInfo(PukkaJDataSet ds) {
		readTags(ds);
		// Marked complete only after readTags has filled every field.
		setComplete(true);
	}

	/**
	 * Writes the study tags into a data set whose native set is a DicomFile; any other set is left
	 * untouched. A null field is skipped, except the accession number and referring physician,
	 * which are always written.
	 */
	@Override
	public void exportStudyInfo(ImageDataSet ids) {
		if (!(ids.getNativeSet() instanceof DicomFile)) {
			return;
		}
		DicomFile dcm = (DicomFile) ids.getNativeSet();
		put(dcm, "[0x0008][0x0021]", mSeriesDate);
		put(dcm, "[0x0008][0x0031]", mSeriesTime);
		put(dcm, "[0x0008][0x0020]", mOrigStudyDate);
		put(dcm, "[0x0008][0x0030]", mOrigStudyTime);
		// The "" fallback matches readTags, which also defaults these two tags to "".
		dcm.put("[0x0008][0x0050]", mAccessionNum != null ? mAccessionNum : "");
		put(dcm, "[0x0008][0x0080]", mInstitutionName);
		dcm.put("[0x0008][0x0090]", mReferringPhysician != null ? mReferringPhysician : "");
		put(dcm, "[0x0008][0x1010]", mStationName);
		PukkaJDicomImageSink.writeReferencedStudyIDs(dcm, mReferencedStudies);
		put(dcm, "[0x0008][0x1030]", mStudyDescription);
		put(dcm, "[0x0008][0x103e]", mSeriesDescription);
		put(dcm, "[0x0020][0x3406]", mModImageDescription);
		PukkaJDicomImageSink.writeReferencedImagesSequence(dcm, mImageReferences);
		if (mPerformingPhysician != null) {
			put(dcm, "[0x0008][0x1050]", mPerformingPhysician.getDicomEncoding());
		}
		put(dcm, "[0x0008][0x2111]", mDerivationDescription);
		put(dcm, "[0x0020][0x000e]", mSeriesInstanceUID);
		put(dcm, "[0x0020][0x000d]", mStudyInstanceUID);
		put(dcm, "[0x0020][0x0010]", mStudyID);
		// The owner goes into both private creator slots, 0021,0010 and 2021,0010; when there is
		// no owner, neither slot is written.
		if (mOVGroupOwner != null) {
			dcm.put("[0x0021][0x0010]", mOVGroupOwner);
			dcm.put("[0x2021][0x0010]", mOVGroupOwner);
		}
		// A negative series number is written as an empty value, while zero and up become decimal
		// text, e.g. 3 gives "3". The instance number has no such check, so any value is written,
		// a negative one included.
		dcm.put("[0x0020][0x0011]", mSeriesNumber >= 0 ? Integer.toString(mSeriesNumber) : "");
		dcm.put("[0x0020][0x0013]", Integer.toString(mInstanceNumber));
	}

	private static void put(DicomFile dcm, String tag, String value) {
		if (value != null) {
			dcm.put(tag, value);
		}
	}

	/**
	 * String tags read through getNonCachedStringField are kept as they come, null included. The
	 * accession number, referring physician and owner fall back to "", and the series and instance
	 * numbers fall back to 0.
	 */
	private void readTags(PukkaJDataSet set) {
		mSeriesDate = set.getNonCachedStringField("[0x0008][0x0021]");
		mSeriesTime = set.getNonCachedStringField("[0x0008][0x0031]");
		mOrigStudyDate = set.getNonCachedStringField("[0x0008][0x0020]");
		mOrigStudyTime = set.getNonCachedStringField("[0x0008][0x0030]");
		mAccessionNum = set.getNextStringValue("[0x0008][0x0050]", "");
		mInstitutionName = set.getNonCachedStringField("[0x0008][0x0080]");
		mReferringPhysician = set.getNextStringValue("[0x0008][0x0090]", "");
		mStationName = set.getNonCachedStringField("[0x0008][0x1010]");
		mReferencedStudies = set.getReferencedStudies();
		mStudyDescription = set.getNonCachedStringField("[0x0008][0x1030]");
		mSeriesDescription = set.getNonCachedStringField("[0x0008][0x103e]");
		mPerformingPhysician = set.getPersonNameValue("[0x0008][0x1050]");
		mDerivationDescription = set.getNonCachedStringField("[0x0008][0x2111]");
		mSeriesInstanceUID = set.getNonCachedStringField("[0x0020][0x000e]");
		mStudyInstanceUID = set.getNonCachedStringField("[0x0020][0x000d]");
		mStudyID = set.getNonCachedStringField("[0x0020][0x0010]");
		// Only the 0021 private creator is read, although export writes the owner to the 2021 slot
		// as well.
		this.setOwner(set.getNextStringValue("[0x0021][0x0010]", ""));
		mSeriesNumber = set.getNextIntValue("[0x0020][0x0011]", 0);
		mInstanceNumber = set.getNextIntValue("[0x0020][0x0013]", 0);
	}
}
