package com.dranora.ortho.spine;

import com.dranora.env.typelists.VertebraID;

/**
 * A read-only interface for a vertebra.
 */
public interface ImmutableVertebra {
    /**
     * The name of this vertebra.
     *
     * @return The name of this vertebra.
     */
    String getName();

    /**
     * The vertebra ID for this vertebra.
     *
     * @return The {@link VertebraID}.
     */
    VertebraID getVertebraID();

    /**
     * Returns a value representing the type of fusion this vertebra is involved in, if any.
     *
     * @return A value representing the type of fusion this vertebra is involved in, if any.
     */
    int getFused();

    /**
     * Returns the disc below this vertebra.
     *
     * @return The disc below this vertebra.
     */
    Disc getDiscBelow();

    /**
     * Returns the disc above this vertebra.
     *
     * @return The disc above this vertebra.
     */
    Disc getDiscAbove();
}
