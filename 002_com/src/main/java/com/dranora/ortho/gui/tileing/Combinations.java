package com.dranora.ortho.gui.tileing;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

/**
 * The combinations class takes a list of objects and offers a method to iterate over all possible orderings of those objects.
 *
 * Combinations can be accessed using the getCombination() method.
 *
 */
public class Combinations
{
    /** The number of elements over which we are iterating */
    private int mElementCount;
    /** The combinations found */
    private ArrayList mCombinations;

    /** Build up a combination of components */
    public Combinations(Object[] elements)
    {
        // Null and empty arrays are rejected, so there is always at least one ordering.
        if (elements != null && elements.length != 0)
        {
            // Set before building, because every finished ordering is allocated at this length.
            mElementCount = elements.length;
            mCombinations = new ArrayList();
            buildCombinations(new Object[0], elements);
        }
        else
        {
            throw new IllegalArgumentException(
                "A Combination must contain at least one element.");
        }
    }

    /**
     * How many elements are we looking at ?
     *
     * @return  The total number of elements in the set that was passed as an argument to the constructor.
     */
    public int elementCount()
    {
        return mElementCount;
    }

    /**
     * How many combinations were found.
     *
     * @return The number of possible combinations.
     */
    public int combinationCount()
    {
        return mCombinations.size();
    }

    /**
     * Get a particular combination.  The combination is an array of objects -
     * the objects were passed in to the constructor.
     *
     * @param n The index of the combination wanted.
     * @return An array of the elements that were passed to the constructor. The ordering of the array makes the combination
     */
    public Object[] getCombination(int n)
    {
        if (n < 0 || n >= combinationCount())
        {
            throw new IllegalArgumentException("Combination " + n + " does not exist.");
        }
        return (Object[])mCombinations.get(n);
    }

    /** Recursive routine to build a set of combinations */
    private void buildCombinations(Object[] leftSide, Object rightSide[])
    {
        if (leftSide == null || rightSide == null)
        {
            Collection leftParamList = null;
            Collection rightParamList = null;

            if (rightSide != null)
            {
                rightParamList = Arrays.asList(rightSide);
            }

            if (leftSide != null)
            {
                leftParamList = Arrays.asList(leftSide);
            }

            throw new IllegalArgumentException("null arguments are not permitted." +
                " Left=" + leftParamList + ", Right=" + rightParamList);
        }

        int leftCount = leftSide.length;
        int rightCount = rightSide.length;

        if (rightCount == 1)
        {
            // A fresh array per ordering, so the stored results never share the scratch arrays
            // below. For {A, B, C} the stored order is ABC, ACB, BAC, BCA, CAB, CBA. n elements
            // give n! arrays, e.g. 24 for 4.
            Object combination[] = new Object[mElementCount];
            System.arraycopy(leftSide, 0, combination, 0, leftCount);
            combination[leftCount] = rightSide[0];
            mCombinations.add(combination);
        }
        else
        {
            // finalLeft and finalRight are reused on every pass of the loop. This works only
            // because the recursive call has copied what it needs before the next pass overwrites
            // them.
            Object finalLeft[] = new Object[leftCount + 1];
            System.arraycopy(leftSide, 0, finalLeft, 0, leftCount);

            Object finalRight[] = new Object[rightCount - 1];
            for (int i = 0; i < rightCount; ++i)
            {
                // Element i becomes the next one in the ordering, and the rest are passed on in
                // their original order.
                finalLeft[leftCount] = rightSide[i];
                int rhIndex = 0;
                for (int j = 0; j < rightCount; ++j)
                {
                    if (j != i)
                    {
                        finalRight[rhIndex++] = rightSide[j];
                    }
                }

                buildCombinations(finalLeft, finalRight);
            }
        }

    }
}
