/*
 * Defines the flexibility states NOT_SET, RIGID, FLEXIBLE and BENT, each with resource keys, an
 * int code and a flag read back by isFlexible. A string lookup resolves a case-insensitive key or
 * localised name to one of the three listed states, falling back to NOT_SET.
 */
package com.dranora.env.typelists;

import com.dranora.ortho.env.lang.OVResourceBundle;

import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class FlexibilityState extends Typelist
{

   /***
    * Resource bundle.
    */

   private static final OVResourceBundle RESBUNDLE =
      OVResourceBundle.getResourceBundle(
         "com.dranora.env.typelists.FlexibiltyStateResBundle");

   // Misc static fields.

   public final static boolean RESTRICT_REORIENTATION = true;

   // Typelist information.

   /** list is FlexibilityState */
   public final static FlexibilityState NOT_SET
      = new FlexibilityState("notset", "", "", 0, !RESTRICT_REORIENTATION);
   
   /** list is FlexibilityState */
   public final static FlexibilityState RIGID
      = new FlexibilityState("rigid", "rigid_Tooltip", 
                             "rigid_Abbreviation", 1, !RESTRICT_REORIENTATION);
   
   /** list is FlexibilityState */
   public final static FlexibilityState FLEXIBLE
      = new FlexibilityState("flexible", "flexible_Tooltip",
                             "flexible_Abbreviation", 2, RESTRICT_REORIENTATION);

   /** list is FlexibilityState */
   public final static FlexibilityState BENT
      = new FlexibilityState("bent", "bent_Tooltip",
                             "bent_Abbreviation", 3, RESTRICT_REORIENTATION);

   // List of states; please maintain their order.

   private static final List mStates =
      Collections.unmodifiableList(Arrays.asList(new FlexibilityState[] { RIGID, FLEXIBLE, BENT }));

   // Fields.

   private int mIntValue;
   /**
    * Set from the constructor's flag. It is true for FLEXIBLE and BENT, which are built with
    * RESTRICT_REORIENTATION, and false for RIGID and NOT_SET, which are built with its negation.
    */
   private boolean mIsFlexible;

   /** Constructor. */
   private FlexibilityState(String key,
                            String tooltipKey,
                            String abbreviationKey,
                            int intValue,
                            boolean flexible)
   {
      // RESBUNDLE precedes the constants in the file, so it is initialised before they call this
      // constructor.
      super(key, tooltipKey, abbreviationKey, RESBUNDLE);

      mIntValue = intValue;
      mIsFlexible = flexible;
   }

   /** Returns iterator over FlexibilityState types. */
   public static Iterator getIterator()
   {
      return mStates.iterator();
   }

   /** Returns valid FlexibilityState types. */
   public static List getAllValid()
   {
      return mStates;
   }

   /**
    * Returns FlexibilityState with key or i18n value {@code id}.  If {@code
    * id} is null or not recognised then returns {@link #NOT_SET}.
    */
   public static FlexibilityState getFlexibilityState(String id)
   {
      // Tests RIGID, FLEXIBLE, then BENT, ignoring case and accepting either the localised string
      // or the key. A null or unmatched id leaves NOT_SET.
      FlexibilityState state = NOT_SET;

      if (id != null)
      {
         if (id.equalsIgnoreCase(RIGID.getI18NString()) ||
             id.equalsIgnoreCase(RIGID.getKey()))
         {
            state = RIGID;
         }
         else if (id.equalsIgnoreCase(FLEXIBLE.getI18NString()) ||
                  id.equalsIgnoreCase(FLEXIBLE.getKey()))
         {
            state = FLEXIBLE;
         }
         else if (id.equalsIgnoreCase(BENT.getI18NString()) ||
                  id.equalsIgnoreCase(BENT.getKey()))
         {
            state = BENT;
         }
      }

      if (state == null)
      {
         throw new IllegalArgumentException("FlexibilityState.getFlexibilityState(): String '" +
                                            id + "' not recognised");
      }

      return state;
   }

   /**
    * Returns the code given at construction: 0 for NOT_SET, 1 for RIGID, 2 for FLEXIBLE and 3 for
    * BENT.
    */
   public int getInt()
   {
      return mIntValue;
   }

   public boolean isFlexible()
   {
      return mIsFlexible;
   }

   /**
    * Identity test against the shared constant, so only BENT returns true, whereas isFlexible is
    * true for both FLEXIBLE and BENT.
    */
   public boolean isBent()
   {
      return this == BENT;
   }
}
