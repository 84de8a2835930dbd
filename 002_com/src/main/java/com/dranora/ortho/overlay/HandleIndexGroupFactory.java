/*
 * Builds HandleIndexGroup values from an explicit list of indexes or from an inclusive run of
 * consecutive indexes, both held by one private array wrapper.
 */
package com.dranora.ortho.overlay;

/**
 * Factory for creating various types of HandleIndexGroups.
 *
 * @see HandleIndexGroup
 */
public final class HandleIndexGroupFactory {

    private HandleIndexGroupFactory() {
    }

    public static final HandleIndexGroup createHandleIndexRun(final int startIndex, final int endIndex) {
        // The check runs only with assertions on; otherwise start one past end gives an empty
        // group and larger gaps throw NegativeArraySizeException.
        assert startIndex <= endIndex : "startIndex " + startIndex + " cannot be higher than endIndex " + endIndex;
        // Inclusive run, e.g. (2, 5) gives length 4 and holds {2, 3, 4, 5}.
        final int[] otherHandles = new int[endIndex - startIndex + 1];
        for (int i = 0; i < otherHandles.length; i++) {
            otherHandles[i] = startIndex + i;
        }
        return createHandleIndexGroup(otherHandles);
    }

    public static final HandleIndexGroup createHandleIndexGroup(final int... indexes) {
        return new BasicHandleIndexGroup(indexes);
    }

    private static final class BasicHandleIndexGroup implements HandleIndexGroup {

        private final int[] mHandleIndexes;

        private BasicHandleIndexGroup(final int[] handleIndexes) {
            // Keeps the array as passed without copying, so later changes by the caller show
            // through getHandleIndexes.
            mHandleIndexes = handleIndexes;
        }

        public final int[] getHandleIndexes() {
            return mHandleIndexes;
        }
    }
}
