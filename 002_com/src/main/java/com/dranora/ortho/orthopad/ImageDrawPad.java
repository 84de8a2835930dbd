package com.dranora.ortho.orthopad;

import com.dranora.display.api.DrawingModel;
import com.dranora.display.api.Scaling;
import com.dranora.ortho.geometry.URectangle;

/**
 * Pad where drawings are made.
 *
 */
public class ImageDrawPad implements DrawingEnvironment {

	/**
	 * Every getter delegates to this model, and a null model throws NullPointerException on first
	 * use.
	 */
	private DrawingModel mModel;
	
	/**
	 * Create a view.
	 * @param model model for image
	 */
	public ImageDrawPad(DrawingModel model) {
		mModel = model;
	}

	/**
	 * @see com.dranora.ortho.orthopad.DrawingEnvironment#getScaling()
	 */
	public Scaling getScaling() {
		return mModel.getScaling();
	}
	
	/**
	 * @see com.dranora.ortho.orthopad.DrawingEnvironment#getScalingModel()
	 */
	public ScalingModel getScalingModel() {
		// Builds a new ScalingModel on every call around the model's current Scaling.
		return new ScalingModel(getScaling());
	}
	
	/**
	 * Get the Area that an image is in
	 * @return Bounds of the image.
	 */
	public URectangle getDisplayImageArea() {
        return mModel.getDisplayImageArea();
    }

}
