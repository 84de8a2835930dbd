/*
 * Shows any Swing component in a non-modal, scrollable 800 by 500 dialog. The constructor creates
 * and displays the dialog without keeping a reference to it. The dialog's Observer update does
 * nothing, so the contents never change after construction.
 */
package com.dranora.util.gui;

import com.dranora.ortho.env.Log;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Frame;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Observable;
import java.util.Observer;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JScrollPane;

public class TestDisplay {

    public TestDisplay(String title, Frame parentFrame, JComponent contents) {

        new TestDisplayDialog(title, parentFrame, contents);
    }

    private static class TestDisplayDialog extends JDialog implements Observer {

        public TestDisplayDialog(String title, Frame parentFrame, final JComponent contents) {
            super(parentFrame, false);
            // Any exception while building or showing the dialog is logged rather than thrown, so
            // the constructor returns normally.
            try {
                setTitle(title);

                Container content = getContentPane();
                content.setLayout(new BorderLayout());

                JScrollPane scrollPane = new JScrollPane(contents);
                content.add(scrollPane, BorderLayout.CENTER);

                setBounds(20, 20, 800, 500);
                setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
                addWindowListener(new WindowListener() {
                    public void windowActivated(WindowEvent e) {}
                    public void windowDeactivated(WindowEvent e) {}
                    public void windowIconified(WindowEvent e) {}
                    public void windowDeiconified(WindowEvent e) {}
                    public void windowOpened(WindowEvent e) {}
                    public void windowClosed(WindowEvent e) {}

                    public void windowClosing(WindowEvent e) {
                        // Closing only hides the dialog; it is not disposed.
                        setVisible(false);
                    }
                });
                setVisible(true);
            }
            catch (Exception ex) {
                Log.reportException("TestDisplayDialog cannot initialise.", ex);
            }
        }

        /**
         * Notifications are ignored, since nothing here registers or refreshes content.
         */
        public void update(Observable observable, Object arg) {
        }
    }
}
