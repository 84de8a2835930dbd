/*
 * Ties wrist arthrodesis nails to the WRIST_ARTHRODESIS type. The "Nail" assembly is drawn with
 * RetroIMNailTemplate, which turns and repositions the figure. Any other assembly name throws
 * IllegalArgumentException.
 */
package com.dranora.ortho.trauma.nails;

import com.dranora.env.typelists.ProsthesisType;
import com.dranora.ortho.manufacturer.Manufacturer;
import com.dranora.ortho.manufacturer.Product;
import com.dranora.ortho.manufacturer.ProsthesisTemplate;
import com.dranora.ortho.series.TemplatingView;

public abstract class WristArthrodesisProsthesis extends IMNailProsthesis
    {

    public WristArthrodesisProsthesis(Manufacturer manufacturer, Product product)
        {
        // Passes manufacturer and product to IMNailProsthesis.
        super(manufacturer, product);
        }

    public WristArthrodesisProsthesis()
        {
        }

    @Override
    public ProsthesisType getProsthesisType()
        {
        return(ProsthesisType.WRIST_ARTHRODESIS);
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
            throw new IllegalArgumentException("WristArthrodesisIMNailProsthesis.makeNewTemplate() got unknown assembly name <" + assemblyName + ">");
            }
        }
    }
