package com.dranora.ortho.manufacturer.generic.stem;

import com.dranora.ortho.manufacturer.Manufacturer;
import com.dranora.ortho.manufacturer.Product;
import com.dranora.ortho.manufacturer.generic.GenericManufacturer;
import com.dranora.templatedb.MfrTemplateLib;

/**
 * The Generic manufacturer's stem product class.
 *
 * @see com.dranora.ortho.manufacturer.generic.GenericManufacturer
 * @see Product
 */
public class GenericStemProduct
        extends Product {
  /**
   * Create a new generic stem Product using a given template library.
   *
   * @param inManufacturer
   *          The GenericManufacturer that owns this Product.
   * @param inTemplateLibrary
   *          The data in this library is used to initialize the Product.
   */
  public GenericStemProduct(final MfrTemplateLib inTemplateLibrary, final GenericManufacturer inManufacturer) {
    // The cast selects the Manufacturer overload. Without it, this call would select this same
    // constructor.
    this(inTemplateLibrary, (Manufacturer) inManufacturer);
  }

  public GenericStemProduct(final MfrTemplateLib inTemplateLibrary, final Manufacturer inManufacturer) {
    super(inTemplateLibrary, inManufacturer);

    // Built after super returns. The list is read from the new DB, so it holds the single
    // GenericStemProsthesis that the DB adds.
    mTemplateDB = new GenericStemTemplateDB(this, inTemplateLibrary);
    mProsthesisList = mTemplateDB.getProsthesisList();
  }

  /**
   * Leaves mTemplateDB and mProsthesisList as the superclass sets them.
   */
  public GenericStemProduct() {
    super();
  }
}
