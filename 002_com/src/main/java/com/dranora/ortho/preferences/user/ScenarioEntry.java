package com.dranora.ortho.preferences.user;

/** Settings for what to do with a specific field's data within a Scenario */
public class ScenarioEntry {
    private String mLabel;
    private boolean mIncludeInReport = false;
    private boolean mIncludeInExport = false;
    
    /** Construct a scenario entry for a specific field with the specified label.
     * Each field is set to be disabled by default, or feel free to explicitly set them in the other Constructor.
     *  */
    public ScenarioEntry(String label) {
        // Both flags start off.
        this(label, false, false);
    }
    
    public ScenarioEntry(String label, boolean includeInReport, boolean includeInExport) {
        mLabel = label;
        mIncludeInReport = includeInReport;
        mIncludeInExport = includeInExport;
    }

    public ScenarioEntry(ScenarioEntry entry) {
    	// Copies the label reference and both flags, so later flag changes on either entry stay
    	// separate.
    	this(entry.getLabel(), entry.isIncludeInReport(), entry.isIncludeInExport());
    }
    
    public String getLabel() {
    	return mLabel;
    }
    
    public boolean isIncludeInReport() {
    	return mIncludeInReport;
    }
    
    public boolean isIncludeInExport() {
    	return mIncludeInExport;
    }

    public void setLabel(String name) {
    	mLabel = name;
    }
    
    public void setIncludeInReport(boolean enable) {
    	mIncludeInReport = enable;
    }
    
    public void setIncludeInExport(boolean enable) {
    	mIncludeInExport = enable;
    }
    
	@Override
	public String toString() {
		// A label "A" with both flags on gives "{FieldSetting: A Rep Exp}"; with both off it gives
		// "{FieldSetting: A}".
		return "{FieldSetting: " + mLabel + (mIncludeInReport?" Rep":"") + (mIncludeInExport?" Exp}":"}");
	}
}
