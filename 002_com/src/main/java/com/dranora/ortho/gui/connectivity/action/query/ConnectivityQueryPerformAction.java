/*
 * Action that runs the query of the panel reached through its action set and always returns true,
 * so doIt yields false only on an exception.
 */
package com.dranora.ortho.gui.connectivity.action.query;

import com.dranora.ortho.gui.connectivity.action.ConnectivityAction;

public class ConnectivityQueryPerformAction extends ConnectivityAction {

  private ConnectivityQueryActionSet mActionSet;

  public ConnectivityQueryPerformAction(ConnectivityQueryActionSet actionSet) {
    mActionSet = actionSet;
  }

  @Override
  public boolean perform() {
    mActionSet.getConnectivityQueryPanel().performQuery();
    return true;
  }
}
