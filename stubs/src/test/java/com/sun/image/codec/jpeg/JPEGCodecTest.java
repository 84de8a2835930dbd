package com.sun.image.codec.jpeg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import org.junit.Test;

/**
 * The JPEG codec stand-in writes real JPEG at the quality asked for.
 */
public class JPEGCodecTest {

    private static BufferedImage gradient() {
        BufferedImage image = new BufferedImage(32, 32, BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < 32; y++) {
            for (int x = 0; x < 32; x++) {
                image.setRGB(x, y, 0xFF000000 | (x * 8) << 16 | (y * 8) << 8 | ((x * y) & 0xFF));
            }
        }
        return image;
    }

    private static byte[] encode(BufferedImage image, float quality) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        JPEGImageEncoder encoder = JPEGCodec.createJPEGEncoder(out);
        JPEGEncodeParam param = encoder.getDefaultJPEGEncodeParam(image);
        param.setQuality(quality, false);
        encoder.setJPEGEncodeParam(param);
        encoder.encode(image);
        return out.toByteArray();
    }

    @Test
    public void encodesDecodableJpegAtTheRequestedQuality() throws Exception {
        BufferedImage image = gradient();
        byte[] best = encode(image, 1.0f);
        byte[] poor = encode(image, 0.05f);
        assertEquals(0xFF, best[0] & 0xFF);
        assertEquals(0xD8, best[1] & 0xFF);
        assertTrue(best.length > poor.length);
        BufferedImage decoded = ImageIO.read(new ByteArrayInputStream(best));
        assertEquals(32, decoded.getWidth());
        int expected = image.getRGB(20, 10) >> 16 & 0xFF;
        int actual = decoded.getRGB(20, 10) >> 16 & 0xFF;
        assertTrue("red " + actual + " vs " + expected, Math.abs(actual - expected) < 8);
    }
}
