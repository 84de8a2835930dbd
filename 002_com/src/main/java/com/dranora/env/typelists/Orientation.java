package com.dranora.env.typelists;

import com.dranora.ortho.env.lang.OVResourceBundle;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Represents the directional orientation of a user-selected Point relative to the body. The angle
 * values follow the caudal angle convention with anterior being at 0 degrees, left at 90 degrees,
 * posterior at 180 degrees and right at 270 degrees. Cranial and caudal have no angle.
 */
public class Orientation extends Typelist {
    /**
     * Must stay above the constants. Their constructor passes RESBUNDLE to super, and static
     * fields initialize in textual order, so declaring it later would hand them null.
     */
    private static final OVResourceBundle RESBUNDLE = OVResourceBundle
            .getResourceBundle("com.dranora.env.typelists.OrientationResBundle");
    /**
     * A NaN angle makes rotate and findClosest treat this like CRANIAL and CAUDAL, which have no
     * place on the circle.
     */
    public static final Orientation NOT_SET = new Orientation("notset", "", "", Double.NaN);
    public static final Orientation ANTERIOR = new Orientation("anterior",
            "anterior_O_Tooltip", "anterior_Abbreviation", 0);
    public static final Orientation POSTERIOR = new Orientation("posterior",
            "posterior_O_Tooltip", "posterior_Abbreviation", 180);
    public static final Orientation CRANIAL = new Orientation("cranial",
            "cranial_O_Tooltip", "cranial_Abbreviation", Double.NaN);
    public static final Orientation CAUDAL = new Orientation("caudal", "caudal_O_Tooltip",
            "caudal_Abbreviation", Double.NaN);
    public static final Orientation LEFT = new Orientation("left", "left_O_Tooltip",
            "left_Abbreviation", 90);
    public static final Orientation RIGHT = new Orientation("right", "right_O_Tooltip",
            "right_Abbreviation", 270);

    /**
     * This is the lookup set for getOrientation(String). It holds CRANIAL and CAUDAL but not
     * NOT_SET, which is only ever the fallback.
     */
    public static final Orientation[] ALL_TYPES = { ANTERIOR, LEFT, CRANIAL, POSTERIOR,
            RIGHT, CAUDAL};

    /**
     * Holds only orientations with a real angle. findClosest searches these, so it never returns
     * CRANIAL or CAUDAL, and their order decides ties.
     */
    public static final Orientation[] ALL_VALID = { ANTERIOR, LEFT,
            POSTERIOR, RIGHT};

    /**
     * The name spells the order of the array: left, right, posterior, anterior.
     */
    public static final OrientationComparator LRPA = new OrientationComparator(
            new Orientation[] { LEFT, RIGHT, POSTERIOR, ANTERIOR });

    public static final OrientationComparator RLPA = new OrientationComparator(
            new Orientation[] { RIGHT, LEFT, POSTERIOR, ANTERIOR });

    public static final OrientationComparator LRAP = new OrientationComparator(
            new Orientation[] { LEFT, RIGHT, ANTERIOR, POSTERIOR });

    public static final OrientationComparator RLAP = new OrientationComparator(
            new Orientation[] { RIGHT, LEFT, ANTERIOR, POSTERIOR });

    public static final OrientationComparator PARL = new OrientationComparator(
            new Orientation[] { POSTERIOR, ANTERIOR, RIGHT, LEFT });

    public static final OrientationComparator PALR = new OrientationComparator(
            new Orientation[] { POSTERIOR, ANTERIOR, LEFT, RIGHT });

    private static final List<Orientation> mAllViewTypes = Collections.unmodifiableList(Arrays
            .asList(ALL_TYPES));

    private static final List<Orientation> mViewTypes = Collections.unmodifiableList(Arrays
            .asList(ALL_VALID));

    /** Angle in the caudal angle convention; NaN for orientations without an angle. */
    private double mCaudalAngle;

    /**
     * The same array is returned on every call, so a caller writing into it changes it for all
     * callers.
     */
    private transient Orientation[] mSingletonOrientation;

    private Orientation(String key, String tooltipKey, String abbrKey, double caudalAngle) {
        super(key, tooltipKey, abbrKey, RESBUNDLE);
        this.mCaudalAngle = caudalAngle;
        this.mSingletonOrientation = new Orientation[] { this };
    }

    public final Orientation[] getSingletonArray() {
        return mSingletonOrientation;
    }

    /**
     * Left and right depend on the operated side: LEFT on a LEFT procedure is LATERAL, and on a
     * RIGHT one MEDIAL. With CENTRAL or NOT_SET laterality, LEFT and RIGHT give NOT_SET, as do
     * CRANIAL and CAUDAL.
     */
    public LimbRelativeDirection getRelativeDirection(ProcedureLaterality procedureLaterality) {
        LimbRelativeDirection direction;
        if ((this == LEFT && procedureLaterality == ProcedureLaterality.LEFT)
                || (this == RIGHT && procedureLaterality == ProcedureLaterality.RIGHT))
        {
            direction = LimbRelativeDirection.LATERAL;
        } else if ((this == LEFT && procedureLaterality == ProcedureLaterality.RIGHT)
                || (this == RIGHT && procedureLaterality == ProcedureLaterality.LEFT))
        {
            direction = LimbRelativeDirection.MEDIAL;
        } else if (this == ANTERIOR) {
            direction = LimbRelativeDirection.ANTERIOR;
        } else if (this == POSTERIOR) {
            direction = LimbRelativeDirection.POSTERIOR;
        } else {
            direction = LimbRelativeDirection.NOT_SET;
        }
        return direction;
    }

    /**
     * Rotate the original Orientation by the given angle according to the caudal angle convention. 
     * @param rotateAngle
     * @return A new Orientation representing the original Orientation rotated by rotateAngle. 
     */
    public Orientation rotate(double rotateAngle) {
        // Example: LEFT (90) rotated by 180 gives 270, RIGHT. On CRANIAL or CAUDAL the sum is NaN
        // and the result is NOT_SET.
        return findClosest(mCaudalAngle + rotateAngle);
    }
    
    public Orientation rotate(Orientation rotateOrientation) {
        // Adds the other orientation's angle, so rotating by POSTERIOR is a 180 degree turn. A NaN
        // angle on either side yields NOT_SET.
        return findClosest(mCaudalAngle + rotateOrientation.mCaudalAngle);
    }
    
    public Orientation counterRotate(Orientation rotateOrientation) {
        // Example: ANTERIOR counter-rotated by LEFT gives -90, normalized to 270, RIGHT.
        return findClosest(mCaudalAngle - rotateOrientation.mCaudalAngle);
    }

    public double getCaudalAngle() {
        return mCaudalAngle;
    }

    public static List<Orientation> getOrientations() {
        return mViewTypes;
    }

    /**
     * Finds and returns the Orientation with the angle closest to caudalAngle.
     * 
     * @param caudalAngle
     *            The angle to match.
     * @return The Orientation with the angle closest to the angle parameter.
     */
    public static final Orientation findClosest(double caudalAngle) {
        // Simplify the angle so we don't have to deal with "double rotations" (ie. > 360 or < -360)
        caudalAngle %= -360;
        // Java's % keeps the sign of the dividend, so the line above leaves a value in (-360, 360)
        // whatever the divisor's sign. This shift maps it to [0, 360). Example: -450 becomes -90,
        // then 270.
        if (caudalAngle < 0) {
            caudalAngle += 360;
        }

        double min = Double.MAX_VALUE;
        // Remains the result when every difference is NaN, as for NaN or infinite input.
        Orientation closest = NOT_SET;

        // Strict less-than keeps the first of equal distances in ALL_VALID order. Both 45 and 315
        // are 45 degrees from two neighbours, and both give ANTERIOR.
        for (Orientation curr : mViewTypes) {
            double currAng = curr.getCaudalAngle();
            if (!Double.isNaN(currAng)) {
                double diff = Math.abs(caudalAngle - currAng);
                // Measure the distance around the circle
                diff = Math.min(diff, 360 - diff);

                if (diff < min) {
                    min = diff;
                    closest = curr;
                }
            }
        }

        assert (closest != null);
        return closest;
    }

    /**
     * A utility method to flip the given Orientation around the given Axis/plane. Currently only
     * works with Sagittal and Transverse Axes.
     * 
     * @param orientation
     *            The Orientation to flip
     * @param axis
     *            The plane/axis by which to flip
     * @return The Orientation derived from flipping around the given Axis
     */
    public static Orientation flipInPlane(Orientation orientation, BodyAxis axis) {
        // SAGITTAL mirrors left and right: LEFT 90 becomes -90, that is 270, RIGHT. ANTERIOR and
        // POSTERIOR are unchanged.
        if (axis == BodyAxis.SAGITTAL) {
            return findClosest(-orientation.mCaudalAngle);
        } else if (axis == BodyAxis.TRANSVERSE) {
            // TRANSVERSE swaps front and back: ANTERIOR 0 becomes 180, POSTERIOR, while LEFT 90
            // stays 90. On either axis CRANIAL and CAUDAL give NOT_SET.
            return findClosest(180 - orientation.mCaudalAngle);
        } else {
            throw new UnsupportedOperationException(
                    "Unable to flip Orientations across this BodyAxis: " + axis);
        }
    }

    /**
     * Exact, case-sensitive match on the localized string or the key. The first hit in ALL_TYPES
     * wins, and no match or a null id gives NOT_SET.
     */
    public static Orientation getOrientation(String id) {
        for (Orientation curr : mAllViewTypes) {
            if (curr.getI18NString().equals(id)
                    || curr.getKey().equals(id)) {
                return curr;
            }
        }
        return NOT_SET;
    }

    /**
     * Finds the target object's Orientation as represented by another object's view (eg. if the
     * other object is left of the target object on the screen, then the target object's
     * Orientation is "RIGHT"). ImageLaterality is used to differentiate between left and right.
     * For bilaterality, ProcedureLaterality is used to determine which side is meant.
     * 
     * @param otherView
     *            The XrayView of the other object
     * @param otherSide
     *            The ImageLaterality of the other object
     * @param procedureLaterality
     *            The ProcedureLaterality of the object
     * @return The Orientation of the target object
     */
    public static Orientation getOrientation(XrayView otherView, ImageLaterality otherSide,
            ProcedureLaterality procedureLaterality) {
        Orientation or = null;
        // AP and PA ignore both lateralities. ML and LM mirror each other: a LEFT ML view makes
        // the target RIGHT, while a LEFT LM view makes it LEFT.
        if (otherView == XrayView.AP) {
            or = ANTERIOR;
        } else if (otherView == XrayView.ML) {
            if (otherSide == ImageLaterality.LEFT) {
                or = RIGHT;
            } else if (otherSide == ImageLaterality.RIGHT) {
                or = LEFT;
            } else if (otherSide == ImageLaterality.BILATERAL) {
                // ProcedureLaterality is read only for a BILATERAL image, and CENTRAL or NOT_SET
                // there throws.
                if (procedureLaterality == ProcedureLaterality.LEFT) {
                    or = RIGHT;
                } else if (procedureLaterality == ProcedureLaterality.RIGHT) {
                    or = LEFT;
                } else {
                    throw new IllegalStateException("Unsupported ProcedureLaterality: "
                            + procedureLaterality);
                }
            } else {
                throw new IllegalStateException("Unsupported ImageLaterality: " + otherSide);
            }
        } else if (otherView == XrayView.PA) {
            or = POSTERIOR;
        } else if (otherView == XrayView.LM) {
            if (otherSide == ImageLaterality.LEFT) {
                or = LEFT;
            } else if (otherSide == ImageLaterality.RIGHT) {
                or = RIGHT;
            } else if (otherSide == ImageLaterality.BILATERAL) {
                if (procedureLaterality == ProcedureLaterality.LEFT) {
                    or = LEFT;
                } else if (procedureLaterality == ProcedureLaterality.RIGHT) {
                    or = RIGHT;
                } else {
                    throw new IllegalStateException("Unsupported ProcedureLaterality: "
                            + procedureLaterality);
                }
            } else {
                throw new IllegalStateException("Unsupported ImageLaterality: " + otherSide);
            }
        } else if (otherView == XrayView.LL) {
            or = LEFT;
        } else if (otherView == XrayView.RL) {
            or = RIGHT;
        } else {
            throw new IllegalStateException("Unsupported XrayView: " + otherView);
        }
        // Never null here, since every branch either assigns or throws.
        return or;
    }

    public static class OrientationComparator extends TypelistComparator<Orientation> {
        protected OrientationComparator(Orientation[] order) {
            super(order);
        }
    }
}
