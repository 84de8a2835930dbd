/*
 * A manufacturer trauma template outline for screws whose axis is the inherited mAxisPath returned
 * as is, so callers receive that same path object.
 */
package com.dranora.ortho.trauma.screws;

import com.dranora.ortho.trauma.MfrTraumaTemplateOutline;
import com.dranora.ortho.trauma.TraumaTemplateFigure;

import java.awt.geom.GeneralPath;

public class MfrScrewTemplateOutline extends MfrTraumaTemplateOutline
{
    public MfrScrewTemplateOutline(TraumaTemplateFigure figure)
    {
        super(figure);
    }

    @Override
    protected GeneralPath makeAxis()
    {
        return mAxisPath;
    }
}
