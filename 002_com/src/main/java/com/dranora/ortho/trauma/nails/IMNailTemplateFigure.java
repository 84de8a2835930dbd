/*
 * Supplies the nail shape to a parametric template figure: makeOutline builds an IMNailOutline for
 * the figure's template, mTemplate.
 */
package com.dranora.ortho.trauma.nails;

import com.dranora.ortho.trauma.ParametricTemplateFigure;
import com.dranora.ortho.trauma.ParametricTemplateOutline;
import com.dranora.ortho.trauma.TraumaTemplate;

public class IMNailTemplateFigure extends ParametricTemplateFigure
{
	/**
		Standard constructor.
	*/
	public IMNailTemplateFigure(int templateID, TraumaTemplate templ)
	{
		super(templateID, templ);
	}

	protected ParametricTemplateOutline makeOutline()
	{
		return new IMNailOutline(mTemplate);
	}
}
