/*
 * Holds the WizardStatus entries for one view and workflow stage in a lazily created list that is
 * re-sorted after each addition or removal. The constructors ask WizardRegistry for the
 * descriptors that apply to the view's species type and add one status per descriptor. One
 * constructor also narrows that request by a user selection, the current x-ray view and the stage.
 * Each status is archived under its own archive key. Restore uses the class ID to rebuild a plain,
 * deformity planner or deformity animator status before adding it.
 */
package com.dranora.ortho.series;

import com.pellarix.archive.MTLArchivable;
import com.pellarix.common.env.MTLDisposable;
import com.pellarix.common.util.DisposeUtils;
import com.dranora.archive.ObjectArchiveStream;
import com.dranora.archive.ObjectRestoreStream;
import com.dranora.ortho.archive.DranoRaArchivable;
import com.dranora.ortho.env.registries.WizardDescriptor;
import com.dranora.ortho.env.registries.WizardRegistry;
import com.dranora.ortho.gui.blueman.UserSelection;
import com.dranora.ortho.wizard.Wizard;
import com.dranora.ortho.wizard.WizardStatus;
import com.dranora.ortho.wizard.osteotomy.DeformityAnimatorStatus;
import com.dranora.ortho.wizard.osteotomy.DeformityPlannerStatus;

import java.io.IOException;
import java.io.OptionalDataException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class WizardsList implements MTLArchivable, MTLDisposable {

    /**
     * A single shared instance that starts with no list, so a caller that adds to it changes it
     * for every holder of the reference.
     */
    public static final WizardsList EMPTY_LIST = new WizardsList();

    /**
     * Null until getWizardStatuses first creates it.
     */
    private List<WizardStatus> mList = null;

    public WizardsList() {
    }

    public WizardsList(TemplatingView view, WorkflowStage workflowStage) {
        WizardDescriptor[] descriptors =
                WizardRegistry.getAppropriateDescriptors(view.getSpeciesType());
        addWizardStatuses(descriptors, view, workflowStage);
    }

    public WizardsList(UserSelection userSelection, TemplatingView view, WorkflowStage workflowStage) {
        WizardDescriptor[] descriptors =
                WizardRegistry.getAppropriateDescriptors(view.getSpeciesType(), userSelection,
                                                         view.getCurrentXrayView(), workflowStage);
        addWizardStatuses(descriptors, view, workflowStage);
    }

    public WizardsList(WizardDescriptor[] descriptors, TemplatingView view, WorkflowStage workflowStage) {
        addWizardStatuses(descriptors, view, workflowStage);
    }

    /**
     * Checks whether the list already holds the given WizardStatus and adds it if not, returning it in all cases.
     */
    public WizardStatus addWizardStatus(WizardStatus findWizardStatus) {
        // Matches by reference, not equals, and scans the whole list. Only an object not yet held
        // is appended and the list re-sorted, so the result is the argument itself either way.
        boolean found = false;
        WizardStatus wizardStatus = null;

        // Fetched through the getter so that mList exists before the add below.
        List<WizardStatus> list = getWizardStatuses();
        for (WizardStatus status : list) {
            if (status == findWizardStatus) {
                found = true;
                wizardStatus = status;
            }
        }

        if (!found) {
            wizardStatus = findWizardStatus;
            mList.add(findWizardStatus);
            Collections.sort(mList);
        }

        return wizardStatus;
    }

    public void removeWizardStatus(Wizard wizard) {
        // Finds the first status that contains the wizard; nothing changes if none does.
        WizardStatus setStatus = getWizardStatus(wizard);
        if (setStatus != null) {
            mList.remove(setStatus);
            Collections.sort(mList);
        }
    }

    /**
     * Returns the first status whose ID equals the given value, or null if none matches.
     */
    public WizardStatus getWizardStatuses(int descriptorIDToGet) {
        WizardStatus requiredStatus = null;

        List<WizardStatus> list = getWizardStatuses();
        for (WizardStatus status : list) {
            if (status.getID() == descriptorIDToGet) {
                requiredStatus = status;
                break;
            }
        }

        return requiredStatus;
    }

    public WizardStatus getWizardStatus(Wizard wizard) {
        WizardStatus requiredStatus = null;

        List<WizardStatus> list = getWizardStatuses();
        for (WizardStatus status : list) {
            if (status.containsWizard(wizard)) {
                requiredStatus = status;
                break;
            }
        }

        return requiredStatus;
    }

    public List<WizardStatus> getWizardStatuses() {
        // Creates the list on the first call, so the result is never null and is the live list
        // rather than a copy.
        if (mList == null)
            mList = new ArrayList<>();
        return mList;
    }

    //--------------------------------------------------------

    public void saveObjectArchiveData(ObjectArchiveStream save) throws ClassNotFoundException, IOException {
        List<WizardStatus> list = getWizardStatuses();

        // Each status supplies its own archive key, which lets restore rebuild the matching
        // subclass.
        for (WizardStatus wizardStatus : list) {
            save.writeComplexObject(wizardStatus, wizardStatus.getArchiveKey());
        }
    }

    public void restoreObjectArchiveData(ObjectRestoreStream restore) throws ClassNotFoundException, IOException, OptionalDataException {

        // Called once per archived status. Each restored status goes through addWizardStatus, so
        // the list is re-sorted after every insert. Unknown class IDs are skipped.
        switch (restore.getClassID()) {
            case DranoRaArchivable.PROCEDURE_DATA_WIZARDSSTATUS: {
                WizardStatus wizardStatus = restore.restoreObjectReference(new WizardStatus());
                addWizardStatus(wizardStatus);
                break;
            }

            case DranoRaArchivable.PROCEDURE_DATA_DEFORMITY_PLANNER_STATUS: {
                DeformityPlannerStatus wizardStatus =
                    restore.restoreObjectReference(new DeformityPlannerStatus());
                addWizardStatus(wizardStatus);
                break;
            }

            case DranoRaArchivable.PROCEDURE_DATA_DEFORMITY_ANIMATOR_STATUS: {
                DeformityAnimatorStatus wizardStatus =
                    restore.restoreObjectReference(new DeformityAnimatorStatus());
                addWizardStatus(wizardStatus);
                break;
            }

            default:
                restore.skipObject();
                break;
        }
    }

    public void restoreToAction(Object action) {
        List<WizardStatus> list = getWizardStatuses();
        for (WizardStatus status : list) {
            status.restoreToAction(action);
        }
    }

    //----------------------------------------

    public boolean isEmpty() {
        return getWizardStatuses().isEmpty();
    }

    public void dispose() {
        // Disposes each status, then hands the list to DisposeUtils; mList is still null here if
        // the list was never read.
        if (mList != null) {
            Iterator i = mList.iterator();
            while (i.hasNext()) {
                WizardStatus wizardStatus = (WizardStatus)i.next();
                DisposeUtils.dispose(new MTLDisposable[]{wizardStatus});
            }
        }
        DisposeUtils.disposeCollection(mList);
        DisposeUtils.clearCollection(mList);
    }

    public void clearList() {
        // Unlike dispose, calls clear on each status and then empties the list, leaving the list
        // object in place.
        if (mList != null) {
            Iterator i = mList.iterator();
            while (i.hasNext()) {
                WizardStatus wizardStatus = (WizardStatus)i.next();
                wizardStatus.clear();
            }
        }
        DisposeUtils.clearCollection(mList);
    }

    protected void addWizardStatuses(WizardDescriptor[] descriptors, TemplatingView view, WorkflowStage workflowStage) {
        // Creates one status per descriptor for this view and stage. Each is added through
        // addWizardStatus, so the list ends up sorted.
        for (int i = 0; i < descriptors.length; i++) {
            WizardStatus wizardStatus = descriptors[i].createWizardStatus(view, workflowStage);
            addWizardStatus(wizardStatus);
        }
    }

}
