package com.dranora.ortho.overlay.animator.displayable;

import com.dranora.archive.ObjectArchiveStream;
import com.dranora.archive.ObjectRestoreStream;
import com.dranora.display.api.DrawingModel;
import com.dranora.ortho.overlay.DisplayListItem;
import com.dranora.ortho.overlay.animator.manager.AnimationRegionManager;
import com.dranora.ortho.overlay.animator.manager.NoAnimationRegionManager;

import java.io.IOException;
import java.io.OptionalDataException;

/**
 * Instances of this class can be animated.
 * 
 *
 */
public abstract class AnimateableDisplayable extends DisplayListItem {
	/**
	 * Animation manager.
	 */
	private AnimationRegionManager mAnimationManager;

	/**
	 * Create a new animateable displayable.
	 * 
	 * @param drawingModel
	 *            Drawing Model
	 */
	public AnimateableDisplayable(DrawingModel drawingModel) {
		super(drawingModel);
	}

	/**
	 * Creates a new animateable displayable, for serialization.
	 */
	public AnimateableDisplayable() {
		super();
	}

	/**
	 * Creates an animation manager for the displayable.
	 * 
	 * @return Animation Manager
	 */
	protected AnimationRegionManager createAnimationRegionManager() {
		// The default is the shared no-op manager. Overrides decide the real manager type, and
		// restoreObjectArchiveData also uses this method to build its restore target.
		return NoAnimationRegionManager.NO_ANIMATOR_MANAGER;
	}

	/**
	 * Returns the current animation region manager.
	 * 
	 * @return Animation manager
	 */
	public AnimationRegionManager getAnimationRegionManager() {
		// Created lazily on first access. A displayable that is never asked for a manager keeps
		// the field null, so saving writes nothing for it and disposing has nothing to do.
		if (mAnimationManager == null) {
			mAnimationManager = createAnimationRegionManager();
		}
		return mAnimationManager;
	}

	/*------------------------------------------------------------
	 * Draw List Item Methods
	 *------------------------------------------------------------*/

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.dranora.ortho.overlay.DisplayListItem#continueHandleDrag(boolean,
	 * int, int)
	 */
	@Override
	protected void continueHandleDrag(boolean shiftDown, int hitX, int hitY) {
		super.continueHandleDrag(shiftDown, hitX, hitY);
		// Every move path (handle drag, body drag, nudge) calls updateAnimation after the
		// superclass has moved the item, so an active animator follows the new position.
		updateAnimation();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.dranora.ortho.overlay.DisplayListItem#endHandleDrag(boolean)
	 */
	@Override
	protected void endHandleDrag(boolean shiftDown) {
		super.endHandleDrag(shiftDown);
		updateAnimation();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.dranora.ortho.overlay.DisplayListItem#continueBodyDrag(boolean,
	 * int, int)
	 */
	@Override
	protected void continueBodyDrag(boolean shiftDown, int hitX, int hitY) {
		super.continueBodyDrag(shiftDown, hitX, hitY);
		updateAnimation();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.dranora.ortho.overlay.DisplayListItem#endBodyDrag(boolean)
	 */
	@Override
	protected void endBodyDrag(boolean shiftDown) {
		super.endBodyDrag(shiftDown);
		updateAnimation();
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.dranora.ortho.overlay.DisplayListItem#nudgeMe(int, int)
	 */
	@Override
	public void nudgeMe(int dX, int dY) {
		super.nudgeMe(dX, dY);
		updateAnimation();
	}

	/**
	 * Tell the animation manager to update.
	 */
	protected void updateAnimation() {
		getAnimationRegionManager().updateAnimation();
	}

	/**
	 * Disposes the animation manager, if one was created.
	 */
	public void disposeOwnedDisplayables() {
		if (mAnimationManager != null)
		{
			mAnimationManager.dispose();
			// Cleared so the next getAnimationRegionManager call builds a fresh manager instead of
			// returning the disposed one.
			mAnimationManager = null;
		}
	}

	/*------------------------------------------------------------
	 * Archive Methods
	 *------------------------------------------------------------*/

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.dranora.ortho.overlay.DisplayListItem#saveObjectArchiveData
	 * (com.dranora.archive.ObjectArchiveStream)
	 */
	@Override
	public void saveObjectArchiveData(ObjectArchiveStream save)
			throws IOException, ClassNotFoundException {
		super.saveObjectArchiveData(save);
		// The shared no-op manager throws on any archive call, so it must be skipped here, along
		// with the case where no manager was ever created.
		if (mAnimationManager != null
				&& mAnimationManager != NoAnimationRegionManager.NO_ANIMATOR_MANAGER) {
			mAnimationManager.saveObjectArchive(save);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.dranora.ortho.overlay.DisplayListItem#restoreObjectArchiveData
	 * (com.dranora.archive.ObjectRestoreStream)
	 */
	@Override
	public void restoreObjectArchiveData(ObjectRestoreStream restore)
			throws OptionalDataException, ClassNotFoundException, IOException {
		switch (restore.getClassID()) {
		// 10005 matches the id BasicAnimationRegionManager writes for itself in saveObjectArchive.
		// Any other id falls through to the superclass.
		case DISPLAY_ITEM_ANIMATOR_REGION_MANAGER_ARC:
			mAnimationManager = restore
					.restoreObjectReference(createAnimationRegionManager());
			break;
		default:
			super.restoreObjectArchiveData(restore);
			break;
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.dranora.ortho.overlay.DisplayListItem#restoreToAction(java.
	 * lang.Object)
	 */
	@Override
	public void restoreToAction(Object info) {
		super.restoreToAction(info);
		// Forwards only to a manager that already exists; it does not trigger lazy creation.
		if (mAnimationManager != null) {
			mAnimationManager.restoreToAction(info);
		}
	}

}
