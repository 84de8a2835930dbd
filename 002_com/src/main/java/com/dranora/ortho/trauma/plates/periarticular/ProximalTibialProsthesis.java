/*
 * Abstract proximal tibial periarticular plate that only reports PROX_LOWERLEG_PERI_PLATE, a type
 * it shares with the proximal fibular plate; it does not override template creation.
 */
package com.dranora.ortho.trauma.plates.periarticular;

import com.dranora.env.typelists.ProsthesisType;
import com.dranora.ortho.manufacturer.Manufacturer;
import com.dranora.ortho.manufacturer.Product;
import com.dranora.ortho.trauma.plates.PlateProsthesis;

public abstract class ProximalTibialProsthesis extends PlateProsthesis {
    
    public ProximalTibialProsthesis( Manufacturer manufacturer, Product product ) {
        super(manufacturer, product);
    }
    public ProximalTibialProsthesis( ) {
        super();
    }

    @Override
    public ProsthesisType getProsthesisType() {
        return ProsthesisType.PROX_LOWERLEG_PERI_PLATE;
    }
}
