/*
 * Defines body-plane constants, each with resource keys and an int code, and resolves them from a
 * key or localised string, an int code, an XrayView or an Orientation. The MEDIAN and HORIZONTAL
 * codes are read from XrayView constants during class initialisation. Only MEDIAN, HORIZONTAL and
 * CORONAL form the valid list; ALL and NOT_SET are reachable only through the lookups. Every
 * instance also carries a one-element array holding itself.
 */
package com.dranora.env.typelists;

import com.dranora.ortho.env.lang.OVResourceBundle;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class BodyPlane extends Typelist
{

   /***
    * Resource bundle.
    */

   private static final OVResourceBundle RESBUNDLE =
      OVResourceBundle.getResourceBundle(
         "com.dranora.env.typelists.BodyPlaneResBundle");

   // Typelist information.

   /** list is BodyPlane */
   public final static BodyPlane NOT_SET
      = new BodyPlane(
         "not_set", "", "", 0);

   /** list is BodyPlane */
   public final static BodyPlane MEDIAN
      = new BodyPlane(
         "median_plane", "median_plane_Tooltip",
         "median_plane_Abbreviation", XrayView.AP.getInt());

   /** list is BodyPlane */
   public final static BodyPlane HORIZONTAL
      = new BodyPlane(
         "horizontal_plane", "horizontal_plane_Tooltip",
         "horizontal_plane_Abbreviation", XrayView.ML.getInt());

   /** list is BodyPlane */
   public final static BodyPlane CORONAL
      = new BodyPlane(
         "coronal_plane", "coronal_plane_Tooltip",
         "coronal_plane_Abbreviation", 3);

   /** list is BodyPlane */
   public final static BodyPlane ALL
      = new BodyPlane(
         "all", "all_Tooltip",
         "all_Abbreviation", 99);

   // List of body planes; please maintain their order.
   private static final List<BodyPlane> mBodyPlanes =
      Collections.unmodifiableList(Arrays.asList(new BodyPlane[]
      {
         MEDIAN, HORIZONTAL, CORONAL
      }));

   // Fields.

   /** Store int value of the body plane. */
   private int mIntValue;

   /**
    * Created once per instance, so getSingletonArray returns the same array object on every call;
    * a caller that writes into it changes what later callers see.
    */
   private BodyPlane[] mSingletonBodyPlane;

   /** Constructor. */
   private BodyPlane(String key,
                     String tooltipKey,
                     String abbreviationKey,
                     int intValue)
   {
      // RESBUNDLE is declared before the constants, so it is already set when they are
      // constructed.
      super(key, tooltipKey, abbreviationKey, RESBUNDLE);

      mIntValue = intValue;
      mSingletonBodyPlane = new BodyPlane[] { this };
   }

   public BodyPlane[] getSingletonArray()
   {
      return mSingletonBodyPlane;
   }


   /**
    * Returns BodyPlane with key or i18n value {@code id}.  If {@code id} is
    * null or not recognised then returns {@link #NOT_SET}.
    */
   public static BodyPlane getBodyPlane(String id)
   {
      // compareToIgnoreCase(...) == 0 gives a case-insensitive match against either the localised
      // string or the key. Tests run MEDIAN, HORIZONTAL, CORONAL, then ALL, and the first match
      // wins. Unlike the valid list, ALL can be resolved here. A null or unmatched id gives
      // NOT_SET.
      BodyPlane plane = NOT_SET;

      if (id != null)
      {
         if (id.compareToIgnoreCase(BodyPlane.MEDIAN.getI18NString()) == 0 ||
             id.compareToIgnoreCase(BodyPlane.MEDIAN.getKey()) == 0)
         {
            plane = BodyPlane.MEDIAN;
         }
         else if (id.compareToIgnoreCase(BodyPlane.HORIZONTAL.getI18NString()) == 0 ||
                  id.compareToIgnoreCase(BodyPlane.HORIZONTAL.getKey()) == 0)
         {
            plane = BodyPlane.HORIZONTAL;
         }
         else if (id.compareToIgnoreCase(BodyPlane.CORONAL.getI18NString()) == 0
                  ||
                  id.compareToIgnoreCase(BodyPlane.CORONAL.getKey()) == 0)
         {
            plane = BodyPlane.CORONAL;
         }
         else if (id.compareToIgnoreCase(BodyPlane.ALL.getI18NString()) == 0 ||
                  id.compareToIgnoreCase(BodyPlane.ALL.getKey()) == 0)
         {
            plane = BodyPlane.ALL;
         }
      }

      return plane;
   }

   /**
    * Compares id with each constant's int in the order MEDIAN, HORIZONTAL, CORONAL, ALL, NOT_SET,
    * and the first equal code wins. For example, 99 gives ALL and 0 gives NOT_SET. An unknown code
    * throws the checked UnknownBodyPlane instead of returning a default.
    */
   public static BodyPlane getBodyPlane(int id) throws UnknownBodyPlane
   {
      BodyPlane plane = NOT_SET;

      if (id == MEDIAN.getInt())
      {
         plane = MEDIAN;
      }
      else if (id == HORIZONTAL.getInt())
      {
         plane = HORIZONTAL;
      }
      else if (id == CORONAL.getInt())
      {
         plane = CORONAL;
      }
      else if (id == ALL.getInt())
      {
         plane = ALL;
      }
      else if (id == NOT_SET.getInt())
      {
         plane = NOT_SET;
      }
      else
      {
         throw new UnknownBodyPlane("Unrecognised BodyPlane int: " + id);
      }

      return plane;
   }

   public int getInt()
   {
      return mIntValue;
   }
   
   /**
    * AP and PA views map to CORONAL, and ML, LM, LL and RL map to MEDIAN. Every other view,
    * including null, maps to NOT_SET, since all the tests are reference comparisons.
    */
   public static BodyPlane getBodyPlane(XrayView xrayView)
   {
      BodyPlane plane = null;

      if (xrayView == XrayView.AP ||
          xrayView == XrayView.PA)
      {
         plane = BodyPlane.CORONAL;
      }
      else if (xrayView == XrayView.ML ||
               xrayView == XrayView.LM ||
               xrayView == XrayView.LL ||
               xrayView == XrayView.RL)
      {
         plane = BodyPlane.MEDIAN;
      }      
      else
      {
         plane = BodyPlane.NOT_SET;
      }

      return plane;
   }
   
   /**
    * The two checks are separate ifs, but an orientation can equal only one constant, so at most
    * one assignment runs. ANTERIOR or POSTERIOR gives CORONAL, and LEFT or RIGHT gives MEDIAN.
    * Anything else, or null, stays NOT_SET.
    */
   public static BodyPlane getBodyPlane(Orientation orientation2Patient)
   {
      BodyPlane plane = NOT_SET;

      if (orientation2Patient == Orientation.ANTERIOR ||
          orientation2Patient == Orientation.POSTERIOR)
      {
         plane = CORONAL;
      }
      if (orientation2Patient == Orientation.LEFT ||
          orientation2Patient == Orientation.RIGHT)
      {
         plane = MEDIAN;
      }

      return plane;
   }
   // Exception classes

   public static class UnknownBodyPlane extends Exception
   {
      public UnknownBodyPlane()
      {
         super();
      }

      public UnknownBodyPlane(String s)
      {
         super(s);
      }
   }
}
