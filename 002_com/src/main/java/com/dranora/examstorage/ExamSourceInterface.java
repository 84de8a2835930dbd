package com.dranora.examstorage;

import com.dranora.ortho.geometry.MDimension;

import java.awt.Image;

/**
 * One readable exam format behind ExamResource. ExamResource calls cleanup right after getPixels,
 * so pixels are read at most once per source.
 */
public interface ExamSourceInterface {
	public abstract boolean isHeaderOK();

	/**
	 * This version of the method forces implementations to behave like
	 * {@link ExamResourceInterface#getPixels}; <b>only</b> return OK if getPixels succeeds!
	 * @return State returned as one would expect from getPixels()
	 */
	public abstract boolean isPixelsOK();

	public abstract StudyMetaInfoInterface getStudyMetaInfo();
	public abstract PatientMetaInfoInterface getPatientMetaInfo();
	public abstract XRayMetaInfoInterface getXRayMetaInfo();
	public abstract ImageMetaInfoInterface getImageMetaInfo();
	public abstract Image getPixels();
	public abstract MDimension getImageDimensionsMM();
	/**
	 * ExamResource reads this after construction and after getPixels. A non-null value after
	 * construction makes it drop the source.
	 */
	public abstract String getRecentError();
	public abstract byte[] getArchive();
    public abstract void cleanup();
}
