package com.dranora.ortho.spine.wizard;

import com.dranora.env.typelists.VertebraID;
import com.dranora.ortho.help.context.HelpContextElementID;
import com.dranora.ortho.overlay.RebuildWidgetsRequest;
import com.dranora.ortho.overlay.widget.Widget;

/**
 * A widget outlining one vertebra, whose handles the owning wizard reads through getHandleIndex.
 */
public interface VertebraWidget extends Widget {
    /**
     * These constants are the argument passed to getHandleIndex, not positions in the owner's
     * handle array.
     */
    public static final int SUPERIOR_LEFT = 0; // index in array of handles
    public static final int SUPERIOR_RIGHT = 1; // index in array of handles
    public static final int INFERIOR_LEFT = 2; // index in array of handles
    public static final int INFERIOR_RIGHT = 3; // index in array of handles
    public static final int CENTROID = 4; // index in array of handles

    VertebraID getVertebraID();

    /**
     * Maps one of the constants above to an index in the owner's handle array.
     */
    int getHandleIndex(int orientation);

    void setDefaultPosition(VertebraID vertebraID);

    boolean isOffSetDefaultPosition();

    void setOffSetDefaultPosition(boolean offset);

    void setRebuildWidgetsRequest(RebuildWidgetsRequest rwr);

    HelpContextElementID getHelpContextElementID();
}
