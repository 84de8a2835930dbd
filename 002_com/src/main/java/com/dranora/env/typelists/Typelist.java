package com.dranora.env.typelists;

import com.dranora.ortho.env.lang.OVResourceBundle;

import java.io.Serializable;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

/**
 * This is the top level parent class of an enumeration of forced-choice values that encapsulates code symbols, and screen
 * text and tooltips.
 */
public abstract class Typelist implements Comparable {
    /**
     * Value to indicate that no value is present for a resource.
     */
    protected static final String BLANK_KEY = "  ";

    /**
     * This is the non-display key of the typelist.
     */
    private String mKey;

    /**
     * This is the key used to get the screen text.
     */
    private String mI18NKey;

    /**
     * This is the key used in the resource bundle to get the actual value for a tooltip.
     */
    private String mTooltipKey;

    /**
     * This is the key used in the resource bundle to get the actual value for an abbreviation.
     */
    private String mAbbreviationKey;

    /**
     * The current resource bundle.
     */
    private OVResourceBundle mResBundle;

    /**
     * The key doubles as the I18N key, so display text is looked up under the archive key.
     */
    public Typelist(String key, String tooltipKey, String abbreviationKey, OVResourceBundle bundle) {
        this(key, key, tooltipKey, abbreviationKey, bundle);
    }

    /**
     * Constructor with all properties.
     *
     * @param key             Non-display key of the typelist
     * @param i18nKey         I18N key of the typelist.
     * @param tooltipKey      Tooltip text of the typelist.
     * @param abbreviationKey Abbreviation text of the typelist.
     * @param bundle          Resource bundle to extract I18N keys and tooltips.
     */
    public Typelist(String key, String i18nKey, String tooltipKey, String abbreviationKey, OVResourceBundle bundle) {
        mKey = key;
        mI18NKey = i18nKey;
        mTooltipKey = tooltipKey;
        mAbbreviationKey = abbreviationKey;
        mResBundle = bundle;
    }

    /**
     * All keys and the bundle stay null: getKey returns null and the display methods return "".
     */
    public Typelist() {
    }

    /**
     * Gets the non-display key of the typelist.
     *
     * @return The key.
     */
    public String getKey() {
        return mKey;
    }

    /**
     * Gets the string used for archiving, which is the key.
     */
    public final String getArchiveString() {
        // Archived values are keys, so renaming a key changes what is archived, while changing
        // bundle text does not.
        return getKey();
    }

    @Override
    public final String toString() {
        // Final, so string concatenation of any typelist always shows localized text, not the key.
        return getI18NString();
    }

    /**
     * Gets the string that will be displayed in some form of the GUI
     *
     * @return The current value of the object taken from the current resource bundle.
     */
    public String getI18NString() {
        if (mI18NKey != null) {
            // Checked before the length test because BLANK_KEY is non-empty and would otherwise be
            // looked up in the bundle. A non-empty key needs a non-null bundle.
            if (mI18NKey.equalsIgnoreCase(BLANK_KEY)) {
                return mI18NKey;
            }
            if (mI18NKey.length() > 0) {
                return mResBundle.getString(mI18NKey);
            }
        }
        return "";
    }

    public String toTooltipString() {
        if (mTooltipKey != null) {
            if (mTooltipKey.equalsIgnoreCase(BLANK_KEY)) {
                return mTooltipKey;
            }
            if (mTooltipKey.length() > 0) {
                return mResBundle.getString(mTooltipKey);
            }
        }
        return "";
    }

    public String toAbbreviationString() {
        if (mAbbreviationKey != null) {
            if (mAbbreviationKey.equalsIgnoreCase(BLANK_KEY)) {
                return mAbbreviationKey;
            }
            if (mAbbreviationKey.length() > 0) {
                return mResBundle.getString(mAbbreviationKey);
            }
        }
        return "";
    }

    @Override
    public int compareTo(Object o) {
        // A non-Typelist argument throws ClassCastException. The order follows localized text, so
        // it can change with locale.
        int compareValue = getI18NString().compareTo(((Typelist) o).getI18NString());

        // It is possible for 2 different typelists to have the same I18N string; so 
        // if the previous test is 0, use the keys to further sort the results too
        if (compareValue == 0) {
            compareValue = getKey().compareTo(((Typelist) o).getKey());
        }

        return compareValue;
    }

    /**
     * Comparator that orders typelists by their position in a given order array;
     * typelists not in the array come after those that are.
     *
     * @param <T> The typelist type being compared
     */
    protected static class TypelistComparator<T extends Typelist> implements Comparator<T>, Serializable {
        /**
         * Typelist does not override equals here, so entries match by identity. A typelist
         * repeated in the order array keeps its last index.
         */
        private Map<T, Integer> mTypelistToOrderIntMap = new HashMap<T, Integer>();

        protected TypelistComparator(T[] order) {
            // For each object in the order list, insert the object into the map
            // pointing to the index of the object in the list

            for (int i = 0; i < order.length; i++) {
                mTypelistToOrderIntMap.put(order[i], i);
            }
        }

        public int compare(T t1, T t2) {
            int comparedValue = 0;

            // Get the, potentially null, priority of the two objects
            Integer priority1 = mTypelistToOrderIntMap.get(t1);
            Integer priority2 = mTypelistToOrderIntMap.get(t2);

            // If the both objects lack a priority, use object compare (likely I18NString)
            if (priority1 == null && priority2 == null) {
                final Typelist tl1 = t1;
                final Typelist tl2 = t2;
                // Neither is ranked, so natural order (display text, then key) decides.
                comparedValue = tl1.compareTo(tl2);
            }

            // If only the first object lacks a priority, place the object after the
            // object with the priority
            else if (priority1 == null) {
                comparedValue = 1;
            }

            // Only the second object lacks a priority, so put the first object before
            // the second object
            else if (priority2 == null) {
                comparedValue = -1;
            } else {
                // Neither object lacks a priority; the object with the lesser priority
                // is ordered first
                comparedValue = priority1 - priority2;
            }

            return comparedValue;
        }
    }
}
