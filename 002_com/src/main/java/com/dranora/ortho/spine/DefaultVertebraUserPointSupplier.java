package com.dranora.ortho.spine;

import com.dranora.env.typelists.Species;
import com.dranora.env.typelists.UnsupportedSpeciesException;
import com.dranora.env.typelists.VertebraID;
import com.dranora.ortho.bodymodel.BodyPoint;
import com.dranora.ortho.env.DranoRaDebugControl;
import com.dranora.ortho.geometry.UPoint;
import com.dranora.ortho.spine.database.ImmutableSpineDB;
import com.dranora.ortho.spine.database.SpineDBFactory;
import com.dranora.ortho.spine.view.ImmutableVertebraView;
import com.dranora.ortho.spine.view.SpineView;
import com.dranora.ortho.spine.view.VertebraPoint;
import com.dranora.ortho.spine.view.VertebraPosition;
import com.dranora.util.DebugUtils;

/**
 * User point supplier that returns default {@link UPoint} values for a vertebra, based on the spine DB position.
 */
/* default */ class DefaultVertebraUserPointSupplier implements UserPointSupplier {
    private boolean mMoveToSide;
    private VertebraID mVertebraID;
    private UserPointSupplier mUserPointSupplier;

    public DefaultVertebraUserPointSupplier(VertebraID vertebraID, Species species, SpineView spineView,
                                            boolean moveToSide) throws IllegalArgumentException {
        assert vertebraID != null;
        assert species != null;
        assert spineView != null;

        // Species is checked before any field is set. Anything other than HUMAN fails
        // construction.
        if (species != Species.HUMAN) { // Only human is currently supported
            throw new IllegalArgumentException("DefaultVertebraUserPointSupplier <init> - Only Human is currently Supported.");
        }

        mMoveToSide = moveToSide;
        mVertebraID = vertebraID;
        init(species, spineView);
    }

    /**
     * Get the {@link UPoint} for a user point with the specified {@code id}.
     *
     * @param id The key of this user point.
     * @return The user point.
     *
     * @throws UnsupportedKeyException If the specified key is not supported.
     */
    public UPoint getUserPoint(int id) throws UnsupportedKeyException {
        return mUserPointSupplier.getUserPoint(id);
    }

    private void init(Species species, SpineView spineView) {
        ImmutableSpineDB db;
        try {
            db = SpineDBFactory.getSpineDB(species);
        } catch (UnsupportedSpeciesException ex) {
            // The cause is kept, so callers see one exception type for any species the factory
            // rejects.
            throw new IllegalArgumentException(ex.getMessage(), ex);
        }

        // Get the DB VertebraView for the specified VertebraID
        ImmutableVertebraView vertebraView = getDefaultHumanVertebraView(mVertebraID, db);

        // Clone the position so that we don't affect the DB itself
        VertebraPosition clonedPosition;
        try {
            VertebraPosition position = vertebraView.getVertebraPosition();

            // Clone the position
            clonedPosition = (VertebraPosition)position.clone();
            // The side shift writes point locations in place, so it runs on the clone, never on
            // the DB position.
            if (mMoveToSide) {
                clonedPosition = shiftToSide(clonedPosition, spineView.getOrientation());
            }
        } catch (CloneNotSupportedException cnse) {
            String msg = "DefaultVertebraUserPointSupplier - Tried to clone an uncloneable VertebraPosition.";
            DebugUtils.println(DranoRaDebugControl.SPINE_MODEL, msg+" Throwing an IllegalStateException after this message.", true);
            throw new IllegalStateException(msg, cnse);
        }

        // The predictor is built from the cloned position, shifted or not.
        mUserPointSupplier = new UserPointPredictor(spineView, clonedPosition);
    }

    /**
     * When the DB has no entry for the ID, a representative vertebra is chosen by type code. Any
     * unlisted type falls back to THORACIC_SEVEN.
     */
    private static ImmutableVertebraView getDefaultHumanVertebraView(VertebraID vertebraID, ImmutableSpineDB spineDB) {
        ImmutableVertebraView vertebraView = spineDB.getVertebra(vertebraID);

        if (vertebraView == null) {
            // Didn't find a vertebra so use a default for the type
            switch(vertebraID.getType()) {
                case VertebraID.CERVICAL: {
                    vertebraView = spineDB.getVertebra(VertebraID.CERVICAL_SEVEN); break;
                }
                case VertebraID.LUMBAR: {
                    vertebraView = spineDB.getVertebra(VertebraID.LUMBAR_THREE); break;
                }
                case VertebraID.SACRAL: {
                    vertebraView = spineDB.getVertebra(VertebraID.SACRAL_ONE); break;
                }
                case VertebraID.COCCYGEAL: {
                    vertebraView = spineDB.getVertebra(VertebraID.COCCYGEAL_TWO); break;
                }
                default: {
                    vertebraView = spineDB.getVertebra(VertebraID.THORACIC_SEVEN); break;
                }
            }
        }

        return vertebraView;
    }

    /**
     * Shift the specified VertebraPosition along the X-axis to one side of the centre, the side depending on the
     * {@code orientation}. Points already on that side are moved further out, the others are mirrored across.
     *
     * @param position The VertebraPosition object to modify.
     * @param orientation The orientation of the spine.
     * @return The VertebraPosition passed in but moved to the appropriate side of the spine.
     */
    private static VertebraPosition shiftToSide(VertebraPosition position, int orientation) {
        VertebraPoint[] points = position.obtainPointsByOrientation(orientation);
        for(int i = 0; i < points.length; i++) {
            BodyPoint bPoint = points[i].getBodyPoint();
            double x = bPoint.getX();
            double newX = x;
            switch(orientation) {
                case SpineModel.ANTERIOR_POSTERIOR: {
                    // ANTERIOR_POSTERIOR pushes x to the negative side: -2 becomes -6, and 4 becomes
                    // -4. POSTERIOR_ANTERIOR pushes x to the positive side: -2 becomes 2, and 4
                    // becomes 12. Zero stays zero, and other orientations leave x unchanged.
                    newX = x < 0.0 ? x*3.0 : x-x*2.0; break;
                }
                case SpineModel.POSTERIOR_ANTERIOR: {
                    newX = x < 0.0 ? x-x*2.0 : x*3.0;
                }
            }
            bPoint.setLocation(newX, bPoint.getY(), bPoint.getZ());
        }

        return position;
    }
}
