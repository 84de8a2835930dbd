/*
 * Contract for an exam resource: header and pixel access, archive bytes, the four meta info
 * records, millimetre size, import-order lookup, a read-and-clear error string and cleanup.
 */
package com.dranora.examstorage;

import com.dranora.ortho.geometry.MDimension;

import java.awt.Image;

public interface ExamResourceInterface {
	
	/**
	 * Distinct codes, 100 to 103, that tell "not found" apart from the three supported content
	 * kinds.
	 */
	public static final int NOT_FOUND = 100;
	public static final int DICOM_FILES = 101;
	public static final int JPEG_FILES = 102;
	public static final int BMP_FILES = 103;
	
	public abstract boolean isHeaderOK();
	public abstract boolean wasMadeByUs();
	public abstract Image getPixels();
	public abstract byte[] getArchive();
	public abstract StudyMetaInfoInterface getStudyMetaInfo();
	public abstract PatientMetaInfoInterface getPatientMetaInfo();
	public abstract XRayMetaInfoInterface getXRayMetaInfo();
	public abstract ImageMetaInfoInterface getImageMetaInfo();
	public abstract MDimension getImageDimensionsMM();
    public abstract String getRecentError();
	public abstract String[] getImportOrder(String order);
    public abstract void cleanup();
}
