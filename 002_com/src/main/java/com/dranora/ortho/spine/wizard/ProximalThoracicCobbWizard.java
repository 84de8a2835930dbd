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

/**
 * This wizard is used to measure the proximal thoracic Cobb angle.
 *
 */
public class ProximalThoracicCobbWizard extends AbstractSwappableCobbWizard {



    /**
     * ResourceBundle to use for this class. This bundle contains the
     * internationalized versions of those static strings that have their
     * internationalized values set programmatically. The file is in the same
     * directory as the .class file for this class.
     */
    private static final OVResourceBundle mResBundle = OVResourceBundle.getBundle(
            "com.dranora.ortho.spine.wizard.ResBundle");


    /* ************************************************
     *                      STATICS
     * ************************************************ */

    private static final String WIZARD_NAME = "Proximal_Thoracic_Cobb_Wizard";
    /**
     * The localized name is passed to the superclass. toString returns the untranslated
     * WIZARD_NAME.
     */
    private static final String WIZARD_I18N_NAME = mResBundle.getString(WIZARD_NAME);

    /**
     * Human vertebrae from T1 to T6 are offered as choices for this wizard's Cobb end vertebrae.
     */
    private static final SortedSet<VertebraID> POSSIBLE_VERTEBRAE =
        AbstractSwappableCobbWizard.initPossibleVertebra(
          Species.HUMAN,
          VertebraID.THORACIC_ONE,
          VertebraID.THORACIC_SIX);

    /**
     * The proximal thoracic Cobb measurement.
     */
    private static SpineMeasurement MEASUREMENT = new SpineMeasurement(StaticMeasurementKey.PROXIMAL_THORACIC_SPINE_MKEY,
            new VertebraID[]{VertebraID.THORACIC_ONE, VertebraID.THORACIC_THREE},
            SpineMeasurement.COBB, "proximal_thoracic");


    /* ************************************************
     *                 CONSTRUCTORS
     * ************************************************ */
    /**
     * Constructor required to create a new wizard.
     *
     * @param view editing context
     * @param laterality the laterality of the given wizard
     */
    public ProximalThoracicCobbWizard(TemplatingView view, int laterality) {
        // Measurement setup is handled by AbstractSwappableCobbWizard.
        super(WIZARD_I18N_NAME, view, laterality);
    }

    /**
     * Constructor required to restore from a binary file.
     */
    public ProximalThoracicCobbWizard() {

        super(WIZARD_I18N_NAME);
    }

    /* ************************************************
     *                  OVERRIDES
     * ************************************************ */
    
    @Override
    protected SortedSet<VertebraID> getVertebraOptions(){
        return POSSIBLE_VERTEBRAE;
    }

    @Override
    protected SpineMeasurement getSwappableCobbMeasurement(){
        return MEASUREMENT;
    }

    @Override
    public BodyAxis[] getAppropriateAxis() {

        return BodyAxis.SAGITTAL.getSingletonArray();
    }

    @Override
    public final HelpContext getHelpContext() {

        return Help.getContextInstance(HelpContextCategoryID.SPINE_WIZARDS, HelpContextSectionID.PROXIMAL_THORACIC_COBB_PA);
    }

    /**
     * Get a String that represents the current object.
     *
     * @return the wizard name.
     */
    @Override
    public String toString() {

        return WIZARD_NAME;
    }

    /* ***************************************************
     *  BINARY FILE QUANTIZATION and RESTORATION METHODS
     *************************************************** */
    /**
     * Returns the key used to match the object archive stream with this class
     * on restoration.
     *
     * @return the unique binary value used for quantizing this class
     */
    @Override
    protected int getArchiveKey() {

        // This must differ from other wizards' keys, such as 21506, and must not change, so saved
        // files restore into this class.
        return WIZ_SPINE_PROX_THORASIC_COBB_ARC;
    }
}
