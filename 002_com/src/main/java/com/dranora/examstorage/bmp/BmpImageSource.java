/*
 * Adapts the shared MediaIO image source to BMP files: the base constructor takes the file and the
 * readPixels flag, and metadata requests are answered with a BmpImageMetaInfo built from the
 * reader and its ImageIO metadata.
 */
package com.dranora.examstorage.bmp;

import com.dranora.examstorage.ImageMetaInfoInterface;
import com.dranora.examstorage.MediaIOImageSource;
import com.dranora.ortho.remoteservices.RemoteResource;

import java.io.IOException;

import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadata;

public class BmpImageSource extends MediaIOImageSource {

    public BmpImageSource(RemoteResource imageFile, boolean readPixels) throws IOException {
        super(imageFile, readPixels);
    }

    @Override
    public ImageMetaInfoInterface readMetaInfo(ImageReader imageReader, IIOMetadata imageMeta, int index) {
        // Always describes the first image of the file
        return new BmpImageMetaInfo(imageReader, imageMeta, 0);
    }
}
