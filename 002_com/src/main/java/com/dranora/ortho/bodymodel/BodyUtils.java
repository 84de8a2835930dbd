package com.dranora.ortho.bodymodel;

import com.dranora.ortho.series.Series;
import com.dranora.ortho.series.TemplatingView;

import java.util.Iterator;

/**
 * Miscellaneous static methods related to the body model.
 */
public abstract class BodyUtils {

	/**
	 * Utility method to find (or create if it does not exist) the body model for a view.
	 *
	 * @param view The view containing the BodyModel.
	 */
	public static BodyModel getBodyModel(TemplatingView view) {
		// Only the first model of the series is used.
		Series series = view.getSeries();
		Iterator i = series.getBodyModels().iterator();
		BodyModel bodyModel = null;
		if (i.hasNext()) {
			// A null first element is treated like an empty series.
			bodyModel = (BodyModel) i.next();
		}
		// With no usable model, a new BasicBodyModel is added to the series, so this lookup can
		// change the series.
		if (bodyModel == null) {
			bodyModel = new BasicBodyModel();
			series.addBodyModel(bodyModel);
		}

		return (bodyModel);
	}
}
