/*
 * Parametric figure for a screw template that keeps two int values, mHeadH and mTipH, given at
 * construction. Its two factory methods supply screw outlines: a ScrewOutline built on mTemplate
 * and an MfrScrewTemplateOutline built on the figure passed in.
 */
package com.dranora.ortho.trauma.screws;

import com.dranora.ortho.trauma.MfrTraumaTemplateOutline;
import com.dranora.ortho.trauma.ParametricTemplateFigure;
import com.dranora.ortho.trauma.ParametricTemplateOutline;
import com.dranora.ortho.trauma.TraumaTemplate;
import com.dranora.ortho.trauma.TraumaTemplateFigure;

public class ScrewTemplateFigure extends ParametricTemplateFigure {
    protected int mHeadH;
    protected int mTipH;

    public ScrewTemplateFigure(int theComponentID,
							    TraumaTemplate theTemplate,
	                            int theHeadH, int theTipH) {
        super(theComponentID, theTemplate);
        mHeadH = theHeadH;
        mTipH = theTipH;
    }

	protected ParametricTemplateOutline makeOutline() {

        return (new ScrewOutline(mTemplate));
    }

	protected MfrTraumaTemplateOutline makeMfrOutline(TraumaTemplateFigure theTraumaTemplateFigure) {

        return (new MfrScrewTemplateOutline(theTraumaTemplateFigure));
    }


}
