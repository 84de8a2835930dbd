/*
 * Defines a closed set of screw-type constants, each carrying an integer code, flags for partial
 * threading, locking and cannulation, and resource-bundle keys that Typelist turns into display
 * text, tooltip and abbreviation. Two lists back the lookups: mScrewTypes holds the selectable
 * types with NONE first, and mAllScrewTypes adds NOT_SET so that name and code lookups can still
 * resolve it, while getAllValid, getTypeNames and getPropertyList leave it out. Lookups that match
 * nothing fall back to UNKNOWN rather than null. getDisplayColor maps each code to a drawing
 * color, and the nested ScrewOption pairs a type with an identifier string for sorting.
 */
package com.dranora.env.typelists;

import com.dranora.ortho.env.lang.OVResourceBundle;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class ScrewType extends Typelist {
    /**
     * Declared before the constants because static fields initialize in textual order; each
     * constant passes RESBUNDLE to the Typelist constructor, and a later declaration would hand
     * them null.
     */
    private static final OVResourceBundle RESBUNDLE = OVResourceBundle.getResourceBundle("com.dranora.env.typelists.ScrewTypeResBundle");

    /**
     * Codes are distinct per constant, so getScrewType(int) finds a single match, and
     * getDisplayColor switches on them; NOT_SET uses -1 and UNKNOWN uses 99, outside the 0 to 10
     * run of the other types.
     */
    private static final int NOT_SET_CODE = -1;
    private static final int NONE_CODE = 0;
    private static final int CORTICAL_CODE = 1;
    private static final int CORTICAL_LOCKING_CODE = 2;
    private static final int CANCELLOUS_FULL_CODE = 3;
    private static final int CORTICAL_SHAFT_CODE = 4;
    private static final int CANCELLOUS_SHAFT_CODE = 5;
    private static final int TWISTED_BLADE_CODE = 6;
    private static final int DHS_CODE = 7;
    private static final int DHS_HELICAL_CODE = 8;
    private static final int NAIL_LOCKING_CODE = 9;
    private static final int CORTICAL_LOCKING_VARIABLE_ANGLE_CODE = 10;

    private static final int UNKNOWN_CODE = 99;

    /**
     * Custom RGB colors for the two types whose display color is not one of the predefined Color
     * constants.
     */
    private static final Color CORTICAL_LOCKING_VARIABLE_ANGLE_COLOR = new Color(250, 150, 0);
    private static final Color NAIL_LOCKING_SCREW_COLOR = new Color(100, 149, 237);

    // NOT_SET is here for defaulting but must NOT be in mScrewTypes
    public static final ScrewType NOT_SET = new ScrewType("notset", "notset_Tooltip", "notset_Abbreviation", NOT_SET_CODE, false, false, false);
    // *** NONE must be first in the mScrewTypes list to be ordered first in the screen
    public static final ScrewType NONE = new ScrewType("no_screw", "no_screw_Tooltip", "no_screw_Abbreviation", NONE_CODE, false, false, false);
    /**
     * Constructor flags come in the order part-threaded, locking, cannulated; of all constants
     * only CORTICAL_LOCKING sets locking, and only DHS and DHS_HELICAL_BLADE set cannulated.
     */
    public static final ScrewType CORTICAL = new ScrewType("cortical", "cortical_Tooltip", "cortical_Abbreviation", CORTICAL_CODE, false, false, false);
    public static final ScrewType CORTICAL_LOCKING = new ScrewType("cortical_locking", "cortical_locking_Tooltip", "cortical_locking_Abbreviation", CORTICAL_LOCKING_CODE, false, true, false);
    public static final ScrewType CORTICAL_LOCKING_VARIABLE_ANGLE = new ScrewType("cortical_locking_variable_angle", "cortical_locking_variable_angle_Tooltip", "cortical_locking_variable_angle_Abbreviation", CORTICAL_LOCKING_VARIABLE_ANGLE_CODE, false, false, false);
    public static final ScrewType CANCELLOUS_FULL = new ScrewType("cancellous_full", "cancellous_full_Tooltip", "cancellous_full_Abbreviation", CANCELLOUS_FULL_CODE, false, false, false);
    /**
     * Part-threaded is true for CORTICAL_SHAFT, NAIL_LOCKING_SCREW, CANCELLOUS_SHAFT, DHS and
     * DHS_HELICAL_BLADE and false for the rest.
     */
    public static final ScrewType CORTICAL_SHAFT = new ScrewType("cortical_shaft", "cortical_shaft_Tooltip", "cortical_shaft_Abbreviation", CORTICAL_SHAFT_CODE, true, false, false);
    public static final ScrewType NAIL_LOCKING_SCREW = new ScrewType("nail_locking", "nail_locking_Tooltip", "nail_locking_Abbreviation", NAIL_LOCKING_CODE, true, false, false);
    public static final ScrewType CANCELLOUS_SHAFT = new ScrewType("cancellous_shaft", "cancellous_shaft_Tooltip", "cancellous_shaft_Abbreviation", CANCELLOUS_SHAFT_CODE, true, false, false);
    public static final ScrewType TWISTED_BLADE = new ScrewType("twisted_blade", "twisted_blade_Tooltip", "twisted_blade_Abbreviation", TWISTED_BLADE_CODE, false, false, false);
    public static final ScrewType DHS = new ScrewType("dhs", "dhs_Tooltip", "dhs_Abbreviation", DHS_CODE, true, false, true);
    public static final ScrewType DHS_HELICAL_BLADE = new ScrewType("dhs_helical_blade", "dhs_helical_blade_Tooltip", "dhs_helical_blade_Abbreviation", DHS_HELICAL_CODE, true, false, true);
    public static final ScrewType UNKNOWN = new ScrewType("unknown", "unknown_Tooltip", "unknown_Abbreviation", UNKNOWN_CODE, false, false, false);

    /**
     * This order is what getAllValid returns, getTypeNames copies and getPropertyList joins; the
     * unmodifiable wrapper lets getAllValid hand out the shared instance without callers being
     * able to change it.
     */
    private static final List<ScrewType> mScrewTypes =
            Collections.unmodifiableList(Arrays.asList(new ScrewType[]{NONE,
                CORTICAL, CORTICAL_SHAFT, NAIL_LOCKING_SCREW, CORTICAL_LOCKING,
                CORTICAL_LOCKING_VARIABLE_ANGLE, CANCELLOUS_FULL, CANCELLOUS_SHAFT,
                TWISTED_BLADE, DHS, DHS_HELICAL_BLADE, UNKNOWN}
            )
    );

    /**
     * Must stay after mScrewTypes: createAllList copies mScrewTypes, which static initialization
     * would otherwise still see as null, making addAll throw a NullPointerException.
     */
    private static final List mAllScrewTypes = createAllList();

    private int mCode;
    private boolean mPartThread;
    private boolean mLocking;
    private boolean mCannulated;

    /**
     * Private, so the constants above are the only instances; the four-argument Typelist
     * constructor reuses the name as both the non-display key and the resource key for the display
     * text.
     */
    private ScrewType(String name,
                      String tooltipName,
                      String abbreviationName,
                      int code,
                      boolean partThread,
                      boolean locking,
                      boolean cannulated) {
        super(name, tooltipName, abbreviationName, RESBUNDLE);
        mCode = code;
        mPartThread = partThread;
        mLocking = locking;
        mCannulated = cannulated;
    }

    public int getCode() {
        return mCode;
    }

    public boolean isPartThreaded() {
        return mPartThread;
    }

    public boolean isLocking() {
        return mLocking;
    }

    public boolean isCannulated() {
        return mCannulated;
    }

    public static List<ScrewType> getAllValid() {
        return mScrewTypes;
    }

    private static List<ScrewType> getAll() {
        return mAllScrewTypes;
    }

    /**
     * Builds a fresh array of the twelve valid types in list order on each call, so callers may
     * alter it without touching the shared list; the result does not depend on which instance it
     * is called on.
     */
    public ScrewType[] getTypeNames() {
        ScrewType[] types = new ScrewType[mScrewTypes.size()];
        int i = 0;

        for (ScrewType type : mScrewTypes) {
            types[i++] = type;
        }

        return types;
    }

    /*
     * This routine shouldn't be in this class,
     * but it is always used along with the type of the screw.
     */
    public Color getDisplayColor() {
        Color returnColor;

        // Several codes share a color, for example CORTICAL and CORTICAL_SHAFT both give cyan;
        // codes with no case, namely NONE (0) and NOT_SET (-1), fall to the default and draw
        // black.
        switch (getCode()) {
            case CORTICAL_CODE:
            case CORTICAL_SHAFT_CODE:
                returnColor = Color.CYAN;
                break;
            case CORTICAL_LOCKING_CODE:
                returnColor = Color.ORANGE;
                break;
            case CANCELLOUS_FULL_CODE:
            case CANCELLOUS_SHAFT_CODE:
            case TWISTED_BLADE_CODE:
                returnColor = Color.BLUE;
                break;
            case DHS_CODE:
                returnColor = Color.MAGENTA;
                break;
            case DHS_HELICAL_CODE:
                returnColor = Color.YELLOW;
                break;
            case NAIL_LOCKING_CODE:
                returnColor = NAIL_LOCKING_SCREW_COLOR;
                break;
            case CORTICAL_LOCKING_VARIABLE_ANGLE_CODE:
                returnColor = CORTICAL_LOCKING_VARIABLE_ANGLE_COLOR;
                break;
            case UNKNOWN_CODE:
                returnColor = Color.GREEN;
                break;
            default:
                returnColor = Color.BLACK;
                break;
        }

        return returnColor;
    }

    /**
     * Scans every type including NOT_SET and accepts either the current localized text or the key,
     * compared case-sensitively; the first match in list order wins, so getScrewType("dhs")
     * returns DHS by key, and a name matching nothing yields UNKNOWN instead of null.
     */
    public static ScrewType getScrewType(String name) {
        for (ScrewType screwType : getAll()) {
            if (screwType.getI18NString().equals(name) || screwType.getKey().equals(name)) {
                return screwType;
            }
        }

        return UNKNOWN;
    }

    /**
     * Searches the list that includes NOT_SET, so code -1 returns NOT_SET, while an unused code
     * such as 42 returns UNKNOWN.
     */
    public static ScrewType getScrewType(int code) {
        for (ScrewType screwType : getAll()) {
            if (screwType.mCode == code) {
                return screwType;
            }
        }
        return UNKNOWN;
    }

    /**
     * Creates a comma-separated list of screwtype names.
     *
     * @return A comma-separated list of screw types, excluding NOT_SET
     */
    public static String getPropertyList() {
        // Joins the localized names of the valid types in list order with a bare comma and no
        // trailing separator, so the output changes with the active resource bundle; NOT_SET is
        // absent because only mScrewTypes is read.
        StringBuffer sb = new StringBuffer();

        for (ScrewType curr : mScrewTypes) {
            if (sb.length() > 0) {
                sb.append(",");
            }

            sb.append(curr.getI18NString());
        }

        return sb.toString();
    }


    @Override
    public int compareTo(Object o) {
        //None of the other screw types in the sorted list will ever compare less than the None type
        //because it is expected to be listed first.
        if (o == NONE && this != NONE) {
            return 1;
        }
        // Any other pair uses Typelist ordering: localized text first, then the key when the texts
        // tie.
        return super.compareTo(o);
    }

    /**
     * NOT_SET is appended after the valid types, so lookups over this list reach it last.
     */
    private static final List createAllList() {
        List list = new ArrayList();
        list.addAll(mScrewTypes);
        list.add(NOT_SET);
        return list;
    }

    /**
     * Class which sorts a screw type and name, regardless of the order in which they're added.
     * Screws with the same type but different names will not be considered equal.
     */
    public static final class ScrewOption implements Comparable<ScrewOption> {

        /**
         * Both fields are final and checked non-null in the constructor, which lets equals,
         * hashCode and compareTo dereference them without guards.
         */
        private final ScrewType mScrewType;
        private final String mScrewIdentifier;

        public ScrewOption(ScrewType type, String screwName) throws NullPointerException {
            if (type == null || screwName == null) {
                throw new NullPointerException("ScrewOption parameters must not be Null.");
            }
            mScrewType = type;
            mScrewIdentifier = screwName;
        }

        public ScrewType getScrewType() {
            return mScrewType;
        }

        public String getScrewIdentifier() {
            return mScrewIdentifier;
        }

        /**
         * Applies the NONE-first rule, then returns 0 for equal options, then orders by
         * ScrewType.compareTo, and only when the types tie by identifier text; for example
         * CORTICAL "B" against CORTICAL "A" gives a type result of 0 and then "B".compareTo("A"),
         * which is 1.
         */
        public int compareTo(ScrewOption t) {
            if (t.getScrewType() == NONE && this.getScrewType() != NONE) {
                return 1;
            }
            if (t.equals(this)) {
                return 0;
            }
            int typeCompare = this.mScrewType.compareTo(t.mScrewType);
            return typeCompare != 0 ? typeCompare : this.mScrewIdentifier.compareTo(t.mScrewIdentifier);
        }

        @Override
        public boolean equals(Object obj) {
            if (obj != null && this.getClass() == obj.getClass()) {
                ScrewOption other = (ScrewOption) obj;
                // Neither ScrewType nor Typelist overrides equals, so types match by identity,
                // which holds because the constants are the only instances.
                return this.mScrewType.equals(other.mScrewType) && this.mScrewIdentifier.equals(other.mScrewIdentifier);
            } else {
                return false;
            }

        }

        @Override
        public int hashCode() {
            int hash = 3;
            // Combines both fields with the multiplier 97, using the same fields as equals so
            // equal options share a hash.
            hash = 97 * hash + this.mScrewType.hashCode();
            hash = 97 * hash + this.mScrewIdentifier.hashCode();
            return hash;
        }

        /**
         * Returns a string concatenating the screw type with the identifier.
         *
         * @return The string representation of the screw type and identifier object.
         */
        @Override
        public String toString() {
            return this.mScrewType.getI18NString() + ' ' + this.mScrewIdentifier;
        }
    }

}
