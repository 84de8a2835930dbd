/*
 * Read-only contract for a spine database. Getters return vertebra views by spine section or all
 * together, the discs, one vertebra looked up by ID, the species and its vertebra IDs.
 * SpineDBFactory hands out one cached instance per species through this type.
 */
package com.dranora.ortho.spine.database;

import com.dranora.env.typelists.Species;
import com.dranora.env.typelists.VertebraID;
import com.dranora.ortho.spine.Disc;
import com.dranora.ortho.spine.view.ImmutableVertebraView;

import java.util.List;
import java.util.Set;

public interface ImmutableSpineDB
{
    Set<ImmutableVertebraView> getCervicalVertebrae();
    Set<ImmutableVertebraView> getThoracicVertebrae();
    Set<ImmutableVertebraView> getLumbarVertebrae();
    Set<ImmutableVertebraView> getSacrum();
    Set<ImmutableVertebraView> getCoccyx();
    Set<ImmutableVertebraView> getAllVertebrae();
    Set<Disc> getDiscs();
    ImmutableVertebraView getVertebra(VertebraID vertebraID);
    Species getSpecies();
    List<VertebraID> getAllVertebraIDs();
}
