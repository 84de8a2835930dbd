/*
 * Extends the manufacturer template library with a makeRecord overload that fills a given shoulder
 * database record from a library record. It copies the library record's parameters into the
 * record's prosthesis spec, then, for the head component, sets size, radius and coverage from
 * named string fields.
 */
package com.dranora.templatedb;

import com.dranora.ortho.manufacturer.ShoulderDBRecord;
import com.dranora.ortho.manufacturer.ShoulderProsthesisSpec;
import com.dranora.ortho.manufacturer.TemplateDBRecord;

public class ShoulderTemplateLib extends MfrTemplateLib
{
    public static final String HEAD_SIZE_FIELD_HEADING = "Head Size";
    public static final String HEAD_SIZE_MM_FIELD_HEADING = "mmHeadRadius";
    public static final String HEAD_COVERAGE_ANGLE_HEADING = "coverageAngle";
    public static final String SHELL_SIZE_FIELD_HEADING = "Shell Size";
    public static final String SHELL_SIZE_MM_FIELD_HEADING = "mmShellDiam";

    public ShoulderTemplateLib()
    {
        super();
    }

    public ShoulderTemplateLib(MfrTemplateLib lib)
    {
        super(lib);
    }

    /**
     * Given a record for a particular Shoulder Component
     * 
     * @param componentID
     *            -- the component's ID
     * @param libRec
     *            -- the template lib record
     * @param dbRec
     *            -- the record to fill in
     * @return Object that represents the component's state and geometry
     */
    protected TemplateDBRecord makeRecord(int componentID, TemplateLibRecord libRec, ShoulderDBRecord dbRec)
    {

        // The cast throws ClassCastException if the record's spec is of another type; setParams
        // runs first, so the specific fields below overwrite what it set.
        ShoulderProsthesisSpec spec = (ShoulderProsthesisSpec) dbRec.getProsthesisSpec();
        spec.setParams(libRec);

        String val;
        switch (componentID) {
        case 200: // "Shoulder Head"
            // Each field is applied only when present and non-empty, so a blank entry keeps the
            // value from setParams; a non-String value throws ClassCastException.
            val = (String) libRec.get(HEAD_SIZE_FIELD_HEADING);
            if (val != null && !val.equals("")) {
                spec.setFieldUK(HUMHEAD_SIZE_ID, val);
            }
            val = (String) libRec.get(HEAD_SIZE_MM_FIELD_HEADING);
            if (val != null && !val.equals("")) {
                spec.setHeadRadiusMeasure(val);
            }
            val = (String) libRec.get(HEAD_COVERAGE_ANGLE_HEADING);
            if (val != null && !val.equals("")) {
                spec.setHeadCoverageMeasure(val);
            }

            break;

        case 201: // "Shoulder Shell"
            val = (String) libRec.get(SHELL_SIZE_FIELD_HEADING);
            val = (String) libRec.get(SHELL_SIZE_MM_FIELD_HEADING);
            if (val != null && !val.equals("")) {
            }
            break;

        default:
            // Any component ID other than the two cases throws.
            throw new IllegalArgumentException("ShoulderTemplateLib.scanForParts() got an "
                    + "unknown part ID (" + componentID + ")");
        }

        // Returns the same dbRec it was given, now filled in.
        return dbRec;
    }

}
