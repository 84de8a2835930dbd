package com.dranora.ortho.overlay.animator.displayable;

import com.dranora.gui.propertiesdialog.ItemProperties;
import com.dranora.gui.propertiesdialog.ItemPropertiesList;
import com.dranora.ortho.geometry.ULine;
import com.dranora.ortho.geometry.UPoint;
import com.dranora.ortho.geometry.UVector;
import com.dranora.ortho.series.TemplatingView;

/**
 * Represents object that allows basic access from the animator to the the
 * displayable object.
 *
 */
public interface AnimateableDisplayableAccessor {

	/**
	 * Checks if an animator is allowed.
	 *
	 * @return true if allowed; false otherwise
	 */
	boolean isAnimatorAllowed();

	/**
	 * Gets the animation offset in document coordinates.
	 *
	 * This offset is meant to compensate for any dx,dy offset built into the
	 * controlpoints or calculated outline. It can be used to translate the
	 * animation outline back to its "base" origin, even when the animation
	 * origin is no longer the base origin.
	 *
	 * @return Animation offset in document space.
	 */
	UVector getAnimationOffset();

	/**
	 * Get the document (model) outline of the displayable. The points make up a single outline AND
	 * must be in the proper order with proper directionality.
	 *
	 * @return Document outline points, or null if no outline.
	 */
	UPoint[] getAnimatorOutline();

	/**
	 * Get the origin of the animatable object, An animation can only be meaningfully "attached" to
	 * this point as long as it is in the outline. This doesn't invoke any translation coordinate
	 * offset; given coordinates should be that in the document coordinate model.
	 *
	 * Returns null if a point cannot be determined.
	 *
	 * @return Animation origin point expressed in the document's coordinate model.
	 */
	UPoint getAnimatorOrigin();

	/**
	 * Get the rotation origin of the animatable object. Rotation origin will typically be same as
	 * animation origin, but can technically be anywhere. Like the animation origin, this must be an
	 * origin from the actual "untranslated" model, as it will ultimately have the computed animation
	 * offset applied to it.
	 * This offset is meant to compensate for any dx,dy offset built into the
	 * controlpoints or calculated outline. It can be used to translate the animation outline
	 * back to its "base" origin.
	 * Note: if this ends up being null, it will typically default to the animation origin.
	 *
	 * @return Animation rotator point expressed in the document's coordinate model.
	 */
	UPoint getAnimatorRotator();

	/**
	 * Gets the animator translation, or null of no translation.
	 *
	 * Translations are always uncommitted.
	 *
	 * @return Animator translation.
	 */
	UVector getAnimatorTranslation();

	/**
	 * Gets the animator rotation, or will return zero if no rotation.
	 *
	 * Rotations are always uncommitted.
	 *
	 * @return Animator rotation.
	 */
	double getAnimatorRotation();

	/**
	 * Get the animation constraint axis, if any. The returned line is expressed in document
	 * space, so any translations/rotations must be taken into consideration.
	 *
	 * If the axis is indeterminate, null should be returned.
	 *
	 * @return Animation constraint axis, or null if no animation constraint axis.
	 */
	ULine getAnimatorConstraintAxis();

	/**
	 * Internal method for updating the accessor's position. Called from animator update methods.
	 *
	 * @param offset         Accumulated offset. (Units in imaging space.)
	 * @param commitOffset Indicates whether the offset should be committed to the accessor
	 */
	void updateAccessorPosition(UVector offset, boolean commitOffset);

	/**
	 * Get the primary view for the underlying displayable.
	 *
	 * @return View that displayable owned by.
	 */
	TemplatingView getView();

	/**
	 * Get the highlight tooltip for tooltip usage.
	 *
	 * @return ToolTip string to identify the displayable.
	 */
	String getTooltip();

	/**
	 * Get an item properties object to represent the displayable.
	 *
	 * @return The properties representing the displayable, or null if no properties.
	 */
	ItemProperties getProperties();

	/**
	 * Get an item properties list object to represent the displayable.
	 *
	 * @return The properties list representing the displayable, or null if no properties.
	 */
	ItemPropertiesList getPropertiesList();
}
