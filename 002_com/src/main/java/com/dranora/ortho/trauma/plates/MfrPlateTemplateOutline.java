/*
 * Manufacturer drawing of a plate template; it keeps the trauma outline behaviour and uses the
 * inherited axis path as its axis without changes.
 */
package com.dranora.ortho.trauma.plates;

import com.dranora.ortho.trauma.MfrTraumaTemplateOutline;
import com.dranora.ortho.trauma.TraumaTemplateFigure;

import java.awt.geom.GeneralPath;

/**
 * The template drawing by the manufacturer.
 */
public class MfrPlateTemplateOutline extends MfrTraumaTemplateOutline {

    public MfrPlateTemplateOutline(TraumaTemplateFigure figure) {
        super(figure);
    }

    protected GeneralPath makeAxis() {
        return (mAxisPath);
    }

}
