package com.dranora.ortho.wizard.osteotomy;

import com.dranora.env.typelists.OsteotomyCutType;
import com.dranora.env.typelists.XrayView;
import com.dranora.ortho.archive.DranoRaArchivable;
import com.dranora.ortho.env.lang.I18NString;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.figure.FigureList;
import com.dranora.ortho.series.TemplatingView;

/**
 * A manual cut, whose angle is set manually.
 *
 */
public class OsteotomyCutViewManual extends OsteotomyCutView {

	private static final OVResourceBundle mResBundle = OVResourceBundle.getBundle("com.dranora.ortho.wizard.osteotomy.ResBundle");

	/**
	 * Manual cut constructor.
	 *
	 * @param handleIDs The IDs for the handles.
	 */
	public OsteotomyCutViewManual(int countID, TemplatingView view, CutHandleIDs handleIDs, FigureList figList, XrayView xrayView) {
		// Example: countID 3 gives the ID "manual3".
		super("manual" + countID, view, handleIDs, figList, xrayView);
	}

	/**
	 * Default constructor for restoring from archive.
	 */
	public OsteotomyCutViewManual() {
	}

	/**
	 * Adds properties to the collection for the first time.
	 */
	@Override
	protected void initialiseProperties() {
		super.initialiseProperties();
		// Manual cuts start unlocked.
		mProperties.setEntry(OsteotomyCutViewProperties.ENTRY_KEY_LOCK, "false", false);
	}

	/**
	 * Manual cuts default to closed wedge.
	 */
	@Override
	public OsteotomyCutType getDefaultOsteotomyType() {
		return OsteotomyCutType.CLOSED;
	}

	/**
	 * This method manufactures a cut angle if the cut angle has not been previously set.
	 */
	@Override
	public double getCutAngleManual() {
		double angle = mProperties.getCutAngleManual();

		// A missing angle becomes 0 only outside a restore. During a restore it stays NaN so
		// restoreToAction can derive it from the projected angulation.
		if (Double.isNaN(angle) && !mView.getSeries().isRestoringInProgress()) {
			mProperties.setEntry(OsteotomyCutViewProperties.ENTRY_KEY_ANGLE, new Double(0));
		}

		// Reread through the superclass so a 0 just stored is what is returned.
		angle = super.getCutAngleManual();
		return angle;
	}

	/**
	 * Returns a localised name for this manual cut.
	 */
	@Override
	public I18NString getCutName() {
		return I18NString.getI18NString(mResBundle.getString("Osteotomy_MCut", new I18NString[]{I18NString.getI18NString(getCutNumber())}));
	}

	/**
	 * Gets a localised short-hand string for identifying this cut.
	 */
	@Override
	public I18NString getCutShorthandName() {
		return I18NString.getI18NString(mResBundle.getString("Osteotomy_MCut_Shorthand", new I18NString[]{I18NString.getI18NString(getCutNumber())}));
	}

	/**
	 * True if this is an open or closed wedge cut.
	 */
	@Override
	protected boolean showAngleProperty() {
		return getType() == OsteotomyCutType.OPEN || getType() == OsteotomyCutType.CLOSED;
	}

	/**
	 * True if this is a dome cut.
	 */
	@Override
	protected boolean showRadiusSizeProperty() {
		return getType() == OsteotomyCutType.DOME;
	}

	/**
	 * Always true.
	 */
	@Override
	protected boolean showAngulationMeasurement() {
		return true;
	}

	/**
	 * Always false.
	 */
	@Override
	protected boolean showTranslationMeasurement() {
		return false;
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


	@Override
	public int getArchiveKey() {
		return DranoRaArchivable.OSTEOTOMY_MANUAL_CUT_VIEW_ARC;
	}

	@Override
	public void restoreToAction(Object next) {
		super.restoreToAction(next);

		if (getType() == OsteotomyCutType.CLOSED || getType() == OsteotomyCutType.OPEN) {
			double angle = mProperties.getCutAngleManual();

			if (Double.isNaN(angle)) {
				// The angle is stored in whole-circle degrees without sign. Example: -0.1745
				// radians gives 10.0.
				angle = Math.abs(Math.toDegrees(getProjectedAngulation()));
				mProperties.setEntry(OsteotomyCutViewProperties.ENTRY_KEY_ANGLE, new Double(angle));
			}
		}
	}
}
