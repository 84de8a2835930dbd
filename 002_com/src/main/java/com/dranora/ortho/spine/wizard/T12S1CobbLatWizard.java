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

/**
 * The Wizard that allows for the creation/manipulation of a Spine
 * Cobb Angle of the T12 to S1 Vertebra.
 */
public class T12S1CobbLatWizard extends VertebraCobbWizard {

    /**
     * Must stay above WIZARD_I18N_NAME, which reads it during class initialization.
     */
    private static final OVResourceBundle mResBundle = OVResourceBundle.getBundle("com.dranora.ortho.spine.wizard.ResBundle");

    /**
     * The Wizard's name for XML externalization and user-messages
     */
    private static final String WIZARD_NAME = "T12S1_Cobb_Wizard";
    private static final String WIZARD_I18N_NAME = mResBundle.getString(WIZARD_NAME);

    /**
     * The measurement that this wizard is currently dealing with.
     */
    private static final SpineMeasurement MEASUREMENT = new SpineMeasurement(
            StaticMeasurementKey.T12S1COBB_SPINE_MKEY, new VertebraID[] {
                    VertebraID.THORACIC_TWELVE, VertebraID.SACRAL_ONE },
          SpineMeasurement.COBB);

    /**
     * Constructor for when creating a new instance of this class.
     *
     * @param parentView
     *            The parent templating view of the wizard.
     * @param nextHandle
     *            The handle to start the handle numbers with.
     */
    public T12S1CobbLatWizard(TemplatingView parentView,
            int nextHandle) {
        // Numbering of this wizard's handles starts at nextHandle.
        super(WIZARD_I18N_NAME, parentView, nextHandle);
    }

  /**
   * Constructor for when creating a blank Wizard that will be restored by
   * {@link SpineWizardRestorer}.
   */
  public T12S1CobbLatWizard() {
    // Used by SpineWizardRestorer for key 21510.
    super(WIZARD_I18N_NAME);
  }

    /**
     * {@inheritDoc}
     */
    @Override
    protected SpineMeasurement getCobbMeasurement() {
        return MEASUREMENT;
    }

    /** {@inheritDoc} */
    @Override
    public BodyAxis[] getAppropriateAxis() {
      // Offered only for the transverse axis.
      return BodyAxis.TRANSVERSE.getSingletonArray();
    }

    /** {@inheritDoc} */
    @Override
    public final HelpContext getHelpContext() {
    	return Help.getContextInstance(HelpContextCategoryID.SPINE_WIZARDS, HelpContextSectionID.T12S1_COBB_LAT);
    }

    /**
     * {@inheritDoc}
     */
	@Override
	public String toString() {
		// Returns the unlocalized name, not the resource-bundle text.
		return WIZARD_NAME;
	}

    @Override
    protected int getArchiveKey() {
        // 21500 + 10 = 21510, which must match the T12S1CobbLatWizard case in SpineWizardRestorer.
        return SpineWizardRestorer.RESTORER_KEY + 10;
    }
}
