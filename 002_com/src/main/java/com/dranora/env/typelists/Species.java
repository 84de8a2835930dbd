/*
 * Defines the species constants ALL, HUMAN, ANIMAL and NOT_SET, with display text looked up
 * through Typelist from the species bundle. getIterator exposes only HUMAN and ANIMAL, while
 * getSpecies searches all four and defaults to NOT_SET. Each instance keeps a one-element array
 * holding itself for callers that need the value in array form.
 */
package com.dranora.env.typelists;

import com.dranora.ortho.env.lang.OVResourceBundle;

import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class Species extends Typelist {
    private static final OVResourceBundle RESBUNDLE = OVResourceBundle.getResourceBundle("com.dranora.env.typelists.SpeciesResBundle");

    public static final String SPECIES_KEY = "Species";
    public static final Species ALL = new Species("all", "all_Tooltip", "all_Abbreviation");
    public static final Species HUMAN = new Species("human", "human_Tooltip", "human_Abbreviation");
    public static final Species ANIMAL = new Species("animal", "animal_Tooltip", "animal_Abbreviation");
    public static final Species NOT_SET = new Species("notset", "", "");

    private static final List<Species> ALL_SPECIES = Collections.unmodifiableList(Arrays.asList(new Species[]{ALL, HUMAN, ANIMAL, NOT_SET}));
    private static final List<Species> VALID_SPECIES = Collections.unmodifiableList(Arrays.asList(new Species[]{HUMAN, ANIMAL}));

    /**
     * Field initializers run under both constructors, so the array holds this even for instances
     * made with the no-argument constructor.
     */
    private transient Species[] mSingletonSpecies = {this};

    private Species(String name, String tooltipName, String abbreviationName) {
        super(name, tooltipName, abbreviationName, RESBUNDLE);
    }

    /**
     * Leaves key and bundle unset, so getKey returns null and getI18NString returns an empty
     * string.
     */
    public Species() {
    }

    public static Iterator getIterator() {
        return VALID_SPECIES.iterator();
    }

    /**
     * Returns the same array object on every call, not a copy.
     */
    public final Species[] getSingletonArray() {
        return mSingletonSpecies;
    }

    /**
     * The loop has no break, so the last match in ALL_SPECIES wins; names matching nothing leave
     * the NOT_SET default.
     */
    public static Species getSpecies(String name) {
        Species sp = NOT_SET;
        for (Species curr : ALL_SPECIES) {
            if (curr.getI18NString().equals(name) || curr.getKey().equals(name)) {
                sp = curr;
            }
        }
        return sp;
    }
}
