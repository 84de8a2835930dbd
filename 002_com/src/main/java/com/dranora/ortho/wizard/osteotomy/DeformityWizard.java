package com.dranora.ortho.wizard.osteotomy;

import com.pellarix.archive.ArchivableMetaData;
import com.pellarix.archive.ArchivableType;
import com.dranora.env.typelists.MeasurementLaterality;
import com.dranora.env.typelists.Species;
import com.dranora.ortho.overlay.widget.Widget;
import com.dranora.ortho.series.TemplatingView;
import com.dranora.ortho.wizard.Wizard;

import java.util.ArrayList;
import java.util.List;

public abstract class DeformityWizard extends Wizard {
    /**
     * Built lazily and not kept when serialised, so it is rebuilt on first use after a restore.
     */
    private transient ArchivableMetaData mArchivableMetaData;


    /**
     * Constructor for a wizard placed into a view.
     * @param i18NName the internationalised name of the wizard
     */
    public DeformityWizard(String i18NName, TemplatingView view,
                           int handleCount, int id, MeasurementLaterality laterality) {
        super(i18NName, view, handleCount, id, laterality);
    }

    /**
     * Constructor taking only the wizard name.
     * @param name The non-internationalised name of the class.
     */
    public DeformityWizard(String name) {
        super(name);
    }

    @Override
    protected Species[] getAppropriateSpecies() {
        // Only human species are appropriate unless a subclass overrides this.
        return Species.HUMAN.getSingletonArray();
    }

    @Override
    protected List<Widget> buildWidgets() {
        // A new empty list on each call, so no widgets are built by default.
        return new ArrayList<Widget>();
    }

    @Override
    public final boolean isUserEnabledWizard() {
        return true;
    }

    /**
     * The meta data pairs the subclass archive key with DeformityWizardRestorer as the factory, so
     * every key a subclass returns needs a case in that restorer's switch.
     */
    public final ArchivableMetaData getArchivableMetaData() {
        if (mArchivableMetaData == null) {
            mArchivableMetaData = new DeformityWizardArchivableMetaData(getArchiveKey());
        }
        return mArchivableMetaData;
    }

    /**
     * Must match one of the cases in DeformityWizardRestorer, or restoring throws.
     */
    protected abstract int getArchiveKey();

    /**
     * The wizard meta data state. This is to be the ID key in the DeformityWizardRestorer
     * The factory type is the restorer key in the DeformityWizardRestorer
     */
    private static class DeformityWizardArchivableMetaData implements ArchivableMetaData {
        private final int mDeformityAnimatorArchiveKey;

        private DeformityWizardArchivableMetaData(int archiveKey) {
            mDeformityAnimatorArchiveKey = archiveKey;
        }


        public int getArchiveKey() {
            return mDeformityAnimatorArchiveKey;
        }

        public int getFactoryType() {
            return DeformityWizardRestorer.RESTORER_KEY;
        }

        public ArchivableType getArchivableType() {
            return ArchivableType.REFERENCE;
        }
    }
}
