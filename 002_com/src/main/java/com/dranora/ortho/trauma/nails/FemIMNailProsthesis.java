/*
 * Maps antegrade femoral nails to the FEMORAL_NAIL prosthesis type and creates their template
 * through the IMNailProsthesis factory hook, using the plain IMNailTemplate for the single "Nail"
 * assembly.
 */
package com.dranora.ortho.trauma.nails;

import com.dranora.env.typelists.ProsthesisType;
import com.dranora.ortho.manufacturer.Manufacturer;
import com.dranora.ortho.manufacturer.Product;
import com.dranora.ortho.manufacturer.ProsthesisTemplate;
import com.dranora.ortho.series.TemplatingView;

/**
 * Prosthesis for IM Femoral nails
 *
 */
public abstract class FemIMNailProsthesis extends IMNailProsthesis {

  public FemIMNailProsthesis(Manufacturer manufacturer, Product product) {
    super(manufacturer, product);
  }

  public FemIMNailProsthesis() {
    super();
  }

  @Override
  public ProsthesisType getProsthesisType() {
    // Retrograde femoral nails report RETRO_FEMORAL_NAIL instead, from their own class.
    return ProsthesisType.FEMORAL_NAIL;
  }
  
  /* (non-Javadoc)
   * @see com.dranora.ortho.trauma.nails.IMNailProsthesis#makeTemplate(com.dranora.ortho.series.TemplatingView, java.lang.String)
   */
  protected ProsthesisTemplate makeTemplate(TemplatingView view, String assemblyName) {
    // Only the exact, case-sensitive name "Nail" is accepted; a null name throws
    // NullPointerException.
    if(assemblyName.equals("Nail")) {
      // This type draws with IMNailTemplate, not the retrograde template.
      return new IMNailTemplate(view, assemblyName, this);
    } else {
      // Every other name raises IllegalArgumentException with the name shown in angle brackets.
      throw new IllegalArgumentException("FemIMNailProsthesis.makeNewTemplate() got unknown assembly name <" + assemblyName + ">");
    }
  }

}
