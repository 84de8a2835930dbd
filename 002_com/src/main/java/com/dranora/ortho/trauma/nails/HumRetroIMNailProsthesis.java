/*
 * Maps retrograde humeral nails to the RETRO_HUMERAL_NAIL prosthesis type and creates their
 * template through the IMNailProsthesis factory hook, using RetroIMNailTemplate for the one "Nail"
 * assembly.
 */
package com.dranora.ortho.trauma.nails;

import com.dranora.env.typelists.ProsthesisType;
import com.dranora.ortho.manufacturer.Manufacturer;
import com.dranora.ortho.manufacturer.Product;
import com.dranora.ortho.manufacturer.ProsthesisTemplate;
import com.dranora.ortho.series.TemplatingView;

/**
 * Prosthesis for IM humeral retrograde nails.
 *
 */
public abstract class HumRetroIMNailProsthesis extends IMNailProsthesis {

  public HumRetroIMNailProsthesis(Manufacturer manufacturer, Product product) {
    super(manufacturer, product);
  }

  public HumRetroIMNailProsthesis() {
    super();
  }

  @Override
  public ProsthesisType getProsthesisType() {
    // This constant distinguishes these nails from antegrade humeral ones, which report
    // HUMERAL_NAIL.
    return ProsthesisType.RETRO_HUMERAL_NAIL;
  }
  
  /* (non-Javadoc)
   * @see com.dranora.ortho.trauma.nails.IMNailProsthesis#makeTemplate(com.dranora.ortho.series.TemplatingView, java.lang.String)
   */
  protected ProsthesisTemplate makeTemplate(TemplatingView view, String assemblyName) {
    // The name must equal "Nail" exactly and case-sensitively; null throws NullPointerException.
    if(assemblyName.equals("Nail")) {
      // The retrograde template is chosen here, unlike the antegrade humeral class.
      return new RetroIMNailTemplate(view, assemblyName, this);
    } else {
      // Any unknown assembly name raises IllegalArgumentException.
      throw new IllegalArgumentException("HumIMNailProsthesis.makeNewTemplate() got unknown assembly name <" + assemblyName + ">");
    }
  }

}
