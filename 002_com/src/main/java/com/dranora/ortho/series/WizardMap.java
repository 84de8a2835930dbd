/*
 * Stores one WizardsList for each pair of TemplatingView and WorkflowStage in a two-level
 * MultiMap. The first key is the view's unique ID as an Integer and the second is the stage. The
 * put and get overrides accept view objects and swap in the ID before delegating, while remove and
 * the archive code address entries by ID directly. Saving writes each entry as a key record
 * followed by its list. restoreObjectArchiveData is then fed those records one at a time and pairs
 * them in two transient fields before inserting the entry. dispose and clear walk both key levels
 * to release or empty each list before emptying the map.
 */
package com.dranora.ortho.series;

import com.pellarix.archive.MTLArchivable;
import com.pellarix.common.env.MTLDisposable;
import com.pellarix.common.util.DisposeUtils;
import com.dranora.archive.ObjectArchiveStream;
import com.dranora.archive.ObjectRestoreStream;
import com.dranora.ortho.archive.DranoRaArchivable;
import com.dranora.util.MultiMap;

import java.io.IOException;
import java.io.OptionalDataException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class WizardMap extends MultiMap implements MTLArchivable {

    /**
     * Identifier returned by getArchiveID, fixed at construction.
     */
    private final int mArchiveID;

    public WizardMap(int archiveID) {
        super(102);
        mArchiveID = archiveID;
    }

    //---------------------------------------------

    /*
     By disposing of all lists in MultiMap, then the actual MultiMap, we ensure the
     garbage collection removes all data internal to MultiMap.
     */
    public void dispose() {
        // Walks every view ID and, under each, every stage, disposing the list stored for that
        // pair.
        Set viewKeys = super.getKeySet(null); // first dimension key set.

        Iterator viewIterator = viewKeys.iterator();
        while (viewIterator.hasNext()) {
            Integer viewID = (Integer)viewIterator.next();
            Set stageKeys = super.getKeySet(new Object[]{viewID});

            Iterator stageIterator = stageKeys.iterator();
            while (stageIterator.hasNext()) {
                WorkflowStage stageID = (WorkflowStage)stageIterator.next();
                Object[] mapKeys = new Object[]{viewID, stageID};

                WizardsList list = (WizardsList)super.get(mapKeys);
                DisposeUtils.dispose(new MTLDisposable[]{list});
            }
        }
        // Calls super.clear rather than this.clear, so the lists just disposed are not cleared a
        // second time through the override. The pending restore fields are dropped too, so a
        // half-read key and list pair cannot be inserted later.
        super.clear(); // Disposing the lists doesn't empty the MultiMap itself.
        tRestoreKey = null;
        tRestoreValue = null;
    }

    @Override
    public void clear() {
        // Empties each stored list in place with clearList, then empties the map; second-level
        // keys that are not WorkflowStage values are skipped rather than cast.
        Set viewKeys = super.getKeySet(null); // first dimension key set.

        Iterator viewIterator = viewKeys.iterator();
        while (viewIterator.hasNext()) {
            Integer viewID = (Integer)viewIterator.next();
            Set stageKeys = super.getKeySet(new Object[]{viewID});

            Iterator stageIterator = stageKeys.iterator();
            while (stageIterator.hasNext()) {
                Object item = stageIterator.next();
                if (!(item instanceof WorkflowStage))
                    continue;

                WorkflowStage stageID = (WorkflowStage)item;
                Object[] mapKeys = new Object[]{viewID, stageID};

                WizardsList list = (WizardsList)super.get(mapKeys);
                list.clearList();
            }
        }
        super.clear();
    }

    /**
     * Delegates to put(Object[], Object), which checks the key types and replaces the view with
     * its unique ID; whatever the MultiMap put returns is cast to WizardsList.
     */
    public WizardsList put(TemplatingView view, WorkflowStage workflowStage, WizardsList list) {
        return (WizardsList)put(new Object[]{view, workflowStage}, list);
    }

    public Object remove(TemplatingView view) {
        // Disposes and removes the list for every stage under this view, then removes the view's
        // own key. The stage keys are copied into a list first, so the loop does not walk the key
        // set it removes entries from. Always returns null.
        Object[] viewKey = new Object[]{view.getUniqueID()};
        List stageKeys = new ArrayList(getKeySet(viewKey));

        Iterator stageIterator = stageKeys.iterator();
        while (stageIterator.hasNext()) {
            Object item = stageIterator.next();
            if (!(item instanceof WorkflowStage))
                continue;

            WorkflowStage stageID = (WorkflowStage)item;
            WizardsList list = remove(view, stageID);
            DisposeUtils.dispose(new MTLDisposable[]{list});
        }

        remove(viewKey);

        return null;
    }

    public WizardsList remove(TemplatingView view, WorkflowStage workflowStage) {
        // remove is not overridden here, so the first key must already be the view's unique ID to
        // match what put stored.
        return (WizardsList)remove(new Object[]{view.getUniqueID(), workflowStage});
    }

    public WizardsList get(TemplatingView view, WorkflowStage workflowStage) {
        return (WizardsList)get(new Object[]{view, workflowStage});
    }

    /**
     * Only two-element keys holding a TemplatingView and then a WorkflowStage are accepted;
     * anything else throws IllegalArgumentException.
     */
    @Override
    public Object put(Object[] keys, Object object) {
        // Make sure that we get a singular WizardsList for the View & WorkFlow.
        if (keys.length != 2 || (!(keys[0] instanceof TemplatingView) || !(keys[1] instanceof WorkflowStage)))
            throw new IllegalArgumentException("WizardMap should have a TemplatingView and WorkFlow map keys!");
        // Rewrites the caller's array in place. Passing the same array again then throws, because
        // its first element is now an Integer and no longer a view.
        keys[0] = ((TemplatingView)keys[0]).getUniqueID();
        return super.put(keys, object);
    }

    @Override
    public Object get(Object[] keys) {
        // Same check and in-place rewrite as put, so callers of get must pass view objects, while
        // the code inside this class uses super.get with Integer IDs.
        if (keys.length != 2 || (!(keys[0] instanceof TemplatingView) || !(keys[1] instanceof WorkflowStage)))
            throw new IllegalArgumentException("WizardMap should have a TemplatingView and WorkFlow map keys!");
        keys[0] = ((TemplatingView)keys[0]).getUniqueID();
        return super.get(keys);
    }

    //---------------------------------------------

    public int getArchiveID() {
        return mArchiveID;
    }

    public void saveObjectArchiveData(ObjectArchiveStream save) throws ClassNotFoundException, IOException {
        // For each entry whose list is not null, writes a WizardsListKey record followed at once
        // by the list record; restoreObjectArchiveData needs both to insert the entry.
        Set viewKeys = super.getKeySet(null); // first dimension key set.

        Iterator viewIterator = viewKeys.iterator();
        while (viewIterator.hasNext()) {
            Integer viewID = (Integer)viewIterator.next();
            Set stageKeys = super.getKeySet(new Object[]{viewID}); // 2nd dimension Keys (WorkFlowStage).

            Iterator stageIterator = stageKeys.iterator();
            while (stageIterator.hasNext()) {
                WorkflowStage workflowStage = (WorkflowStage)stageIterator.next();
                Object[] mapKeys = new Object[]{viewID, workflowStage};

                WizardsList list = (WizardsList)super.get(mapKeys);
                WizardsListKey key = new WizardsListKey(viewID, workflowStage);

                if (list != null) {
                    save.writeComplexObject(key, DranoRaArchivable.PROCEDURE_DATA_WIZARDSLIST_KEY);
                    save.writeComplexObject(list, DranoRaArchivable.PROCEDURE_DATA_WIZARDSLIST_DATA);
                }
            }
        }
    }

    /**
     * Hold a restored key or list until its partner arrives; transient, so Java serialization
     * leaves them out.
     */
    private transient WizardsListKey tRestoreKey;
    private transient WizardsList tRestoreValue;

    public void restoreObjectArchiveData(ObjectRestoreStream restore) throws ClassNotFoundException, IOException, OptionalDataException {
        // Called once per archived child object, dispatching on its class ID; any other ID is
        // skipped.
        switch (restore.getClassID()) {
            case DranoRaArchivable.PROCEDURE_DATA_WIZARDSLIST_KEY:
                tRestoreKey = restore.restoreObjectReference(new WizardsListKey());
                break;

            case DranoRaArchivable.PROCEDURE_DATA_WIZARDSLIST_DATA:
                tRestoreValue = restore.restoreObjectReference(new WizardsList());
                break;

            default:
                restore.skipObject();
                break;
        }

        // Key and value arrive separately; store the pair once both are read.
        if (tRestoreKey != null && tRestoreValue != null) {
            // Example: a key record with view 12 and PLANNING arrives first, so only tRestoreKey
            // is set. When the list record follows, the list is stored under {12, PLANNING} and
            // both fields reset. super.put is used because the override would reject an Integer
            // first key.
            Object[] mapKeys = {tRestoreKey.getViewID(), tRestoreKey.getWorkflowStage()};

            super.put(mapKeys, tRestoreValue);

            tRestoreKey = null;
            tRestoreValue = null;
        }
    }

    public void restoreToAction(Object action) {
        // Passes the action to every stored list, which passes it on to each of its statuses.
        Set viewKeys = super.getKeySet(null); // first dimension key set.

        Iterator viewIterator = viewKeys.iterator();
        while (viewIterator.hasNext()) {
            Integer viewID = (Integer)viewIterator.next();
            Set stageKeys = super.getKeySet(new Object[]{viewID}); // 2nd dimension Keys (WorkFlowStage).

            Iterator stageIterator = stageKeys.iterator();
            while (stageIterator.hasNext()) {
                WorkflowStage workflowStage = (WorkflowStage)stageIterator.next();
                Object[] mapKeys = new Object[]{viewID, workflowStage};

                WizardsList list = (WizardsList)super.get(mapKeys);
                list.restoreToAction(action);
            }
        }
    }

    //---------------------------------------------


    public static class WizardsListKey implements MTLArchivable {

        /**
         * WizardsListKey is the archive form of one map key: a view ID and a stage, written as two
         * int records.
         */
        public int getViewID() {
            return mViewID;
        }

        public WorkflowStage getWorkflowStage() {
            return mWorkflowStage;
        }

        /**
         * Compares both fields with the given pair, using identity for the stage, which is enough
         * for enum constants. This is an overload and does not override Object.equals.
         */
        public boolean equals(int viewID, WorkflowStage workflowStage) {
            return (viewID == mViewID  && workflowStage == mWorkflowStage);
        }

        private int mViewID = 0;
        /**
         * These defaults stay for any field whose record is absent from the archive.
         */
        private WorkflowStage mWorkflowStage = WorkflowStage.NOT_SET;

        public WizardsListKey(int view, WorkflowStage workflowStage) {
            mViewID = view;
            mWorkflowStage = workflowStage;
        }

        public WizardsListKey() {
        }


        //---------------------------------------------


        public void saveObjectArchiveData(ObjectArchiveStream save) throws ClassNotFoundException, IOException {
            save.writeInt(mViewID, DranoRaArchivable.PROCEDURE_DATA_WIZARDSLIST_KEY_VIEW);
            // The stage is stored as its numeric ID and mapped back with WorkflowStage.getStage,
            // which yields NOT_SET for an unknown ID.
            save.writeInt(mWorkflowStage.getID(), DranoRaArchivable.PROCEDURE_DATA_WIZARDSLIST_KEY_STAGE);
        }


        public void restoreObjectArchiveData(ObjectRestoreStream restore) throws ClassNotFoundException, IOException, OptionalDataException {
            // Each call reads one int record, chosen by its class ID; other IDs are ignored
            // without reading anything.
            switch (restore.getClassID()) {
                case DranoRaArchivable.PROCEDURE_DATA_WIZARDSLIST_KEY_VIEW:
                    mViewID = restore.readInt();
                    break;

                case DranoRaArchivable.PROCEDURE_DATA_WIZARDSLIST_KEY_STAGE:
                    mWorkflowStage = WorkflowStage.getStage(restore.readInt());
                    break;

                default:
                    // No known data as yet.
                    break;
            }
        }

        public void restoreToAction(Object action) { }
    }
}
