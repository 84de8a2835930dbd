/*
 * Source of a UPoint for a given int point ID.
 */
package com.dranora.ortho.spine;

import com.dranora.ortho.geometry.UPoint;

public interface UserPointSupplier {

    UPoint getUserPoint(int id) throws UnsupportedKeyException;

}
