/*
 * Sets the integrated build's defaults as name and value string pairs. It differs from
 * OVStandaloneFeatureSet in the in-basket, integrated, drag-and-drop, patient-details and
 * integration-type entries.
 */
package com.dranora.ortho.feature;

public class OVIntegratedFeatureSet extends OVFeatureSet {

	public OVIntegratedFeatureSet() {
		setFeature("use_in_basket_yn", "n");
		setFeature("integrated_yn", "y");
		setFeature("capture_console_yn", "y");
		setFeature("fixed_xray_folder_str", "XRays");
		setFeature("patient_notes_yn", "n");
		setFeature("permit_dragndrop_yn", "n");
		setFeature("patient_details_enum", "Display");
		setFeature("auto_delete_commit_yn", "y");
		setFeature("auto_delete_save_yn", "y");
		setFeature("splash_name_str", "DranoRaEnterprise");
		setFeature("integration_type_enum", "Partner");
		setFeature("browse_yn", "n");
		setFeature("follow_me_xray_storage_enum", "Exclude");
	}
}
