// Stands in for the JDK 6 com.sun.image.codec.jpeg.JPEGImageEncoder (removed from the JDK in 7).
package com.sun.image.codec.jpeg;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes images as JPEG to one stream.
 */
public interface JPEGImageEncoder {

    OutputStream getOutputStream();

    JPEGEncodeParam getDefaultJPEGEncodeParam(BufferedImage image);

    void setJPEGEncodeParam(JPEGEncodeParam param);

    void encode(BufferedImage image) throws IOException, ImageFormatException;
}
