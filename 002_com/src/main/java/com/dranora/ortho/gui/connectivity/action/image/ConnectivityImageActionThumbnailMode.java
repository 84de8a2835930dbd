/*
 * Action that toggles the image panel's thumbnail mode through its action set each time it fires,
 * and always reports success to doIt.
 */
package com.dranora.ortho.gui.connectivity.action.image;

import com.dranora.ortho.gui.connectivity.action.ConnectivityAction;

public class ConnectivityImageActionThumbnailMode extends ConnectivityAction {

  private ConnectivityImageActionSet mActionSet;

  public ConnectivityImageActionThumbnailMode(ConnectivityImageActionSet actionSet) {
    mActionSet = actionSet;
  }

  @Override
  public boolean perform() {
    mActionSet.getConnectivityImagePanel().toggleThumbnailMode();
    return true;
  }
}
