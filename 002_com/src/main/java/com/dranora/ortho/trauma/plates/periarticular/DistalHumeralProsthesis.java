/*
 * Abstract distal humeral periarticular plate that reports DIST_HUMERAL_PERI_PLATE as its type and
 * builds templates for exactly one assembly. makeTemplate accepts only the name "Plate" and
 * returns a RetroPlateTemplate bound to the given view and this prosthesis; any other name throws.
 */
package com.dranora.ortho.trauma.plates.periarticular;

import com.dranora.env.typelists.ProsthesisType;
import com.dranora.ortho.manufacturer.Manufacturer;
import com.dranora.ortho.manufacturer.Product;
import com.dranora.ortho.manufacturer.ProsthesisTemplate;
import com.dranora.ortho.series.TemplatingView;
import com.dranora.ortho.trauma.plates.PlateProsthesis;
import com.dranora.ortho.trauma.plates.RetroPlateTemplate;

public abstract class DistalHumeralProsthesis extends PlateProsthesis {


    public DistalHumeralProsthesis( Manufacturer manufacturer, Product product ) {
        super(manufacturer, product);
    }
    public DistalHumeralProsthesis( ) {
        super();
    }

    @Override
    public ProsthesisType getProsthesisType() {
        return ProsthesisType.DIST_HUMERAL_PERI_PLATE;
        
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
            throw new IllegalArgumentException("DistalHumeralProsthesis.makeNewTemplate() got unknown assembly name <" + assemblyName + ">");
        }

        return newTemplate;
    }



}
