/*
 * Abstract proximal radial periarticular plate that only reports PROX_LOWERARM_PERI_PLATE, a type
 * it shares with the proximal ulnar plate; it does not override template creation.
 */
package com.dranora.ortho.trauma.plates.periarticular;

import com.dranora.env.typelists.ProsthesisType;
import com.dranora.ortho.manufacturer.Manufacturer;
import com.dranora.ortho.manufacturer.Product;
import com.dranora.ortho.trauma.plates.PlateProsthesis;

public abstract class ProximalRadialProsthesis extends PlateProsthesis {
    
    public ProximalRadialProsthesis( Manufacturer manufacturer, Product product ) {
        super(manufacturer, product);
    }
    public ProximalRadialProsthesis( ) {
        super();
    }

    @Override
    public ProsthesisType getProsthesisType() {
        return ProsthesisType.PROX_LOWERARM_PERI_PLATE;
    }
}
