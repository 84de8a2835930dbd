package com.dranora.examstorage.jpeg;

import com.dranora.examstorage.ImageMetaInfoInterface;
import com.dranora.examstorage.MediaIOImageSource;
import com.dranora.ortho.remoteservices.RemoteResource;

import java.io.IOException;

import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadata;

/**
 * Encompasses a JPEG Image from a source file
 */
public class JpegImageSource extends MediaIOImageSource {


    /**
     * Create a JpegImageSource from a remote resource.
     *
     * @param thisResource resource containing the image data
     * @param readPixels whether the pixel data should be read
     * @throws IOException if an error occurs retrieving data from the image source
     */
    public JpegImageSource(RemoteResource thisResource, boolean readPixels)
    	throws
        IOException {

    	// Any IOException raised by the superclass while retrieving the image data propagates to
    	// the caller.
    	super(thisResource, readPixels);
    }

    /**
     * Method to read the meta-data from the file
     *
     * @param reader ImageReader object
     * @param metaData IIOMetaData object
     * @param sourceIndex ID of the source within the MediaIOImageSource
     * @return ImageMetaInfoInterface - MetaData Information
     */
    @Override
    public ImageMetaInfoInterface readMetaInfo(ImageReader reader, IIOMetadata metaData,
            int sourceIndex) {

        // Each call builds a new meta-info object, whose constructor reads the pixel, size and
        // transfer-curve definitions straight away.
        return new JpegImageMetaInfo(reader, metaData, 0);
    }
}
