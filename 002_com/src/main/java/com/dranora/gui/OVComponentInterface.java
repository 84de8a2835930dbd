package com.dranora.gui;

import javax.swing.JComponent;

/**
 * This interface is for all panels that will be inserted into a subframe and
 *  therefore require at least a title.
 */
public interface OVComponentInterface {
    void setTitle(String title);
    /**
     * Any JComponent can serve as content, not only a JPanel.
     */
    void setPanel(JComponent panel);
    void becomingVisible();
    void close();
    void refreshProperties();
}
