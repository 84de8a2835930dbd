/*
 * Sorts template records that already matched a prosthesis spec into sagittal and transverse
 * candidates for one body side, and turns them into a single template selection. Callers build it
 * with the selectors used and the procedure's side and orientation. They then feed records through
 * addRecord or addRecords and call createTemplateSelection, which computes the result once and
 * caches it. Every added record is kept as a spec match. Only records whose side fits go into the
 * per-axis lists, after their view is mapped through the prosthesis orientation.
 */
package com.dranora.ortho.templateselections;

import com.dranora.env.typelists.Orientation;
import com.dranora.env.typelists.ProcedureLaterality;
import com.dranora.ortho.manufacturer.ProsthesisSpec;
import com.dranora.ortho.manufacturer.TemplateDBRecord;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

final class BasicRecordSelectionMatrix implements RecordSelectionMatrix {
    private final List<TemplateDBRecord> mRecordsMatchingSpec = new ArrayList<>();
    private final List<TemplateDBRecord> mSagittalRecordsMatchingSide = new ArrayList<>();
    private final List<TemplateDBRecord> mTransverseRecordsMatchingSide = new ArrayList<>();
    /**
     * Side code taken from the procedure laterality; in addRecord a 0 on either this value or a
     * record's side acts as a wildcard.
     */
    private final int mBodySideToMatch;
    /**
     * Built lazily by createTemplateSelection and returned unchanged on every later call.
     */
    private TemplateSelection mTemplateSelection;
    private final Set<SelectorType> mSelectorsUsed;
    private final boolean mOrientationRotated;

    BasicRecordSelectionMatrix(Set<SelectorType> selectorsUsed,
                               ProcedureLaterality pl,
                               Orientation prosthesisOrientationToBody) {
        mBodySideToMatch = pl.getInt();
        // Copied into an EnumSet and wrapped, so later changes to the caller's set do not reach
        // the selection.
        Set<SelectorType> selectorsUsedCopy = EnumSet.noneOf(SelectorType.class);
        selectorsUsedCopy.addAll(selectorsUsed);
        mSelectorsUsed = Collections.unmodifiableSet(selectorsUsedCopy);

        // LEFT or RIGHT sets the rotated flag, which makes addRecord swap the axis of
        // axis-specific views; any orientation other than the four listed fails construction.
        if ((prosthesisOrientationToBody == Orientation.LEFT)
                || (prosthesisOrientationToBody == Orientation.RIGHT)) {
            mOrientationRotated = true;
        } else if ((prosthesisOrientationToBody == Orientation.ANTERIOR)
                || (prosthesisOrientationToBody == Orientation.POSTERIOR)) {
            mOrientationRotated = false;
        } else {
            throw new UnsupportedOperationException("Orientation is Unsupported: " + prosthesisOrientationToBody);
        }
    }

    void addRecords(Collection<TemplateDBRecord> specMatchingRecords) {
        for (TemplateDBRecord next : specMatchingRecords
                ) {
            addRecord(next);
        }
    }

    void addRecord(TemplateDBRecord matchingRecord) {
        // Added before the side check, so getAllMatches and the INVALID/INSUFFICIENT decision also
        // count records from the other body side.
        mRecordsMatchingSpec.add(matchingRecord);
        ProsthesisSpec spec = matchingRecord.getProsthesisSpec();
        if ((spec.getBodySide() == 0)
                || (mBodySideToMatch == 0)
                || (spec.getBodySide() == mBodySideToMatch)) {
            int recordViewTakingOrientationInToAccount;
            if (mOrientationRotated) {
                // A rotated orientation swaps the views of the two axes
                switch (spec.getXrayView()) {
                    case 0:
                        recordViewTakingOrientationInToAccount = 0;
                        break;
                    // Example: with a LEFT orientation a view-3 record maps to 2 and lands in the
                    // transverse list instead of the sagittal one.
                    case 1:
                    case 3:
                        recordViewTakingOrientationInToAccount = 2;
                        break;
                    case 2:
                    case 4:
                    case 7:
                    case 8:
                        recordViewTakingOrientationInToAccount = 1;
                        break;
                    case 99:
                        recordViewTakingOrientationInToAccount = 99;
                        break;
                    // An unlisted view throws, so one such record aborts the whole loop in
                    // createSelectionMatrix.
                    default:
                        throw new UnsupportedOperationException("Records with the XrayView '" + spec.getXrayView() + "' is not supported");
                }
            } else {
                recordViewTakingOrientationInToAccount = spec.getXrayView();
            }
            switch (recordViewTakingOrientationInToAccount) {
                case 0:
                case 99:
                    // Views not tied to one axis count for both
                    mTransverseRecordsMatchingSide.add(matchingRecord);
                    mSagittalRecordsMatchingSide.add(matchingRecord);
                    break;
                case 1:
                case 3:
                    mSagittalRecordsMatchingSide.add(matchingRecord);
                    break;
                case 2:
                case 4:
                case 7:
                case 8:
                    mTransverseRecordsMatchingSide.add(matchingRecord);
                    break;
                default:
                    throw new UnsupportedOperationException("Records with the XrayView '" + spec.getXrayView() + "' is not supported");
            }
        }
    }


    @Override
    public synchronized TemplateSelection createTemplateSelection() {
        // Computed only on the first call; records added afterwards do not change the returned
        // selection.
        if (mTemplateSelection == null) {
            TemplateDBRecord recordSelectedTransverse;
            int numTransverseRecords = mTransverseRecordsMatchingSide.size();

            // An axis gets a record only when exactly one candidate is left; zero or several leave
            // it null, so two transverse matches give a null transverse record.
            if (numTransverseRecords == 1) {
                recordSelectedTransverse = mTransverseRecordsMatchingSide.iterator().next();
            } else {
                recordSelectedTransverse = null;
            }

            TemplateDBRecord recordSelectedSagittal;
            int numSagittalRecords = mSagittalRecordsMatchingSide.size();

            if (numSagittalRecords == 1) {
                recordSelectedSagittal = mSagittalRecordsMatchingSide.iterator().next();
            } else {
                recordSelectedSagittal = null;
            }

            SelectionResultType selectionType;
            // VALID needs only one axis resolved. With neither resolved, the result is INVALID
            // when no record matched the spec at all and INSUFFICIENT otherwise. For example,
            // three spec matches that all lie on the other body side give INSUFFICIENT.
            if ((recordSelectedTransverse == null) && (recordSelectedSagittal == null)) {
                int numRecordsMatchingSpecWithoutViewOrSide = mRecordsMatchingSpec.size();
                if (numRecordsMatchingSpecWithoutViewOrSide < 1) {
                    selectionType = SelectionResultType.INVALID_SELECTIONS;
                } else {
                    selectionType = SelectionResultType.INSUFFICIENT_SELECTIONS;
                }
            } else {
                selectionType = SelectionResultType.VALID;
            }

            mTemplateSelection = new TemplateSelection(selectionType,
                    mSelectorsUsed,
                    recordSelectedSagittal,
                    recordSelectedTransverse);
        }

        return mTemplateSelection;
    }


    @Override
    public ProcedureLaterality getSide() {
        // Rebuilds the laterality from the stored int code.
        return ProcedureLaterality.getProcedureLaterality(mBodySideToMatch);
    }

    @Override
    public List<TemplateDBRecord> getAllMatches() {
        // Returns a fresh list of all spec matches, including records dropped by the side check,
        // so callers may change it freely.
        return new ArrayList<>(mRecordsMatchingSpec);
    }

}
