/*
 * Provides the outline for a trauma template whose guide shape is an empty GeneralPath;
 * setOutlineParams ignores the record it is given.
 */
package com.dranora.ortho.trauma.screws;

import com.dranora.ortho.manufacturer.TemplateDBRecord;
import com.dranora.ortho.trauma.AbstractTemplateOutline;
import com.dranora.ortho.trauma.TraumaTemplate;

import java.awt.Shape;
import java.awt.geom.GeneralPath;

public final class ScrewOutline
	extends AbstractTemplateOutline {

	public ScrewOutline (TraumaTemplate template) {
		super (template);
	}

	public void setOutlineParams (TemplateDBRecord rec) {
	}

	@Override
	protected synchronized Shape getGuideShape () {
		// Created on first request and then cached; synchronized so concurrent callers share one
		// path.
		if (mGuideShape == null) {
			GeneralPath path = new GeneralPath();
			mGuideShape = path;
		}

		return mGuideShape;
	}
}
