package com.dranora.ortho.joint.shoulder.resurface;

import com.dranora.archive.ObjectArchiveStream;
import com.dranora.archive.ObjectRestoreStream;
import com.dranora.ortho.manufacturer.ProsthesisSpec;

import java.io.IOException;
import java.io.OptionalDataException;

/**
 * This class is the shoulder resurfacing prosthesis spec. It specializes <code>ProsthesisSpec</code>.
 */

public abstract class ShoulderRsfProsthesisSpec extends ProsthesisSpec
{
    public  ShoulderRsfProsthesisSpec()
    {
        // Every new spec starts cleared: head size DONT_CARE and both measures 0.
        clearSpec();
    }

    /* Saving and restoring */

    public void saveObjectArchive( ObjectArchiveStream save )
               throws IOException, ClassNotFoundException
    {
       // 6000300 is the ID that ShoulderRsfDBRecord.restoreObjectArchiveData checks for to restore
       // this spec.
       save.writeComplexObject( this, SHOULDER_SPEC_ARC );
    }

    public void saveObjectArchiveData(ObjectArchiveStream save)
    throws IOException, ClassNotFoundException
    {
        super.saveObjectArchiveData(save);
        // Each value is tagged with its own ID, and restoreObjectArchiveData switches on these
        // same IDs, so the two lists must change together.
        save.writeInt( mHeadRadiusMeasure, SHOULDERSPEC_HEADRAD_MEAS_ARC );
        save.writeInt( mHeadSizeCode,      SHOULDERSPEC_HEADSIZE_CODE_ARC       );
        save.writeInt( mHeadCoverageMeasure, SHOULDERSPEC_HEADCOVERAGE_MEAS_ARC );
    }

    public void restoreObjectArchiveData(ObjectRestoreStream restore)
        throws OptionalDataException,
               ClassNotFoundException,
               IOException
    {   switch( restore.getClassID() )
        {
            // Each ID sets exactly one field. IDs not listed here go to the superclass.
            case SHOULDERSPEC_HEADRAD_MEAS_ARC:
                mHeadRadiusMeasure = restore.readInt();
                break;
            case SHOULDERSPEC_HEADSIZE_CODE_ARC:
                mHeadSizeCode = restore.readInt();
                break;
            case SHOULDERSPEC_HEADCOVERAGE_MEAS_ARC:
                mHeadCoverageMeasure = restore.readInt();
                break;
            default:
                super.restoreObjectArchiveData( restore);
                break;
        }
    }

    public void clearSpec()
    {
          // DONT_CARE means no head size. getReport omits it, and matches treats a searched DONT_CARE as
          // any size.
          mHeadSizeCode             = DONT_CARE;
          mHeadRadiusMeasure        = 0;
          mHeadCoverageMeasure      = 0;
    }

    protected static int[] getAvailableFields()
    {
        // A new array is returned on each call, so callers may modify it. 2400 is the only field.
        return new int[] { 2400 };
    }



      //--------------------------------------
    // Code conversion and measurement setting
    //-------------------------------------

    //--- Code setting ---
    public void setHeadSizeCode( int component )
    {
        mHeadSizeCode = component;
    }
    public void setHeadSizeCode( String component )
    {
        try
        {
            // Any failure in stringToCodeLocal becomes an IllegalArgumentException that keeps the
            // cause.
            mHeadSizeCode = stringToCodeLocal( HUMHEAD_SIZE_ID, component );
        } catch ( Exception ex )
        {
            throw new IllegalArgumentException( "Can't set the Humeral head component size to the illegal value: " +  component, ex );
        }
    }

    //--- Measure setting ---

    public void setHeadRadiusMeasure( int component )
    {
        mHeadRadiusMeasure = component;
    }
    public void setHeadRadiusMeasure( String component )
    {
        // The string forms go through parseMeasure. The int forms store the value as given.
        mHeadRadiusMeasure = parseMeasure( component );
    }

    public void setHeadCoverageMeasure( int component )
    {
        mHeadCoverageMeasure = component;
    }
    public void setHeadCoverageMeasure( String component )
    {
        mHeadCoverageMeasure = parseMeasure( component );
    }


    //--- Code getting ---


    public int getHeadSizeCode()
    {
        return mHeadSizeCode;
    }
   public String getHeadSizeDisplay()
    {
        return codeToStringI18N( HUMHEAD_SIZE_ID, mHeadSizeCode );
    }

    //--- Measure getting ---


    public int getHeadRadiusMeasure()
    {
        return mHeadRadiusMeasure;
    }

    public int getHeadCoverage()
    {
        return mHeadCoverageMeasure;
    }


     //--------------------------------------
    // Generic code conversion and measurement setting
    //-------------------------------------

   /**
    * Gets the internal spec code for the specified field ID.
    */
    public int getField( int fieldID ) throws IllegalArgumentException
    {
        switch( fieldID )
        {
            // 2400 is the only field. Any other ID throws.
            case HUMHEAD_SIZE_ID:     return mHeadSizeCode;
            default:
                throw new IllegalArgumentException(
                    "ShoulderRsfProsthesisSpec" + ".getField() got an unknown field ID (" +
                    fieldID + ")" );
        }
    }

    /**
     * Get the true measure for fields which have true measures, e.g. head size code
     */
     public int   getFieldMeasure( int fieldID )
     {
        switch ( fieldID )
        {
           case HUMHEAD_SIZE_ID:  // Note: the stored coverage (tenths of a degree) is converted to radians
               // Coverage is stored in tenths of a degree. For example, 1800 is 180.0° or π rad,
               // and with radius 20 the arc is 62.83, truncated to 62.
               return  (int) calcHumeralHeadCircumference( Math.toRadians( mHeadCoverageMeasure/10.0 ), mHeadRadiusMeasure );
           default:
               // Other fields have no true measure and return DONT_CARE.
               return  DONT_CARE;
        }
     }

    /**
     * Sets the internal prosthesis spec code for the specified field ID.
     */
    public void setField( int fieldID, int code )
    throws IllegalArgumentException
    {
        switch( fieldID )
        {
            case HUMHEAD_SIZE_ID:
                // No range check is made here. Any int is stored, including DONT_CARE.
                mHeadSizeCode = code;
                break;
            default:
                throw new IllegalArgumentException(
                    "ShoulderRsfProsthesisSpec" + ".setField() got an unknown field ID (" +
                    fieldID + ")" );
        }
    }

  /**
     * Sets the internal spec code for the specified field ID
     * from the assumed UK code given.
     */
    public void setFieldUK( int fieldID, String ukCodeStr )
    throws IllegalArgumentException
    {
        try
        {
            // An unknown field ID and a bad code both surface as IllegalArgumentException naming
            // the field and the value.
            setField( fieldID, stringToCodeUK( fieldID, ukCodeStr ) );
        }
        catch ( Exception ex )
        {
            throw new IllegalArgumentException(
                "Can't set field " + fieldID + " to the illegal " +
                "value: " +  ukCodeStr, ex );
        }
    }

    
    /**
     * @return true if the head size codes of both specs are equal
     */
    protected boolean sameSpec( ProsthesisSpec rawSpec )
    {
        // The cast is unchecked, so another spec class throws ClassCastException. Only head size
        // is compared, not the measures.
        return  (mHeadSizeCode == ((ShoulderRsfProsthesisSpec) rawSpec).getHeadSizeCode())
               ;
    }


    // =========================
    //   Data
    //=========================

    // measurements

    protected int             mHeadRadiusMeasure;
    protected int             mHeadCoverageMeasure;

    // User-readable components

    protected int              mHeadSizeCode;




   /**
    * Convert a humeral head radius and coverage angle to a circumferential measure
    * @param coverageAngle in radians;
    * @param radiusMM ;
    */
     public static double calcHumeralHeadCircumference( double coverageAngle, double radiusMM )
    {
        // arc formula r x (theta) (theta in radians)
         return coverageAngle * radiusMM;
    }

}
