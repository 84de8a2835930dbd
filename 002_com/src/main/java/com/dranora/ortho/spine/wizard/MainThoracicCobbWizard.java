/*
 * Defines a swappable Cobb-angle wizard for the main thoracic curve, giving the base class a fixed
 * set of candidate vertebrae and one static measurement definition. AbstractSwappableCobbWizard
 * calls getVertebraOptions and getSwappableCobbMeasurement to run the workflow. This subclass only
 * supplies that data, the SAGITTAL axis, the help context and the archive key.
 */
package com.dranora.ortho.spine.wizard;

import com.dranora.env.typelists.BodyAxis;
import com.dranora.env.typelists.Species;
import com.dranora.env.typelists.VertebraID;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.help.Help;
import com.dranora.ortho.help.context.HelpContext;
import com.dranora.ortho.help.context.HelpContextCategoryID;
import com.dranora.ortho.help.context.HelpContextSectionID;
import com.dranora.ortho.series.StaticMeasurementKey;
import com.dranora.ortho.series.TemplatingView;
import com.dranora.ortho.spine.SpineMeasurement;

import java.util.SortedSet;

public class MainThoracicCobbWizard extends AbstractSwappableCobbWizard {

	private static final OVResourceBundle mResBundle = OVResourceBundle.getBundle("com.dranora.ortho.spine.wizard.ResBundle");

	private static final String WIZARD_NAME = "Main_Thoracic_Cobb_Wizard";
	private static final String WIZARD_I18N_NAME = mResBundle.getString(WIZARD_NAME);

	/**
	 * Built by initPossibleVertebra from the HUMAN species and the bounds THORACIC_THREE and
	 * THORACIC_THIRTEEN, while the default measurement below uses THORACIC_TWELVE as its second
	 * vertebra.
	 */
	private static final SortedSet<VertebraID> POSSIBLE_VERTEBRAE = initPossibleVertebra( Species.HUMAN,
			VertebraID.THORACIC_THREE, VertebraID.THORACIC_THIRTEEN );

	private static SpineMeasurement MEASUREMENT = new
		SpineMeasurement(StaticMeasurementKey.MAIN_THORACIC_SPINE_MKEY,
		new VertebraID[] {VertebraID.THORACIC_THREE, VertebraID.THORACIC_TWELVE},
				SpineMeasurement.COBB, "main_thoracic");

	public MainThoracicCobbWizard( TemplatingView view, int overlayIndex ) {
		super( WIZARD_I18N_NAME, view, overlayIndex  );
	}

	public MainThoracicCobbWizard() {
		super( WIZARD_I18N_NAME );
	}

	@Override
	protected SortedSet<VertebraID> getVertebraOptions() { return POSSIBLE_VERTEBRAE; }

	@Override
	protected SpineMeasurement getSwappableCobbMeasurement() {
		return MEASUREMENT;
	}

	@Override
	public BodyAxis[] getAppropriateAxis() {
		return BodyAxis.SAGITTAL.getSingletonArray();
	}

	@Override
	public final HelpContext getHelpContext() {
		return Help.getContextInstance( HelpContextCategoryID.SPINE_WIZARDS,
				HelpContextSectionID.MAIN_THORACIC_COBB_PA );
	}

	@Override
	public String toString() { return WIZARD_NAME; }

	@Override
	protected int getArchiveKey() {
		return WIZ_SPINE_MAIN_THORACIC_COBB_ARC;
	}
}
