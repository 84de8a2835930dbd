package com.dranora.ortho.overlay.animator.manager;

import com.pellarix.common.env.MTLDisposable;
import com.pellarix.common.util.DisposeUtils;
import com.dranora.archive.ObjectArchiveStream;
import com.dranora.archive.ObjectRestoreStream;
import com.dranora.ortho.archive.DranoRaArchivable;
import com.dranora.ortho.geometry.UVector;
import com.dranora.ortho.overlay.animator.AnimateableStatus;
import com.dranora.ortho.overlay.animator.displayable.AnimateableDisplayableAccessor;
import com.dranora.ortho.overlay.animator.region.BasicRegionAnimator;
import com.dranora.ortho.overlay.animator.region.RegionAnimator;

import java.io.IOException;
import java.io.OptionalDataException;

/**
 * Basic implementation of an animation region manager.
 *
 */
public class BasicAnimationRegionManager implements AnimationRegionManager,
		DranoRaArchivable {

	/**
	 * Accessor to the displayable object we are animating.
	 */
	private transient AnimateableDisplayableAccessor mAnimateableDisplayableAccessor;

	/**
	 * The basic animator that we use to animate.
	 */
	private RegionAnimator mRegionAnimator;

	/**
	 * Creates a new Basic Animation Manager.
	 *
	 * @param animateableDisplayableAccess
	 *            Animateable Displayable being animated
	 */
	public BasicAnimationRegionManager(AnimateableDisplayableAccessor animateableDisplayableAccess) {
		// The accessor is transient and is not archived. A restored animator receives it again
		// through restoreToAction.
		mAnimateableDisplayableAccessor = animateableDisplayableAccess;
	}

	/**
	 * Gets the displayable accessor used by the animator.
	 *
	 * @return Accessor of the displayable used.
	 */
	protected AnimateableDisplayableAccessor getAccessor() {
		return mAnimateableDisplayableAccessor;
	}

	/**
	 * Gets the current animator, or null of none active.
	 *
	 * @return Current animator, or null of none active.
	 */
	protected RegionAnimator getAnimator() {
		return mRegionAnimator;
	}

	/*------------------------------------------------------------
	 * AnimationRegionManager methods...
	 *------------------------------------------------------------*/

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.pellarix.common.env.MTLDisposable#dispose()
	 */
	@Override
	public void dispose() {
		// Stop runs first, while the accessor is still set, because stopAnimation overrides such
		// as HideHandlesAnimationRegionManager read handles through it.
		stopAnimation();
		mAnimateableDisplayableAccessor = null;
		mRegionAnimator = null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.dranora.ortho.overlay.animator.manager.AnimationRegionManager#getAnimateableStatus
	 * ()
	 */
	public AnimateableStatus getAnimateableStatus() {
		// This initial value is always overwritten, so this class never reports NOT_SUPPORTED.
		// ACTIVE depends only on an animator existing. Otherwise the accessor must be non-null to
		// decide between ALLOWED and SUPPORTED.
		AnimateableStatus status = AnimateableStatus.NOT_SUPPORTED;
		if (mRegionAnimator != null) {
			status = AnimateableStatus.ACTIVE;
		} else if (mAnimateableDisplayableAccessor.isAnimatorAllowed()) {
			status = AnimateableStatus.ALLOWED;
		} else {
			status = AnimateableStatus.SUPPORTED;
		}
		return status;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * com.dranora.ortho.overlay.animator.manager.AnimationRegionManager#getAnimationOffset
	 * ()
	 */
	public UVector getAnimationOffset() {
		return mAnimateableDisplayableAccessor.getAnimationOffset();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.dranora.ortho.overlay.animator.manager.AnimationRegionManager#startAnimation()
	 */
	@Override
	public void startAnimation() {
		// A new animator is created only when no animator is active and the accessor reports
		// the animator as allowed.
		if (getAnimateableStatus() == AnimateableStatus.ALLOWED) {
			mRegionAnimator = new BasicRegionAnimator(mAnimateableDisplayableAccessor);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.dranora.ortho.overlay.animator.manager.AnimationRegionManager#stopAnimation() */
	@Override
	public void stopAnimation() {
		if (mRegionAnimator != null) {
			// The animator is disposed before its reference is cleared, so status falls back to
			// ALLOWED or SUPPORTED.
			DisposeUtils.dispose(new MTLDisposable[]{mRegionAnimator});
			mRegionAnimator = null;
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.dranora.ortho.overlay.animator.manager.AnimationRegionManager#updateAnimation
	 * ()
	 */
	@Override
	public void updateAnimation() {
		// ACTIVE means an animator exists, so no null check on mRegionAnimator is needed.
		if (getAnimateableStatus() == AnimateableStatus.ACTIVE) {
			mRegionAnimator.update();
		}
	}

	/*------------------------------------------------------------
	 * Archivable methods...
	 *------------------------------------------------------------*/

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.dranora.ortho.archive.DranoRaArchivable#saveObjectArchive
	 * (com.dranora.archive.ObjectArchiveStream)
	 */
	@Override
	public void saveObjectArchive(ObjectArchiveStream save)
			throws IOException, ClassNotFoundException {
		save.writeComplexObject(this,DISPLAY_ITEM_ANIMATOR_REGION_MANAGER_ARC);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.dranora.ortho.archive.DranoRaArchivable#saveObjectArchiveData
	 * (com.dranora.archive.ObjectArchiveStream)
	 */
	public void saveObjectArchiveData(ObjectArchiveStream save)
			throws IOException, ClassNotFoundException {
		// Nothing is written when no animator exists. On restore mRegionAnimator then stays null
		// and status falls back to ALLOWED or SUPPORTED.
		if (mRegionAnimator != null) {
			save.writeComplexObject(mRegionAnimator, DISPLAY_ITEM_ANIMATOR_REGION_ARC);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.dranora.ortho.archive.DranoRaArchivable#restoreObjectArchiveData
	 * (com.dranora.archive.ObjectRestoreStream)
	 */
	@Override
	public void restoreObjectArchiveData(ObjectRestoreStream restore)
			throws OptionalDataException, ClassNotFoundException, IOException {
		switch (restore.getClassID()) {
		case DISPLAY_ITEM_ANIMATOR_REGION_ARC:
            // 10004 matches the id written in saveObjectArchiveData. The restored animator has no
            // accessor until restoreToAction runs. Other ids are ignored.
            mRegionAnimator = restore.restoreObjectReference(new BasicRegionAnimator());
			break;
		default:
			break;
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.dranora.ortho.archive.DranoRaArchivable#restoreToAction(java.lang
	 * .Object)
	 */
	@Override
	public void restoreToAction(Object info) {
		if (mRegionAnimator != null) {
			// Hands the transient accessor to an animator that was restored without one.
			mRegionAnimator.setAnimateableDisplayableAccessor(mAnimateableDisplayableAccessor);
		}
	}
}
