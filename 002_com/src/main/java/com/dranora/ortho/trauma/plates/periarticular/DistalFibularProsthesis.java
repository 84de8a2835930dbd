/*
 * Abstract distal fibular periarticular plate that reports DIST_LOWERLEG_PERI_PLATE, the same type
 * the distal tibial plate returns, so the type alone does not tell them apart. makeTemplate
 * accepts only the assembly name "Plate" and returns a RetroPlateTemplate bound to the view and
 * this prosthesis.
 */
package com.dranora.ortho.trauma.plates.periarticular;

import com.dranora.env.typelists.ProsthesisType;
import com.dranora.ortho.manufacturer.Manufacturer;
import com.dranora.ortho.manufacturer.Product;
import com.dranora.ortho.manufacturer.ProsthesisTemplate;
import com.dranora.ortho.series.TemplatingView;
import com.dranora.ortho.trauma.plates.PlateProsthesis;
import com.dranora.ortho.trauma.plates.RetroPlateTemplate;

public abstract class DistalFibularProsthesis extends PlateProsthesis {


    public DistalFibularProsthesis( Manufacturer manufacturer, Product product ) {
        super(manufacturer, product);
    }
    public DistalFibularProsthesis( ) {
        super();
    }

    @Override
    public ProsthesisType getProsthesisType() {
        return ProsthesisType.DIST_LOWERLEG_PERI_PLATE;
        
    }

    @Override
    protected ProsthesisTemplate makeTemplate( TemplatingView view, String assemblyName ) {
        ProsthesisTemplate newTemplate;

        // The match is case-sensitive, so "plate" is rejected; a null name throws
        // NullPointerException here rather than the IllegalArgumentException below.
        if( assemblyName.equals( "Plate" ) ) {
            newTemplate = new RetroPlateTemplate(view, assemblyName, this);
        }
        else {
            throw new IllegalArgumentException("DistalFibularProsthesis.makeNewTemplate() got unknown assembly name <" + assemblyName + ">");
        }

        return newTemplate;
    }


}
