/*
 * Stores named measurement scenarios and the choice of current scenario in a preferences tree,
 * along with a dump style number. Each scenario is a child node of "field/scenarios", and each of
 * its entries is a grandchild node named by the MeasurementKey key that holds a label plus report
 * and export flags. The current scenario's name is a key in the "field" node, and the Scenario
 * built from it is cached in mCurrentScenario until a set, rename or reset drops it. Writes go
 * through setScenario, which removes the scenario node and rebuilds it. A BackingStoreException is
 * swallowed, so callers get null, false, an empty list or a partly built Scenario.
 */
package com.dranora.ortho.preferences.user;

import com.dranora.ortho.series.MeasurementKey;
import com.dranora.ortho.series.StaticMeasurementKey;

import java.util.ArrayList;
import java.util.List;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

/**
 * This class provides access to the Preferences for data dump and scenario
 * data dump behavior.
 */
public class FieldPreferences
{

    /** field keys */
    private static final String PREF_DUMP_STYLE = "dump_style";

    /**
     * Key in the "field" node that holds the current scenario's name; it is removed rather than
     * written when there is no current scenario.
     */
    private static final String PREF_CURRENT_SCENARIO = "cur_scenario";

    private static final String PREF_FIELD_VERSION = "field_version";

    /**
     * These three keys are written on each entry node, one level below its scenario node.
     */
    private static final String PREF_FIELD_LABEL = "field_label";

    private static final String PREF_FIELD_REPORT = "field_report";

    private static final String PREF_FIELD_EXPORT = "field_export";

    /** node that stores the field preference data */
    private Preferences mFieldPrefs;

    /** field scenario information node */
    private Preferences mScenarios;

    /** the current scenario that is being used for dump operations */
    private Scenario mCurrentScenario = null;

    /** Constructor takes preferences node to store data */
    public FieldPreferences(Preferences user)
    {
        // Scenarios live two levels down, at user/field/scenarios, so clearing the "field" node's
        // keys leaves them alone.
        mFieldPrefs = user.node("field");
        mScenarios = mFieldPrefs.node("scenarios");
    }

    /** Returns the dump style. */
    public final int getDataDumpStyle()
    {
        // Returns 0 when no dump style has ever been stored.
        return mFieldPrefs.getInt(PREF_DUMP_STYLE, 0);
    }

    /** Sets the dump style. */
    public final void setDataDumpStyle(int dumpStyle)
    {
        mFieldPrefs.putInt(PREF_DUMP_STYLE, dumpStyle);
    }

    /** gets the active scenario */
    public Scenario getCurrentScenario()
    {
        // The scenario is loaded lazily from the stored name; if no name is stored,
        // getScenario(null) returns null and the lookup is repeated on every call.
        if(mCurrentScenario == null)
        {
            mCurrentScenario = getScenario( getCurrentScenarioName() );
        }
        return mCurrentScenario;
    }

    /**
     * Builds a Scenario from the child nodes of the named scenario node, one entry per child; a
     * null name gives null.
     */
    public Scenario getScenario(String scenarioName)
    {
        Scenario scenario = null;
        if(scenarioName != null)
        {
            try
            {
                // Preferences.node creates the node if it does not exist, so an unknown name
                // yields an empty Scenario and leaves an empty node behind.
                Preferences currentScenario = getScenarioPreferences( scenarioName );
                scenario = new Scenario( scenarioName);
                // Entries are child nodes, not keys, so childrenNames is the list of measurement
                // keys in this scenario.
                String[] entries = currentScenario.childrenNames();
                for(int i = 0; i < entries.length; ++i)
                {
                    String keyName = entries[i];
                    MeasurementKey key = StaticMeasurementKey.getMeasurementKey( keyName );
                    scenario.setScenarioEntry( key, getEntry(currentScenario,key));
                }
            }
            catch( BackingStoreException ex )
            {
            }
        }
        return scenario;
    }

    /** gets the stored scenarios */
    public List<Scenario> getScenarios()
    {
        List<Scenario> scenarioNames = new ArrayList<Scenario>();
        try
        {
            String[] scenarios;

            scenarios = mScenarios.childrenNames();
            for(String scenarioName : scenarios)
            {
                Scenario load = getScenario( scenarioName );
                if(load != null)
                {
                    scenarioNames.add( load );
                }
            }
        }
        catch( BackingStoreException ex )
        {
        }
        return scenarioNames;
    }

    /** sets the active scenario */
    public void setCurrentScenario(Scenario scenario)
    {
        // A non-null scenario is cached, named as current and written out in full; null clears
        // both the cache and the stored name.
        if(scenario != null)
        {
            mCurrentScenario = scenario;
            setCurrentScenarioName( mCurrentScenario.getScenarioName() );
            setScenario( mCurrentScenario );
        }
        else
        {
            mCurrentScenario = null;
            setCurrentScenarioName(null);
        }
    }

    public void setScenario(Scenario scenario)
    {
        if(scenario != null)
        {
            // Deleting first drops entry nodes for fields no longer in the scenario, which a plain
            // overwrite would keep.
            deleteScenario( scenario.getScenarioName() ); // remove any old version of the data
            Preferences scenarioNode = getScenarioPreferences( scenario.getScenarioName() );
            for(MeasurementKey key : scenario.getScenarioFields())
            {
                ScenarioEntry entry = scenario.getScenarioEntry(key);
                if(entry != null)
                {
                    addEntry( scenarioNode, key, entry );
                }
            }
        }
    }

    public boolean copyScenario(String scenarioName, String newScenarioName)
    {
        boolean copied = false;
        if(scenarioName != null && newScenarioName != null)
        {
            try
            {
                // make sure we aren't renaming to something that already exists
                if(mScenarios.nodeExists( scenarioName ) && !mScenarios.nodeExists( newScenarioName ))
                {
                    Preferences current = getScenarioPreferences( scenarioName );
                    Preferences copy = getScenarioPreferences( newScenarioName );
                    // entries are stored as child nodes of the scenario node
                    String[] fields = current.childrenNames();
                    for(String keyName : fields)
                    {
                        MeasurementKey key = StaticMeasurementKey.getMeasurementKey( keyName );
                        // Entries are copied value by value, and any value missing in the source
                        // falls back to the key for the label and false for both flags.
                        copyEntry( copy, current, key );
                    }
                    copied = true;
                }
            }
            catch( BackingStoreException ex )
            {
            }
        }
        return copied;
    }

    public boolean renameScenario(String scenarioName, String newScenarioName)
    {
        boolean renamed = false;
        if(scenarioName != null && newScenarioName != null)
        {
            // A rename is a copy followed by a delete, so the old name is removed only once the
            // copy has fully succeeded.
            renamed = copyScenario( scenarioName, newScenarioName );
            if(renamed)
            {
                // we need to fix the current scenario name
                if(scenarioName.equals( getCurrentScenarioName() ))
                {
                    setCurrentScenarioName( newScenarioName );
                    mCurrentScenario = null;
                }
                renamed = deleteScenario( scenarioName );
            }
        }
        return renamed;
    }

    public boolean deleteScenario(String scenarioName)
    {
        boolean deleted = false;
        if(scenarioName != null)
        {
            try
            {
                // nodeExists is checked first because getScenarioPreferences would otherwise
                // create the node just to remove it.
                if(mScenarios.nodeExists( scenarioName ))
                {
                    Preferences scenario = getScenarioPreferences( scenarioName );
                    scenario.removeNode();
                    deleted = true;
                }
            }
            catch( BackingStoreException ex )
            {
            }

        }
        return deleted;
    }

    public boolean updateScenarios(List<Scenario> scenarios)
    {
        boolean updated = false;
        try
        {
            // The existing scenario names are captured before anything is written, so they can be
            // compared against the new list afterwards.
            String[] missingKids = mScenarios.childrenNames();
            // clear removes only keys of the scenarios node; the scenario child nodes are
            // rewritten or deleted below.
            mScenarios.clear();
            for(Scenario scenario : scenarios)
            {
                setScenario( scenario );
                // remove from missing list
                for(int i = 0; i < missingKids.length; ++i)
                {
                    if(scenario.getScenarioName().equals( missingKids[i] ))
                    {
                        missingKids[i] = null;
                    }
                }
            }
            // handle any missing kids
            for(int i = 0; i < missingKids.length; ++i)
            {
                if(missingKids[i] != null)
                {
                    deleteScenario( missingKids[i] );
                }
            }
            updated = true;
        }
        catch( BackingStoreException ex )
        {
        }
        return updated;
    }

    /** resets field preferences to default values */
    public void resetPrefs()
    {
        try
        {
            // The cache is reset along with the stored keys, so the next getCurrentScenario reads
            // from storage again.
            mCurrentScenario = null;
            mFieldPrefs.clear();
            mScenarios.clear();
        }
        catch( BackingStoreException ex )
        { // not much we can or need to do about exception here
        }
    }

    private final String getCurrentScenarioName()
    {
        // Returns null when no current scenario name is stored.
        return mFieldPrefs.get( PREF_CURRENT_SCENARIO, null );
    }

    private final void setCurrentScenarioName(String name)
    {
        if(name == null)
        {
            mFieldPrefs.remove( PREF_CURRENT_SCENARIO );
        }
        else
        {
            mFieldPrefs.put( PREF_CURRENT_SCENARIO, name );
        }
    }

    private final Preferences getScenarioPreferences(String scenarioName)
    {
        // Creates the scenario node if it is absent; callers that must not create it test
        // nodeExists first.
        return mScenarios.node( scenarioName );
    }

    private final void addEntry(Preferences scenarioNode, MeasurementKey keyName, ScenarioEntry entry)
    {
        // Each entry becomes a child node of the scenario node, named by the measurement key.
        Preferences entryNode = scenarioNode.node( keyName.getKey() );
        entryNode.put( PREF_FIELD_LABEL, entry.getLabel() );
        entryNode.putBoolean( PREF_FIELD_REPORT, entry.isIncludeInReport() );
        entryNode.putBoolean( PREF_FIELD_EXPORT, entry.isIncludeInExport() );
    }

    private final void copyEntry(Preferences copyTo, Preferences copyFrom, MeasurementKey keyName)
    {
        Preferences fromField = copyFrom.node( keyName.getKey() );
        Preferences toField = copyTo.node( keyName.getKey() );
        toField.put( PREF_FIELD_LABEL, fromField.get( PREF_FIELD_LABEL, keyName.getKey() ) );
        toField.putBoolean( PREF_FIELD_REPORT, fromField.getBoolean( PREF_FIELD_REPORT, false ) );
        toField.putBoolean( PREF_FIELD_EXPORT, fromField.getBoolean( PREF_FIELD_EXPORT, false ) );
    }

    private final ScenarioEntry getEntry(Preferences scenarioNode, MeasurementKey keyName)
    {
        // The defaults come from a fresh ScenarioEntry for the key, and a stored value replaces a
        // default only when it is present.
        ScenarioEntry entry = new ScenarioEntry( keyName.getKey() );
        Preferences entryNode = scenarioNode.node( keyName.getKey() );
        entry.setLabel( entryNode.get( PREF_FIELD_LABEL, entry.getLabel() ) );
        entry.setIncludeInReport( entryNode.getBoolean( PREF_FIELD_REPORT, entry.isIncludeInReport() ) );
        entry.setIncludeInExport( entryNode.getBoolean( PREF_FIELD_EXPORT, entry.isIncludeInExport() ) );
        return entry;
    }

}
