/*
 * Sets the STD build's defaults as name and value string pairs. Java runs the
 * OVStandaloneFeatureSet constructor first, so these calls come after the standalone settings,
 * including a repeat of follow_me_xray_storage_enum with the same value.
 */
package com.dranora.ortho.feature;

import com.dranora.ortho.env.lang.OVResourceBundle;

public class OVFeatureSet_STD extends OVStandaloneFeatureSet {

	private static final OVResourceBundle mResBundle = OVResourceBundle.
		  getResourceBundle("com.dranora.ortho.feature.ResBundle");

	/**
	 * Build name (internationalised)
	 */
	private static final String BUILD_NAME_I18N = "standalonebuild";

    public OVFeatureSet_STD() {
        setFeature("permit_dicom_yn", "y");
        setFeature("permit_bmp_yn", "y");
        
        setFeature("fixed_arc_name_yn", "n");
        
        setFeature("build_name_str", "");
		setFeature("build_name_i18n_str", BUILD_NAME_I18N);
        setFeature("build_type_name_str", "STD");
        setFeature("build_stage_enum", "Beta");
        // Three field names are joined into one comma-separated string, in this order.
        setFeature("dicom_grouping_str", "AccessionId,seriesUID,studyUID");
        // Like all values here, the count is passed as text.
        setFeature("default_number_users_int", "0");
		setFeature("follow_me_xray_storage_enum", "UserControlOff");
    }
}
