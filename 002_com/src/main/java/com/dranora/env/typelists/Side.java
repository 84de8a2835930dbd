/*
 * Maps inputs onto LEFT or RIGHT with NOT_SET as the fallback, each side carrying an integer (3,
 * 4, and 0 for NOT_SET) that getInt and getSide(int) convert in both directions. The getSide
 * overloads derive the side from procedure laterality, x-ray view and body laterality, from view
 * and measurement laterality, or from a name, and give NOT_SET rather than null for input they
 * cannot place. getIterator walks only LEFT and RIGHT, and flip swaps them.
 */
package com.dranora.env.typelists;

import com.dranora.ortho.env.lang.OVResourceBundle;

import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class Side extends Typelist {
    private static final OVResourceBundle RESBUNDLE = OVResourceBundle.getResourceBundle("com.dranora.env.typelists.SideResBundle");

    /**
     * Empty tooltip and abbreviation keys make Typelist return an empty string for those texts.
     */
    public static final Side NOT_SET = new Side("notset", "", "", 0);
    public static final Side LEFT = new Side("left", "left_side_Tooltip", "left_Abbreviation", 3);
    public static final Side RIGHT = new Side("right", "right_side_Tooltip", "right_Abbreviation", 4);

    private static final List mSideTypes =
            Collections.unmodifiableList(Arrays.asList(new Side[]{LEFT, RIGHT}));

    private int mIntValue;

    private Side(String name, String tooltipName, String abbreviationName, int intValue) {
        super(name, tooltipName, abbreviationName, RESBUNDLE);
        mIntValue = intValue;
    }

    public static Iterator getIterator() {
        return mSideTypes.iterator();
    }

    /**
     * First works out which limb is meant: LEFT with IPSILATERAL, or RIGHT with any other body
     * laterality, takes the first branch, where PA, LM and LL views give RIGHT and every other
     * view, null included, gives LEFT; the mirrored branch uses PA, LM and RL to give LEFT. For
     * example RIGHT, PA, IPSILATERAL returns LEFT. A procedure laterality other than LEFT or RIGHT
     * reaches the final NOT_SET.
     */
    public static Side getSide(ProcedureLaterality pl, XrayView xr, BodyLaterality bodyLat) {
        if (pl == null || bodyLat == null) {
            return NOT_SET;
        } else {
            boolean ispilateralSide = (bodyLat == BodyLaterality.IPSILATERAL);
            if (((pl == ProcedureLaterality.LEFT) && (ispilateralSide)) ||
                    ((pl == ProcedureLaterality.RIGHT) && (!ispilateralSide))) {
                if ((xr == XrayView.PA) || (xr == XrayView.LM) || (xr == XrayView.LL))
                    return RIGHT;
                else
                    return LEFT;
            } else if ((pl == ProcedureLaterality.RIGHT) && (ispilateralSide) ||
                    ((pl == ProcedureLaterality.LEFT) && (!ispilateralSide))) {
                if ((xr == XrayView.PA) || (xr == XrayView.LM) || (xr == XrayView.RL))
                    return LEFT;
                else
                    return RIGHT;
            }
            return NOT_SET;
        }

    }

    public static Side getSide(XrayView xr, MeasurementLaterality lat) {
        if (lat == null) {
            return NOT_SET;
        } else {
            // BILATERAL, NONE and RESTORED all return LEFT whatever the view; any value that is
            // not LEFT, RIGHT included, takes the final else branch.
            if ((lat == MeasurementLaterality.BILATERAL) || (lat == MeasurementLaterality.NONE) || (lat == MeasurementLaterality.RESTORED))
                return LEFT;
            else if (lat == MeasurementLaterality.LEFT) {
                if ((xr == XrayView.PA) || (xr == XrayView.LM) || (xr == XrayView.LL))
                    return RIGHT;
                else
                    return LEFT;
            } else {
                if ((xr == XrayView.PA) || (xr == XrayView.LM) || (xr == XrayView.RL))
                    return LEFT;
                else
                    return RIGHT;
            }
        }
    }

    /**
     * Compares case-insensitively against both localized text and key, so "LEFT" and "left" both
     * match; null or unmatched text gives NOT_SET.
     */
    public static Side getSide(String name) {
        Side aSide;
        if (name == null) {
            aSide = NOT_SET;
        } else if ((name.compareToIgnoreCase(LEFT.getI18NString()) == 0) || (name.compareToIgnoreCase(LEFT.getKey()) == 0)) {
            aSide = LEFT;
        } else if ((name.compareToIgnoreCase(RIGHT.getI18NString()) == 0) || (name.compareToIgnoreCase(RIGHT.getKey()) == 0)) {
            aSide = RIGHT;
        } else {
            aSide = NOT_SET;
        }
        return aSide;
    }

    /**
     * Only 3 and 4 map to a side; 0, the NOT_SET value, and every other number return NOT_SET.
     */
    public static Side getSide(int value) {
        if (value == LEFT.getInt()) {
            return LEFT;
        } else if (value == RIGHT.getInt()) {
            return RIGHT;
        } else {
            return NOT_SET;
        }

    }

    public int getInt() {
        return mIntValue;
    }

    /**
     * NOT_SET stays NOT_SET, so flipping twice returns the starting value for every constant.
     */
    public Side flip() {
        if (this == LEFT)
            return RIGHT;
        else if (this == RIGHT)
            return LEFT;
        else
            return NOT_SET;
    }

    public static class UnknownSide extends Exception {
        public UnknownSide() {
        }

        public UnknownSide(String message) {
            super(message);
        }
    }
}
