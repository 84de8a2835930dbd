package com.dranora.examstorage.dicom;

import com.dranora.env.i18n.DateFormatStyle;
import com.dranora.env.i18n.LocaleFactory;
import com.dranora.gui.fields.NumberParser;
import com.dranora.ortho.env.Log;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 *  This class manages a DICOM date. The dicom encoding is kept as given and
 *  can be retrieved at any time.
 *
 *  The date is interpreted as a single date of the form
 *  <code>yyyymmdd</code>; month and day may be missing, and periods are
 *  ignored.<br>
 *  For example:<br>
 *  <code>19980223</code><br>
 *  <code>1998.02.23</code><br>
 *  <code>200407</code><br>
 *
 */
public class InterpretedDate
{
  /***************************************************************************/
  //  Instance Variables
    private Calendar[]          mCalendar;
    /**
     * Cursor into mCalendar shared by getFirstDate and getNextDate; each instance has only this
     * one cursor.
     */
    private int                 mThisOne;
    private String              mRawDate;

  /***************************************************************************/
  //  Constructors
    /**
     *  Make a date from a DICOM date string. An invalid date is logged and
     *  leaves this instance without dates.
     *
     *  @param rawDate a date string from a DICOM dataset, may be null.
     */
    public InterpretedDate(String rawDate)
    {
        mRawDate = rawDate;

        // mCalendar is never null after construction. A null or unparsable string gives an empty
        // array, so getFirstDate returns null.
        if (rawDate == null)
            mCalendar = new Calendar[0];
        else
        {
            mCalendar = new Calendar[1];
            try
            {
                mCalendar[0] = makeDate(rawDate);
            }
            catch (Exception ex)
            {
                // Any exception from parsing drops the date. The raw string is still kept for
                // getDicomEncoding.
                Log.reportError("Invalid Date \"" + rawDate + "\"");
                mCalendar = new Calendar[0];
            }
        }
    }

  /***************************************************************************/
  //  Methods
    /**
     *  Retrieve the first date in this instance, or null if none are defined.
     *
     */
    public Calendar
    getFirstDate()
    {
        mThisOne = 0;
        return getNextDate();
    }
    /**
     *  Retrieve the next date in this instance, or null if no more are defined.
     *
     */
    public Calendar
    getNextDate()
    {
        // Returns the entry at the cursor, then advances it. With at most one date, a second call
        // after getFirstDate returns null.
        return (mThisOne >= mCalendar.length) ? null : mCalendar[mThisOne++];
    }
    /**
     *  Retrieve the raw DICOM encoding of the content of this instance. This
     *  will have been set during construction.
     *
     */
    public String
    getDicomEncoding()
    {
        return mRawDate;
    }
    /**
     *  Retrieve a displayable date, suitable for placing on the screen.
     *
     *  @return a date string with no format locators, formatted for
     *  the current locale.
     */
    @Override
    public String
    toString()
    {
        String          date = "";
        
        if (mCalendar != null && mCalendar.length > 0)
        	{
            // The cast holds because makeDate always returns a GregorianCalendar. With no date,
            // the result is the empty string.
            GregorianCalendar   dob = (GregorianCalendar)mCalendar[0];
            DateFormat          fmt = LocaleFactory.getLanguageInstance().getDateInstance(DateFormatStyle.LONG);

            date = fmt.format(dob.getTime());
        	}
        return date;
    }

  /***************************************************************************/
  //  Private Methods
    /**
     *  Build a date from its DICOM components.
     *
     */
    private GregorianCalendar
    makeDate(String  components)
        throws java.text.ParseException, NumberFormatException
    {
        GregorianCalendar   date = new GregorianCalendar();
        int                 year;
        int                 month;
        int                 day;

        // clear() unsets the current time fields, so only year, month and day are set and the time
        // of day is midnight.
        date.clear();
        year = 0;
        month = 0;
        // A missing month defaults to January (index 0) and a missing day to 1, so "200407" gives
        // the first of July 2004. Periods are removed first, so "1998.02.23" is read as
        // "19980223".
        day = 1;

        // Periods, which are valid, need to be removed.
        if (components.indexOf('.') >= 0)
            components = components.replaceAll("\\.", "");

        // Fewer than four characters leaves year 0, and characters past the eighth are ignored.
        if (components.length() >= 4)
            year = NumberParser.parseInteger(components.substring(0, 4));
        if (components.length() >= 6)
        {
            month = NumberParser.parseInteger(components.substring(4, 6));
            // DICOM months are 1 to 12, but Calendar months are 0 to 11.
            month--;
        }
        if (components.length() >= 8)
            day = NumberParser.parseInteger(components.substring(6, 8));

        date.set(year, month, day);

        return date;
    }
}
