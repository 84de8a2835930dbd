/*
 * Extends OVFeatureSet directly and sets development values: build numbers of 999, the "Internal"
 * stage, plain-text configuration, all languages and operating systems, and permissive switches
 * such as fake commit and data export.
 */
package com.dranora.ortho.feature;

/**
 * Feature set for development builds.
 */
public class OVFeatureSet_DEV extends OVFeatureSet {

    /**
     * Stored under FEAT_BUILD_NAME_I18N, while FEAT_BUILD_NAME is given an empty string.
     */
    private static final String BUILD_NAME_I18N = "devbuild";

    public OVFeatureSet_DEV() {
        // Major, minor and patch are each set to "999", a string even though these keys end in
        // "_int".
        setFeature("build_major_int", "999");
        setFeature("build_minor_int", "999");
        setFeature("build_patch_int", "999");
        setFeature("build_stage_int", "1");
        setFeature("build_stage_enum", "Internal");

        setFeature("plain_text_cfg_yn","y");
        setFeature(FEAT_PERMIT_SAVE,"y");
        setFeature(FEAT_PERMIT_FUTURES, "UserControlOff");
        setFeature(FEAT_PERMIT_EXPERIMENTS,"n");
        setFeature(FEAT_PERMIT_DICOM,"y");
        setFeature(FEAT_PERMIT_BMP, "y");
        setFeature(FEAT_BRING_TO_FRONT,"y");
        setFeature(FEAT_DEBUG_ARCHIVE,"n");
        setFeature(FEAT_EDIT_EXAM_NAME, "y");
        setFeature(FEAT_FIXED_ARC_NAME, "n");

        setFeature(FEAT_BUILD_NAME, "");
        setFeature(FEAT_BUILD_NAME_I18N, BUILD_NAME_I18N);
        setFeature(FEAT_BUILD_TYPE_NAME, "DEV");

        setFeature(FEAT_ALLOW_FAKE_COMMIT, "y");
        setFeature(FEAT_DUPLICATION, "None");

        // All three keys get "ALL" rather than a list of entries.
        setFeature("supported_langs_str", "ALL");
        setFeature("non_licensed_langs_str", "ALL");
        setFeature("supported_os_str", "ALL");

        setFeature(FEAT_PERMIT_TRAUMA, "UserControl");

        setFeature(FEAT_DATA_EXPORT, "Enabled");

        setFeature(FEAT_FOLLOW_ME_MODE, "UserControlOff");
    }
}
