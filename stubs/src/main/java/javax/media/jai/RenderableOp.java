// Stands in for Java Advanced Imaging's javax.media.jai.RenderableOp (JAI 1.1 jar not obtainable).
package javax.media.jai;

import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.awt.image.RenderedImage;
import java.awt.image.renderable.ParameterBlock;
import java.awt.image.renderable.RenderContext;
import java.awt.image.renderable.RenderableImage;
import java.util.Vector;

/**
 * A node of a resolution-independent chain of operations ("renderable", "transpose", "rescale",
 * "lookup"). Nothing is computed until a rendering is asked for; each rendering is made afresh
 * from the current parameter block, so changes to it (or to a lookup table's array) show in the
 * next rendering.
 *
 * A "renderable" node is 1 unit high and (source width / source height) units wide; the other
 * nodes take their source's size. As with JAI, a transpose keeps its source's bounds: it
 * transposes its source's rendering, so a rendering asked for at width x height comes out
 * height x width where a transpose turns the image on its side.
 */
public class RenderableOp implements RenderableImage {

    private final String mName;
    private ParameterBlock mParameters;
    private final RenderingHints mHints;

    RenderableOp(String opName, ParameterBlock pb, RenderingHints hints) {
        mName = opName.toLowerCase();
        if (!mName.equals("renderable") && !mName.equals("transpose") && !mName.equals("rescale")
                && !mName.equals("lookup")) {
            throw new IllegalArgumentException("Unsupported renderable operation: " + opName);
        }
        mParameters = pb;
        mHints = hints;
    }

    /** The node's live parameter block. */
    public ParameterBlock getParameterBlock() {
        return mParameters;
    }

    public void setParameterBlock(ParameterBlock pb) {
        mParameters = pb;
    }

    /**
     * Renders the chain's source at width x height pixels (a size of 0 is worked out from the
     * other and the aspect ratio), then runs the operations on it.
     */
    public RenderedImage createScaledRendering(int width, int height, RenderingHints hints) {
        if (width <= 0 && height <= 0) {
            throw new IllegalArgumentException("Width and height can't both be 0");
        }
        if (width <= 0) {
            width = Math.max(1, Math.round(height * getWidth() / getHeight()));
        } else if (height <= 0) {
            height = Math.max(1, Math.round(width * getHeight() / getWidth()));
        }
        RenderingHints allHints = new RenderingHints(null);
        if (mHints != null) {
            allHints.add(mHints);
        }
        if (hints != null) {
            allHints.add(hints);
        }
        return render(width, height, allHints);
    }

    /** Renders at the source image's own pixel size. */
    public RenderedImage createDefaultRendering() {
        int[] size = pixelSize();
        return createScaledRendering(size[0], size[1], null);
    }

    /** Renders through the context's transform from this node's units to device pixels. */
    public RenderedImage createRendering(RenderContext renderContext) {
        RenderedImage rendering = createDefaultRendering();
        BufferedImage image = (rendering instanceof BufferedImage) ? (BufferedImage) rendering
                : ((PlanarImage) rendering).getAsBufferedImage();
        AffineTransform xf = new AffineTransform(renderContext.getTransform());
        xf.scale(getWidth() / image.getWidth(), getHeight() / image.getHeight());
        return new AffineTransformOp(xf, renderContext.getRenderingHints()).filter(image, null);
    }

    public Vector<RenderableImage> getSources() {
        Vector<RenderableImage> sources = new Vector<RenderableImage>();
        Object source = mParameters.getSource(0);
        if (source instanceof RenderableImage) {
            sources.add((RenderableImage) source);
        }
        return sources;
    }

    public Object getProperty(String name) {
        return Image.UndefinedProperty;
    }

    public String[] getPropertyNames() {
        return null;
    }

    public boolean isDynamic() {
        return false;
    }

    public float getWidth() {
        if (mName.equals("renderable")) {
            RenderedImage src = mParameters.getRenderedSource(0);
            return getHeight() * src.getWidth() / src.getHeight();
        }
        return sourceOp().getWidth();
    }

    public float getHeight() {
        if (mName.equals("renderable")) {
            // JAI's "renderable" parameters: down sampler, max low-res size, min x, min y, height.
            return (mParameters.getNumParameters() > 4) ? mParameters.getFloatParameter(4) : 1.0f;
        }
        return sourceOp().getHeight();
    }

    public float getMinX() {
        return 0;
    }

    public float getMinY() {
        return 0;
    }

    private RenderedImage render(int width, int height, RenderingHints hints) {
        if (mName.equals("renderable")) {
            return JAI.scale(mParameters.getRenderedSource(0), width, height, hints);
        }
        RenderedImage src = sourceOp().render(width, height, hints);
        if (mName.equals("transpose")) {
            return JAI.transpose(src, (Integer) mParameters.getObjectParameter(0));
        } else if (mName.equals("rescale")) {
            return JAI.rescale(src, (double[]) mParameters.getObjectParameter(0),
                    (double[]) mParameters.getObjectParameter(1));
        }
        return JAI.lookup(src, (LookupTableJAI) mParameters.getObjectParameter(0));
    }

    /** The chain's source image's pixel size: {width, height}. */
    private int[] pixelSize() {
        if (mName.equals("renderable")) {
            RenderedImage src = mParameters.getRenderedSource(0);
            return new int[] { src.getWidth(), src.getHeight() };
        }
        return sourceOp().pixelSize();
    }

    private RenderableOp sourceOp() {
        return (RenderableOp) mParameters.getRenderableSource(0);
    }
}
