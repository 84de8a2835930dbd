package com.dranora.ortho.preferences.user;

import com.dranora.ortho.series.MeasurementKey;
import com.dranora.ortho.series.StaticMeasurementKey;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * A named set of per-measurement entries that decide which fields are
 * included in reports and exports.
 */
public class Scenario {
    private String mScenarioName;
    private ScenarioTree mScenarioEntries = new ScenarioTree();
    
    /** 
     * Private TreeMap implementation to help ease common Tree access issues. 
     * Exposes only the key set, get, size and put operations.
     */
    private static class ScenarioTree {
        private final Map<MeasurementKey,ScenarioEntry> mContent;
        
        public ScenarioTree() {
            // Keys are ordered and matched by MeasurementKey.KEY_COMPARATOR, not by equals, so two
            // keys the comparator ranks equal share one entry and iteration follows comparator
            // order.
            Comparator<MeasurementKey> keyOrderer = MeasurementKey.KEY_COMPARATOR;
            mContent = new TreeMap<MeasurementKey, ScenarioEntry>(keyOrderer);
        }
        
        /**
         * Returns the map's live key view, so entries added later show through it.
         */
        public Set<MeasurementKey> getKeys() {
            return mContent.keySet();
        }
        
        public ScenarioEntry get(MeasurementKey key) {
            return mContent.get(key);
        }
        
        public int size() {
            return mContent.size();
        }
        
        public ScenarioEntry put(MeasurementKey key, ScenarioEntry val) {
            // Replaces any entry already held for a key the comparator treats as equal and returns
            // the old one, or null.
            return mContent.put(key, val);
        }
    }
    
    /**
     * Create a scenario with every field turned off.
     * 
     * @param name the name of this scenario
     */
    public Scenario(String name) {
        mScenarioName = name;
        // Seeds one entry per visible key, labelled with the key's toString and with both flags
        // off, so a new scenario already lists every visible field.
        for (MeasurementKey key: StaticMeasurementKey.getVisibleKeys()) {
            setScenarioEntry(key, new ScenarioEntry(key.toString()));
        }
    }

    /** @return the name of this scenario */
    public final String getScenarioName() {
        return mScenarioName;
    }
    
    /** @return The keys that have attributes defined in this scenario */
    public final Collection<MeasurementKey> getScenarioFields() {
        return mScenarioEntries.getKeys();
    }
    
    public int getNumberOfScenarioFields() {
    	return mScenarioEntries.size();
    }

    /** @return every key that is flagged for report in this scenario */
    public final List<MeasurementKey> getScenarioReportableFields() {
        List<MeasurementKey> reportableKeys = new ArrayList<MeasurementKey>();
        // The result follows comparator order; every key has a non-null entry unless one was
        // stored as null through setScenarioEntry.
        for (MeasurementKey key: getScenarioFields()) {
            ScenarioEntry val = mScenarioEntries.get(key);
            if (val.isIncludeInReport()) {
                reportableKeys.add(key);
            }
        }
        return reportableKeys;
    }

    /** @return every key that is flagged for export in this scenario */
    public final List<MeasurementKey> getScenarioExportableFields() {
        List<MeasurementKey> reportableKeys = new ArrayList<MeasurementKey>();
        for (MeasurementKey key: getScenarioFields()) {
            ScenarioEntry val = mScenarioEntries.get(key);
            if (val.isIncludeInExport()) {
                reportableKeys.add(key);
            }
        }
        return reportableKeys;
    }
    
    /** Retrieve the ScenarioEntry attributes for a given measurement key. */
    public ScenarioEntry getScenarioEntry(MeasurementKey key) {
        ScenarioEntry setting = null;
        // A null key returns null without a map lookup.
        if (key != null) {
            setting = mScenarioEntries.get(key);
        }
        return setting;
    }
    
    /** Set the entry for a given key. */
    public void setScenarioEntry(MeasurementKey key, ScenarioEntry entry) {
        mScenarioEntries.put(key, entry);
    }

    /** Create a deeper copy of this scenario, including copies of all its ScenarioEntry values. */
    public Scenario createCopy(String newName) {
        // The copy starts with the default all-off entries for visible keys. Each entry of this
        // scenario then replaces or adds to them as a new ScenarioEntry, so flag changes on the
        // copy do not reach this scenario.
        Scenario copy = new Scenario(newName);
        for (MeasurementKey key: getScenarioFields()) {
            ScenarioEntry val = mScenarioEntries.get(key);
            copy.setScenarioEntry(key, new ScenarioEntry(val));
        }
        return copy;
    }
    
    /** 
     * Rename this scenario.
     * 
     * @param newName the new name of the Scenario object
     */
    public void rename(String newName) {
        mScenarioName = newName;
    }
    
    @Override
    public boolean equals(Object o) {
        // Equality looks only at the scenario name; entries are ignored.
        if (o != null && o instanceof Scenario) {
            return getScenarioName().equals(((Scenario)o).getScenarioName());
        }
        return false;
    }
    
    @Override
    public int hashCode() {
        // Because this throws, a Scenario cannot be a key in a HashMap or an element of a HashSet.
        throw new UnsupportedOperationException("Scenario does not support hash codes");
    }
    
    @Override
    public String toString() {
        return getScenarioName();
    }
}
