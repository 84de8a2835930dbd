package com.dranora.env.typelists;

import com.dranora.ortho.env.lang.OVResourceBundle;

import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Four compass points with bearings in degrees clockwise from north (N 0, E 90, S 180, W 270),
 * each with a legacy restore code. NOT_SET also carries angle 0.0 but is not in the valid list.
 */
public class CompassDirection extends Typelist
{
   private static final OVResourceBundle RESBUNDLE =
      OVResourceBundle.getResourceBundle(
         "com.dranora.env.typelists.CompassDirectionResBundle");


   // Typelist information.

   /** list is CompassDirection */
   public final static CompassDirection NOT_SET
      = new CompassDirection(
         "notset", "", "", 0.0, 0);

   /** list is CompassDirection */
   public final static CompassDirection NORTH
      = new CompassDirection("north", "north_Tooltip",
                             "north_Abbreviation", 0.0, 100);

   /** list is CompassDirection */
   public final static CompassDirection EAST
      = new CompassDirection("east", "east_Tooltip", "east_Abbreviation",
                             90.0, 300);

   /** list is CompassDirection */
   public final static CompassDirection SOUTH
      = new CompassDirection("south", "south_Tooltip",
                             "south_Abbreviation", 180.0, 200);

   /** list is CompassDirection */
   public final static CompassDirection WEST
      = new CompassDirection("west", "west_Tooltip", "west_Abbreviation",
                             270.0, 400);

   // List of compass types; please maintain their order.

   /**
    * List of all valid compass directions.
    */
   public static final CompassDirection[] ALL_VALID = new CompassDirection[]
      {
         NORTH, EAST, SOUTH, WEST
      };

   /**
    * Arrays.asList gives a view backed by ALL_VALID, so an element written into that public array
    * shows through this list too. The list order decides ties in findClosest.
    */
   private static final List<CompassDirection> mCompassTypes =
      Collections.unmodifiableList(Arrays.asList(ALL_VALID));

   private double mCompassAngle;

   private transient CompassDirection[] mSingletonCompass;

   /** Constructor. */
   private CompassDirection(String key,
                            String tooltipKey,
                            String abbreviationKey,
                            double angle,
                            int oldRestoreValue)
   {
      super(key, tooltipKey, abbreviationKey, RESBUNDLE);

      mCompassAngle = angle;
      mOldRestoreValue = oldRestoreValue;
      mSingletonCompass = new CompassDirection[] { this };
   }

   public final CompassDirection[] getSingletonArray()
   {
      return mSingletonCompass;
   }

   public double getCompassAngle()
   {
      return mCompassAngle;
   }

   /**
    * Return {@link CompassDirection} to which {@code reference} is closest.
    */
   public static final CompassDirection findClosest(double reference)
   {
      // Java's % keeps the sign of the dividend, so this gives a value in (-360, 360), and the
      // step below folds it into [0, 360). For example, -90 stays -90 and then becomes 270, which
      // is WEST. 725 becomes 5, which is NORTH.
      reference = reference % -360.0;
      if (reference < 0.0)
      {
         reference = reference + 360.0;
      }

      double minDiff = Double.MAX_VALUE;
      CompassDirection closest = null;
      for (Iterator i = mCompassTypes.iterator(); i.hasNext();)
      {
         CompassDirection curr = (CompassDirection)i.next();
         double currAng = curr.getCompassAngle();
         if (!Double.isNaN(currAng))
         {
            double diff = Math.abs(reference - currAng);
            // Measure the shorter way round the circle.
            if (diff > 180.0)
            {
               diff = 360.0 - diff;
            }
            // Strict less-than keeps the earlier direction on a tie. A reference of 45 is 45 from
            // both NORTH and EAST, and NORTH wins. A NaN reference matches nothing and leaves
            // closest null.
            if (diff < minDiff)
            {
               minDiff = diff;
               closest = curr;
            }
         }
      }

      assert closest != null;
      return closest;
   }

   /**
    * Returns CompassDirection with key or i18n value {@code id}. If {@code
    * id} is null or not recognised then returns {@link #NOT_SET}.
    */
   public static CompassDirection getCompassDirection(String id)
   {
      // Case-sensitive, and the first match wins. A null id matches nothing and gives NOT_SET.
      for (Iterator i = mCompassTypes.iterator(); i.hasNext();)
      {
         CompassDirection curr = (CompassDirection)i.next();
         if (curr.getI18NString().equals(id) ||
             curr.getKey().equals(id))
         {
            return curr;
         }
      }
      return NOT_SET;
   }

   // Backwards compatability model functions ===============================

   // These functions are designed to unmarshal old Orientation values into
   // new type-list.  The mOldRestoreValue variable is used during
   // construction, set to zero if not relevant.

   private int mOldRestoreValue = 0;

   protected static class CompassComparator
      extends TypelistComparator<CompassDirection>
   {
      protected CompassComparator(CompassDirection[] order)
      {
         super(order);
      }
   }

   /**
    * Restores compass directions from old {@link Orientation} restore values.
    * <p/>
    * Unrecognised values are mapped to {@link #NOT_SET}.
    */
   public static CompassDirection restoreCompassDirection(
      int oldOrientationRestoreValue)
   {
      // Legacy codes are NORTH 100, SOUTH 200, EAST 300 and WEST 400. NOT_SET is not searched, so
      // 0 and every other code fall through to NOT_SET.
      for (Iterator i = mCompassTypes.iterator(); i.hasNext();)
      {
         CompassDirection curr = (CompassDirection)i.next();
         if (curr.mOldRestoreValue == oldOrientationRestoreValue)
         {
            return curr;
         }
      }
      return NOT_SET;
   }
}
