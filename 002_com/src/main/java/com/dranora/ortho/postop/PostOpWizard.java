/*
 * Serves as the common base for post-operative measurement wizards, giving every subclass the same
 * defaults: post-op workflow stage, adult life stage, hip body area, all procedures and the
 * sagittal axis. Subclasses override these to widen or narrow where they appear. Archive metadata
 * is built here from each subclass's own archive key with a shared factory type, and the wizard
 * only reports itself active when the current series has post-op enabled.
 */
package com.dranora.ortho.postop;

import com.pellarix.archive.ArchivableMetaData;
import com.pellarix.archive.ArchivableType;
import com.dranora.env.typelists.BodyArea;
import com.dranora.env.typelists.BodyAxis;
import com.dranora.env.typelists.LifeStage;
import com.dranora.env.typelists.MeasurementLaterality;
import com.dranora.ortho.activity.Procedure;
import com.dranora.ortho.series.Series;
import com.dranora.ortho.series.TemplatingView;
import com.dranora.ortho.series.WorkflowStage;
import com.dranora.ortho.wizard.ProsthesisWizard;

/**
 * This class provides a superclass for all wizards that are to be made available during the ''Post-Op'' part of
 * a workflow.
 *
 *
 */
abstract class PostOpWizard extends ProsthesisWizard {
    /**
     * Full constructor for a wizard placed on a view; the handle count sets how many handles the
     * superclass manages for the subclass.
     */
    PostOpWizard(String i18NName, TemplatingView view, int handles, int id, MeasurementLaterality laterality) {
        super(i18NName, view, handles, id, laterality);
    }

    /**
     * Name-only constructor; PostOpTools builds wizards this way purely to ask their display name
     * and procedure and view suitability.
     */
    PostOpWizard(String name) {
        super(name);
    }

    /**
     * Archive metadata recording the subclass's archive key as a reference-type entry under one
     * fixed factory type shared by every post-op wizard.
     */
    private static class PostOpWizardArchivableMetaData implements ArchivableMetaData {

        private final int mPostOpWizArchiveKey;

        private PostOpWizardArchivableMetaData(int archiveKey) {
            mPostOpWizArchiveKey = archiveKey;
        }

        @Override
        public int getArchiveKey() {
            return mPostOpWizArchiveKey;
        }

        @Override
        public int getFactoryType() { return 22000; }

        @Override
        public ArchivableType getArchivableType() {
            return ArchivableType.REFERENCE;
        }
    }

    /**
     * Final, so a subclass can change its archive identity only through getArchiveKey.
     */
    @Override
    protected final ArchivableMetaData createArchivableMetaData() {
        return new PostOpWizardArchivableMetaData(getArchiveKey());
    }

    @Override
    protected WorkflowStage[] getAppropriateWorkflowStages() {
        return WorkflowStage.POSTOP.getSingletonArray();
    }

    @Override
    protected LifeStage[] getAppropriateLifeStages() {
        return LifeStage.ADULT.getSingletonArray();
    }


    @Override
    protected BodyArea[] getAppropriateBodyArea() {
        return BodyArea.HIP.getSingletonArray();
    }

    @Override
    public Procedure[] getAppropriateProcedures() {
        return Procedure.ALL.getSingletonArray();
    }

    @Override
    public BodyAxis[] getAppropriateAxis() {
        return BodyAxis.SAGITTAL.getSingletonArray();
    }

    /**
     * Depends on global state: the result follows the current series, not anything stored in the
     * wizard.
     */
    @Override
    public boolean isActive() {
        return Series.isPostOpEnabled(Series.getCurrentSeries());
    }

}
