/*
 * Defines which body side a procedure applies to: left, right, or central for both sides. Each
 * constant carries an int code (NOT_SET 0, LEFT 3, RIGHT 4, CENTRAL 5). Static lookups turn a
 * string, an int code or a MeasurementLaterality back into a constant. flip swaps the two sides,
 * and matches compares a side against a MeasurementLaterality.
 */
package com.dranora.env.typelists;

import com.dranora.ortho.env.lang.OVResourceBundle;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * This class defines whether an operation/procedure applies to the right or left side of the body or it does apply
 * to both side as in bilateral arthroplasty.
 */
public class ProcedureLaterality extends Typelist {

    /**
     * Declared before the constants because the constructor passes it to the superclass and static
     * fields initialize in textual order.
     */
    private static final OVResourceBundle RESBUNDLE = OVResourceBundle
            .getResourceBundle("com.dranora.env.typelists.ProcedureLateralityResBundle");
    /**
     * Code 0 is not checked by the int lookup, so both 0 and any other unknown code fall through
     * to NOT_SET.
     */
    public static final ProcedureLaterality NOT_SET = new ProcedureLaterality("notset", "", "", 0);
    public static final ProcedureLaterality LEFT = new ProcedureLaterality("left",
            "left_prolat_Tooltip", "left_Abbreviation", 3);
    public static final ProcedureLaterality RIGHT = new ProcedureLaterality("right",
            "right_prolat_Tooltip", "right_Abbreviation", 4);
    public static final ProcedureLaterality CENTRAL = new ProcedureLaterality("central",
            "central_prolat_Tooltip", "central_Abbreviation", 5);
    private int mIntValue;

    /**
     * Must follow the constants it lists, or it would hold nulls. NOT_SET is excluded from the
     * valid sides.
     */
    private static final List<ProcedureLaterality> mSideTypes = Collections.unmodifiableList(Arrays
            .asList(new ProcedureLaterality[] { LEFT, RIGHT, CENTRAL}));

    private ProcedureLaterality(String key, String detailKey, String abbrKey, int intValue) {
        super(key, detailKey, abbrKey, RESBUNDLE);
        this.mIntValue = intValue;
    }

    public static List<ProcedureLaterality> getAllValid() {
        return mSideTypes;
    }

    /**
     * Only LEFT and RIGHT are swapped. CENTRAL, NOT_SET or null are returned unchanged, so
     * flip(CENTRAL) is CENTRAL.
     */
    public static ProcedureLaterality flip(ProcedureLaterality procedureLaterality) {
        ProcedureLaterality flip = procedureLaterality;
        if (procedureLaterality == LEFT) {
            flip = RIGHT;
        } else if (procedureLaterality == RIGHT) {
            flip = LEFT;
        }
        return flip;
    }

    /**
     * Comparison ignores case against both the localized string and the key. For example, "LEFT"
     * and "left" both give LEFT. A null or unmatched input yields NOT_SET, and the sides are tried
     * in the order LEFT, RIGHT, CENTRAL.
     */
    public static ProcedureLaterality getProcedureLaterality(String i18NID) {
        ProcedureLaterality pro = NOT_SET;
        if (i18NID != null) {
            if ((i18NID.compareToIgnoreCase(LEFT.getI18NString()) == 0)
                    || (i18NID.compareToIgnoreCase(LEFT.getKey()) == 0)) {
                pro = LEFT;
            } else if ((i18NID.compareToIgnoreCase(RIGHT.getI18NString()) == 0)
                    || (i18NID.compareToIgnoreCase(RIGHT.getKey()) == 0)) {
                pro = RIGHT;
            } else if ((i18NID.compareToIgnoreCase(CENTRAL.getI18NString()) == 0)
                    || (i18NID.compareToIgnoreCase(CENTRAL.getKey()) == 0)) {
                pro = CENTRAL;
            }
        }
        return pro;
    }

    public static ProcedureLaterality getProcedureLaterality(int intValue) {
        ProcedureLaterality pro = NOT_SET;
        // Example: 4 equals RIGHT.getInt(), so RIGHT is returned, while 1 matches no branch and
        // yields NOT_SET.
        if (intValue == LEFT.getInt()) {
            pro = LEFT;
        } else if (intValue == RIGHT.getInt()) {
            pro = RIGHT;
        } else if (intValue == CENTRAL.getInt()) {
            pro = CENTRAL;
        }
        return pro;
    }

    /**
     * @param side
     * @return corresponding ProcedureLaterality
     */
    public static ProcedureLaterality getProcedureLaterality(MeasurementLaterality side) {
        ProcedureLaterality lat = NOT_SET;
        if (side == MeasurementLaterality.LEFT) {
            lat = LEFT;
        } else if (side == MeasurementLaterality.RIGHT) {
            lat = RIGHT;
        } else if (side == MeasurementLaterality.BILATERAL) {
            // A bilateral measurement maps to CENTRAL; any other value, including null, leaves
            // NOT_SET.
            lat = CENTRAL;
        }
        return lat;
    }

    public int getInt() {
        return mIntValue;
    }

    /**
     * Compares a MeasurementLaterality with this ProcedureLaterality.
     * 
     * @param measurementLaterality
     *            the MeasurementLaterality to compare with
     * @return true when both are left or both are right
     */
    public boolean matches(MeasurementLaterality measurementLaterality) {
        // Only LEFT with LEFT and RIGHT with RIGHT match. CENTRAL never matches, not even a
        // BILATERAL measurement.
        boolean match = false;
        if ((measurementLaterality == MeasurementLaterality.LEFT) && (this == LEFT)) {
            match = true;
        } else if ((measurementLaterality == MeasurementLaterality.RIGHT) && (this == RIGHT)) {
            match = true;
        }
        return match;
    }
}
