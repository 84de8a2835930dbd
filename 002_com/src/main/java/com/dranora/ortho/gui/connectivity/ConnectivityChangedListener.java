package com.dranora.ortho.gui.connectivity;

/**
 * <p>Listener that notifies the connectivity preferences have changed</p>
 */

public interface ConnectivityChangedListener {

    /**
     * Called after the connectivity preferences change; the tabbed panel rebuilds all its tabs in
     * response.
     */
    void connectivitySettingsChanged();
}
