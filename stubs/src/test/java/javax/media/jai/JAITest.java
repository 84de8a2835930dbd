package javax.media.jai;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.awt.image.WritableRaster;
import java.awt.image.renderable.ParameterBlock;

import javax.media.jai.operator.TransposeDescriptor;

import org.junit.Test;

/**
 * The JAI stand-in's operations compute real results on small images.
 */
public class JAITest {

    private static BufferedImage grey(int type, int width, int height, int... samples) {
        BufferedImage image = new BufferedImage(width, height, type);
        image.getRaster().setPixels(0, 0, width, height, samples);
        return image;
    }

    private static int[] samples(RenderedImage image) {
        Raster r = image.getData();
        return r.getPixels(r.getMinX(), r.getMinY(), r.getWidth(), r.getHeight(), (int[]) null);
    }

    @Test
    public void histogramCountsSamplesPerBin() {
        ParameterBlock pb = new ParameterBlock();
        pb.addSource(grey(BufferedImage.TYPE_BYTE_GRAY, 4, 1, 0, 10, 200, 255));
        pb.add(null);
        pb.add(1);
        pb.add(1);
        pb.add(new int[] { 2 });
        pb.add(new double[] { 0 });
        pb.add(new double[] { 256 });
        Histogram hist = (Histogram) JAI.create("histogram", pb).getProperty("histogram");
        assertArrayEquals(new int[] { 2, 2 }, hist.getBins(0));
    }

    @Test
    public void gradientMagnitudeFindsAVerticalEdgeAndShrinksByTheMargin() {
        BufferedImage step = grey(BufferedImage.TYPE_USHORT_GRAY, 5, 3,
                0, 0, 100, 100, 100,
                0, 0, 100, 100, 100,
                0, 0, 100, 100, 100);
        ParameterBlock pb = new ParameterBlock();
        pb.addSource(step);
        pb.add(KernelJAI.GRADIENT_MASK_SOBEL_HORIZONTAL);
        pb.add(KernelJAI.GRADIENT_MASK_SOBEL_VERTICAL);
        PlanarImage edges = JAI.create("gradientmagnitude", pb);
        assertEquals(1, edges.getMinX());
        assertEquals(1, edges.getMinY());
        assertArrayEquals(new int[] { 400, 400, 0 }, samples(edges));
        assertArrayEquals(new int[] { 400, 400, 0 }, samples(edges.getAsBufferedImage()));
    }

    @Test
    public void borderThenConvolveBlursAColumnToItsOwnSize() {
        ParameterBlock pb = new ParameterBlock();
        pb.addSource(grey(BufferedImage.TYPE_BYTE_GRAY, 1, 3, 0, 0, 30));
        pb.add(0);
        pb.add(0);
        pb.add(1);
        pb.add(1);
        pb.add(BorderExtender.createInstance(1));
        pb.add(null);
        RenderedImage extended = JAI.create("border", pb);
        assertArrayEquals(new int[] { 0, 0, 0, 30, 30 }, samples(extended));
        PlanarImage blurred = JAI.create("convolve", extended, new KernelJAI(1, 3, new float[] { 1 / 3f, 1 / 3f, 1 / 3f }));
        assertEquals(0, blurred.getMinY());
        assertArrayEquals(new int[] { 0, 10, 20 }, samples(blurred));
    }

    @Test
    public void cropKeepsPositionAndAffineMovesItToTheOrigin() {
        ParameterBlock crop = new ParameterBlock();
        crop.addSource(grey(BufferedImage.TYPE_BYTE_GRAY, 3, 3, 1, 2, 3, 4, 5, 6, 7, 8, 9));
        crop.add(1f);
        crop.add(1f);
        crop.add(2f);
        crop.add(2f);
        RenderedImage cropped = JAI.create("crop", crop);
        assertEquals(1, cropped.getMinX());
        ParameterBlock affine = new ParameterBlock();
        affine.addSource(cropped);
        AffineTransform mirror = AffineTransform.getScaleInstance(-1, 1);
        mirror.translate(-3, -1);
        affine.add(mirror);
        affine.add(new InterpolationNearest());
        PlanarImage moved = JAI.create("affine", affine);
        assertEquals(0, moved.getMinX());
        assertEquals(0, moved.getMinY());
        assertArrayEquals(new int[] { 6, 5, 9, 8 }, samples(moved));
    }

    @Test
    public void renderableChainTransposesRescalesAndLooksUp() {
        RenderingHints hints = new RenderingHints(RenderingHints.KEY_INTERPOLATION,
                RenderingHints.VALUE_INTERPOLATION_BICUBIC);
        ParameterBlock source = new ParameterBlock();
        source.addSource(grey(BufferedImage.TYPE_USHORT_GRAY, 2, 1, 1, 2));
        RenderableOp op = JAI.createRenderable("renderable", source, hints);
        ParameterBlock turn = new ParameterBlock();
        turn.addSource(op);
        turn.add(TransposeDescriptor.ROTATE_90);
        RenderableOp turned = JAI.createRenderable("transpose", turn, hints);
        // As in JAI, the transpose keeps its source's bounds and turns its source's rendering.
        assertEquals(1f, turned.getHeight(), 1e-6);
        ParameterBlock rescale = new ParameterBlock();
        rescale.addSource(turned);
        rescale.add(new double[] { 10 });
        rescale.add(new double[] { 1 });
        RenderableOp scaled = JAI.createRenderable("rescale", rescale, hints);
        short[] table = new short[32];
        for (int i = 0; i < table.length; i++) {
            table[i] = (short) (1000 * i);
        }
        ParameterBlock lut = new ParameterBlock();
        lut.addSource(scaled);
        lut.add(new LookupTableJAI(table, true));
        RenderableOp looked = JAI.createRenderable("lookup", lut, hints);
        // 1 and 2 side by side turn into a column, become 11 and 21, then 11000 and 21000.
        assertArrayEquals(new int[] { 11000, 21000 }, samples(looked.createScaledRendering(2, 1, hints)));
        // The table array is kept: a change shows in the next rendering.
        table[11] = 7;
        assertArrayEquals(new int[] { 7, 21000 }, samples(looked.createScaledRendering(2, 1, hints)));
        RenderedImage larger = looked.createScaledRendering(4, 2, hints);
        assertEquals(2, larger.getWidth());
        assertEquals(4, larger.getHeight());
    }
}
