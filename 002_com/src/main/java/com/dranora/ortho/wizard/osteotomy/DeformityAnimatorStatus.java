package com.dranora.ortho.wizard.osteotomy;

import com.dranora.env.typelists.MeasurementLaterality;
import com.dranora.ortho.archive.DranoRaArchivable;
import com.dranora.ortho.env.registries.WizardDescriptor;
import com.dranora.ortho.series.TemplatingView;
import com.dranora.ortho.series.WorkflowStage;
import com.dranora.ortho.wizard.Wizard;
import com.dranora.ortho.wizard.WizardStatus;

import java.util.Iterator;

/**
 * DeformityAnimatorStatus is the WizardStatus implementation for use with
 * {@link DeformityAnimatorDescriptor}.
 */
public class DeformityAnimatorStatus extends WizardStatus {

    /**
     * Wraps the animator in its own descriptor and registers its laterality status at once,
     * because createWizardLateralityStatus does nothing for this class.
     */
    public DeformityAnimatorStatus(AbstractDeformityAnimator deformityAnimator,
                              TemplatingView templatingView,
                              WorkflowStage workflowStage,
                              MeasurementLaterality laterality) {
        super(new DeformityAnimatorDescriptor(deformityAnimator), templatingView, workflowStage);
        addDeformityAnimator(deformityAnimator, laterality);
    }

    public DeformityAnimatorStatus() {
    }

    /**
     * Registers a status item for the animator under the given laterality and returns it. This is
     * the only place such items are created.
     */
    public WizardLateralityStatus addDeformityAnimator(AbstractDeformityAnimator animator, MeasurementLaterality laterality) {
        WizardLateralityStatus statusItem = new WizardLateralityStatus(this, animator, true);
        putWizardStatus(laterality, statusItem);
        return statusItem;
    }


    /**
     * Ignore this call. We require the laterality to create, but only get
     * it from {@link #addDeformityAnimator(AbstractDeformityAnimator, MeasurementLaterality)}
     * We will create the WizardLateralityStatus in there.
     */
    protected void createWizardLateralityStatus(WizardLateralityStatus status, MeasurementLaterality laterality) { }

    /**
     * Searches the view's deformity animators for the one with the given id
     * and laterality.
     * @param view the {@linkplain TemplatingView} that owns this status
     * @param wizardID the id of the wizard to find
     * @param laterality the laterality of the wizard to find
     * @return the matching animator, or null if there is none
     */
    @Override
    protected Wizard searchTemplatingViewForWizard(TemplatingView view, int wizardID, MeasurementLaterality laterality) {
        // Only a match on both id and laterality counts; the first match wins and null means none.
        Wizard foundWizard = null;
        Iterator<AbstractDeformityAnimator> i = view.getDeformityAnimatorIterator();
        while (i.hasNext()) {
            AbstractDeformityAnimator wiz = i.next();
            if (wiz.getID() == wizardID && wiz.getLaterality() == laterality) {
                foundWizard = wiz;
                break;
            }
        }
        return foundWizard;
    }

    @Override
    public int getArchiveKey() {
        return DranoRaArchivable.PROCEDURE_DATA_DEFORMITY_ANIMATOR_STATUS;
    }

    /**
     * Wizard descriptor for AbstractDeformityAnimator wizards that manage
     * their own Laterality.
     */
    public static class DeformityAnimatorDescriptor extends WizardDescriptor {
        AbstractDeformityAnimator mAbstractDeformityAnimator;
        /**
         * Creates a descriptor that encapsulates a single animator.
         * @param abstractDeformityAnimator the animator this descriptor encapsulates
         */
        public DeformityAnimatorDescriptor(AbstractDeformityAnimator abstractDeformityAnimator) {
            // The descriptor is keyed by the animator's id, so its id must already be set when
            // this runs.
            super(0.0, new Integer(abstractDeformityAnimator.getID()));
            mAbstractDeformityAnimator = abstractDeformityAnimator;
            setGashWizard(mAbstractDeformityAnimator);
        }

        @Override
        public WizardStatus createWizardStatus(TemplatingView view, WorkflowStage workflowStage) {
            // Hands back the status the partner planner already holds rather than building a new
            // one. The view and stage arguments are ignored.
            return mAbstractDeformityAnimator.getPartner().getAnimatorStatus();
        }
        
        /**
         * If we want to create a new instance based on this descriptor,
         * then simply return the wizard we encapsulate
         */
        @Override
        public Wizard makeInstance(TemplatingView view, MeasurementLaterality laterality, WorkflowStage workflowStage) {
            // Every call returns the same wrapped instance, whatever view, laterality or stage is
            // passed.
            return mAbstractDeformityAnimator;
        }

        @Override
        public int getArchiveKeyID() {
            return DranoRaArchivable.PROCEDURE_DATA_WIZARDSSTATUS_ANIMATOR_DESCRIPTOR;
        }
    }
}
