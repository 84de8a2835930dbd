/*
 * Sets the research build's defaults when constructed, as name and value string pairs. It extends
 * OVFeatureSet directly rather than the standalone or integrated sets.
 */
package com.dranora.ortho.feature;

public class OVFeatureSet_RSR extends OVFeatureSet {

    public OVFeatureSet_RSR() {
        setFeature("permit_futures_enum", "UserControl");
        setFeature("permit_workspace_expansion_yn", "y");
        setFeature("permit_experiments_yn", "y");
        setFeature("permit_paediatric_enum", "UserControl");
        setFeature("permit_dicom_yn", "y");
        setFeature("permit_bmp_yn", "y");
        setFeature("capture_console_yn", "y");
        setFeature("permit_post_op_enum", "UserControl");
        setFeature("use_out_basket_yn", "y");
        setFeature("build_name_str", "Research and Post-Op Prototype");
        setFeature("build_type_name_str", "RSR");
        setFeature("build_stage_enum", "Beta");
        // The length is passed as the text "0.5" because every value here, numeric or not, is
        // given as a string.
        setFeature("line_end_bar_len_fstr", "0.5");
        setFeature("permit_print_yn", "y");
        setFeature("data_export_enum", "Enabled");
		setFeature("follow_me_xray_storage_enum", "UserControlOff");
    }
}
