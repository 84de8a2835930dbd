/*
 * Supplies BMP exams to the shared MediaIO exam handling by giving the base class a factory that
 * builds a BmpImageSource for each image file.
 */
package com.dranora.examstorage.bmp;

import com.dranora.examstorage.ImageSource;
import com.dranora.examstorage.MediaIOExamSource;
import com.dranora.ortho.remoteservices.RemoteResource;

import java.io.IOException;

public class BmpExamSource extends MediaIOExamSource {

    public BmpExamSource(RemoteResource thisResource, boolean readPixels) {
        super(thisResource, readPixels);
    }

    @Override
    protected ImageSource makeImageSource(RemoteResource imageFile, boolean readPixels) throws IOException {
        return new BmpImageSource(imageFile, readPixels);
    }
}
