/*
 * Defines the fixed set of osteotomy cut types as shared constants, each built through the private
 * constructor with message keys resolved against one resource bundle. The class offers two views
 * of these constants: a list of selectable types and a wider list used when resolving a stored
 * string back to a constant. Unknown strings resolve to NOT_SET. Each constant also carries a
 * one-element array of itself, and isCircular marks the dome-shaped and leveling cuts.
 */
package com.dranora.env.typelists;

import com.dranora.ortho.env.lang.OVResourceBundle;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Enum class which defines the type of osteotomy cut.
 */
public class OsteotomyCutType extends Typelist {

    /**
     * Must stay above the constants, because static fields initialize in textual order and each
     * constructor call passes RESBUNDLE to the superclass.
     */
    private static final OVResourceBundle RESBUNDLE = OVResourceBundle
            .getResourceBundle("com.dranora.env.typelists.OsteotomyCutTypeResBundle");
    public static final OsteotomyCutType NOT_SET = new OsteotomyCutType("not_set", "", "");
    public static final OsteotomyCutType OPEN = new OsteotomyCutType("open",
            "open_tip", "open_abbr");
    public static final OsteotomyCutType CLOSED = new OsteotomyCutType("closed",
            "closed_tip", "closed_abbr");
    public static final OsteotomyCutType DOME = new OsteotomyCutType("dome",
            "dome_tip", "dome_abbr");
    public static final OsteotomyCutType LEVELING = new OsteotomyCutType("leveling",
            "leveling_tip", "leveling_abbr");

    /**
     * The selectable list leaves out LEVELING and NOT_SET, while the lookup list below includes
     * LEVELING. A stored "leveling" therefore still resolves even though getAllValid never offers
     * it.
     */
    private static final List<OsteotomyCutType> mOsteotomyTypes = Collections.unmodifiableList(Arrays.asList(new OsteotomyCutType[] { OPEN, CLOSED, DOME }));
    private static final List<OsteotomyCutType> mAllOsteotomyTypes = Collections.unmodifiableList(Arrays.asList(new OsteotomyCutType[] { OPEN, CLOSED, DOME, LEVELING }));

    private OsteotomyCutType[] mSingletonTypes;

    private OsteotomyCutType(String key, String detailKey, String abbrKey) {
        super(key, detailKey, abbrKey, RESBUNDLE);
        // Built once per constant, so getSingletonArray hands every caller the same array.
        mSingletonTypes = new OsteotomyCutType[] { this };
    }

    public static List getAllValid() {
        return mOsteotomyTypes;
    }

    public OsteotomyCutType[] getSingletonArray() {
        return mSingletonTypes;
    }

    public boolean isCircular() {
        return ((this == DOME) || (this == LEVELING));
    }

    /**
     * Matches the localized string or the raw key and stops at the first hit; NOT_SET is not in
     * the searched list, so it is only ever the fallback.
     */
    public static OsteotomyCutType getOsteotomyType(String id) {
        OsteotomyCutType type = NOT_SET;

        for (OsteotomyCutType curr : mAllOsteotomyTypes) {
            if (curr.getI18NString().equals(id)
                    || curr.getKey().equals(id)) {
                type = curr;
                break;
            }
        }

        return type;
    }
}
