package com.dranora.ortho.gui.connectivity.action.results;

import com.dranora.ortho.gui.connectivity.action.ConnectivityAction;

/**
 * Always reports success, so doIt only returns false if perform throws.
 */
public class ConnectivityResultsActionRetrieve extends ConnectivityAction {

  private ConnectivityResultsActionSet mActionSet;

  public ConnectivityResultsActionRetrieve(ConnectivityResultsActionSet actionSet) {
    mActionSet = actionSet;
  }

  @Override
  public boolean perform() {
    mActionSet.getConnectivityResultsPanel();
    return true;
  }
}
