package com.dranora.ortho.imagefeaturefinder;

import com.pellarix.common.env.MTLDisposable;
import com.dranora.display.api.DrawingModel;
import com.dranora.display.api.Scaling;
import com.dranora.gui.dialogs.OVDialogFactory;
import com.dranora.gui.dialogs.OVDialogType;
import com.dranora.image.featurefinder.AbstractFeatureExtractor;
import com.dranora.image.featurefinder.FeatureExtractionException;
import com.dranora.image.featurefinder.VerticalFeatureExtractor;
import com.dranora.ortho.env.DranoRaDebugControl;
import com.dranora.ortho.env.lang.I18NString;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.geometry.DRectangle;
import com.dranora.ortho.geometry.UCircle;
import com.dranora.ortho.geometry.ULine;
import com.dranora.ortho.geometry.UPoint;
import com.dranora.ortho.geometry.URectangle;
import com.dranora.util.DebugUtils;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;

/**
 *
 * A finder for the lateral and medial medullary edges of the femoral shaft.
 * <br><br>See {@link #FemoralShaftFinder(boolean, DrawingModel, UCircle, UPoint) the constructor} for details.
 *
 */
public class FemoralShaftFinder implements MTLDisposable {

	private static final OVResourceBundle mResBundle =
		OVResourceBundle.getBundle("com.dranora.ortho.imagefeaturefinder.ResBundle");

    /**
     * Passed to {@link #getFeatureEdgePoint(VerticalShaftExtractor.SHAFT_FEATURE_ID, com.dranora.ortho.imagefeaturefinder.FemoralShaftFinder.SHAFT_POSITION) getFeatureEdgePoint}.
     */
    public enum SHAFT_POSITION {
        /** Location toward distal (knee) ends */
        DISTAL,
        /** Location toward proximal (pelvis) ends */
        PROXIMAL
    }

    /** Static dimension limits for the shaft search algorithm */
    public static final ShaftDimensionLimits SHAFT_LIMITS =
        new ShaftDimensionLimits(0.3, 1.2,     // cortex
                                 0.8, 2.5);     // medulla

    private static final double MINIMUM_HEAD_RADIUS_CM  = 0.8;
    private static final double TROCHANTER_RECT_PROX_HD = 1.5;      // head radii below head centre
    private static final double TROCHANTER_RECT_DIST_HD = 3.5;      // head radii below head centre
    private static final double TROCHANTER_RECT_MED_HD  = 0.0;      // cm medial of head border
    private static final double TROCHANTER_RECT_LAT_HD  = 1.5;      // head radii lateral of head centre

    private static final int TROCHANTER_SEARCH_START_CM         = 3;
    private static final int TROCHANTER_SEARCH_SHAFT_SLICE_COUNT  = 6;
    private static final int TROCHANTER_SEARCH_TROCH_SLICE_COUNT  = 11;
    private static final double TROCHANTER_SEARCH_MEDIAL_STEP_CM  = 1.5;
    private static final double TROCHANTER_SEARCH_SCAN_LENGTH_CM = 2.0;
    private static final int TROCHANTER_SEARCH_MIN_SHAFT_POINT_COUNT = 4;

    /** Maximum distance (in cm) from best fit line */
    private static final double TROCHANTER_OUTLIER_THRESHOLD_CM = 0.2;
    private static final int SHAFT_SLICE_COUNT      = 7;
    private static final int IMAGE_SLICE_SEMI_HEIGHT_PIX = 5;
    private static final int MAX_FAILED_SLICE_COUNT = 2;

    /** Edge detection threshold for the shaft search */
    private static final int SHAFT_THRESHOLD = 70;

    private static final int BLUR_BORDER_PIX = 10;      // blur border, in pixels

    private static final double CORTEX_OUTLIER_THRESHOLD_CM = 0.1;  // max. outlier distance in fit
    private static final double MEDULLA_OUTLIER_THRESHOLD_CM = 0.3; // max. outlier distance in fit

    /** Cm downwards from trochanter to proximal-most shaft slice */
    private static final double TROCH_TO_PROX_SLICE_CM     = 4.0;
    /** Cm downwards from proximal-most to distal-most shaft slice */
    private static final double PROX_TO_DIST_SLICE_CM      = 4.0;

    private transient UPoint[] mFoundPoints = null;
    /**
     * Starts as the generic error and is replaced by whichever step fails. The dialogs show the
     * latest value.
     */
    private transient String mErrorMessage = mResBundle.getString("unexpectedError");
    private transient ArrayList<VerticalShaftExtractor> mDebugSlices;

    private transient Rectangle2D mTrochRectangleOfPossibility;

    private transient boolean mSucceeded;
    private transient UPoint[] mDefaultPoints;

	/**
	 * Runs the whole search at construction: trochanter rectangle from the head, then the lesser
	 * trochanter, then the shaft rectangle, then the shaft fit. Each failure shows a warning
	 * dialog with the latest mErrorMessage. A FeatureExtractionException from getSliceSemiHeightU
	 * is not caught here and leaves the constructor.
	 */
	public FemoralShaftFinder(boolean measuringLeft, DrawingModel model,
							  UCircle head, UPoint userTrochanter) {

        if (DebugUtils.isSignatureActive(DranoRaDebugControl.FEATURE_EXCTRACTION)) {
            // The list exists only if the debug signature was active at construction. Each later
            // add, and drawDiagnostics, checks the same signature.
            mDebugSlices = new ArrayList<VerticalShaftExtractor>();
        }

        UPoint validatedTroch = null;

        Scaling scalingModel = model.getScaling();
        // 1 cm in user units. The cm constants below are multiplied by this.
        final double cm = scalingModel.mmToUsr(10.0);
        URectangle rectangleOfPossibility = makeRectangleOfPossibility(measuringLeft, head, cm);

        if (rectangleOfPossibility != null) {

            if (DebugUtils.isSignatureActive(DranoRaDebugControl.FEATURE_EXCTRACTION)) {
                DRectangle dRect = scalingModel.transform(rectangleOfPossibility);
                // Stored in display coordinates for drawDiagnostics, converted once here.
                mTrochRectangleOfPossibility = dRect.makeJava2DRectangle();
            }

            validatedTroch = findLesserTrochanter(  measuringLeft,
                                                    SHAFT_THRESHOLD,
                                                    model,
                                                    rectangleOfPossibility,
                                                    userTrochanter);
        }

        if (validatedTroch == null) {
            OVDialogFactory.showMessage(mErrorMessage, OVDialogType.WARNING);
            mDefaultPoints = makeDefaultMedulla(head, null, measuringLeft, cm);
            mSucceeded = false;
        } else {
            URectangle shaftRectangle = makeShaftScanRectangle(measuringLeft, cm, validatedTroch, getSliceSemiHeightU(model));
            // The default box is built from the validated trochanter even if the shaft search
            // later fails.
            mDefaultPoints = makeDefaultMedulla(head, validatedTroch, measuringLeft, cm);

            if (shaftRectangle == null) {
                OVDialogFactory.showMessage(mErrorMessage, OVDialogType.WARNING);
                mSucceeded = false;
            } else {
                mFoundPoints = findShaft(measuringLeft, SHAFT_THRESHOLD,
                                                          model,
                                                          shaftRectangle);
                if (!succeeded()) {
                    OVDialogFactory.showMessage(mErrorMessage, OVDialogType.WARNING);
                }
            }
        }
	}

    @Override
    public void dispose() {
        // Only the extractors kept for diagnostics are held here. After dispose the list is null.
        if (mDebugSlices != null) {
            for (VerticalShaftExtractor verticalShaftExtractor : mDebugSlices) {
                verticalShaftExtractor.dispose();
            }
            mDebugSlices.clear();
            mDebugSlices = null;
        }
    }

    public boolean succeeded() {
        return mSucceeded;
    }

    /**
     * Get a shaft edge point.
     * @param featureID Which edge to find. Must be {@link VerticalShaftExtractor.SHAFT_FEATURE_ID#LATERAL_MEDULLA LATERAL_MEDULLA} or
     *                  {@link VerticalShaftExtractor.SHAFT_FEATURE_ID#MEDIAL_MEDULLA MEDIAL_MEDULLA}
     * @param position  Where in the shaft the edge point is required
     * @return The required point in user coordinates, or {@code null} if the finder didn't find anything.
     * @throws IllegalArgumentException If <em>featureID</em> or <em>position</em> is not supported
     */
    public UPoint getFeatureEdgePoint(VerticalShaftExtractor.SHAFT_FEATURE_ID featureID, SHAFT_POSITION position)
        throws IllegalArgumentException {

        UPoint found = null;       // default if nothing found

        // Arguments are checked only when points were found. With no points, null is returned for
        // any input.
        if (mFoundPoints != null) {
            switch (position) {
                case PROXIMAL:
                    if (featureID == VerticalShaftExtractor.SHAFT_FEATURE_ID.MEDIAL_MEDULLA) {
                        found = mFoundPoints[0];

                    } else if (featureID == VerticalShaftExtractor.SHAFT_FEATURE_ID.LATERAL_MEDULLA) {
                        found = mFoundPoints[1];

                    } else {
                        throw new IllegalArgumentException("Unexpected feature ID: " + featureID);
                    }
                    break;

                case DISTAL:
                    if (featureID == VerticalShaftExtractor.SHAFT_FEATURE_ID.MEDIAL_MEDULLA) {
                        found = mFoundPoints[2];

                    } else if (featureID == VerticalShaftExtractor.SHAFT_FEATURE_ID.LATERAL_MEDULLA) {
                        found = mFoundPoints[3];

                    } else {
                        throw new IllegalArgumentException("Unexpected feature ID: " + featureID);
                    }
                    break;

                default:
                    throw new IllegalArgumentException("Unknown shaft position: " + position);
            }
        }
        return found;
    }

    /**
     * Get the initial default box for the medulla.
     *
     * @return An array of UPoints to be used as the initial default box for
     *         the medulla if the correct component of the femoral axis could not
     *         be found.
     *         The array is arranged as two points defining the proximal
     *         extent, followed by the points defining the distal extent:
     *
     *         points[0] is the medial proximal end;
     *         points[1] is the lateral proximal end;
     *         points[2] is the medial distal end;
     *         points[3] is the lateral distal end.
     */
    public UPoint[] getDefaultBox() throws IllegalArgumentException {
        // The internal array itself is returned. It is set on every constructor path that does not
        // throw.
        return mDefaultPoints;
    }

    public static double getSliceSemiHeightU(DrawingModel model) {
        double aspectY = model.getScaling().getAspectRatioY();
        if (aspectY <= 0.0) {
            throw new FeatureExtractionException("AspectY out of range:" + aspectY);
        }
        int sourceImageHeightPix =  model.getImageSizeInPixels().height;
        // Converts the 5-pixel half-height to user units, since the image height spans aspectY.
        // For example, aspectY 1.0 over 2000 pixel rows gives 0.0025.
        double hU = (IMAGE_SLICE_SEMI_HEIGHT_PIX * aspectY) / sourceImageHeightPix;
        return hU;
    }

    /**
	 * Attempt to find the medullary edges of the femoral shaft.
	 *
	 * @param threshold The grey level threshold for edge detection.
     * @param shaftRectangle The rectangle to scan for the shaft, in user coordinates.
     * @param model The base image model.
     * @return The medial and lateral medulla points, proximal then distal, or {@code null} if not found.
     */
    private UPoint[] findShaft(boolean measuringLeft, int threshold, DrawingModel model, URectangle shaftRectangle) {

        UPoint[] foundPoints = null;

        Scaling scalingModel = model.getScaling();
        double     aspectRatioX  = scalingModel.getAspectRatioX();
        double     aspectRatioY  = scalingModel.getAspectRatioY();
        double     cm            = model.getCentimeterU();
        double     sliceSemiHeight= getSliceSemiHeightU(model);

        double  left = shaftRectangle.getX();
        double  right = shaftRectangle.getMaxX();

        AbstractFeatureExtractor.ScanDirection dir;
        double startX;

        if (right > aspectRatioX) {
            right = aspectRatioX;
        }
        if (left < 0.0) {
            left = 0.0;
        }

        // For the left side the rectangles put the medial edge at the smaller x. Each scan
        // therefore starts from the medial side and runs laterally.
        if (measuringLeft) {
            startX = left;
            dir = AbstractFeatureExtractor.ScanDirection.TO_RIGHT;
        } else {
            startX = right;
            dir = AbstractFeatureExtractor.ScanDirection.TO_LEFT;
        }

        mSucceeded = false;

        try {
            boolean shaftTooShort = false;
            double startY = shaftRectangle.getMaxY();
            double realTop = startY + sliceSemiHeight;
            double realBottom;
            // Y grows proximally, so maxY is the proximal edge. If the top slice would reach past
            // the image top, the start moves down so the slice stays 1% of its half-height inside
            // the border.
            if (realTop >= aspectRatioY) {
                startY = aspectRatioY - (sliceSemiHeight * 1.01);
            }
            double proxToDistU = PROX_TO_DIST_SLICE_CM * cm;
            // Seven slices over 4 cm give six gaps. With cm = 0.05 U the gap is 0.2 / 6 ≈ 0.033 U.
            double rowGapU = proxToDistU / (SHAFT_SLICE_COUNT - 1);
            realBottom = startY - (rowGapU * (SHAFT_SLICE_COUNT - 1)) - sliceSemiHeight;

            // If the lowest slice would reach the image bottom, the block is lifted by 1 cm and
            // the row gap is shrunk so the last slice ends just above the bottom. With cm = 0.05,
            // a span under 4 × 0.05 × 0.66 = 0.132 counts as too short.
            if (realBottom <= 0) {

                // Move the block upwards.
                startY += cm;

                // Try again
                proxToDistU = startY - (sliceSemiHeight * 1.01);

                // If there isn't about two thirds of the amount of
                // shaft we were looking for, we give up.
                if (proxToDistU < (PROX_TO_DIST_SLICE_CM * cm * 0.66)) {
                    shaftTooShort = true;
                }

                rowGapU = proxToDistU / (SHAFT_SLICE_COUNT - 1);
            }

            ArrayList<VerticalShaftExtractor> analysedSlices = new ArrayList<VerticalShaftExtractor>();

            if (shaftTooShort) {
                mErrorMessage = mResBundle.getString( "shaftTooShort");

            } else {
                for (  int sliceN = 0;
                          sliceN < SHAFT_SLICE_COUNT;
                          sliceN++) {
                    double top = startY +  sliceSemiHeight;
                    double bot = startY -  sliceSemiHeight;

                    VerticalShaftExtractor extractor = new VerticalShaftExtractor( model, new URectangle(left, bot, right - left, top - bot), threshold, BLUR_BORDER_PIX, dir, SHAFT_LIMITS);

                    mSucceeded = extractor.extractFeature( VerticalShaftExtractor.SHAFT_FEATURE_ID.LATERAL_MEDULLA, new UPoint( startX, startY));

                    if (mSucceeded) {
                        analysedSlices.add( extractor);

                        if (DebugUtils.isSignatureActive(DranoRaDebugControl.FEATURE_EXCTRACTION)) {
                            mDebugSlices.add(extractor);
                        }
                    }

                    startY -= rowGapU;
                    // After each slice the window grows on the starting side by half the row gap,
                    // clamped to the image, and the scan start follows that edge. An edge that
                    // drifts that way in lower slices stays inside the window.
                    double xChange = rowGapU * 0.5;
                    if (measuringLeft) {
                        left -= xChange;
                        left = (left < 0.0) ? 0.0 : left;
                        startX = left;
                    } else {
                        right += xChange;
                        right = (right > aspectRatioX) ? aspectRatioX : right;
                        startX = right;
                    }
                }
            }
            // At least five of the seven slices must succeed before any fit is tried. Failed
            // slices are simply left out.
            if (shaftTooShort || analysedSlices.size() < (SHAFT_SLICE_COUNT - MAX_FAILED_SLICE_COUNT)) {
                mSucceeded = false;

            } else {
                // All four edges must fit within their outlier limits (0.1 cm cortex, 0.3 cm
                // medulla), although only the two medulla lines give the returned points.
                ULine bestFitMedialCortex = VerticalFeatureExtractor.findBestFit(
                                    analysedSlices,
                                    VerticalShaftExtractor.SHAFT_FEATURE_ID.MEDIAL_CORTEX,
                                    CORTEX_OUTLIER_THRESHOLD_CM * cm,
                                    false);

                ULine bestFitMedialMedulla = VerticalFeatureExtractor.findBestFit(
                                                        analysedSlices,
                                                        VerticalShaftExtractor.SHAFT_FEATURE_ID.MEDIAL_MEDULLA,
                                                        MEDULLA_OUTLIER_THRESHOLD_CM * cm,
                                                        false);

                ULine bestFitLateralMedulla = VerticalFeatureExtractor.findBestFit(
                                                        analysedSlices,
                                                        VerticalShaftExtractor.SHAFT_FEATURE_ID.LATERAL_MEDULLA,
                                                        MEDULLA_OUTLIER_THRESHOLD_CM * cm,
                                                        false);

                ULine bestFitLateralCortex = VerticalFeatureExtractor.findBestFit(
                                                      analysedSlices,
                                                      VerticalShaftExtractor.SHAFT_FEATURE_ID.LATERAL_CORTEX,
                                                      CORTEX_OUTLIER_THRESHOLD_CM * cm,
                                                      false);


                if (    (bestFitMedialCortex == null)
                    ||  (bestFitMedialMedulla == null)
                    ||  (bestFitLateralMedulla == null)
                    ||  (bestFitLateralCortex == null)) {

                    mErrorMessage = mResBundle.getString("unreliableEdge");
                    mSucceeded = false;

                } else {

                    // The lines are evaluated at the rectangle's own proximal and distal edges,
                    // not at the possibly shifted slice positions. Index order 0–3 matches
                    // getFeatureEdgePoint and getDefaultBox.
                    double proxMedial = bestFitMedialMedulla.getXIntercept(shaftRectangle.getMaxY());
                    double distMedial = bestFitMedialMedulla.getXIntercept(shaftRectangle.getY());
                    double proxLateral = bestFitLateralMedulla.getXIntercept(shaftRectangle.getMaxY());
                    double distLateral = bestFitLateralMedulla.getXIntercept(shaftRectangle.getY());

                    foundPoints = new UPoint[4];
                    foundPoints[0] = new UPoint(proxMedial, shaftRectangle.getMaxY());
                    foundPoints[1] = new UPoint(proxLateral, shaftRectangle.getMaxY());
                    foundPoints[2] = new UPoint(distMedial, shaftRectangle.getY());
                    foundPoints[3] = new UPoint(distLateral, shaftRectangle.getY());
                    mSucceeded = true;
                }
            }

            // Clean up: dispose the extractors unless they are kept for diagnostics.
            for (VerticalShaftExtractor extractor : analysedSlices) {
                // Extractors kept for diagnostics are disposed later by dispose().
                if (    (extractor != null)
                    && (!DebugUtils.isSignatureActive(DranoRaDebugControl.FEATURE_EXCTRACTION))) {

                    extractor.dispose();
                }
            }

        } catch (FeatureExtractionException ex) {
            // Any extraction exception from the slices or the fits ends here as a noEdge failure
            // with no points.
            mErrorMessage = mResBundle.getString("noEdge");
            mSucceeded = false;
        }

        return foundPoints;
    }


    /**
	 * Attempt to find the lesser trochanter on the first phase.
	 *
	 * @param threshold The grey level threshold for edge detection.
     * @param rectangleOfPossibility The area in which the trochanter must lie, in user coordinates.
     * @param model The base image model.
     * @param userFemoralReference The femoral reference point, for GUI bias.
     * @return The trochanter, or {@code null} if it could not be found
     * @throws FeatureExtractionException If feature extraction fails
	 */
	protected UPoint findLesserTrochanter(  boolean measuringLeft, int threshold,
                                            DrawingModel model,
                                            URectangle rectangleOfPossibility,
                                            UPoint userFemoralReference)
        throws FeatureExtractionException {

		UPoint foundTrochanter = null;

        Scaling scalingModel = model.getScaling();

		// Fit a line to the medial cortex below the rectangle, then scan
		// upwards for the first medial cortex point that leaves that line.
		double cm = scalingModel.mmToUsr(10.0);
        double sliceSemiHeight= getSliceSemiHeightU(model);

		// Did user click on a spot?
		if (	(userFemoralReference != null)
			&& (rectangleOfPossibility.contains(userFemoralReference))) {
            
			// A click inside the rectangle is taken as the trochanter with no image search. A
			// click outside it is ignored.
			foundTrochanter = new UPoint( userFemoralReference);
		}

        if (foundTrochanter == null) {

            double  aspectRatioX  = scalingModel.getAspectRatioX();
            double  aspectRatioY  = scalingModel.getAspectRatioY();

            double  left = rectangleOfPossibility.getX();
            double  right = rectangleOfPossibility.getMaxX();
            AbstractFeatureExtractor.ScanDirection dir;
            double startX;

            if (measuringLeft) {
                startX = left;
                dir = AbstractFeatureExtractor.ScanDirection.TO_RIGHT;
            } else {
                startX = right;
                dir = AbstractFeatureExtractor.ScanDirection.TO_LEFT;
            }

            if (right > aspectRatioX) {
                right = aspectRatioX;
            }
            if (left < 0.0) {
                left = 0.0;
            }

            ArrayList<VerticalShaftExtractor> analysedSlices = new ArrayList<VerticalShaftExtractor>();
            // The shaft phase starts 3 cm below the trochanter rectangle and climbs in steps of 3
            // cm / 5 = 0.6 cm, so the sixth slice sits on the rectangle's bottom edge.
            double distSlicePositionY = rectangleOfPossibility.getY() - (TROCHANTER_SEARCH_START_CM * cm);
            double startY = distSlicePositionY;
            double sliceStep = TROCHANTER_SEARCH_START_CM * cm / (TROCHANTER_SEARCH_SHAFT_SLICE_COUNT - 1);

            ULine bestFitMedialCortex = null;
            for ( int sliceN = 0;
                      sliceN < TROCHANTER_SEARCH_SHAFT_SLICE_COUNT;
                      sliceN++) {

                double  top = startY +  sliceSemiHeight;
                double  bot = startY -  sliceSemiHeight;
                if ((top > aspectRatioY) || (bot < 0)) {
                    break;      // Out of range!
                }

                UPoint start = new UPoint( startX, startY);
                startY += sliceStep;


                VerticalShaftExtractor extractor = new VerticalShaftExtractor( model, new URectangle(left, bot, right - left, top - bot), threshold, BLUR_BORDER_PIX, dir, SHAFT_LIMITS);

                boolean succeeded = extractor.extractFeature( VerticalShaftExtractor.SHAFT_FEATURE_ID.MEDIAL_CORTEX, start);

                if (succeeded) {
                    analysedSlices.add( extractor);

                    if (DebugUtils.isSignatureActive(DranoRaDebugControl.FEATURE_EXCTRACTION)) {
                        mDebugSlices.add(extractor);
                    }

                    // A fit is tried once four slices have succeeded, and again after each further
                    // success. The first non-null fit ends this phase. startY already points at
                    // the next slice, so the trochanter phase continues upward from there.
                    if (analysedSlices.size() >= TROCHANTER_SEARCH_MIN_SHAFT_POINT_COUNT) {

                        bestFitMedialCortex = VerticalFeatureExtractor.findBestFit(  analysedSlices,
                                                    VerticalShaftExtractor.SHAFT_FEATURE_ID.MEDIAL_CORTEX,
                                                    TROCHANTER_OUTLIER_THRESHOLD_CM   * cm,
                                                    true);

                        if (bestFitMedialCortex != null) {
                            break;
                        }
                    }
                }
            }

            // Did we find the shaft?
            if (bestFitMedialCortex != null) {

                // Eleven slices cover the rectangle's height in ten steps. Because they start
                // where the shaft phase stopped, they may end above the rectangle; such candidates
                // are rejected at the end.
                sliceStep = rectangleOfPossibility.getHeight() / (TROCHANTER_SEARCH_TROCH_SLICE_COUNT - 1);

                for (   int sliceN = 0;
                        sliceN < TROCHANTER_SEARCH_TROCH_SLICE_COUNT;
                        sliceN++) {

                    // Stop at the image border
                    double top = startY +  sliceSemiHeight;
                    if (top > aspectRatioY) {
                        break;
                    }
                    double bot = startY -  sliceSemiHeight;
                    if (bot < 0.0) {
                        break;
                    }

                    UPoint start = new UPoint( startX, startY);
                    startY += sliceStep;

                    VerticalShaftExtractor extractor = new VerticalShaftExtractor( model, new URectangle(left, bot, right - left, top - bot), threshold, BLUR_BORDER_PIX, dir, SHAFT_LIMITS);

                    boolean succeeded = extractor.extractFeature( VerticalShaftExtractor.SHAFT_FEATURE_ID.MEDIAL_CORTEX, start);

                    if (succeeded) {
                        if (DebugUtils.isSignatureActive(DranoRaDebugControl.FEATURE_EXCTRACTION)) {
                            mDebugSlices.add(extractor);
                        }

                        UPoint  curr     = extractor.getFeatureEdgePoint( VerticalShaftExtractor.SHAFT_FEATURE_ID.MEDIAL_CORTEX, 0);
                        UPoint  closest  = bestFitMedialCortex.closestPoint( curr);
                        double  distance = closest.distance( curr);

                        // Written as a negated less-than so that a NaN distance also counts as
                        // leaving the line. The first cortex point at least 0.2 cm from the fitted
                        // shaft line is taken as the trochanter.
                        if (!(distance < (TROCHANTER_OUTLIER_THRESHOLD_CM * cm))) {
                            foundTrochanter = curr;
                            break;
                        }

                        // The window is re-centred on the edge just found: it starts 1.5 cm on the
                        // scan's starting side of it and is 2 cm wide. With cm = 0.05 and curr.x =
                        // 0.4 on the left, it spans 0.325 to 0.425.
                        if (measuringLeft) {
                            left = curr.x - (1.5 * cm);
                            right = left + (2.0 * cm);
                            startX = left;
                        } else {
                            right = curr.x + (1.5 * cm);
                            left = right - (2.0 * cm);
                            startX = right;
                        }

                        // Drop the oldest slice from the fit, add this one
                        // and re-calculate the line...
                        analysedSlices.remove(0);
                        analysedSlices.add(extractor);
                        // The oldest slice is dropped and the newest added, so the window keeps
                        // the same slice count. The refit uses a zero outlier threshold.
                        bestFitMedialCortex = VerticalFeatureExtractor.findBestFit( analysedSlices, VerticalShaftExtractor.SHAFT_FEATURE_ID.MEDIAL_CORTEX, 0.0, false);
                    }
                }
            } else {
                mErrorMessage = mResBundle.getString( "cantFindCortex");
            }

            if (foundTrochanter == null) {
                mErrorMessage = mResBundle.getString( "cantFindTrochanter");

            } else if (!rectangleOfPossibility.contains( foundTrochanter)) {
                // A departure found outside the rectangle is discarded as well.
                foundTrochanter = null;
                mErrorMessage = mResBundle.getString( "cantFindTrochanter");
            }
        }
		return foundTrochanter;
	}

    /**
     * Make a rectangle of 'possibility' in which to look for the lesser trochanter.
     * The rectangle is in user coordinates. Bigger is better.
     * @param measuringLeft Is left of picture being measured?
     * @param head The estimated femoral head.
     * @param cm The value of 1cm in UCoords.
     * @return The rectangle, or {@code null} if the head is too small.
     */
    protected URectangle makeRectangleOfPossibility(boolean measuringLeft, UCircle head, double cm) {

        URectangle rectangleOfPossibility = null;

        if (head.getRadius() < (cm * MINIMUM_HEAD_RADIUS_CM)) {
            // The message carries the minimum diameter, 2 × 0.8 = 1.6 cm.
            mErrorMessage = mResBundle.getString("HeadTooSmall", I18NString.getI18NString(MINIMUM_HEAD_RADIUS_CM * 2));

        } else {
            double headRadius = head.getRadius();
            UPoint headCenter = head.getCenter();

            // The rectangle spans 1.5 to 3.5 head radii below the centre, and from the medial head
            // border to 1.5 radii lateral of the centre. For example, centre (0.3, 0.7) and r =
            // 0.125 on the left give x 0.175–0.4875 and y 0.2625–0.5125.
            double proximal = headCenter.getY() - (headRadius * TROCHANTER_RECT_PROX_HD);
            double distal =   headCenter.getY() - (headRadius * TROCHANTER_RECT_DIST_HD);
            double medial, lateral;

            if (measuringLeft) {
                medial = headCenter.getX() - headRadius - (cm * TROCHANTER_RECT_MED_HD);
                lateral = headCenter.getX() + (headRadius * TROCHANTER_RECT_LAT_HD);
                rectangleOfPossibility = new URectangle( medial, distal, lateral - medial, proximal - distal);

            } else {
                medial = headCenter.getX() + headRadius + (cm * TROCHANTER_RECT_MED_HD);
                lateral = headCenter.getX() - (headRadius * TROCHANTER_RECT_LAT_HD);
                rectangleOfPossibility = new URectangle( lateral, distal, medial - lateral, proximal - distal);
            }
        }
        return rectangleOfPossibility;
    }

    /**
     * Given a validated trochanter, make an appropriate searching rectangle.
     * @param measuringLeft Is left of picture being measured?
     * @param cm The value of 1cm in UCoords.
     * @param validatedTroch The validated lesser trochanter.
     * @param sliceSemiHeight Half the height of a scan slice, in UCoords.
     * @return The rectangle, or {@code null} if the shaft is too short.
     */
    protected URectangle makeShaftScanRectangle(boolean measuringLeft, double cm, UPoint validatedTroch, double sliceSemiHeight) {

        URectangle shaftScanRect = null;

        // The shaft rectangle starts 4 cm below the trochanter. At least 2 cm of image must remain
        // below that point.
        double proximal= validatedTroch.getY() - (TROCH_TO_PROX_SLICE_CM * cm);

        // Too little image left below the proximal slice.
        if (proximal <= (TROCH_TO_PROX_SLICE_CM * 0.5 * cm)) {
            mErrorMessage = mResBundle.getString( "shaftTooShort");

        } else {
            double  distal;
            // If a full 4 cm span plus slice margin does not fit above the bottom border, the
            // distal edge is clamped to 1.01 slice half-heights, giving a shorter rectangle.
            if (proximal > ((TROCH_TO_PROX_SLICE_CM  * cm) + (sliceSemiHeight * 1.01))) {
                distal= proximal - (PROX_TO_DIST_SLICE_CM  * cm);
            } else {
                distal= sliceSemiHeight * 1.01;
            }

            double  medial, lateral;
            // With the limits passed to SHAFT_LIMITS, the widest shaft is 2.5 + 2 × 1.2 = 4.9 cm.
            // Adding 1 cm gives a 5.9 cm wide rectangle running laterally from the trochanter's x.
            double  maxShaftDiamCm = (SHAFT_LIMITS.MAX_MEDULLA_WIDTH_CM + (2 * SHAFT_LIMITS.MAX_CORTEX_WIDTH_CM));

            if (measuringLeft) {
                medial = validatedTroch.getX();
                lateral = medial + (maxShaftDiamCm * cm) + cm;
                shaftScanRect = new URectangle( medial, distal, lateral - medial, proximal - distal);

            } else {
                medial = validatedTroch.getX();
                lateral = medial - (maxShaftDiamCm * cm) - cm;
                shaftScanRect = new URectangle( lateral, distal, medial - lateral, proximal - distal);
            }
        }
        return shaftScanRect;
    }

    protected UPoint[] makeDefaultMedulla(UCircle      head,
                                          UPoint       trochanter,
                                          boolean      measuringLeft,
                                          double       cm) {

        if (trochanter == null) {
            // With no trochanter, a position two head radii from the head centre is used, offset
            // in the same direction as the 4 cm offsets below.
            trochanter = head.getCenter().polarPoint(Math.PI/2, -head.getRadius() * 2);
        }

        final double TWHALF_PI = (Math.PI/2.0);
        // ref lies 4 cm from the trochanter, like the proximal shaft slice, and midDist lies
        // another 4 cm on, like the distal one. midProx is nudged by a tenth of the head radius,
        // to opposite sides for left and right.
        UPoint ref = trochanter.polarPoint( TWHALF_PI, -(TROCH_TO_PROX_SLICE_CM * cm));

        UPoint midProx = ref.polarPoint(0, (head.getRadius() * (measuringLeft ? 0.1 : -0.1)));
        UPoint midDist = ref.polarPoint(TWHALF_PI, -(TROCH_TO_PROX_SLICE_CM * cm));

        // Keeps the distal points at or above y = 0, the image's bottom edge.
        if (midDist.y < 0) {
            midDist.y = 0;
        }

        UPoint[] points = new UPoint[4];
        // Each end is 2 cm wide, 1 cm either side of its midpoint. The order is medial proximal,
        // lateral proximal, medial distal, lateral distal, as getFeatureEdgePoint expects.
        points[0] = midProx.polarPoint( 0, (measuringLeft ? -cm : cm));
        points[1] = midProx.polarPoint( 0, (measuringLeft ? cm : -cm));
        points[2] = midDist.polarPoint( 0, (measuringLeft ? -cm : cm));
        points[3] = midDist.polarPoint( 0, (measuringLeft ? cm : -cm));

        return points;
    }

    public void drawDiagnostics(Graphics2D g2d, DRectangle displayRect) {

        if (DebugUtils.isSignatureActive(DranoRaDebugControl.FEATURE_EXCTRACTION)) {
            for (Object mDebugSlice : mDebugSlices) {
                VerticalShaftExtractor extractor = (VerticalShaftExtractor) mDebugSlice;
                extractor.drawDiagnostics(g2d, displayRect);
            }
            if (mTrochRectangleOfPossibility != null) {
                g2d.draw(mTrochRectangleOfPossibility);
            }
        }
    }
}
