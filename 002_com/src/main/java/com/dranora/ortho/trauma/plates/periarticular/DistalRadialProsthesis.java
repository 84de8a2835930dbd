/*
 * Abstract distal radial periarticular plate that reports DIST_LOWERARM_PERI_PLATE, the same type
 * the distal ulnar plate returns, so the type alone does not tell them apart. makeTemplate accepts
 * only the assembly name "Plate" and returns a RetroPlateTemplate bound to the view and this
 * prosthesis.
 */
package com.dranora.ortho.trauma.plates.periarticular;

import com.dranora.env.typelists.ProsthesisType;
import com.dranora.ortho.manufacturer.Manufacturer;
import com.dranora.ortho.manufacturer.Product;
import com.dranora.ortho.manufacturer.ProsthesisTemplate;
import com.dranora.ortho.series.TemplatingView;
import com.dranora.ortho.trauma.plates.PlateProsthesis;
import com.dranora.ortho.trauma.plates.RetroPlateTemplate;

public abstract class DistalRadialProsthesis extends PlateProsthesis {


    public DistalRadialProsthesis( Manufacturer manufacturer, Product product ) {
        super(manufacturer, product);
    }
    public DistalRadialProsthesis( ) {
        super();
    }

    @Override
    public ProsthesisType getProsthesisType() {
        return ProsthesisType.DIST_LOWERARM_PERI_PLATE;
        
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
            throw new IllegalArgumentException("DistalRadialProsthesis.makeNewTemplate() got unknown assembly name <" + assemblyName + ">");
        }

        return newTemplate;
    }


}
