/*
 * Defines a distance-measurement wizard between the SACRAL_ONE and CERVICAL_SEVEN vertebrae. It
 * picks one of two static SpineMeasurement definitions by the view's current X-ray body axis.
 * getMeasurement makes that choice lazily and caches it in mMeasurement, so the first view seen
 * decides it for the wizard's lifetime. The no-arg constructor leaves it unresolved until a view
 * exists. The other overrides supply the axes, help context, archive key and untranslated name.
 */
package com.dranora.ortho.spine.wizard;

import com.dranora.env.typelists.BodyAxis;
import com.dranora.env.typelists.VertebraID;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.help.Help;
import com.dranora.ortho.help.context.HelpContext;
import com.dranora.ortho.help.context.HelpContextCategoryID;
import com.dranora.ortho.help.context.HelpContextSectionID;
import com.dranora.ortho.series.StaticMeasurementKey;
import com.dranora.ortho.series.TemplatingView;
import com.dranora.ortho.spine.SpineMeasurement;

public class C7PLCSVLBalanceWizard extends VertebraVerticalDistanceWizard {

	private static final OVResourceBundle mResBundle = OVResourceBundle.getBundle("com.dranora.ortho.spine.wizard.ResBundle");

	private static final String WIZARD_NAME = "C7PLCSVLBalance_Wizard";
	private static final String WIZARD_I18N_NAME = mResBundle.getString(WIZARD_NAME);

	/**
	 * Both measurements share the key, vertebra pair, distance type and label, and differ only in
	 * the first entry of the int array.
	 */
	private static SpineMeasurement CORONAL_MEASUREMENT = new
		SpineMeasurement(StaticMeasurementKey.C7PLCSVL_BALANCE_SPINE_MKEY,
		new VertebraID[] {VertebraID.SACRAL_ONE, VertebraID.CERVICAL_SEVEN},
		new int[] {100, 101}, SpineMeasurement.HORIZONTAL_DISTANCE,
		"c7pl_csvl_balance");

	private static SpineMeasurement SAGITTAL_MEASUREMENT = new
		SpineMeasurement(StaticMeasurementKey.C7PLCSVL_BALANCE_SPINE_MKEY,
		new VertebraID[] {VertebraID.SACRAL_ONE, VertebraID.CERVICAL_SEVEN},
		new int[] {111, 101}, SpineMeasurement.HORIZONTAL_DISTANCE,
		"c7pl_csvl_balance");

	private SpineMeasurement mMeasurement;

	public C7PLCSVLBalanceWizard( TemplatingView view, int overlayIndex ) {
		super( WIZARD_I18N_NAME, view, overlayIndex  );
		mMeasurement = getMeasurement();
	}

	public C7PLCSVLBalanceWizard() {
		super( WIZARD_I18N_NAME );
		mMeasurement = null;
	}

	@Override
	protected SpineMeasurement getMeasurement() {
		TemplatingView view = super.getView();
		// Resolved only once: a TRANSVERSE axis picks SAGITTAL_MEASUREMENT and any other axis
		// picks CORONAL_MEASUREMENT. With no view yet, null is returned and the next call tries
		// again.
		if ( mMeasurement == null && view != null ) {
			mMeasurement = view.getCurrentXrayBodyAxis() ==
					BodyAxis.TRANSVERSE ?
					SAGITTAL_MEASUREMENT :
					CORONAL_MEASUREMENT;
		}
		return mMeasurement;
	}

	@Override
	public BodyAxis[] getAppropriateAxis() {
		return BodyAxis.SAGITTAL_AND_TRANSVERSE;
	}

	@Override
	public final HelpContext getHelpContext() {
		return Help.getContextInstance( HelpContextCategoryID.SPINE_WIZARDS,
				HelpContextSectionID.C7CSVL_PLUMB );
	}

	@Override
	public String toString() { return WIZARD_NAME; }

	@Override
	protected int getArchiveKey() {
		return WIZ_SPINE_C7PL_CSVL_ARC;
	}
}
