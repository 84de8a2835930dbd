/*
 * Abstract proximal humeral periarticular plate that adds nothing to PlateProsthesis beyond
 * reporting PROX_HUMERAL_PERI_PLATE as its type; unlike the distal plates, it does not override
 * template creation.
 */
package com.dranora.ortho.trauma.plates.periarticular;

import com.dranora.env.typelists.ProsthesisType;
import com.dranora.ortho.manufacturer.Manufacturer;
import com.dranora.ortho.manufacturer.Product;
import com.dranora.ortho.trauma.plates.PlateProsthesis;

public abstract class ProximalHumeralProsthesis extends PlateProsthesis {
    
    public ProximalHumeralProsthesis( Manufacturer manufacturer, Product product ) {
        super(manufacturer, product);
    }
    public ProximalHumeralProsthesis( ) {
        super();
    }

    @Override
    public ProsthesisType getProsthesisType() {
        return ProsthesisType.PROX_HUMERAL_PERI_PLATE;
    }
}
