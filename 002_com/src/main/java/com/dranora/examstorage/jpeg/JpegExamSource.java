package com.dranora.examstorage.jpeg;

import com.dranora.examstorage.ImageSource;
import com.dranora.examstorage.MediaIOExamSource;
import com.dranora.ortho.remoteservices.RemoteResource;

import java.io.IOException;

/**
 * Encompasses the JPEG Exam
 */
public class JpegExamSource extends MediaIOExamSource {
    
    /**
     * readPixels is passed to the superclass unchanged.
     */
    public JpegExamSource(RemoteResource thisResource, boolean readPixels) {
    	super(thisResource, readPixels);
    }

    /**
     * Creates and returns an image source for the given resource.
     *
     * @return the JPEG-specific image source object
     * @throws IOException if an error occurs during reading
     */
    @Override
    protected ImageSource makeImageSource(RemoteResource thisResource, boolean readPixels)
    	throws IOException {

        // Each image of this exam is read through a JpegImageSource, so its metadata comes from
        // JpegImageMetaInfo.
        return new JpegImageSource(thisResource, readPixels);
    }
}
