/*
 * Extends the basic manager so that an object's handles are hidden while its animator runs and
 * shown again afterwards. startAnimation lets the superclass create the animator, then, once the
 * status is ACTIVE, records each handle's visibility and hides every handle. stopAnimation puts
 * the recorded flags back by index before the superclass disposes the animator. The recorded flags
 * are archived ahead of the superclass data and read back by class ID.
 */
package com.dranora.ortho.overlay.animator.manager;

import com.dranora.archive.ObjectArchiveStream;
import com.dranora.archive.ObjectRestoreStream;
import com.dranora.ortho.overlay.Handle;
import com.dranora.ortho.overlay.animator.AnimateableStatus;
import com.dranora.ortho.overlay.animator.displayable.HandleAnimateableDisplayableAccessor;

import java.io.IOException;
import java.io.OptionalDataException;

/**
 * Animation Region Manager that hides the handles while the object is being animated.
 *
 */
public class HideHandlesAnimationRegionManager extends BasicAnimationRegionManager {

	/**
	 * Handle visibility, for animation.
	 */
	private transient boolean[] mHandleVisibility;

	/**
	 * Creates a new Animation Manager for an animateable handle object.
	 *
	 * @param animateableDisplayableAccess
	 *            Animateable Displayable being animated
	 */
	public HideHandlesAnimationRegionManager(HandleAnimateableDisplayableAccessor animateableDisplayableAccess) {
		super(animateableDisplayableAccess);
	}

	/**
	 * Gets the animateable displayable handles from the accessor.
	 * @return Animateable displayable handles.
	 */
	protected Handle[] getAnimateableTemplateHandles() {
		return ((HandleAnimateableDisplayableAccessor)getAccessor()).getHandles();
	}

	/* (non-Javadoc)
	 * @see com.dranora.ortho.overlay.animator.manager.BasicAnimationRegionManager#startAnimation()
	 */
	@Override
	public void startAnimation() {
		super.startAnimation();
		if (getAnimateableStatus() == AnimateableStatus.ACTIVE) {
			Handle[] handles = getAnimateableTemplateHandles();
			// Only the first snapshot is kept, so a second start, or flags restored from an
			// archive, keeps the earlier values and does not record handles that are already
			// hidden.
			if (mHandleVisibility == null) {
				mHandleVisibility = new boolean[handles.length];
				for (int i = 0; i < handles.length; i++) {
					mHandleVisibility[i] = handles[i].getVisible();
				}
			}
			for (int i = 0; i < handles.length; i++) {
				handles[i].setVisible(false);
			}
		}
	}
	/* (non-Javadoc)
	 * @see com.dranora.ortho.overlay.animator.manager.BasicAnimationRegionManager#stopAnimation()
	 */
	@Override
	public void stopAnimation() {
		// Restoring has to happen before super.stopAnimation clears the animator, because this
		// check reads getAnimator(). The flags are applied by index, so the handle array must have
		// the same order and length as when it was recorded.
		if (getAnimator() != null && mHandleVisibility != null) {
			Handle[] handles = getAnimateableTemplateHandles();
			for (int i = 0; i < handles.length; i++) {
				handles[i].setVisible(mHandleVisibility[i]);
			}
			mHandleVisibility = null;
		}
		super.stopAnimation();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.dranora.ortho.overlay.animator.manager.BasicAnimationRegionManager#saveObjectArchiveData
	 * (com.dranora.archive.ObjectArchiveStream)
	 */
	@Override
	public void saveObjectArchiveData(ObjectArchiveStream save)
			throws IOException, ClassNotFoundException {
		// Flags are written only while a snapshot exists, and they come before the animator data.
		if (mHandleVisibility != null) {
			save.writeBooleans(mHandleVisibility, DISPLAY_ITEM_ANIMATOR_REGION_MANAGER_HANDLE_VISBILITY_ARC);
		}
		super.saveObjectArchiveData(save);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.dranora.ortho.overlay.animator.manager.BasicAnimationRegionManager#restoreObjectArchiveData
	 * (com.dranora.archive.ObjectRestoreStream)
	 */
	@Override
	public void restoreObjectArchiveData(ObjectRestoreStream restore)
			throws OptionalDataException, ClassNotFoundException, IOException {
		switch (restore.getClassID()) {
		// Other class IDs fall through to the superclass, which restores the animator.
		case DISPLAY_ITEM_ANIMATOR_REGION_MANAGER_HANDLE_VISBILITY_ARC:
			mHandleVisibility = restore.readBooleans();
			break;
		default:
			super.restoreObjectArchiveData(restore);
			break;
		}
	}

}
