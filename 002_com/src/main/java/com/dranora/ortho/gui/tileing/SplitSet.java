package com.dranora.ortho.gui.tileing;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * A split set basically contains a set of split ratios - the values are HORIZONTAL and VERTICAL and represent the type of
 * cutting lines between segments.
 * <p>
 *
 * A split set is defined by an expression that defines a set of cuts that should be applied to split
 * the rectangle into component parts.</p>
 * <p>
 *
 * The characters of the expression are handled as follows:
 * <pre>
 *     '1' - '3'   every split string is extended by all H/V combinations of that length
 *
 *     '4'         as '1' - '3', followed by "H|V"
 *
 *     'h' | 'H'   append a horizontal split
 *
 *     'v' | 'V'   append a vertical split
 *
 *     '|'         append a pipe; the splits after it are applied within each tile made before it
 *</pre>
 * Any other character is rejected.
 *<p>
 * The split set is a single use class : once it has been iterated over it has expired.
 *<p>
 * Using the SplitSet: nextSplitSpec() will deliver the next SplitSpec.  When the algorithm cannot find one any more, it will deliver null.
 *
 */
public class SplitSet
{
    /** Token for a horizontal split */
    public final static int HORIZONTAL = -2;

    /** Token for a vertical split */
    public final static int VERTICAL = -1;

    /**
     * Token for '|'. All tokens are negative, so they never clash with the digit tokens 1 to 9.
     */
    private final static int COMBO  = -3;

    private final static int ALL    = -4;

    private final static int UNSPECIFIED = -100;

    /**
     * Returned by the tokeniser once the expression is used up.
     */
    private final static int END_STRING = -99;

    private SplitSpec[] mSplits;

    private int mCurr;

    /**
     * Constructor.
     * Use: <pre>
     *      SplitSet splits = new SplitSet("3");
     *      </pre>
     *
     * @param splitExpression       The expression that defines the possible split arrangements.
     */
    public SplitSet(String splitExpression)
    {
        if (null == splitExpression)
        {
            throw new IllegalArgumentException("null not Permitted.");
        }

        // Every split string is built here, up front. nextSplitSpec only walks the result.
        mSplits = parseSplitExpression(splitExpression);

        mCurr = 0;
    }

    /**
     * Constructor
     * Use: <pre>
     *      SplitSet splits = new SplitSet(4); // same as new SplitSet("3")
     *      </pre>
     *
     * @param tileCount The number of tiles; the expression is built from tileCount - 1 splits.
     */
    public SplitSet(int tileCount)
    {
        // The count is written as a single digit. For example, 4 tiles give "3", which yields 8
        // specs from HHH to VVV.
        this(String.valueOf(tileCount-1));
    }

    /**
     * Returns the next SplitSpec object in the set.
     * Use: <pre>
     *      SplitSpec spec = splitSet.nextSplitSpec()
     *                  ...
     *      spec = splitSet.nextSplitSpec()
     *      </pre>
     *
     * @return The next SplitSpec, or null when the set is exhausted.
     */
    public SplitSpec nextSplitSpec()
    {
        // There is no reset: once the set is exhausted, every later call returns null.
        if (mCurr >= mSplits.length)
        {
            return null;
        }
        else
        {
            return mSplits[mCurr++];
        }
    }

    /**
     * Parse the split expression and return an array of SplitSpec objects which will supply the required data.
     *
     * @param splitExpression The expression to define the permuations of the splits.
     * @return An array of SplitSpec object.
     */
    private SplitSpec[] parseSplitExpression(String splitExpression)
    {
        // Holds StringBuffers that every token extends or multiplies in place.
        ArrayList expansions = new ArrayList();

        expandExpression(expansions, splitExpression);

        SplitSpec[] specs = new SplitSpec[expansions.size()];

        int specN = 0;
        for (Iterator i = expansions.iterator(); i.hasNext();)
        {
            specs[specN++] = new SplitSpec(i.next().toString());
        }

        return specs;
    }

        /**
     * Expand the split expression into the list of split strings, token by token.
     *
     * @param expansions      The split strings built so far; extended in place.
     * @param splitExpression The expression to expand.
     */
    private void expandExpression(ArrayList expansions, String splitExpression)
    {
        // Tokens are applied left to right to the whole list. Letters and pipes only extend what
        // is there, so one ahead of the first digit adds nothing. E.g. "1|1" gives H, V, then H|,
        // V|, then H|H, H|V, V|H, V|V.
        SplitExpressionTokeniser st = new SplitExpressionTokeniser(splitExpression);

        int tok;
        do
        {
            tok = st.next();

            switch (tok)
            {
                case END_STRING:
                {
                    break;
                }

                case COMBO:
                {
                    appendSplit(expansions, '|');
                    break;
                }

                case HORIZONTAL:
                     {
                         appendSplit(expansions, 'H');
                         break;
                    }

                case VERTICAL:
                     {
                         appendSplit(expansions, 'V');
                         break;
                    }

                case 1:
                case 2:
                case 3:
                     {
                         expandSet(expansions, tok);
                         break;
                     }
                case 4:
                     {
                         expandSet(expansions, tok);
                         // The inner expansion works on the same list, and its END_STRING ends
                         // only the inner loop. Each of the 16 four-letter strings gains "H|V",
                         // e.g. HHHHH|V.
                         expandExpression(expansions, "H|V");
                         break;
                     }
                default:
                    {
                        throw new IllegalArgumentException("Unexpected token " + tok);
                    }
            }
        }
        while (tok != END_STRING);
    }

    /**
     * Append this split character to every expansion.
     *
     * @param split Do we want a horizontal or vertical cut, or a pipe ?
     */
    private void appendSplit(ArrayList expansions, char split)
    {
        for (Iterator exp = expansions.iterator(); exp.hasNext(); )
        {
            ((StringBuffer)exp.next()).append(split);
        }
    }

    /**
     * Add all permutations for this combination of splits.
     *
     * @param expansions All of the outputs created by the permutation.
     * @param setSize   The number of splits to permute.
     */
    private void expandSet(ArrayList expansions, int setSize)
    {
        // 2^setSize strings, one per bit pattern. Bit 0 gives 'H' and bit 1 gives 'V', and
        // inserting at the front puts the lowest bit last. For setSize 2: 0 is HH, 1 is HV, 2 is
        // VH, 3 is VV.
        int comboCount = 1 << setSize;

        StringBuffer[] suffixes = new StringBuffer[comboCount];

        // prepare a list of all of the possible combinations for which splits are vertical and which are horizontal
        for (int combo = 0; combo < comboCount; ++combo)
        {
            int tmpCombo = combo;

            suffixes[combo] = new StringBuffer();

            for (int bitN = 0; bitN < setSize; ++bitN)
            {
                int thisBit = tmpCombo & 1;

                if (thisBit == 0)
                {
                    suffixes[combo].insert(0, 'H');
                }
                else
                {
                    suffixes[combo].insert(0, 'V');
                }

                tmpCombo = tmpCombo >> 1;
            }
        }

        int expansionCount = expansions.size();

        StringBuffer[] prefixes;

        // An empty list stands for one empty prefix, so the first digit in an expression starts
        // the list.
        if (expansionCount == 0)
        {
            prefixes = new StringBuffer[1];
            prefixes[0] = new StringBuffer();
        }
        else
        {
            prefixes = new StringBuffer[expansionCount];
            expansions.toArray(prefixes);
        }

        // The prefixes were copied out above, so clearing loses nothing. The list is rebuilt
        // prefix by prefix, each followed by every suffix, giving prefixes times suffixes entries.
        expansions.clear();

        for (int front = 0; front < prefixes.length; ++front)
        {
            for (int back = 0; back < suffixes.length; ++back)
            {
                StringBuffer curr = new StringBuffer();
                curr.append(prefixes[front]);
                curr.append(suffixes[back]);
                expansions.add(curr);
            }
        }
    }

    /** Quick and dirty string tokeniser which does operators and numbers */
    private static class SplitExpressionTokeniser
    {
        private String mSplits;

        private int mIndex = 0;

        public SplitExpressionTokeniser(String splits)
        {
            mSplits = splits;
        }

        public int next()
        {
            // One character per token, so "12" is read as 1 then 2, never as twelve. Letters are
            // accepted in either case.
            if (mIndex < mSplits.length())
            {
                char curr = mSplits.charAt(mIndex++);

                switch (curr)
                {
                    case '1':
                        return 1;
                    case '2':
                        return 2;
                    case '3':
                        return 3;
                    case '4':
                        return 4;
                    case '5':
                        return 5;
                    case '6':
                        return 6;
                    case '7':
                        return 7;
                    case '8':
                        return 8;
                    case '9':
                        return 9;

                    case 'h':
                    case 'H':
                        return HORIZONTAL;
                    case 'v':
                    case 'V':
                        return VERTICAL;
                    case '*':
                        return ALL;
                    case '|':
                        return COMBO;

                    default:
                        throw new IllegalArgumentException(
                            "Unexpected character (" + curr + ") in split set string " + mSplits);
                }
            }
            else
            {
                return END_STRING;
            }
        }
    }
}
