/*
 * Estimates vertebra placement in body-view space: whether a vertebra affects body space, and its
 * centroid, either alone or relative to a given vertebra and point.
 */
package com.dranora.ortho.spine;

import com.dranora.env.typelists.VertebraID;
import com.dranora.ortho.spine.view.BodyViewPoint;

public interface VertebraPositionEstimator {
    
    boolean hasInfluenceOnBodySpace(VertebraID vertebraID);
    
    BodyViewPoint calculateCentroid(VertebraID vertebraID);
    
    BodyViewPoint calculateCentroid(VertebraID vertebraID, VertebraID proportionalVertebraID, BodyViewPoint proportionalPoint);
    
}
