/*
 * Plate template library that gives plates no default body orientation and keeps the parent's
 * defaults for every other part type.
 */
package com.dranora.ortho.trauma.plates;

import com.dranora.env.typelists.Orientation;
import com.dranora.templatedb.MfrTemplateLib;

/**
 * Plate template library whose plates have no default orientations to the body.
 */
public abstract class PreOrientatedPlateTemplateLib extends PlateTemplateLib
{
  public PreOrientatedPlateTemplateLib()
  {
  }

  public PreOrientatedPlateTemplateLib(MfrTemplateLib mfrTemplateLib)
  {
    super(mfrTemplateLib);
  }

  @Override
  protected Orientation[] getDefaultOrientationsToBody(String partType)
  {
    if (partType.equals("Plate"))
    {
      // Plates get null rather than an array; other part types fall back to the parent's choice.
      return null;
    } else
    {
      return super.getDefaultOrientationsToBody(partType);
    }
  }
}
