/*
 * Ties retrograde lower arm nails to the RETRO_LOWER_ARM_NAIL type. The "Nail" assembly is drawn
 * with RetroIMNailTemplate, which turns and repositions the figure. Any other assembly name throws
 * IllegalArgumentException.
 */
package com.dranora.ortho.trauma.nails;

import com.dranora.env.typelists.ProsthesisType;
import com.dranora.ortho.manufacturer.Manufacturer;
import com.dranora.ortho.manufacturer.Product;
import com.dranora.ortho.manufacturer.ProsthesisTemplate;
import com.dranora.ortho.series.TemplatingView;

public abstract class LowerArmRetroIMNailProsthesis extends IMNailProsthesis
    {

    public LowerArmRetroIMNailProsthesis(Manufacturer manufacturer, Product product)
        {
        // Passes manufacturer and product to IMNailProsthesis.
        super(manufacturer, product);
        }

    public LowerArmRetroIMNailProsthesis()
        {
        }

    @Override
    public ProsthesisType getProsthesisType()
        {
        return(ProsthesisType.RETRO_LOWER_ARM_NAIL);
        }

    @Override
    protected ProsthesisTemplate makeTemplate(TemplatingView viewer, String assemblyName)
        {
        // The match is exact and case-sensitive. A null name throws NullPointerException here
        // instead.
        if (assemblyName.equals("Nail"))
            {
            return(new RetroIMNailTemplate(viewer, assemblyName, this));
            }
        else
            {
            throw new IllegalArgumentException("LowerArmRetroIMNailProsthesis.makeNewTemplate() got unknown assembly name <" + assemblyName + ">");
            }
        }
    }
