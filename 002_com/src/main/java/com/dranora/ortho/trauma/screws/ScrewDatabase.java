/*
 * Builds a searchable collection of screw records from part list 1001 of a manufacturer template
 * database and answers multi-field queries against it. selectByFields turns parallel field, value
 * and strategy arrays, plus an optional screw-type code, into SearchCriterion objects and passes
 * them to an IndexSet. The IndexSet narrows the records one criterion at a time. At each level it
 * groups the records into an Index of equal-value blocks for one field, picks one block by the
 * match strategy, and passes only that block's records to a new IndexSet for the next criterion.
 * findScrew and sort reorder record arrays in place with ScrewComparator on a single float
 * measure. addDatabase builds the master IndexSet, so queries need it to have run, and dispose
 * empties and drops that set.
 */
package com.dranora.ortho.trauma.screws;

import com.pellarix.common.env.MTLDisposable;
import com.dranora.env.typelists.ScrewType;
import com.dranora.ortho.geometry.Geometry;
import com.dranora.ortho.manufacturer.MfrTemplateDB;
import com.dranora.ortho.trauma.TraumaDBRecord;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.Vector;

/**
 * Owns one master IndexSet over all screw records. The master set caches one Index per field that
 * starts a query, for reuse across calls, while each query returns a new result array.
 */
public class ScrewDatabase implements MTLDisposable {
    /**
     * Match records below the value, that is, get the highest value below
     * the target value.
     */
    public final static int MATCH_BELOW = -1;

    /**
     * Match records with the exact value.
     */
    public final static int MATCH_EXACT = 0;

    /**
     * Match records with the value closest to the target value.
     */
    public final static int MATCH_CLOSEST = +1;

    /**
     * Match records above the value, that is, get the lowest value above
     * the target value.
     */
    public final static int MATCH_ABOVE = +2;

    //----------------------------------------------------------------------------
    // Search types for findScrew
    //----------------------------------------------------------------------------

    public final static int SMALLEST = 100;
    /**
     * Together with SMALLEST, these choose from the ascending sort in findScrew: LARGEST takes the
     * last record and MEDIAN the record at index length / 2, which is the upper middle for even
     * lengths (4 records give index 2).
     */
    public final static int LARGEST = 101;
    public final static int MEDIAN = 102;


    private static final boolean FORCE_EXACT = false;

    //----------------------------------------------------------------------------
    // Private class vars
    //----------------------------------------------------------------------------

    private transient IndexSet mMasterIndexes;

    //----------------------------------------------------------------------------
    // Constructors and initialisers
    //----------------------------------------------------------------------------

    public ScrewDatabase (MfrTemplateDB db) {
        // Builds the master index set at once from the database's screw part list.
        addDatabase (db);
    }

    /**
     * Leaves mMasterIndexes null, so selectByFields must not be called until a subclass or
     * same-package caller has run addDatabase.
     */
    public ScrewDatabase () {
    }

    //----------------------------------------------------------------------------
    // Public methods
    //----------------------------------------------------------------------------

    //----------------------------------------------------------------------------
    // Selection methods
    //----------------------------------------------------------------------------

    public TraumaDBRecord[] selectByFields(ScrewType type,
                                           int[] fieldIDs,
                                           float[] values,
                                           int[] matchStrategy) {

        // Each field ID pairs with the value and match strategy at the same position. Only the
        // first min(fieldIDs.length, values.length) pairs are used, and matchStrategy must be at
        // least that long. The result holds the records that survive every criterion in turn. It
        // is empty when there are no criteria or when some level matches nothing, which only an
        // exact match on a non-empty level can cause.
        assert (fieldIDs.length == values.length);

        //----------------------------------------------------------------------------
        // Make sure we have unambiguous sizes for all the arrays
        //----------------------------------------------------------------------------

        int pairs = fieldIDs.length <= values.length ? fieldIDs.length : values.length;
        // NONE and NOT_SET count as no type, so the type criterion is added only for a real screw
        // type; it then needs one extra slot, which pairs++ reserves.
        boolean includeScrewType = type != null && type != ScrewType.NONE && type != ScrewType.NOT_SET;
        if (includeScrewType)
            pairs++;

        //----------------------------------------------------------------------------
        // Create the search criteria (make the ScrewType field the top of the list if it's
        // specified because that narrows the search field - there's a good chance that there
        // it's a sparse subset
        //----------------------------------------------------------------------------

        if (pairs > 0) {
            SearchCriterion[] searchItems = new SearchCriterion[pairs];

            if (includeScrewType) {
                // The type criterion goes first and compares raw field codes (useCode true) on
                // field 10300 with type.getCode(), exact match only, so later criteria only see
                // records of that type.
                searchItems[0] = new SearchCriterion(10300,
                        type.getCode(), MATCH_EXACT, true);

                // Caller pair i shifts to slot i + 1: with a type and fieldIDs {A, B}, pairs is 3
                // and the slots hold type, A, B.
                for (int i = 1; i < pairs; i++)
                    searchItems[i] = new SearchCriterion(fieldIDs[i - 1],
                            values[i - 1], matchStrategy[i - 1], false);
            }
            else {
                for (int i = 0; i < pairs; i++)
                    searchItems[i] = new SearchCriterion(fieldIDs[i],
                            values[i], matchStrategy[i], false);
            }

            // The search starts at criterion 0. Only the master set caches its Index, so repeated
            // queries with the same leading field reuse it.
            return mMasterIndexes.select(0, searchItems);
        }
        else
            return new TraumaDBRecord[0];
    }

    //----------------------------------------------------------------------------
    // Add methods
    //----------------------------------------------------------------------------

    protected void addDatabase (MfrTemplateDB db) {
        List<TraumaDBRecord> list = new ArrayList<TraumaDBRecord>();

        // Part list 1001 uses the same ID that ScrewProsthesis registers for its Screws component.
        // Every element must be a TraumaDBRecord or the cast below throws ClassCastException.
        Vector screwList = db.getPartList(1001);

        for (Iterator i = screwList.iterator(); i.hasNext(); )
            list.add((TraumaDBRecord) i.next());

        TraumaDBRecord[] records = new TraumaDBRecord[list.size()];
        list.toArray(records);
        // Replaces any earlier master set, so a second call discards the previous records and
        // their cached indexes instead of merging.
        mMasterIndexes = new IndexSet(records);
    }

    //----------------------------------------------------------------------------
    // Find and selection routines
    //----------------------------------------------------------------------------
    
    public TraumaDBRecord findScrew (TraumaDBRecord[] records, int recordField, int searchType) {
        // Returns null when records is empty or searchType is none of SMALLEST, LARGEST or MEDIAN.
        TraumaDBRecord matchingRecord = null;

        if (records.length > 0) {
            // Sorts the caller's array in place, ascending by the float measure of recordField, so
            // the caller sees the new order even when null is returned.
            Arrays.sort(records, new ScrewComparator(recordField));

            if (searchType == SMALLEST)
                matchingRecord = records[0];
            else if (searchType == LARGEST)
                matchingRecord = records[records.length - 1];
            else if (searchType == MEDIAN)
                matchingRecord = records[records.length / 2];
        }

        return matchingRecord;
    }

    //----------------------------------------------------------------------------
    // Sort methods
    //----------------------------------------------------------------------------

    public static TraumaDBRecord[] sort (TraumaDBRecord[] records, int recordField,
            boolean smallestFirst) {

        // Sorts in place and returns the same array object; smallestFirst false reverses the
        // comparator, so values 3, 1, 2 come back as 3, 2, 1.
        Arrays.sort(records, new ScrewComparator(recordField, !smallestFirst));
        return records;
    }

    //----------------------------------------------------------------------------
    // MTLDisposable methods
    //----------------------------------------------------------------------------

    public void dispose() {
        // Clears the set's records and cached indexes and drops the reference. The null check
        // makes a repeated call do nothing, but any later selectByFields needs addDatabase again.
        if (mMasterIndexes != null) {
            mMasterIndexes.clear();
            mMasterIndexes = null;
        }
    }

    //----------------------------------------------------------------------------
    // Private class for sorting screws
    //----------------------------------------------------------------------------

    private static class ScrewComparator implements Comparator<TraumaDBRecord>, Serializable {
        /**
         * List ordering.
         */
        boolean mReverseSort = false;

        /**
         * DBField (measure) to use for comparison.
         */
        int mComparisonField;

        /**
         * Ascending order on the given field.
         */
        private ScrewComparator (int comparisonField) {
            this(comparisonField, false);
        }

        private ScrewComparator (int comparisonField, boolean reverseSort) {
            mComparisonField = comparisonField;
            mReverseSort = reverseSort;
        }

        /**
         * Float.compare puts NaN above every other value and -0.0 below 0.0. Negating the result
         * reverses the whole order, so NaN measures come first in a reverse sort.
         */
        public int compare(TraumaDBRecord o1, TraumaDBRecord o2) {
            int compareValue = Float.compare(o1.getFieldMeasureAsFloat(mComparisonField),
                    o2.getFieldMeasureAsFloat(mComparisonField));

            if (mReverseSort)
                compareValue = -compareValue;

            return compareValue;
        }
    }

    //----------------------------------------------------------------------------
    //----------------------------------------------------------------------------
    // Holding class for a criterion for selection using an index
    //----------------------------------------------------------------------------

    public static class SearchCriterion {
        /**
         * Field ID of the record value to test; boxed because it is the key of IndexSet's index
         * map.
         */
        private Integer mField;
        /**
         * Target value, compared with raw field codes when mUseCode is set and with float measures
         * otherwise.
         */
        private float mValue;
        /**
         * One of the MATCH_ constants; any other value falls back to exact matching in
         * IndexSet.selectByFields.
         */
        private int mMatchType;
        private boolean mUseCode;

        public SearchCriterion (int field, float val, int matchType, boolean useCode) {
            mField = field;
            mValue = val;
            mMatchType = matchType;
            mUseCode = useCode;
        }

        protected final Integer getField() {
            return mField;
        }

        protected final float getValue() {
            return mValue;
        }

        protected final int getMatchType() {
            return mMatchType;
        }

        protected final boolean useCode() {
            return mUseCode;
        }
    }

    //----------------------------------------------------------------------------
    //----------------------------------------------------------------------------
    // Holding class for a group of search indexes. Each "select" works within
    // the results of the preceding select.
    //----------------------------------------------------------------------------

    protected static class IndexSet {
        /**
         * TreeMap from field ID to an Index built lazily over mRecords, kept so later selects on
         * the same field reuse it.
         */
        private Map<Integer, Index> mIndexes;
        /**
         * Records that every index in this set is built over: the addDatabase array for the master
         * set, or the block chosen by the previous criterion for a nested set.
         */
        private TraumaDBRecord[] mRecords;

        public IndexSet (TraumaDBRecord[] records) {
            mRecords = records;
            mIndexes = new TreeMap<Integer, Index>();
        }

        public TraumaDBRecord[] select (int entryN, SearchCriterion[] entries) {
            // Precondition, checked only when assertions are enabled: at least one criterion, and
            // a start level below the criteria count.
            assert entries.length > 0 && entryN < entries.length;
            return selectByFields(entryN, entries);
        }

        public void clear () {
            // Drops the cached indexes so none of them still refers to the old records.
            mIndexes.clear();

            // Nulls each slot of the held array and then swaps in an empty one, so getScrewTypeSet
            // and any new index on this set see no records afterwards.
            for (int i = 0; i < mRecords.length; i++)
                mRecords[i] = null;

            mRecords = new TraumaDBRecord[0];
        }

        public Set getScrewTypeSet () {
            // The TreeSet sorts the types and removes duplicates; only records with component ID
            // 1001 contribute.
            Set<ScrewType> types = new TreeSet<ScrewType>();

            for (int i = 0; i < mRecords.length; i++) {
                TraumaDBRecord rec = mRecords[i];

                if (rec.getComponentID() == 1001) {
                    ScrewType type = rec.getScrewType();
                    types.add(type);
                }
            }

            return types;
        }

        /**
         * Applies criterion levelN, then recurses on the chosen records for the next level. For
         * example, criteria [type exact 3, diameter closest 4.5] first keep the records whose type
         * code is 3, then build a diameter Index over just those and return the block nearest 4.5.
         */
        private TraumaDBRecord[] selectByFields (int levelN, SearchCriterion[] criteria) {
            Integer key = criteria[levelN].getField();
            float value = criteria[levelN].getValue();
            int matchType = criteria[levelN].getMatchType();
            Index index = mIndexes.get(key);

            // The Index is built on first use of this field and cached. The useCode flag of the
            // criterion that builds it decides whether codes or measures are indexed, and later
            // criteria on the same field reuse that choice.
            if (index == null) {
                boolean useCode = criteria[levelN].useCode();
                index = new Index(key, mRecords, useCode);
                mIndexes.put(key, index);
            }

            TraumaDBRecord[] selected;

            switch (matchType) {
                case MATCH_BELOW:
                    selected = index.getClosestBelow (value);
                    break;

                case MATCH_CLOSEST:
                    selected = index.getClosest(value);
                    break;

                case MATCH_ABOVE:
                    selected = index.getClosestAbove (value);
                    break;

                // MATCH_EXACT and any unrecognised match type both land here.
                default :
                    selected = index.getExact(value);
                    break;
            }

            levelN++;

            // Stops early on an empty result. Otherwise it builds a new IndexSet over the selected
            // records, so nested indexes are rebuilt on every call and never cached.
            if (levelN < criteria.length && selected.length > 0) {
                IndexSet subIndexes = new IndexSet(selected);
                selected = subIndexes.selectByFields(levelN, criteria);
            }

            return selected;
        }
    }

    //----------------------------------------------------------------------------
    //----------------------------------------------------------------------------
    // Holding class for a searchable Index.  The search technique is to find the
    // block index which is closest to the search value, and then return all of
    // the contents of that block
    //----------------------------------------------------------------------------

    protected static class Index {
        /**
         * One entry per source record, sorted ascending by value; blocks refer into this list by
         * position.
         */
        private final List<IndexRecord> mIndexList;
        /**
         * Runs of entries with matching values, in ascending order, each spanning mStartIndex to
         * mEndIndex inclusive in mIndexList.
         */
        private final List<BlockIndexRecord> mBlockIndex;

        public Index (Integer searchFieldID, TraumaDBRecord[] sourceList, boolean useCode) {
            mIndexList = new ArrayList<IndexRecord>();

            for (int i = 0; i < sourceList.length; i++) {
                TraumaDBRecord rec = sourceList[i];

                float val;

                // With useCode, the raw field code is read through getField instead of the float
                // measure; either way it is stored as a float.
                if (useCode)
                    val = rec.getField(searchFieldID);
                else
                    val = rec.getFieldMeasureAsFloat(searchFieldID);

                mIndexList.add(new IndexRecord(rec, val));
            }

            //----------------------------------------------------------------------------
            // Sort in ascending order
            //----------------------------------------------------------------------------

            Collections.sort(mIndexList);

            //----------------------------------------------------------------------------
            // Group consecutive records with the same value into blocks
            //----------------------------------------------------------------------------

            mBlockIndex = new ArrayList<BlockIndexRecord>();

            // Collections.sort above is stable, so records with equal values keep their source
            // order inside a block. prevVal starts as NaN rather than a real value, and bir stays
            // null until a block opens, so the first entry has to open one.
            double prevVal = Double.NaN;
            BlockIndexRecord bir = null;

            int count = 0;

            for (IndexRecord indexRecord : mIndexList) {
                float recVal =  indexRecord.getVal();

                // Compares with the first value of the current block, not the previous entry,
                // because prevVal changes only when a block opens; mValue is likewise the block's
                // first value. Sorted values 2.0, 2.0, 3.5 give blocks 0..1 at 2.0 and 2..2 at 3.5
                // when closeTo treats the two 2.0 values as close.
                if  (!Geometry.closeTo(recVal, prevVal)) {
                    bir = new BlockIndexRecord(count, count, recVal);
                    prevVal = recVal;
                    mBlockIndex.add(bir);
                }
                else
                    bir.mEndIndex = count;

                count++;
            }
        }

        /**
         * Returns the block with the greatest value at or below testVal. If every block lies above
         * testVal it falls back to the lowest block, and an empty index gives an empty array.
         */
        public TraumaDBRecord[] getClosestBelow (float testVal) {
            List<TraumaDBRecord> selectedEntries = new ArrayList<TraumaDBRecord>();

            if (!mBlockIndex.isEmpty()) {
                BlockIndexRecord selectedBlock = mBlockIndex.get(0);
                double smallestDiff = Double.MAX_VALUE;

                for (Iterator<BlockIndexRecord> i = mBlockIndex.iterator(); i.hasNext(); ) {
                    BlockIndexRecord currBlock = i.next();
                    float diff = testVal - currBlock.mValue;

                    // Blocks ascend, so the first block above testVal ends the search. With blocks
                    // 2.0, 3.5, 5.0 and testVal 4.0 the diffs are 2.0, 0.5, then -1.0, so the 3.5
                    // block is chosen; with testVal 1.0 the loop stops at once and block 2.0 stays
                    // selected.
                    if (diff < 0)
                        break;
                    else if (diff < smallestDiff) {
                        smallestDiff = diff;
                        selectedBlock = currBlock;
                    }
                }

                for (int j = selectedBlock.mStartIndex; j <= selectedBlock.mEndIndex; j++) {
                    IndexRecord rec = mIndexList.get(j);
                    selectedEntries.add(rec.mRec);
                }
            }

            return selectedEntries.toArray(new TraumaDBRecord[selectedEntries.size()]);
        }

        /**
         * Returns the block nearest testVal in either direction; only an empty index gives an
         * empty result. On a tie the strict < keeps the lower block, so blocks 2.0 and 3.0 with
         * testVal 2.5 give the 2.0 block.
         */
        public TraumaDBRecord[] getClosest (float testVal) {
            List<TraumaDBRecord> selectedEntries = new ArrayList<TraumaDBRecord>();

            if (!mBlockIndex.isEmpty()) {
                BlockIndexRecord selectedBlock = mBlockIndex.get(0);
                double smallestDiff = Double.MAX_VALUE;

                for (Iterator<BlockIndexRecord> i = mBlockIndex.iterator(); i.hasNext(); ) {
                    BlockIndexRecord currBlock = i.next();
                    float diff = Math.abs(testVal - currBlock.mValue);

                    if (diff < smallestDiff) {
                        smallestDiff = diff;
                        selectedBlock = currBlock;
                    }
                }

                for (int j = selectedBlock.mStartIndex; j <= selectedBlock.mEndIndex; j++) {
                    IndexRecord rec = mIndexList.get(j);
                    selectedEntries.add(rec.mRec);
                }
            }

            return selectedEntries.toArray(new TraumaDBRecord[selectedEntries.size()]);
        }

        /**
         * Returns the block whose first value equals testVal, or an empty array. A testVal equal
         * only to a later entry's value within a block does not find that block.
         */
        public TraumaDBRecord[] getExact (float testVal) {
            List<TraumaDBRecord> selectedEntries = new ArrayList<TraumaDBRecord>();

            if (!mBlockIndex.isEmpty()) {
                BlockIndexRecord selectedBlock = null;

                for (Iterator<BlockIndexRecord> i = mBlockIndex.iterator(); i.hasNext(); ) {
                    BlockIndexRecord currBlock = i.next();
                    float diff = Math.abs(testVal - currBlock.mValue);

                    // Exact float equality, so a testVal that differs from the stored value by
                    // rounding finds nothing; the first equal block ends the search.
                    if (diff == 0) {
                        selectedBlock = currBlock;
                        break;
                    }
                }

                if (selectedBlock != null) {
                    for (int j = selectedBlock.mStartIndex; j <= selectedBlock.mEndIndex; j++) {
                        IndexRecord rec = mIndexList.get(j);
                        selectedEntries.add(rec.mRec);
                    }
                }
            }

            return selectedEntries.toArray(new TraumaDBRecord[selectedEntries.size()]);
        }

        /**
         * Returns the block with the smallest value at or above testVal, falling back to the
         * highest block when every block lies below testVal.
         */
        public TraumaDBRecord[] getClosestAbove (float testVal) {
            List<TraumaDBRecord> selectedEntries = new ArrayList<TraumaDBRecord>();

            if (!mBlockIndex.isEmpty()) {
                BlockIndexRecord selectedBlock = mBlockIndex.get(mBlockIndex.size() - 1);
                double smallestDiff = Double.MAX_VALUE;

                for (Iterator<BlockIndexRecord> i = mBlockIndex.iterator(); i.hasNext(); ) {
                    BlockIndexRecord currBlock = i.next();
                    // With blocks 2.0, 3.5, 5.0 and testVal 4.0 the diffs are -2.0, -0.5 and 1.0,
                    // so the 5.0 block is chosen. Unlike getClosestBelow, this loop visits every
                    // block instead of stopping early.
                    float diff = currBlock.mValue - testVal;

                    // Blocks are in ascending order, so skip those below the target
                    if (diff < 0)
                        continue;
                    else if (diff < smallestDiff) {
                        smallestDiff = diff;
                        selectedBlock = currBlock;
                    }
                }

                for (int j = selectedBlock.mStartIndex; j <= selectedBlock.mEndIndex; j++) {
                    IndexRecord rec = mIndexList.get(j);
                    selectedEntries.add(rec.mRec);
                }
            }

            return selectedEntries.toArray(new TraumaDBRecord[selectedEntries.size()]);
        }
    }

    //----------------------------------------------------------------------------
    //----------------------------------------------------------------------------
    // Holding class for individual records for the search Index
    //----------------------------------------------------------------------------

    protected static class IndexRecord
            implements Comparable<IndexRecord> {

        /**
         * Source record kept so that a chosen block can return records rather than values.
         */
        private TraumaDBRecord mRec;
        private float mThisVal;

        public IndexRecord (TraumaDBRecord rec, float val) {
            mRec = rec;
            mThisVal = val;
        }

        /**
         * Orders by value alone with Float.compare; a null argument raises
         * IllegalArgumentException rather than NullPointerException.
         */
        public int compareTo (IndexRecord other) {
            if (other == null)
                throw new IllegalArgumentException("Can only compare to ScrewRecords but got: " + other);

            return Float.compare(mThisVal, other.mThisVal);
        }

        public float getVal() {
            return mThisVal;
        }
    }

    //----------------------------------------------------------------------------
    //----------------------------------------------------------------------------
    // Holding class for an index record block, which is the groups of index records
    // that all have the same value.
    //----------------------------------------------------------------------------

    private static class BlockIndexRecord {
        /**
         * Inclusive first position of the block in Index.mIndexList.
         */
        public final int mStartIndex;
        public final float mValue;
        /**
         * Not final because the Index constructor extends it as further matching entries follow;
         * it equals mStartIndex for a one-entry block.
         */
        public int mEndIndex;

        public BlockIndexRecord (int startIndex, int endIndex, float value) {
            mStartIndex = startIndex;
            mEndIndex = endIndex;
            mValue = value;
        }
    }
}
