/*
 * Builds on OVStandaloneFeatureSet by marking the set as a demo, turning off commit, save, print
 * and X-ray export, and fixing names, user count and area permissions. getFeaturesString returns
 * seven of those settings as one string.
 */
package com.dranora.ortho.feature;

/**
 * Feature set for the demonstration copy.
 */
public class OVFeatureSet_DEM extends OVStandaloneFeatureSet {

    /**
     * Runs after the OVStandaloneFeatureSet constructor has finished, so these calls come later
     * than any setFeature it makes for the same keys.
     */
    public OVFeatureSet_DEM() {

        setFeature("is_demo_yn", "y");
        setFeature(FEAT_PERMIT_COMMIT, "n");
        setFeature(FEAT_PERMIT_SAVE, "n");
        setFeature(FEAT_PERMIT_PRINT, "n");

        setFeature("build_stage_enum", "Beta");
        setFeature(FEAT_BUILD_NAME, "Demonstration Copy");
        setFeature(FEAT_BUILD_TYPE_NAME, "DEM");

        setFeature(FEAT_ALLOW_SAVE_XRAYS, "n");
        setFeature(FEAT_COMMIT_EXPORT_XRAYS, "n");

        setFeature(FEAT_DEFAULT_NUM_USERS,"0");
        setFeature(FEAT_PERMIT_PAEDIATRIC, "UserControlOn");
        setFeature(FEAT_PERMIT_LIMB_DEFORMITY, "UserControlOn");
        setFeature(FEAT_PERMIT_TRAUMA, "UserControlOn");

        setFeature(FEAT_DATA_EXPORT, "Disabled");

        setFeature(FEAT_DICOM_IMPORT_FOLDER_BROWSE,"y");

        setFeature(FEAT_USE_USERNAME,"n");

        setFeature(FEAT_FOLLOW_ME_MODE, "Exclude");

    }

    /**
     * Static, so no instance is needed. It repeats only seven of the constructor's settings as
     * "key=value" pairs joined by ";", so a change made in the constructor reaches this string
     * only if it is also made here.
     */
    public static String getFeaturesString() {
        StringBuffer sbFeat = new StringBuffer();
        sbFeat.append("is_demo_yn").append('=').append("y").append(";");
        sbFeat.append(FEAT_PERMIT_COMMIT).append('=').append("n").append(";");
        sbFeat.append(FEAT_PERMIT_SAVE).append('=').append("n").append(";");
        sbFeat.append(FEAT_PERMIT_PRINT).append('=').append("n").append(";");
        sbFeat.append(FEAT_ALLOW_SAVE_XRAYS).append('=').append("n").append(";");
        sbFeat.append(FEAT_COMMIT_EXPORT_XRAYS).append('=').append("n").append(";");
        // The last pair has no ";", so the result ends in "default_number_users_int=0".
        sbFeat.append(FEAT_DEFAULT_NUM_USERS).append('=').append("0");
        return sbFeat.toString();
    }
}
