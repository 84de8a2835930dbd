/*
 * Forwards widget rebuild requests to one owning display list item, for either a single widget or
 * all of them, and passes completeChange straight through. The item is marked changed only when a
 * renewal reports a change. After dispose drops the owner, the request must not be used.
 */
package com.dranora.ortho.overlay;

import com.pellarix.common.env.MTLDisposable;
import com.dranora.ortho.overlay.widget.Widget;

public final class RebuildWidgetsRequest implements MTLDisposable {
    private DisplayListItem mDisplayListItem;

    /**
     *
     * @param owner the associated display list item, whose widgets may be
     * 		rebuilt through this request.
     */
    public RebuildWidgetsRequest(final DisplayListItem owner) {
        mDisplayListItem = owner;
    }

    public void completeChange() {
        mDisplayListItem.completeChange();
    }

    public void requestRebuild(Widget toRebuild) {
        // An unchanged rebuild raises no change; completeChange still has to be called separately
        // to finish the update.
        boolean changed = mDisplayListItem.renewWidget(toRebuild);
        if (changed) {
            mDisplayListItem.setChanged();
        }
    }

    public void requestRebuild() {
        boolean changed = mDisplayListItem.renewAllWidgets();
        if (changed) {
            mDisplayListItem.setChanged();
        }
    }

    public void dispose() {
        mDisplayListItem = null;
    }
}
