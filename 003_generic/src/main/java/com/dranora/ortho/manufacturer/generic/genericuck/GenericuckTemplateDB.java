package com.dranora.ortho.manufacturer.generic.genericuck;

import com.dranora.ortho.manufacturer.KneeTemplateDB;
import com.dranora.templatedb.MfrTemplateLib;

/**
 *  This is the database of template records for the "Generic Knee System".
 *
 */
public class GenericuckTemplateDB extends KneeTemplateDB {

  /** Default constructor **/
  public GenericuckTemplateDB() {
  }

  /** building on MfrTemplateLib which scans the library for matches, and
   * puts together records of information from each
   * match: this is overridden here so we can make a "Records" object from
   * the new Class GenericuckTemplateLib **/
  public GenericuckTemplateDB( GenericuckProduct p, MfrTemplateLib lib ) {
    super( p, lib );
    mLib = new GenericuckTemplateLib(lib);  //!! not redundant; replaces the superclass's library
    // The list gets exactly one prosthesis, which GenericuckProduct reads right after this
    // constructor.
    mProsthesisList.add( new GenericuckProsthesis(p.getManufacturer(), p) );
  }

  /**
   * Return the type of an integer 'component' number by looking up
   * a value.
   * @param v - either the declared integer value of the template, or
   *            a part id.
   */
  public int getComponentType( int v ) throws IllegalArgumentException {
    // Accepts both declared template values and part IDs. 2004 and 2303 both map to 3 (femoral).
    // Unknown values return -1 and nothing is thrown.
    switch(v) {
      case 2004:
      case 2303:
	  return 3;

      case 2301:
	    return 7;

      case 2005:
      case 2304:
	    return 4;

      case 2300:
	    return 5;

      default:
	return -1;
    }
  }

  /**
   * Return the name of an integer 'component' number by looking up
   * a value.
   * @param v - either the declared integer value of the template, or
   *            a part id.
   */
  public String getComponentName( int v ) throws IllegalArgumentException {
    // Cases must stay in step with getComponentType; for example, 2303 is type 3 there and
    // "Femoral" here. Unknown values give "UnknownComponent".
    switch(v) {

      case 2004:
      case 2303:
          return "Femoral";

      case 2301:
	  return "FemoralBearing";

      case 2005:
      case 2304:
	  return "TibialBase";

      case 2300:
	  return "TibialInsert";

      default:
	  return "UnknownComponent";
    }
  }
}
