package com.dranora.ortho.wizard.osteotomy;

import com.dranora.display.api.DrawingModel;
import com.dranora.env.typelists.OsteotomyCutType;
import com.dranora.env.typelists.XrayView;
import com.dranora.gui.propertiesdialog.types.BooleanPropertyType;
import com.dranora.ortho.archive.DranoRaArchivable;
import com.dranora.ortho.env.lang.I18NString;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.figure.FigureList;
import com.dranora.ortho.geometry.ULine;
import com.dranora.ortho.geometry.UPoint;
import com.dranora.ortho.overlay.Handle;
import com.dranora.ortho.series.TemplatingView;

import java.util.Observable;

/**
 * Defines a cut by the generated correction vector.
 *
 */
public class OsteotomyCutViewCora extends OsteotomyCutView {

	private static final OVResourceBundle mResBundle = OVResourceBundle.getBundle("com.dranora.ortho.wizard.osteotomy.ResBundle");
	
	private CoraView mCoraView;

	/**
	 * Creates a cora cut view.
	 *
	 * @param cutViewID The ID to distinguish this cut from others.
	 * @param coraView  The CoraView that is associated with this cut.
	 * @param handleIDs The IDs for the handles.
	 */
	public OsteotomyCutViewCora(String cutViewID, CoraView coraView, TemplatingView view, CutHandleIDs handleIDs, FigureList figList, XrayView xrayView, Handle[] handles, DrawingModel pad) {
		// Handles are initialised before the cora view is linked. setOsteotomyCutView then
		// receives this view with the same handle array.
		super(cutViewID, view, handleIDs, figList, xrayView);
		initialiseHandles(handles, pad);
		mCoraView = coraView;
		mCoraView.setOsteotomyCutView(this, handles);
	}

	/**
	 * Default constructor for restoring from archive.
	 */
	public OsteotomyCutViewCora() {
	}
	
	@Override
	public void dispose() {
		super.dispose();
		mCoraView = null;
	}

	/**
	 * Initialises the properties for this object.
	 */
	@Override
	protected void initialiseProperties() {
		super.initialiseProperties();
		// Cora cut view is always locked to the cora.
		mProperties.setEntry(OsteotomyCutViewProperties.ENTRY_KEY_LOCKED_CORA, "true", false);
		mProperties.setVisible(OsteotomyCutViewProperties.ENTRY_KEY_LOCK, false);
	}

	/**
	 * When the properties dialog is satisfied, sets the cut parameters.
     * 
     * @param o The observable this cut view is observing.
     * @param arg An object that provides arguments for the update method.
	 */
	@Override
	public void update(Observable o, Object arg) {
		// The cora lock is reapplied and the cut recalculated before the superclass handles the
		// rest of the update.
		if (mProperties.isValueSet(OsteotomyCutViewProperties.ENTRY_KEY_LOCKED_CORA)) {
			boolean locked = BooleanPropertyType.getValue(mProperties, OsteotomyCutViewProperties.ENTRY_KEY_LOCKED_CORA);
			setPositionLockedToCora(locked);
			updateCutView();
		}

		super.update(o, arg);
	}

	/**
	 * In a cora cut the angle is relative to the vertical, so should not be shown.
	 */
	@Override
	protected boolean showAngleProperty() {
		return false;
	}

	/**
	 * True if this is a dome cut.
	 */
	@Override
	protected boolean showRadiusSizeProperty() {
		return getType() == OsteotomyCutType.DOME;
	}

	/**
	 * "Show" the angulation measurement if it's not a leveling cut.
	 */
	@Override
	protected boolean showAngulationMeasurement() {
		return getType() != OsteotomyCutType.LEVELING;
	}

	/**
	 * "Show" the translation measurement if it's not a leveling cut and not locked to the cora.
	 */
	@Override
	protected boolean showTranslationMeasurement() {
		// A cut locked to the cora has its position fixed by the cora, so no translation is shown.
		return getType() != OsteotomyCutType.LEVELING && !mProperties.isPositionLockedToCora();
	}


	/**
	 * True if this is a closed wedge cut.
	 */
	@Override
	protected boolean showWedgeThicknessMeasurement() {
		return getType() == OsteotomyCutType.CLOSED;
	}

	@Override
	protected boolean showDomeRadiusMeasurement() {
		return getType() == OsteotomyCutType.DOME;
	}


	/**
	 * Returns a localised name for this Cora cut.
	 */
	@Override
	public I18NString getCutName() {
		return I18NString.getI18NString(mResBundle.getString("Osteotomy_CCut", new I18NString[]{I18NString.getI18NString(getCutNumber())}));
	}

	/**
	 * Gets a localised short-hand string for identifying this cut.
	 */
	@Override
	public I18NString getCutShorthandName() {
		return I18NString.getI18NString(mResBundle.getString("Osteotomy_CCut_Shorthand", new I18NString[]{I18NString.getI18NString(getCutNumber())}));
	}

	/**
	 * Returns the handle ID of the associated cora.
	 */
	@Override
	public int getCoraID() {
		// Needs mCoraView. It is null after dispose, and after archive construction until
		// restoreToAction supplies it.
		return mCoraView.getHandleID();
	}

	/**
	 * Returns true if the position of this cut is locked to the cor anatomique handle.
	 */
	public final boolean isPositionLockedToCora() {
		return mProperties.isPositionLockedToCora();
	}

	/**
	 * Locks or unlocks the position of the cut tip relative to the cor anatomique handle.
	 *
	 * @param lock True to lock the cut to the cora handle. False otherwise.
	 */
	public final void setPositionLockedToCora(boolean lock) {
		mProperties.setPositionLockedToCora(lock);
		// Views are refreshed at once so the new lock state shows without another update.
		mCut.refreshViews();
	}

	/**
	 * Sets the angle between the line connecting cut tip to base and the concavity
	 * according to the properties of this cut.
	 *
	 * @param cora
	 * @param concavity
	 * @return The angle set by this method call.
	 */
	@Override
	public final double setTipToBaseAngle(UPoint cora, ULine concavity) {
		// The default is perpendicular to the concavity. It is kept when the cora lies on the
		// concavity line, because the cora-to-line direction is then undefined.
		double tipToBase = concavity.getAngle() + Math.PI/2;

		// Make a line from cora to it's closest point on the concavity
		UPoint coraConc = concavity.closestPoint(cora);

		if (!cora.isCloseTo(coraConc)) {
			// An open wedge points from cora to concavity; other types point the reverse way, PI
			// apart.
			tipToBase = (getType() == OsteotomyCutType.OPEN) ?
					cora.angle(coraConc) :
					coraConc.angle(cora);
		}

		// The angle is returned even when there is no cora view to store it in.
		if (mCoraView != null) mCoraView.setTipToBaseAngle(tipToBase);
		return tipToBase;
	}

	/**
	 * Sets the angle between the line connecting cut tip to base and the concavity
	 * according to the properties of this cut.
	 *
	 * @param angle
	 */
	@Override
	public final double setTipToBaseAngle(double angle) {
		if (mCoraView != null) mCoraView.setTipToBaseAngle(angle);
		return angle;
	}

	/**
	 * Gets the angle between the line connecting cut tip to base and the concavity
	 * according to the properties of this cut.
	 *
	 */
	public final double getTipToBaseAngle() {
		// NaN signals that no cora view is attached.
		double tipToBase = Double.NaN;
		if (mCoraView != null) tipToBase = mCoraView.getTipToBaseAngle();
		return tipToBase;
	}

	/**
	 * Returns whether the handles on this cut view are locked against moving and resizing. For a Cora Cut View,
	 * if the position of the handles is tied to the location of the Cora handle, even if they are unlocked
	 * by the user, they will be locked.
	 */
	@Override
	public boolean isLocked() {
		// Locking to the cora overrides the user's unlocked setting.
		return ((isPositionLockedToCora()) || super.isLocked());
	}

	/**
	 * Cora cuts default to open wedge.
	 */
	@Override
	public OsteotomyCutType getDefaultOsteotomyType() {
		return OsteotomyCutType.OPEN;
	}

	@Override
	public int getArchiveKey() {
		// Archive type key; the sibling cut views use 8015 and 8018.
		return DranoRaArchivable.OSTEOTOMY_CORA_CUT_VIEW_ARC;
	}

	@Override
	public void restoreToAction(Object next) {
		if (next instanceof CoraView) {
			// The CoraView must be taken from the restore stream here, since the no-argument
			// constructor leaves it null.
			mCoraView = (CoraView) next;
		}
		super.restoreToAction(next);
	}
}
