/*
 * Abstract child osteotomy plate that inherits the osteotomy panel and plate behaviour and only
 * fixes the prosthesis type to CHILD_OSTEOTOMY, which separates it from the adult and infant
 * variants.
 */
package com.dranora.ortho.trauma.plates.osteotomy.child;

import com.dranora.env.typelists.ProsthesisType;
import com.dranora.ortho.manufacturer.Manufacturer;
import com.dranora.ortho.manufacturer.Product;
import com.dranora.ortho.trauma.plates.osteotomy.OsteotomyPlateProsthesis;

public abstract class ChildOsteotomyProsthesis extends OsteotomyPlateProsthesis {

    public ChildOsteotomyProsthesis( Manufacturer manufacturer, Product product ) {
        super(manufacturer, product);
    }
    public ChildOsteotomyProsthesis( ) {
        super();
    }

    @Override
    public ProsthesisType getProsthesisType() {
        return ProsthesisType.CHILD_OSTEOTOMY;
    }
}
