/*
 * Defines the axis definer constants, each carrying three flags read through isMetaphyseal,
 * isMechanical and isFromJoint, and resolves a string to one of them with getAxisDefinerType,
 * falling back to NOT_SET.
 */
package com.dranora.env.typelists;

import com.dranora.ortho.env.lang.OVResourceBundle;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class AxisDefinerType extends Typelist {
    private static final OVResourceBundle RESBUNDLE =
            OVResourceBundle.getResourceBundle("com.dranora.env.typelists.AxisDefinerTypeResBundle");

    /** 不定値 */
    public static final AxisDefinerType NOT_SET =
            new AxisDefinerType("not_set", "", "", false, false, false);
    /** 骨幹部 */
    public static final AxisDefinerType DIAPHYSEAL =
            new AxisDefinerType("diaphyseal", "diaphyseal_Tooltip", "diaphyseal_Abbreviation", false, false, false);
    /**
     * The flags build up in order: DIAPHYSEAL sets none, METAPHYSEAL only the first, MECHANICAL_S
     * adds mechanical and MECHANICAL_J adds joint, so among these constants isMechanical true
     * implies isMetaphyseal true.
     */
    public static final AxisDefinerType METAPHYSEAL =
            new AxisDefinerType("metaphyseal", "metaphyseal_Tooltip", "metaphyseal_Abbreviation", true, false, false);
    public static final AxisDefinerType MECHANICAL_S =
            new AxisDefinerType("mechanical_s", "mechanical_s_Tooltip", "mechanical_s_Abbreviation",
                    true, true, false);
    public static final AxisDefinerType MECHANICAL_J =
            new AxisDefinerType("mechanical_j", "mechanical_j_Tooltip", "mechanical_j_Abbreviation", true, true, true);

    /**
     * Lookup list for getAxisDefinerType. It leaves out NOT_SET, which that method returns only as
     * its default.
     */
    private static final List<AxisDefinerType> mDefinerTypes = Collections.unmodifiableList(
            Arrays.asList(
                    DIAPHYSEAL,
                    METAPHYSEAL,
                    MECHANICAL_S,
                    MECHANICAL_J
            )
    );

    /**
     * The instance initialiser runs after the Typelist constructor and before the constructor
     * body, so each constant holds a one-element array of itself. getSingletonArray hands out this
     * same array on every call.
     */
    private AxisDefinerType[] mSingletonAxisDefinerType = {this};

    private boolean mMetaphyseal;
    private boolean mMechanical;
    private boolean mJoint;

    private AxisDefinerType(String key, String tooltipKey, String abbreviationKey, boolean metaphyseal, boolean mechanical, boolean joint) {
        super(key, tooltipKey, abbreviationKey, RESBUNDLE);
        mMetaphyseal = metaphyseal;
        mMechanical = mechanical;
        mJoint = joint;
    }

    public AxisDefinerType[] getSingletonArray() {
        return mSingletonAxisDefinerType;
    }

    public final boolean isMetaphyseal() {
        return mMetaphyseal;
    }

    public final boolean isMechanical() {
        return mMechanical;
    }

    public final boolean isFromJoint() {
        return mJoint;
    }

    public static AxisDefinerType getAxisDefinerType(String id)
    {
        // The match is case-sensitive and the first match wins through the break. For example,
        // "mechanical_s" gives MECHANICAL_S, while "Mechanical_S" or null gives NOT_SET unless it
        // equals an internationalised string.
        AxisDefinerType adt = NOT_SET;
        for (AxisDefinerType type : mDefinerTypes) {
            if (type.getKey().equals(id) || type.getI18NString().equals(id)) {
                adt = type;
                break;
            }
        }
        return adt;
    }

    public static class UnknownAxisDefinerType extends Exception
    {
        public UnknownAxisDefinerType()
        {
            super();
        }

        public UnknownAxisDefinerType(String message)
        {
            super(message);
        }

    }
}
