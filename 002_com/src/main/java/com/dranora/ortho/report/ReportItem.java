/*
 * Holds one label and value line of a report with a display type code; ReportDetails reads all
 * three to write prosthesis report lines.
 */
package com.dranora.ortho.report;

/**
 * Class used to hold the data about a single item in a report
 *
 */
public class ReportItem
{

   /**
    * Type codes are plain ints, and the three-argument constructor accepts only these four values.
    */
   public static final int MAJOR_TYPE = 10;
   public static final int MINOR_TYPE = 11;
   public static final int BLANK_LINE_TYPE = 12;
   public static final int SMALL_PRINT_TYPE = 13;

   private String mLabel,mValue;
   private int mType;

   /**
    * Defaults the type to MAJOR_TYPE.
    */
   public ReportItem(String label, String value)
   {
      this.mLabel = label;
      this.mValue = value;
      this.mType = MAJOR_TYPE;
   }

   public ReportItem(String label, String value, int type)
   {
      this.mLabel = label;
      this.mValue = value;

      // An unknown code sets MAJOR_TYPE and then throws IllegalArgumentException, so no instance
      // reaches the caller.
      switch (type)
      {
      case MAJOR_TYPE:
         this.mType = MAJOR_TYPE;
         break;
         case MINOR_TYPE:
         this.mType = MINOR_TYPE;
         break;
         case BLANK_LINE_TYPE:
         this.mType = BLANK_LINE_TYPE;
         break;
         case SMALL_PRINT_TYPE:
         this.mType = SMALL_PRINT_TYPE;
         break;
      default:
         this.mType = MAJOR_TYPE;
         throw new IllegalArgumentException("ReportItem.<init> Unknown type code detected.");
      }
   }

   /**
    * Empty label and value with BLANK_LINE_TYPE.
    */
   public static final ReportItem createBlankLine()
   {
      return new ReportItem("", "", ReportItem.BLANK_LINE_TYPE);
   }

   public String getLabel()
   {
      return this.mLabel;
   }

   public String getValue()
   {
      return this.mValue;
   }

   public int getType()
   {
      return this.mType;
   }
}
