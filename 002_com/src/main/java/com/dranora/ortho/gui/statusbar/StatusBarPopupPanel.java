/*
 * Lays out a popup body in three parts: a title label on the left of a header row, a horizontal
 * row of action buttons on the header's right, and a content area beneath them, separated by a
 * thin line. Subclasses fill it through the protected methods, which add to or clear the button
 * row and content area and set the title text and tooltip.
 */
package com.dranora.ortho.gui.statusbar;

import com.pellarix.swing.button.MTLIconButton;
import com.dranora.gui.OVBorderFactory;
import com.dranora.gui.OVColorFactory;
import com.dranora.gui.OVFontFactory;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.CompoundBorder;

/**
 * Provides a popup panel layout suitable for the Status Bar.
 * <p>
 * It provides a standard look for all popups from the status bar: a title,
 * a row of action buttons and a content panel.
 */
public abstract class StatusBarPopupPanel extends JPanel {

    private JLabel mTitle;
    private JPanel mActionsPanel;
    private JPanel mContent;
    
    /**
     * Sets up the common components
     */
    public StatusBarPopupPanel() {
        setLayout(new BorderLayout());
        // Colour for the line under the header.
        Color lineColours = OVColorFactory.paler(OVColorFactory.getDranoRaColor(), 2);
        
        mTitle = new JLabel();
        mTitle.setFocusable(false);
        mTitle.setHorizontalAlignment(JLabel.LEFT);
        mTitle.setFont(OVFontFactory.MEDIUM_BOLD_FONT.getFont());
        mTitle.setBorder(OVBorderFactory.createEmptyBorder(2, 4, 2, 4));
        
        mActionsPanel = new JPanel();
        // Buttons added with addButton line up left to right in the header's EAST area.
        mActionsPanel.setLayout(new BoxLayout(mActionsPanel, BoxLayout.X_AXIS));
        mActionsPanel.setBorder(OVBorderFactory.createEmptyBorder(0, 5, 0, 10));
        
        mContent = new JPanel();
        // BorderLayout here means addContent's constraint must be a BorderLayout position.
        mContent.setLayout(new BorderLayout());
        
        JPanel titlePanel = new JPanel(new BorderLayout());
        titlePanel.add(mTitle, BorderLayout.CENTER);
        titlePanel.add(mActionsPanel, BorderLayout.EAST);
        // The matte border draws a one-pixel line under the header; the empty border adds vertical
        // padding.
        titlePanel.setBorder(new CompoundBorder(
                BorderFactory.createMatteBorder(0, 0, 1, 0, lineColours),
                OVBorderFactory.createEmptyBorder(2, 0, 4, 0)));
        
       
        add(titlePanel, BorderLayout.NORTH);
        add(mContent, BorderLayout.CENTER);
    }
    
    protected void setTitle(String title) {
        mTitle.setText(title);
    }
    
    /**
     * Sets the tooltip on the title label only, not on the whole panel.
     */
    protected void setTooltipText(String text) {
        mTitle.setToolTipText(text);
    }
    
    /**
     * Removes the children without revalidating or repainting.
     */
    protected void clearContent() {
        mContent.removeAll();
    }
    
    protected void addContent(Component component, String constraint) {
        mContent.add(component, constraint);
    }
    
    /**
     * Removes the buttons without revalidating or repainting.
     */
    protected void clearButtons() {
        mActionsPanel.removeAll();
    }
    
    protected void addButton(MTLIconButton b) {
        mActionsPanel.add(b);
    }
    
}
