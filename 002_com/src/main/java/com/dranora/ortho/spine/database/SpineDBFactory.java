package com.dranora.ortho.spine.database;

import com.dranora.env.typelists.Species;
import com.dranora.env.typelists.UnsupportedSpeciesException;

import java.util.HashMap;
import java.util.Map;

/**
 * Factory for the different implementations of {@code ImmutableSpineDB}. A map
 * keeps a single instance of the DB for each {@code Species}. Right now only the
 * human species is supported ({@code HumanSpineDB}).
 */
public class SpineDBFactory
{
    /**
     * Raw map keyed by Species. Values are cast to ImmutableSpineDB on read, and one DB per
     * species is kept for as long as the class is loaded.
     */
    private static Map SPECIES_TO_SPINEDB_MAP;

    static
    {
        SPECIES_TO_SPINEDB_MAP = new HashMap(4);
    }

    /**
     * Disallow instantiation of this object.
     */
    private SpineDBFactory()
    {
       // nothing to instantiate
    }

    /**
     * Returns an instance of a {@code ImmutableSpineDB}. If the species is
     * unsupported, or null, an {@code UnsupportedSpeciesException} will be
     * thrown.
     * @param species
     *          The species to which the DB applies.
     * @return
     *          The {@code ImmutableSpineDB} for the species, created on first
     *          request and reused afterwards.
     * @throws UnsupportedSpeciesException
     *          If the species is null or not supported.
     */
    public static ImmutableSpineDB getSpineDB(Species species) throws UnsupportedSpeciesException
    {
        // The lookup runs before the null check. A null key just misses in the HashMap, and the
        // code below then throws.
        ImmutableSpineDB spineDB = (ImmutableSpineDB) SPECIES_TO_SPINEDB_MAP.get(species);
        if (spineDB == null)
        {
            if (species == null)
            {
                throw new UnsupportedSpeciesException("No such Species as Null");
            }
            if (species != Species.HUMAN)
            {
                throw new UnsupportedSpeciesException("The Species with key "
                                                      + species.getKey()
                                                      + " is not current supported");
            }
            // Only HUMAN reaches this line, so the map only ever holds the HUMAN key.
            spineDB = new HumanSpineDB(species);
            if (spineDB != null)
            {
                SPECIES_TO_SPINEDB_MAP.put(species, spineDB);
            }
        }
        return spineDB;
    }
}
