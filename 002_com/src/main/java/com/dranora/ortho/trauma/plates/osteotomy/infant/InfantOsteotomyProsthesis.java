/*
 * Abstract infant osteotomy plate that inherits the osteotomy panel and plate behaviour and only
 * fixes the prosthesis type to INFANT_OSTEOTOMY, which separates it from the adult and child
 * variants.
 */
package com.dranora.ortho.trauma.plates.osteotomy.infant;

import com.dranora.env.typelists.ProsthesisType;
import com.dranora.ortho.manufacturer.Manufacturer;
import com.dranora.ortho.manufacturer.Product;
import com.dranora.ortho.trauma.plates.osteotomy.OsteotomyPlateProsthesis;

public abstract class InfantOsteotomyProsthesis extends OsteotomyPlateProsthesis {

    public InfantOsteotomyProsthesis( Manufacturer manufacturer, Product product ) {
        super(manufacturer, product);
    }
    public InfantOsteotomyProsthesis( ) {
        super();
    }

    @Override
    public ProsthesisType getProsthesisType() {
        return ProsthesisType.INFANT_OSTEOTOMY;
    }
}
