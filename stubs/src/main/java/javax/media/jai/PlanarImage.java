// Stands in for Java Advanced Imaging's javax.media.jai.PlanarImage (JAI 1.1 jar not obtainable).
package javax.media.jai;

import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Transparency;
import java.awt.color.ColorSpace;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.ComponentColorModel;
import java.awt.image.ComponentSampleModel;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.awt.image.SampleModel;
import java.awt.image.WritableRaster;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The result of a JAI operation: an image held in one tile, whose bounds may start anywhere
 * (crop keeps the source position, area operations shrink by the kernel's margins), with named
 * properties such as "histogram".
 */
public class PlanarImage implements RenderedImage {

    private final WritableRaster mRaster;
    private final ColorModel mColorModel;
    private final Hashtable<String, Object> mProperties = new Hashtable<String, Object>();

    PlanarImage(WritableRaster raster, ColorModel colorModel) {
        mRaster = raster;
        mColorModel = colorModel;
    }

    void setProperty(String name, Object value) {
        mProperties.put(name.toLowerCase(), value);
    }

    /**
     * Returns a copy of the image as a BufferedImage whose origin is the image's top-left corner.
     */
    public BufferedImage getAsBufferedImage() {
        ColorModel cm = (mColorModel != null) ? mColorModel : createColorModel(getSampleModel());
        WritableRaster copy = mRaster.createCompatibleWritableRaster(getWidth(), getHeight());
        copy.setRect(-getMinX(), -getMinY(), mRaster);
        return new BufferedImage(cm, copy, cm.isAlphaPremultiplied(), null);
    }

    public static int XToTileX(int x, int tileGridXOffset, int tileWidth) {
        return Math.floorDiv(x - tileGridXOffset, tileWidth);
    }

    public static int YToTileY(int y, int tileGridYOffset, int tileHeight) {
        return Math.floorDiv(y - tileGridYOffset, tileHeight);
    }

    public static int tileXToX(int tx, int tileGridXOffset, int tileWidth) {
        return tx * tileWidth + tileGridXOffset;
    }

    public static int tileYToY(int ty, int tileGridYOffset, int tileHeight) {
        return ty * tileHeight + tileGridYOffset;
    }

    /**
     * A colour model for a pixel-interleaved or banded sample model of 1 to 4 bands (grey, grey
     * and alpha, RGB, RGB and alpha), or null for any other.
     */
    public static ColorModel createColorModel(SampleModel sm) {
        if (!(sm instanceof ComponentSampleModel)) {
            return null;
        }
        int bands = sm.getNumBands();
        if (bands < 1 || bands > 4) {
            return null;
        }
        ColorSpace cs = ColorSpace.getInstance(bands < 3 ? ColorSpace.CS_GRAY : ColorSpace.CS_sRGB);
        boolean alpha = (bands == 2 || bands == 4);
        return new ComponentColorModel(cs, sm.getSampleSize(), alpha, false,
                alpha ? Transparency.TRANSLUCENT : Transparency.OPAQUE, sm.getDataType());
    }

    public Object getProperty(String name) {
        Object value = mProperties.get(name.toLowerCase());
        return (value != null) ? value : Image.UndefinedProperty;
    }

    public String[] getPropertyNames() {
        return mProperties.isEmpty() ? null : mProperties.keySet().toArray(new String[0]);
    }

    public Vector<RenderedImage> getSources() {
        return null;
    }

    public ColorModel getColorModel() {
        return mColorModel;
    }

    public SampleModel getSampleModel() {
        return mRaster.getSampleModel();
    }

    public int getWidth() {
        return mRaster.getWidth();
    }

    public int getHeight() {
        return mRaster.getHeight();
    }

    public int getMinX() {
        return mRaster.getMinX();
    }

    public int getMinY() {
        return mRaster.getMinY();
    }

    public int getNumXTiles() {
        return 1;
    }

    public int getNumYTiles() {
        return 1;
    }

    public int getMinTileX() {
        return 0;
    }

    public int getMinTileY() {
        return 0;
    }

    public int getTileWidth() {
        return getWidth();
    }

    public int getTileHeight() {
        return getHeight();
    }

    public int getTileGridXOffset() {
        return getMinX();
    }

    public int getTileGridYOffset() {
        return getMinY();
    }

    public Raster getTile(int tileX, int tileY) {
        return (tileX == 0 && tileY == 0) ? mRaster : null;
    }

    public Raster getData() {
        return copyData(null);
    }

    public Raster getData(Rectangle rect) {
        WritableRaster region = mRaster.createCompatibleWritableRaster(rect.x, rect.y, rect.width, rect.height);
        return copyData(region);
    }

    public WritableRaster copyData(WritableRaster raster) {
        if (raster == null) {
            raster = mRaster.createCompatibleWritableRaster(getMinX(), getMinY(), getWidth(), getHeight());
        }
        Rectangle common = raster.getBounds().intersection(mRaster.getBounds());
        if (!common.isEmpty()) {
            raster.setRect(mRaster.createChild(common.x, common.y, common.width, common.height,
                    common.x, common.y, null));
        }
        return raster;
    }

    /** The raster itself, for the operations; its bounds are the image's bounds. */
    WritableRaster getRaster() {
        return mRaster;
    }
}
