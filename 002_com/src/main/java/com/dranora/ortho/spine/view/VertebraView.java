package com.dranora.ortho.spine.view;

import com.pellarix.common.env.MTLDisposable;
import com.dranora.ortho.archive.DranoRaArchivable;
import com.dranora.ortho.spine.SpinalTap;

/**
 * <p>
 * Title: VertebraView
 * </p>
 * <p>
 * Description: Object representation of a vertebra on a spine. To set
 * plot point information about the vertebra, call setVertebraPosition with an instance
 * of VertebraPosition
 * </p>
 * 
 */
public interface VertebraView extends ImmutableVertebraView, DranoRaArchivable,
                                      MTLDisposable {
    /**
     * Constant representing the superior edge. Primary used in methods where
     * the edge of the vertebra is required.
     */
    public static final int SUPERIOR_EDGE = 2;

    /**
     * Constant representing the inferior edge. Primary used in methods where
     * the edge of the vertebra is required.
     */
    public static final int INFERIOR_EDGE = 1;

    /**
     * Constant representing both the inferior and superior edges. Primary used
     * in methods where the edge of the vertebra is required.
     */
    public static final int BOTH_EDGES = 0;

    /**
     * Sets the VertebraPositon instance representing the plot points for this
     * object.
     * 
     * @param vertebraPosition
     *            a VertebraPosition instance to represent the points of the
     *            vertebra
     */
    public void setVertebraPosition(VertebraPosition vertebraPosition);

    /**
     * Returns the current spinal tap associated with the vertebra.
     * 
     * @return a SpinalTap instance associated with the vertebra.
     */
    public SpinalTap getSpinalTap();
}
