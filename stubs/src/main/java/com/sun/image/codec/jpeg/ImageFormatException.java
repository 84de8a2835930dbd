// Stands in for the JDK 6 com.sun.image.codec.jpeg.ImageFormatException (removed from the JDK in 7).
package com.sun.image.codec.jpeg;

/**
 * Thrown when an image can't be encoded as JPEG.
 */
public class ImageFormatException extends RuntimeException {

    public ImageFormatException(String message) {
        super(message);
    }
}
