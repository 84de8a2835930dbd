/*
 * Fixed set of sides a measurement applies to as shared constant instances, each with localization
 * keys and an integer code. Lookups map to a constant from a key or localized name, from an
 * integer code, or from a ProcedureLaterality optionally combined with a BodyLaterality; every
 * lookup falls back to NONE. Preset arrays and a per-instance one-element array give callers
 * ready-made arrays, and the iterator walks five of the six constants, leaving out NEEDS_FIXED.
 */
package com.dranora.env.typelists;

import com.dranora.ortho.env.lang.OVResourceBundle;

import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class MeasurementLaterality extends Typelist
{
    private static final OVResourceBundle RESBUNDLE = OVResourceBundle
            .getResourceBundle("com.dranora.env.typelists.MeasurementLateralityResBundle");

    /**
     * Its key is all and its code 99, which are what the string and integer lookups match on; it
     * is absent from mAllSides.
     */
    public static final MeasurementLaterality NEEDS_FIXED =
            new MeasurementLaterality("all", "", "", 99);
    public static final MeasurementLaterality LEFT =
            new MeasurementLaterality("left", "left_measlat_Tooltip", "left_Abbreviation",
                                      3);
    public static final MeasurementLaterality RIGHT =
            new MeasurementLaterality("right", "right_measlat_Tooltip",
                                      "right_Abbreviation", 4);
    public static final MeasurementLaterality BILATERAL =
            new MeasurementLaterality("bilateral", "bilateral_measlat_Tooltip", "bilateral_Abbreviation", 5);
    /**
     * NONE and RESTORED share code 0; getMeasurementLaterality(int) never tests 0, so 0 returns
     * NONE by default and RESTORED cannot be reached by code.
     */
    public static final MeasurementLaterality NONE =
            new MeasurementLaterality("notset", "notset_Tooltip", "  ", 0);
    public static final MeasurementLaterality RESTORED =
            new MeasurementLaterality("Restored", "restored_Tooltip", "  ", 0);

    public static final MeasurementLaterality[] LEFT_AND_RIGHT = {LEFT, RIGHT};

    public static final MeasurementLaterality[] LEFT_RIGHT_AND_BILATERAL = {LEFT, RIGHT,
                                                                            BILATERAL};

    /**
     * This order is the iteration order: RESTORED, NONE, BILATERAL, LEFT, RIGHT. Declared after
     * the constants so it holds them rather than nulls.
     */
    private static final List<MeasurementLaterality> mAllSides = Collections
            .unmodifiableList(Arrays.asList(new MeasurementLaterality[]{
                    RESTORED, NONE, BILATERAL, LEFT, RIGHT}));

    private int mIntValue;

    private transient MeasurementLaterality[] mSingletonArray;

    /**
     * Constructor
     */
    private MeasurementLaterality(String key, String tooltipKey, String abbreviationKey,
                                  int intValue)
    {
        super(key, tooltipKey, abbreviationKey, RESBUNDLE);

        mIntValue = intValue;

        // One array per instance, so repeated getSingletonArray calls return the same object.
        mSingletonArray = new MeasurementLaterality[]{this};
    }

    public final MeasurementLaterality[] getSingletonArray()
    {
        return (mSingletonArray);
    }

    /**
     * Returns an iterator for the MeasurementLaterality list
     */
    public static Iterator getIterator()
    {
        return mAllSides.iterator();
    }

    /**
     * getMeasurementLaterality
     * Returns a MeasurementLaterality based on the key or I18N string.
     */

    public static MeasurementLaterality getMeasurementLaterality(String id)
    {
        MeasurementLaterality laterality = NONE;

        // Comparison ignores case, so "restored" matches RESTORED's key Restored; a null id or one
        // matching nothing returns NONE. Branches run in order, so if two constants shared a
        // localized string the earlier one would win.
        if (id != null)
        {  // Check current locale setting and default (Key) setting
            // -- both!
            if (id.compareToIgnoreCase(NONE.getI18NString()) == 0 ||
                id.compareToIgnoreCase(NONE.getKey()) == 0)
            {
                laterality = NONE;
            }
            else if (id.compareToIgnoreCase(RESTORED.getI18NString()) == 0 ||
                     id.compareToIgnoreCase(RESTORED.getKey()) == 0)
            {
                laterality = RESTORED;
            }
            else if (id.compareToIgnoreCase(LEFT.getI18NString()) == 0 ||
                     id.compareToIgnoreCase(LEFT.getKey()) == 0)
            {
                laterality = LEFT;
            }
            else if (id.compareToIgnoreCase(RIGHT.getI18NString()) == 0 ||
                     id.compareToIgnoreCase(RIGHT.getKey()) == 0)
            {
                laterality = RIGHT;
            }
            else if (id.compareToIgnoreCase(BILATERAL.getI18NString()) == 0 ||
                     id.compareToIgnoreCase(BILATERAL.getKey()) == 0)
            {
                laterality = BILATERAL;
            }
            else if (id.compareToIgnoreCase(NEEDS_FIXED.getI18NString()) == 0 ||
                    id.compareToIgnoreCase(NEEDS_FIXED.getKey()) == 0)
            {
                laterality = NEEDS_FIXED;
            }
        }

        return laterality;
    }

    public static MeasurementLaterality getMeasurementLaterality(int i)
    {
        MeasurementLaterality laterality = NONE;

        // Example: 99 skips LEFT (3), RIGHT (4) and BILATERAL (5) and returns NEEDS_FIXED; any
        // code outside these four, including 0, gives NONE.
        if (i == LEFT.getInt())
        {
            laterality = LEFT;
        }
        else if (i == RIGHT.getInt())
        {
            laterality = RIGHT;
        }
        else if (i == BILATERAL.getInt())
        {
            laterality = BILATERAL;
        }
        else if (i == NEEDS_FIXED.getInt())
        {
            laterality = NEEDS_FIXED;
        }

        return laterality;
    }

    public int getInt()
    {
        return mIntValue;
    }

    public static MeasurementLaterality getMeasurementLaterality(ProcedureLaterality
            procedureLaterality)
    {
        MeasurementLaterality laterality = MeasurementLaterality.NONE;

        // LEFT and RIGHT carry over, CENTRAL becomes BILATERAL, and any other ProcedureLaterality
        // value, or null, gives NONE.
        if (procedureLaterality == ProcedureLaterality.LEFT)
        {
            laterality = MeasurementLaterality.LEFT;
        }
        else if (procedureLaterality == ProcedureLaterality.RIGHT)
        {
            laterality = MeasurementLaterality.RIGHT;
        }
        else if (procedureLaterality == ProcedureLaterality.CENTRAL)
        {
            laterality = MeasurementLaterality.BILATERAL;
        }

        return laterality;
    }

    public static MeasurementLaterality getMeasurementLaterality(ProcedureLaterality
            procedureLaterality, BodyLaterality bodyLaterality)
    {
        MeasurementLaterality laterality = MeasurementLaterality.NONE;

        // CONTRALATERAL swaps to the opposite side; any other BodyLaterality, including null,
        // keeps the procedure's side. Example: a RIGHT procedure with CONTRALATERAL gives LEFT.
        // CENTRAL ignores bodyLaterality and always gives BILATERAL.
        if (procedureLaterality == ProcedureLaterality.LEFT)
        {
            if (bodyLaterality == BodyLaterality.CONTRALATERAL)
            {
                laterality = MeasurementLaterality.RIGHT;
            }
            else
            {
                laterality = MeasurementLaterality.LEFT;
            }
        }
        else if (procedureLaterality == ProcedureLaterality.RIGHT)
        {
            if (bodyLaterality == BodyLaterality.CONTRALATERAL)
            {
                laterality = MeasurementLaterality.LEFT;
            }
            else
            {
                laterality = MeasurementLaterality.RIGHT;
            }
        }
        else if (procedureLaterality == ProcedureLaterality.CENTRAL)
        {
            laterality = MeasurementLaterality.BILATERAL;
        }

        return laterality;
    }
}
