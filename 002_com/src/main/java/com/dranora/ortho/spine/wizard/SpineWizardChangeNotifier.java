package com.dranora.ortho.spine.wizard;

import com.pellarix.common.env.MTLDisposable;
import com.pellarix.common.util.DisposeUtils;
import com.dranora.ortho.overlay.DisplayListItem;
import com.dranora.ortho.overlay.RebuildWidgetsRequest;
import com.dranora.ortho.spine.view.SpineModelChangeObserver;

import java.util.Observable;

/**
 * A simple class that implements the {@link SpineModelChangeObserver} interface and
 * upon notification simply triggers a rebuild of the owners' widget handles. This
 * is done by notifying the owners via a {@link RebuildWidgetsRequest} instance. The
 * manager used to track the request must still handle the request in some fashion
 * for it to have any effect.
 */
public class SpineWizardChangeNotifier implements SpineModelChangeObserver {

    /**
     * A single request is created per notifier and reused for every notification.
     */
    private RebuildWidgetsRequest mRebuildWidgetsRequest;

    public SpineWizardChangeNotifier(DisplayListItem owner) {
        mRebuildWidgetsRequest = new RebuildWidgetsRequest(owner);
    }

    @Override
    public void update(Observable o, Object arg) {
        // The observable and the argument are ignored, so every change triggers a rebuild request.
        mRebuildWidgetsRequest.requestRebuild();
    }

    @SuppressWarnings("unused")
    public RebuildWidgetsRequest getRebuildWidgetsRequest() {
        return mRebuildWidgetsRequest;
    }

    /**
     * After this call the request is null, so a later update throws NullPointerException. Detach
     * the observer before disposing.
     */
    public void dispose() {
        DisposeUtils.dispose(new MTLDisposable[] { mRebuildWidgetsRequest });
        mRebuildWidgetsRequest = null;
    }
}
