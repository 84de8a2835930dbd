package com.dranora.examstorage;

import com.dranora.ortho.geometry.MDimension;

import java.awt.Image;

/**
 * Source of one image's header, pixels and raw archive. isHeaderOK and isPixelsOK report which of
 * these were read successfully.
 */
public interface ImageSource 
{
	public boolean isHeaderOK();
	public boolean isPixelsOK();

	public StudyMetaInfoInterface getStudyInfo();
	public PatientMetaInfoInterface getPatientInfo();
	public XRayMetaInfoInterface getXrayInfo();
	public ImageMetaInfoInterface getImageMetaInfo();

	public Image getPixels();
	public byte[] getArchive();
	public String getArchiveType();
	public String getImageType();

	public MDimension getImageDimensionsMM();
	
	public String getRecentError();
	
	/**
	 * Called after the first (and probably the only) time the class is needed, 
	 * after all processing has been completed. Stream buffers can be freed.
	 */
	public void cleanup();
}
