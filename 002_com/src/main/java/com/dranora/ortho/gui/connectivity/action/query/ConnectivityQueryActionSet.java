/*
 * Hands out listeners for one query panel; both getters build a fresh action per call, and each
 * action reaches the panel through this set's getter when it fires, to clear or run the query.
 */
package com.dranora.ortho.gui.connectivity.action.query;

import com.dranora.ortho.gui.connectivity.panels.results.query.ConnectivityQueryPanel;

import java.awt.event.ActionListener;

public class ConnectivityQueryActionSet {

  private ConnectivityQueryPanel mConnectivityQueryPanel;

  public ConnectivityQueryActionSet(ConnectivityQueryPanel connectivityQueryPanel) {
    mConnectivityQueryPanel = connectivityQueryPanel;
  }

  public ConnectivityQueryPanel getConnectivityQueryPanel() {
    return mConnectivityQueryPanel;
  }

  public ActionListener getClearAction() {
    return new ConnectivityQueryClearAction(this);
  }

  public ActionListener getQueryAction() {
    return new ConnectivityQueryPerformAction(this);
  }
}
