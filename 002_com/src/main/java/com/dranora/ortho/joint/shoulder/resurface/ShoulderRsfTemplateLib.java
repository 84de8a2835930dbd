/*
 * Reads one row of a shoulder resurfacing template library into the spec of a database record.
 * makeRecord applies the row's general parameters to the record's spec, copies the head size code,
 * head radius and coverage angle for part 200, and returns the same record it was given.
 */
package com.dranora.ortho.joint.shoulder.resurface;

import com.dranora.ortho.manufacturer.ShoulderDBRecord;
import com.dranora.ortho.manufacturer.ShoulderProsthesisSpec;
import com.dranora.ortho.manufacturer.TemplateDBRecord;
import com.dranora.templatedb.MfrTemplateLib;
import com.dranora.templatedb.TemplateLibRecord;

/**
 * This class is the shoulder resurfacing template library format.
 */
public class ShoulderRsfTemplateLib extends MfrTemplateLib
{

    /**
     * These headings are the exact keys looked up in each library row, so a mismatch leaves that
     * value unread.
     */
    private static final String HEAD_SIZE_FIELD_HEADING   = "Head Size";
    private static final String HEAD_SIZE_MM_FIELD_HEADING= "mmHeadRadius";
    private static final String HEAD_COVERAGE_ANGLE_HEADING= "coverageAngle";

    private static final String SHELL_SIZE_FIELD_HEADING   = "Shell Size";
    private static final String SHELL_SIZE_MM_FIELD_HEADING = "mmShellDiam";

    public ShoulderRsfTemplateLib()
    {
        super();
    }

    public ShoulderRsfTemplateLib( MfrTemplateLib oldLib )
    {
       super( oldLib );
    }

    protected TemplateDBRecord makeRecord( int componentID, TemplateLibRecord libRec, ShoulderDBRecord dbRecord )
    {
      String fieldVal;

       // The record's spec is filled in place, and the cast requires it to be a
       // ShoulderProsthesisSpec.
       ShoulderProsthesisSpec spec  = (ShoulderProsthesisSpec ) dbRecord.getProsthesisSpec();
        spec.setParams( libRec );
       switch ( componentID )
        {
         case 200:

                    fieldVal = (String) libRec.get( HEAD_SIZE_FIELD_HEADING );
                    // A missing or empty column is skipped, so the spec keeps the value it already
                    // held for that field. The head size is read as a UK code.
                    if (( fieldVal != null ) && ! fieldVal.equals( "" ) )
                        spec.setFieldUK( HUMHEAD_SIZE_ID, fieldVal );

                    fieldVal = (String) libRec.get( HEAD_SIZE_MM_FIELD_HEADING );
                    if (( fieldVal != null ) && ! fieldVal.equals( "" ) )
                        spec.setHeadRadiusMeasure( fieldVal );

                    fieldVal = (String) libRec.get( HEAD_COVERAGE_ANGLE_HEADING );
                    if (( fieldVal != null ) && ! fieldVal.equals( "" ) )
                        spec.setHeadCoverageMeasure( fieldVal );

                    break;

         case 201:

                    fieldVal = (String) libRec.get( SHELL_SIZE_FIELD_HEADING );
                    if (( fieldVal != null ) && ! fieldVal.equals( "" ) )
                        ;
               
                    fieldVal = (String) libRec.get( SHELL_SIZE_MM_FIELD_HEADING );
                    if (( fieldVal != null ) && ! fieldVal.equals( "" ) )
                        ;

                 break;

        default:
            // Any part ID other than 200 or 201 throws IllegalArgumentException.
            throw new IllegalArgumentException( "ShoulderRsfTemplateLib" + ".scanForParts() got an unknown part ID (" +
                                                componentID + ")" );
        }

      return  dbRecord;
   }
}
