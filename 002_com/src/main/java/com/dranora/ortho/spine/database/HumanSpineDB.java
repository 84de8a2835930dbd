/*
 * Builds a human spine's vertebra regions on demand, caches them, and links each region to its
 * neighbours through their shared boundary discs. Each region getter runs only on its first call.
 * It asks HumanVertebraFactory for the region and passes in the edge disc taken from any
 * neighbouring region already cached; a neighbour not yet built contributes null. getAllVertebrae
 * merges the five regions, getDiscs gathers each vertebra's lower disc, and getVertebra picks a
 * region by type code and then searches it. The setters replace one cached set and leave the other
 * sets as they are.
 */
package com.dranora.ortho.spine.database;

import com.dranora.env.typelists.Species;
import com.dranora.env.typelists.VertebraID;
import com.dranora.ortho.spine.Disc;
import com.dranora.ortho.spine.ImmutableVertebra;
import com.dranora.ortho.spine.view.ImmutableVertebraView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

class HumanSpineDB implements SpineDB {

    private Species mSpecies;
    /**
     * Stays null until getAllVertebraIDs first runs, which fills it in order from cervical to
     * coccyx and then wraps it as unmodifiable.
     */
    private List<VertebraID> mVertebraIDs;
    /**
     * Built once from the five region getters, so a region replaced later through a setter is not
     * reflected here.
     */
    private Set<ImmutableVertebraView> mAllVertebrae;
    private Set<ImmutableVertebraView> mCervicalVertebrae;
    private Set<ImmutableVertebraView> mThoracicVertebrae;
    private Set<ImmutableVertebraView> mLumbarVertebrae;
    private Set<ImmutableVertebraView> mSacrum;
    private Set<ImmutableVertebraView> mCoccyx;
    private Set<Disc> mDiscs;



    /* ******************************* Constructors ************************************************/

    public HumanSpineDB(Species species) {
        mSpecies = species;
    }



    /* ************************************** Various Helper Methods ***************************************/


    private static ImmutableVertebraView findVertebraView(Set<ImmutableVertebraView> vertebrae, VertebraID vertebraID) {
        // Returns the first view in the set's iteration order whose vertebra ID matches, or null
        // if no view matches.
        ImmutableVertebraView view = null;
        for (ImmutableVertebraView checkView : vertebrae) {
            if (checkView.getVertebra().getVertebraID() == vertebraID) {
                view = checkView;
                break;
            }
        }
        return view;
    }




    /* ************************************ Various Getters and Setters ************************************/

    @Override
    public Species getSpecies() {
        return mSpecies;
    }

    @Override
    public List<VertebraID> getAllVertebraIDs() {
        if (mVertebraIDs == null) {
            // The capacity of 32 only presizes the backing array; the list still grows if the
            // factory supplies more IDs.
            mVertebraIDs = new ArrayList<>(32);
            mVertebraIDs.addAll(HumanVertebraFactory.getCervicalVertebraIDs());
            mVertebraIDs.addAll(HumanVertebraFactory.getThoracicVertebraIDs());
            mVertebraIDs.addAll(HumanVertebraFactory.getLumbarVertebraIDs());
            mVertebraIDs.addAll(HumanVertebraFactory.getSacrumVertebraIDs());
            mVertebraIDs.addAll(HumanVertebraFactory.getCoccyxVertebraIDs());
            // Callers get this wrapper on every call and cannot add to or remove from the cached
            // list.
            mVertebraIDs = Collections.unmodifiableList(mVertebraIDs);
        }
        return mVertebraIDs;
    }

    @Override
    public Set<ImmutableVertebraView> getCervicalVertebrae() {
        if (mCervicalVertebrae == null) {
            Disc lastDisc = null;
            // A cached thoracic set must contain THORACIC_ONE, because the result of the search is
            // dereferenced without a null check.
            if (mThoracicVertebrae != null) {
                ImmutableVertebraView view = findVertebraView(mThoracicVertebrae, VertebraID.THORACIC_ONE);
                lastDisc = view.getVertebra().getDiscAbove();
            }
            // If thoracic is not cached yet, null is passed here, and a later thoracic build takes
            // CERVICAL_SEVEN's lower disc as its first disc instead.
            mCervicalVertebrae = HumanVertebraFactory.buildCervicalVertebrae(lastDisc);
        }
        return mCervicalVertebrae;
    }

    @Override
    public Set<ImmutableVertebraView> getThoracicVertebrae() {
        if (mThoracicVertebrae == null) {
            Disc firstDisc = null;
            Disc lastDisc = null;
            // Upper edge: CERVICAL_SEVEN's lower disc, if cervical already exists.
            if (mCervicalVertebrae != null) {
                ImmutableVertebraView view = findVertebraView(mCervicalVertebrae, VertebraID.CERVICAL_SEVEN);
                firstDisc = view.getVertebra().getDiscBelow();
            }
            // Lower edge: LUMBAR_ONE's upper disc, if lumbar already exists. When both neighbours
            // are cached, both edges come from them.
            if (mLumbarVertebrae != null) {
                ImmutableVertebraView view = findVertebraView(mLumbarVertebrae, VertebraID.LUMBAR_ONE);
                lastDisc = view.getVertebra().getDiscAbove();
            }
            mThoracicVertebrae = HumanVertebraFactory.buildThoracicVertebrae(firstDisc, lastDisc);
        }
        return mThoracicVertebrae;
    }

    @Override
    public Set<ImmutableVertebraView> getLumbarVertebrae() {
        if (mLumbarVertebrae == null) {
            Disc firstDisc = null;
            Disc lastDisc = null;
            // For example, after getThoracicVertebrae has run, lumbar starts from
            // THORACIC_THIRTEEN's lower disc. If getSacrum has also run, lumbar ends on
            // SACRAL_ONE's upper disc.
            if (mThoracicVertebrae != null) {
                ImmutableVertebraView view = findVertebraView(mThoracicVertebrae, VertebraID.THORACIC_THIRTEEN);
                firstDisc = view.getVertebra().getDiscBelow();
            }
            if (mSacrum != null) {
                ImmutableVertebraView view = findVertebraView(mSacrum, VertebraID.SACRAL_ONE);
                lastDisc = view.getVertebra().getDiscAbove();
            }
            mLumbarVertebrae = HumanVertebraFactory.buildLumbarVertebrae(firstDisc, lastDisc);
        }
        return mLumbarVertebrae;
    }

    @Override
    public Set<ImmutableVertebraView> getSacrum() {
        if (mSacrum == null) {
            Disc firstDisc = null;
            Disc lastDisc = null;
            // The sacrum's upper edge is the lower disc of LUMBAR_SIX, which must therefore be
            // present in a cached lumbar set.
            if (mLumbarVertebrae != null) {
                ImmutableVertebraView view = findVertebraView(mLumbarVertebrae, VertebraID.LUMBAR_SIX);
                firstDisc = view.getVertebra().getDiscBelow();
            }
            if (mCoccyx != null) {
                ImmutableVertebraView view = findVertebraView(mCoccyx, VertebraID.COCCYGEAL_ONE);
                lastDisc = view.getVertebra().getDiscAbove();
            }
            mSacrum = HumanVertebraFactory.buildSacrum(firstDisc, lastDisc);
        }
        return mSacrum;
    }

    @Override
    public Set<ImmutableVertebraView> getCoccyx() {
        if (mCoccyx == null) {
            Disc firstDisc = null;
            // The coccyx has only an upper edge, taken from SACRAL_FIVE's lower disc when the
            // sacrum is cached.
            if (mSacrum != null) {
                ImmutableVertebraView view = findVertebraView(mSacrum, VertebraID.SACRAL_FIVE);
                firstDisc = view.getVertebra().getDiscBelow();
            }
            mCoccyx = HumanVertebraFactory.buildCoccyx(firstDisc);
        }
        return mCoccyx;
    }

    @Override
    public Set<ImmutableVertebraView> getAllVertebrae() {
        if (mAllVertebrae == null) {
            // Uses the factory's set type rather than a plain HashSet, so the merged set matches
            // the type of the region sets.
            mAllVertebrae = HumanVertebraFactory.createNewSet();
            // Calling the getters in this order builds any missing region from the top down. Each
            // region then receives the disc of the region above it, while its lower edge is null
            // unless that lower region was cached earlier.
            mAllVertebrae.addAll(getCervicalVertebrae());
            mAllVertebrae.addAll(getThoracicVertebrae());
            mAllVertebrae.addAll(getLumbarVertebrae());
            mAllVertebrae.addAll(getSacrum());
            mAllVertebrae.addAll(getCoccyx());
        }
        return mAllVertebrae;
    }

    @Override
    public Set<Disc> getDiscs() {
        if (mDiscs == null) {
            // Building the discs calls getAllVertebrae, so the first call here can create all five
            // regions.
            mDiscs = this.buildDiscs();
        }
        return mDiscs;
    }

    @Override
    public ImmutableVertebraView getVertebra(VertebraID vertebraID) {
        Set<ImmutableVertebraView> vertebrae = null;
        // Type codes: 101 cervical, 102 thoracic, 103 lumbar, 104 sacrum, 105 coccyx
        switch (vertebraID.getType()) {
            case 101:
                vertebrae = this.getCervicalVertebrae();
                break;
            case 102:
                vertebrae = this.getThoracicVertebrae();
                break;
            case 103:
                vertebrae = this.getLumbarVertebrae();
                break;
            case 104:
                vertebrae = this.getSacrum();
                break;
            case 105:
                vertebrae = this.getCoccyx();
                break;
        }
        ImmutableVertebraView vertebra = null;
        if (vertebrae != null) {
            for (ImmutableVertebraView checkVertebra : vertebrae) {
                // Matches with equals, whereas findVertebraView compares IDs with ==.
                if (checkVertebra.getVertebra().getVertebraID().equals(vertebraID)) {
                    vertebra = checkVertebra;
                    break;
                }
            }
        }
        return vertebra;
    }

    @Override
    public void setDiscs(Set<Disc> discs) {
        // Replaces the cache directly, and getDiscs then returns this set without rebuilding it.
        mDiscs = discs;
    }

    @Override
    public void setAllVertebrae(Set<ImmutableVertebraView> allVertebrae) {
        mAllVertebrae = allVertebrae;
    }

    @Override
    public void setCervicalVertebrae(Set<ImmutableVertebraView> cervical) {
        // The merged set and the disc set are not cleared here, so sets already built keep the old
        // cervical views.
        mCervicalVertebrae = cervical;
    }

    @Override
    public void setThoracicVertebrae(Set<ImmutableVertebraView> thoracic) {
        mThoracicVertebrae = thoracic;
    }

    @Override
    public void setLumbarVertebrae(Set<ImmutableVertebraView> lumbar) {
        mLumbarVertebrae = lumbar;
    }

    @Override
    public void setSacrum(Set<ImmutableVertebraView> sacrum) {
        mSacrum = sacrum;
    }

    @Override
    public void setCoccyx(Set<ImmutableVertebraView> coccyx) {
        mCoccyx = coccyx;
    }




    /* Creates a set of discs from the set of vertebrae */
    private Set<Disc> buildDiscs() {
        // The HashSet keeps one copy of any disc that more than one vertebra returns.
        Set<Disc> discs = new HashSet<>();
        Set<ImmutableVertebraView> vertebrae = this.getAllVertebrae();
        for (ImmutableVertebraView imView : vertebrae) {
            ImmutableVertebra imVertebra = imView.getVertebra();
            // Only the lower disc is read, so a disc that sits solely above the first vertebra is
            // not collected.
            Disc disc = imVertebra.getDiscBelow();
            if (disc != null) {
                discs.add(disc);
            }
        }
        return discs;
    }
}
