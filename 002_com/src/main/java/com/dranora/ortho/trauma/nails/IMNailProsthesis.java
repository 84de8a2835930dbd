package com.dranora.ortho.trauma.nails;

import com.dranora.ortho.manufacturer.Manufacturer;
import com.dranora.ortho.manufacturer.Product;
import com.dranora.ortho.manufacturer.ProsthesisComponent;
import com.dranora.ortho.manufacturer.ProsthesisPanel;
import com.dranora.ortho.series.TemplatingView;
import com.dranora.ortho.trauma.TraumaProsthesis;

/**
 * Abstract class representing an IM Nail prosthesis.
 *
 */
public abstract class IMNailProsthesis extends TraumaProsthesis {
  /**
   * Only component 1000 ("Nail") is declared, and getAssemblyNameForComponent mirrors that single
   * entry.
   */
  private static final ProsthesisComponent[] COMPONENTS = {
    new ProsthesisComponent("Nail", "Nail", 1000, true),  // only one assembly
  };

  
  /**
   * Creates an IM Nail prosthesis.
   * 
   * @param manufacturer  Prosthesis manufacturer.
   * @param product       Product containing this prosthesis.
   */
  public IMNailProsthesis(Manufacturer manufacturer, Product product) {
    super(manufacturer, product, COMPONENTS);
  }

  public IMNailProsthesis() {
    super();
  }
  
  
  /**
   * Creates the appropriate ProsthesisPanel for the IM nail prosthesis.
   * 
   * @param view         View in which this template will be used.
   * @param enableLists  True to enable the template library list choosers.
   * 
   * @return             This prosthesis' ProsthesisPanel.
   */
  @Override
  public ProsthesisPanel makeProsthesisPanel(TemplatingView view, boolean enableLists) {
    // Passes a null activeAsm to the three-argument form, which builds the panel.
    return makeProsthesisPanel(view, enableLists, null);
  }
  
  /**
   * Creates the appropriate ProsthesisPanel for the IM nail prosthesis.
   * 
   * @param view         View in which this template will be used.
   * @param enableLists  True to enable the template library list choosers.
   * @param activeAsm    Text passed on to the panel, may be null.
   * 
   * @return             This prosthesis' ProsthesisPanel.
   */
  public ProsthesisPanel makeProsthesisPanel(TemplatingView view, boolean enableLists, String activeAsm) {
    return new IMNailProsthesisPanel(this, view, enableLists, activeAsm);
  }

  
  /**
   * This method is final, so subclasses cannot add assemblies. Any ID except 1000 gives null.
   */
  @Override
  public final String getAssemblyNameForComponent(int componentID) {
    if(componentID == 1000) {
      return "Nail";
    }

    return null;
  }

  
  
  /**
   * Screws default to length 20, with angle 0 and angular freedom 0, for every IM nail subclass.
   */
  @Override
  protected double getDefaultScrewLength() {
    return 20.0;
  }

  
  @Override
  protected double getDefaultScrewAngle() {
    return 0.0;
  }

  
  @Override
  protected double getDefaultScrewAngularFreedom() {
    return 0.0;
  }

  
  /**
   * Returns available fields for this prosthesis's ProsthesisSpec.
   * 
   * @return    Available field IDs.
   */
  @Override
  public int[] getAvailableFields() {
    // Every IM nail prosthesis shares the static field list of IMNailProsthesisSpec.
    return IMNailProsthesisSpec.getAvailableFields();
  }
}
