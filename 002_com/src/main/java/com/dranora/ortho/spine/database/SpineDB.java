/*
 * Writable form of the spine database that adds setters for each spine section, the discs and the
 * combined vertebra set to the read-only getters it extends.
 */
package com.dranora.ortho.spine.database;

import com.dranora.ortho.spine.Disc;
import com.dranora.ortho.spine.view.ImmutableVertebraView;

import java.util.Set;

public interface SpineDB extends ImmutableSpineDB
{
    void setCervicalVertebrae(Set<ImmutableVertebraView> cervicalVertebrae);
    void setThoracicVertebrae(Set<ImmutableVertebraView> thoracicVertebrae);
    void setLumbarVertebrae(Set<ImmutableVertebraView> lumbarVertebrae);
    void setSacrum(Set<ImmutableVertebraView> sacrum);
    void setCoccyx(Set<ImmutableVertebraView> coccyx);
    void setDiscs(Set<Disc> discs);
    /**
     * The combined set has its own setter, apart from the per-section setters above.
     */
    void setAllVertebrae(Set<ImmutableVertebraView> allVertebraViews);
}
