package com.dranora.ortho.manufacturer.generic.genericuck;

import com.dranora.ortho.manufacturer.KneeFemoralTemplate;
import com.dranora.ortho.manufacturer.KneeProsthesis;
import com.dranora.ortho.manufacturer.Manufacturer;
import com.dranora.ortho.manufacturer.Product;
import com.dranora.ortho.manufacturer.Prosthesis;
import com.dranora.ortho.manufacturer.ProsthesisComponent;
import com.dranora.ortho.manufacturer.ProsthesisSpec;
import com.dranora.ortho.manufacturer.ProsthesisTemplate;
import com.dranora.ortho.series.TemplatingView;

/**
 *  This provides the descriptions of the Generic uni and the names
 *  of its components.
 */
public class GenericuckProsthesis extends KneeProsthesis {

  /** Default Constructor **/
  public GenericuckProsthesis() {
  }

  public GenericuckProsthesis( Manufacturer m, GenericuckProduct product ) {
    super( m, product, COMPONENTS );
  }

  /**
   * There is a single component, "Femoral" with ID 3. This matches the only ID accepted by
   * getThicknessMM and GenericuckDBRecord.
   */
  private static final ProsthesisComponent[] COMPONENTS = {
    new ProsthesisComponent( "Femoral", "Femoral", 3, true ),
  };

  /** returns a new instance of GenericuckProsthesis **/
  public Prosthesis getCopy() {
    // The copy shares the manufacturer and product. The cast throws if the product is not a
    // GenericuckProduct.
    return new GenericuckProsthesis(getManufacturer(), (GenericuckProduct) getProduct());
  }

  /** returns a new instance of the ProsthesisSpec we would like to use **/
  public ProsthesisSpec makeProsthesisSpec() {
    return new GenericuckProsthesisSpec();
  }

  /** returns the official name of this prosthesis **/
  public String getProsthesisName() {
    return PROSTHESIS_NAME;
  }

  /** returns the name of the procedure **/
  public String getProcedureName() {
    return PROCEDURE_NAME;
  }

  /**
   * Only component type 3 has a thickness (7.5 mm). Any other type throws.
   */
  public double getThicknessMM( int tempType ) {
    switch (tempType) {
      case 3:
        return FEMORAL_BEARING_THICKNESS;

      default:
        throw new IllegalArgumentException( "GenericuckProsthesis.getThicknessMM( "+tempType+") unexpected component ID" );
    }
  }

  protected static final String PROSTHESIS_NAME = "Unicompartmental knee";
  protected static final String PROCEDURE_NAME = Product.PARTIAL_KNEE_REPLACEMENT;

  /** returns the title used in the report **/
  public String getReportTitle() {
    return "Generic Unicompartmental Knee";
  }

  /** implement this to take apart the components into one of them **/
  public String getAssemblyNameForComponent(String name) {
    // Only "Femoral" has an assembly; other names give null. A null name throws
    // NullPointerException.
    return ( name.equals("Femoral") ? "Femoral" : null );
  }

  public double getCartilageThickness() {
    return CARTILAGE_THICKNESS_MM;
  }

  //----- templating -----

  protected ProsthesisTemplate makeTemplate( TemplatingView v, String item ) {
    // Only "Femoral" gets a template, and other items give null. A null item throws
    // NullPointerException.
    return  (
      (item.equals("Femoral")) ? new KneeFemoralTemplate( v, this ) : null
    );
  }

  private static final double CARTILAGE_THICKNESS_MM  = 2.0;
  private static final double FEMORAL_BEARING_THICKNESS = 7.5;

  /**
   * Changing this value stops previously serialized instances from deserializing.
   */
  static final long serialVersionUID = -5508746078894295862L;
}
