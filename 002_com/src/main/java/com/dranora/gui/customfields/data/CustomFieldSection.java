/*
 * Groups form entries under a section label and tooltip, and saves them to and restores them from
 * an object archive. Entries keep their insertion order, except that a positive position inserts
 * at that index. Saving writes the label, the tooltip, then each entry. Restoring rebuilds entries
 * in archive order.
 */
package com.dranora.gui.customfields.data;

import com.pellarix.archive.MTLArchivable;
import com.dranora.archive.ObjectArchiveStream;
import com.dranora.archive.ObjectRestoreStream;

import java.io.IOException;
import java.io.OptionalDataException;
import java.util.Iterator;
import java.util.Vector;

public class CustomFieldSection implements MTLArchivable {
    private String mLabel = null;
    private String mTooltip = null;                 // the tooltiptext for the panel
    /**
     * Vector order is the display order used by CustomFieldsPanelManager.
     */
    private Vector<CustomFieldEntry> mEntries = new Vector();      // a vector of CustomFieldEntry objects

    public CustomFieldSection() {
    }

    public void setLabel(String label) {
        mLabel = label;
    }

    public void setTooltipText(String tooltip) {
        mTooltip = tooltip;
    }


    public String getLabel() {
        return mLabel;
    }

    public String getToolTipText() {
        return mTooltip;
    }

    public void addEntry(CustomFieldEntry field) {
        if (field != null) {
            // A positive position inserts at that index and shifts later entries down, and Vector
            // requires it to be no larger than the current count. A position of 0 or less appends.
            // A null field is ignored.
            if (field.getPosition() > 0) mEntries.add(field.getPosition(), field);
            else mEntries.add(field);
        }
    }

    public Iterator getEntriesIterator() {
        return mEntries.iterator();
    }

    public int getEntryCount() {
        return mEntries.size();
    }

    // need the archive capabilities for this
    public void saveObjectArchive(ObjectArchiveStream save) throws ClassNotFoundException, IOException {
        save.writeComplexObject(this, -301000);
    }

    public void saveObjectArchiveData(ObjectArchiveStream save) throws ClassNotFoundException, IOException {
        save.writeSimpleObject(mLabel, -301001);
        save.writeSimpleObject(mTooltip, -301002);
        Iterator e = getEntriesIterator();
        while (e.hasNext()) {
            CustomFieldEntry entry = (CustomFieldEntry) e.next();
            entry.saveObjectArchive(save);
        }
    }

    public void restoreToAction(Object actionData) {
        // Forwards the action data to every entry in order.
        Iterator e = getEntriesIterator();
        while (e.hasNext()) {
            CustomFieldEntry entry = (CustomFieldEntry) e.next();
            entry.restoreToAction(actionData);
        }
    }

    public void restoreObjectArchiveData(ObjectRestoreStream restore)
            throws ClassNotFoundException, IOException, OptionalDataException {
        switch (restore.getClassID()) {
            // an archived CustomFieldEntry node
            case -301100:
                // A fresh entry is filled from the archive and appended directly, so its restored
                // position is not applied again and the saved order is kept.
                CustomFieldEntry entry = restore.restoreObjectReference(new CustomFieldEntry());
                mEntries.add(entry);
                break;
            case -301001:
                mLabel = restore.readString();
                break;
            case -301002:
                mTooltip = restore.readString();
                break;
            default:
                // Unknown tags are skipped so that the rest of the section can still be restored.
                restore.skipObject();
        }
    }
}
