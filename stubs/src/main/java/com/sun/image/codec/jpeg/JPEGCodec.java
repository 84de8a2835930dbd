// Stands in for the JDK 6 com.sun.image.codec.jpeg.JPEGCodec (removed from the JDK in 7); encodes through ImageIO's JPEG writer.
package com.sun.image.codec.jpeg;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Iterator;

import javax.imageio.IIOException;
import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

/**
 * Makes JPEG encoders.
 */
public class JPEGCodec {

    private JPEGCodec() {
    }

    public static JPEGImageEncoder createJPEGEncoder(OutputStream dest) {
        return new Encoder(dest);
    }

    /**
     * Encodes with ImageIO's "jpeg" writer at the quality of the current JPEGEncodeParam. The
     * caller's stream is not closed.
     */
    private static final class Encoder implements JPEGImageEncoder {

        private final OutputStream mOut;
        private JPEGEncodeParam mParam = new JPEGEncodeParam();

        Encoder(OutputStream out) {
            mOut = out;
        }

        public OutputStream getOutputStream() {
            return mOut;
        }

        public JPEGEncodeParam getDefaultJPEGEncodeParam(BufferedImage image) {
            return new JPEGEncodeParam();
        }

        public void setJPEGEncodeParam(JPEGEncodeParam param) {
            mParam = param;
        }

        public void encode(BufferedImage image) throws IOException, ImageFormatException {
            Iterator<ImageWriter> writers = ImageIO.getImageWritersByFormatName("jpeg");
            if (!writers.hasNext()) {
                throw new ImageFormatException("No JPEG writer available");
            }
            ImageWriter writer = writers.next();
            ImageWriteParam param = writer.getDefaultWriteParam();
            param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
            param.setCompressionQuality(mParam.getQuality());
            ImageOutputStream ios = ImageIO.createImageOutputStream(mOut);
            try {
                writer.setOutput(ios);
                writer.write(null, new IIOImage(withoutAlpha(image), null, null), param);
            } catch (IIOException ex) {
                // ImageIO reports images it can't encode this way.
                throw new ImageFormatException(ex.getMessage());
            } finally {
                writer.dispose();
                // Writes out what is cached; the caller's stream stays open.
                ios.close();
            }
        }

        /**
         * ImageIO's writer refuses images with alpha; such images are drawn onto an opaque RGB one.
         */
        private static BufferedImage withoutAlpha(BufferedImage image) {
            if (!image.getColorModel().hasAlpha()) {
                return image;
            }
            BufferedImage rgb = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_RGB);
            Graphics2D g = rgb.createGraphics();
            g.drawImage(image, 0, 0, null);
            g.dispose();
            return rgb;
        }
    }
}
