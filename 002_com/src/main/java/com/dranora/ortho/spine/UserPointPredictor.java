/*
 * Supplies user points from an estimated vertebra position: getUserPoint looks up the point for an
 * ID there and passes its body point to the spine view's calculateUserPoint. The view and the
 * position are fixed at construction and shared by all calls.
 */
package com.dranora.ortho.spine;

import com.dranora.ortho.geometry.UPoint;
import com.dranora.ortho.spine.view.SpineView;
import com.dranora.ortho.spine.view.VertebraPoint;
import com.dranora.ortho.spine.view.VertebraPosition;

class UserPointPredictor implements UserPointSupplier {

    private SpineView mSpineView;
    private VertebraPosition mVertebraPosition;

    public UserPointPredictor(SpineView spineView, VertebraPosition estimatedPosition) {
        mSpineView = spineView;
        mVertebraPosition = estimatedPosition;
    }
    
    public UPoint getUserPoint(int id) throws UnsupportedKeyException {
        VertebraPoint vp = mVertebraPosition.getPoint(id);
        return mSpineView.calculateUserPoint(vp.getBodyPoint());
    }
    
}
