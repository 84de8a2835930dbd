/*
 * Extends GregorianCalendar with a date at midnight built from parts, another calendar or text,
 * and records whether parsing the text worked. Text such as "dd-mmm-yyyy" or "yyyy/mmm/dd" is
 * split on a repeated slash or dash, the month matched by its first three letters in any case;
 * getFormattedString writes it back as year/mon/day.
 */
package com.dranora.util;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class ValidityDate extends GregorianCalendar
{
  public static final String JAN = "jan";
  public static final String FEB = "feb";
  public static final String MAR = "mar";
  public static final String APR = "apr";
  public static final String MAY = "may";
  public static final String JUN = "jun";
  public static final String JUL = "jul";
  public static final String AUG = "aug";
  public static final String SEP = "sep";
  public static final String OCT = "oct";
  public static final String NOV = "nov";
  public static final String DEC = "dec";
  
  public static final char SLASH_SEPARATOR = '/';
  public static final char DASH_SEPARATOR = '-';

  /**
   * Starts false; only the numeric constructors and a successful parse set it true.
   */
  private boolean mValid;
  private String mErrMsg;

  public ValidityDate()
  {
    this(new GregorianCalendar().get(YEAR), new GregorianCalendar().get(MONTH), new GregorianCalendar().get(DAY_OF_MONTH) );
  }

  /**
   * Month is zero-based as in Calendar, and the calendar is lenient by default, so month 1 with
   * day 30 rolls into March.
   */
  public ValidityDate(int year, int month, int day )
  {
    super(year, month, day, 0, 0, 0);
    mValid = true;
  }

  public ValidityDate(GregorianCalendar date )
  {
    this(date.get(YEAR), date.get(MONTH), date.get(DAY_OF_MONTH) );
  }

  /**
   * Calls the no-argument GregorianCalendar constructor implicitly, so on any failure the object
   * holds the current instant, time of day included; null or empty text leaves mErrMsg null.
   */
  public ValidityDate(String date )
  {
    if ( date != null && date.length() > 0 ) 
    {
      char separator = ' ';

      // A separator counts only if it occurs at least twice, slash winning over dash; otherwise a
      // space is used, as in "dd mmm yyyy".
      if ( date.indexOf(SLASH_SEPARATOR) != -1 
        && date.indexOf(SLASH_SEPARATOR) != date.lastIndexOf(SLASH_SEPARATOR)
      )
      { separator = SLASH_SEPARATOR; }
      else if ( date.indexOf(DASH_SEPARATOR) != -1 
        && date.indexOf(DASH_SEPARATOR)  != date.lastIndexOf(DASH_SEPARATOR) 
      ) 
      { separator = DASH_SEPARATOR; }

      date = date.trim();

      int len = date.length();

      int firstSeparator = date.indexOf(separator);
      int secondSeparator = date.lastIndexOf(separator);

      // With a single separator both indexes are equal, the month text is empty and the month is
      // reported unknown.
      if ( firstSeparator >= 0 && secondSeparator >= 0 ) 
      {
        String yyyy = "", mmm = "", dd = "";


        // Each substring below begins with a separator; turning it into a space lets trim remove
        // it, so "/mmm" becomes "mmm".
        date = date.replace(separator, ' ');

        // Year comes first only when four characters precede the first separator; "05/mmm/yyyy"
        // has it at index 2 and is read day-first.
        if ( firstSeparator == 4)  // YYYY/xxx/dd
        {
          yyyy = date.substring(0, firstSeparator).trim();
          mmm = date.substring(firstSeparator, secondSeparator).trim();
          dd = date.substring(secondSeparator, len).trim();
        } 
        else // dd/xxx/YYYY 
        {
          dd = date.substring(0, firstSeparator).trim();
          mmm = date.substring(firstSeparator, secondSeparator).trim();
          yyyy = date.substring(secondSeparator, len).trim();
        }

        // 12 is one past Calendar.DECEMBER and marks no match.
        int month = 12;  // unknown month

        try 
        {
          int year = Integer.parseInt(yyyy);
          int day = Integer.parseInt(dd);

          String first3LettersOfMonth = null;
          
          // Shorter month text leaves this null, which equalsIgnoreCase never matches.
          if (mmm.length() >= 3) {
              first3LettersOfMonth = mmm.substring(0, 3);
          }

          // Accepts  
          //    jan, January, Jan, january, janUARY, Janvier, etc
          // Rejects 
          //    jnr, jjj, JeN, etc
          if (JAN.equalsIgnoreCase( first3LettersOfMonth) )
          {
            month = Calendar.JANUARY;  // == 0;
          }
          else if ( FEB.equalsIgnoreCase( first3LettersOfMonth ) )
          {
            month = Calendar.FEBRUARY;  // == 1;
          }
          else if ( MAR.equalsIgnoreCase( first3LettersOfMonth ))
          {
            month = Calendar.MARCH;  // == 2;
          }
          else if ( APR.equalsIgnoreCase( first3LettersOfMonth ))
          {
            month = Calendar.APRIL;  // == 3;
          }
          else if ( MAY.equalsIgnoreCase(first3LettersOfMonth))
          {
            month = Calendar.MAY;  // == 4;
          }
          else if ( JUN.equalsIgnoreCase(first3LettersOfMonth))
          {
            month = Calendar.JUNE;  // == 5;
          }
          else if ( JUL.equalsIgnoreCase(first3LettersOfMonth)
            || ("jly").equalsIgnoreCase(first3LettersOfMonth) // "jly" is also accepted as an abbreviation of July
          )
          {
            month = Calendar.JULY;  // == 6;
          }
          else if ( AUG.equalsIgnoreCase(first3LettersOfMonth))
          {
            month = Calendar.AUGUST;  // == 7;
          }
          else if ( SEP.equalsIgnoreCase(first3LettersOfMonth))
          {
            month = Calendar.SEPTEMBER;  // == 8;
          }
          else if ( OCT.equalsIgnoreCase(first3LettersOfMonth))
          {
            month = Calendar.OCTOBER;  // == 9;
          }
          else if ( NOV.equalsIgnoreCase(first3LettersOfMonth))
          {
            month = Calendar.NOVEMBER;  // == 10;
          }
          else if ( DEC.equalsIgnoreCase(first3LettersOfMonth))
          {
            month = Calendar.DECEMBER; // == 11
          }

          if ( month == 12 )
          {
            mErrMsg = "ValidityDate.new() unknown month <" + mmm + ">";
          } 
          else
          {
            // clear drops the current time left by the implicit super constructor, giving
            // midnight.
            super.clear();
            super.set(year, month, day);
            mValid = true;
          }
        } 
        catch(NumberFormatException e)
        {
          mErrMsg = "ValidityDate.new() found an invalid date field <" + yyyy + '/' + mmm + '/' + dd + ">";
        }
      }
      else
      {
        // The message shows the trimmed text with its separators intact.
        mErrMsg = "ValidityDate.new() found an invalid date field <" + date + ">";
      }
    }
  }

  public boolean isValid() 
  { return mValid; }
  
  public String getErrMsg() 
  { return mErrMsg; }

  public String toString()
  { return getFormattedString(); }

  public String getFormattedString()
  {
    int year = get(YEAR);
    int day = get(DAY_OF_MONTH);

    String month = null; 
    switch ( get(MONTH) )
    {
    // Calendar.MAY must be qualified because this class's MAY string hides the inherited int
    // constant.
    case MARCH: month = MAR; break;
    case APRIL: month = APR; break;
    case Calendar.MAY: month = MAY; break;
    case JUNE: month = JUN; break;
    case JULY: month = JUL; break;
    case AUGUST: month = AUG; break;
    case SEPTEMBER: month = SEP; break;
    case OCTOBER: month = OCT; break;
    case NOVEMBER: month = NOV; break;
    case DECEMBER: month = DEC; break;
    case JANUARY: month = JAN; break;
    case FEBRUARY: month = FEB; break;
    }

    // The day is not zero-padded: day 5 prints as 5.
    return (Integer.toString(year) + SLASH_SEPARATOR + month + SLASH_SEPARATOR + Integer.toString(day));
  }

  public int daysToNow()
  {
    GregorianCalendar now = new GregorianCalendar();

    // Milliseconds are divided by 86,400,000 and truncated toward zero; since this date is at
    // midnight and now carries the time of day, a date one day ahead usually yields 0, and one 36
    // hours ahead yields 1.
    return (int) ( (this.getTimeInMillis() - now.getTimeInMillis() )/(1000*60*60*24));
  }
}
