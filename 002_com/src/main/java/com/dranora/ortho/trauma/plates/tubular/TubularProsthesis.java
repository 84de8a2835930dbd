/*
 * An abstract plate prosthesis that reports ProsthesisType.TUBULAR_PLATE as its type; concrete
 * subclasses inherit that type and are built through either the manufacturer-and-product
 * constructor or the no-argument one.
 */
package com.dranora.ortho.trauma.plates.tubular;

import com.dranora.env.typelists.ProsthesisType;
import com.dranora.ortho.manufacturer.Manufacturer;
import com.dranora.ortho.manufacturer.Product;
import com.dranora.ortho.trauma.plates.PlateProsthesis;

public abstract class TubularProsthesis extends PlateProsthesis
{
    /** Constructor requiring manufacturer and product description. */
    public TubularProsthesis(Manufacturer mfr, Product product)
    {
        super(mfr, product);
    }

    /** No-argument constructor. */
    public TubularProsthesis()
    {}

    
    @Override
    public ProsthesisType getProsthesisType()
    {
        return ProsthesisType.TUBULAR_PLATE;
    }
}
