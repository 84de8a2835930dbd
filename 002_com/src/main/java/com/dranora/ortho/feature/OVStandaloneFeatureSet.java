/*
 * Sets the standalone build's defaults as name and value string pairs. OVFeatureSet_STD extends
 * this class, so these calls run before its own.
 */
package com.dranora.ortho.feature;

public class OVStandaloneFeatureSet extends OVFeatureSet {

    public OVStandaloneFeatureSet() {
        setFeature("use_in_basket_yn", "y");
        setFeature("integrated_yn", "n");
        setFeature("capture_console_yn", "y");

        setFeature("patient_notes_yn", "n");
        setFeature("permit_dragndrop_yn", "y");

        // This is "Edit" here but "Display" in the integrated set.
        setFeature("patient_details_enum", "Edit");
        setFeature("permit_save_yn", "y");
        setFeature("commit_export_xray_yn", "n");
        setFeature("splash_name_str", "DranoRaWorkstation");
        setFeature("integration_type_enum", "Direct");
		setFeature("follow_me_xray_storage_enum", "UserControlOff");
    }
}
