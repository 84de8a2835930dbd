/*
 * Action that clears the query panel reached through its action set and always returns true, so
 * doIt yields false only on an exception.
 */
package com.dranora.ortho.gui.connectivity.action.query;

import com.dranora.ortho.gui.connectivity.action.ConnectivityAction;

public class ConnectivityQueryClearAction extends ConnectivityAction {

  private ConnectivityQueryActionSet mActionSet;

  public ConnectivityQueryClearAction(ConnectivityQueryActionSet actionSet) {
    mActionSet = actionSet;
  }

  @Override
  public boolean perform() {
    mActionSet.getConnectivityQueryPanel().clearQuery();
    return true;
  }
}
