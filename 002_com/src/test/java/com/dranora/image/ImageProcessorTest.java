/*
 * Builds a 3x2 grey image whose columns hold 0, 2000 and 4000 and wraps it in an ImageProcessor.
 * The processor gets a linear curve, a dynamic range of 0 to 4095 and an orientation that may turn
 * it a quarter anticlockwise. The tests check the source histogram's binning, the turned size and
 * brightness order, and that inversion swaps dark and bright. The feature manager is made to exist
 * before any processor is built.
 */
package com.dranora.image;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dranora.examstorage.ImageDataSet;
import com.dranora.examstorage.ImageMetaInfo;
import com.dranora.ortho.feature.OVFeatureManager;
import com.dranora.ortho.series.ImageOrientationSelection;

import java.awt.image.BufferedImage;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The image pipeline (through the JAI stand-in) turns, windows and measures a small 12-bit image.
 */
public class ImageProcessorTest {

    @BeforeClass
    public static void setUpFeatures() {
        try {
            OVFeatureManager.getFeatureManager();
        } catch (Exception ex) {
            new OVFeatureManager(false);
        }
    }

    /** 3 wide, 2 high, 12-bit grey: 0, 2000 and 4000 from left to right. */
    private static ImageProcessor processor(boolean anticlockwise90) {
        // TYPE_USHORT_GRAY holds 16-bit samples, so 4000 fits without clipping.
        BufferedImage image = new BufferedImage(3, 2, BufferedImage.TYPE_USHORT_GRAY);
        // Samples are given row by row, so both rows read 0, 2000, 4000.
        image.getRaster().setPixels(0, 0, 3, 2, new int[] { 0, 2000, 4000, 0, 2000, 4000 });
        ImageMetaInfo info = new ImageMetaInfo() {
            {
                setDimensions(3, 2, 1);
                setSample(16, 11, 12, false);
            }

            // The tests never store the image, so nothing is saved.
            public void saveImageInfo(ImageDataSet ds) {
            }
        };
        return new ImageProcessor(image, info, LookUpTable.LINEAR_CURVE, new DynamicRange(0, 4095, 4095),
                new Orientation(anticlockwise90));
    }

    /**
     * Rendered results can have a raster origin other than (0, 0), so the minimum is added to read
     * pixels relative to the image.
     */
    private static int sample(RenderedImage image, int x, int y) {
        Raster data = image.getData();
        return data.getSample(data.getMinX() + x, data.getMinY() + y, 0);
    }

    @Test
    public void histogramCountsTheSourceInSixteenValueBins() {
        int[] bins = processor(false).getSourceHistogram();
        // 4096 possible 12-bit values in 16-value bins give 256 bins.
        assertEquals(256, bins.length);
        int[] expected = new int[256];
        // Each column has two pixels. 2000 / 16 = 125 and 4000 / 16 = 250, so three bins hold 2
        // each and every other bin holds 0.
        expected[0] = 2;
        expected[2000 / 16] = 2;
        expected[4000 / 16] = 2;
        assertArrayEquals(expected, bins);
    }

    @Test
    public void anticlockwiseTurnPutsTheBrightRightColumnOnTop() {
        ImageProcessor processor = processor(true);
        // The window spans the whole range: width 1.0 and centre 0.5, as fractions of it.
        processor.setPresentationState(1.0, 0.5, false, false);
        RenderedImage out = processor.getRenderedImage();
        // A quarter turn swaps the sides: 3 wide by 2 high becomes 2 wide by 3 high.
        assertEquals(2, out.getWidth());
        assertEquals(3, out.getHeight());
        // Turning anticlockwise moves the right column (4000) to the top row and the left column
        // (0) to the bottom, so brightness falls going down.
        assertTrue(sample(out, 0, 0) > sample(out, 0, 1));
        assertTrue(sample(out, 0, 1) > sample(out, 0, 2));
        // Both source rows are equal, so both pixels in a turned row match.
        assertEquals(sample(out, 0, 0), sample(out, 1, 0));

        // Asked at the turned size, the displayed image keeps the same order; its lowest byte,
        // blue, is compared top against bottom.
        BufferedImage shown = processor.getBufferedImage(2, 3);
        assertEquals(2, shown.getWidth());
        assertEquals(3, shown.getHeight());
        assertTrue((shown.getRGB(0, 0) & 0xFF) > (shown.getRGB(0, 2) & 0xFF));
    }

    @Test
    public void invertingTurnsTheBrightEndDark() {
        ImageProcessor processor = processor(false);
        // The third argument inverts, so the left column (0) must now come out brighter than the
        // right column (4000).
        processor.setPresentationState(1.0, 0.5, true, false);
        RenderedImage out = processor.getRenderedImage();
        assertTrue(sample(out, 0, 0) > sample(out, 2, 0));
    }

    /**
     * Never flips; it only reports whether to turn a quarter anticlockwise.
     */
    private static final class Orientation implements ImageOrientationSelection {
        private final boolean mAnticlockwise90;

        Orientation(boolean anticlockwise90) {
            mAnticlockwise90 = anticlockwise90;
        }

        public boolean getHorizontalFlip() {
            return false;
        }

        public boolean getVerticalFlip() {
            return false;
        }

        public boolean getAnticlockwise90() {
            return mAnticlockwise90;
        }
    }
}
