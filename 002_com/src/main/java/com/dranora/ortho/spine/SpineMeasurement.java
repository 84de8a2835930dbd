package com.dranora.ortho.spine;

import com.dranora.display.api.Scaling;
import com.dranora.env.typelists.BodyAxis;
import com.dranora.env.typelists.MeasurementLaterality;
import com.dranora.env.typelists.VertebraID;
import com.dranora.ortho.bodymodel.BodyPoint;
import com.dranora.ortho.env.lang.I18NString;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.geometry.Geometry;
import com.dranora.ortho.geometry.IdenticalPointsException;
import com.dranora.ortho.geometry.ParallelLinesException;
import com.dranora.ortho.geometry.ULine;
import com.dranora.ortho.geometry.UPoint;
import com.dranora.ortho.series.MeasurementKey;
import com.dranora.ortho.series.Measurements;
import com.dranora.ortho.series.TemplatingView;
import com.dranora.ortho.spine.view.SpineView;
import com.dranora.ortho.spine.view.VertebraPoint;
import com.dranora.ortho.spine.view.VertebraPosition;
import com.dranora.ortho.spine.view.VertebraView;
import com.dranora.ortho.spine.view.VertebraViewProperties;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * Describes a measurement calculated from vertebra positions in a spine view:
 * a Cobb angle, a horizontal distance or a Nash-Moe grade. The measurement key
 * is also used as an identifier in Measurements.
 */

public class SpineMeasurement {
    /**
     * Shared by all instances. Every label key below is resolved through this bundle, so any key
     * used here must exist in it.
     */
    private static final OVResourceBundle mResBundle = OVResourceBundle.getResourceBundle("com.dranora.ortho.spine.ResBundle");

    /**
     * Each type carries a distinct ID key that getType searches for. A new type needs an unused
     * key and must also be added to ALL_TYPES.
     */
    public static final Type COBB = new Type("COBB", 0);
    public static final Type HORIZONTAL_DISTANCE = new Type("HORIZONTAL_DISTANCE", 1);
    public static final Type NASH_MOE = new Type("NASH_MOE", 2);

    /**
     * A list containing all the type values defined in this class.
     */
    private static final List<Type> ALL_TYPES = Arrays.asList(COBB,
            HORIZONTAL_DISTANCE, NASH_MOE);

    // Measurement point IDs
    public static final int SUPERIOR_MIDDLE_POINT = 100;
    /**
     * These point IDs share numbers with the SpineModel orientation constants (101 is also
     * POSTERIOR_ANTERIOR), so an int alone does not say which kind it is.
     * calculateMeasurementPoint accepts only these four.
     */
    public static final int CENTROID_POINT = 101;
    public static final int INFERIOR_MIDDLE_POINT = 110;
    public static final int POSTERIOR_SUPERIOR_POINT = 111;

    /**
     * The I18N keys used to retrieve the appropriate string values from the
     * resource bundle. Grouped by usage.
     *
     * NOTE! They are listed here even if they are not used to keep things
     * organized.
     */
    // Cobb style labels.
    public static final String COBB_MEASUREMENT = "cobb_measurement";
    /**
     * Takes three arguments: the superior and inferior abbreviations, then the resolved name of
     * the measurement's own label key.
     */
    private static final String NAMED_COBB_MEASUREMENT = "named_cobb_measurement";

    /**
     * Candidate label keys for named Cobb measurements. addCobbMeasurment looks the label key up
     * in the bundle, so it must be one of these or another bundle key.
     */
    public static final String PROXIMAL_THORACIC = "proximal_thoracic";
    public static final String MAIN_THORACIC = "main_thoracic";
    public static final String THORACOLUMBAR = "thoracolumbar";

    // Cobb style lateral plane labels.
    public static final String COBB_MEASUREMENT_LAT = "cobb_measurement_lat";
    /**
     * Chosen by the sign of the Cobb angle: a negative angle gives lordosis, and zero or positive
     * gives kyphosis.
     */
    private static final String LORDOSIS = "lordosis";
    private static final String KYPHOSIS = "kyphosis";

    // Balance style labels
    public static final String BALANCE_MEASUREMENT = "balance_measurement";
    /**
     * Plane names returned by getPlaneKey. Lateral views map to sagittal and every other
     * orientation maps to coronal.
     */
    private static final String SAGITTAL = "sagittal";
    private static final String CORONAL = "coronal";

    /** Default translation measurement label */
    public static final String APICAL_TRANSLATION = "apical_translation";

    /** C7 plumb line label */
    private static final String C7PL = "c7pl_label";

    /** Default sacral landmark label */
    private static final String CSVL = "csvl_label";

    /** C7PL to CSVL balance label */
    public static final String C7PL_CSVL_BALANCE = "c7pl_csvl_balance";

    // Balance adjectives
    private static final String COMPENSATION = "compensation";
    /**
     * Compensation is used when the separation rounds to zero in 0.5 mm steps, and decompensation
     * otherwise.
     */
    private static final String DECOMPENSATION = "decompensation";

    /**
     * Parallel to mVertebraIDs: entry i is the point measured on vertebra i. Both arrays are held
     * as given, not copied.
     */
    private int[] mVertebraMeasurementPointIDs;

    /**
     * NaN means there is no default. A NaN computed value falls back to this one, and if it is
     * still NaN the measurement is removed.
     */
    private double mDefaultMeasurementValue;

    private VertebraID[] mVertebraIDs;

    /**
     * Null selects the fallback labels in addHorizontalMeasurment and addCobbMeasurment.
     */
    private String mLabelKey;

    private Type mType;

    private MeasurementKey mMeasurementKey;

    /**
     * Initializes this SpineMeasurement. There is no assigned label for this Measurement.
     *
     * @param measurementKey
     *            the measurement key used to identify this measurement
     * @param vertebraIDs
     *            the vertebra that this measurement will be related to.
     * @param type
     *            the type of Measurement this object represents.
     */
    public SpineMeasurement(MeasurementKey measurementKey, VertebraID[] vertebraIDs, Type type) {
        // These checks run only when the JVM has assertions enabled.
        assert measurementKey != null;
        assert vertebraIDs != null;
        assert type != null;

        mVertebraIDs = vertebraIDs;
        mType = type;
        mMeasurementKey = measurementKey;
        mDefaultMeasurementValue = Double.NaN;

        // By default every vertebra is measured from its centroid.
        mDefaultMeasurementValue = Double.NaN;
        // Holds one point ID per vertebra, so getMeasurementPointID can index by vertebra
        // position.
        mVertebraMeasurementPointIDs = new int[ mVertebraIDs.length ];
        for (int i = 0; i < mVertebraMeasurementPointIDs.length; i++) {
            mVertebraMeasurementPointIDs[i] = CENTROID_POINT;
        }
    }

    /**
     * Initialize the SpineMeasurement that contains all the necessary info needed
     * to build this measurement.
     *
     *
     * @param measurementKey
     *            the measurement key used to identify this measurement
     * @param vertebraIDs
     *            vertebra used to measure.
     * @param type
     *            the type of Measurement this object represents.
     * @param labelKey
     *            the I18N label key of this measurement.
     */
    public SpineMeasurement(MeasurementKey measurementKey, VertebraID[] vertebraIDs, Type type,
                            String labelKey) {
        this(measurementKey, vertebraIDs, type);

        // A named measurement needs a non-blank key. Only setI18NLabelKey can set it back to null.
        assert labelKey != null;
        assert labelKey.trim().length() > 0;
        mLabelKey = labelKey;
    }

    /**
     * Initialize the SpineMeasurement that contains all the necessary info needed
     * to build this measurement.
     *
     *
     * @param measurementKey
     *            the measurement key used to identify this measurement
     * @param vertebraIDs
     *            vertebra used to measure.
     * @param vertebraMeasurePoint
     *            the measurement point IDs, in the same order as the vertebra IDs.
     * @param type
     *            the type of Measurement this object represents.
     * @param labelKey
     *            the I18N label key of this measurement.
     */
    public SpineMeasurement(MeasurementKey measurementKey, VertebraID[] vertebraIDs,
                            int[] vertebraMeasurePoint, Type type,
                            String labelKey) {
        this(measurementKey, vertebraIDs, type, labelKey);

        assert vertebraMeasurePoint != null;
        // Replaces the all-centroid array. It needs at least one entry per vertebra ID, in the
        // same order.
        mVertebraMeasurementPointIDs = vertebraMeasurePoint;
    }

    /**
     * @return the measurement key used to uniquely label this measurement.
     */
    public MeasurementKey getMeasurementKey() {
        return mMeasurementKey;
    }

    /**
     * @return the type of measurement this object is.
     */
    public Type getMeasurementType() {
        return mType;
    }

    /**
     * @return the measurement label key or null if there is none set.
     */
    public String getI18NLabelKey() {
        return mLabelKey;
    }

    /**
     * Sets the default value for this measurement.
     *
     * @param defaultMeasurementValue
     *          the default measurement value for this SpineMeasurement.
     */
    public void setDefaultMeasurementValue(double defaultMeasurementValue) {
        mDefaultMeasurementValue = defaultMeasurementValue;
    }

    /**
     * Sets the i18n labeling key used for this measurement.
     *
     * @param labelKey the key to use
     */
    public void setI18NLabelKey(String labelKey) {
        // Null is allowed and switches the measurement to the fallback label.
        mLabelKey = labelKey;
    }

    /**
     * Sets the vertebra point to use for measuring the distance between
     * vertebra for displaying a distance between 2 neighboring vertebra.
     *
     * @param measurementPointIDs
     *          a list of MeasurementIDs that match the order of the IDs in the
     *          same order as the vertebra IDs.
     */
    public void setMeasurementPointIDs(int[] measurementPointIDs) {
        // Not checked against the vertebra IDs; keep the two arrays the same length and order.
        mVertebraMeasurementPointIDs = measurementPointIDs;
    }

    /**
     * Returns the vertebra used for the measurements associated with this Measurement.
     *
     * @return the vertebra used by this spine measurement.
     */
    public VertebraID[] getVertebraIDs() {
        return mVertebraIDs;
    }

    /**
     * Sets the vertebra used for the measurements associated with this Measurement.
     *
     * @param vertebraIDs
     *          the vertebra to use when calculating this measurement.
     */
    public void setVertebraIDs(VertebraID[] vertebraIDs) {
        // The point IDs are not resized here. Call setMeasurementPointIDs as well when the count
        // or order changes.
        mVertebraIDs = vertebraIDs;
    }

    /**
     * Returns the array of point IDs used by this spine measurement. The IDs match the same
     * order as the Vertebra.
     *
     * @return the list of Measurement point IDs that correspond to the Vertebra IDs.
     */
    protected int[] getMeasurementPointIDs() {
        return mVertebraMeasurementPointIDs;
    }

    /**
     * Returns the Vertebra measurement ID for the specified Vertebra.
     *
     * @return ID of the measurement point for the VertbraID.
     */
    public int getMeasurementPointID(VertebraID vertebraID) {
        // Vertebrae are matched by reference, and with duplicates the first match wins.
        int position = -1;

        for (int i = 0; i < mVertebraIDs.length; i++) {
            if (mVertebraIDs[i] == vertebraID) {
                position = i;
                break;
            }
        }

        // If the vertebra is not part of this measurement, position stays -1 and the index throws
        // ArrayIndexOutOfBoundsException.
        return mVertebraMeasurementPointIDs[position];
    }

    /**
     * Generates an update to the horizontal distance measurement passed.
     *
     * @param spineView
     *            the spine view used to generate the measurements
     * @param horizontalMeasurement
     *            the SpineMeasurement to use to generate the measurement.
     */
    public static void generateMMHorizontalMeasurement(SpineView spineView,
                                                SpineMeasurement horizontalMeasurement) {
        // Index 0 is the zero-axis vertebra and index 1 the measured one, so at least two IDs are
        // required. The result is in millimetres.
        TemplatingView templatingView = spineView.getTemplatingView();
        VertebraID zeroAxisVertebraID = horizontalMeasurement.getVertebraIDs()[0];
        VertebraID measuredVertebraID = horizontalMeasurement.getVertebraIDs()[1];
        VertebraView measuredVertebraView = spineView.getVertebraView(measuredVertebraID);
        VertebraView zeroAxisVertebraView = spineView.getVertebraView(zeroAxisVertebraID);
        double horizontalSeperationMM = Double.NaN;
        Scaling scaling = templatingView.getScaling();

        // Computed only when both vertebrae have views and the calibrated status is 3. Otherwise
        // the separation stays NaN and the default-or-remove path applies.
        if ((measuredVertebraView != null) && (zeroAxisVertebraView != null) &&
                (scaling.getCalibratedStatus() == 3)) {
            int orientation = spineView.getOrientation();
            VertebraPosition measuredVertebraPosition = measuredVertebraView.getVertebraPosition();
            VertebraPosition zeroAxisVertebraPosition = zeroAxisVertebraView.getVertebraPosition();
            int zeroAxisMeasurementPoint = horizontalMeasurement.getMeasurementPointID(zeroAxisVertebraID);
            int measuredMeasrurementPoint = horizontalMeasurement.getMeasurementPointID(measuredVertebraID);
            BodyPoint zeroAxisCenter = calculateMeasurementPoint(zeroAxisMeasurementPoint, zeroAxisVertebraPosition, orientation);
            BodyPoint measuredCentre = calculateMeasurementPoint(measuredMeasrurementPoint, measuredVertebraPosition, orientation);

            if ((measuredCentre != null) && (zeroAxisCenter != null)) {
                UPoint zeroAxisCenterU = spineView.calculateUserPoint(zeroAxisCenter);
                UPoint measuredCenterU = spineView.calculateUserPoint(measuredCentre);
                // Positive when the measured point lies at a smaller user X than the zero axis.
                // For example, a zero axis at x=50 and a measured point at x=42 give 8.
                double uDistance = zeroAxisCenterU.getX() - measuredCenterU.getX();

                // Posterior-anterior and right lateral views flip the sign, so the example above
                // becomes -8.
                if ((orientation == SpineModel.POSTERIOR_ANTERIOR) || (orientation == SpineModel.RIGHT_LATERAL)) {
                    uDistance = -uDistance;
                }

                // Only the X offset is converted; any vertical separation is ignored.
                horizontalSeperationMM = scaling.usrToMm(uDistance);
            }
        }

        // Called even when the value is NaN, so a stale measurement is either replaced by the
        // default or removed.
        addHorizontalMeasurment(templatingView, spineView, measuredVertebraID, zeroAxisVertebraID, horizontalMeasurement, horizontalSeperationMM);
    }

    /**
     * Generates an update to the Nash-Moe grade measurement passed.
     * @param spineView
     *            the spine view used to generate the measurments
     * @param nashMoeMeasurement
     *            the measurement to update.
     */
    public static void generateNashMoeMeasurement(SpineView spineView,
                                                  SpineMeasurement nashMoeMeasurement) {
        // Uses only the first vertebra ID. If that vertebra has no view, any existing measurement
        // is left untouched.
        TemplatingView templatingView = spineView.getTemplatingView();
        VertebraID vid = nashMoeMeasurement.getVertebraIDs()[0];
        VertebraView vv = spineView.getVertebraView(vid);

        if (vv != null) {
            // Assumes the view's properties are VertebraViewProperties; any other type throws
            // ClassCastException.
            VertebraViewProperties vvProps = (VertebraViewProperties) vv.getProperties();
            int gradeValue = vvProps.getNashMoeGrade();
            Measurements measurements = templatingView.getMeasurements();

            // A negative grade removes the measurement, while zero and above are shown.
            if (gradeValue < 0) {
                // Hide this measurement.
                measurements.removeMeasurement(nashMoeMeasurement.getMeasurementKey(),
                        MeasurementLaterality.BILATERAL, templatingView);
            } else {
                I18NString vidI18NName = I18NString.getI18NString(vid.getI18NString());
                String i18NMeasurementName = mResBundle.getString("nash_moe_grade", vidI18NName);
                boolean isCalibratedView = templatingView.getScaling().isUncalibrated();

                measurements.addMeasurement(nashMoeMeasurement.getMeasurementKey(),
                        MeasurementLaterality.BILATERAL, templatingView,
                        i18NMeasurementName, gradeValue,
                        isCalibratedView, 16);
            }
        }

    }

    /**
     * Generates an update to the Cobb Angle measurement passed.
     * @param spineView
     *            the spine view used to generate the measurments
     * @param cobbMeasurement
     *            the measurement to update.
     */
    public static void generateCobbMeasurement(SpineView spineView, SpineMeasurement cobbMeasurement) {
        // Stays NaN until all four endplate points and their crossing are found.
        double cobbAngle = Double.NaN;
        VertebraID superiorVertebra = cobbMeasurement.getVertebraIDs()[0];
        VertebraID inferiorVertebra = cobbMeasurement.getVertebraIDs()[1];
        // Orders the pair so the smaller VertebraID is superior, which makes the input order of
        // the two IDs irrelevant.
        if (superiorVertebra.compareTo(inferiorVertebra) > 0) {
            // Swap them
            VertebraID tmp = superiorVertebra;
            superiorVertebra = inferiorVertebra;
            inferiorVertebra = tmp;
        }
        VertebraView superiorVertebraView = spineView.getVertebraView(superiorVertebra);
        VertebraView inferiorVertebraView = spineView.getVertebraView(inferiorVertebra);
        TemplatingView templatingView = spineView.getTemplatingView();

        if ((superiorVertebraView != null) && (inferiorVertebraView != null)) {
            VertebraPosition superiorVertebraPosition = superiorVertebraView.getVertebraPosition();
            VertebraPosition inferiorVertebraPosition = inferiorVertebraView.getVertebraPosition();
            VertebraPoint superior1 = null;
            VertebraPoint superior2 = null;
            VertebraPoint inferior1 = null;
            VertebraPoint inferior2 = null;
            // Only the sagittal and transverse axes pick points. Any other axis leaves all four
            // null and the angle NaN.
            BodyAxis viewAxis = templatingView.getCurrentXrayBodyAxis();

            // The endplate points of the superior and inferior vertebra, chosen by view axis.
            try {
                if (viewAxis == BodyAxis.SAGITTAL) {
                    superior1 = superiorVertebraPosition.getPoint(103);
                    superior2 = superiorVertebraPosition.getPoint(101);
                    // S1 is measured on the same point IDs as the superior vertebra, while every
                    // other inferior vertebra uses its own pair.
                    if (inferiorVertebra == VertebraID.SACRAL_ONE) {
                        inferior1 = inferiorVertebraPosition.getPoint(103);
                        inferior2 = inferiorVertebraPosition.getPoint(101);
                    } else {
                        inferior1 = inferiorVertebraPosition.getPoint(111);
                        inferior2 = inferiorVertebraPosition.getPoint(109);
                    }
                } else if (viewAxis == BodyAxis.TRANSVERSE) {
                    superior1 = superiorVertebraPosition.getPoint(102);
                    superior2 = superiorVertebraPosition.getPoint(104);
                    if (inferiorVertebra == VertebraID.SACRAL_ONE) {
                        inferior1 = inferiorVertebraPosition.getPoint(102);
                        inferior2 = inferiorVertebraPosition.getPoint(104);
                    } else {
                        inferior1 = inferiorVertebraPosition.getPoint(110);
                        inferior2 = inferiorVertebraPosition.getPoint(112);
                    }
                }
            } catch (UnsupportedKeyException uke) {
                // inferior1/2 or superior 1/2 will be null indicating
                // failure.
            }

            // Also false when getPoint returned null for any of the four.
            if ((superior1 != null) && (superior2 != null) &&
                    (inferior1 != null) && (inferior2 != null)) {

                UPoint top1U = spineView.calculateUserPoint(superior1.getBodyPoint());
                UPoint top2U = spineView.calculateUserPoint(superior2.getBodyPoint());
                UPoint bottom1U = spineView.calculateUserPoint(inferior1.getBodyPoint());
                UPoint bottom2U = spineView.calculateUserPoint(inferior2.getBodyPoint());
                // One line runs through the superior vertebra's points and one through the
                // inferior's; the Cobb angle is the angle between them.
                ULine topOfHigherVertebra = new ULine(top1U, top2U);
                ULine bottomOfLowerVertebra = new ULine(bottom1U, bottom2U);

                try {
                    // Parallel lines have no crossing, so the angle is set to 0 directly instead
                    // of calling crossing.
                    if (topOfHigherVertebra.isParallelTo(bottomOfLowerVertebra)) {
                        cobbAngle = 0;
                    } else {
                        UPoint cross = topOfHigherVertebra.crossing(bottomOfLowerVertebra);

                        // Signed clockwise angle between the two endplate lines at their crossing;
                        // the sign is then adjusted to the view orientation.
                        double radianCobbAngle = Geometry.clockwiseAngle(top1U, cross, bottom1U);
                        int spineOrientation = SpineUtils.convertOrientation(templatingView.getCurrentXrayView());

                        // Anterior-posterior and posterior-anterior views report only the
                        // magnitude, and right lateral negates. Left lateral and any other
                        // orientation keep the clockwise sign, which addCobbMeasurment reads as
                        // lordosis when negative.
                        switch (spineOrientation) {
                            case SpineModel.ANTERIOR_POSTERIOR:
                            case SpineModel.POSTERIOR_ANTERIOR:
                                radianCobbAngle = Math.abs(radianCobbAngle);

                                break;
                            case SpineModel.RIGHT_LATERAL:
                                radianCobbAngle = -radianCobbAngle;
                                break;
                            default:
                                break;
                        }

                        // For example, -0.5236 rad on a right lateral view is negated to 0.5236
                        // rad, which is 30.0 degrees.
                        cobbAngle = Math.toDegrees(radianCobbAngle);
                    }
                } catch (ParallelLinesException ple) {
                    // The angle stays undefined.
                } catch (IdenticalPointsException ipe) {
                    // The angle stays undefined.
                }
            }
        }

        // Always called, so a NaN angle removes the measurement unless a default value is set.
        addCobbMeasurment(templatingView, spineView, superiorVertebra, inferiorVertebra, cobbMeasurement, cobbAngle);
    }

    /**
     * Gets the appropriate i18n key for internationalization to the plane being used.
     * @param orientation
     *          the view orientation
     * @return the appropriate i18nkey based on the view orientation passed.
     */
    private static String getPlaneKey(int orientation) {
        String orientationPlaneKey;

        // Orientations not listed, including cranial-caudal and caudal-cranial, fall through the
        // default label to coronal.
        switch (orientation) {
            default:
            case SpineModel.POSTERIOR_ANTERIOR:
            case SpineModel.ANTERIOR_POSTERIOR:
                orientationPlaneKey = CORONAL;
                break;
            case SpineModel.LEFT_LATERAL:
            case SpineModel.RIGHT_LATERAL:
                orientationPlaneKey = SAGITTAL;
                break;
        }

        return orientationPlaneKey;
    }

    /**
     * Returns the measurement point in the appropriate orientation.
     *
     * @param measurementPointID
     *          the measurement point ID to use in calculations
     * @param position
     *          the vertebra position being used in the calculations.
     * @param orientation
     *          the view orientation being used in the calculations.
     * @return the BodyPoint to use as part of the measurement.
     */
    private static BodyPoint calculateMeasurementPoint(int measurementPointID,
                                                       VertebraPosition position,
                                                       int orientation) throws IllegalStateException {
        BodyPoint point;

        // Any ID other than the four point constants throws IllegalStateException, and the callers
        // here do not catch it.
        switch (measurementPointID) {
            default:
                throw new IllegalStateException("Invalid SpineMeasurement measurement point ID of: " + measurementPointID);
            case INFERIOR_MIDDLE_POINT: {
                // Group 1 of the orientation's point IDs gives the two inferior edge points, and
                // the result is their midpoint.
                int[] edgePoints = SpineUtils.getPointIDsByOrientation(orientation, 1);
                BodyPoint bp0 = position.getPoint(edgePoints[0]).getBodyPoint();
                BodyPoint bp1 = position.getPoint(edgePoints[1]).getBodyPoint();

                point = bp0.midPoint(bp1);
            }

            break;
            case SUPERIOR_MIDDLE_POINT: {
                // Group 2 gives the two superior edge points, and the result is their midpoint.
                int[] edgePoints = SpineUtils.getPointIDsByOrientation(orientation, 2);
                BodyPoint bp0 = position.getPoint(edgePoints[0]).getBodyPoint();
                BodyPoint bp1 = position.getPoint(edgePoints[1]).getBodyPoint();

                point = bp0.midPoint(bp1);
            }

            break;
            case POSTERIOR_SUPERIOR_POINT:
                point = position.getPoint(SpineModel.CRANIAL_CAUDAL).getBodyPoint();
                break;
            case CENTROID_POINT:
                // The centroid depends on orientation, so the same vertebra can yield a different
                // point in each view.
                point = position.calculateCentroidPoint(orientation).createMatchingBodyPoint();
                break;
        }

        return point;
    }

    /**
     * Adds the horizontal distance between the two vertebra to the MeasurementView
     *
     * @param templatingView
     *            the templating view to retrieve the measurement items from.
     * @param spineView
     *            the spine view used to obtain the necessary details
     * @param measuredVertebra
     *            the vertebra whose distance from the zero axis is measured
     * @param zeroAxisVertebra
     *            the zeroAxisVertebra in the pair of vertebra calculated.
     * @param horizontalMeasurement
     *            the Measurement object to use in updating the horizontal measurement.
     * @param horizontalSeperationMM
     *            the horizontalSeperationMM to display for this vertebra measurement.
     */
    private static void addHorizontalMeasurment(TemplatingView templatingView,
                                                SpineView spineView,
                                                VertebraID measuredVertebra, VertebraID zeroAxisVertebra,
                                                SpineMeasurement horizontalMeasurement,
                                                double horizontalSeperationMM) {
        Measurements m = templatingView.getMeasurements();

        // A NaN value first falls back to the measurement's default value.
        if (Double.isNaN(horizontalSeperationMM)) {
            horizontalSeperationMM = horizontalMeasurement.mDefaultMeasurementValue;
        }

        if (Double.isNaN(horizontalSeperationMM)) {
            // Remove this measurement if it exists since we don't have a valid distance.
            m.removeMeasurement(horizontalMeasurement.getMeasurementKey(),
                    MeasurementLaterality.BILATERAL, templatingView);
        } else {
            // Add the valid found distance measurement.
            int orientation = spineView.getOrientation();
            boolean isCalibratedView = templatingView.getScaling().isUncalibrated();
            String measurementI18NKey = horizontalMeasurement.getI18NLabelKey();
            I18NString[] vertebraIDs;

            // The full label needs both a recognised orientation and a label key; otherwise a
            // two-argument label is built.
            if (SpineUtils.isValidSpineOrientation(orientation) && (measurementI18NKey != null)) {
                // round to the nearest 0.5
                double rounded = Math.rint(horizontalSeperationMM * 2) / 2;

                String balanceTypeKey = (Geometry.closeToZero(rounded)) ? COMPENSATION : DECOMPENSATION;

                vertebraIDs = new I18NString[4];

                // Apical translations name the zero axis by its reference line
                boolean isApical = measurementI18NKey.equalsIgnoreCase(APICAL_TRANSLATION);
                I18NString zeroAxisName;

                // Apical translations from S1 or C7 name the zero axis by its reference-line
                // label. Any other vertebra or label key uses the vertebra name, and the key
                // comparison ignores case.
                if (isApical && (zeroAxisVertebra == VertebraID.SACRAL_ONE)) {
                    zeroAxisName = I18NString.getI18NString(mResBundle.getString(CSVL));
                } else if (isApical && (zeroAxisVertebra == VertebraID.CERVICAL_SEVEN)) {
                    zeroAxisName = I18NString.getI18NString(mResBundle.getString(C7PL));
                } else {
                    zeroAxisName = I18NString.getI18NString(zeroAxisVertebra.getI18NString());
                }

                // Arguments in the order the label expects: measured vertebra, zero-axis name,
                // plane, then balance word.
                vertebraIDs[0] = I18NString.getI18NString(measuredVertebra.getI18NString());
                vertebraIDs[1] = zeroAxisName;
                vertebraIDs[2] = I18NString.getI18NString(mResBundle.getString(getPlaneKey(orientation)));
                vertebraIDs[3] = I18NString.getI18NString(mResBundle.getString(balanceTypeKey));
            } else {
                // With no label key the generic balance label is used. With a key but an
                // unrecognised orientation, the key is kept and given only the two vertebra names.
                if (measurementI18NKey == null) {
                    // Fall back measurement label
                    measurementI18NKey = BALANCE_MEASUREMENT;
                    vertebraIDs = new I18NString[2];
                    vertebraIDs[0] = I18NString.getI18NString(measuredVertebra.getI18NString());
                    vertebraIDs[1] = I18NString.getI18NString(zeroAxisVertebra.getI18NString());
                } else {
                    measurementI18NKey = horizontalMeasurement.getI18NLabelKey();
                    vertebraIDs = new I18NString[2];
                    vertebraIDs[0] = I18NString.getI18NString(measuredVertebra.getI18NString());
                    vertebraIDs[1] = I18NString.getI18NString(zeroAxisVertebra.getI18NString());
                }
            }

            // The argument count must match the placeholders of the chosen key.
            String text = mResBundle.getString(measurementI18NKey, vertebraIDs);

            m.addMeasurement(horizontalMeasurement.getMeasurementKey(),
                    MeasurementLaterality.BILATERAL,
                    templatingView, text, horizontalSeperationMM, isCalibratedView,
                    1);
        }
    }

    /**
     * Adds a Cobb style Spine Measurement to the MeasurementView
     *
     * @param templatingView
     *            the templating view to retrieve the measurement items from.
     * @param spineView
     *          spineView used to calculate this measurement
     * @param superiorVertebra
     *          superior vertebra of the two vertebra used in measuring the cobb angle
     * @param inferiorVertebra
     *          inferior vertebra of the two vertebra used in measuring the cobb angle
     * @param cobbMeasurement
     *            the cobb measurement to use to calculate the cobb angle
     * @param cobbAngle
     *            the cobbAngle to display. On lateral views negative values are labelled lordosis and other values kyphosis
     */
    private static void addCobbMeasurment(TemplatingView templatingView,
                                          SpineView spineView, VertebraID superiorVertebra,
                                          VertebraID inferiorVertebra, SpineMeasurement cobbMeasurement,
                                          double cobbAngle) {
        Measurements m = templatingView.getMeasurements();

        if (Double.isNaN(cobbAngle)) {
            // See if the default angle is present.
            cobbAngle = cobbMeasurement.mDefaultMeasurementValue;
        }

        if (Double.isNaN(cobbAngle)) {
            // Remove this measurement if it exists since we don't have a valid angle.
            m.removeMeasurement(cobbMeasurement.getMeasurementKey(),
                    MeasurementLaterality.BILATERAL, templatingView);
        } else {
            boolean isCalibratedView = templatingView.getScaling().isUncalibrated();
            int orientation = spineView.getOrientation();
            String measurementI18NKey;
            I18NString[] vertebraIDs;

            // A label key makes this a named Cobb measurement. The key is resolved through the
            // bundle and passed as the third argument.
            if (cobbMeasurement.getI18NLabelKey() != null) {
                measurementI18NKey = NAMED_COBB_MEASUREMENT;

                String name = cobbMeasurement.getI18NLabelKey();

                vertebraIDs = new I18NString[3];
                vertebraIDs[0] = I18NString.getI18NString(superiorVertebra.toAbbreviationString());
                vertebraIDs[1] = I18NString.getI18NString(inferiorVertebra.toAbbreviationString());
                vertebraIDs[2] = I18NString.getI18NString(mResBundle.getString(name));
            } else {
                // Lordosis and kyphosis wording applies only when the view's body axis is
                // transverse.
                BodyAxis ax = BodyAxis.getBodyAxis(templatingView.getCurrentXrayView());

                if (BodyAxis.TRANSVERSE == ax) {
                    measurementI18NKey = COBB_MEASUREMENT_LAT;

                    String angleType = (cobbAngle < 0) ? LORDOSIS : KYPHOSIS;

                    vertebraIDs = new I18NString[4];
                    vertebraIDs[0] = I18NString.getI18NString(superiorVertebra.toAbbreviationString());
                    vertebraIDs[1] = I18NString.getI18NString(inferiorVertebra.toAbbreviationString());
                    vertebraIDs[2] = I18NString.getI18NString(mResBundle.getString(angleType));
                    vertebraIDs[3] = I18NString.getI18NString(mResBundle.getString(getPlaneKey(orientation)));
                } else {
                    // Fall back measurement label
                    measurementI18NKey = COBB_MEASUREMENT;
                    // Uses the same four-argument layout as the lateral label, but without an
                    // angle-type word.
                    vertebraIDs = new I18NString[4];
                    vertebraIDs[0] = I18NString.getI18NString(superiorVertebra.toAbbreviationString());
                    vertebraIDs[1] = I18NString.getI18NString(inferiorVertebra.toAbbreviationString());
                    vertebraIDs[2] = I18NString.getI18NString("");
                    vertebraIDs[3] = I18NString.getI18NString(mResBundle.getString(getPlaneKey(orientation)));
                }
            }

            String text = mResBundle.getString(measurementI18NKey, vertebraIDs);

            m.addMeasurement(cobbMeasurement.getMeasurementKey(),
                    MeasurementLaterality.BILATERAL,
                    templatingView, text, cobbAngle, isCalibratedView,
                    3);
        }
    }

    /**
     * A fixed set of instances created only in this class through the private constructor, so
     * types can be compared by reference.
     */
    public static class Type {
        private int mIDKey;
        private String mName;

        private Type(String name, int idKey) {
            mName = name;
            mIDKey = idKey;
        }

        /**
         * Lets getType map a stored int back to its Type.
         */
        protected int getIDKey() {
            return mIDKey;
        }
    }

    /**
     * Searches ALL_TYPES linearly and stops at the first match. Returns null for an unknown key.
     */
    protected static Type getType(int idKey) {
        Type type = null;

        for (Iterator<Type> iterator = ALL_TYPES.iterator(); iterator.hasNext() && (type == null); ) {
            Type t = iterator.next();

            if (t.getIDKey() == idKey) {
                type = t;
            }
        }

        return type;
    }
}
