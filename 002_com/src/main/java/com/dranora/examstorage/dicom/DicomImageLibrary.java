package com.dranora.examstorage.dicom;

import com.dranora.examstorage.ImageSink;
import com.dranora.examstorage.ImageSource;
import com.dranora.ortho.remoteservices.RemoteResource;

/**
 * Common interface of the DICOM toolkits; DicomLibrary picks one implementation and shares it.
 */
public interface DicomImageLibrary
{
	public static final int	DICOM_SKIP_LENGTH	= 128;
	public static final int 	HEADER_LENGTH	= 4;
	/**
	 * Get the object wrapped by this library.
	 */
	public Object	getApplication();
	
	public	String	getLibraryName();

	public	String	getLibraryVersion();
	
	/**
	 * True if the library is usable
	*/
	public boolean	isOK();

	/**
	 * True if the library's image objects can return pixel data
	*/
	public boolean	isPixelsOK();
	
	/**
	 * DicomExamSource reads this only when isOK returns false.
	 */
	public	String	getRecentError();
	
	public	void	setRecentError(String	str);
	
	public	ImageSource	makeImageSource(RemoteResource thisResource, boolean readPixels);
	
	public boolean	isDicomImage(RemoteResource thisResource);
	
	public	ImageSink	makeImageSink();

	/**
	 * Generate a new unique id for this entity
	 */
	public	String makeUID(String root);
	
	public 	OVDicomDictionary	getDictionary();
	
}
