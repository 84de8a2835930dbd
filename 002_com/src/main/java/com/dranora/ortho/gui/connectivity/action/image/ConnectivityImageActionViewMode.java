/*
 * Action that moves the image panel to its next view mode through its action set on each firing,
 * always reporting success to doIt.
 */
package com.dranora.ortho.gui.connectivity.action.image;

import com.dranora.ortho.gui.connectivity.action.ConnectivityAction;

public class ConnectivityImageActionViewMode extends ConnectivityAction {

  private ConnectivityImageActionSet mActionSet;

  public ConnectivityImageActionViewMode(ConnectivityImageActionSet actionSet) {
    mActionSet = actionSet;
  }

  @Override
  public boolean perform() {
    mActionSet.getConnectivityImagePanel().nextViewMode();
    return true;
  }
}
