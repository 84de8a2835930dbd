package com.dranora.examstorage.dicom;

import com.dranora.dicomservices.OVDicomServiceUtils;
import com.dranora.gui.fields.NumberParser;
import com.dranora.ortho.env.Version;
import com.dranora.ortho.feature.OVFeatureManager;

import java.text.NumberFormat;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Static helpers that build DICOM UIDs and the date, time, model and version strings; the class is
 * abstract and holds no state.
 */
public abstract class DicomUtils
{
  /***************************************************************************/
  //  Constants

    // UID Types
    public static final int    OV_OTHER    = 0;
    public static final int    OV_REPORT   = 1;
    public static final int    OV_MARKED_IMAGE = 2;
    public static final int    OV_SERIES   = 3;
    public static final int    OV_STUDY    = 4;
  // Uses the root UID without a purpose suffix
     public static final int    OV_RAW      = 99;

  // Private Constants
  // This UID identifies the root for all UIDs created here.
    private static final String   OV_UID_ROOT  = "1.2.826.0.1.3680043.2.875";
  // Character used to separate number segments of the UID
    private static final char     SEPARATOR    = '.';

  /***************************************************************************/
  //  Methods
    /**
     *  Make a root UID
     *
     *  @param purpose one of the enumerated types.
     *
     *  @return the UID.
     */
    public static StringBuffer
    getUIDRoot(int purpose)
    {
        // A new buffer on each call, so a caller can append to the result without affecting any
        // other UID.
        StringBuffer    uid = new StringBuffer();

        uid.append(OV_UID_ROOT);

        // Every listed purpose except OV_RAW appends its own value as a final segment: OV_REPORT
        // gives the root followed by ".1", and OV_STUDY gives it followed by ".4". Any other value
        // throws IllegalArgumentException.
        switch (purpose)
        {
            case OV_RAW:
                break;
            case OV_OTHER:
            case OV_REPORT:
            case OV_MARKED_IMAGE:
            case OV_STUDY:
            case OV_SERIES:
                uid.append(SEPARATOR);
                uid.append(purpose);
                break;
            default:
                throw new IllegalArgumentException("Illegal UID purpose " + purpose);
        }

        return uid;
    }
    /**
     *  Create a UID, for the given purpose.
     *
     *  @param purpose one of enumerated values.
     *
     *  @return the created UID.
     */
    public static String
    createUID(int purpose)
    {
        // The purpose root goes to the dictionary service before makeUID runs. An unknown purpose
        // throws here, so no UID is made.
        OVDicomServiceUtils.getOVDicomServices().DicomDictionarySetCompanyUID(getUIDRoot(purpose).toString());

        return DicomLibrary.getLibrary().makeUID(getIP());
    }
    /**
     *  Retrieve today's date, format for sending or printing in a report.
     *
     *  @return a formatted date.
     */
    public static String
    getTodaysDate()
    {
        GregorianCalendar       now = new GregorianCalendar();

        now.setTime(new Date());

        return makeDate(now).toString();
    }
    /**
     *  Retrieve the current time, format for sending or printing in a report.
     *
     *  @return a formatted time.
     */
    public static String
    getTimeNow()
    {
        GregorianCalendar       now = new GregorianCalendar();

        now.setTime(new Date());

        return makeTime(now).toString();
    }
    /**
     *  Retrieve the current date/time, format for sending or printing in a
     *  report.
     *
     *  @return a formatted date/time.
     */
    public static String
    getNow()
    {
        // One calendar feeds both parts, so date and time come from the same instant. Joining
        // getTodaysDate and getTimeNow instead could straddle midnight.
        GregorianCalendar       now = new GregorianCalendar();

        now.setTime(new Date());

        StringBuffer    dicomDT = makeDate(now);

        // The result is yyyyMMddHHmmss: 14 digits, with no separator, fraction or zone.
        dicomDT.append(makeTime(now));

        return dicomDT.toString();
    }
    /**
     *  Retrieve the model designator for DICOM. This is the product name,
     *  followed by "_" and the build type if there is one.
     *
     *  @return the model designator.
     */
    public static String
    getModel()
    {
        StringBuffer    model = new StringBuffer();

        model.append(OVFeatureManager.getProductName());

        String  buildType = OVFeatureManager.getBuildTypeName();

        // buildType must be non-null. An empty build type yields the product name alone, with no
        // trailing underscore.
        if (buildType.length() > 0)
        	{
            model.append("_");
            model.append(buildType);
        	}

        return model.toString();
    }
    /**
     *  A string that identifies the version and build stage of this source.
     *
     *  @return the composite.
     */
    public static String
    getVersion()
    {
        StringBuffer    ver = new StringBuffer();

        // The result always starts with a space: " " + version + " " + build stage.
        ver.append(" ");
        ver.append(Version.getVersionString());
        ver.append(" ");
        ver.append(Version.getBuildStageString());

        return ver.toString();
    }
  /***************************************************************************/
  //  Private Methods
    /**
     *  Construct a buffer with a date in DICOM format.
     *
     *  @param now the current date.
     */
    private static StringBuffer
    makeDate(GregorianCalendar now)
    {
        StringBuffer    dicomDate = new StringBuffer();
        int             year = now.get(GregorianCalendar.YEAR);
        // Calendar months run 0 to 11, so 1 is added to get the DICOM month, 1 to 12.
        int             month = now.get(GregorianCalendar.MONTH) + 1;
        int             day = now.get(GregorianCalendar.DATE);
        NumberFormat    fmt = NumberParser.getIntegerFormatter();

        // Grouping is off so that a four-digit year is never written with a separator, as in
        // "2,024".
        fmt.setGroupingUsed(false);
        // Equal minimum and maximum digit counts fix the width: year 987 becomes "0987". Month and
        // day then take two digits, so month 3 becomes "03" and the whole date is eight digits.
        fmt.setMaximumIntegerDigits(4);
        fmt.setMinimumIntegerDigits(4);
        dicomDate.append(fmt.format(year));
        fmt.setMaximumIntegerDigits(2);
        fmt.setMinimumIntegerDigits(2);
        dicomDate.append(fmt.format(month));
        dicomDate.append(fmt.format(day));

        return dicomDate;
    }
    /**
     *  Construct a buffer with a time in DICOM format.
     *
     *  @param now the current date/time.
     */
    private static StringBuffer
    makeTime(GregorianCalendar now)
    {
        StringBuffer    dicomTime = new StringBuffer();
        NumberFormat    fmt = NumberParser.getIntegerFormatter();

        fmt.setMaximumIntegerDigits(2);
        fmt.setMinimumIntegerDigits(2);
        fmt.setGroupingUsed(false);
        // HOUR_OF_DAY runs 0 to 23, so the output is 24-hour HHmmss; 9:05:07 becomes "090507".
        dicomTime.append(fmt.format(now.get(GregorianCalendar.HOUR_OF_DAY)));
        dicomTime.append(fmt.format(now.get(GregorianCalendar.MINUTE )));
        dicomTime.append(fmt.format(now.get(GregorianCalendar.SECOND)));

        return dicomTime;
    }
    /**
     *  Host identifier passed to UID generation; always "1".
     */
    private static String
    getIP()
    {
       return "1";
    }
}
