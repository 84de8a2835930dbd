/*
 * Defines layer-ordering actions (to front, forwards, backwards, to back) plus a BLANK entry, each
 * with resource keys and a direction sign. The four actions also carry icon locations read from an
 * image bundle. createButton turns an instance into a localised button, choosing an icon button
 * when icon paths exist and a text button otherwise. getDisplayOrder maps a key or localised
 * string back to an instance, searching BLANK as well as the four listed actions.
 */
package com.dranora.env.typelists;

import com.dranora.gui.i18n.OVI18NButton;
import com.dranora.ortho.env.lang.OVResourceBundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class DisplayOrder extends Typelist
{
   /***
    * Resource bundle.
    */

   private static final OVResourceBundle RESBUNDLE =
      OVResourceBundle.getResourceBundle(
         "com.dranora.env.typelists.DisplayOrderResBundle");

   /**
    * Both bundles must be declared above the constants. The four action constants call
    * IMGBUNDLE.getString during static initialisation, and every constructor passes RESBUNDLE, so
    * reordering would leave them null at that point.
    */
   private static final OVResourceBundle IMGBUNDLE =
      OVResourceBundle.getImageBundle(
         "com.dranora.env.typelists.DisplayOrderResImages");

   /**
    * These are direction signs. isUpDirection tests for a positive value and isDownDirection for a
    * negative one, so SAME makes both return false.
    */
   private static final int SAME = 0;
   private static final int UP = 1;
   private static final int DOWN = -1;

   /** list is DisplayOrder */
   public final static DisplayOrder BLANK
      = new DisplayOrder(
         "", "", "", SAME);
   
   /** list is DisplayOrder */
   public final static DisplayOrder TO_FRONT
      = new DisplayOrder(
         "to_front_order", "to_front_order_Tooltip",
         "to_front_order_Abbreviation", UP, IMGBUNDLE.getString("toFront"), IMGBUNDLE.getString("toFrontRollover"),
         IMGBUNDLE.getString("toFrontSelected"), IMGBUNDLE.getString("toFrontDisabled"));
   
   /** list is DisplayOrder */
   public final static DisplayOrder FORWARDS
      = new DisplayOrder(
         "forwards_order", "forwards_order_Tooltip",
         "forwards_order_Abbreviation", UP, IMGBUNDLE.getString("forwards"), IMGBUNDLE.getString("forwardsRollover"),
         IMGBUNDLE.getString("forwardsSelected"), IMGBUNDLE.getString("forwardsDisabled"));

   /** list is DisplayOrder */
   public final static DisplayOrder BACKWARDS
      = new DisplayOrder(
         "backwards_order", "backwards_order_Tooltip",
         "backwards_order_Abbreviation", DOWN, IMGBUNDLE.getString("backwards"), IMGBUNDLE.getString("backwardsRollover"),
         IMGBUNDLE.getString("backwardsSelected"), IMGBUNDLE.getString("backwardsDisabled"));

   /** list is DisplayOrder */
   public final static DisplayOrder TO_BACK
      = new DisplayOrder(
         "to_back_order", "to_back_order_Tooltip",
         "to_back_order_Abbreviation", DOWN, IMGBUNDLE.getString("toBack"), IMGBUNDLE.getString("toBackRollover"),
         IMGBUNDLE.getString("toBackSelected"), IMGBUNDLE.getString("toBackDisabled"));

   /**
    * These stay null when only the four-argument constructor runs, as for BLANK. createButton
    * checks whether mIconLocation is null to choose a text-only button.
    */
   private String mIconLocation = null;
   private String mIconRolloverLocation = null;
   private String mIconSelectedLocation = null;
   private String mIconDisabledLocation = null;

   /**
    * Filled in the static block, which runs after the constants above because static initialisers
    * execute in textual order. mAllOrders copies mOrders and appends BLANK, so string lookups can
    * resolve BLANK while the valid list still excludes it.
    */
   private static final List mOrders;
   private static final List mAllOrders;
   static
   {
      mOrders = new ArrayList();

      mOrders.add(TO_FRONT);
      mOrders.add(FORWARDS);
      mOrders.add(BACKWARDS);
      mOrders.add(TO_BACK);

      mAllOrders = new ArrayList(mOrders);
      mAllOrders.add(BLANK);
   }

   /** Direction of order. */
   private int mDirection = 0;

   private DisplayOrder(String key,
                        String tooltipKey,
                        String abbreviationKey,
                        int direction,
                        String iconLocation,
                        String iconRolloverLocation,
                        String iconSelectedLocation,
                        String iconDisabledLocation)
   {
      // Delegates to the four-argument constructor for keys and direction, then records the four
      // icon paths.
      this(key, tooltipKey, abbreviationKey, direction);

      mIconLocation = iconLocation;
      mIconRolloverLocation = iconRolloverLocation;
      mIconSelectedLocation = iconSelectedLocation;
      mIconDisabledLocation = iconDisabledLocation;
   }

   /** Constructor. */
   private DisplayOrder(String key,
                        String tooltipKey,
                        String abbreviationKey,
                        int direction)
   {
      super(key, tooltipKey, abbreviationKey, RESBUNDLE);

      mDirection = direction;
   }

   /** Returns iterator over DisplayOrder types. */
   public static Iterator getIterator()
   {
      return mOrders.iterator();
   }

   /** Returns valid DisplayOrder types. */
   public static List getAllValid()
   {
      // Wraps mOrders in a new read-only view on each call.
      return Collections.unmodifiableList(mOrders);
   }

   public boolean isUpDirection()
   {
      return getDirection() > 0;
   }

   public boolean isDownDirection()
   {
      return getDirection() < 0;
   }

   public int getDirection()
   {
      return mDirection;
   }
   
   public OVI18NButton createButton()
   {
      OVI18NButton button;
      
      if (mIconLocation == null)
      {
         // Without icons the button shows the localised name; with icons it shows the abbreviation
         // text. Both kinds get the tooltip string set below.
         button = new OVI18NButton(getI18NString());
      }
      else
      {
         button = new OVI18NButton(mIconLocation,
                                   mIconRolloverLocation,
                                   mIconSelectedLocation,
                                   mIconDisabledLocation,
                                   toAbbreviationString());
      }
      button.setToolTipText(toTooltipString());
      return button;
   }

   public static DisplayOrder getDisplayOrder(String id)
   {
      // Unrecognised ids give FORWARDS rather than BLANK. The loop does not stop at a match, so if
      // several instances match, the last one in mAllOrders wins, and BLANK is last.
      DisplayOrder returnDisplayOrder = FORWARDS;

      for (Iterator ordersIterator = mAllOrders.iterator();
           ordersIterator.hasNext();)
      {
         DisplayOrder displayOrder = (DisplayOrder) ordersIterator.next();

         if (displayOrder.getI18NString().equals(id) ||
             displayOrder.getKey().equals(id))
         {
            returnDisplayOrder = displayOrder;
         }
      }

      return returnDisplayOrder;
   }
}
