/*
 * Builds a screw product whose template database lists a single simple screw prosthesis, and takes
 * its prosthesis list from that database.
 */
package com.dranora.ortho.manufacturer.generic.trauma.screws.simple;

import com.dranora.ortho.manufacturer.Manufacturer;
import com.dranora.ortho.trauma.screws.ScrewProduct;
import com.dranora.templatedb.MfrTemplateLib;

public class SimpleScrewsProduct extends ScrewProduct
    {
/*------------------------------------------------------------------------------------------------*
 *----- Constructors --------------------------------------------------------------------------*
 *------------------------------------------------------------------------------------------------*/

public SimpleScrewsProduct ( MfrTemplateLib library, Manufacturer manufacturer ) 
    { 
    super(library,manufacturer);

    // The database receives this product while mTemplateDB is still unset, so it can only rely on
    // what the superclass constructor has set up.
    mTemplateDB     = new SimpleScrewsTemplateDB(this,library); 
    // Must run after the line above, because the list is read from the database just built.
    mProsthesisList = mTemplateDB.getProsthesisList();
    }


/**
 * restoration constructor
 */

public SimpleScrewsProduct ()
    {
    }


}
