/*
 * Picks the template records for one component of a prosthesis. It builds a spec from the stored
 * selections, filters the component's records into a selection matrix and, depending on a feature
 * flag, fills still-unset fields with default values. selectRecord branches into the defaults or
 * no-defaults path; both go through filterAllRecords, which builds the spec from the selection
 * store and then keeps the records that match it. A per-product cache supplies the reusable spec
 * and the field lists, and it is reset for every filter. Defaults that get applied are written
 * back to the selection store, so they shape later selections.
 */
package com.dranora.ortho.templateselections;

import com.dranora.env.typelists.Orientation;
import com.dranora.env.typelists.ProcedureLaterality;
import com.dranora.env.typelists.XrayView;
import com.dranora.ortho.feature.OVFeatureManager;
import com.dranora.ortho.manufacturer.Product;
import com.dranora.ortho.manufacturer.Prosthesis;
import com.dranora.ortho.manufacturer.ProsthesisSpec;
import com.dranora.ortho.manufacturer.TemplateDBRecord;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

final class BasicRecordSelector implements RecordSelector {
    /**
     * Weakly keyed by product, so an entry can disappear once the product is no longer referenced
     * elsewhere; clear and remove drop entries explicitly.
     */
    private final transient Map<Product, ProductRelatedCache> mProductToProductStuffMap;
    private final TemplateSelectionStore mTemplateSelectionStore;
    /**
     * Default field selector for the defaults-enabled path; the fallback in
     * selectRecordsIgnoringDefaults uses the store-backed selector instead.
     */
    private final DefaultFieldSelector mDefaultDefaultFieldSelector;

    public BasicRecordSelector(final TemplateSelectionStore templateSelectionStore,
                               final DefaultFieldSelector defaultFieldSelector) {
        mTemplateSelectionStore = templateSelectionStore;
        mDefaultDefaultFieldSelector = defaultFieldSelector;
        mProductToProductStuffMap = new WeakHashMap<>();
    }

    @Override
    public TemplateSelection selectRecord(Prosthesis prosthesis, int componentID) {
        // A component ID of -1 is rejected before any filtering.
        if (componentID == -1) {
            throw new IllegalStateException("We don't support getting a record for the componentID: " + componentID);
        }
        // The feature flag is read on every call, so a change takes effect with the next
        // selection.
        if (isDefaultSelectionEnabled()) {
            return selectRecordsWithUseOfDefaults(prosthesis, componentID);
        } else {
            return selectRecordsWithoutUseOfDefaults(prosthesis, componentID);
        }
    }

    void clear() {
        mProductToProductStuffMap.clear();
    }

    void remove(Product product) {
        mProductToProductStuffMap.remove(product);
    }

    private boolean isDefaultSelectionEnabled() {
        return OVFeatureManager.permitImmediateTemplates() == 1;
    }

    private TemplateSelection selectRecordsWithUseOfDefaults(Prosthesis prosthesis, int componentID) {
        // VALID and NO_RECORDS are returned as they are. INSUFFICIENT is completed with the
        // injected default selector. INVALID retries with the MANUAL_REC selector set only, so
        // stored entries of other selector types cannot exclude every record.
        MatrixHolder filteredMRD = filterAllRecords(prosthesis, componentID, SelectorType.MANUAL_REC_DEFAULT);
        TemplateSelection ts = filteredMRD.mRecordSelectionMatrix.createTemplateSelection();
        switch (ts.getResultType()) {
            case VALID:
                return ts;
            case INSUFFICIENT_SELECTIONS:
                return getSelectionAfterFillingWithDefaults(prosthesis, filteredMRD.mProsthesisSpec, filteredMRD.mRecordSelectionMatrix, mDefaultDefaultFieldSelector);
            case INVALID_SELECTIONS:
                return selectRecordsIgnoringDefaults(prosthesis, componentID);
            case NO_RECORDS:
                return ts;
            default:
                throw new UnsupportedOperationException("SelectionResultType unsupported: " + ts.getResultType());
        }
    }

    private TemplateSelection selectRecordsWithoutUseOfDefaults(Prosthesis prosthesis, int componentID) {
        MatrixHolder filteredMR = filterAllRecords(prosthesis, componentID, SelectorType.MANUAL_REC);
        TemplateSelection ts = filteredMR.mRecordSelectionMatrix.createTemplateSelection();
        // Without defaults every result type is returned unchanged and no field is filled.
        switch (ts.getResultType()) {
            case VALID:
            case INSUFFICIENT_SELECTIONS:
            case INVALID_SELECTIONS:
            case NO_RECORDS:
                return ts;
            default:
                throw new UnsupportedOperationException("SelectionResultType unsupported: " + ts.getResultType());
        }
    }

    private TemplateSelection selectRecordsIgnoringDefaults(Prosthesis prosthesis, int componentID) {
        MatrixHolder filteredMR = filterAllRecords(prosthesis, componentID, SelectorType.MANUAL_REC);
        TemplateSelection ts = filteredMR.mRecordSelectionMatrix.createTemplateSelection();
        // Here even a VALID result goes through default filling, using the store-backed selector;
        // INVALID and NO_RECORDS are returned as they are.
        switch (ts.getResultType()) {
            case VALID:
            case INSUFFICIENT_SELECTIONS:
                DefaultFieldSelector fieldSelector = mTemplateSelectionStore.getStoreBackedDefaultFieldSelector();
                return getSelectionAfterFillingWithDefaults(prosthesis, filteredMR.mProsthesisSpec, filteredMR.mRecordSelectionMatrix, fieldSelector);
            case INVALID_SELECTIONS:
            case NO_RECORDS:
                return ts;
            default:
                throw new UnsupportedOperationException("SelectionResultType unsupported: " + ts.getResultType());
        }
    }

    private TemplateSelection getSelectionAfterFillingWithDefaults(Prosthesis prosthesis, ProsthesisSpec spec, RecordSelectionMatrix priorSelection, DefaultFieldSelector defaultFieldSelector) {
        ProductRelatedCache prs = getProductRelatedCache(prosthesis.getProduct());
        ProductRelatedCache.FieldsToUse fields = prs.getOrCreateAvailableFields(prosthesis);
        Collection<Integer> manditoryFields = fields.getManditoryFields();
        List<Integer> fieldsStillUnselected = new ArrayList<>();
        // Only fields whose content differs between records are considered, and a spec value of
        // -32159 marks a field as still unselected.
        for (Integer fieldID : fields.getFieldsWithDifferingContent()) {
            int fieldValue;
            {
                fieldValue = spec.getField(fieldID);
            }
            if (fieldValue == -32159) {
                fieldsStillUnselected.add(fieldID);
            }
        }
        List<Integer> orderedFieldsStillUnselected = defaultFieldSelector.getPreferredFieldOrder(fieldsStillUnselected, priorSelection);
        RecordSelectionMatrix currentDefaultFilteredMatrix = priorSelection;
        Set<SelectorType> selectorsUsedToFillSpec = EnumSet.noneOf(SelectorType.class);
        // Carries over the prior selection's criteria and adds DEFAULT, so the result reports that
        // defaults were used.
        selectorsUsedToFillSpec.addAll(priorSelection.createTemplateSelection().getSelectionCriteraUsed());
        selectorsUsedToFillSpec.add(SelectorType.DEFAULT);
        // Defaults are applied in the preferred order; one that neither narrows the matches nor fills a mandatory field is skipped
        for (int fieldID : orderedFieldsStillUnselected) {
            int fieldValue = defaultFieldSelector.selectDefaultFieldValue(prosthesis, fieldID, currentDefaultFilteredMatrix);
            if (fieldValue != -32159) {
                // The value stays set in the spec even when the field is skipped below, so later
                // refilters still apply it.
                spec.setField(fieldID, fieldValue);
                // Each pass filters only the current matches, so the candidate set can only
                // shrink; the side comes from the current matrix.
                List<TemplateDBRecord> recsToFilter = currentDefaultFilteredMatrix.getAllMatches();
                RecordSelectionMatrix refilteredMatrix = createSelectionMatrix(spec, prosthesis.getOrientation(), selectorsUsedToFillSpec, recsToFilter, currentDefaultFilteredMatrix.getSide());
                if ((refilteredMatrix.getAllMatches().size() >= recsToFilter.size())
                        && (!manditoryFields.contains(fieldID))) {
                    continue;
                }
                // Kept defaults are stored as DEFAULT selections, which
                // getEmptyMatrixWithFilledProsthesisSpec will read on later calls.
                mTemplateSelectionStore.addSelection(prosthesis, fieldID, fieldValue, SelectorType.DEFAULT);
                currentDefaultFilteredMatrix = refilteredMatrix;
            }
        }
        // If no default was kept, this is the prior matrix's cached selection.
        return currentDefaultFilteredMatrix.createTemplateSelection();
    }

    /**
     * Synchronized so that concurrent callers for the same product share one lazily created cache
     * entry.
     */
    synchronized ProductRelatedCache getProductRelatedCache(Product product) {
        ProductRelatedCache prs = mProductToProductStuffMap.get(product);
        if (prs == null) {
            prs = new ProductRelatedCache();
            mProductToProductStuffMap.put(product, prs);
        }
        return prs;
    }

    private ProsthesisSpec getFillableProsthesisSpec(Prosthesis prosthesis) {
        ProductRelatedCache prs = getProductRelatedCache(prosthesis.getProduct());
        ProsthesisSpec spec = prs.getOrCreateProsthesisSpec(prosthesis);
        // Resets the cached spec: fields cleared, orientation and view NOT_SET, and side 0, before
        // it is refilled.
        spec.clearSpec();
        spec.setBodyOrientation(Orientation.NOT_SET);
        spec.setBodySide(0);
        spec.setXrayView(XrayView.NOT_SET);
        return spec;
    }

    private MatrixHolder getEmptyMatrixWithFilledProsthesisSpec(Prosthesis prosthesis, Set<SelectorType> selectorTypesToUse) {
        ProsthesisSpec fillableProsthesisSpec = getFillableProsthesisSpec(prosthesis);
        ProductRelatedCache prs = getProductRelatedCache(prosthesis.getProduct());
        ProductRelatedCache.FieldsToUse fields = prs.getOrCreateAvailableFields(prosthesis);
        Collection<Integer> validFields = fields.getFieldsWithDifferingContent();
        Collection<Integer> manditoryFields = fields.getManditoryFields();
        Set<SelectorType> selectorTypesToUsed = EnumSet.noneOf(SelectorType.class);
        fillableProsthesisSpec.setBodyOrientation(prosthesis.getOrientation());
        for (TemplateSelectionEntry curr : mTemplateSelectionStore.getEntries()) {
            Integer fieldID = curr.getFieldID();
            // Mandatory fields are copied for any selector type; other fields only when their
            // selector type was requested and their content differs between records. A later entry
            // for the same field overwrites an earlier one.
            if (manditoryFields.contains(fieldID)
                    || (selectorTypesToUse.contains(curr.getSelectorType()) && validFields.contains(fieldID))) {
                fillableProsthesisSpec.setField(fieldID, curr.getFieldValue());
                // Collects the selector types actually applied; filterAllRecords reads them back
                // through the empty matrix's selection.
                selectorTypesToUsed.add(curr.getSelectorType());
            }
        }
        return new MatrixHolder(new EmptyRecordSelectionMatrix(selectorTypesToUsed, prosthesis.getProcedureLaterality(), prosthesis.getOrientation()), fillableProsthesisSpec);
    }

    private MatrixHolder filterAllRecords(Prosthesis prosthesis, int componentID, Set<SelectorType> selectorTypesToUse) {
        MatrixHolder emptyMatrixWithFilledProsthesisSpec = getEmptyMatrixWithFilledProsthesisSpec(prosthesis, selectorTypesToUse);
        List<TemplateDBRecord> allRecords = ProductRelatedCache.extractAllRecords(prosthesis, componentID);
        // With no records for the component, the empty matrix is returned together with the filled
        // spec.
        if (allRecords.isEmpty()) {
            return emptyMatrixWithFilledProsthesisSpec;
        }
        ProsthesisSpec filledSpec = emptyMatrixWithFilledProsthesisSpec.mProsthesisSpec;
        RecordSelectionMatrix matrix = createSelectionMatrix(filledSpec, prosthesis.getOrientation(), emptyMatrixWithFilledProsthesisSpec.mRecordSelectionMatrix.createTemplateSelection().getSelectionCriteraUsed(), allRecords, prosthesis.getProcedureLaterality());
        return new MatrixHolder(matrix, filledSpec);
    }


    private static RecordSelectionMatrix createSelectionMatrix(ProsthesisSpec spec, Orientation prosthesisOrientationInBody, Set<SelectorType> selectorsUsedToFillSpec, List<TemplateDBRecord> recordsToFilter, ProcedureLaterality pl) {
        BasicRecordSelectionMatrix matrix = new BasicRecordSelectionMatrix(selectorsUsedToFillSpec, pl, prosthesisOrientationInBody);
        for (TemplateDBRecord record : recordsToFilter) {
            // Only records matching the spec reach the matrix, which then applies the side and
            // view rules.
            if (record.matches(spec)) {
                matrix.addRecord(record);
            }
        }
        return matrix;
    }

    ProsthesisSpec getFilledProsthesisSpec(Prosthesis prosthesis) {
        // Builds the spec from the store with the MANUAL_REC_DEFAULT set, without filtering any
        // records.
        MatrixHolder matrixHolder = getEmptyMatrixWithFilledProsthesisSpec(prosthesis, SelectorType.MANUAL_REC_DEFAULT);
        return matrixHolder.mProsthesisSpec;
    }


    /**
     * Pairs a matrix with the spec that built it, so default filling can keep editing that same
     * spec.
     */
    private static class MatrixHolder {
        private final RecordSelectionMatrix mRecordSelectionMatrix;
        private final ProsthesisSpec mProsthesisSpec;

        private MatrixHolder(RecordSelectionMatrix matrix, ProsthesisSpec spec) {
            mRecordSelectionMatrix = matrix;
            mProsthesisSpec = spec;
        }
    }
}
