package com.dranora.ortho.trauma.bending;

import com.dranora.templatedb.TemplateDrawing;
import com.dranora.util.DebugUtils;

import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.NoninvertibleTransformException;

/**
 * TemplateDrawing with extra functionality needed for bending
 */
public class BendableTemplateDrawing extends TemplateDrawing {
	/**
	 * Subclass only replicates TemplateDrawing behavior
	 */
	public BendableTemplateDrawing (TemplateDrawing original) {
		super (original);
	}

	/**
	 * Set the anatomical outline to a replacement shape.  If the drawing has an intrinsic
	 * transform, this is used to convert the units of the shape to those of the drawing
	 */
	public void replaceShapes (Shape outline, Shape guide,
							   Shape decoration, Shape hotZone, Shape extra) {
		AffineTransform toInternal = null;
		if (mIntrinsicTransform != null) {		// if unit change required to match drawing
			try {
				// If the inverse fails, toInternal stays null and the shapes are stored without
				// unit conversion.
				toInternal = mIntrinsicTransform.createInverse();
			} catch (NoninvertibleTransformException err) {
				DebugUtils.println ("TemplateDrawing.replaceOutlinePath() NoninvertibleTransformException");
			}
		}
		// Every path is replaced, so a null argument clears that path rather than keeping the old
		// one.
		mOutlinePath = internalPath (outline, toInternal);
		mGuidePath = internalPath (guide, toInternal);
		mDecorationPath = internalPath (decoration, toInternal);
		mHotZonePath = internalPath (hotZone, toInternal);
		mExtraPath = internalPath (extra, toInternal);
	}

	/**
	 * Convert the shape from user coordinates to internal ones
	 */
	private GeneralPath internalPath (Shape shape, AffineTransform toInternal) {
		GeneralPath replacement = null;
		if (shape != null) {
			// With no transform, a GeneralPath argument is stored as the same object the caller
			// holds. With a transform, createTransformedShape builds a new path.
			if (shape instanceof GeneralPath)
				replacement = (GeneralPath)shape;
			else
				replacement = new GeneralPath (shape);
			if (toInternal != null)		// transform if required
				replacement = (GeneralPath)replacement.createTransformedShape (toInternal);
		}
		return replacement;
	}
}
