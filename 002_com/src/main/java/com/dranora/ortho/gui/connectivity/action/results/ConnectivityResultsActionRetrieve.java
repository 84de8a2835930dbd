package com.dranora.ortho.gui.connectivity.action.results;

import com.dranora.ortho.gui.connectivity.action.ConnectivityAction;
import com.dranora.ortho.gui.connectivity.model.ConnectivityRetrievalMode;

/**
 * Passes its stored retrieval mode to the results panel, as the image panel's retrieve action does.
 * Always reports success, so doIt only returns false if perform throws.
 */
public class ConnectivityResultsActionRetrieve extends ConnectivityAction {

  private ConnectivityResultsActionSet mActionSet;

  private ConnectivityRetrievalMode mRetrieveMode;

  public ConnectivityResultsActionRetrieve(ConnectivityResultsActionSet actionSet, ConnectivityRetrievalMode mode) {
    mActionSet = actionSet;
    mRetrieveMode = mode;
  }

  @Override
  public boolean perform() {
    mActionSet.getConnectivityResultsPanel().retrieveSelected(mRetrieveMode);
    return true;
  }
}
