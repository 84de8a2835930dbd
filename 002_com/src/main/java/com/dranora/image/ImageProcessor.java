/*
 * Turns a grey-scale source image into a renderable chain ready for display. The first stage
 * copies or downsizes the source, applies one orientation transpose and rescales values into
 * 1..65534. The second stage adds a lookup table built from the dynamic range, the modality
 * transform and the window settings. That stage is built lazily by the first setPresentationState
 * or setModalityTransform call, and later changes only refresh the table. Table building reads the
 * presentation state, so setPresentationState must come first. Callers render through
 * getBufferedImage or getRenderedImage, and observers are notified after each rebuild or table
 * change.
 */
package com.dranora.image;

import com.pellarix.common.env.MTLDisposable;
import com.dranora.env.OVAutoObservable;
import com.dranora.examstorage.ImageMetaInfoInterface;
import com.dranora.gui.dialogs.OVDialogFactory;
import com.dranora.ortho.env.DranoRaDebugControl;
import com.dranora.ortho.geometry.DDimension;
import com.dranora.ortho.series.ImageOrientationSelection;
import com.dranora.util.DebugUtils;
import com.dranora.util.gui.ImageDisplay;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.awt.image.RenderedImage;
import java.awt.image.renderable.ParameterBlock;
import java.util.Arrays;
import java.util.Observable;
import java.util.Observer;

import javax.media.jai.Histogram;
import javax.media.jai.JAI;
import javax.media.jai.LookupTableJAI;
import javax.media.jai.PlanarImage;
import javax.media.jai.RenderableOp;
import javax.media.jai.operator.TransposeDescriptor;

public class ImageProcessor implements MTLDisposable {

    /**
     * Pixel-area limit handed to the image metadata in initialise: 2200 * 2200 is 4,840,000
     * pixels.
     */
    public static final int PIX_AREA_CAP = 2200 * 2200;
    /**
     * Identifiers for getTestImage: only ORIGINAL_IMAGE, CONDITIONED, POST_LUT_IMAGE and
     * FINAL_IMAGE return an object there, and other values give null.
     */
    public static final int ORIGINAL_IMAGE = 1;
    public static final int CONDITIONED = 2;
    public static final int POST_LUT_IMAGE = 3;
    public static final int EXPERIMENTAL_IMAGE = 4;
    public static final int LIMITED_IMAGE = 5;
    public static final int SCALED_LIMITED_IMAGE = 6;
    public static final int FINAL_IMAGE = 10;
    private ImageMetaInfoInterface mImageInfo;
    private BufferedImage mSourceImage;
    private PresentationState mPresentationState;
    /**
     * Kept by reference from setModalityTransform. When no modality LUT is set, its first two
     * elements feed the table's linear transform.
     */
    private float[] mRescaleTransform;
    private int[] mModalityLUT;
    /**
     * Output of the second stage and the same object as mLutOP once built. It stays null until the
     * first presentation or modality change.
     */
    private RenderableOp mPipeline;
    /**
     * Output of the first stage (transpose and rescale), built in initialise and again by
     * rebuildPipeline.
     */
    private RenderableOp mSourceOP;
    private LookUpTable mLookupTable;
    private transient int mCurve;
    /**
     * If this is still null when the table is first built, updateLookupTable derives it from the
     * source histogram.
     */
    private transient DynamicRange mDynamicRange;
    /**
     * Quality rendering with bicubic interpolation, passed to every JAI operation and scaled
     * rendering.
     */
    private final transient RenderingHints mHints;
    /**
     * Kept between rebuilds so a new table can be swapped into its parameter block while the
     * source stage is unchanged.
     */
    private transient RenderableOp mLutOP;
    private ImageOrientationSelection mImageOrientation;
    private final Observable mObservable = new OVAutoObservable(ImageProcessor.class);

    public ImageProcessor(
            BufferedImage image,
            ImageMetaInfoInterface imageInfo,
            int curve,
            DynamicRange dynamicRange,
            ImageOrientationSelection medIm) {
        mHints = new RenderingHints(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
        mHints.put(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
        mImageOrientation = medIm;
        // initialise runs before mCurve and mDynamicRange are assigned, which works because it
        // builds only the first stage. Both fields are first read when the table is built.
        initialise(image, imageInfo);
        mCurve = curve;
        mDynamicRange = dynamicRange;
    }

    public void deleteObserver(
            Observer o) {
        mObservable.deleteObserver(o);
    }

    public void addObserver(
            Observer o) {
        mObservable.addObserver(o);
    }

    /**
     * Drops the observers, the hints and every reference. Most methods dereference these fields,
     * so no other method is meant to be called afterwards.
     */
    public void dispose() {
        mObservable.deleteObservers();
        mHints.clear();
        mImageOrientation = null;
        mRescaleTransform = null;
        mModalityLUT = null;
        mImageInfo = null;
        mSourceImage = null;
        mPresentationState = null;
        mPipeline = null;
        mSourceOP = null;
        mLookupTable = null;
        mDynamicRange = null;
        mLutOP = null;
    }

    public LookUpTable getLUT() {
        return mLookupTable;
    }

    /**
     * False until a presentation state exists.
     */
    public boolean isNegative() {
        boolean answer = false;

        if (mPresentationState != null) {
            answer = mPresentationState.getInvert();
        }

        return answer;
    }

    public DDimension getCappedDisplaySize() {
        // With the anticlockwise turn the capped sides swap, so a 3000 x 2000 capped image reports
        // 2000 x 3000.
        DDimension cappedSize = mImageOrientation.getAnticlockwise90()
                ? new DDimension(mImageInfo.getCappedHeight(), mImageInfo.getCappedWidth())
                : new DDimension(mImageInfo.getCappedWidth(), mImageInfo.getCappedHeight());
        return cappedSize;
    }

    public boolean getAnticlockwise90() {
        return mImageOrientation.getAnticlockwise90();
    }

    public Dimension getOriginalSize() {
        Dimension srcSize = mImageOrientation.getAnticlockwise90()
                ? new Dimension(mImageInfo.getOriginalHeight(), mImageInfo.getOriginalWidth())
                : new Dimension(mImageInfo.getOriginalWidth(), mImageInfo.getOriginalHeight());
        return srcSize;
    }

    /**
     * Debug accessor for the image display. Depending on the stage it returns a BufferedImage, a
     * RenderableOp or a RenderedImage.
     */
    public Object getTestImage(
            int imageID) {
        switch (imageID) {
            case ORIGINAL_IMAGE:
                return mSourceImage;
            case CONDITIONED:
                return mSourceOP;
            case POST_LUT_IMAGE:
                return mPipeline;
            case FINAL_IMAGE:
                return getRenderedImage();
        }

        return null;
    }

    /**
     * The transpose and the rescale are only re-read here. The new source op also makes
     * buildSecondPipelineStage create a fresh lookup op instead of reusing mLutOP.
     */
    public final void rebuildPipeline() {
        mSourceOP = buildFirstPipelineStage();
        mPipeline = buildSecondPipelineStage(mSourceOP);
        mObservable.notifyObservers(this);
    }

    public void setPresentationState(
            double winWidth,
            double winCenter,
            boolean invert,
            boolean applyOutputCalibration) {
        setPresentationState(winWidth, winCenter, invert, applyOutputCalibration, null);
    }

    public void setModalityTransform(
            float[] rescale,
            int[] modalityLUT) {
        // Arrays.equals treats two nulls as equal, so a repeat call with the same contents, or
        // with nulls twice, changes nothing and notifies no one.
        boolean noChange = (Arrays.equals(rescale, mRescaleTransform) && Arrays.equals(
                modalityLUT, mModalityLUT));

        if (!noChange) {
            mRescaleTransform = rescale;
            mModalityLUT = modalityLUT;

            // The first change builds the second stage; later changes only recompute the table.
            if (mPipeline == null) {
                mPipeline = buildSecondPipelineStage(mSourceOP);
            } else {
                updateLookupTable();
            }

            mObservable.notifyObservers(mLookupTable);
        }
    }

    public void selectCalibrationCurve(
            int id) {
        // Needs an existing table and presentation state. Output calibration is forced on, and the
        // second stage is rebuilt so the lookup op receives the new table.
        mCurve = id;
        mLookupTable.useCalibrationCurve(id);
        mPresentationState.setApplyOutputCalibration(true);
        mPipeline = buildSecondPipelineStage(mSourceOP);
        mObservable.notifyObservers(this);
    }

    public int[] getSourceHistogram() {
        // Example: high bit 11 gives maxVal 4095, so the 256 bins cover 0..4096 and each bin spans
        // 16 values.
        int maxVal = (1 << (mImageInfo.getHighBit() + 1)) - 1;
        int[] bins = {256};
        double[] lows = {0};
        double[] highs = {maxVal + 1};

        ParameterBlock histPB = new ParameterBlock();
        histPB.addSource(mSourceImage);
        // After the source come: no ROI, every pixel sampled in x and y, then the bin count and
        // the lower and upper bounds.
        histPB.add(null);
        histPB.add(1);
        histPB.add(1);
        histPB.add(bins);
        histPB.add(lows);
        histPB.add(highs);

        PlanarImage dst = JAI.create("histogram", histPB);

        Histogram hist = (Histogram) dst.getProperty("histogram");
        // Only the counts of the first band are returned.
        return (hist.getBins(0));
    }

    public final BufferedImage getBufferedImage(
            int width,
            int height)
            throws IllegalArgumentException {

        // The pipeline is rendered before rotation is accounted for, so swap the requested sides
        int scaleWidth = getAnticlockwise90() ? height : width;
        int scaleHeight = getAnticlockwise90() ? width : height;

        // Render the final BufferedImage
        RenderedImage renderedImage = mPipeline.createScaledRendering(scaleWidth, scaleHeight, mHints);
        // The output buffer takes the size of the rendered result. Drawing with an identity
        // transform copies that result pixel for pixel into the ABGR buffer.
        int renderedWidth = renderedImage.getWidth();
        int renderedHeight = renderedImage.getHeight();
        BufferedImage bufferedImage = new BufferedImage(renderedWidth, renderedHeight, BufferedImage.TYPE_4BYTE_ABGR);
        Graphics2D g2 = bufferedImage.createGraphics();
        g2.drawRenderedImage(renderedImage, new AffineTransform());
        g2.dispose();
        return bufferedImage;
    }

    public final RenderedImage getRenderedImage() {
        // Uses the source buffer's width and height, which are the capped sides when initialise
        // made a reduced copy.
        return mPipeline.createScaledRendering(mSourceImage.getWidth(), mSourceImage.getHeight(), mHints);
    }

    private void initialise(
            BufferedImage image,
            ImageMetaInfoInterface imageInfo) {
        mImageInfo = imageInfo;
        // Capping must come before the capped sides are read below.
        mImageInfo.capPixelSize(PIX_AREA_CAP);
        // Only checks that the stored bits fit the sample size, and throws if they don't.
        setSample(mImageInfo);

        int baseW = mImageInfo.getOriginalWidth();
        int baseH = mImageInfo.getOriginalHeight();
        int cappedW = mImageInfo.getCappedWidth();
        int cappedH = mImageInfo.getCappedHeight();

        // The caller's image is used directly only when no reduction is needed and samples are
        // wider than one byte. Otherwise a 16-bit grey copy is drawn at the capped size.
        if ((baseW == cappedW) && (baseH == cappedH) && (mImageInfo.getBytesPerSample() > 1)) {

            //
            // No need to use a temporary buffered image.
            //
            mSourceImage = image;
        } else {
            mSourceImage = new BufferedImage(cappedW, cappedH, BufferedImage.TYPE_USHORT_GRAY);

            if (mImageInfo.getBytesPerSample() == 1) {
                // The copy is unsigned 16-bit grey, so a one-byte source has its sample
                // description reset on the metadata.
                mImageInfo.setSample(16, 15, 16, false);
            }

            Graphics2D g2d = (Graphics2D) mSourceImage.getGraphics();

            // Example: a width of 4000 capped to 2000 gives xScale 0.5.
            double xScale = ((double) cappedW) / ((double) baseW);
            double yScale = ((double) cappedH) / ((double) baseH);

            AffineTransform reduce = AffineTransform.getScaleInstance(xScale, yScale);

            SourceImageObserver obs = new SourceImageObserver();
            // drawImage returns false while the source is still being produced; the observer then
            // tracks when it finishes.
            boolean complete = g2d.drawImage(image, reduce, obs);

            if (!complete) {
                // Polls once a second until the observer reports all bits, an error or an abort.
                // An interrupt ends the wait early and may leave the copy incomplete.
                while (!(obs.allComplete())) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException ex) {
                        break;
                    }
                }
            }

            g2d.dispose();
        }

        // Only the first stage is built here; the lookup stage waits for a presentation state.
        mSourceOP = buildFirstPipelineStage();

        if (DebugUtils.isSignatureActive(DranoRaDebugControl.SHOW_IMAGE_PIPE)) {
            new ImageDisplay(
                    "Initial part of pipeline",
                    OVDialogFactory.getCurrentFrame(),
                    this,
                    ImageProcessor.CONDITIONED,
                    mSourceOP);
        }
    }

    private RenderableOp buildFirstPipelineStage() {
        // Create the image renderable layer
        ParameterBlock sourcePB = new ParameterBlock();
        sourcePB.addSource(mSourceImage);
        RenderableOp op = JAI.createRenderable("renderable", sourcePB, mHints);

        RenderableOp op1 = null;

        // Apply the selected flips and rotation as a single transpose
        if (mImageOrientation.getVerticalFlip() || mImageOrientation.getHorizontalFlip()
                || mImageOrientation.getAnticlockwise90()) {
            ParameterBlock flipPB = new ParameterBlock();
            flipPB.addSource(op);

            if (mImageOrientation.getAnticlockwise90()) {
                if (mImageOrientation.getVerticalFlip() && mImageOrientation.getHorizontalFlip()) {
                    flipPB.add(TransposeDescriptor.ROTATE_90);
                } else if (mImageOrientation.getVerticalFlip()) {
                    flipPB.add(TransposeDescriptor.FLIP_DIAGONAL);
                } else if (mImageOrientation.getHorizontalFlip()) {
                    flipPB.add(TransposeDescriptor.FLIP_ANTIDIAGONAL);
                } else {
                    flipPB.add(TransposeDescriptor.ROTATE_270);
                }
            } else if (mImageOrientation.getVerticalFlip() && mImageOrientation.getHorizontalFlip()) {
                flipPB.add(TransposeDescriptor.ROTATE_180);
            } else if (mImageOrientation.getVerticalFlip()) {
                flipPB.add(TransposeDescriptor.FLIP_VERTICAL);
            } else if (mImageOrientation.getHorizontalFlip()) {
                flipPB.add(TransposeDescriptor.FLIP_HORIZONTAL);
            }

            op1 = JAI.createRenderable("transpose", flipPB, mHints);
        }

        // Rescale pixel values into the lookup table's input range
        ParameterBlock rescalePB = new ParameterBlock();

        if (op1 == null) {
            rescalePB.addSource(op);
        } else {
            rescalePB.addSource(op1);
        }

        // Maps 0..maxPixel linearly onto 1..65534 with mul = 65533 / maxIn and offs = 1. For maxIn
        // 4095, mul is about 16.003, so 0 maps to 1 and 4095 to 65534.
        double minIn = 0.0;
        double maxIn = mImageInfo.getMaxPixel();
        double minOut = 0x00001;
        double maxOut = 0x0FFFF - 1;
        double mul = (maxOut - minOut) / (maxIn - minIn);
        double offs = ((maxIn * minOut) - (minIn * maxOut)) / (maxIn - minIn);
        double[] scaleOffsets = {offs};
        double[] scaleConstants = {mul};

        rescalePB.add(scaleConstants);
        rescalePB.add(scaleOffsets);

        return JAI.createRenderable("rescale", rescalePB, mHints);
    }

    private RenderableOp buildSecondPipelineStage(
            RenderableOp source) {
        // Throws when no first stage exists.
        if (source == null) {
            throw new IllegalStateException(
                    "Attempt to build an image processing pipeline with no source image.");
        }

        // The table is refreshed first so the lookup op is given current values.
        updateLookupTable();

        if (mLutOP == null) {
            ParameterBlock lutPB = new ParameterBlock();
            lutPB.addSource(source);
            // The unsigned flag makes the short entries read as 0..65535.
            lutPB.add(new LookupTableJAI(mLookupTable.getShortLut(), true));
            mLutOP = JAI.createRenderable("lookup", lutPB, mHints);
        } else {
            ParameterBlock lutPB = mLutOP.getParameterBlock();

            // With the same source, the existing op keeps its identity and only its table
            // parameter is replaced. A different source needs a new op.
            if (lutPB.getSource(0) == source) {
                lutPB.set(new LookupTableJAI(mLookupTable.getShortLut(), true), 0);
                mLutOP.setParameterBlock(lutPB);
            } else {
                lutPB = new ParameterBlock();
                lutPB.addSource(source);
                lutPB.add(new LookupTableJAI(mLookupTable.getShortLut(), true));
                mLutOP = JAI.createRenderable("lookup", lutPB, mHints);
            }
        }

        if (DebugUtils.isSignatureActive(DranoRaDebugControl.SHOW_IMAGE_PIPE)) {
            new ImageDisplay(
                    "AfterLUT",
                    OVDialogFactory.getCurrentFrame(),
                    this,
                    ImageProcessor.POST_LUT_IMAGE,
                    mLutOP);
        }

        return mLutOP;
    }

    private void updateLookupTable() {
        // The first call builds the table; later calls clear and refill the same table through
        // updateLut.
        if (mLookupTable == null) {
            if (mDynamicRange == null) {
                // Without a given range, low is the first non-empty histogram bin and high is the
                // last. Counts 0,0,5,0,7,0 give low 2 and high 4.
                int[] bins = getSourceHistogram();
                boolean foundFirst = false;

                for (int bin = 0; bin < bins.length; bin++) {
                    if (foundFirst) {
                        if (bins[bin] != 0) {
                            mDynamicRange.setHigh(bin);
                        }
                    } else if (bins[bin] != 0) {
                        // The range is created at the first non-empty bin, so it exists before any
                        // setHigh call.
                        mDynamicRange = new DynamicRange(bin, bin, mImageInfo.getMaxPixel());
                        foundFirst = true;
                    }
                }
            }

            mLookupTable = buildLut(mRescaleTransform, mModalityLUT, mDynamicRange);
        } else {
            updateLut(mLookupTable, mRescaleTransform, mModalityLUT, mDynamicRange);
        }

        double ww = mPresentationState.getWindowWidth();
        double wc = mPresentationState.getWindowCenter();
        // Maps the window onto 0..outRange, with wc at outRange / 2. For ww 400 and wc 40,
        // multiplier is about 0.0025 and offset about 0.4, so -160 maps near 0, 40 near 0.5 and
        // 240 near 1.0.
        double outRange = 0.9999694819562066;
        double multiplier = outRange / ww;
        double offset = (outRange / 2.0) - (wc * multiplier);

        if ((ww == 1.0) && (ww == 0.5) && (mPresentationState.getVoiLUT() != null)) {
            mLookupTable.applyNonlinearTransform(mPresentationState.getVoiLUT());
        } else {
            boolean inv = mPresentationState.getInvert();
            boolean applyOutputCalibration = mPresentationState.applyOutputCalibration();
            addPresentationControls(mLookupTable, multiplier, offset, inv, applyOutputCalibration);
        }
    }

    /**
     * The public overload passes a null VOI LUT, and the VOI LUT is stored only when the state is
     * first created.
     */
    private void setPresentationState(
            double winWidth,
            double winCenter,
            boolean invert,
            boolean applyOutputCalibration,
            int[] voiLUT) {
        boolean changed;

        if (mPresentationState == null) {
            mPresentationState = new PresentationState(
                    winWidth,
                    winCenter,
                    invert,
                    applyOutputCalibration,
                    voiLUT);
            changed = true;
        } else {
            // If willChange finds none of the four values differ, nothing is rebuilt or notified.
            changed = mPresentationState.willChange(winWidth, winCenter, invert, applyOutputCalibration);
        }

        if (changed) {
            mPresentationState.setInvert(invert);
            mPresentationState.setWindowWidth(winWidth);
            mPresentationState.setWindowCenter(winCenter);
            mPresentationState.setApplyOutputCalibration(applyOutputCalibration);

            // As in setModalityTransform, the first change builds the second stage and later ones
            // only recompute the table.
            if (mPipeline == null) {
                mPipeline = buildSecondPipelineStage(mSourceOP);
            } else {
                updateLookupTable();
            }

            mObservable.notifyObservers(mLookupTable);
        }
    }

    private void setSample(
            ImageMetaInfoInterface imageInfo) {
        // Example: two bytes per sample allow 16 stored bits, so 12 passes, while one byte with 12
        // bits throws.
        int pixAlloc = (imageInfo.getBytesPerSample() * 8);
        int bitsStored = imageInfo.getBitsStored();

        if (bitsStored > pixAlloc) {
            throw new IllegalStateException(
                    "Pixel bits (" + bitsStored + ") > Cell Allocation (" + pixAlloc + ")");
        }
    }

    private final LookUpTable buildLut(
            float[] rescaleTransform,
            int[] modalityLUT,
            DynamicRange range) {
        LookUpTable lut;

        lut = new LookUpTable(mCurve, range);

        // A modality LUT takes precedence over the rescale pair. With neither, the table keeps
        // only the curve and the range.
        if (modalityLUT != null) {
            lut.applyNonlinearTransform(modalityLUT);
        } else if (rescaleTransform != null) {
            lut.applyLinearTransform(rescaleTransform[0], rescaleTransform[1], false);
        }

        return lut;
    }

    private final void updateLut(
            LookUpTable lut,
            float[] rescaleTransform,
            int[] modalityLUT,
            DynamicRange range) {
        // Does the same steps as buildLut but on the existing object: it is cleared and given the
        // current range before the transforms are reapplied.
        lut.clear();
        lut.setDynamicRange(range);

        if (modalityLUT != null) {
            lut.applyNonlinearTransform(modalityLUT);
        } else if (rescaleTransform != null) {
            lut.applyLinearTransform(rescaleTransform[0], rescaleTransform[1], false);
        }
    }

    private final void addPresentationControls(
            LookUpTable lut,
            double multiplier,
            double offset,
            boolean invert,
            boolean applyOutputCalibration) {
        // Adjust the display minimum and maximum
        lut.applyLinearTransform(multiplier, offset, true);

        // Inversion comes after the window so it flips the displayed range, and output calibration
        // comes last.
        if (invert) {
            lut.invert();
        }

        if (applyOutputCalibration) {
            lut.applyOutputCalibration();
        }
    }

    /**
     * Records whether the asynchronous drawing of the source has ended.
     */
    private static final class SourceImageObserver implements ImageObserver {

        /**
         * Volatile because imageUpdate may run on an image-producing thread while initialise polls
         * from its own thread.
         */
        private volatile boolean mAllComplete;

        public boolean imageUpdate(
                Image img,
                int infoflags,
                int x,
                int y,
                int width,
                int height) {
            // ALLBITS, ERROR and ABORT each count as finished. Returning false then tells the
            // producer that no more updates are wanted.
            mAllComplete = ((infoflags & (ALLBITS | ERROR | ABORT)) != 0);

            return !mAllComplete;
        }

        public boolean allComplete() {
            return mAllComplete;
        }
    }
}
