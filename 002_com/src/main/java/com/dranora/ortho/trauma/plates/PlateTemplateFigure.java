/*
 * Chooses which outlines a plate template figure draws: a parametric PlateOutline built from the
 * template, or a MfrPlateTemplateOutline built from a given figure.
 */
package com.dranora.ortho.trauma.plates;

import com.dranora.ortho.trauma.MfrTraumaTemplateOutline;
import com.dranora.ortho.trauma.ParametricTemplateFigure;
import com.dranora.ortho.trauma.ParametricTemplateOutline;
import com.dranora.ortho.trauma.TraumaTemplate;
import com.dranora.ortho.trauma.TraumaTemplateFigure;

/**
 * Parametric template figure for a plate.
 */
public class PlateTemplateFigure extends ParametricTemplateFigure
{
  public PlateTemplateFigure(final int componentID, final TraumaTemplate template)
  {
    super(componentID, template);
  }

  @Override
  protected ParametricTemplateOutline makeOutline()
  {
    // The parametric outline is built from the template held by the parent, not from this figure.
    return new PlateOutline(mTemplate);
  }

  @Override
  protected MfrTraumaTemplateOutline makeMfrOutline(TraumaTemplateFigure figure)
  {
    return new MfrPlateTemplateOutline(figure);
  }
}
