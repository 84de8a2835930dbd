/*
 * Action that hands its fixed retrieval mode to the image panel of its action set; perform always
 * returns true, so doIt returns false only when the panel call throws.
 */
package com.dranora.ortho.gui.connectivity.action.image;

import com.dranora.ortho.gui.connectivity.action.ConnectivityAction;
import com.dranora.ortho.gui.connectivity.model.ConnectivityRetrievalMode;

public class ConnectivityImageActionRetrieve extends ConnectivityAction {

  private ConnectivityImageActionSet mActionSet;

  private ConnectivityRetrievalMode mRetrieveMode;

  public ConnectivityImageActionRetrieve(ConnectivityImageActionSet actionSet, ConnectivityRetrievalMode mode) {
    mActionSet = actionSet;
    mRetrieveMode = mode;
  }

  @Override
  public boolean perform() {
    mActionSet.getConnectivityImagePanel().retrieveImages(mRetrieveMode);
    return true;
  }
}
