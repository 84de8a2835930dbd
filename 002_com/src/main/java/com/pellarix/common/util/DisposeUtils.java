package com.pellarix.common.util;

import com.pellarix.common.env.MTLDisposable;

import java.awt.Container;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

/**
 * Helpers to dispose objects and to empty containers, collections and maps
 * when their owner is disposed. Every helper accepts null arguments and null
 * elements and skips them.
 */
public final class DisposeUtils
{
    // ---- Init ----------------------------------------------

    private DisposeUtils()
    {
    }

    // ---- Methods -------------------------------------------

    /**
     * Dispose all given objects
     * @param disposables objects to dispose, null entries are skipped
     */
    public static void dispose(MTLDisposable... disposables)
    {
        disposeArray(disposables);
    }

    /**
     * Dispose all objects of the array; the array itself is left unchanged
     * @param disposables objects to dispose, null entries are skipped
     */
    public static void disposeArray(MTLDisposable[] disposables)
    {
        if (disposables != null)
        {
            for (MTLDisposable disposable : disposables)
            {
                if (disposable != null)
                {
                    disposable.dispose();
                }
            }
        }
    }

    /**
     * Dispose every element of the collection that is a {@link MTLDisposable}.
     * The collection itself is not cleared.
     * @param collection collection of objects to dispose
     */
    public static void disposeCollection(Collection<?> collection)
    {
        if (collection != null)
        {
            for (Object element : collection)
            {
                if (element instanceof MTLDisposable)
                {
                    ((MTLDisposable) element).dispose();
                }
            }
        }
    }

    /**
     * Dispose every element of the collection that is a {@link MTLDisposable},
     * walking a copy of the collection, so an element may remove itself from
     * the collection while it is disposed.
     * @param collection collection of objects to dispose
     */
    public static void disposeCollectionCopy(Collection<?> collection)
    {
        if (collection != null)
        {
            disposeCollection(new ArrayList<Object>(collection));
        }
    }

    /**
     * Dispose every value of the map that is a {@link MTLDisposable}.
     * The map itself is not cleared.
     * @param map map holding the objects to dispose as values
     */
    public static void disposeMapValues(Map<?, ?> map)
    {
        if (map != null)
        {
            disposeCollection(map.values());
        }
    }

    /**
     * Dispose every value of the map that is a {@link MTLDisposable}, walking
     * a copy of the values, so a value may remove itself from the map while it
     * is disposed.
     * @param map map holding the objects to dispose as values
     */
    public static void disposeMapValuesCopy(Map<?, ?> map)
    {
        if (map != null)
        {
            disposeCollectionCopy(map.values());
        }
    }

    /**
     * Remove all child components from the given containers
     * @param containers containers to empty, null entries are skipped
     */
    public static void removeAll(Container... containers)
    {
        if (containers != null)
        {
            for (Container container : containers)
            {
                if (container != null)
                {
                    container.removeAll();
                }
            }
        }
    }

    /**
     * Remove all elements of the collection
     * @param collection collection to empty, may be null
     */
    public static void clearCollection(Collection<?> collection)
    {
        if (collection != null)
        {
            collection.clear();
        }
    }

    /**
     * Remove all entries of the map
     * @param map map to empty, may be null
     */
    public static void clearMap(Map<?, ?> map)
    {
        if (map != null)
        {
            map.clear();
        }
    }
}
