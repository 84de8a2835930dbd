/*
 * Provides the shared state and output step for library-specific DICOM writers. Callers fill in
 * metadata, image or pixels, and archive through the setters. write then calls the subclass's
 * createDicomFile and streams the returned bytes to a RemoteResource. Subclasses read that state
 * through the protected getters. Errors are kept in mRecentError, which getRecentError clears when
 * it is read.
 */
package com.dranora.examstorage.dicom;

import com.dranora.examstorage.ImageMetaInfoInterface;
import com.dranora.examstorage.ImageSink;
import com.dranora.examstorage.PatientMetaInfoInterface;
import com.dranora.examstorage.StudyMetaInfoInterface;
import com.dranora.examstorage.XRayMetaInfoInterface;
import com.dranora.ortho.env.Log;
import com.dranora.ortho.remoteservices.RemoteResource;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

public abstract class DicomImageSink implements ImageSink, DicomConstants
{
	public static final int	REPORT = 100;
	public static final int	TEMPLATED_IMAGE = 101;

	private     String                  mRecentError;	
    private		StudyMetaInfoInterface	mStudyMetaInfo;
    private		PatientMetaInfoInterface	mPatientMetaInfo;
    private		XRayMetaInfoInterface	mXRayMetaInfo;
    private		ImageMetaInfoInterface	mImageMetaInfo;
    private		byte[]                  mArchiveData;
    private		String                  mArchiveType;
    private		String                  mImageType;
    private		byte[] 					mPixels;
    private		BufferedImage			mImage;
    private     boolean			mRawPixels;
	
	/**
	 *	Serialise reference image as our report
	 */
	public boolean write(
			RemoteResource  outRes,
			DicomStudy			orig,
			int				purpose,
			int				seriesNum,
			String			bodyPart,
	 		boolean autoSave
	 		)
	{
		// ok becomes true only after the bytes have been fully written and flushed. Close failures
		// are logged but do not change the result.
		boolean 	ok		= false;
		OutputStream 	out		= null;
		
		byte[] data	= createDicomFile(orig, mRawPixels, purpose, mArchiveData, mArchiveType, mImageType, seriesNum, bodyPart, autoSave);
		
		// A null result from the subclass is treated as a failure to build the file, and no output
		// stream is opened.
		if (data == null)
		{
			setRecentError("Unable to create DICOM version of report.");
		}
		else
		{
			try
			{	
				out 	= outRes.getOutputStream();
				
		        out.write(data);
		        out.flush();
		        ok 	= true;
			}
			catch(IOException	ex)
			{
				// An IOException from writing or flushing is logged, and false is returned. No
				// recent error is set on this path.
				Log.reportException("Exception while creating serialised dicom file.",ex);
			}
			finally
			{
				// The stream is closed in finally so it is released on both the success path and
				// the exception path.
				if (out != null)
				{
					try
					{
						out.close();
					}
					catch(Exception	ex)
					{
						Log.reportException(ex);
					}
					out = null;
				}
			}
		}
		
		return ok;
        
	}
	protected abstract byte[] createDicomFile(
			DicomStudy			orig,
			boolean				raw,
			int				purpose,
			byte[]				archiveData,
			String				archiveType,
			String				imageType,
			int				seriesNum,
			String			bodyPart,
	 		boolean 		autoSave
	);
	
	public	void cleanup() {}

	public	void	setArchive(byte[] 	data,	String	type)
	{
		mArchiveData	= data;
		mArchiveType	= type;
	}
	public	void	setStudyMetaInfo(StudyMetaInfoInterface	info) {	mStudyMetaInfo   = info;	}
	public	void	setPatientMetaInfo(PatientMetaInfoInterface	info) {	mPatientMetaInfo   = info;	}
	public	void	setXRayMetaInfo(XRayMetaInfoInterface	info) {	mXRayMetaInfo   = info;	}
	public	void	setImageMetaInfo(ImageMetaInfoInterface	info) {	mImageMetaInfo   = info;	}
	/**
	 * Raw pixel bytes and a BufferedImage are mutually exclusive. Setting one clears the other, so
	 * a subclass sees at most one of the two.
	 */
	public	void	setPixels(byte[] 	pixels) {	
		mPixels		= pixels; 
		mImage		= null;
	}
	/**
	 * This also records the image type and raw flag, which write later passes to createDicomFile.
	 */
	public	void	setImage(BufferedImage	img, String imageType, boolean raw) {	
		mPixels		= null;
		mImage		= img;
		mImageType	= imageType;
		mRawPixels = raw;
	}

	public	void	setRecentError(String	str) { mRecentError = str; }
	/**
	 * The error is cleared as it is read, so repeated calls return null until a new error is set.
	 */
	public	String	getRecentError()
	{ 
		String tmp = mRecentError;
		mRecentError = null; 
		return tmp;
	}

	protected	StudyMetaInfoInterface	getStudyMetaInfo()
	{
		return mStudyMetaInfo;
	}
	protected	PatientMetaInfoInterface	getPatientMetaInfo()
	{
		return mPatientMetaInfo;
	}
	protected	XRayMetaInfoInterface	getXRayMetaInfo()
	{
		return mXRayMetaInfo;
	}
	protected	ImageMetaInfoInterface	getImageMetaInfo()
	{
		return mImageMetaInfo;
	}
	
	protected	byte[] 	getPixels()	{ 	return mPixels; }
	protected	byte[]	getArchive() { 	return mArchiveData; }
	protected   BufferedImage	getImage() { 	return mImage; }
	protected   boolean writeRawDicomPixels() { return mRawPixels; } 
}
