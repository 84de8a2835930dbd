/*
 * Checks DisposeUtils with disposables that remove themselves from a shared owner list when
 * disposed. One test passes null entries and a null array; the other disposes a list whose
 * elements shrink it during disposal.
 */
package com.pellarix.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pellarix.common.env.MTLDisposable;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class DisposeUtilsTest
{
    /** Disposable that removes itself from its owner's list when disposed. */
    private static class Item implements MTLDisposable
    {
        private final List<Item> mOwner;
        private boolean mDisposed;

        Item(List<Item> owner)
        {
            mOwner = owner;
        }

        public void dispose()
        {
            mDisposed = true;
            // Removing from the owner during disposal changes the list being disposed, which is
            // the case disposeCollectionCopy is tested against.
            mOwner.remove(this);
        }
    }

    @Test
    public void disposeSkipsNullsAndDisposesTheRest()
    {
        List<Item> owner = new ArrayList<Item>();
        Item a = new Item(owner);
        Item b = new Item(owner);
        DisposeUtils.dispose(a, null, b);
        assertTrue(a.mDisposed && b.mDisposed);
        // The cast makes null the whole array rather than one null element, and this must not
        // throw.
        DisposeUtils.dispose((MTLDisposable[]) null);
    }

    @Test
    public void disposeCollectionCopyAllowsElementsToRemoveThemselves()
    {
        List<Item> owner = new ArrayList<Item>();
        for (int i = 0; i < 3; i++)
        {
            owner.add(new Item(owner));
        }
        // The owner empties as items dispose, so this snapshot is what the check afterwards walks.
        List<Item> items = new ArrayList<Item>(owner);
        DisposeUtils.disposeCollectionCopy(owner);
        assertEquals(0, owner.size());
        for (Item item : items)
        {
            assertTrue(item.mDisposed);
        }
    }
}
