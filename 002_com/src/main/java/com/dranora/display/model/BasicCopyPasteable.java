/*
 * Keeps copied displayables in a sorted map keyed by IDs from one static counter shared by every
 * instance, starting with the item passed to the constructor.
 */
package com.dranora.display.model;

import com.dranora.display.api.Displayable;

import java.util.Map;
import java.util.TreeMap;

public class BasicCopyPasteable implements CopyPasteable {

    public transient Map<Integer, Displayable> mItems;
    public static int mUniqueID = 1;

    public BasicCopyPasteable(Displayable item) {
        mItems = new TreeMap<Integer, Displayable>();
        addDisplayable(item);
    }

    @Override
    public void dispose() {
    }

    @Override
    public int addDisplayable(Displayable theItem) {
        int id = mUniqueID++;
        mItems.put(id, theItem);
        return id;
    }
}
