/*
 * Defines a fixed set of three laterality constants, each carrying resource, tooltip and
 * abbreviation keys handed to Typelist, plus an int code. Lookups turn a case-insensitive key or
 * localised string, or an int code, back into the same shared instance, so callers can compare
 * results with ==. Only IPSILATERAL and CONTRALATERAL are listed as valid. NOT_SET is the fallback
 * for unknown strings.
 */
package com.dranora.env.typelists;

import com.dranora.ortho.env.lang.OVResourceBundle;

import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class BodyLaterality extends Typelist
{

   /***
    * Resource bundle.
    */

   private static final OVResourceBundle RESBUNDLE =
      OVResourceBundle.getResourceBundle(
         "com.dranora.env.typelists.BodyLateralityResBundle");

   // Typelist information.

   /** list is BodyLaterality */
   public final static BodyLaterality NOT_SET
      = new BodyLaterality(
         "notset", "", "", 0);
   
   public final static BodyLaterality IPSILATERAL
      = new BodyLaterality(
         "ipsilateral", "ipsilateral_Tooltip", 
         "ipsilateral_Abbreviation", 1);
   
   /** list is BodyLaterality */
   public final static BodyLaterality CONTRALATERAL
      = new BodyLaterality(
         "contralateral", "contralateral_Tooltip", 
         "contralateral_Abbreviation", 2);

   // List of lateralities; please maintain their order.

   private static final List mBodyLateralities =
      Collections.unmodifiableList(Arrays.asList(
         new BodyLaterality[] { IPSILATERAL, CONTRALATERAL }));

   // Fields.

   private int mIntValue;

   /** Constructor. */
   private BodyLaterality(String key,
                          String tooltipKey,
                          String abbreviationKey,
                          int intValue)
   {
      // RESBUNDLE is declared above the constants, so static initialisation has already set it
      // before any constructor runs; declaring it below them would pass null here.
      super(key, tooltipKey, abbreviationKey, RESBUNDLE);

      mIntValue = intValue;
   }

   /** Returns iterator over valid BodyLaterality types. */
   public static Iterator getIterator()
   {
      return mBodyLateralities.iterator();
   }

   /** Returns valid BodyLaterality types. */
   public static List getAllValid()
   {
      return mBodyLateralities;
   }

   /**
    * Returns BodyLaterality with key or i18n value {@code id}.  If {@code id}
    * is null or not recognised then returns {@link #NOT_SET}.
    */
   public static BodyLaterality getBodyLaterality(String id)
   {
      // Any id that matches neither constant, including null, leaves this default in place.
      // Comparison ignores case and accepts either the localised text or the raw key, with
      // IPSILATERAL tested first.
      BodyLaterality laterality = NOT_SET;

      if (id != null)
      {
         if (id.equalsIgnoreCase(IPSILATERAL.getI18NString()) ||
             id.equalsIgnoreCase(IPSILATERAL.getKey()))
         {
            laterality = IPSILATERAL;
         }
         else if (id.equalsIgnoreCase(CONTRALATERAL.getI18NString()) ||
                  id.equalsIgnoreCase(CONTRALATERAL.getKey()))
         {
            laterality = CONTRALATERAL;
         }
      }

      return laterality;
   }

   /**
    * Inverse of getInt: 1 gives IPSILATERAL, 2 gives CONTRALATERAL and 0 gives NOT_SET. Any other
    * value, such as 3, throws IllegalArgumentException rather than falling back to NOT_SET.
    */
   public static BodyLaterality getBodyLaterality(int i)
   {
      BodyLaterality laterality = null;

      if (i == IPSILATERAL.getInt())
      {
         laterality = IPSILATERAL;
      }
      else if (i == CONTRALATERAL.getInt())
      {
         laterality = CONTRALATERAL;
      }
      else if (i == NOT_SET.getInt())
      {
         laterality = NOT_SET;
      }
      else
      {
         throw new IllegalArgumentException("Unrecognised BodyLaterality int: "
                                            + i);
      }

      return laterality;
   }

   public int getInt()
   {
      return mIntValue;
   }
   
   /**
    * Returns the opposite side for the two valid constants. NOT_SET comes back unchanged because
    * swapped starts as this.
    */
   public BodyLaterality swapBodyLaterality()
   {
      BodyLaterality swapped = this;
      if(this == IPSILATERAL)
      {
         swapped = CONTRALATERAL;
      }
      else if(this == CONTRALATERAL)
      {
         swapped = IPSILATERAL;
      }
      return swapped;
   }
      
}
