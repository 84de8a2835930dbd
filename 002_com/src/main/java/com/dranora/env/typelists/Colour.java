package com.dranora.env.typelists;

import com.dranora.ortho.env.lang.OVResourceBundle;

import java.awt.Color;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Named display colours. NaC marks "no colour" and is in neither list, so lookups fall back to it
 * but iteration never yields it.
 */
public class Colour extends Typelist
{
   private static final OVResourceBundle RESBUNDLE =
      OVResourceBundle.getResourceBundle(
         "com.dranora.env.typelists.ColourResBundle");

   // Not Applicable Colour
   public final static Colour NaC
      = new Colour("not_color", "not_color_Tooltip",
                   "not_color_Abbreviation", 0, 0, 0);

   // Default Colour
   public final static Colour DEFAULT
      = new Colour("default_color", "default_color_Tooltip",
                   "default_color_Abbreviation", Color.BLACK);

   public final static Colour RED
      = new Colour("red_color", "red_color_Tooltip",
                   "red_color_Abbreviation", Color.RED);

   public final static Colour GREEN
      = new Colour("green_color", "green_color_Tooltip",
                   "green_color_Abbreviation", Color.GREEN);

   public final static Colour BLUE
      = new Colour("blue_color", "blue_color_Tooltip",
                   "blue_color_Abbreviation", Color.BLUE);

   public final static Colour YELLOW
      = new Colour("yellow_color", "yellow_color_Tooltip",
                   "yellow_color_Abbreviation", Color.YELLOW);

   public final static Colour MAGENTA
      = new Colour("magenta_color", "magenta_color_Tooltip",
                   "magenta_color_Abbreviation", Color.MAGENTA);

   public final static Colour CYAN
      = new Colour("cyan_color", "cyan_color_Tooltip",
                   "cyan_color_Abbreviation", Color.CYAN);

   public final static Colour ORANGE
      = new Colour("orange_color", "orange_color_Tooltip",
                   "orange_color_Abbreviation", Color.ORANGE);

   public final static Colour VIOLET
      = new Colour("violet_color", "violet_color_Tooltip",
                   "violet_color_Abbreviation", 128, 0, 255);

   private static final List<Colour> mColours
      = Collections.unmodifiableList(Arrays.asList(new Colour[]
      {
            RED,
            GREEN,
            BLUE,
            YELLOW,
            MAGENTA,
            CYAN,
            ORANGE,
            VIOLET
      }));

   /**
    * Same as mColours plus DEFAULT. getColour searches this list, so it can return DEFAULT even
    * though getAllValid and getIterator never include it.
    */
   private static final List<Colour> mAllColours
      = Collections.unmodifiableList(Arrays.asList(new Colour[]
      {
            RED,
            GREEN,
            BLUE,
            YELLOW,
            MAGENTA,
            CYAN,
            ORANGE,
            VIOLET,
            DEFAULT
      }));

   /**
    * Constructor that actually hard-codes the RGB colour map.  See Java
    * definitions for colours.
    */
   private Colour(String key,
                  String tooltipKey,
                  String abbreviationKey,
                  int red, int green, int blue)
   {
      this(key, tooltipKey, abbreviationKey, new Color(red, green, blue));
   }

   /**
    * Constructor that actually hard-codes the RGB colour map.  See Java
    * definitions for colours.
    */
   private Colour(String key,
                  String tooltipKey,
                  String abbreviationKey,
                  Color colour)
   {
      super(key, tooltipKey, abbreviationKey, RESBUNDLE);

      mColor = colour;
   }

   /** Returns iterator over Colour types. */
   public static Iterator getIterator()
   {
      return mColours.iterator();
   }


   /** Returns list of all Colour types. */
   public static List<Colour> getAllValid()
   {
      return mColours;
   }


   /**
    * Returns Colour with key or i18n value {@code id}. If {@code id}
    * is null or not recognised then returns {@link #NaC}.
    * <p/>
    * Needs to be updated when new colours added to
    * mAllColours.
    */
   public static Colour getColour(String id)
   {
      // Comparison is case-sensitive, and a null id matches nothing and gives NaC. The loop does
      // not stop at a match, so if two colours shared a string the later one would win.
      Colour returnColour = NaC;

      for (Iterator coloursIterator = mAllColours.iterator();
           coloursIterator.hasNext();)
      {
         Colour colour = (Colour)coloursIterator.next();

         if (colour.getI18NString().equals(id) ||
             colour.getKey().equals(id))
         {
            returnColour = colour;
         }
      }

      return returnColour;
   }

   /**
    * Get the rgb code from this colours constructor.
    */
   public int getRGB()
   {
      // NaC is built from 0, 0, 0, the same RGB as DEFAULT's Color.BLACK, so the packed value
      // alone cannot tell the two apart.
      return mColor.getRGB();
   }

   private Color mColor;

   public Color getColor()
   {
      return mColor;
   }

   public Color getPalerColor()
   {
      // Currently returns the colour unchanged.
      return mColor;
   }
}
