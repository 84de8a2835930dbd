package com.dranora.examstorage;

import com.dranora.ortho.env.Log;
import com.dranora.ortho.remoteservices.RemoteResource;
import com.dranora.util.DebugUtils;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.stream.ImageInputStream;

/**
 * Processes MediaIO content.
 */
public abstract class MediaIOImageSource extends AbstractImageSource 
{
	/** Error messages */
	private final static String PIXEL_READ_FAILURE =
		"Can't read image information because mImageMetaInfo is null.";

	/** Is the header information valid. */
	private final boolean mHeaderOK;

	/** Details of the image */
	private final BufferedImage mImage;

	/**
	* Constructor.
	* @param thisResource The resource containing the image.
	* @param readPixels Whether the pixels are needed.
	* @throws IOException If the resource can't be read.
	*/
	public MediaIOImageSource(RemoteResource thisResource, boolean readPixels) throws IOException 
	{
		// Runs inside the constructor, before subclass fields exist, so readMetaInfo overrides
		// must not rely on them.
		mImage = readImage(thisResource);

		// TODO: If header information is read directly, do not do this if the header as well as
		// pixel data is not available.
		mHeaderOK = mImage != null;

		// Stop the input stream from hogging resources.
		this.cleanup();
	}

	/**
	* Reads the meta information from the media io reader.
	* @param reader The reader whose meta information is to be read.
	* @param data Additional meta info.
	* @param imageIndex The index of the image for which the meta info is to be read.
	* @return An image meta info, or null if there is a fatal error.
	*/
	public abstract ImageMetaInfoInterface readMetaInfo(
		ImageReader reader, IIOMetadata data, int imageIndex);

	/**
	 * True exactly when pixels were read, since both flags come from mImage.
	 */
	@Override
	public boolean isHeaderOK() 
	{
		return mHeaderOK;
	}

	@Override
	public boolean isPixelsOK() 
	{
		return mImage != null;
	}

	@Override
	public Image getPixels() 
	{
		// Throws instead of returning null. Callers must check isPixelsOK, or isHeaderOK, which
		// here is the same condition.
		if (mImage == null) 
		{
			throw new IllegalStateException(PIXEL_READ_FAILURE);
		}

		return mImage;
	}

	/**
	 * Reads the image, both the pixels and the header information.
	 * If a read error occurs it returns null and details are available via the "getRecentError"
	 * method.
	 * @param imageResource The image data to be processed.
	 * @return The image, or null if it cannot be read.
	 */
	protected BufferedImage readImage(RemoteResource imageResource)
		throws IOException 
	{
		InputStream in = null;
		BufferedImage img = null;
		ImageInputStream iis = null;
		try 
		{
			in = imageResource.getInputStream();
			String mimeType = imageResource.getMIMEType();

			// If no stream can be made for the input, iis is null. Each reader attempt then fails
			// inside its own catch, and null is returned.
			iis = ImageIO.createImageInputStream(in);
			
			// First try to read and parse the meta data
			img = readImageAndMetaData(iis, mimeType);

			// If that fails, try to read the image without meta data
			if (img == null) 
			{
				// The same stream is reused. Every reader attempt seeks back to 0, so the first
				// pass's position does not matter.
				img = readImageWithoutMetaData(iis, mimeType);
			}
		}
		finally 
		{
			// The image stream wraps the raw stream, so it is closed first.
			if (iis != null) 
			{
				try 
				{
					iis.close();
				}
				catch (Exception ex) 
				{
					Log.reportException("Error while trying to close DICOM input stream", ex);
				}
			}
			
			if (in != null) 
			{
				try 
				{
					in.close();
				}
				catch (Exception ex) 
				{
					Log.reportException("Error while trying to close DICOM input stream", ex);
				}
			}
		}

		return img;
	}

	/**
	 * Try to read the image and the meta data. If this fails return null.
	 * @param iis The image input stream.
	 * @param mimeType The MIME type
	 * @return The image, or null if it can't be read.
	 */
	protected BufferedImage readImageAndMetaData(ImageInputStream iis, String mimeType)
	{
		BufferedImage img = null;
		ImageReader reader = null;
		try 
		{
			Iterator i = ImageIO.getImageReadersByMIMEType(mimeType);
			while (i.hasNext() && img == null) 
			{
				try 
				{
					reader = (ImageReader)i.next();

					// Rewinds so each reader starts at the header, whatever a previous reader
					// consumed.
					iis.seek(0);
					// Metadata is not ignored here, since this pass requires it.
					reader.setInput(iis, false, false);
					IIOMetadata data = reader.getImageMetadata(0);
					if (data != null) // If no metadata, just return null
					{
						img = reader.read(0);
						if (img != null) 
						{
							ImageMetaInfoInterface imageMetaInfo = readMetaInfo(reader, data, 0);
							// Stored even if it then reports an error; a later reader or the
							// fallback pass overwrites it.
							setImageMetaInfo(imageMetaInfo);

							String err = imageMetaInfo.getRecentError();
							if (err != null) 
							{
								setRecentError(err);
								// Clearing the image makes the loop try the next reader. If none
								// succeed, readImage falls back to reading without metadata.
								img = null;
							}
						}
					}
				}
				catch (Exception possiblyNotThisFormat) //The fact that we can't process an image with 
				{                                       //this reader is not a problem.
					DebugUtils.println(possiblyNotThisFormat.getMessage(), this);
				}
				finally 
				{
					if (reader != null) 
					{
						// Abort stops any read in progress before dispose. Nulling the reader
						// stops the outer finally from disposing it twice.
						reader.abort();
						reader.dispose();
						reader = null;
					}
				}
			}
		}
		finally
		{
			if (reader != null)
			{
				reader.dispose(); //Just in case it was set
			}
		}

		return img;
	}

	/**
	 * Try to read the image without meta data. If this fails return null.
	 * @param iis The image input stream.
	 * @param mimeType The MIME type
	 * @return The image, or null if it can't be read.
	 */
	protected BufferedImage readImageWithoutMetaData(ImageInputStream iis, String mimeType)
	{
		BufferedImage img = null;
		ImageReader reader = null;
		try 
		{
			Iterator i = ImageIO.getImageReadersByMIMEType(mimeType);
			while (i.hasNext() && img == null) 
			{
				try 
				{
					reader = (ImageReader)i.next();

					iis.seek(0);
					reader.setInput(iis, false, false);

					img = reader.read(0);
					if (img != null) 
					{
						// Passes null metadata, so readMetaInfo implementations must accept it.
						// Unlike the metadata pass, an error here is recorded but the image is
						// kept.
						ImageMetaInfoInterface imageMetaInfo = readMetaInfo(reader, null, 0);
						setImageMetaInfo(imageMetaInfo);

						String err = imageMetaInfo.getRecentError();
						if (err != null) 
						{
							setRecentError(err);
						}
					}
				}
				catch (Exception possiblyNotThisFormat) // The fact that we can't process an image with 
				{                                       // this reader is not a problem.
					DebugUtils.println(possiblyNotThisFormat.getMessage(), this);
				}
				finally 
				{
					if (reader != null) 
					{
						reader.dispose();
						reader = null;
					}
				}
			}
		}
		finally
		{
			if (reader != null)
			{
				reader.dispose(); // Just in case it was set
			}
		}

		return img;
	}
}
