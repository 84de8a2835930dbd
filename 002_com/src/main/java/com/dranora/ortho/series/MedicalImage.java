/*
 * Holds one image of a series: its source, its labels (ID, body part, side, view, resolution) and
 * its display state (window width and center, inversion, flips and quarter turn, scaling), and
 * turns the source into an ImageProcessor for display. Header data is read lazily through an exam
 * resource created from the source. getDisplayableImage reads pixels once, caches the processor
 * and pushes the current presentation into it on every call. Pixel reads take window level and
 * inversion from the image header unless they were restored from an archive or set by a caller,
 * and later changes are forwarded to the cached processor. The orientation holder is shared by
 * reference with the processor, so flips are written into it before the pipeline is rebuilt.
 * Persistent labels and presentation values are archived and restored tag by tag, while transient
 * fields such as the source, header resource and pixels are rebuilt after restore.
 */
package com.dranora.ortho.series;

import com.pellarix.common.env.MTLDisposable;
import com.pellarix.common.util.DisposeUtils;
import com.dranora.archive.ObjectArchiveStream;
import com.dranora.archive.ObjectRestoreStream;
import com.dranora.display.api.Scaling;
import com.dranora.display.model.BasicScalingModel;
import com.dranora.env.typelists.ImageLaterality;
import com.dranora.env.typelists.XrayView;
import com.dranora.examstorage.ExamResourceFactory;
import com.dranora.examstorage.ExamResourceInterface;
import com.dranora.examstorage.ImageMetaInfoInterface;
import com.dranora.examstorage.XRayMetaInfoInterface;
import com.dranora.gui.fields.NumberParser;
import com.dranora.image.DynamicRange;
import com.dranora.image.ImageProcessor;
import com.dranora.image.LookUpTable;
import com.dranora.ortho.archive.DranoRaArchivable;
import com.dranora.ortho.env.Log;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.feature.OVFeatureManager;
import com.dranora.ortho.geometry.MDimension;
import com.dranora.ortho.remoteservices.RemoteResource;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OptionalDataException;
import java.text.ParseException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MedicalImage
        implements DranoRaArchivable, MTLDisposable {

    private static final OVResourceBundle mResBundle = OVResourceBundle.getBundle("com.dranora.ortho.series.ResBundle");
    /**
     * Finds the first underscore and captures, greedily, everything after it up to the last digit;
     * getDisplay appends that capture, e.g. file name knee_12.dcm gives 12 and a_b3_4x gives b3_4.
     */
    private static final Pattern DUPLICATE_MATCHER = Pattern.compile("_(.*\\d)");
    /**
     * Indexes into mWinLev: WIN holds the window width and LEV the window center.
     */
    private final static int WIN = 0;
    private final static int LEV = 1;
    /**
     * Lower bound for resolutions; only values that compare strictly greater than it are kept.
     */
    private final static Double ZERO = new Double(0.0);
    private static final String LEFT_KEY = "L";
    private static final String RIGHT_KEY = "R";
    private static final String BILATERAL_KEY = "B";

    static {
        // Runs once at class load so the lookup table uses the configured monitor calibration
        // curve before any processor is built.
        LookUpTable.setCalibrationCurve(OVFeatureManager.getMonitorCalibrationCurve());
    }

    /**
     * Mutable flip and rotation state; the same object is handed to the ImageProcessor, so writing
     * its fields and then calling rebuildPipeline changes the displayed orientation.
     */
    private final ImageOrientationSelectionHolder mOrientationSelection;
    
    /**
     * Set by restoreToAction and consumed by the next header read, which then keeps the archived
     * window level instead of the header's.
     */
    private transient boolean mRestoreWin = false;
    private transient ImageProcessor mImageProcessor;
    private transient XRayMetaInfoInterface mXRayMetaInfo;
    private transient RemoteResource mSource;
    /**
     * Created from mSource on the first header or pixel read and reused afterwards; supplies
     * pixels, meta info, errors and a fallback physical size.
     */
    private transient ExamResourceInterface mImageHeaderResource;
    /**
     * Per-axis resolutions; when both are set to equal values mResolution takes that value too.
     * getImageDimensionsMM prefers them over mResolution.
     */
    private transient Double mResolutionX, mResolutionY;
    private transient Dimension mOriginalPixelSize;
    private transient boolean mApplyOutputCalibration;
    /**
     * Set whenever a caller sets window level, directly, by inversion or by a calibration change;
     * from then on pixel reads stop overwriting window level and inversion from the header.
     */
    private transient boolean mPresentationSetExplicitly;
    /**
     * Warning text from the latest pixel read; getRecentError hands it out once and clears it.
     */
    private transient String mRecentErr;
    private String mID;
    private Scaling mScalingModel;
    /**
     * Taken from the source only while still null, so a name restored from an archive survives a
     * later setSource.
     */
    private String mFileName;
    /**
     * Root of the source; getDisplay falls back to it when neither an ID nor a body part is set.
     */
    private String mDisplayName;
    private String mRef;
    private String mViewString;
    /**
     * Normalised to L, R or B by setSide when the input matches a known laterality key, otherwise
     * stored as given.
     */
    private String mSideString;
    private Double mResolution;
    private String mBodyPart;
    /**
     * Two entries indexed by WIN and LEV, or null until a header read, a caller or an archive
     * supplies them.
     */
    private double[] mWinLev;
    private DynamicRange mDynamicRange;
    private boolean mIsInverted = false;
    /**
     * Replaced by the header's maximum pixel value on each read that finds meta info; archived and
     * restored as is.
     */
    private int mMaxPixel = 4095;

    /**
     * Starts with no flips or rotation, a fresh scaling model and output calibration on; the
     * source and labels are set afterwards.
     */
    public MedicalImage() {
        super();
        mApplyOutputCalibration = true;
        mDynamicRange = null;
        mPresentationSetExplicitly = false;
        mScalingModel = new com.dranora.display.model.BasicScalingModel();
        mOrientationSelection = new ImageOrientationSelectionHolder();
    }

    /**
     * Builds a copy that points at a new resource: labels, window level, dynamic range, inversion,
     * resolutions, pixel size and orientation are copied into new objects, while the header
     * resource and processor stay unset so pixels are read again from theResource. theResource
     * must be non-null because setSource reads its name, and the scaling of copy must be a
     * BasicScalingModel for the cast at the end.
     */
    public MedicalImage(RemoteResource theResource, MedicalImage copy) {
        super();

        // Runs while mFileName is still null, so the file name comes from theResource rather than
        // from copy.
        setSource(theResource);
        mResolution = copy.mResolution;
        if (copy.mID != null) {
            mID = copy.mID;
        }
        if (copy.mRef != null) {
            mRef = copy.mRef;
        }
        if (copy.mViewString != null) {
            mViewString = copy.mViewString;
        }
        if (copy.mSideString != null) {
            mSideString = copy.mSideString;
        }
        if (copy.mBodyPart != null) {
            mBodyPart = copy.mBodyPart;
        }
        mOrientationSelection = new ImageOrientationSelectionHolder(copy.mOrientationSelection);
        // Copied element by element so later window changes on one image don't reach the other.
        if (copy.mWinLev == null) {
            mWinLev = null;
        }
        else {
            mWinLev = new double[2];
            mWinLev[WIN] = copy.mWinLev[WIN];
            mWinLev[LEV] = copy.mWinLev[LEV];
        }

        if (copy.mDynamicRange == null) {
            mDynamicRange = null;
        }
        else {
            mDynamicRange = new DynamicRange(copy.mDynamicRange);
        }
        mIsInverted = copy.mIsInverted;
        mApplyOutputCalibration = copy.mApplyOutputCalibration;
        mMaxPixel = copy.mMaxPixel;
        mResolutionX = copy.mResolutionX;
        mResolutionY = copy.mResolutionY;
        if (copy.mOriginalPixelSize != null) {
            mOriginalPixelSize = new Dimension(copy.mOriginalPixelSize);
        }
        mScalingModel = new com.dranora.display.model.BasicScalingModel((com.dranora.display.model.BasicScalingModel) copy.getScaling());
    }

    /**
     * Drops references and disposes the cached processor; because the source is cleared too,
     * getDisplayableImage throws until setSource is called again, and getScaling returns null.
     */
    @Override
    public void dispose() {
        this.mSource = null;
        this.mImageHeaderResource = null;
        this.mWinLev = null;
        this.mDynamicRange = null;
        this.mXRayMetaInfo = null;
        this.mScalingModel = null;
        DisposeUtils.dispose(new MTLDisposable[]{mImageProcessor});
        this.mImageProcessor = null;
    }

    public Scaling getScaling() {
        return mScalingModel;
    }

    public void setScalingModel(Scaling sm) {
        this.mScalingModel = sm;
    }

    /**
     * Unlike getRecentError, reads only the header resource's error and never clears the local
     * warning; falls back to the bundle's unknown_reason text.
     */
    public String getImageError() {
        String reason = null;
        if (mImageHeaderResource != null) {
            reason = mImageHeaderResource.getRecentError();
        }
        if (reason == null) {
            reason = mResBundle.getString("unknown_reason");
        }
        return reason;
    }

    /**
     * Frees the processor but keeps the header resource and presentation, so the next
     * getDisplayableImage rebuilds it from a fresh pixel read.
     */
    public void clearPixels() {
        if (mImageProcessor != null) {
            mImageProcessor.dispose();
            mImageProcessor = null;
        }
    }

    public void setSource(RemoteResource res) {
        mSource = res;
        if (this.mFileName == null) {
            this.mFileName = res.getName();
        }
        // The display name is refreshed on every call, while the file name is not; res must be
        // non-null.
        mDisplayName = res.getRoot();
    }

    RemoteResource getSource() {
        return mSource;
    }

    /**
     * Each image type counts only when its feature flag allows it, and TIFF sources only under the
     * debugArchive flag. A missing or non-image source is never permitted.
     */
    public boolean isPermitted() {
        boolean permittedType = false;

        if (mSource != null && mSource.isImage()) {
            if (OVFeatureManager.permitJPG()) {
                permittedType = permittedType || mSource.isJpeg();
            }
            if (OVFeatureManager.permitDicom()) {
                permittedType = permittedType || mSource.isDicom();
            }
            if (OVFeatureManager.permitBMP()) {
                permittedType = permittedType || mSource.isBmp();
            }
            if (OVFeatureManager.debugArchive()) {
                permittedType = permittedType || mSource.isTiff();
            }
        }
        return permittedType;
    }

    public boolean isDicom() {
        boolean dicom = false;
        if (mSource != null && mSource.isImage()) {
            // Counts plain DICOM images, DICOM reports and templated DICOM alike; isDicomReport
            // narrows this to reports.
            dicom = mSource.isDicom() || mSource.isDcmReport() || mSource.isTemplatedDcm();
        }
        return dicom;
    }

    public boolean isDicomReport() {
        boolean dicom = false;
        if (mSource != null && mSource.isImage()) {
            dicom = mSource.isDcmReport();
        }
        return dicom;
    }

    public void setID(String val) {
        mID = val;
    }

    /**
     * Returns the pending read warning once and clears it, so a second call falls through to the
     * header resource's error, or to the NoImage text when no header was read.
     */
    public String getRecentError() {
        if (mRecentErr != null) {
            String tmp = mRecentErr;
            mRecentErr = null;
            return tmp;
        }
        if (mImageHeaderResource == null) {
            return mResBundle.getString("NoImage");
        }
        else {
            return mImageHeaderResource.getRecentError();
        }
    }

    /**
     * Physical size is pixel count divided by resolution, preferring per-axis values, then the
     * single resolution, then the header's own value, then an empty MDimension. Example: 2000 by
     * 1500 pixels at X 10.0 and Y 5.0 gives 200.0 by 300.0.
     */
    public MDimension getImageDimensionsMM() {
        if (mResolutionX != null && mResolutionY != null && mOriginalPixelSize != null) {
            return new MDimension(mOriginalPixelSize.width / mResolutionX.doubleValue(), mOriginalPixelSize.height / mResolutionY.doubleValue());
        }
        else if (mResolution != null && mOriginalPixelSize != null) {
            return new MDimension(mOriginalPixelSize.width / mResolution.doubleValue(), mOriginalPixelSize.height / mResolution.doubleValue());
        }
        else if (mImageHeaderResource != null) {
            return mImageHeaderResource.getImageDimensionsMM();
        }
        else {
            return new MDimension();
        }
    }

    /**
     * Reads the header, and with readPixels the pixel data, through the exam resource and copies
     * its dynamic range, window level, inversion, maximum pixel and X-ray meta info into this
     * image. Sources other than DICOM, JPEG or BMP are not read and yield null. Throws
     * IllegalStateException when no source is set.
     */
    private BufferedImage readImageData(boolean readPixels) {

        BufferedImage readImage = null;

        if (mSource == null) {
            throw new IllegalStateException("Attempt to read an image header without first specifying the source.");
        }

        if (mSource.isDicom() || mSource.isJpeg() || mSource.isBmp()) {


            // Pixel read: reuses a header resource from an earlier read, so only the first read
            // creates it.
            if (readPixels) {
                if (mImageHeaderResource == null) {
                    mImageHeaderResource = ExamResourceFactory.createExamResource(this.mSource, readPixels);
                }
                readImage = (BufferedImage) mImageHeaderResource.getPixels();

                ImageMetaInfoInterface info = mImageHeaderResource.getImageMetaInfo();
                if (info != null) {
                    mDynamicRange = info.getDynamicRange();
                    // Header window level and inversion are taken only when neither an archive
                    // restore nor a caller has set them; the restore flag is consumed either way.
                    if (!mRestoreWin && !mPresentationSetExplicitly) {
                        setWinLev(info);
                        mIsInverted = info.getInvertPresentation();
                    }
                    mRestoreWin = false;
                    mMaxPixel = info.getMaxPixel();
                }
                // Keeps the resource's warnings for getDisplayableImage and for the log message
                // below.
                mRecentErr = mImageHeaderResource.getRecentError();
            }
            else {
                // Header-only read happens once; once a resource exists this branch does nothing.
                if (mImageHeaderResource == null) {
                    mImageHeaderResource = ExamResourceFactory.createExamResource(this.mSource, readPixels);
                    ImageMetaInfoInterface info = mImageHeaderResource.getImageMetaInfo();
                    if (info != null) {
                        // Here only the restore flag protects the window level; inversion is taken
                        // from the header each time this branch runs.
                        if (!mRestoreWin) {
                            setWinLev(info);
                        }
                        mDynamicRange = info.getDynamicRange();
                        mRestoreWin = false;
                        mIsInverted = info.getInvertPresentation();
                        mMaxPixel = info.getMaxPixel();
                    }
                }
            }

            if (mRecentErr != null) {
                Log.reportError("Warnings while reading image file "
                        + mSource.getName() + ":\n" + mRecentErr);
            }
            // An absent X-ray meta info keeps whatever setXRayMetaInfo stored earlier.
            XRayMetaInfoInterface xrayInfo = mImageHeaderResource.getXRayMetaInfo();
            if (xrayInfo != null) {
                this.mXRayMetaInfo = xrayInfo;
            }
        }
        return readImage;
    }

    /**
     * Builds the processor on first use from the pixels, header meta info, calibration curve and
     * orientation holder, then caches it; every call, cached or not, re-applies window level,
     * inversion and calibration and clears the modality transform. Throws IllegalStateException
     * with the read warning or a fixed message when no pixels could be read.
     */
    public ImageProcessor getDisplayableImage() throws IllegalStateException {
        // Cleared first so a warning reported below belongs to this read only.
        mRecentErr = null;
        if (mImageProcessor == null) {
            BufferedImage img = readImageData(true); //reads in pixel data
            if (img == null) {
                // getRecentError consumes mRecentErr here, so the warning goes into the exception
                // message instead of staying pending.
                String recentError = getRecentError();
                if (recentError != null && recentError.length() > 0) {
                    throw new IllegalStateException(recentError);
                }
                throw new IllegalStateException("Attempt to create an image when the pixels have not been read.");
            }
            DynamicRange dynamicRange = null;
            // A copy of the dynamic range is passed only when the force-full-range feature is on;
            // otherwise the processor gets null.
            if (OVFeatureManager.permitForceMonitorFullRange() && this.mDynamicRange != null) {
                dynamicRange = new DynamicRange(this.mDynamicRange);
            }
            int curve = LookUpTable.getCalibrationCurve(OVFeatureManager.getMonitorCalibrationCurve());
            mImageProcessor =
                    new ImageProcessor(img, mImageHeaderResource.getImageMetaInfo(), curve, dynamicRange, mOrientationSelection);
        }

        // Without a restored or caller-set window level, the header's values are used.
        if (mWinLev == null) {
            setWinLev(mImageHeaderResource.getImageMetaInfo());
        }

        mImageProcessor
                .setPresentationState(this.mWinLev[WIN], this.mWinLev[LEV], this.mIsInverted, this.mApplyOutputCalibration);
        mImageProcessor.setModalityTransform(null, null);

        return mImageProcessor;
    }

    /**
     * Sets the flip states to that described.
     *
     * @param horizontal If the horizontal flip state is to change.
     * @param vertical If the vertical flip state is to be changed.
     * @param anticlock90 If the 90deg anticlock rotation flip state is to be
     * changed.
     */
    public void flipImage(boolean horizontal, boolean vertical, boolean anticlock90) {
        // Works on copies of the current flags and writes them back only when something changed
        // and a processor exists; without a processor the orientation stays as it was.
        boolean newHorizontal = mOrientationSelection.getHorizontalFlip();
        boolean newVertical = mOrientationSelection.getVerticalFlip();
        boolean newAntiClock90 = mOrientationSelection.getAnticlockwise90();

        // A rotation toggles the quarter-turn flag and, depending on whether exactly one flip is
        // set, applies the requested flips inverted or as given. Example from the original
        // orientation: one rotation sets only the quarter-turn flag, a second clears it and sets
        // both flips (Rotated180), a third sets the quarter-turn flag with both flips kept
        // (Clock90), and a fourth clears all flags.
        if (anticlock90) {
            newAntiClock90 = !newAntiClock90;
            // True when exactly one of the two flips is set.
            boolean flipsDifferent = newHorizontal && !newVertical || !newHorizontal && newVertical;
            // In this case a requested flip cancels the automatic toggle, so its axis stays
            // unchanged, while an unrequested axis is toggled.
            if (newAntiClock90 && flipsDifferent || !newAntiClock90 && !flipsDifferent) {
                if (!horizontal) {
                    newHorizontal = !newHorizontal;
                }
                if (!vertical) {
                    newVertical = !newVertical;
                }
            }
            else {
                if (horizontal) {
                    newHorizontal = !newHorizontal;
                }
                if (vertical) {
                    newVertical = !newVertical;
                }
            }
        }
        else {

            if (horizontal) {
                newHorizontal = !newHorizontal;
            }
            if (vertical) {
                newVertical = !newVertical;
            }
        }
        boolean needsChanged = mOrientationSelection.getHorizontalFlip() != newHorizontal
                || mOrientationSelection.getVerticalFlip() != newVertical
                || mOrientationSelection.getAnticlockwise90() != newAntiClock90;
        if (mImageProcessor != null && needsChanged) {
            // Written straight into the holder the processor shares; rebuildPipeline then rebuilds
            // the processor's pipeline from these flags.
            this.mOrientationSelection.mFlipHorizontal = newHorizontal;
            this.mOrientationSelection.mFlipVertical = newVertical;
            this.mOrientationSelection.mAnticlockwise90 = newAntiClock90;
            mImageProcessor.rebuildPipeline();
        }
    }

    /**
     * Toggles inversion and returns the new state; with a window level present it is pushed
     * through setPresentationState, which also marks the presentation as caller-set. Without one,
     * the flag takes effect at the next getDisplayableImage.
     */
    public boolean invertImage() {
        this.mIsInverted = !this.mIsInverted;
        if (mWinLev != null) {
            setPresentationState(this.mWinLev[WIN], this.mWinLev[LEV]);
        }
        return this.mIsInverted;
    }

    public void setPresentationState(double winWidth, double winCenter) {
        setPresentationState(winWidth, winCenter, this.mApplyOutputCalibration);
    }

    /**
     * Creates the window array on demand, stores the values and calibration choice, forwards them
     * to a cached processor if any, and marks the presentation as caller-set so later pixel reads
     * keep it.
     */
    private void setPresentationState(double winWidth, double winCenter, boolean applyOutputCalibration) {
        if (mWinLev == null) {
            mWinLev = new double[2];
        }
        mWinLev[WIN] = winWidth;
        mWinLev[LEV] = winCenter;
        this.mApplyOutputCalibration = applyOutputCalibration;
        if (mImageProcessor != null) {
            mImageProcessor.setPresentationState(winWidth, winCenter, this.mIsInverted, this.mApplyOutputCalibration);
        }
        mPresentationSetExplicitly = true;
    }

    /**
     * Needs a window level, since calibration is applied together with it through
     * setPresentationState.
     */
    public void applyOutputCalibration(boolean applyOutputCalibration) {
        if (mWinLev == null) {
            throw new IllegalStateException("OutputCalibration can only be controlled in fully initialised images");
        }
        setPresentationState(mWinLev[WIN], mWinLev[LEV], applyOutputCalibration);
    }

    /**
     * Throws when no window level has been read, restored or set yet.
     */
    public double getWindowWidth() {
        if (mWinLev == null) {
            throw new IllegalStateException("OutputCalibration can only be controlled in fully initialised images");
        }
        return mWinLev[WIN];
    }

    public double getWindowCenter() {
        if (mWinLev == null) {
            throw new IllegalStateException("OutputCalibration can only be controlled in fully initialised images");
        }
        return mWinLev[LEV];
    }

    public DynamicRange getDynamicRange() {
        return mDynamicRange;
    }

    /**
     * Maps the eight flip and quarter-turn combinations to bundle texts; both flips together count
     * as a half turn, so both flips plus the anticlockwise quarter turn are reported as Clock90.
     */
    public String getOrientationReport() {
        boolean flippedHorizontal = mOrientationSelection.getHorizontalFlip();
        boolean flippedVertical = mOrientationSelection.getVerticalFlip();
        boolean anticlockwise90 = mOrientationSelection.getAnticlockwise90();
        String orientation = null;
        if (flippedHorizontal && flippedVertical) {
            if (anticlockwise90) {
                orientation = mResBundle.getString("Clock90");
            }
            else {
                orientation = mResBundle.getString("Rotated180");
            }
        }
        else if (flippedHorizontal) {
            if (anticlockwise90) {
                orientation = mResBundle.getString("Clock90andMirror");
            }
            else {
                orientation = mResBundle.getString("Flipped_horizontally");
            }
        }
        else if (flippedVertical) {
            if (anticlockwise90) {
                orientation = mResBundle.getString("Anticlock90andMirror");
            }
            else {
                orientation = mResBundle.getString("Flipped_vertically");
            }
        }
        else {
            if (anticlockwise90) {
                orientation = mResBundle.getString("Anticlock90");
            }
            else {
                orientation = mResBundle.getString("As_Original");
            }
        }

        return orientation;
    }

    /**
     * Holds the header's maximum pixel value after a read, the archived value after restore, or
     * the initial default.
     */
    public int getMaxPixInt() {
        return this.mMaxPixel;
    }

    public void setRef(String val) {
        this.mRef = val;
    }

    public void setView(String val) {
        mViewString = val;
    }

    public void setView(XrayView view) {
        mViewString = view.getKey();
    }

    public void setBodyPart(String val) {
        mBodyPart = val;
    }

    public void setSide(ImageLaterality lat) {
        setSide(lat.getKey());
    }

    public void setSide(String val) {
        // Matches the ImageLaterality keys case-insensitively and stores the short L, R or B keys;
        // other input, including empty text, is kept unchanged. val must be non-null.
        if (val.compareToIgnoreCase(ImageLaterality.LEFT.getKey()) == 0) {
            mSideString = LEFT_KEY;
        }
        else if (val.compareToIgnoreCase(ImageLaterality.RIGHT.getKey()) == 0) {
            mSideString = RIGHT_KEY;
        }
        else if (val.compareToIgnoreCase(ImageLaterality.BILATERAL.getKey()) == 0) {
            mSideString = BILATERAL_KEY;
        }
        else {
            mSideString = val; // default/no change
        }
    }

    public void setXRayMetaInfo(XRayMetaInfoInterface inf) {
        // Null input is ignored; otherwise body part, view and side are overwritten from the meta
        // info, with the side normalised by setSide.
        if (inf != null) {
            mXRayMetaInfo = inf;
            setBodyPart(inf.getBodyPart());
            setView(inf.getProjection());
            setSide(inf.getLaterality());
        }
    }

    public XRayMetaInfoInterface getXRayMetaInfo() {
        return mXRayMetaInfo;
    }

    public void setResolution(String val) {
        // Clears the single resolution first, so unparseable text leaves it null; valid numbers go
        // through setResolution(Double).
        mResolution = null;
        try {
            double res = NumberParser.parseDoubleUK(val, false);
            setResolution(new Double(res));
        }
        catch (ParseException ex) {
            Log.reportError("MedicalImage.setResolution(" + val + ") is not valid");
        }
    }

    public void setResolution(Double resolution) {
        // Keeps only values above zero; zero or negative values leave the resolution null and are
        // logged. resolution must be non-null.
        mResolution = null;
        if (resolution.compareTo(ZERO) > 0) {
            mResolution = resolution;
        }
        else {
            Log.reportError("MedicalImage.setResolution(" + resolution + ") is not valid, too small");
        }
    }

    public void setOriginalPixelSize(int imageWidth, int imageHeight) {
        mOriginalPixelSize = new Dimension(imageWidth, imageHeight);
    }

    public void setResolutionX(String val) {
        // Clears the X resolution first, so bad input leaves it unset. A positive value equal to
        // the current Y resolution also becomes the single resolution, e.g. X 10.0 after Y 10.0
        // sets all three.
        mResolutionX = null;
        try {
            double res = NumberParser.parseDoubleUK(val, false);
            Double resolution = new Double(res);
            if (resolution.compareTo(ZERO) > 0) {
                mResolutionX = resolution;
                if (mResolutionY != null) {
                    if (mResolutionY.equals(mResolutionX)) {
                        mResolution = resolution;
                    }
                }
            }
            else {
                Log.reportError("MedicalImage.setResolutionX(" + val + ") is not valid, too small");
            }
        }
        catch (ParseException ex) {
            Log.reportError("MedicalImage.setResolutionX(" + val + ") is not valid");
        }
    }

    public void setResolutionY(String val) {
        // Mirrors setResolutionX for the Y axis.
        mResolutionY = null;
        try {
            double res = NumberParser.parseDoubleUK(val, false);
            Double resolution = new Double(res);
            if (resolution.compareTo(ZERO) > 0) {
                mResolutionY = resolution;
                if (mResolutionX != null) {
                    if (mResolutionX.equals(mResolutionY)) {
                        mResolution = resolution;
                    }
                }
            }
            else {
                Log.reportError("MedicalImage.setResolutionY(" + val + ") is not valid, too small");
            }
        }
        catch (ParseException ex) {
            Log.reportError("MedicalImage.setResolutionY(" + val + ") is not valid");
        }
    }

    public boolean hasTrustedResolution() {
        // True with a single resolution or with both axis resolutions; one axis alone is not
        // enough.
        return mResolution != null || mResolutionX != null && mResolutionY != null;
    }

    public String getDisplay() {
        // Builds the label from the ID, else the trimmed body part, prefixed with the Left or
        // Right text chosen by the side's first letter and followed by the trimmed view; without
        // ID or body part the source's display name is used alone. Any underscore suffix of the
        // file name and a stitched marker are appended. Example: body part Knee, side L, view AP
        // and file knee_2.dcm give the Left text, then Knee AP 2.
        String root = null;

        if (mID != null) {
            root = mID;
        }
        else if (this.mBodyPart != null && this.mBodyPart.trim().length() > 0) {
            root = this.mBodyPart.trim();
        }
        // root now either user-specified label for image group or body part

        String laterality = null;
        if (this.mSideString != null && this.mSideString.trim().length() > 0) {
            if (this.mSideString.substring(0, 1).compareToIgnoreCase(LEFT_KEY) == 0) {
                laterality = mResBundle.getString("Left");
            }
            else if (this.mSideString.substring(0, 1).compareToIgnoreCase(RIGHT_KEY) == 0) {
                laterality = mResBundle.getString("Right");
            }
        }
        // laterality now left or right, otherwise null

        String projection = null;
        if (this.mViewString != null && this.mViewString.trim().length() > 0) {
            projection = this.mViewString.trim();
        }

        String val = root;
        if (root == null) {
            val = this.mDisplayName;
        }
        else {

            if (laterality != null) {
                val = laterality + " " + root;
            }
            if (projection != null) {
                val = val + " " + projection;
            }
        }

        // Needs a non-null file name here and a source for the stitched check below.
        Matcher m = DUPLICATE_MATCHER.matcher(getFileName());
        if (m.find()) {
            String group = m.group(1);
            val = val + " " + group;
        }

        if (mSource.isStitchedDcm()) {
            val = val + " " + mResBundle.getString("Append_stitched");
        }

        return val;
    }

    public String getFileName() {
        return this.mFileName;
    }

    public String getRef() {
        return this.mRef;
    }

    public XrayView getXrayView() {
        return XrayView.getXrayView(mViewString);
    }

    public String getBodyPart() {
        return this.mBodyPart;
    }

    public int getSide() {
        // Compares the whole side string case-insensitively: 3 for L, 4 for R, 5 for B, and 0 for
        // anything else or no side.
        int side = 0;
        if (mSideString != null) {
            if (mSideString.equalsIgnoreCase(LEFT_KEY)) {
                side = 3;
            }
            else if (mSideString.equalsIgnoreCase(RIGHT_KEY)) {
                side = 4;
            }
            else if (mSideString.equalsIgnoreCase(BILATERAL_KEY)) {
                side = 5;
            }
        }
        return side;
    }

    @Override
    public String toString() {
        return getDisplay();
    }

    public boolean hasInvertPresentation() {
        return this.mIsInverted;
    }

    @Override
    public void saveObjectArchive(ObjectArchiveStream save)
            throws
            IOException, ClassNotFoundException {
        // Writes this object as one complex entry under IMAGE_DETAILS_ARC.
        save.writeComplexObject(this, IMAGE_DETAILS_ARC);
    }

    @Override
    public void saveObjectArchiveData(ObjectArchiveStream save)
            throws
            IOException, ClassNotFoundException {
        // Each persistent field goes under its own tag and restoreObjectArchiveData reads it back
        // by tag. Window values are written only when set, so an archive without them restores
        // mWinLev as null.
        save.writeSimpleObject(this.mID, IMAGE_DETAILS_ID_ARC);
        save.writeSimpleObject(this.mFileName, IMAGE_DETAILS_FILE_ARC);
        save.writeSimpleObject(mDisplayName, IMAGE_DETAILS_DISPLAY_ARC);
        save.writeSimpleObject(this.mRef, IMAGE_DETAILS_REF_ARC);
        save.writeSimpleObject(mViewString, IMAGE_DETAILS_VIEW_ARC);
        save.writeSimpleObject(this.mSideString, IMAGE_DETAILS_SIDE_ARC);
        save.writeSimpleObject(this.mResolution, IMAGE_DETAILS_RESN_ARC);
        save.writeSimpleObject(mBodyPart, IMAGE_DETAILS_BODYPART_ARC);
        if (mWinLev != null) {
            save.writeDouble(mWinLev[WIN], IMAGE_DETAILS_PRES_WIN_WIDTH_ARC);
            save.writeDouble(mWinLev[LEV], IMAGE_DETAILS_PRES_WIN_CENTER_ARC);
        }
        save.writeBoolean(this.mIsInverted, IMAGE_DETAILS_PRES_INVERT_ARC);
        save.writeInt(this.mMaxPixel, IMAGE_DETAILS_PRES_BITWIDTH_ARC);
        save.writeBoolean(this.mOrientationSelection.getHorizontalFlip(), IMAGE_DETAILS_FLIP_H);
        save.writeBoolean(this.mOrientationSelection.getVerticalFlip(), IMAGE_DETAILS_FLIP_V);
        save.writeBoolean(this.mOrientationSelection.getAnticlockwise90(), IMAGE_DETAILS_ANTICLOCK_90);
        if (this.mScalingModel != null) {
            // The scaling model archives itself and is read back under SCALING_MODEL_ARC.
            this.mScalingModel.saveObjectArchive(save);
        }

    }

    @Override
    public void restoreObjectArchiveData(ObjectRestoreStream restore)
            throws
            OptionalDataException, ClassNotFoundException, IOException {
        // Called once per archived entry; reads the value for the entry's tag into the matching
        // field and skips tags it doesn't handle. Transient state such as the source and per-axis
        // resolutions is not restored here.
        switch (restore.getClassID()) {
            case SCALING_MODEL_ARC:
                this.mScalingModel = restore
                        .restoreObjectReference(new com.dranora.display.model.BasicScalingModel());
                break;
            case IMAGE_DETAILS_ID_ARC:
                this.mID = restore.readString();
                break;
            case IMAGE_DETAILS_FILE_ARC:
                this.mFileName = restore.readString();
                break;
            case IMAGE_DETAILS_REF_ARC:
                this.mRef = restore.readString();
                break;
            case IMAGE_DETAILS_VIEW_ARC:
                mViewString = restore.readString();
                break;
            case IMAGE_DETAILS_SIDE_ARC:
                mSideString = restore.readString();
                break;
            case IMAGE_DETAILS_RESN_ARC:
                this.mResolution = (Double) restore.readSimpleObject();
                break;
            case IMAGE_DETAILS_BODYPART_ARC:
                mBodyPart = restore.readString();
                break;
            case IMAGE_DETAILS_DISPLAY_ARC:
                this.mDisplayName = restore.readString();
                break;
            case IMAGE_DETAILS_PRES_WIN_WIDTH_ARC:
                // Each window tag creates the array on demand, since width and center arrive as
                // separate entries in either order.
                if (mWinLev == null) {
                    mWinLev = new double[2];
                }
                mWinLev[WIN] = restore.readDouble();
                break;
            case IMAGE_DETAILS_PRES_WIN_CENTER_ARC:
                if (mWinLev == null) {
                    mWinLev = new double[2];
                }
                mWinLev[LEV] = restore.readDouble();
                break;
            case IMAGE_DETAILS_PRES_INVERT_ARC:
                this.mIsInverted = restore.readBoolean();
                break;
            case IMAGE_DETAILS_PRES_BITWIDTH_ARC:
                this.mMaxPixel = restore.readInt();
                break;
            case IMAGE_DETAILS_FLIP_H:
                this.mOrientationSelection.mFlipHorizontal = restore.readBoolean();
                break;
            case IMAGE_DETAILS_FLIP_V:
                this.mOrientationSelection.mFlipVertical = restore.readBoolean();
                break;
            case IMAGE_DETAILS_ANTICLOCK_90:
                this.mOrientationSelection.mAnticlockwise90 = restore.readBoolean();
                break;
            default:
                restore.skipObject();
        }
    }

    /*
     * Marks the window level as restored from the archive, so that the next
     * header read keeps it instead of taking the one from the image header.
     */
    @Override
    public void restoreToAction(Object o) {
        mScalingModel.restoreToAction(null); //no objects need to be built
        mRestoreWin = true;
    }

    private void setWinLev(ImageMetaInfoInterface info) {
        // Copies the header's window width and center into mWinLev, creating it if needed; info
        // must be non-null.
        double width = info.getWindowWidth();
        double ctr = info.getWindowCenter();
        if (mWinLev == null) {
            mWinLev = new double[2];
        }
        mWinLev[WIN] = width;
        mWinLev[LEV] = ctr;
    }

    /**
     * Mutable orientation flags; MedicalImage writes the fields directly because the interface
     * exposes only getters.
     */
    private static class ImageOrientationSelectionHolder implements ImageOrientationSelection {

        private boolean mFlipHorizontal, mFlipVertical;
        private boolean mAnticlockwise90;

        ImageOrientationSelectionHolder() {
            mFlipHorizontal = false;
            mFlipVertical = false;
            mAnticlockwise90 = false;
        }

        ImageOrientationSelectionHolder(ImageOrientationSelection toCopy) {
            // Copies through the interface getters so any ImageOrientationSelection can be the
            // source.
            mFlipHorizontal = toCopy.getHorizontalFlip();
            mFlipVertical = toCopy.getVerticalFlip();
            mAnticlockwise90 = toCopy.getAnticlockwise90();
        }

        public boolean getHorizontalFlip() {
            return mFlipHorizontal;
        }

        public boolean getVerticalFlip() {
            return mFlipVertical;
        }

        public boolean getAnticlockwise90() {
            return mAnticlockwise90;
        }
    }

}
