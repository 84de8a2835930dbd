/*
 * Abstract adult osteotomy plate that inherits the osteotomy panel and plate behaviour and only
 * fixes the prosthesis type to ADULT_OSTEOTOMY, which separates it from the child and infant
 * variants.
 */
package com.dranora.ortho.trauma.plates.osteotomy.adult;

import com.dranora.env.typelists.ProsthesisType;
import com.dranora.ortho.manufacturer.Manufacturer;
import com.dranora.ortho.manufacturer.Product;
import com.dranora.ortho.trauma.plates.osteotomy.OsteotomyPlateProsthesis;

public abstract class AdultOsteotomyProsthesis extends OsteotomyPlateProsthesis {

    public AdultOsteotomyProsthesis( Manufacturer manufacturer, Product product ) {
        super(manufacturer, product);
    }
    public AdultOsteotomyProsthesis( ) {
        super();
    }

    @Override
    public ProsthesisType getProsthesisType() {
        return ProsthesisType.ADULT_OSTEOTOMY;
    }
}
