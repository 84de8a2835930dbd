/*
 * Serves as the template database for the generic stem product. It wraps the given library in a
 * GenericStemTemplateLib and registers one GenericStemProsthesis. It also maps raw library
 * component IDs to component types and names.
 */
package com.dranora.ortho.manufacturer.generic.stem;

import com.dranora.ortho.manufacturer.MfrTemplateDB;
import com.dranora.templatedb.MfrTemplateLib;

public class GenericStemTemplateDB extends MfrTemplateDB {

  public GenericStemTemplateDB(GenericStemProduct inProduct,
          MfrTemplateLib inUsers) {
    super(inProduct, inUsers);
    // This replaces whatever library the superclass set, so later lookups use the generic stem
    // lists.
    mLib = new GenericStemTemplateLib(inUsers);
    mProsthesisList.add(new GenericStemProsthesis(inProduct.
            getManufacturer(), inProduct));
  }

  public GenericStemTemplateDB() {
    super();
  }

  /**
   * Groups library IDs into component types: heads 101, stems 1, extensions 103, plug 102. For
   * example, 2203 gives 101, and an unlisted ID returns -1 instead of throwing.
   */
  public int getComponentType(int inComponentId) throws IllegalArgumentException {
    int retval = -1;

    switch( inComponentId)  
    {
      case 2001:
      case 2203:
        retval = 101;
        break;
        
      case 2002:
      case 2003:
      case 2006:
      case 2009:
      case 2017:
      case 2018:
        retval = 1;
        break;
        
      case 2100:
      case 2101:
      case 2102:
      case 2103:
      case 2104:
        retval = 103;
        break;
        
      case 2204:
        retval = 102;
        break;
    }
    return retval;
  }

  public String getComponentName(int inComponentId) throws IllegalArgumentException {
    // Uses the same grouping as getComponentType, and an unlisted ID yields "UnknownComponent".
    String retval = "UnknownComponent";
    switch( inComponentId)  
    {
      case 2001:
      case 2203:
        retval = "Head";                            
        break;
        
      case 2002:
      case 2003:
      case 2006:
      case 2009:
      case 2017:
      case 2018:
        retval = "Stem";              
        break;
        
      case 2100:
      case 2101:
      case 2102:
      case 2103:
      case 2104:
        retval = "StemExtension";              
        break;
        
      case 2204:
        retval = "FemoralPlug";
        break;
    }
    return retval;
  }
}
