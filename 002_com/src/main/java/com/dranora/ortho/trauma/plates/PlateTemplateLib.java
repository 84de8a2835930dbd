/*
 * Turns template library rows into plate records. makeRecord reads the plate columns by their
 * headings into a PlateProsthesisSpec and builds the holes; other component IDs go to the shared
 * trauma fields. Default body orientations depend on the part type and the current procedure.
 */
package com.dranora.ortho.trauma.plates;

import com.dranora.env.typelists.Orientation;
import com.dranora.ortho.activity.TemplatingActivity;
import com.dranora.ortho.manufacturer.TemplateDBRecord;
import com.dranora.ortho.trauma.TraumaTemplateLib;
import com.dranora.templatedb.MfrTemplateLib;
import com.dranora.templatedb.TemplateLibRecord;

/**
 * Template library for plates.
 */
public abstract class PlateTemplateLib extends TraumaTemplateLib
{
  /**
   * Column headings looked up in each library record; Width and Length hold codes, while mmWidth
   * and mmLength hold millimetre measures.
   */
  public static final String PLATE_WIDTH_FIELD_HEADING = "Width";
  public static final String PLATE_LENGTH_FIELD_HEADING = "Length";

  // additional fields which give a measure in millimetres
  private static final String PLATE_MM_WIDTH_FIELD_HEADING = "mmWidth";
  private static final String PLATE_MM_LENGTH_FIELD_HEADING = "mmLength";

  public static final String TYPE_FIELD_HEADING = "Type";
  public static final String STYLE_FIELD_HEADING = "Style";
  public static final String SURFACE_FIELD_HEADING = "Surface";

  public PlateTemplateLib()
  {
  }

  public PlateTemplateLib(final MfrTemplateLib mfrTemplateLib)
  {
    super(mfrTemplateLib);
  }

  @Override
  protected Orientation[] getDefaultOrientationsToBody(String partType)
  {
    // Plates are limited to anterior in the dynamic hip screw procedure and may use any valid
    // orientation otherwise; other part types get NOT_SET.
    if (partType.equals("Plate"))
    {
      if (TemplatingActivity.DYNAMIC_HIP_SCREW.getKey().equals(getProcedure()))
      {
        return Orientation.ANTERIOR.getSingletonArray();
      } else
      {
        return Orientation.ALL_VALID;
      }
    } else
    {
      return Orientation.NOT_SET.getSingletonArray();
    }
  }

  protected TemplateDBRecord makeRecord(int componentID, TemplateLibRecord libRec, PlateDBRecord dbRec)
  {
    // The record's spec must be a PlateProsthesisSpec; any other spec makes this cast throw
    // ClassCastException.
    final PlateProsthesisSpec spec = (PlateProsthesisSpec) dbRec.getProsthesisSpec();

    // Shared parameters are set first, so the plate columns below are applied after them.
    spec.setParams(libRec);

    switch (componentID)
    {
      case 1002:
        { // Plate
          String val = (String) libRec.get(PLATE_WIDTH_FIELD_HEADING);
          // Each column is applied only when present and non-empty, so a missing column leaves the
          // spec's cleared value.
          if ((val != null) && !val.equals(""))
          {
            spec.setFieldUK(PLATE_WIDTH_ID, val);
          }

          val = (String) libRec.get(PLATE_MM_WIDTH_FIELD_HEADING);
          if ((val != null) && !val.equals(""))
          {
            // The mm column is parsed as a float into the measure, separate from the width code
            // set above.
            spec.setFieldMeasure(val, PLATE_WIDTH_ID);
          }

          val = (String) libRec.get(PLATE_LENGTH_FIELD_HEADING);
          if ((val != null) && !val.equals(""))
          {
            spec.setFieldUK(PLATE_LENGTH_ID, val);
          }

          val = (String) libRec.get(PLATE_MM_LENGTH_FIELD_HEADING);
          if ((val != null) && !val.equals(""))
          {
            spec.setFieldMeasure(val, PLATE_LENGTH_ID);
          }

          val = (String) libRec.get(TYPE_FIELD_HEADING);
          if ((val != null) && !val.equals(""))
          {
            spec.setFieldUK(PLATE_TYPE_ID, val);
          }

          val = (String) libRec.get(STYLE_FIELD_HEADING);
          if ((val != null) && !val.equals(""))
          {
            spec.setFieldUK(PLATE_STYLE_ID, val);
          }

          val = (String) libRec.get(SURFACE_FIELD_HEADING);
          if ((val != null) && !val.equals(""))
          {
            spec.setFieldUK(PLATE_SURFACE_ID, val);
          }
          // Holes are built after all plate fields have been set on the spec.
          makeHoles(spec, libRec);
          break;
        }
      default:
        // Any non-plate ID goes to addCommonFields; if that does not recognise it, the record is
        // rejected with an exception.
        final boolean componentRecognised = addCommonFields(spec, componentID, libRec, dbRec);

        if (!componentRecognised)
        {
          throw new IllegalArgumentException("Unknown component ID (" + componentID + ")");
        }
    }

    // Returns the same record that was passed in, now filled in.
    return dbRec;
  }
}
