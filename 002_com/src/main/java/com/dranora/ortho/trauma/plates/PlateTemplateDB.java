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
    // Plate fields map to component 1002, the ID PlateTemplateLib.makeRecord handles, and screw
    // field 10301 maps to 1001. Other IDs return -1 instead of throwing.
    switch (fieldID)
    {
      case 10020:
      case 10021:
      case 10022:
      case 10023:
      case 10024:
        return 1002;
      case 10301:
        return 1001;
      default:
        return -1;
    }
  }

  @Override
  public String getComponentName(int fieldID) throws IllegalArgumentException
  {
    // Names cover screw fields 10300 to 10304 except 10303, though only 10301 has a component
    // type.
    switch (fieldID)
    {
      case 10020:
      case 10021:
      case 10022:
      case 10023:
      case 10024:
        return "Plate";
      case 10300:
      case 10301:
      case 10302:
      case 10304:
        return "Screw";
      default:
        return "UnknownComponent";
    }
  }
}
