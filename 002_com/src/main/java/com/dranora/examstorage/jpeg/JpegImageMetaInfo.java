package com.dranora.examstorage.jpeg;

import com.dranora.examstorage.MediaIoMetaInfo;
import com.dranora.gui.fields.NumberParser;
import com.dranora.ortho.env.Log;

import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadata;

import org.w3c.dom.Node;

/**
 * This class stores the meta data of a jpeg image.
 */
public class JpegImageMetaInfo extends MediaIoMetaInfo {

    /**
     * Creates a new JpegImageMetaInfo object.
     *
     * @param reader ImageReader object
     * @param metaData IIOMetadata object
     * @param imageIndex index of the image within the reader
     */
    public JpegImageMetaInfo(ImageReader reader, IIOMetadata metaData, int imageIndex) {
    	// setComplete(true) runs only after all three initialisers return, so an exception in any
    	// of them leaves no half-built object marked complete.
    	initialisePixelDefinitions(reader, imageIndex);
        initialiseSizeDefinitions(metaData);
        initialiseTransferCurveDefinitions(reader, imageIndex);
        setComplete(true);

    }

    /**
     * Reads the native format of the given IIOMetadata object. The pixel spacing is calculated
     * from the density values of the app0JFIF metadata, which is read by converting the metadata
     * to a tree structure.
     *
     * @param data IIOMetadata object
     * @return PIXEL_SPACING as two element array
     */
    @Override
    protected float[] readNativeMetaFormat(final IIOMetadata data) {

        String nativeFormatName = data.getNativeMetadataFormatName();
        Node metaTree = data.getAsTree(nativeFormatName);
        // Returns null when the native tree has no JPEGvariety or app0JFIF node, meaning there is
        // no JFIF density to use.
        Node jpegVariety = findSubNode(metaTree, "JPEGvariety");

        if (jpegVariety != null) {
            Node jfifHeader = findSubNode(jpegVariety, "app0JFIF");
            if (jfifHeader != null) {
                String resUnits = findAttribute(jfifHeader, "resUnits");
                String x = findAttribute(jfifHeader, "Xdensity");
                String y = findAttribute(jfifHeader, "Ydensity");

                // Any exception while parsing the three attributes is caught below, which records
                // mRecentError and returns null.
                try {
                    int unit = NumberParser.parseIntegerUK(resUnits);
                    float xDensity = NumberParser.parseFloatUK(x);
                    float yDensity = NumberParser.parseFloatUK(y);

                    float xSpace = 0f;
                    float ySpace = 0f;
                    // Spacing in mm per pixel is the reciprocal of density per mm: 300 dpi gives
                    // 25.4 / 300 ≈ 0.0847 mm, and 100 dots per cm gives 10 / 100 = 0.1 mm.
                    switch (unit) {
                        case 1: //dots per inch -> mm
                            xSpace = 1f / (xDensity / (25.4f));
                            ySpace = 1f / (yDensity / (25.4f));
                            break;

                        case 2: //dots per cm ->mm
                            xSpace = 1f / (xDensity / 10f);
                            ySpace = 1f / (yDensity / 10f);
                            break;

                        // Unit 0 and any unrecognised unit both leave the spacing at {0, 0}, which
                        // is returned rather than null.
                        default:
                        case 0: //no units, so the density is not the absolute size of the image
                            break;
                    }
                    float[] val = new float[2];
                    val[0]=xSpace;
                    val[1]=ySpace;
                    return val;
                } catch (Exception ex) {
                	mRecentError="Exception while trying to calculate PIXEL_SPACING:";
                    Log.reportException(mRecentError, ex);                    
                    return null;
                }
            }
        }
        
        return null;
    }
}
