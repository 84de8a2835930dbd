package com.dranora.ortho.overlay;

/**
 * Defines a group of related handle indexes.
 *
 * @see HandleIndexGroupFactory#createHandleIndexRun(int, int)
 * @see HandleIndexGroupFactory#createHandleIndexGroup(int...)
 */
public interface HandleIndexGroup {

    /**
     * Get the handle indexes contained within this group.
     */
    public int[] getHandleIndexes();
}
