/*
 * Factory of listeners for one image panel: each getter builds a new action on every call, bound
 * to this set and so to the panel given at construction. Four getters differ only in the retrieval
 * mode they pass to the shared retrieve action; the other two toggle thumbnails or step the view
 * mode.
 */
package com.dranora.ortho.gui.connectivity.action.image;

import com.dranora.ortho.gui.connectivity.model.ConnectivityRetrievalMode;
import com.dranora.ortho.gui.connectivity.panels.image.ConnectivityImagePanel;

import java.awt.event.ActionListener;

public class ConnectivityImageActionSet {

  private ConnectivityImagePanel mConnectivityImagePanel;

  public ConnectivityImageActionSet(ConnectivityImagePanel connectivityImagePanel) {
    mConnectivityImagePanel = connectivityImagePanel;
  }

  public ActionListener getOpenSelectedAction() {
    return new ConnectivityImageActionRetrieve(this, ConnectivityRetrievalMode.OPEN_SELECTED);
  }

  public ActionListener getOpenAllAction() {
    return new ConnectivityImageActionRetrieve(this, ConnectivityRetrievalMode.OPEN_ALL);
  }

  public ActionListener getRetrieveSelectedAction() {
    return new ConnectivityImageActionRetrieve(this, ConnectivityRetrievalMode.RETRIEVE_SELECTED);
  }

  public ActionListener getRetrieveAllAction() {
    return new ConnectivityImageActionRetrieve(this, ConnectivityRetrievalMode.RETRIEVE_ALL);
  }

  public ActionListener getThumnbnailModeAction() {
    return new ConnectivityImageActionThumbnailMode(this);
  }

  public ActionListener getViewModeAction() {
    return new ConnectivityImageActionViewMode(this);
  }

  /**
   * Every action reads the panel here when it performs, not when it is built.
   */
  public ConnectivityImagePanel getConnectivityImagePanel() {
    return mConnectivityImagePanel;
  }
}
