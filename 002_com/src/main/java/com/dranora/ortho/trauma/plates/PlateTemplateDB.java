/*
 * Answers which component a plate or screw field belongs to. Plate fields share one component type
 * and name, a screw diameter has its own type, and any other field ID gets a fallback value
 * instead of an exception.
 */
package com.dranora.ortho.trauma.plates;

import com.dranora.ortho.manufacturer.MfrTemplateDB;
import com.dranora.ortho.manufacturer.Product;
import com.dranora.templatedb.MfrTemplateLib;

/**
 * Template database for plate products.
 */
public class PlateTemplateDB extends MfrTemplateDB
{
  public PlateTemplateDB(Product p, MfrTemplateLib lib)
  {
    super(p, lib);
  }

  public PlateTemplateDB()
  {
  }

  @Override
  public int getComponentType(int fieldID) throws IllegalArgumentException
  {
    switch (fieldID)
    {
      case PLATE_TYPE_ID:
      case PLATE_STYLE_ID:
      case PLATE_SURFACE_ID:
      case PLATE_WIDTH_ID:
      case PLATE_LENGTH_ID:
        // 1002 is the component ID that PlateTemplateLib.makeRecord handles as the plate.
        return 1002;
      case SCREW_DIAM_ID:
        return 1001;
      default:
        // Unknown field IDs return -1 and do not throw.
        return -1;
    }
  }

  @Override
  public String getComponentName(int fieldID) throws IllegalArgumentException
  {
    switch (fieldID)
    {
      case PLATE_TYPE_ID:
      case PLATE_STYLE_ID:
      case PLATE_SURFACE_ID:
      case PLATE_WIDTH_ID:
      case PLATE_LENGTH_ID:
        return "Plate";
      case SCREW_TYPE_ID:
      case SCREW_DIAM_ID:
      case SCREW_LENGTH_ID:
      case SCREW_STYLE_ID:
        return "Screw";
      default:
        // Field IDs outside the plate and screw sets get this fallback name and do not throw.
        return "UnknownComponent";
    }
  }
}
