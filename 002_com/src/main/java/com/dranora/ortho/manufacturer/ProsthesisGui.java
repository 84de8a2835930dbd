/*
 * Abstract Swing base for prosthesis panels. It is created hidden, with its enabled state taken
 * from the constructor flag. Subclasses get a warning panel from buildWarningTextArea, which shows
 * the text area only for non-null text.
 */
package com.dranora.ortho.manufacturer;

import com.dranora.gui.OVColorFactory;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextArea;

/**
 * Base GUI component for a prosthesis panel, with an optional warning text area.
 */
public abstract class ProsthesisGui extends JComponent {

    protected ProsthesisPanel mProsthesisPanel;
    protected boolean mEnabled;

    private JTextArea mTextArea;
    private JPanel mWarningTextPanel;

    public ProsthesisGui(ProsthesisPanel prosPanel, boolean enableLists) {

        mProsthesisPanel = prosPanel;
        setLayout(new BorderLayout());
        setVisible(false);
        mEnabled = enableLists;
        setEnabled(mEnabled);
    }

    public abstract void setWarningText(String warningText);

    protected void setText(String text) {

        // Requires buildWarningTextArea to have run first, because mTextArea is null until then.
        mTextArea.setText(text);
        mTextArea.setVisible(text != null);
    }

    // The text area is only shown when there is warning text
    protected JPanel buildWarningTextArea(String text) {

        // Reuses the panel and text area across calls, emptying the panel first so that repeated
        // builds do not stack text areas.
        if (mWarningTextPanel == null) {
            mWarningTextPanel = new JPanel();
            mWarningTextPanel.setLayout(new BorderLayout());
        } else {
            mWarningTextPanel.removeAll();
        }
        if (mTextArea != null) {
            mTextArea.setText(text);
        } else {
            mTextArea = new JTextArea(text);
        }
        mTextArea.setLineWrap(true);
        mTextArea.setWrapStyleWord(true);
        mTextArea.setEditable(false);
        mTextArea.setForeground(OVColorFactory.getHilightColor());

        mWarningTextPanel.add(mTextArea, BorderLayout.CENTER);
        mTextArea.setVisible(text != null);

        return mWarningTextPanel;
    }
}
