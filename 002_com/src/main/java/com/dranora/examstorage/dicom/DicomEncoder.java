/*
 * Packages a rendered image, plus optional archive bytes, into a DICOM object that inherits
 * patient and study data from an existing DicomStudy. The constructor and setArchive only store
 * state. write takes an image sink from the current DicomLibrary, copies that state into it, and
 * then asks the sink to serialise to the resource.
 */
package com.dranora.examstorage.dicom;

import com.dranora.examstorage.ImageSink;
import com.dranora.examstorage.XRayMetaInfoInterface;
import com.dranora.ortho.remoteservices.RemoteResource;

import java.awt.image.BufferedImage;

public class DicomEncoder
implements DicomConstants
{
	private 	BufferedImage	mPixels;
	/**
	 * A null value means no archive was supplied, and write then leaves the sink's archive
	 * untouched.
	 */
	private 	byte[] 		mArchive;
	private 	String 		mArchiveType;
	private 	String 		mImageType;
	private 	DicomStudy		mStudy;	
	private 	XRayMetaInfoInterface	mDicomXRay;

	public DicomEncoder(BufferedImage img, DicomStudy origStudy, XRayMetaInfoInterface xray, String imageType)
	{
		mPixels = img;
		mStudy = origStudy;
		mDicomXRay = xray;
		mImageType = imageType;
	}
	public	void setArchive(byte[]	data,	String	type)
	{
		mArchive = data;
		mArchiveType = type;
	}	
	public boolean write(RemoteResource out,
			boolean raw,
			int purpose,
			int seriesNumber,
			String bodyPart,
			boolean autoSave
			)
	{
		DicomImageLibrary lib = DicomLibrary.getLibrary();
		ImageSink sink = lib.makeImageSink();
		
		//    		Set meta information ....
		//  		Data inherited from original dicom study ....
		
		sink.setPatientMetaInfo(mStudy.getPatient());
		sink.setStudyMetaInfo(mStudy.getStudy());
		// With no explicit x-ray info, the study's reference image is used, which is the first
		// image's x-ray info. That value is null when the study holds no images.
		if (mDicomXRay == null)	sink.setXRayMetaInfo(mStudy.getRefImage());
		else sink.setXRayMetaInfo(mDicomXRay);
		
		//   Set image data    		
		sink.setImage( mPixels, mImageType, raw );
		
		
		//   If we have archive data then store it
		if (mArchive!=null)
		{
			sink.setArchive( mArchive, mArchiveType );
		}    
		
		// The study is passed again so the sink can draw on it while building the file. The sink's
		// boolean success is returned as is.
		return sink.write(out, mStudy,purpose,seriesNumber, bodyPart, autoSave);
	}
}
