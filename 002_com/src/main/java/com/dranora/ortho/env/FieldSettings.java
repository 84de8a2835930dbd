/*
 * Keeps named scenarios of per-measurement field settings and one current scenario that all
 * key-level getters and setters act on. Each setting holds a display label and flags for reports
 * and exports. Scenarios sit in a map sorted by name, and each Scenario pairs a key list in
 * insertion order with a lookup map. Every mutator marks the set dirty through setDirty.
 * Serialization is hand-written behind a version tag.
 */
package com.dranora.ortho.env;

import com.dranora.ortho.series.MeasurementKey;
import com.dranora.ortho.series.StaticMeasurementKey;
import com.dranora.util.DebugUtils;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class FieldSettings extends SettingsSet {
	static final long serialVersionUID = -1280389988313364773L;
	private static final Integer PREFS_VERSION_1 = new Integer(1);

	// Data
	private Map<String, Scenario> mScenarios	= new TreeMap<String, Scenario>();
	/**
	 * When this is null or names no scenario, the key-level getters return empty lists, the key
	 * itself as label, or false.
	 */
	private String mCurrentScenarioName			= null;
	
	// Data dump style
	private int mDataDumpStyle 					= 0;

	public FieldSettings() {
		super(9);
	}
	/**
	 * The argument must be a FieldSettings or the cast throws ClassCastException. Each Scenario
	 * gets a new key list and map, but its FieldSetting entries are the same objects as in the
	 * source.
	 */
	public FieldSettings(SettingsSet settings) {
		this();
		if (settings != null) {
			// Clone constructor
			FieldSettings rep = (FieldSettings) settings;
			
			mCurrentScenarioName = rep.mCurrentScenarioName;
			mDataDumpStyle = rep.mDataDumpStyle;
			
			for (Map.Entry<String, Scenario> entry : rep.mScenarios.entrySet()) {
				String scenarioName = entry.getKey();
				Scenario scenario = entry.getValue();
				Scenario copiedSet = new Scenario(scenario);
				
				mScenarios.put(scenarioName, copiedSet);
			}			
		}
	}
	
	@Override
	public String toString() {
		return "{FieldSettings: scenario=" + mCurrentScenarioName + " from " + mScenarios.keySet().size() + ", style=" + mDataDumpStyle + "}";
	}
	
	// API
	public int getDataDumpStyle() {
		return mDataDumpStyle;
	}
	public void setDataDumpStyle(int style) {
		mDataDumpStyle = style;
		setDirty(true);		
	}

	public List<String> getScenarioNames() {
		return new ArrayList<String>(mScenarios.keySet());
	}
	public String getCurrentScenarioName() {
		return mCurrentScenarioName;
	}
	
	/**
	 * Keys come back in the scenario's insertion order, not sorted, and with no current scenario
	 * the list is empty. getExportableKeys works the same way on the export flag.
	 */
	public List<String> getReportableKeys() {
		List<String> reportableKeys = new ArrayList<String>();
		Scenario currScenario = getCurrentScenario();
		
		if (currScenario != null) {
			for (String key : currScenario.getKeys()) {
				FieldSetting val = currScenario.get(key);
				if (val.mIncludeInReports) {
					reportableKeys.add(key);
				}
			}
		}
		
		return reportableKeys;
	}
	public List<String> getExportableKeys() {
		List<String> exportableKeys = new ArrayList<String>();
		Scenario currScenario = getCurrentScenario();
		
		if (currScenario != null) {
			for (String key : currScenario.getKeys()) {
				FieldSetting val = currScenario.get(key);
				if (val.mIncludeInExports) {
					exportableKeys.add(key);
				}
			}
		}
		
		return exportableKeys;
	}

	public void setCurrentScenarioName(String name) {
		mCurrentScenarioName = name;
		setDirty(true);
	}
	/**
	 * An existing name keeps its scenario and is only made current. A new name gets a default
	 * FieldSetting for each visible measurement key. A null name creates nothing but still clears
	 * the current selection.
	 */
	public void newScenario(String name) {
		if (name != null) {
			// Scenario does not exist
			if (mScenarios.get(name) == null) {
				Scenario scenario = new Scenario();
				
				// Add all measurement keys and their default settings
				for (MeasurementKey mKey : StaticMeasurementKey.getVisibleKeys()) {
					String key = mKey.getKey();
					scenario.put(key, new FieldSetting(key));					
				}

				mScenarios.put(name, scenario);
			}
		}
		mCurrentScenarioName = name;
		setDirty(true);
	}
	/**
	 * Needs a current scenario, since curr is used unchecked, and a taken or null name does
	 * nothing. Each FieldSetting is copied here, so edits to the copy leave the source alone.
	 */
	public void copyCurrentScenarioToName(String name) {
		if (name != null) {
			if (mScenarios.get(name) == null) {
				Scenario curr = getCurrentScenario();
				Scenario copy = new Scenario();
				
				// Copy each field setting
				for (String key : curr.getKeys()) {
					FieldSetting copyVal = new FieldSetting(curr.get(key));
					copy.put(key, copyVal);
				}
				
				mScenarios.put(name, copy);
				mCurrentScenarioName = name;
				setDirty(true);
			}
		}
	}
	
	/**
	 * The same scenario object moves under the new key and stays current. A taken newName changes
	 * nothing.
	 */
	public void renameCurrentScenario(String newName) {
		if (newName != null) {
			if (mScenarios.get(newName) == null) {
				Scenario curr = getCurrentScenario();
				mScenarios.remove(mCurrentScenarioName);
				mScenarios.put(newName, curr);
				mCurrentScenarioName = newName;
				setDirty(true);
			}							
		}
	}
	/**
	 * The new current scenario is the first remaining name in sort order, even when the deleted
	 * one was not current. For example, deleting "B" from "A","B","C" while "C" is current selects
	 * "A". Deleting the last scenario leaves the old name current, which then matches nothing.
	 */
	public void deleteScenario(String name) {
		if (mScenarios.get(name) != null) {
			mScenarios.remove(name);
			
			if (!mScenarios.isEmpty()) {
				mCurrentScenarioName = mScenarios.keySet().iterator().next();				
			}
			setDirty(true);
		}
	}
	
	/**
	 * Returns a copy, so callers can change it without touching the scenario's key list.
	 */
	public List<String> getKeys() {
		List<String> keys = null;
		
		if (mCurrentScenarioName != null) {
			Scenario curr = mScenarios.get(mCurrentScenarioName);
			if (curr != null) {
				keys = new ArrayList<String>(curr.getKeys());
			}			
		}
		
		if (keys == null) {
			keys = new ArrayList<String>();
		}
		return keys;
	}	

	/**
	 * A key with no setting yet gets a fresh default one. Putting an existing one back keeps its
	 * place in the key order. A current scenario must exist. The three setters below follow the
	 * same pattern for one field each.
	 */
	public void setValuesForKey(String key, String label, boolean includeInReports, boolean includeInExports) {
		FieldSetting rep = getFieldSetting(key);
		if (rep == null) {
			rep = new FieldSetting(key);
		}
		rep.mLabel = label;
		rep.mIncludeInReports = includeInReports;
		rep.mIncludeInExports = includeInExports;

		getCurrentScenario().put(key, rep);
		setDirty(true);
	}
	public void setLabelForKey(String key, String label) {
		FieldSetting rep = getFieldSetting(key);
		if (rep == null) {
			rep = new FieldSetting(key);
		}
		rep.mLabel = label;
		getCurrentScenario().put(key, rep);
		setDirty(true);
	}
	public void includeInReports(String key, boolean include) {
		FieldSetting rep = getFieldSetting(key);
		if (rep == null) {
			rep = new FieldSetting(key);
		}
		rep.mIncludeInReports = include;
		getCurrentScenario().put(key, rep);
		setDirty(true);
	}
	public void includeInExports(String key, boolean include) {
		FieldSetting rep = getFieldSetting(key);
		if (rep == null) {
			rep = new FieldSetting(key);
		}
		rep.mIncludeInExports = include;
		getCurrentScenario().put(key, rep);
		setDirty(true);
	}

	/**
	 * Falls back to the key itself when the current scenario has no setting for it.
	 */
	public String getLabelForKey(String key) {
		String label = null;
		FieldSetting rep = getFieldSetting(key);
		
		if (rep == null) {
			label = key;
		}
		else {
			label = rep.mLabel;
		}
		return label;
	}	
	public boolean includeInReports(String key) {
		boolean include = false;
		FieldSetting rep = getFieldSetting(key);
		
		if (rep != null) {
			include = rep.mIncludeInReports;
		}		
		return include;
	}
	public boolean includeInExports(String key) {
		boolean include = false;
		FieldSetting rep = getFieldSetting(key);
		
		if (rep != null) {
			include = rep.mIncludeInExports;
		}		
		return include;
	}

	private FieldSetting getFieldSetting(String key) {
		FieldSetting setting = null;
		
		if (key != null) {
			Scenario scenario = getCurrentScenario();
			if (scenario != null) {
				setting = scenario.get(key);
			}
		}
		return setting;
	}
	private Scenario getCurrentScenario() {
		Scenario scenario = null;
		if (mCurrentScenarioName != null) {
			scenario = mScenarios.get(mCurrentScenarioName);			
		}
		return scenario;
	}

	// For serialization
	@SuppressWarnings("unchecked")
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		// Any version other than 1 reads nothing further, leaving the fields at their default
		// values.
		Integer fileVer = (Integer) in.readObject();
		
		// Read latest
		if (fileVer.equals(PREFS_VERSION_1)) {
			
			mCurrentScenarioName = (String) in.readObject();
			// The cast holds because writeObject writes the TreeMap held in mScenarios, in the
			// same order read here.
			mScenarios = (TreeMap<String, Scenario>)in.readObject();
			mDataDumpStyle = in.readInt();
		}
	}
	private void writeObject(ObjectOutputStream out) throws IOException {
		out.writeObject(PREFS_VERSION_1);
		out.writeObject(mCurrentScenarioName);
		out.writeObject(mScenarios);		
		out.writeInt(mDataDumpStyle);
	}
	
	/**
	 * Prints every scenario and its fields through DebugUtils, prefixed by the caller's message
	 * when one is given.
	 */
	private void printScenarios(String callerMessage) {
		DebugUtils.println((callerMessage == null ? "" : (callerMessage + ": ")) + this);
		for (Map.Entry<String, Scenario> entry : mScenarios.entrySet()) {
			String key = entry.getKey();
			Scenario val = entry.getValue();
			
			DebugUtils.println("  SCENARIO " + key + ":");
			printScenario(val);
		}		
	}
	private void printScenario(Scenario scenario) {
		for (String fieldName : scenario.getKeys()) {
			FieldSetting setting = scenario.get(fieldName);
			DebugUtils.println("    FIELD " + fieldName + " = " + setting);
		}
	}
	/**
	 * mKeys gives listing order and mContent gives lookup. put and remove keep the two in step, so
	 * each key appears once in mKeys.
	 */
	private static class Scenario implements Serializable {
		private final List<String>				mKeys;
		private final Map<String, FieldSetting>	mContent;
		
		public Scenario() {
			mContent = new TreeMap<String, FieldSetting>();
			mKeys = new ArrayList<String>();
		}
		public Scenario(Scenario orig) {
			this();
			mKeys.addAll(orig.mKeys);
			mContent.putAll(orig.mContent);
		}
		
		public FieldSetting get(String key) {
			return mContent.get(key);
		}
		
		public List<String> getKeys() {
			return mKeys;
		}
		public FieldSetting put(String key, FieldSetting val) {
			if (mKeys.indexOf(key) < 0) {
				mKeys.add(key);
			}
			return mContent.put(key, val);
		}
		public FieldSetting remove(String key) {
			mKeys.remove(key);
			return mContent.remove(key);
		}
	}
	/**
	 * A new setting is labelled with its key and excluded from reports and exports. mVersion
	 * starts at 1 and is only carried along by the copy constructor.
	 */
	private static class FieldSetting implements Serializable {
		public int		mVersion;
		public String	mLabel;
		public boolean	mIncludeInReports;
		public boolean	mIncludeInExports;
		
		public FieldSetting(String key) {
			mVersion = 1;
			mLabel = key;
			mIncludeInReports = false;
			mIncludeInExports = false;
		}
		public FieldSetting(FieldSetting s) {
			mVersion = s.mVersion;
			mLabel = s.mLabel;
			mIncludeInReports = s.mIncludeInReports;
			mIncludeInExports = s.mIncludeInExports;			
		}
		
		@Override
		public String toString() {
			return "{FieldSetting: " + mLabel + (mIncludeInReports ? " Rep" : "") + (mIncludeInExports ? " Exp}" : "}");
		}
	}	
}
