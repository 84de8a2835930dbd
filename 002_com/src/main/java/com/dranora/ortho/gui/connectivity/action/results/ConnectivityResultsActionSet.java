/*
 * Creates listeners bound to one results panel, with a new retrieve action on each call. Only the
 * two selected-item modes are offered here, open and retrieve; when the action fires, it passes
 * its mode to the panel's retrieveSelected.
 */
package com.dranora.ortho.gui.connectivity.action.results;

import com.dranora.ortho.gui.connectivity.model.ConnectivityRetrievalMode;
import com.dranora.ortho.gui.connectivity.panels.results.ConnectivityResultsPanel;

import java.awt.event.ActionListener;

public class ConnectivityResultsActionSet {

  private ConnectivityResultsPanel mConnectivityResultsPanel;

  public ConnectivityResultsActionSet(ConnectivityResultsPanel connectivityResultsPanel) {
    mConnectivityResultsPanel = connectivityResultsPanel;
  }

  public ConnectivityResultsPanel getConnectivityResultsPanel() {
    return mConnectivityResultsPanel;
  }

  public ActionListener getOpenSelectedAction() {
    return new ConnectivityResultsActionRetrieve(this, ConnectivityRetrievalMode.OPEN_SELECTED);
  }

  public ActionListener getRetrieveSelectedAction() {
    return new ConnectivityResultsActionRetrieve(this, ConnectivityRetrievalMode.RETRIEVE_SELECTED);
  }
}
