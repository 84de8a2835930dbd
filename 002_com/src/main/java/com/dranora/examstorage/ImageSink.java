/*
 * Receives the data for one image, meaning the meta info records, pixels, a buffered image or
 * archive bytes, through setters. write then stores it against a remote resource and a DICOM study
 * and returns whether it succeeded. Failure details come from getRecentError, and cleanup releases
 * resources.
 */
package com.dranora.examstorage;

import com.dranora.examstorage.dicom.DicomStudy;
import com.dranora.ortho.remoteservices.RemoteResource;

import java.awt.image.BufferedImage;

public interface ImageSink {
	public abstract String getRecentError();
	
    public abstract void cleanup();
	
	public abstract boolean write(RemoteResource file,
            DicomStudy study, int index, int size,
            String importOrder, boolean forceStub);
    
	public abstract void setStudyMetaInfo(StudyMetaInfoInterface info);
	public abstract void setPatientMetaInfo(PatientMetaInfoInterface info);
	public abstract void setXRayMetaInfo(XRayMetaInfoInterface info);
	public abstract void setImageMetaInfo(ImageMetaInfoInterface info);
	public abstract void setPixels(byte[] pixels);
	public abstract void setImage(BufferedImage image, String type, boolean compress);
	public abstract void setArchive(byte[] data, String type);
}
