/*
 * Builds a framed panel with an optional colored side bar on the left, an optional close button at
 * the top right, an optional title row, and slots for a content panel and a control panel. The
 * close button hides the parent component given to the constructor, not the panel itself. setTitle
 * and setTitleComponent move the close button panel between the main panel and the title row;
 * whether the title text is empty tells them whether the title row is already shown.
 */
package com.dranora.gui;

import com.dranora.gui.i18n.OVI18NButton;
import com.dranora.ortho.env.HDimension;
import com.dranora.ortho.env.lang.OVResourceBundle;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextArea;

public class OVPanel extends JPanel
{
    private static final OVResourceBundle mImgBundle = OVResourceBundle.getImageBundle("com.dranora.gui.ResImages");

    private JTextArea mTitle = new JTextArea();
    private JPanel mMainPanel = new JPanel();
    private JPanel mTitlePanel = new JPanel();
    private JPanel mSidePanel = new JPanel();
    private JPanel mCloseButtonPanel = new JPanel();
    private Component mParent;

    /**
     * Shows the side bar by default.
     */
    public OVPanel(Component parent, boolean showClose)
    {
        this(parent, showClose, true);
    }

    public OVPanel(Component parent, boolean showClose, boolean showSideBar)
    {
        mParent = parent;
        setLayout(new BorderLayout());
        mMainPanel.setLayout(new BorderLayout());
        mTitle.setWrapStyleWord(true);
        mTitle.setLineWrap(true);
        mTitle.setFocusable(false);
        mTitle.setEditable(false);
        mTitle.setBorder(OVBorderFactory.createEmptyBorder(2, 2, 2, 10));
        mTitle.setFont(OVFontFactory.MEDIUM_BOLD_FONT.getFont());
        mTitlePanel.setLayout(new BorderLayout());
        mTitlePanel.add(mTitle, BorderLayout.CENTER);

        // The side bar is fixed at 20 by 30 pixels and is added only when requested; without it,
        // getSideBarWidth reports 0.
        if (showSideBar)
        {
            mSidePanel.setMaximumSize(new HDimension(20, 30));
            mSidePanel.setMinimumSize(new HDimension(20, 30));
            mSidePanel.setPreferredSize(new HDimension(20, 30));
            mSidePanel.setBackground(OVColorFactory.getDranoRaColor());
            add(mSidePanel, BorderLayout.WEST);
        }

        // Without a close button, mCloseButtonPanel stays an empty panel, and setTitle and
        // setTitleComponent still move it around.
        if (showClose)
        {
            mCloseButtonPanel = new JPanel();
            mCloseButtonPanel.setLayout(new BoxLayout(mCloseButtonPanel, BoxLayout.Y_AXIS));
            OVI18NButton closeButton = new OVI18NButton(mImgBundle.getString("CloseMenu"),
                    mImgBundle.getString("CloseMenu_Rollover"), null, null, "X");
            closeButton.setMargin(new Insets(1, 1, 1, 1));
            closeButton.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    mParent.setVisible(false);
                }
            });
            mCloseButtonPanel.add(closeButton);
            mCloseButtonPanel.add(Box.createHorizontalGlue());
            mCloseButtonPanel.add(Box.createVerticalGlue());
            mMainPanel.add(mCloseButtonPanel, BorderLayout.EAST);
        }

        add(mMainPanel, BorderLayout.CENTER);
    }

    /**
     * The width is the laid-out width, so it is 0 until the panel has been laid out.
     */
    public int getSideBarWidth()
    {
        return mSidePanel.getWidth();
    }

    /**
     * An empty title removes the title row and puts the close button panel back on the main
     * panel's east side, while the first non-empty title moves it into the title row. Empty title
     * text therefore marks the title row as absent, and later titles only replace the text.
     */
    public void setTitle(String title)
    {
        if (title.length() == 0)
        { // no title
            mMainPanel.remove(mTitlePanel);
            mTitlePanel.remove(mCloseButtonPanel);
            mMainPanel.add(mCloseButtonPanel, BorderLayout.EAST);
            mTitle.setText("");
        }
        else if (mTitle.getText().length() == 0)
        { // have title, but no title panel
            mMainPanel.remove(mCloseButtonPanel);
            mTitlePanel.add(mCloseButtonPanel, BorderLayout.EAST);
            mMainPanel.add(mTitlePanel, BorderLayout.NORTH);
            mTitle.setText(title);
        }
        else
        {
            mTitle.setText(title);
        }
        revalidate();
    }

    /**
     * Puts the component in the title row's center slot, the one the title text area occupies, and
     * adds that row with the close button when no title text has been set.
     */
    public void setTitleComponent(JComponent component)
    {
        if (mTitle.getText().length() == 0)
        { // no previous title
            mMainPanel.remove(mCloseButtonPanel);
            mTitlePanel.add(component, BorderLayout.CENTER);
            mTitlePanel.add(mCloseButtonPanel, BorderLayout.EAST);
            mMainPanel.add(mTitlePanel, BorderLayout.NORTH);
        }
        else
        {
            mTitlePanel.add(component, BorderLayout.CENTER);
        }
        revalidate();
    }

    /**
     * Takes the title row's east slot, which the close button panel also uses while a title is
     * shown; this method does not call revalidate.
     */
    public void setTopRight(JComponent component)
    {
        mTitlePanel.add(component, BorderLayout.EAST);
    }

    public void setPanel(JComponent panel)
    {
        mMainPanel.add(panel, BorderLayout.CENTER);
    }

    public void setControlPanel(JPanel panel)
    {
        mMainPanel.add(panel, BorderLayout.SOUTH);
    }
}
