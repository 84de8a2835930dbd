/*
 * Builds the metadata description of one BMP image from a standard ImageIO reader, filling pixel,
 * size and transfer-curve definitions in that order before marking it complete; no native metadata
 * format is read.
 */
package com.dranora.examstorage.bmp;

import com.dranora.examstorage.MediaIoMetaInfo;

import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadata;

public class BmpImageMetaInfo extends MediaIoMetaInfo {

    public BmpImageMetaInfo(ImageReader imageReader, IIOMetadata imageMeta, int index) {
        initialisePixelDefinitions(imageReader, index);
        initialiseSizeDefinitions(imageMeta);
        initialiseTransferCurveDefinitions(imageReader, index);
        setComplete(true);
    }

    @Override
    protected float[] readNativeMetaFormat(IIOMetadata imageMeta) {
        // All these exam types just use a standard image reader
        return null;
    }
}
