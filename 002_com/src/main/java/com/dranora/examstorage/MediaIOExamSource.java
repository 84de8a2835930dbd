package com.dranora.examstorage;

import com.dranora.ortho.env.Log;
import com.dranora.ortho.geometry.MDimension;
import com.dranora.ortho.remoteservices.RemoteResource;

import java.awt.Image;
import java.io.IOException;

/**
 * Wraps one ImageSource built by the subclass. Only pixels, image meta info, dimensions and the
 * archive are passed through. Study, patient and x-ray info are always null, and isHeaderOK is
 * always false.
 */
public abstract class MediaIOExamSource implements ExamSourceInterface 
{
	private final ImageSource mImageSource;
	private StringBuilder mWarnings;

	public MediaIOExamSource(RemoteResource thisResource, boolean readPixels) 
	{
		ImageSource imageSource = null;
		try 
		{
			// Called from this constructor, so a subclass override runs before that subclass's own
			// fields are initialised.
			imageSource = makeImageSource(thisResource, readPixels);
		}
		catch (IOException ioe) 
		{
			Log.reportException("Error while creating ImageInputStream", ioe);
		}
		// Stays null when creation throws. Every accessor below checks for that before delegating.
		mImageSource = imageSource;

		String err = (mImageSource != null) ? mImageSource.getRecentError() : null;
		if (err != null) 
		{
			if (mWarnings == null) 
			{
				mWarnings = new StringBuilder();
			}
			mWarnings.append(err);
			mWarnings.append(System.getProperty("line.separator"));
		}
	}

	public boolean isHeaderOK() 
	{
		return false;
	}

	public boolean isPixelsOK() 
	{
		if (mImageSource != null) 
		{
			return mImageSource.isPixelsOK();
		}

		return false;
	}

	public StudyMetaInfoInterface getStudyMetaInfo() 
	{
		return null;
	}

	public PatientMetaInfoInterface getPatientMetaInfo() 
	{
		return null;
	}

	public XRayMetaInfoInterface getXRayMetaInfo() 
	{
		return null;
	}

	public ImageMetaInfoInterface getImageMetaInfo() 
	{
		ImageMetaInfoInterface info = null;
		if (mImageSource != null && mImageSource.isHeaderOK()) 
		{
			info = mImageSource.getImageMetaInfo();
		}

		return info;
	}

	/**
	* This should be called by classes which need to know the dimensions
	* of the data in millimeteres.
	* @return The dimensions of the image data, or a default image data dimension - never null.
	*/
	public MDimension getImageDimensionsMM() 
	{
		MDimension rtn = null;
		if (mImageSource != null && mImageSource.isHeaderOK()) 
		{
			rtn = mImageSource.getImageDimensionsMM();
		}

		if (rtn == null) 
		{
			// Never null: a default MDimension stands in when there is no header.
			rtn = new MDimension();
		}
		
		return rtn;
	}

	public Image getPixels() 
	{
		if (mImageSource != null && mImageSource.isHeaderOK()) 
		{
			final Image rtn = mImageSource.getPixels();
			// A failed pixel read queues the source's error, one per line, for the next
			// getRecentError call.
			if (rtn == null) 
			{
				String err = mImageSource.getRecentError();
				
				if (err != null) 
				{
					if (mWarnings == null) 
					{
						mWarnings = new StringBuilder();
					}
					mWarnings.append(err);
					mWarnings.append(System.getProperty("line.separator"));
				}
			}
			
			return rtn;
		}
		
		return null;
	}

	public byte[] getArchive() 
	{
		if (mImageSource == null) 
		{
			return null;
		}

		return mImageSource.getArchive();
	}

	/**
	 * Returns every warning gathered since the last call, then clears them, so an immediate second
	 * call returns null.
	 */
	public String getRecentError() 
	{
		String err;
		if (mWarnings == null) 
		{
			err = null;
		}
		else 
		{
			err = mWarnings.toString();
			mWarnings = null;
		}
		
		return err;
	}

	/**
	* Called after the first (and probably the only) time the class is needed, 
	* after all processing has been completed. Stream buffers can be freed.
	*/
	public void cleanup() 
	{
		if (mImageSource != null) 
		{
			mImageSource.cleanup();
		}
	}

	/**
	* Generates an image source based on the resource and whether pixels are required.
	* @param thisResource The remote resource.
	* @param readPixels Whether the pixels are needed.
	* @return The required image source (but if none is available, any class which serves
	* as a wrapper for an image source must cope with null values).
	*/
	protected abstract ImageSource makeImageSource(RemoteResource thisResource, boolean readPixels)
			throws IOException;
}
