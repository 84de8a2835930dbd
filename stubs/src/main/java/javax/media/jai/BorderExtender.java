// Stands in for Java Advanced Imaging's javax.media.jai.BorderExtender (JAI 1.1 jar not obtainable).
package javax.media.jai;

import java.awt.image.Raster;

/**
 * How the "border" operation fills pixels outside an image: with zeros, copies of the nearest
 * edge pixel, the image mirrored at its edges, or the image repeated.
 */
public class BorderExtender {

    public static final int BORDER_ZERO = 0;
    public static final int BORDER_COPY = 1;
    public static final int BORDER_REFLECT = 2;
    public static final int BORDER_WRAP = 3;

    private final int mType;

    private BorderExtender(int type) {
        mType = type;
    }

    public static BorderExtender createInstance(int extenderType) {
        if (extenderType < BORDER_ZERO || extenderType > BORDER_WRAP) {
            throw new IllegalArgumentException("Unknown border type " + extenderType);
        }
        return new BorderExtender(extenderType);
    }

    /** The sample at (x, y), which may lie outside the source raster. */
    double getSample(Raster src, int x, int y, int band) {
        int sx = map(x, src.getMinX(), src.getWidth());
        int sy = map(y, src.getMinY(), src.getHeight());
        if (sx == Integer.MIN_VALUE || sy == Integer.MIN_VALUE) {
            return 0;
        }
        return src.getSampleDouble(sx, sy, band);
    }

    /** Maps a coordinate into [min, min + size), or MIN_VALUE for a zero border. */
    private int map(int c, int min, int size) {
        int offset = c - min;
        if (offset >= 0 && offset < size) {
            return c;
        }
        switch (mType) {
            case BORDER_COPY:
                return min + Math.max(0, Math.min(size - 1, offset));
            case BORDER_REFLECT:
                int period = Math.floorMod(offset, 2 * size);
                return min + (period < size ? period : 2 * size - 1 - period);
            case BORDER_WRAP:
                return min + Math.floorMod(offset, size);
            default:
                return Integer.MIN_VALUE;
        }
    }
}
