/*
 * Maps elbow arthrodesis nails to the ELBOW_ARTHRODESIS prosthesis type and supplies their
 * template through the IMNailProsthesis factory hook, building a retrograde RetroIMNailTemplate
 * for the only assembly, "Nail".
 */
package com.dranora.ortho.trauma.nails;

import com.dranora.env.typelists.ProsthesisType;
import com.dranora.ortho.manufacturer.Manufacturer;
import com.dranora.ortho.manufacturer.Product;
import com.dranora.ortho.manufacturer.ProsthesisTemplate;
import com.dranora.ortho.series.TemplatingView;

/**
 * Prosthesis for elbow arthrodesis nails.
 *
 */
public abstract class ElbowArthrodesisProsthesis extends IMNailProsthesis {

  public ElbowArthrodesisProsthesis(Manufacturer manufacturer, Product product) {
    super(manufacturer, product);
  }

  public ElbowArthrodesisProsthesis() {
    super();
  }

  @Override
  public ProsthesisType getProsthesisType() {
    // Callers use this constant to distinguish these nails from the ankle and long-bone variants.
    return ProsthesisType.ELBOW_ARTHRODESIS;
  }
  
  /* (non-Javadoc)
   * @see com.dranora.ortho.trauma.nails.IMNailProsthesis#makeTemplate(com.dranora.ortho.series.TemplatingView, java.lang.String)
   */
  protected ProsthesisTemplate makeTemplate(TemplatingView view, String assemblyName) {
    // The comparison is case-sensitive, so "nail" is rejected, and a null name throws
    // NullPointerException.
    if(assemblyName.equals("Nail")) {
      return new RetroIMNailTemplate(view, assemblyName, this);
    } else {
      // Unknown assembly names fail at once rather than returning a null template.
      throw new IllegalArgumentException("ElbowArthrodesisIMNailProsthesis.makeNewTemplate() got unknown assembly name <" + assemblyName + ">");
    }
  }

}
