// Stands in for Java Advanced Imaging's javax.media.jai.JAI (JAI 1.1 jar not obtainable); the
// operations the program names are computed with java.awt.image.
package javax.media.jai;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.PixelInterleavedSampleModel;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.awt.image.WritableRaster;
import java.awt.image.renderable.ParameterBlock;

import javax.media.jai.operator.TransposeDescriptor;

/**
 * Runs imaging operations by name.
 *
 * Rendered operations (create): "crop" (x, y, width, height; keeps the source position),
 * "affine" (AffineTransform, InterpolationNearest), "border" (left, right, top, bottom pads,
 * BorderExtender), "convolve" (KernelJAI), "gradientmagnitude" (two KernelJAI masks) and
 * "histogram" (ROI null, x and y period, bins, low and high values; the result carries the
 * "histogram" property). As in JAI, convolve and gradientmagnitude give no value where the kernel
 * would reach outside the source, so their result is smaller by the kernel's margins.
 *
 * Renderable operations (createRenderable): "renderable" (a rendered source as a renderable one,
 * 1 unit high), "transpose" (a TransposeDescriptor kind), "rescale" (constants, offsets) and
 * "lookup" (LookupTableJAI). See RenderableOp.
 */
public final class JAI {

    public JAI() {
    }

    /**
     * Computes the result at once and returns the finished image, unlike JAI, whose create()
     * returns a RenderedOp node whose pixels are computed only when asked for.
     */
    public static PlanarImage create(String opName, ParameterBlock pb) {
        String name = opName.toLowerCase();
        RenderedImage src = pb.getRenderedSource(0);
        if (name.equals("crop")) {
            Rectangle rect = new Rectangle(Math.round(pb.getFloatParameter(0)), Math.round(pb.getFloatParameter(1)),
                    Math.round(pb.getFloatParameter(2)), Math.round(pb.getFloatParameter(3)));
            return crop(src, rect);
        } else if (name.equals("affine")) {
            // The interpolation argument is never read, so this always samples the nearest pixel,
            // unlike JAI, which uses the Interpolation object passed as parameter 1.
            return affine(src, (AffineTransform) pb.getObjectParameter(0));
        } else if (name.equals("border")) {
            return border(src, pb.getIntParameter(0), pb.getIntParameter(1), pb.getIntParameter(2),
                    pb.getIntParameter(3), (BorderExtender) pb.getObjectParameter(4));
        } else if (name.equals("convolve")) {
            return convolve(src, (KernelJAI) pb.getObjectParameter(0));
        } else if (name.equals("gradientmagnitude")) {
            return gradientMagnitude(src, (KernelJAI) pb.getObjectParameter(0), (KernelJAI) pb.getObjectParameter(1));
        } else if (name.equals("histogram")) {
            // Parameter 0, the ROI, is never read, so every sampled pixel is counted, unlike JAI,
            // which counts only pixels inside a given ROI.
            return histogram(src, pb.getIntParameter(1), pb.getIntParameter(2), (int[]) pb.getObjectParameter(3),
                    (double[]) pb.getObjectParameter(4), (double[]) pb.getObjectParameter(5));
        }
        throw new IllegalArgumentException("Unsupported operation: " + opName);
    }

    public static PlanarImage create(String opName, RenderedImage src, Object param) {
        ParameterBlock pb = new ParameterBlock();
        pb.addSource(src);
        pb.add(param);
        return create(opName, pb);
    }

    public static RenderableOp createRenderable(String opName, ParameterBlock pb, RenderingHints hints) {
        // Only records the name, parameters and hints; the operation runs later when the
        // RenderableOp is rendered, as with a JAI RenderableOp node.
        return new RenderableOp(opName, pb, hints);
    }

    // ---- operations ----

    static PlanarImage crop(RenderedImage src, Rectangle rect) {
        Rectangle bounds = rect.intersection(new Rectangle(src.getMinX(), src.getMinY(), src.getWidth(), src.getHeight()));
        if (bounds.isEmpty()) {
            throw new IllegalArgumentException("Crop rectangle lies outside the image: " + rect);
        }
        WritableRaster dst = raster(src).createCompatibleWritableRaster(bounds.x, bounds.y, bounds.width, bounds.height);
        src.copyData(dst);
        return result(src, dst);
    }

    /** Nearest-neighbour affine warp; the result covers the transformed source bounds. */
    static PlanarImage affine(RenderedImage src, AffineTransform xf) {
        Raster in = raster(src);
        Rectangle2D box = xf.createTransformedShape(in.getBounds()).getBounds2D();
        int x0 = (int) Math.round(box.getMinX());
        int y0 = (int) Math.round(box.getMinY());
        int x1 = (int) Math.round(box.getMaxX());
        int y1 = (int) Math.round(box.getMaxY());
        WritableRaster dst = in.createCompatibleWritableRaster(x0, y0, Math.max(1, x1 - x0), Math.max(1, y1 - y0));
        AffineTransform inverse;
        try {
            inverse = xf.createInverse();
        } catch (NoninvertibleTransformException e) {
            throw new IllegalArgumentException("Affine transform can't be inverted", e);
        }
        Rectangle inBounds = in.getBounds();
        int bands = in.getNumBands();
        Point2D.Double p = new Point2D.Double();
        for (int y = dst.getMinY(); y < dst.getMinY() + dst.getHeight(); y++) {
            for (int x = dst.getMinX(); x < dst.getMinX() + dst.getWidth(); x++) {
                p.setLocation(x + 0.5, y + 0.5);
                inverse.transform(p, p);
                int sx = (int) Math.floor(p.x);
                int sy = (int) Math.floor(p.y);
                if (inBounds.contains(sx, sy)) {
                    for (int b = 0; b < bands; b++) {
                        dst.setSample(x, y, b, in.getSampleDouble(sx, sy, b));
                    }
                }
            }
        }
        return result(src, dst);
    }

    static PlanarImage border(RenderedImage src, int left, int right, int top, int bottom, BorderExtender extender) {
        Raster in = raster(src);
        if (extender == null) {
            extender = BorderExtender.createInstance(BorderExtender.BORDER_ZERO);
        }
        WritableRaster dst = in.createCompatibleWritableRaster(in.getMinX() - left, in.getMinY() - top,
                in.getWidth() + left + right, in.getHeight() + top + bottom);
        int bands = in.getNumBands();
        for (int y = dst.getMinY(); y < dst.getMinY() + dst.getHeight(); y++) {
            for (int x = dst.getMinX(); x < dst.getMinX() + dst.getWidth(); x++) {
                for (int b = 0; b < bands; b++) {
                    dst.setSample(x, y, b, extender.getSample(in, x, y, b));
                }
            }
        }
        return result(src, dst);
    }

    static PlanarImage convolve(RenderedImage src, KernelJAI kernel) {
        Raster in = raster(src);
        WritableRaster dst = shrunk(in, kernel);
        int dataType = dst.getDataBuffer().getDataType();
        int bands = in.getNumBands();
        for (int y = dst.getMinY(); y < dst.getMinY() + dst.getHeight(); y++) {
            for (int x = dst.getMinX(); x < dst.getMinX() + dst.getWidth(); x++) {
                for (int b = 0; b < bands; b++) {
                    setClamped(dst, x, y, b, weightedSum(in, kernel, x, y, b), dataType);
                }
            }
        }
        return result(src, dst);
    }

    static PlanarImage gradientMagnitude(RenderedImage src, KernelJAI maskH, KernelJAI maskV) {
        Raster in = raster(src);
        WritableRaster dst = shrunk(in, maskH);
        int dataType = dst.getDataBuffer().getDataType();
        int bands = in.getNumBands();
        for (int y = dst.getMinY(); y < dst.getMinY() + dst.getHeight(); y++) {
            for (int x = dst.getMinX(); x < dst.getMinX() + dst.getWidth(); x++) {
                for (int b = 0; b < bands; b++) {
                    double h = weightedSum(in, maskH, x, y, b);
                    double v = weightedSum(in, maskV, x, y, b);
                    setClamped(dst, x, y, b, Math.sqrt(h * h + v * v), dataType);
                }
            }
        }
        return result(src, dst);
    }

    static PlanarImage histogram(RenderedImage src, int xPeriod, int yPeriod, int[] numBins, double[] low, double[] high) {
        Raster in = raster(src);
        int bands = in.getNumBands();
        Histogram histogram = new Histogram(perBand(numBins, bands), perBand(low, bands), perBand(high, bands));
        int width = in.getWidth();
        double[] row = new double[width * bands];
        for (int y = in.getMinY(); y < in.getMinY() + in.getHeight(); y += yPeriod) {
            in.getPixels(in.getMinX(), y, width, 1, row);
            for (int i = 0; i < width; i += xPeriod) {
                for (int b = 0; b < bands; b++) {
                    histogram.count(b, row[i * bands + b]);
                }
            }
        }
        PlanarImage result = new PlanarImage(copy(in), src.getColorModel());
        result.setProperty("histogram", histogram);
        return result;
    }

    /** Flips or rotates clockwise, as named by a TransposeDescriptor kind. */
    static PlanarImage transpose(RenderedImage src, Integer kind) {
        Raster in = raster(src);
        int w = in.getWidth();
        int h = in.getHeight();
        int type = kind.intValue();
        boolean swaps = swapsSides(kind);
        WritableRaster dst = in.createCompatibleWritableRaster(swaps ? h : w, swaps ? w : h);
        int bands = in.getNumBands();
        int mx = in.getMinX();
        int my = in.getMinY();
        for (int y = 0; y < dst.getHeight(); y++) {
            for (int x = 0; x < dst.getWidth(); x++) {
                int sx;
                int sy;
                switch (type) {
                    case 0: sx = x; sy = h - 1 - y; break;           // FLIP_VERTICAL
                    case 1: sx = w - 1 - x; sy = y; break;           // FLIP_HORIZONTAL
                    case 2: sx = y; sy = x; break;                   // FLIP_DIAGONAL
                    case 3: sx = w - 1 - y; sy = h - 1 - x; break;   // FLIP_ANTIDIAGONAL
                    case 4: sx = y; sy = h - 1 - x; break;           // ROTATE_90
                    case 5: sx = w - 1 - x; sy = h - 1 - y; break;   // ROTATE_180
                    case 6: sx = w - 1 - y; sy = x; break;           // ROTATE_270
                    default: throw new IllegalArgumentException("Unknown transpose kind " + kind);
                }
                for (int b = 0; b < bands; b++) {
                    dst.setSample(x, y, b, in.getSample(mx + sx, my + sy, b));
                }
            }
        }
        return result(src, dst);
    }

    private static boolean swapsSides(Integer kind) {
        return kind.equals(TransposeDescriptor.FLIP_DIAGONAL) || kind.equals(TransposeDescriptor.FLIP_ANTIDIAGONAL)
                || kind.equals(TransposeDescriptor.ROTATE_90) || kind.equals(TransposeDescriptor.ROTATE_270);
    }

    /** sample * constant + offset per band, rounded and clamped to the sample type. */
    static PlanarImage rescale(RenderedImage src, double[] constants, double[] offsets) {
        Raster in = raster(src);
        WritableRaster dst = in.createCompatibleWritableRaster(in.getMinX(), in.getMinY(), in.getWidth(), in.getHeight());
        int dataType = dst.getDataBuffer().getDataType();
        int bands = in.getNumBands();
        double[] c = perBand(constants, bands);
        double[] o = perBand(offsets, bands);
        int width = in.getWidth();
        double[] row = new double[width * bands];
        for (int y = in.getMinY(); y < in.getMinY() + in.getHeight(); y++) {
            in.getPixels(in.getMinX(), y, width, 1, row);
            for (int i = 0; i < row.length; i++) {
                row[i] = clamp(row[i] * c[i % bands] + o[i % bands], dataType);
            }
            dst.setPixels(in.getMinX(), y, width, 1, row);
        }
        return result(src, dst);
    }

    /** Each sample replaced by its table entry; the result has the table's sample type. */
    static PlanarImage lookup(RenderedImage src, LookupTableJAI table) {
        Raster in = raster(src);
        int bands = in.getNumBands();
        int dataType = table.getDataType();
        WritableRaster dst;
        if (in.getDataBuffer().getDataType() == dataType) {
            dst = in.createCompatibleWritableRaster(in.getMinX(), in.getMinY(), in.getWidth(), in.getHeight());
        } else {
            int[] offsets = new int[bands];
            for (int b = 0; b < bands; b++) {
                offsets[b] = b;
            }
            dst = Raster.createWritableRaster(new PixelInterleavedSampleModel(dataType, in.getWidth(), in.getHeight(),
                    bands, in.getWidth() * bands, offsets), new Point(in.getMinX(), in.getMinY()));
        }
        int width = in.getWidth();
        int[] row = new int[width * bands];
        for (int y = in.getMinY(); y < in.getMinY() + in.getHeight(); y++) {
            in.getPixels(in.getMinX(), y, width, 1, row);
            for (int i = 0; i < row.length; i++) {
                row[i] = table.lookup(row[i]);
            }
            dst.setPixels(in.getMinX(), y, width, 1, row);
        }
        return result(src, dst);
    }

    /** Resizes to width x height with the interpolation asked for in the hints (bilinear if none). */
    static RenderedImage scale(RenderedImage src, int width, int height, RenderingHints hints) {
        if (src.getWidth() == width && src.getHeight() == height) {
            return src;
        }
        Object interpolation = (hints != null) ? hints.get(RenderingHints.KEY_INTERPOLATION) : null;
        int type = AffineTransformOp.TYPE_BILINEAR;
        if (RenderingHints.VALUE_INTERPOLATION_BICUBIC.equals(interpolation)) {
            type = AffineTransformOp.TYPE_BICUBIC;
        } else if (RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR.equals(interpolation)) {
            type = AffineTransformOp.TYPE_NEAREST_NEIGHBOR;
        }
        Raster in = raster(src).createTranslatedChild(0, 0);
        AffineTransform xf = AffineTransform.getScaleInstance(((double) width) / src.getWidth(),
                ((double) height) / src.getHeight());
        WritableRaster dst = in.createCompatibleWritableRaster(width, height);
        new AffineTransformOp(xf, type).filter(in, dst);
        return result(src, dst);
    }

    // ---- helpers ----

    /** The image's pixels, with the image's bounds; not a copy where the image holds one raster. */
    static Raster raster(RenderedImage image) {
        if (image instanceof PlanarImage) {
            return ((PlanarImage) image).getRaster();
        }
        if (image instanceof BufferedImage) {
            return ((BufferedImage) image).getRaster();
        }
        return image.getData();
    }

    private static WritableRaster copy(Raster in) {
        WritableRaster copy = in.createCompatibleWritableRaster(in.getMinX(), in.getMinY(), in.getWidth(), in.getHeight());
        copy.setRect(in);
        return copy;
    }

    /** The source's colour model if it fits the result's raster, else one made for it. */
    private static PlanarImage result(RenderedImage src, WritableRaster dst) {
        ColorModel cm = src.getColorModel();
        if (cm == null || !cm.isCompatibleRaster(dst)) {
            cm = PlanarImage.createColorModel(dst.getSampleModel());
        }
        return new PlanarImage(dst, cm);
    }

    /** A raster for an area operation: the source bounds less the kernel's margins. */
    private static WritableRaster shrunk(Raster in, KernelJAI kernel) {
        int width = in.getWidth() - kernel.getWidth() + 1;
        int height = in.getHeight() - kernel.getHeight() + 1;
        if (width < 1 || height < 1) {
            throw new IllegalArgumentException("Image smaller than the kernel");
        }
        return in.createCompatibleWritableRaster(in.getMinX() + kernel.getXOrigin(), in.getMinY() + kernel.getYOrigin(),
                width, height);
    }

    private static double weightedSum(Raster in, KernelJAI kernel, int x, int y, int band) {
        double sum = 0;
        int left = x - kernel.getXOrigin();
        int top = y - kernel.getYOrigin();
        for (int j = 0; j < kernel.getHeight(); j++) {
            for (int i = 0; i < kernel.getWidth(); i++) {
                float weight = kernel.getElement(i, j);
                if (weight != 0) {
                    sum += weight * in.getSampleDouble(left + i, top + j, band);
                }
            }
        }
        return sum;
    }

    private static void setClamped(WritableRaster dst, int x, int y, int band, double value, int dataType) {
        dst.setSample(x, y, band, clamp(value, dataType));
    }

    /** Rounds and clamps a value to the range of an integral sample type. */
    private static double clamp(double value, int dataType) {
        switch (dataType) {
            case DataBuffer.TYPE_BYTE:
                return Math.max(0, Math.min(255, Math.round(value)));
            case DataBuffer.TYPE_USHORT:
                return Math.max(0, Math.min(65535, Math.round(value)));
            case DataBuffer.TYPE_SHORT:
                return Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, Math.round(value)));
            case DataBuffer.TYPE_INT:
                return Math.max(Integer.MIN_VALUE, Math.min(Integer.MAX_VALUE, Math.round(value)));
            default:
                return value;
        }
    }

    private static double[] perBand(double[] values, int bands) {
        double[] result = new double[bands];
        for (int b = 0; b < bands; b++) {
            result[b] = values[Math.min(b, values.length - 1)];
        }
        return result;
    }

    private static int[] perBand(int[] values, int bands) {
        int[] result = new int[bands];
        for (int b = 0; b < bands; b++) {
            result[b] = values[Math.min(b, values.length - 1)];
        }
        return result;
    }
}
