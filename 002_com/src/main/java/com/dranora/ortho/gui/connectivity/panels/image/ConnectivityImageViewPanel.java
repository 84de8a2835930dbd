/*
 * Contract for each image view: it receives images one at a time, reports and accepts a selection
 * as image collections so that it can move across view switches, exposes its Swing component and
 * publishes selection changes to listeners.
 */
package com.dranora.ortho.gui.connectivity.panels.image;

import com.pellarix.common.env.MTLDisposable;
import com.dranora.ortho.gui.connectivity.model.ConnectivityImage;

import java.awt.Component;
import java.util.Collection;

import javax.swing.event.ListSelectionListener;

public interface ConnectivityImageViewPanel extends MTLDisposable {

    void addImage(ConnectivityImage connectivityImage);

    void clear();

    Collection<ConnectivityImage> getSelectedEntries();
    
    void setSelectedEntries(Collection<ConnectivityImage> entries);

    public Component getComponent();

    public void addSelectionListener(ListSelectionListener listener);

    public void removeSelectionListener(ListSelectionListener listener);

}
