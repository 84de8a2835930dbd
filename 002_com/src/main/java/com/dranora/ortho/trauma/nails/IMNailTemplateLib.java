/*
 * Builds a nail database record from one template library row. It takes the nail spec held by
 * dbRec, loads the whole row into it with setParams, then branches on the component ID. For ID
 * 1000 it copies each non-empty named column into a spec field: text columns go through setFieldUK
 * and mm columns through setFieldMeasure, and then holes are built. Any other ID goes to
 * addCommonFields, and an ID that call rejects throws. The record passed in is changed through its
 * spec and returned.
 */
package com.dranora.ortho.trauma.nails;

import com.dranora.ortho.manufacturer.TemplateDBRecord;
import com.dranora.ortho.trauma.TraumaTemplateLib;
import com.dranora.templatedb.MfrTemplateLib;
import com.dranora.templatedb.TemplateLibRecord;

public abstract class IMNailTemplateLib extends TraumaTemplateLib
    {
    /**
     * Column headings used as keys for libRec.get. The public ones can also be read by other
     * classes.
     */
    public static final String NAIL_DIAM_FIELD_HEADING         = "Diam";
    public static final String NAIL_LENGTH_FIELD_HEADING       = "Length";
    /**
     * These mm columns write the same field IDs that Diam and Length fill through setFieldUK, but
     * they go through setFieldMeasure.
     */
    private static final String NAIL_MM_DIAM_FIELD_HEADING     = "mmDiam";
    private static final String NAIL_MM_LENGTH_FIELD_HEADING   = "mmLength";

    /**
     * Head size is read only from mm columns.
     */
    private static final String HEAD_MM_DIAM_FIELD_HEADING     = "mmHeadDiam";
    private static final String HEAD_MM_LENGTH_FIELD_HEADING   = "mmHeadLength";

    public static final String TYPE_FIELD_HEADING              = "Type";
    public static final String STYLE_FIELD_HEADING             = "Style";
    public static final String SURFACE_FIELD_HEADING           = "Surface";

    /**
     * Kink and bend columns are also read only through setFieldMeasure, each into its own field
     * ID.
     */
    private static final String KINK_POS_FIELD_HEADING = "KinkPos";
    private static final String KINK_ANG_FIELD_HEADING = "KinkAng";

    private static final String     BEND_TOP_FIELD_HEADING   = "BendTop";
    private static final String     BEND_BOT_FIELD_HEADING   = "BendBot";
    private static final String     BEND_OFFS_FIELD_HEADING  = "BendOffs";
    private static final String     BEND_ANG_FIELD_HEADING   = "BendAng";
    private static final String     BEND_RAD_FIELD_HEADING   = "BendR";

    private static final String SPECIAL_FIELD_HEADING = "Special";

    public IMNailTemplateLib()
        {
        }

    /**
     * Hands the manufacturer library to TraumaTemplateLib.
     */
    public IMNailTemplateLib(MfrTemplateLib lib)
        {
        super(lib);
        }

    /**
     * Returns dbRec itself, not a new record. dbRec must hold an IMNailProsthesisSpec, or the cast
     * throws ClassCastException.
     */
    protected TemplateDBRecord makeRecord(int componentID, TemplateLibRecord libRec, IMNailDBRecord dbRec)
        {
        IMNailProsthesisSpec spec;

        spec = (IMNailProsthesisSpec)dbRec.getProsthesisSpec();
        // Runs before the switch, so it applies to every component ID, including one that is later
        // rejected with an exception.
        spec.setParams(libRec);
        switch (componentID)
            {
            case 1000:
                {
                String val;

                // A column is copied only if the row has it and it is not "". A missing or blank
                // cell leaves that field untouched by this method. When both Diam and mmDiam are
                // filled, the Diam text is written first and the mm value second.
                if ((val = (String)libRec.get(NAIL_DIAM_FIELD_HEADING)) != null && !val.equals(""))
                    spec.setFieldUK(NAIL_DIAM_AP_ID, val);

                if ((val = (String)libRec.get(NAIL_MM_DIAM_FIELD_HEADING)) != null && !val.equals(""))
                    spec.setFieldMeasure(val, NAIL_DIAM_AP_ID);

                if ((val = (String)libRec.get(NAIL_LENGTH_FIELD_HEADING)) != null && !val.equals(""))
                    spec.setFieldUK(NAIL_LENGTH_ID, val);

                if ((val = (String)libRec.get(NAIL_MM_LENGTH_FIELD_HEADING)) != null && !val.equals(""))
                    spec.setFieldMeasure(val, NAIL_LENGTH_ID);

                // Type, Style and Surface are passed on as text through setFieldUK.
                if ((val = (String)libRec.get(TYPE_FIELD_HEADING)) != null && !val.equals(""))
                    spec.setFieldUK(NAIL_TYPE_ID, val);

                if ((val = (String)libRec.get(STYLE_FIELD_HEADING)) != null && !val.equals(""))
                    spec.setFieldUK(NAIL_STYLE_ID, val);

                if ((val = (String)libRec.get(SURFACE_FIELD_HEADING)) != null && !val.equals(""))
                    spec.setFieldUK(NAIL_SURFACE_ID, val);

                if ((val = (String)libRec.get(HEAD_MM_DIAM_FIELD_HEADING)) != null && !val.equals(""))
                    {
                    spec.setFieldMeasure(val, NAIL_HEAD_DIAM_ID);
                    }

                if ((val = (String)libRec.get(HEAD_MM_LENGTH_FIELD_HEADING)) != null && !val.equals(""))
                    {
                    spec.setFieldMeasure(val, NAIL_HEAD_LENGTH_ID);
                    }

                if ((val = (String)libRec.get(KINK_POS_FIELD_HEADING)) != null && !val.equals(""))
                    {
                    spec.setFieldMeasure(val, KINK_POS_ID);
                    }

                if ((val = (String)libRec.get(KINK_ANG_FIELD_HEADING)) != null && !val.equals(""))
                    {
                    spec.setFieldMeasure(val, KINK_ANG_ID);
                    }

                // The five bend columns each map to their own ID, and each is skipped when blank.
                if ((val = (String)libRec.get(BEND_TOP_FIELD_HEADING)) != null && !val.equals(""))
                    {
                    spec.setFieldMeasure(val, BEND_TOP_ID);
                    }

                if ((val = (String)libRec.get(BEND_BOT_FIELD_HEADING)) != null && !val.equals(""))
                    {
                    spec.setFieldMeasure(val, BEND_BOT_ID);
                    }

                if ((val = (String)libRec.get(BEND_OFFS_FIELD_HEADING)) != null && !val.equals(""))
                    {
                    spec.setFieldMeasure(val, BEND_OFFS_ID);
                    }

                if ((val = (String)libRec.get(BEND_ANG_FIELD_HEADING)) != null && !val.equals(""))
                    {
                    spec.setFieldMeasure(val, BEND_ANG_ID);
                    }

                if ((val = (String)libRec.get(BEND_RAD_FIELD_HEADING)) != null && !val.equals(""))
                    {
                    spec.setFieldMeasure(val, BEND_RAD_ID);
                    }

                // Runs once the scalar fields above are set, using the same spec and row.
                makeHoles(spec, libRec);
                break;
                }

            default:
                {
                boolean componentRecognised; // should always be true but wing it with an Exception if not

                // Reports whether it handled this component ID.
                componentRecognised = addCommonFields(spec, componentID, libRec, dbRec);

                // If addCommonFields rejects an ID such as 42, the message reads "Unknown
                // component ID (42)".
                if (!componentRecognised)
                    throw new IllegalArgumentException("Unknown component ID (" + componentID + ")");
                }
            }

        return dbRec;
        }
    }
