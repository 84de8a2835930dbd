/*
 * Lists the categories a procedure can belong to, plus ALL as a catch-all entry and NOT_SET as the
 * fallback. getTypes exposes only the four concrete categories. The string lookup searches every
 * constant, including ALL and NOT_SET.
 */
package com.dranora.env.typelists;

import com.dranora.ortho.env.lang.OVResourceBundle;

public class ProcedureType extends Typelist {

    private static final OVResourceBundle RESBUNDLE = OVResourceBundle
            .getResourceBundle("com.dranora.env.typelists.ProcedureTypeResBundle");
    public static final ProcedureType ALL = new ProcedureType("All",
            "All_Tooltip", "All_abbreviation");
    public static final ProcedureType NOT_SET = new ProcedureType("NotSet",
            "", "");
    public static final ProcedureType ELECTIVE = new ProcedureType("Elective",
            "Elective_Tooltip", "Elective_abbreviation");
    public static final ProcedureType DEFORMITY = new ProcedureType("Deformity",
            "Deformity_Tooltip", "Deformity_abbreviation");
    public static final ProcedureType TRAUMA = new ProcedureType("Trauma",
            "Trauma_Tooltip", "Trauma_abbreviation");
    public static final ProcedureType OTHER_APPLICATION = new ProcedureType("OtherApplication",
            "OtherApplication_Tooltip", "OtherApplication_abbreviation");

    /**
     * The concrete categories only; ALL and NOT_SET are left out of what getTypes returns.
     */
    private static final ProcedureType[] TYPES = { ELECTIVE, DEFORMITY, TRAUMA, OTHER_APPLICATION };
    /**
     * Search order for the lookup below. Because the loop keeps the last match, a later entry wins
     * if two share a string.
     */
    private static final ProcedureType[] ALL_TYPES = { ALL, ELECTIVE, DEFORMITY, TRAUMA, OTHER_APPLICATION, NOT_SET };

    /**
     * A field initializer runs for both constructors, so even instances made with the public
     * no-argument constructor get their own one-element array.
     */
    private transient ProcedureType[] mSingletonProcedureType = { this };

    private ProcedureType(String key, String detailKey, String abbrKey) {
        super(key, detailKey, abbrKey, RESBUNDLE);
    }

    public ProcedureType() {
    }

    public ProcedureType[] getSingletonArray() {
        return mSingletonProcedureType;
    }

    public static ProcedureType[] getTypes() {
        return TYPES;
    }

    /**
     * Finds the ProcedureType by its localized string or key; the last match wins.
     * @param id
     * @return the matching ProcedureType or NOT_SET
     */
    public static ProcedureType getProcedureType(String id) {
        ProcedureType procedureType = NOT_SET;
        // The loop does not break, so every entry is checked and the last match replaces earlier
        // ones. For example, "Trauma" yields TRAUMA and "NotSet" yields NOT_SET.
        for (ProcedureType curr : ALL_TYPES) {
            if (curr.getI18NString().equals(id)
                    || curr.getKey().equals(id)) {
                procedureType = curr;
            }
        }
        return procedureType;
    }
}
